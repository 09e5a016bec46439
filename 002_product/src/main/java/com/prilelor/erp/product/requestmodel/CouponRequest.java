/*
 * Mutable coupon input whose constraints are enforced only when the object is run through Bean
 * Validation. Name, code and percentage are required. Both dates are optional, and nothing checks
 * their order.
 */
package com.prilelor.erp.product.requestmodel;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponRequest {
    @NotNull(message = "Name is required")
    private String name;

    @NotNull(message = "Code is required")
    private String code;

    private LocalDate start_date;
    private LocalDate end_date;

    /**
     * The allowed range is 1.00 to 100.00 with at most two decimals. So 0.50 fails the minimum,
     * 100.01 fails the maximum, and 12.345 fails the digit limit.
     */
    @NotNull(message = "Percentage is required")
    @DecimalMin(value = "1.00", message = "Percentage must be at least 1.00")
    @DecimalMax(value = "100.00", message = "Percentage must not exceed 100.00")
    @Digits(integer = 3, fraction = 2, message = "Percentage must be a valid number with up to 3 digits and 2 decimal places")
    private BigDecimal percentage;
}
