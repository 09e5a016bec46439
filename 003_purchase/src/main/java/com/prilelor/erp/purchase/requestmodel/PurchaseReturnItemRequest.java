/*
 * One returned product line of product, quantity and batch code, with Lombok accessors.
 */
package com.prilelor.erp.purchase.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PurchaseReturnItemRequest {
    private Long product_id;
    private Integer quantity;
    private String batch_code;
}
