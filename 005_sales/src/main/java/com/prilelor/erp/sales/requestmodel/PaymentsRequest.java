/*
 * Records one payment made on a sale: the amount, the date and the payment method.
 */
package com.prilelor.erp.sales.requestmodel;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter

public class PaymentsRequest {

    private Long sale_id;

    private Double amount_paid;


    private Date date;

    private String payment_method;
}
