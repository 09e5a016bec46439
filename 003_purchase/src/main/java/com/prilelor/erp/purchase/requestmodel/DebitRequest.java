/*
 * Mutable holder for the inputs of a new debit note; Lombok adds a getter and setter for every
 * field, named after the underscored field names.
 */
package com.prilelor.erp.purchase.requestmodel;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

// Debit Request (for creating new debit)
@Getter
@Setter
public class DebitRequest {
    private String debit_note_id ;
    private String invoice_id ;
    private Long supplier_id ;
    private Instant date ;
    private Long grn_id ;
    private Long purchase_return_id ;
    private String reason ;
    /**
     * Boxed Double, so it stays null when unset.
     */
    private Double refund_amount ;
    private Double discount_amount ;
    private String payment_method ;
}
