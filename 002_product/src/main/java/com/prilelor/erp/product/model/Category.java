/*
 * Maps the category table with a reference to a parent category. The timestamps start at
 * construction time, as in the other product entities.
 */
package com.prilelor.erp.product.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "category")
@Getter
@Setter
public class Category {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String description;
    private String image;

    /**
     * The parent category itself, held in column parent_id.
     */
    @ManyToOne
    @JoinColumn(name = "parent_id")
    private Category parent_id;

    private String created_by;
    private String tenant;
    /**
     * Set when the object is built; a category read from the database gets the stored value
     * instead.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
