/*
 * Holds one prescription line with its product, price, quantity and type, plus a reference to its
 * parent prescription.
 */
package com.prilelor.erp.sales.requestmodel;

import com.prilelor.erp.sales.model.Prescriptions;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrescriptionItemRequest {

    private Long prescription_id;

    /**
     * Exposes prescription_id under the name id as well, alongside the getter Lombok generates.
     */
    public Long getId() {
        return this.prescription_id;
    }

    private String type;
    private String product_id;
    private String product_name;
    private Double product_price;
    private Integer quantity;
    private Prescriptions prescription;
}
