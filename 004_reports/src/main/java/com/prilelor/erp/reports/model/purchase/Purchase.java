/*
 * Maps a purchase order's date, status, tenant and supplier, with the supplier joined through
 * supplier_id.
 */
package com.prilelor.erp.reports.model.purchase;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Read-only view of the purchase table that the owning service creates.
 */
@Entity
@Table(name = "purchase")
@NoArgsConstructor
@Data
public class Purchase {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Eager by the ManyToOne default, so reading a purchase also loads its Supplier, which stays
     * readable after the session closes.
     */
    @ManyToOne
    @JoinColumn(name = "supplier_id")
    private Supplier supplier;

    private LocalDateTime date;
    private String status;

    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
