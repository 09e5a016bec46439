package com.prilelor.erp.sales.requestmodel;

import lombok.Data;

/**
 * Without sales_id the amount is an advance; with it, a payment towards that sale.
 */
@Data
public class PaymentCreditRequest {
    private String patient_id;
    private String mrn_no;
    private Double amount;
    private Long sales_id;
    private String encounter_id;
    private String custom_encounter_id;
    private String payment_method;
}
