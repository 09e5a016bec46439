/*
 * Lists, reads, creates, updates and deletes tax rows for the tenant in the request token. Create
 * and update run validate before applyRequest, which needs the non-null rate that validate checks.
 * applyRequest derives the CGST and SGST rates from the split flag. Delete first confirms the tax
 * belongs to the tenant, then refuses it while products still reference it.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.model.Tax;
import com.prilelor.erp.product.repository.ProductRepository;
import com.prilelor.erp.product.repository.TaxRepository;
import com.prilelor.erp.product.requestmodel.TaxRequest;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Tax CRUD scoped to the tenant read from the request token. A split tax carries CGST and SGST
 * rates, each half of the rate unless given.
 */
@Service
public class TaxService {
    @Autowired
    private TaxRepository taxRepository;
    @Autowired
    private ProductRepository productRepository;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;
    @Autowired
    private CreateLogger createLogger;
    private static final String path = "/tax";

    public Page<Tax> getAllTax(int page, int size, String search) {
        String tenantName = jwtRequestUtils.getTenantName();
        // page is 1-based and rows come newest created_at first.
        Pageable pageable = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));
        if (search != null && !search.trim().isEmpty()) {
            // A non-blank search is lowercased and wrapped in % wildcards, so "GST" becomes
            // "%gst%".
            return taxRepository.searchTaxes(tenantName, "%" + search.toLowerCase() + "%", pageable);
        } else {
            return taxRepository.findAllByTenant(pageable, tenantName);
        }
    }

    public Tax createTax(TaxRequest taxRequest) {
        // Validation must come first: applyRequest divides the rate, so a null rate would
        // otherwise throw a NullPointerException there.
        validate(taxRequest, "POST");
        Tax tax = new Tax();
        applyRequest(tax, taxRequest);
        tax.setCreated_by(jwtRequestUtils.getUserId());
        tax.setTenant(jwtRequestUtils.getTenantName());
        return taxRepository.save(tax);
    }

    public Optional<Tax> getTax(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return taxRepository.findByIdAndTenant(id, tenantName);
    }

    public Tax updateTax(Long id, TaxRequest taxRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        Tax tax = taxRepository.findByIdAndTenant(id, tenantName)
                .orElseThrow(() -> new RuntimeException("Tax not found"));
        // The lookup runs before validation, so an unknown id is reported as not found even when
        // the request is also invalid.
        validate(taxRequest, "PUT");
        applyRequest(tax, taxRequest);
        return taxRepository.save(tax);
    }

    /**
     * A tax still used by any product is refused before the row is touched.
     */
    public void deleteTax(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        taxRepository.findByIdAndTenant(id, tenantName)
                .orElseThrow(() -> new RuntimeException("Tax not found"));
        // The product lookup uses the id alone, not the tenant; the tenant check was done by the
        // lookup above.
        List<Product> associatedProducts = productRepository.findProductsByTaxId(id);
        if (!associatedProducts.isEmpty()) {
            createLogger.createLogger("error", path, "DELETE", "Cannot delete tax because it is associated with one or more products", "");
            throw new RuntimeException("Cannot delete tax because it is associated with one or more products");
        }
        taxRepository.deleteById(id);
    }

    private void validate(TaxRequest taxRequest, String method) {
        // An empty type is refused, but a type of only spaces passes.
        if (taxRequest.getType() == null || taxRequest.getType().isEmpty() || taxRequest.getRate() == null) {
            createLogger.createLogger("error", path, method, "Tax type and rate are required", "");
            throw new IllegalArgumentException("Tax type and rate are required");
        }
    }

    private void applyRequest(Tax tax, TaxRequest taxRequest) {
        // A null isSplit counts as false.
        boolean split = Boolean.TRUE.equals(taxRequest.getIsSplit());
        // The half is rounded to two places, half up: rate 18 gives 9.00, and rate 5.01 gives
        // 2.505, rounded to 2.51. It is computed even for unsplit taxes.
        BigDecimal half = taxRequest.getRate().divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP);
        tax.setType(taxRequest.getType());
        tax.setRate(taxRequest.getRate());
        tax.setIsSplit(split);
        // An unsplit tax has both component rates cleared to null. A split one keeps each given
        // rate and falls back to the half, with no check that the two add up to the rate.
        tax.setCgstRate(split ? (taxRequest.getCgstRate() != null ? taxRequest.getCgstRate() : half) : null);
        tax.setSgstRate(split ? (taxRequest.getSgstRate() != null ? taxRequest.getSgstRate() : half) : null);
    }
}
