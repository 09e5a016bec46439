/*
 * Maps the fees table: a rate, its tax, and string identifiers for the practitioner, location and
 * fee type. The timestamps start at construction time.
 */
package com.prilelor.erp.product.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "fees")
@Getter
@Setter
public class Fees {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String practitioner_id;
    private String speciality;
    private String location_id;
    private String fees_type_id;
    private String fees_type_name;
    private String service_category;
    private String measurement;

    /**
     * Many fees can share one Tax row, joined through tax_id and loaded together with the fee
     * under JPA's eager default for many-to-one.
     */
    @ManyToOne
    @JoinColumn(name = "tax_id")
    private Tax tax;

    /**
     * Two decimal places, with room for 36 digits before the point.
     */
    @Column(precision = 38, scale = 2)
    private BigDecimal rate;
    private String description;
    private String created_by;
    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
