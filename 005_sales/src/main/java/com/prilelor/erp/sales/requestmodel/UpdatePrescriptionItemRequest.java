/*
 * Pairs an encounter with a product, both as Long ids, through hand-written accessors instead of
 * Lombok.
 */
package com.prilelor.erp.sales.requestmodel;

public class UpdatePrescriptionItemRequest {

    /**
     * Long here, whereas the other requests carry encounter_id as a String.
     */
    private Long encounter_id;
    private Long product_id;
    // Getters and Setters
    public Long getEncounter_id() {
        return encounter_id;
    }
    public void setEncounter_id(Long encounter_id) {
        this.encounter_id = encounter_id;
    }
    public Long getProduct_id() {
        return product_id;
    }
    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

}
