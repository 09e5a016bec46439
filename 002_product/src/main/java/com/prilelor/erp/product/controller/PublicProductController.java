/*
 * Serves a paged product list for a named tenant at /api/public/products and does no permission
 * check of its own. page is 1-based, size defaults to 100, and tenant is required. Each product is
 * reduced by prepareProductResponse to an identity, brand and category view, and the list is
 * wrapped in the same pagination structure that ProductController uses. Any exception comes back
 * as 400 with its message.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.service.PublicProductService;
import com.prilelor.erp.product.utility.ApiResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/public")
public class PublicProductController {

    @Autowired
    private PublicProductService publicProductService;

    /**
     * Injected alongside imageStorageLocation but not read by any method here.
     */
    @Value("${images.url}")
    private String imagesUrl;

    @Value("${image.storage.location}")
    private String imageStorageLocation;

    @GetMapping("/products")
    public ResponseEntity<ApiResponse<Map<String, Object>>> getProductsByTenant(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "100") int size,
            @RequestParam(value = "tenant", required = true) String tenant) {
        try {
            // The service receives the 1-based page as given. Adding 1 to getNumber() below
            // reports that same page number back, for example page=1 gives current_page 1.
            Page<Product> productPage = publicProductService.getProductsByTenant(page, size, tenant);

            List<Map<String, Object>> products = productPage.getContent().stream()
                    .map(this::prepareProductResponse)
                    .collect(Collectors.toList());

            Map<String, Object> pagination = new LinkedHashMap<>();
            pagination.put("current_page", productPage.getNumber() + 1);
            pagination.put("per_page", productPage.getSize());
            pagination.put("total", productPage.getTotalElements());
            pagination.put("last_page", productPage.getTotalPages());
            // The tenant is added to both paging links so that following them stays on the same
            // tenant. It is appended exactly as received.
            pagination.put("next_page_url",
                    productPage.hasNext() ? "/api/public/products?page=" + (page + 1) + "&size=" + size + "&tenant="
                            + tenant : null);
            pagination.put("prev_page_url",
                    productPage.hasPrevious() ? "/api/public/products?page=" + (page - 1) + "&size=" + size + "&tenant="
                            + tenant : null);

            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", products);

            return ResponseEntity.ok(
                    new ApiResponse<>("Success", HttpStatus.OK.value(), "Products retrieved successfully.", data));
        } catch (Exception e) {
            // Every failure, including one from the service, becomes a 400 carrying the exception
            // message.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("Error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Builds a smaller map than the authenticated view. It has no description, prices, tax or
     * images, and brand and category keys are left out when they are null.
     */
    private Map<String, Object> prepareProductResponse(Product productData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", productData.getId());
        data.put("code", productData.getCode());
        data.put("name", productData.getName());
        data.put("form", productData.getForm());
        data.put("min_stock", productData.getMin_stock());

        // Add brand details
        if (productData.getBrand() != null) {
            data.put("brand_id", productData.getBrand().getId());
            data.put("brand_name", productData.getBrand().getName());
        }

        // Add category details
        if (productData.getCategory() != null) {
            data.put("category_id", productData.getCategory().getId());
            data.put("category_name", productData.getCategory().getName());
        }

        return data;
    }
}
