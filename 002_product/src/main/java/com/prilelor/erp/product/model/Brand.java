/*
 * Maps the brand table. The three timestamps take their start values from field initialisers, so a
 * new Brand carries the time it was constructed, not the time it is saved.
 */
package com.prilelor.erp.product.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "brand")
@Getter
@Setter
public class Brand {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;
    private String description;
    /**
     * The stored file path (local storage) or object URL (aws).
     */
    private String image;
    private String created_by;
    private String tenant;
    /**
     * No lifecycle callback exists here, so updated_at changes only when a caller sets it.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
