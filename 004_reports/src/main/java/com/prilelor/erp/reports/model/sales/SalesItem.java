package com.prilelor.erp.reports.model.sales;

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
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok builds equals, hashCode and toString from every field but the parent sales, which
 * holds the item in turn.
 */
@Entity
@Table(name = "sales_item")
/**
 * The {@code SalesItem} class represents an item within a sale.
 * It stores the quantity, prices, and related sale details.
 *
 * <p>This entity is mapped to the "sales_item" table in the database and includes the following fields:
 * <ul>
 *   <li>{@code id} - Serial ID of the sale item (auto-generated)</li>
 *   <li>{@code sales} - Reference to the {@code Sales} entity (many-to-one)</li>
 *   <li>{@code quantity} - Quantity of the item sold (must not be null)</li>
 *   <li>{@code unit_price} - Price of a single unit (must not be null)</li>
 *   <li>{@code total_price} - Total price of the item (must not be null)</li>
 *   <li>{@code created_at} - Timestamp of item creation (defaults to current time)</li>
 *   <li>{@code updated_at} - Last update timestamp (defaults to current time)</li>
 *   <li>{@code deleted_at} - Soft delete timestamp (nullable)</li>
 * </ul>
 *
 * This entity uses <code>@ManyToOne</code> relation with the <code>Sales</code> entity to link a sale item to a specific sale.
 * It allows tracking of the sale item's quantity and price.
 *
 * @see Sales
 */

@Data
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class SalesItem {

    /**
     * Serial Id of the sale item
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

	/**
	 * An item must have its parent set before it is saved, since sale_id is not nullable. The back
	 * reference is left out when an item is written as JSON.
	 */
	@ManyToOne
    @JoinColumn(name = "sale_id", nullable = false)
    @Setter
    @Getter
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Sales sales;

    @Column(nullable = false)
    private String product_id;

    @Column(nullable = false)
    private Integer quantity;

    @Column(nullable = true)
    private String product_name;

    @Column(nullable = false)
    private Double unit_price;

    @Column(nullable = false)
    private Double total_price;

    private String batch_code;

    @Column(nullable = false)
    private String type;

    @Column(nullable = true)
    private Long tax_id;

    @Column(nullable = false)
    private String created_by;

    @Column(nullable = false)
    private String tenant;

    /**
     * These times are set when the object is built in Java, not by the database. Nothing here
     * refreshes updated_at on change.
     */
    private LocalDateTime created_at = LocalDateTime.now();

    private LocalDateTime updated_at = LocalDateTime.now();

    /**
     * A null deleted_at marks a live item.
     */
    private LocalDateTime deleted_at = null;

}
