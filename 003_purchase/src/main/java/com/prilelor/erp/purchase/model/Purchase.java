/*
 * Maps a purchase order in table purchase: one required Supplier, a free-text status, remarks and
 * tenant, and the PurchaseItem lines it owns. With cascade ALL and orphanRemoval the item list
 * decides which lines exist, and the supplier link is hidden from JSON while the items are nested
 * under the order.
 */
package com.prilelor.erp.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A purchase order. Its items are replaced in place on update (clear and addAll), so items
 * dropped from the list are deleted.
 */
@Entity
@Table(name = "purchase")
@NoArgsConstructor
@Data
public class Purchase {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "supplier_id", nullable = false)
    @JsonIgnore
    private Supplier supplier;

    private Instant date;
    private String status;
    private String remarks;
    private String created_by;
    private String tenant;

    /**
     * Starts as an empty list Hibernate can track; with orphanRemoval, putting a new list in its
     * place instead of clearing and refilling this one makes Hibernate fail at flush.
     */
    @OneToMany(mappedBy = "purchase_order", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonManagedReference
    private List<PurchaseItem> purchase_items = new ArrayList<>();

    private LocalDateTime created_at = LocalDateTime.now();
    private Instant updated_at = Instant.now();
    private LocalDateTime deleted_at = null;
}
