/*
 * Maps one goods received note in table grn, tied by non-null foreign keys to one Purchase and one
 * Supplier and owning its GRNItem lines. CascadeType.ALL makes saving, merging or removing the
 * note do the same to its lines. The JSON form nests the lines under the note without the lines
 * pointing back to it.
 */
package com.prilelor.erp.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "grn")
@Getter
@Setter
@NoArgsConstructor
@Data
public class GRN {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "purchase_order_id", nullable = false) // Maps this to the foreign key
    @JsonIgnore
    private Purchase purchase_order;

    @ManyToOne
    @JoinColumn(name = "supplier_id", nullable = false) // Maps this to the foreign key
    @JsonIgnore
    private Supplier supplier;

    @Column(nullable = false)
    private Instant date;

    @Column(nullable = false)
    private String invoice_number;

    @Column(nullable = false)
    private String created_by;

    @Column(nullable = false)
    private String tenant;

    /**
     * mappedBy names GRNItem.grn_item, the side that writes the grn_id column, so each line must
     * have that field set to this GRN; adding a line to this list alone does not link it.
     */
    @Getter
    @Setter
    @OneToMany(mappedBy = "grn_item", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonManagedReference
    private List<GRNItem> grn_items;

    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;

    /**
     * Returns the purchase_order field under a shorter name. Lombok still generates
     * getPurchase_order as well.
     */
    public Purchase getPurchase() {
        // Jackson reads this getter as a property named purchase, which the @JsonIgnore on
        // purchase_order does not cover, so the order appears in the JSON under that name.
        return purchase_order;
    }

    /**
     * Lombok skips generating getSupplier because this one exists; it returns the same field, and
     * its property name matches the ignored supplier field, so Jackson still leaves the supplier
     * out.
     */
    public Supplier getSupplier() {
        return supplier;
    }
    
}
