/*
 * Holds one order line's product and quantity; Lombok generates an accessor for every field.
 */
package com.prilelor.erp.purchase.requestmodel;

import com.prilelor.erp.purchase.model.Purchase;

import lombok.Getter;
import lombok.Setter;

// Purchase Item Request (for adding items to order)
@Getter
@Setter
public class PurchaseItemRequest {
        /**
         * Returns the parent purchase order id, not an id of the item itself.
         */
        public Long getId() {
            return purchase_order_id;
        }

    private Long purchase_order_id;
    private Long product_id;
    private Integer quantity;
    private Purchase purchase_order;
}
