/*
 * Wraps a response payload with a status string and a Meta block holding a numeric code, a details
 * message and a timestamp; Lombok generates getters for every field.
 */
package com.prilelor.erp.sales.utility;

import java.time.Instant;

import lombok.Getter;

@Getter
public class ApiResponseStructure<T> {
    private final String status;
    private final Meta meta;
    private final T data;

    public ApiResponseStructure(String status, int code, String details, T data) {
        this.status = status;
        // The timestamp is taken when the wrapper is built, as an ISO-8601 UTC string from
        // Instant.toString.
        this.meta = new Meta(code, details, Instant.now().toString());
        this.data = data;
    }

    @Getter
    public static class Meta {
        private final int code;
        private final String details;
        private final String timestamp;

        public Meta(int code, String details, String timestamp) {
            this.code = code;
            this.details = details;
            this.timestamp = timestamp;
        }
    }
}
