/*
 * Creates, reads, pages, searches, updates and deletes supplier records for the tenant taken from
 * the caller's JWT. Reads filter out suppliers owned by other tenants. Update and delete log a
 * tenant mismatch under the "/suppliers" path and then throw. Two further methods report whether a
 * supplier is referenced by purchases or GRNs. deleteSupplier does not call these checks, so a
 * caller that must protect referenced suppliers has to call them before deleting.
 */
package com.prilelor.erp.purchase.service;

import com.prilelor.erp.purchase.model.Supplier;
import com.prilelor.erp.purchase.repository.GRNRepository;
import com.prilelor.erp.purchase.repository.PurchaseRepository;
import com.prilelor.erp.purchase.repository.SupplierRepository;
import com.prilelor.erp.purchase.requestmodel.SupplierRequest;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SupplierService {

    @Autowired
    private SupplierRepository supplierRepository;

    @Autowired
    private PurchaseRepository purchaseRepository;

    @Autowired
    private GRNRepository grnRepository;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/suppliers";

    /**
     * Copies every request field onto a new supplier; created_by and tenant always come from the
     * JWT, never from the request.
     */
    public Supplier createSupplier(SupplierRequest supplierRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

        Supplier supplier = new Supplier();
        supplier.setSupplier_id(supplierRequest.getSupplier_id());
        supplier.setSupplier_name(supplierRequest.getSupplier_name());
        supplier.setContact_person(supplierRequest.getContact_person());
        supplier.setPhone_number(supplierRequest.getPhone_number());
        supplier.setEmail_address(supplierRequest.getEmail_address());
        supplier.setAddress(supplierRequest.getAddress());
        supplier.setCity(supplierRequest.getCity());
        supplier.setState_province(supplierRequest.getState_province());
        supplier.setZip_postal_code(supplierRequest.getZip_postal_code());
        supplier.setCountry(supplierRequest.getCountry());
        supplier.setWebsite(supplierRequest.getWebsite());
        supplier.setSupplier_type(supplierRequest.getSupplier_type());
        supplier.setNotes(supplierRequest.getNotes());
        supplier.setCreated_by(userId);
        supplier.setTenant(tenantName);
        return supplierRepository.save(supplier);
    }

    /**
     * Returns empty both for an unknown id and for a supplier owned by another tenant.
     */
    public Optional<Supplier> getSupplierById(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return supplierRepository.findById(id)
                .filter(s -> s.getTenant().equals(tenantName));
    }

    public Page<Supplier> getAllSuppliers(int page, int size, String search) {
        // Same paging rule as purchases: page 1 is index 0, newest first by created_at. Search
        // text " ACME " becomes the pattern "%acme%"; blank or null text lists all suppliers of
        // the tenant.
        PageRequest request = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));
        String tenant = jwtRequestUtils.getTenantName();
        if (search != null && !search.trim().isEmpty()) {
            String keyword = "%" + search.trim().toLowerCase() + "%";
            return supplierRepository.searchSuppliers(tenant, keyword, request);
        } else {
            return supplierRepository.findAllByTenant(tenant, request);
        }
    }


    /**
     * The tenant is supplied by the caller instead of being read from the JWT.
     */
    public Integer getSuppliersCount (String tenant_name) {
        return supplierRepository.findCountByTenant(tenant_name);
    }

    public Supplier updateSupplier(Long id, SupplierRequest request) {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

        // An unknown id throws a plain RuntimeException without logging; only a tenant mismatch is
        // logged.
        Supplier supplier = supplierRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Supplier not found"));

        if (!supplier.getTenant().equals(tenantName)) {
            createLogger.createLogger("error", path, "PUT", "Unauthorized to update this supplier; tenant mismatch", "");
            throw new RuntimeException("Unauthorized to update this supplier; tenant mismatch");
        }

        // Every field is overwritten from the request with no skipping of null values, so this is
        // a full replace, not a partial patch.
        supplier.setSupplier_id(request.getSupplier_id());
        supplier.setSupplier_name(request.getSupplier_name());
        supplier.setContact_person(request.getContact_person());
        supplier.setPhone_number(request.getPhone_number());
        supplier.setEmail_address(request.getEmail_address());
        supplier.setAddress(request.getAddress());
        supplier.setCity(request.getCity());
        supplier.setState_province(request.getState_province());
        supplier.setZip_postal_code(request.getZip_postal_code());
        supplier.setCountry(request.getCountry());
        supplier.setWebsite(request.getWebsite());
        supplier.setSupplier_type(request.getSupplier_type());
        supplier.setNotes(request.getNotes());
        // Keeps the original creator and fills created_by only when it is empty.
        if (supplier.getCreated_by() == null) supplier.setCreated_by(userId);
        supplier.setTenant(tenantName);

        return supplierRepository.save(supplier);
    }

    public void deleteSupplier(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();

        // A missing id gives ResourceNotFoundException and a tenant mismatch gives
        // IllegalArgumentException, unlike the RuntimeException that updateSupplier throws.
        Supplier supplier = supplierRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("Supplier not found"));

        if (!supplier.getTenant().equals(tenantName)) {
            createLogger.createLogger("error", path, "DELETE", "Unauthorized to delete this supplier; tenant mismatch", "");
            throw new IllegalArgumentException("Unauthorized to delete this supplier; tenant mismatch");
        }

        // Deletes without checking whether purchases or GRNs still reference this supplier.
        supplierRepository.deleteById(id);
    }

    /**
     * Looks up by supplier id alone; the tenant is not consulted.
     */
    public boolean existsByPurchases(Long supplierId) {
        return purchaseRepository.existsBySupplierId(supplierId);
    }

    /**
     * True when any GRN references the supplier id, whatever its tenant.
     */
    public boolean existsByGrns(Long supplierId) {
        return grnRepository.existsBySupplierId(supplierId);
    }
}
