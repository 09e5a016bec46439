/*
 * Carries one product line for a goods receipt (quantity, price, batch and dates), with Lombok
 * accessors for each field.
 */
package com.prilelor.erp.purchase.requestmodel;

import com.prilelor.erp.purchase.model.GRN;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

// GRN Item Request (for adding items to GRN)
@Getter
@Setter
public class GRNItemRequest {
    private Long product_id;
    private Integer quantity;
    private Double unit_price;
    private LocalDate expiration_date;
    private LocalDate manufacture_date;
    private String batch_code;
    private String tax_id;
    /**
     * Holds a direct reference to the owning GRN entity rather than its id.
     */
    private GRN grn;
}
