/*
 * Mutable product input. Brand, category and tax are referenced by id. Prices use BigDecimal,
 * stock counts use Integer, and images is an untyped Object. All fields may be null.
 */
package com.prilelor.erp.product.requestmodel;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProductRequest {
    private String code;
    private String name;
    private String description;
    private Long brand_id;
    private Long category_id;
    private Object images;
    private String form;
    private String dosage;
    private String unit_of_measurement;
    private Integer quantity;
    private BigDecimal purchase_price;
    private BigDecimal selling_price;
    private BigDecimal mrp;
    private Integer min_stock;
    private String hsn_code;
    private Long tax_id;
    private String remarks;
}
