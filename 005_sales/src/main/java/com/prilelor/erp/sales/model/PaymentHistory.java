/*
 * JPA entity for ledger rows. PaymentHistoryRepository sums a different amount column for each
 * entry_type, so a row is counted only when its amount sits in the column its type names.
 */
package com.prilelor.erp.sales.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of a patient's ledger. entry_type is ADVANCE_ADDED (advance), PAYMENT (credit), DEBIT
 * (debit), ADVANCE_USED (advance_used) or REFUND (a negative credit).
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "payment_history")
public class PaymentHistory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private String patient_id;
    private String mrn_no;
    private Long sales_id;
    private String encounter_id;
    private String custom_encounter_id;
    private String payment_method;

    /**
     * Nullable; SQL SUM skips nulls, so columns a row leaves empty add nothing.
     */
    private Double advance;
    private Double credit;
    private Double debit;
    private Double advance_used;

    @Column(nullable = false)
    private String entry_type;

    private String created_by;
    private String tenant;

    /**
     * The default is taken when the object is built, not when it is saved, and updatable=false
     * keeps it from changing later.
     */
    @Column(nullable = false, updatable = false)
    private LocalDateTime created_at = LocalDateTime.now();
}
