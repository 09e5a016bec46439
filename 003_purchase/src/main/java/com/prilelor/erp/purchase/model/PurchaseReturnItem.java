/*
 * Maps one returned line in table purchase_return_item: the product, quantity and batch sent back
 * and their value, owning the purchase_return_id foreign key that PurchaseReturn.return_items is
 * mapped by.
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

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "purchase_return_item")
@Data
public class PurchaseReturnItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Back-reference is left out of equals/hashCode/toString to avoid endless recursion with the parent
    @ManyToOne
    @JoinColumn(name = "purchase_return_id", nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private PurchaseReturn purchaseReturn;

    private Long product_id;
    /**
     * Summed per product over all returns of the same GRN by
     * PurchaseReturnItemRepository.findTotalQuantityByProductAndGrnId.
     */
    private Integer quantity;
    private String batch_code;
    private Double total_price;
    private String created_by;
    private String tenant;

    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
