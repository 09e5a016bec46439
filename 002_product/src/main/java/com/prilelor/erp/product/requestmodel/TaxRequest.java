/*
 * Mutable tax input. isSplit defaults to false, and cgstRate and sgstRate stay null unless they
 * are set.
 */
package com.prilelor.erp.product.requestmodel;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaxRequest {
    private String type;
    private BigDecimal rate;
    private Boolean isSplit = false;
    private BigDecimal cgstRate;
    private BigDecimal sgstRate;

}
