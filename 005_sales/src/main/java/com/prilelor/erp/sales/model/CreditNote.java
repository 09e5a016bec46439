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
 * A credit note on a sales return. credit_amount holds the return's total; refund_amount is what
 * this note pays out of it.
 */
@Entity
@Table(name = "credit_note")
@Data
@NoArgsConstructor
public class CreditNote {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String credit_note_id;
    private String invoice_id;
    private LocalDateTime date;

    @Column(nullable = false)
    private Long sales_id;

    @Column(nullable = false)
    private Long sales_return_id;

    private Double credit_amount;
    private Double refund_amount;
    private Double discount_amount;
    private String payment_method;
    private String reason;
    private String created_by;
    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
