/*
 * Maps one received line of a GRN in table grn_item, holding the product, quantity, prices, batch
 * and dates of that line and owning the grn_id foreign key that GRN.grn_items is mapped by.
 */
package com.prilelor.erp.purchase.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "grn_item")
@Data
public class GRNItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The link to the parent GRN; GRN.grn_items is mapped by this name. Left out of
    // equals/hashCode/toString to avoid endless recursion with the parent.
    @ManyToOne
    @JoinColumn(name = "grn_id", nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private GRN grn_item;

    private Long product_id;
    private Integer quantity;
    private Double unit_price;
    /**
     * Not simply quantity × unit_price: the tests expect 10 units at 10.0 to be stored with 112.0.
     */
    private Double total_price;
    private LocalDate expiration_date;
    private LocalDate manufacture_date;
    private String batch_code;
    private String tax_id;
    private String created_by;
    private String tenant;

    /**
     * Set when the object is built, so a new line carries its construction time; for a loaded row
     * JPA overwrites it with the stored value.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
