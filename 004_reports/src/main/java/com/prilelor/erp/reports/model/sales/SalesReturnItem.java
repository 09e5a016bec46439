/*
 * Maps a returned sales line, with its product id, quantity and tenant, and a lazy link to the
 * SalesReturn it belongs to.
 */
package com.prilelor.erp.reports.model.sales;

import com.fasterxml.jackson.annotation.JsonBackReference;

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
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Read-only view of the sales_return_item table that the owning service creates.
 */
@Entity
@Table(name = "sales_return_item")
@NoArgsConstructor
@Data
public class SalesReturnItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Lazy and excluded from JSON, toString, equals and hashCode, so serializing, printing or
     * comparing an item neither recurses into the parent nor forces the parent to load.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "sales_return_id")
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private SalesReturn sales_return;

    private Long product_id;
    private Integer quantity;

    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
