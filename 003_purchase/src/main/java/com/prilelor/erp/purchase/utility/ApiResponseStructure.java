/*
 * Wraps a response payload with a status string and a Meta block holding a numeric code, a detail
 * message and a creation timestamp, which the constructor fills in itself.
 */
package com.prilelor.erp.purchase.utility;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiResponseStructure<T> {
  private String status;
  private Meta meta;
  private T data;

  public ApiResponseStructure(String status, int code, String details, T data) {
    this.status = status;
    // Instant.toString gives ISO-8601 text in UTC, taken when the wrapper is built.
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
