/*
 * Input for creating a GRN: header fields plus a list of GRNItemRequest lines, each field exposed
 * through Lombok accessors.
 */
package com.prilelor.erp.purchase.requestmodel;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

// GRN Request (for creating new GRN)
@Getter
@Setter
public class GRNRequest {
    private Long purchase_order_id;
    private Long supplier_id;
    private Instant date;
    private String invoice_number;
    private List<GRNItemRequest> grn_items;
}
