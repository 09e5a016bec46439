/*
 * Maps a return of received goods in table purchase_return, tied by a non-null foreign key to the
 * GRN they came in on and owning its PurchaseReturnItem lines through their purchaseReturn field.
 * The supplier is held only as a plain id, not a mapped link.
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
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "purchase_return")
@NoArgsConstructor
@Data
public class PurchaseReturn {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "grn_id", nullable = false)
    @JsonIgnore
    private GRN grn;

    private Long supplier_id;
    private Instant date;
    private String reason;
    /**
     * In the tests, 4 units returned from a line received as 10 for 112.0 give 44.8, that is 11.2
     * per unit of the line's total.
     */
    private Double total_return_amount;
    private String created_by;
    private String tenant;

    /**
     * No initializer, so the list is null on a new object until set; without orphanRemoval,
     * dropping an item from it leaves its row in place.
     */
    @OneToMany(mappedBy = "purchaseReturn", cascade = CascadeType.ALL)
    @JsonManagedReference
    private List<PurchaseReturnItem> return_items;

    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;

    /**
     * Returns the grn field under the name the controller reads. Lombok still generates getGrn
     * as well.
     */
    public GRN getGRN() {
        return grn;
    }
}
