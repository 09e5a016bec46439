/*
 * Mutable category input. The image field is typed as Object, so it accepts any value.
 */
package com.prilelor.erp.product.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CategoryRequest {
    private String name;
    private String description;
    private Object image;
    private Long parent_id;
}
