/*
 * Asks to return items from one sale, giving a reason, a date and the returned lines.
 */
package com.prilelor.erp.sales.requestmodel;

import java.time.Instant;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SalesReturnRequest {
    private Long sales_id;
    private String reason;
    private Instant date;
    private List<SalesReturnItemRequest> return_items;
}
