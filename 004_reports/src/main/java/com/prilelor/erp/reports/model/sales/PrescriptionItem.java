/*
 * Maps one row of the prescription_item table to a JPA entity that belongs to exactly one
 * prescription through the non-null prescription_id column. The prescription's item list cascades
 * saves and deletes to these rows and removes any item dropped from that list.
 */
package com.prilelor.erp.reports.model.sales;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "prescription_item")
@NoArgsConstructor
@Data
public class PrescriptionItem {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // excluded to avoid endless recursion through Prescriptions.prescription_items
    @ManyToOne
    @JoinColumn(name = "prescription_id",nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Prescriptions prescription;

    private String type;
    private String product_id;
    private String product_name;

    /**
     * Quantity must be set before saving, because the column rejects null.
     */
    @Column(nullable = false)
    private Integer quantity;

    /**
     * New items start with is_sale set to false rather than null.
     */
    private Boolean is_sale = false;

    // audit
    private String created_by;
    private String tenant;
    /**
     * Both stamps take the clock time when the object is built, and deleted_at stays null until
     * something assigns it.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
