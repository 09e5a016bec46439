/*
 * Describes one returned product line by batch and type; quantity is a primitive int, so it reads
 * 0 when unset.
 */
package com.prilelor.erp.sales.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SalesReturnItemRequest {
    private String product_id;
    private int quantity;
    private String batch_code;
    private String type;

}
