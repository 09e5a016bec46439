/*
 * Holds supplier master details, every one a String, with Lombok getters and setters for each
 * field.
 */
package com.prilelor.erp.purchase.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SupplierRequest {
    /**
     * Unlike the other requests, which use a Long supplier_id, this id is a String.
     */
    private String supplier_id;
    private String supplier_name;
    private String contact_person;
    private String phone_number;
    private String email_address;
    private String address;
    private String city;
    private String state_province;
    private String zip_postal_code;
    private String country;
    private String website;
    private String supplier_type;
    private String notes;
}
