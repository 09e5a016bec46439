/*
 * Input for a purchase return against a GRN, carrying supplier, reason and a list of
 * PurchaseReturnItemRequest lines.
 */
package com.prilelor.erp.purchase.requestmodel;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

// Request DTOs for creating new records

@Getter
@Setter
public class PurchaseReturnRequest {
    private Long grn_id;
    private Instant date;
    private String reason;
    private Long supplier_id;
    private List<PurchaseReturnItemRequest> return_items;
}
