/*
 * JPA entity for one sale row in the "sales" table, with Lombok @Data generating its accessors,
 * equals, hashCode and toString. Each sale owns a list of line items and one payment record, both
 * mapped from their own "sales" field. Saving or deleting a sale cascades to them, and Jackson
 * serializes them as the forward side of the relationship.
 */
package com.prilelor.erp.reports.model.sales;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Entity
@Table(name = "sales")
@Data
public class Sales {

    /**
     * The database identity column assigns the key on insert, so it stays null on a new, unsaved
     * instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Columns marked nullable = false are generated as NOT NULL, so an insert fails if any of them
     * is left unset.
     */
    @Column(nullable = false)
    private LocalDateTime date;

    private String prescription_id;

    @Column(nullable = false)
    private String encounter_id;

    private String custom_encounter_id;

    @Column(nullable = false)
    private String patient_id;

    private String patient_name;

    private String customer_name;

    private String customer_mobile;

    private String customer_email;

    private String customer_dob;

    private String customer_address;

    @Column(nullable = false)
    private Double total_amount;

    private Double discount;

    private String coupon_code;

    private Double coupon_amount;

    /**
     * These amounts start at 0.00 on each new instance, so unless they are set they are stored as
     * zero rather than null.
     */
    @Column(name = "total_debit_amount")
    private Double total_debit_amount = 0.00;

    @Column(name = "total_paid_for_sale")
    private Double total_paid_for_sale = 0.00;

    @Column(name = "previous_due_paid")
    private Double previous_due_paid = 0.00;

    @Column(name = "remaining_due_amount")
    private Double remaining_due_amount = 0.00;

    @Column(name = "refund_amount")
    private Double refund_amount = 0.00;

    @Column(nullable = false)
    private String payment_status;

    @Column(name = "payment_method")
    private String payment_method;

    @Column(name = "payment_sub_method")
    private String payment_sub_method;

    @Column(nullable = false)
    private String created_by;

    @Column(nullable = false)
    private String tenant;

    /**
     * Because of mappedBy, SalesItem holds the foreign key. Items load only on first access, and
     * cascade ALL applies persist, merge and remove to them.
     */
    @OneToMany(mappedBy = "sales", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonManagedReference
    private List<SalesItem> sales_items;

    /**
     * The payment is mapped and cascaded the same way, as a single record per sale.
     */
    @OneToOne(mappedBy = "sales", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonManagedReference
    private Payments payments;

    /**
     * These timestamps are set when the object is built, not when it is saved, and the code here
     * never refreshes them.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
