/*
 * Maps one tenant-owned product row. It holds descriptive and pricing fields, stock counts,
 * foreign keys to brand, category and tax, and the image rows that point back to it. Lombok
 * generates every getter and setter, and the services fill these from requests before saving.
 */
package com.prilelor.erp.product.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "product")
@Getter
@Setter
public class Product {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String code;
    private String name;
    private String description;

    @ManyToOne
    @JoinColumn(name = "brand_id")
    private Brand brand;

    @ManyToOne
    @JoinColumn(name = "category_id")
    private Category category;

    @ManyToOne
    @JoinColumn(name = "tax_id")
    private Tax tax;

    private String form;
    private String dosage;
    private String unit_of_measurement;
    private Integer quantity;
    /**
     * The three price columns are declared DECIMAL with 38 digits, two of them after the point.
     */
    @Column(precision = 38, scale = 2)
    private BigDecimal purchase_price;
    @Column(precision = 38, scale = 2)
    private BigDecimal selling_price;
    @Column(precision = 38, scale = 2)
    private BigDecimal mrp;
    private Integer min_stock;
    private String hsn_code;

    /**
     * Image owns the foreign key through its product field; this list is only the inverse side and
     * starts empty for new products.
     */
    @OneToMany(mappedBy = "product")
    @JsonManagedReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private List<Image> images = new ArrayList<>();

    private String remarks;
    private String created_by;
    private String tenant;
    /**
     * Both timestamps hold the clock time of construction, and deleted_at starts unset.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
