/*
 * Carries the fields of a credit note request raised against a sale and its return; Lombok
 * generates a getter and setter for each field.
 */
package com.prilelor.erp.sales.requestmodel;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreditRequest {
    private String credit_note_id;
    private String invoice_id;
    private LocalDateTime date;
    private Long sales_id;
    private Long sales_return_id;
    private String reason;
    private Double refund_amount;
    private Double discount_amount;
    private String payment_method;
}
