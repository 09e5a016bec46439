/*
 * Describes one sold item, which may be tied to a prescription item, with its price held as text.
 */
package com.prilelor.erp.sales.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SalesItemRequest {
    private Long id;
    private Long prescription_item_id;
    private String product_id;
    private String product_name;
    private String product_price;
    private Integer quantity;
    private String type;
}
