package com.prilelor.erp.inventory.requestmodel;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of /api/stock/add and /api/stock/reduce. Purchase sends ISO dates and a numeric product_id;
 * sales sends product_id as a string, which Jackson reads into the Long.
 */
@Getter
@Setter
public class StockRequest {
    private Long product_id;
    private Integer quantity;
    private String batch_code;
    private LocalDate manufacture_date;
    private LocalDate expiry_date;
    private Long grn_item_id;
    private String reason;
}
