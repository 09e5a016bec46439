/*
 * Input for creating a purchase order: supplier, date, free-text status and remarks, plus its
 * PurchaseItemRequest lines.
 */
package com.prilelor.erp.purchase.requestmodel;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PurchaseRequest {
    private Long supplier_id;
    private Instant date;
    private String status;
    private String remarks;
    private List<PurchaseItemRequest> purchase_items;
}
