/*
 * Maps a product with its name, prices and tenant, plus links to a category and a brand;
 * ProductRepository reads single fields of it by id and tenant.
 */
package com.prilelor.erp.reports.model.product;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Read-only view of the product table that the owning service creates.
 */
@Entity
@Table(name = "product")
@NoArgsConstructor
@Data
public class Product {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    /**
     * Lazy, so loading a product does not fetch the category; queries reach the category id
     * through the p.category path instead.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "category_id")
    private Category category;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "brand_id")
    private Brand brand;

    /**
     * Exact decimals; the purchase-price lookup casts this to Double, while the selling-price
     * lookup returns its counterpart as a BigDecimal.
     */
    private BigDecimal purchase_price;
    private BigDecimal selling_price;

    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
