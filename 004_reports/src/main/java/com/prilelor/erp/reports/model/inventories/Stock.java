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
 * Read-only view of the stock table that the owning service creates.
 */
@Entity
@Table(name = "stock")
@NoArgsConstructor
@Data
public class Stock {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long product_id;
    private Integer quantity;
    /** "IN" or "OUT". */
    private String type;

    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
