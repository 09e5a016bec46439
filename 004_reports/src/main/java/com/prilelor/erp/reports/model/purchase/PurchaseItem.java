/*
 * Maps one ordered line, holding the product id and quantity, with a link to its Purchase through
 * purchase_order_id.
 */
package com.prilelor.erp.reports.model.purchase;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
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
 * Read-only view of the purchase_item table that the owning service creates.
 */
@Entity
@Table(name = "purchase_item")
@NoArgsConstructor
@Data
public class PurchaseItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Lazy, so the Purchase stays a proxy until touched; touching it after the persistence context
     * closes raises LazyInitializationException.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "purchase_order_id")
    private Purchase purchase_order;

    private Long product_id;
    private Integer quantity;

    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
