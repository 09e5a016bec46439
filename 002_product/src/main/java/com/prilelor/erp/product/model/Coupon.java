/*
 * Maps the coupon table: a code with a date range and a percentage, and timestamps that default to
 * construction time.
 */
package com.prilelor.erp.product.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "coupon")
@Getter
@Setter
public class Coupon {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String code;
    /**
     * Plain dates, with no time of day or zone.
     */
    private LocalDate start_date;
    private LocalDate end_date;
    /**
     * Precision 5 and scale 2 allow three digits before the point and two after, for example
     * 12.50.
     */
    @Column(precision = 5, scale = 2)
    private BigDecimal percentage;
    private String created_by;
    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
