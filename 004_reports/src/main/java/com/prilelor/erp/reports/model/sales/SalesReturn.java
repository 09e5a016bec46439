package com.prilelor.erp.reports.model.sales;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * sales_id is a plain value with no mapped relation, so nothing here checks it against a sale.
 * Cascade ALL carries save and delete of a return on to its return_items, and each item's
 * sales_return field must point back for the link to be stored. The Lombok equals, hashCode and
 * toString read the lazy return_items, so calling them loads the list and needs an open
 * persistence session.
 */
@Entity
@Table(name = "sales_return")
@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode
/**
 * Represents a sales return entity in the system.
 * A sales return captures details about products returned by customers,
 * including return date, reason, items, and associated metadata.
 * This entity maps to the 'sales_return' table in the database.
 */
public class SalesReturn {

    /**
     * Serial Id of the sales return
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Setter
    @Getter
    private Long id;

    /**
     * Date and time when the return was recorded
     * This value is required and cannot be null
     */
    @Column(nullable = false)
    @Setter
    @Getter
    private LocalDateTime date;

    /**
     * Identifier of the associated sales transaction
     * This value is required and cannot be null
     */
    @Column(nullable = false)
    private Long sales_id;

    /**
     * Explanation or reason for returning the products
     */
    @Setter
    @Getter
    private String reason;

    /**
     * Total monetary value of all returned items
     * This value is required and cannot be null
     */
    @Column(nullable = false)
    private Double total_amount;

    /**
     * Collection of items included in this return
     * Uses lazy loading
     * JsonManagedReference prevents infinite recursion in JSON serialization
     */
    @Setter
    @Getter
    @OneToMany(mappedBy = "sales_return", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonManagedReference
    private List<SalesReturnItem> return_items;

    /**
     * Identifier of the user who created this return record
     * This value is required and cannot be null
     */
    @Column(nullable = false)
    @Setter
    @Getter
    private String created_by;

    /**
     * Identifier of the tenant to which this return belongs
     * This value is required and cannot be null
     */
    @Column(nullable = false)
    @Setter
    @Getter
    private String tenant;

    /**
     * Timestamp when the return record was created
     * Defaults to the current time when instantiated
     */
    @Setter
    @Getter
    private LocalDateTime created_at = LocalDateTime.now();

    /**
     * Timestamp when the return record was last updated
     * Defaults to the current time when instantiated
     */
    @Setter
    @Getter
    private LocalDateTime updated_at = LocalDateTime.now();

    /**
     * Timestamp when the return record was soft-deleted
     * Null if the record has not been deleted
     */
    @Setter
    @Getter
    private LocalDateTime deleted_at = null;
}
