/*
 * Wraps a response payload with a status string and a Meta block holding a numeric code, a detail
 * message and the creation time; the constructor fills all three at once.
 */
package com.prilelor.erp.product.utility;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiResponse<T> {
    private String status;
    private Meta meta;    // Metadata about the response
    private T data;        // Payload of the response

    public ApiResponse(String status, int code, String details, T data) {
        this.status = status;
        // The timestamp is server local time formatted with ISO_DATE_TIME; LocalDateTime has no
        // zone, so no offset appears.
        this.meta = new Meta(code, details, LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME));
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
