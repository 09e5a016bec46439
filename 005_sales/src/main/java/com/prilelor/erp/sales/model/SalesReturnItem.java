/*
 * JPA entity for one returned product line. Its not-null sales_return_id link means salesReturn
 * must be set before the item is stored, whether directly or through the SalesReturn cascade.
 * SalesReturnItemRepository groups these rows by product_id and reaches the sale through
 * salesReturn.sales_id.
 */
package com.prilelor.erp.sales.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Column;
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

@Entity
@Table(name = "sales_return_item")
@Data
@NoArgsConstructor
public class SalesReturnItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Back-reference is left out of equals/hashCode/toString to avoid endless recursion with the parent
    @ManyToOne
    @JoinColumn(name = "sales_return_id", nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private SalesReturn salesReturn;

    /**
     * Required here, unlike on SalesItem; it is the key the returned quantities are grouped by.
     */
    @Column(nullable = false)
    private String product_id;

    @Column(nullable = false)
    private Integer quantity;

    private String batch_code;

    @Column(nullable = false)
    private Double total_price;

    private String created_by;
    /**
     * Nullable, yet the repository filters on it, so an item saved without a tenant is left out of
     * returned quantities.
     */
    private String tenant;
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
