/*
 * Carries a prescription written by a doctor for a patient within an encounter, with its lines as
 * PrescriptionItemRequest entries.
 */
package com.prilelor.erp.sales.requestmodel;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PrescriptionsRequest {
    private String patient_id;
    private String doctor_id;
    private String encounter_id;
    private String custom_encounter_id;
    private Date date;
    private List<PrescriptionItemRequest> prescription_items;
}
