package com.prilelor.erp.purchase.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "purchase_item")
@Data
public class PurchaseItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Back-reference is left out of equals/hashCode/toString to avoid endless recursion with the parent
    @ManyToOne
    @JoinColumn(name = "purchase_order_id", nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Purchase purchase_order;

    private Long product_id;
    private Integer quantity;
    /**
     * Set to true once a paid GRN line has received this item.
     */
    private Boolean is_grn = false;
    private String created_by;
    private String tenant;

    private LocalDateTime created_at = LocalDateTime.now();
    private Instant updated_at = Instant.now();
    private LocalDateTime deleted_at = null;
}
