package com.prilelor.erp.product.requestmodel;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BrandRequest {
    private String name;
    private String description;
    /**
     * Typed Object, so any form value binds here without conversion.
     */
    private Object image;
}
