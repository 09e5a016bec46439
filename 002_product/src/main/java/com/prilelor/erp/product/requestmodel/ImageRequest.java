/*
 * Pairs a product id with an image string. The only constructor takes both values, so there is no
 * no-argument constructor.
 */
package com.prilelor.erp.product.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ImageRequest {
    private Long product_id;
    private String image;

    public ImageRequest(Long product_id, String image) {
        this.product_id = product_id;
        this.image = image;
    }
}
