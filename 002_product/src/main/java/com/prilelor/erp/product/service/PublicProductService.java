/*
 * Builds one equality predicate on the tenant column and pages the product table by it, newest id
 * first.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.repository.ProductRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Product list of a tenant named in the request, for callers without a login token.
 */
@Service
public class PublicProductService {
    @Autowired
    private ProductRepository productRepository;

    public Page<Product> getProductsByTenant(int page, int size, String tenant) {
        // The tenant is used as passed by the caller, with no token check.
        Specification<Product> spec = (root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenant);
        // page is 1-based, so page 1 maps to PageRequest page 0; page 0 or a size below 1 makes
        // PageRequest throw.
        return productRepository.findAll(spec, PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "id")));
    }
}
