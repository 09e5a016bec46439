/*
 * Maps a returned product id and quantity per tenant with no mapped link to a PurchaseReturn, so
 * lines can be grouped here only by product, tenant or time.
 */
package com.prilelor.erp.reports.model.purchase;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Read-only view of the purchase_return_item table that the owning service creates.
 */
@Entity
@Table(name = "purchase_return_item")
@NoArgsConstructor
@Data
public class PurchaseReturnItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long product_id;
    private Integer quantity;

    private String tenant;
    /**
     * Construction time until a loaded row supplies the stored one.
     */
    private LocalDateTime created_at = LocalDateTime.now();
}
