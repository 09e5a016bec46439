/*
 * Carries a patient debit: the amount, any advance used, and the sale and encounter it is charged
 * to.
 */
package com.prilelor.erp.sales.requestmodel;

import lombok.Data;

@Data
public class PaymentDebitRequest {
    private String patient_id;
    private String mrn_no;
    private Double amount;
    private Double advance_used;
    private Long sales_id;
    private String encounter_id;
    private String custom_encounter_id;
}
