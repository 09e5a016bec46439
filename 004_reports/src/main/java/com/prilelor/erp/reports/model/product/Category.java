/*
 * Maps a category's id, name and tenant; CategoryRepository returns the name for an id within one
 * tenant, after ProductRepository yields the product's category id.
 */
package com.prilelor.erp.reports.model.product;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Read-only view of the category table that the owning service creates.
 */
@Entity
@Table(name = "category")
@NoArgsConstructor
@Data
public class Category {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String tenant;
    /**
     * Holds construction time only until a loaded row overwrites it.
     */
    private LocalDateTime created_at = LocalDateTime.now();
}
