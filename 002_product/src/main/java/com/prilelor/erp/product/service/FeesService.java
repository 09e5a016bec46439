/*
 * Lists, creates and updates fee rows for the tenant named in the request token. Create and update
 * first ask the repository whether another fee already has the same practitioner, speciality,
 * location, fee type, service category, measurement and rate. Both then share applyRequest to copy
 * the request and resolve the tax within the tenant. Only create stamps the creating user and
 * tenant.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Fees;
import com.prilelor.erp.product.repository.FeesRepository;
import com.prilelor.erp.product.repository.TaxRepository;
import com.prilelor.erp.product.requestmodel.FeesRequest;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Fees CRUD scoped to the tenant read from the request token. A fee identical in its seven key
 * values to an existing one is refused.
 */
@Service
public class FeesService {
    @Autowired
    private FeesRepository feesRepository;
    @Autowired
    private TaxRepository taxRepository;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;
    @Autowired
    private CreateLogger createLogger;
    private static final String path = "/fees";

    /**
     * A null practitioner_id lists every fee of the tenant.
     */
    public Page<Fees> getAllFees(int page, int size, String practitioner_id) {
        String tenantName = jwtRequestUtils.getTenantName();
        // page is 1-based and results are newest created_at first; page 1 maps to PageRequest page
        // 0, and page 0 or a size below 1 makes PageRequest throw.
        Pageable pageable = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));
        return feesRepository.findAllByTenant(pageable, tenantName, practitioner_id);
    }

    public Fees createFees(FeesRequest feesRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();
        if (feesRepository.checkIfExists(feesRequest.getPractitioner_id(), feesRequest.getSpeciality(),
                feesRequest.getLocation_id(), feesRequest.getFees_type_id(), feesRequest.getService_category(),
                feesRequest.getMeasurement(), feesRequest.getRate())) {
            // The log call runs before the throw; it resolves the user ID and posts over HTTP, and
            // if either fails, its own RuntimeException is thrown in place of this one.
            createLogger.createLogger("error", path, "POST", "Fees already exist", "");
            throw new IllegalArgumentException("Fees already exist");
        }
        Fees fees = new Fees();
        applyRequest(fees, feesRequest, tenantName);
        // created_by and tenant are set only on creation, so updates keep the original owner.
        fees.setCreated_by(userId);
        fees.setTenant(tenantName);
        return feesRepository.save(fees);
    }

    public Optional<Fees> getFees(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return feesRepository.findByIdAndTenant(id, tenantName);
    }

    public Fees updateFees(Long id, FeesRequest feesRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        // A fee outside the caller's tenant is reported as not found, before the duplicate check
        // runs.
        Fees fees = feesRepository.findByIdAndTenant(id, tenantName)
                .orElseThrow(() -> new RuntimeException("Fees not found"));
        // The fee's own id is excluded, so resubmitting its unchanged values is not taken as a
        // duplicate of itself.
        if (feesRepository.existCheckExcludeId(feesRequest.getPractitioner_id(), feesRequest.getSpeciality(),
                feesRequest.getLocation_id(), feesRequest.getFees_type_id(), feesRequest.getService_category(),
                feesRequest.getMeasurement(), feesRequest.getRate(), id)) {
            createLogger.createLogger("error", path, "PUT", "Fees already exist", "");
            throw new IllegalArgumentException("Fees already exist");
        }
        applyRequest(fees, feesRequest, tenantName);
        return feesRepository.save(fees);
    }

    private void applyRequest(Fees fees, FeesRequest feesRequest, String tenantName) {
        fees.setPractitioner_id(feesRequest.getPractitioner_id());
        fees.setSpeciality(feesRequest.getSpeciality());
        fees.setLocation_id(feesRequest.getLocation_id());
        fees.setFees_type_id(feesRequest.getFees_type_id());
        // The fee type name is stored but is not one of the seven values compared for duplicates.
        fees.setFees_type_name(feesRequest.getFees_type_name());
        fees.setService_category(feesRequest.getService_category());
        fees.setMeasurement(feesRequest.getMeasurement());
        // The tax is looked up within the caller's tenant; no tax_id leaves the fee untaxed.
        fees.setTax(feesRequest.getTax_id() == null ? null : taxRepository.findByIdAndTenant(feesRequest.getTax_id(), tenantName)
                .orElseThrow(() -> new RuntimeException("Tax not found")));
        // rate is both stored and part of the duplicate key, so two fees that differ only in rate
        // are both allowed.
        fees.setRate(feesRequest.getRate());
        fees.setDescription(feesRequest.getDescription());
    }
}
