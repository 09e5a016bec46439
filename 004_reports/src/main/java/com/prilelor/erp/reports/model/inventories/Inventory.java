/*
 * Maps the product id, total quantity, tenant and creation time of an inventory row;
 * InventoryRepository projects the first two for one tenant within a created_at range.
 */
package com.prilelor.erp.reports.model.inventories;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Read-only view of the inventory table that the owning service creates.
 */
@Entity
@Table(name = "inventory")
@NoArgsConstructor
@Data
public class Inventory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long product_id;
    private Integer total_quantity;

    private String tenant;
    /**
     * Set when the object is built; rows loaded from the table carry their stored value instead.
     */
    private LocalDateTime created_at = LocalDateTime.now();
}
