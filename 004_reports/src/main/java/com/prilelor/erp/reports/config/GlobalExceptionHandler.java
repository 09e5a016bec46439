/*
 * Turns a missing required request parameter into a 400 response wrapped in the shared
 * ApiResponseStructure envelope, so clients get the same body shape as every other reply.
 */
package com.prilelor.erp.reports.config;

import com.prilelor.erp.reports.utility.ApiResponseStructure;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> handleMissingParams(
            MissingServletRequestParameterException ex) {

        String parameterName = ex.getParameterName();
        String errorMessage = "The required parameter " + parameterName + " is missing.";

        // The 400 appears both as the HTTP status and as the numeric code in the body, so change
        // them together; data is null since nothing was computed.
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>(
                "error",
                HttpStatus.BAD_REQUEST.value(),
                errorMessage,
                null
        ));
    }
}
