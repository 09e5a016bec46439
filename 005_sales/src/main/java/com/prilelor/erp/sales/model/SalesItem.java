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
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One line of a sale: a product batch, a service, a package or a bed. product_id is empty on
 * service lines entered by name.
 */
@Entity
@Table(name = "sales_item")
@Data
@Getter
@Setter
@NoArgsConstructor
public class SalesItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Back-reference is left out of equals/hashCode/toString to avoid endless recursion with the parent
    @ManyToOne
    @JoinColumn(name = "sale_id", nullable = false)
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Sales sales;

    private Long prescription_item_id;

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

    private Double tax_rate;

    private Long room_id;

    private String location_id;

    @Column(nullable = false)
    private String created_by;

    @Column(nullable = false)
    private String tenant;

    private LocalDateTime created_at = LocalDateTime.now();

    private LocalDateTime updated_at = LocalDateTime.now();

    private LocalDateTime deleted_at = null;
}
