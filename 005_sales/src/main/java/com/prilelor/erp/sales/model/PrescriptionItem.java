/*
 * A JPA entity for the prescription_item table: one line of a prescription, holding a product or
 * room reference with its price, tax and quantity figures. Many items point to one Prescriptions
 * parent through prescription_id. The parent cascades saves and deletes, so items are normally
 * stored through the parent's list.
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
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Data
@Entity
@Table(name = "prescription_item")
public class PrescriptionItem {

    /**
     * With the identity strategy the database assigns the id on insert, so it stays null until the
     * row is flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    // Back-reference is left out of equals/hashCode/toString to avoid endless recursion with the parent
    @ManyToOne
    @JoinColumn(name = "prescription_id", nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Prescriptions prescription;
    
    private String type;
    private String product_id;
    private String product_name;
    private Double product_price;
    private Long room_id;
    private String location_id;
    private String room_number;
    private Double total_price;
    private Long tax_id;
    private Double tax_rate;
    /**
     * The column is NOT NULL, so quantity must be set before persisting or the insert is rejected.
     */
    @Column(nullable = false)
    private Integer quantity;
    @Column(name = "is_sale")
    private Boolean is_sale = false;
    @Column(name = "batch_code")
    private String batch_code;
    private String created_by;
    private String tenant;
    /**
     * These timestamps are filled when the object is constructed, not when it is saved.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
