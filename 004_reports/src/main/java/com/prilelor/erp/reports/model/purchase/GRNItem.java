package com.prilelor.erp.reports.model.purchase;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Entity;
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
 * Read-only view of the grn_item table that the owning service creates.
 */
@Entity
@Table(name = "grn_item")
@NoArgsConstructor
@Data
public class GRNItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The GRN of this line (named by GRN.grn_items mappedBy); loaded eagerly, since reports read it
    // outside a transaction.
    @ManyToOne
    @JoinColumn(name = "grn_id")
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private GRN grn_item;

    private Long product_id;
    private Integer quantity;
    private Double unit_price;
    private Double total_price;

    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
}
