/*
 * Mutable fee input. Its first seven matching fields are the values FeesRepository compares in its
 * duplicate checks.
 */
package com.prilelor.erp.product.requestmodel;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FeesRequest {
    private String practitioner_id;
    private String speciality;
    private String location_id;
    private String fees_type_id;
    private String fees_type_name;
    private String service_category;
    private String measurement;
    private Long tax_id;
    private BigDecimal rate;
    private String description;
}
