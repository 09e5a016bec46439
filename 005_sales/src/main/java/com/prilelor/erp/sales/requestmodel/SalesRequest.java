/*
 * Carries a whole sale: patient or customer details, the items sold, the payment with its method
 * and sub-method, plus any discount and coupon.
 */
package com.prilelor.erp.sales.requestmodel;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SalesRequest {
    /**
     * Held as text, while PrescriptionItemRequest keys prescriptions with a Long.
     */
    private String prescription_id;
    private String encounter_id;
    private String custom_encounter_id;
    private String patient_id;
    private String mrn_no;
    private String patient_name;
    private String customer_name;
    private String customer_mobile;
    private String customer_email;
    private String customer_dob;
    private String customer_address;
    private String customer_gender;
    private String payment_status;
    private List<SalesItemRequest> sales_items;
    private Double amount_paid;
    /**
     * An Instant is one point on the UTC timeline, unlike the java.util.Date used by the payment
     * and prescription requests.
     */
    private Instant date;
    private String payment_method;
    private String payment_sub_method;
    private Double discount;
    private String coupon_code;
    private Double coupon_amount;

}
