/*
 * Response built from an Image entity. The constructor copies the entity's id and image string.
 */
package com.prilelor.erp.product.requestmodel;

import com.prilelor.erp.product.model.Image;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ImageResponse {
    private Long id;
    private String image;
    private Long product_id;

    public ImageResponse(Image image) {
        this.id = image.getId();
        this.image = image.getImage();
    }
}
