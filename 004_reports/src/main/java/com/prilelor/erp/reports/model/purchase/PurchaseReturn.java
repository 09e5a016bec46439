/*
 * Maps only the id, tenant and creation time of a purchase return; its lines live in
 * PurchaseReturnItem, which has no mapped link back to it.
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
 * Read-only view of the purchase_return table that the owning service creates.
 */
@Entity
@Table(name = "purchase_return")
@NoArgsConstructor
@Data
public class PurchaseReturn {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String tenant;
    /**
     * Defaults to construction time until a loaded row replaces it.
     */
    private LocalDateTime created_at = LocalDateTime.now();
}
