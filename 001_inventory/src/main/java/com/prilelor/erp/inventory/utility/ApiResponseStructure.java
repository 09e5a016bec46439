/*
 * Wraps a response payload with a status string and a Meta block holding a code, details text and
 * creation timestamp, which the constructor builds itself.
 */
package com.prilelor.erp.inventory.utility;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiResponseStructure<T> {

    private String status;
    private Meta meta;
    private T data; // This will hold the response payload

    public ApiResponseStructure(String status, int code, String details, T data) {
        this.status = status;
        // Instant.toString gives ISO-8601 UTC text, so the timestamp records when this wrapper was
        // built, not when it is sent.
        this.meta = new Meta(code, details, Instant.now().toString());
        this.data = data;
    }

    @Getter
    @Setter
    public static class Meta {

        private int code;
        private String details;
        private String timestamp;

        public Meta(int code, String details, String timestamp) {
            this.code = code;
            this.details = details;
            this.timestamp = timestamp;
        }

    }
}
