/*
 * Holds a patient's advance and total balances, each a value paired with a type label; Lombok
 * @Data generates the accessors.
 */
package com.prilelor.erp.sales.requestmodel;

import lombok.Data;

@Data
public class PatientBalanceResponse {
    private String patient_id;
    private double advance_balance_value;
    private String advance_balance_type;
    private double total_balance_value;
    private String total_balance_type;
}
