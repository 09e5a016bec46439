/*
 * Manages purchase orders and their line items for the tenant read from the caller's JWT, using
 * the purchase, supplier and item repositories. Create and update build or rewrite a purchase from
 * a PurchaseRequest, point each item back at its purchase, and then save. Delete removes the items
 * one by one before the purchase itself. Reads return nothing and writes fail when a record
 * belongs to another tenant. Several rejected requests are logged through CreateLogger with the
 * "/purchases" path and HTTP verb before the exception is thrown.
 */
package com.prilelor.erp.purchase.service;

import com.prilelor.erp.purchase.model.Purchase;
import com.prilelor.erp.purchase.model.PurchaseItem;
import com.prilelor.erp.purchase.model.Supplier;
import com.prilelor.erp.purchase.repository.PurchaseItemDetailRepository;
import com.prilelor.erp.purchase.repository.PurchaseRepository;
import com.prilelor.erp.purchase.repository.SupplierRepository;
import com.prilelor.erp.purchase.requestmodel.PurchaseItemRequest;
import com.prilelor.erp.purchase.requestmodel.PurchaseRequest;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class PurchaseService {

    @Autowired
    private PurchaseRepository purchaseRepository;

    @Autowired
    private SupplierRepository supplierRepository;

    @Autowired
    private PurchaseItemDetailRepository purchaseItemDetailRepository;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Used only as the path label in each createLogger call in this class.
     */
    private static final String path = "/purchases";

    /**
     * Rejects a null or empty item list, then requires a supplier from the caller's tenant. A
     * supplier that is missing and one owned by another tenant give the same "Supplier not found"
     * error, so the caller cannot tell the two cases apart.
     */
    public Purchase createPurchase(PurchaseRequest purchaseRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

        List<PurchaseItemRequest> purchaseItems = purchaseRequest.getPurchase_items();

        if (purchaseItems == null || purchaseItems.isEmpty()) {
            createLogger.createLogger("error", path, "POST", "At least one purchase item is required", "");
            throw new IllegalArgumentException("At least one purchase item is required");
        }

        Supplier supplier = supplierRepository.findById(purchaseRequest.getSupplier_id())
                .filter(s -> s.getTenant().equals(tenantName))
                .orElseThrow(() -> new IllegalArgumentException("Supplier not found"));

        Purchase purchase = new Purchase();
        purchase.setSupplier(supplier);
        purchase.setDate(purchaseRequest.getDate());
        purchase.setStatus(purchaseRequest.getStatus());
        purchase.setRemarks(purchaseRequest.getRemarks());
        purchase.setCreated_by(userId);
        purchase.setTenant(tenantName);

        // Each item gets the same user and tenant as the purchase plus a back-reference to it;
        // only the purchase is passed to save here, so the items are stored through that save.
        List<PurchaseItem> items = purchaseItems.stream().map(itemRequest -> {
            PurchaseItem item = new PurchaseItem();
            item.setProduct_id(itemRequest.getProduct_id());
            item.setQuantity(itemRequest.getQuantity());
            item.setCreated_by(userId);
            item.setTenant(tenantName);
            item.setPurchase_order(purchase);
            return item;
        }).collect(Collectors.toList());

        purchase.setPurchase_items(items);

        purchaseRepository.save(purchase);

        return purchase;
    }

    /**
     * The tenant comes from the caller rather than from the JWT, unlike the other methods here.
     */
    public Integer getPurchasesCount(String tenant_name) {
        return purchaseRepository.findCountByTenant(tenant_name);
    }

    /**
     * Returns empty both for an unknown id and for a purchase owned by another tenant.
     */
    public Optional<Purchase> getPurchase(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return purchaseRepository.findById(id)
                .filter(p -> p.getTenant().equals(tenantName));
    }


    public Page<Purchase> getAllPurchases(int page, int size, Boolean grn, String search) {
        // The incoming page is 1-based and PageRequest is zero-based, so page 1 becomes index 0;
        // page 0 gives -1, which PageRequest.of rejects. Results are sorted newest first by
        // created_at.
        PageRequest request = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));
        String tenant = jwtRequestUtils.getTenantName();
        boolean hasSearch = search != null && !search.trim().isEmpty();
        // Builds a lowercase LIKE pattern, e.g. search "  Steel " becomes "%steel%".
        String keyword = hasSearch ? "%" + search.trim().toLowerCase() + "%" : null;

        // The grn flag only matters when there is no search text: every branch sends a search to
        // searchPurchases, true picks findAllWithGRN, false picks findAllWithoutGRN, and null
        // picks findAllByTenant.
        if (Boolean.TRUE.equals(grn)) {
            return hasSearch ? purchaseRepository.searchPurchases(tenant, keyword, request)
                    : purchaseRepository.findAllWithGRN(tenant, request);
        } else if (Boolean.FALSE.equals(grn)) {
            return hasSearch ? purchaseRepository.searchPurchases(tenant, keyword, request)
                    : purchaseRepository.findAllWithoutGRN(tenant, request);
        } else {
            return hasSearch ? purchaseRepository.searchPurchases(tenant, keyword, request)
                    : purchaseRepository.findAllByTenant(tenant, request);
        }
    }


    public Purchase updatePurchase(Long id, PurchaseRequest purchaseRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

        // An unknown id throws without logging; only the tenant mismatch below is logged.
        Purchase purchase = purchaseRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Purchase not found"));

        if (!purchase.getTenant().equals(tenantName)) {
            createLogger.createLogger("error", path, "PUT", "Unauthorized to update this purchase; tenant mismatch", "");
            throw new RuntimeException("Unauthorized to update this purchase; tenant mismatch");
        }

        Supplier supplier = supplierRepository.findById(purchaseRequest.getSupplier_id())
                .filter(s -> s.getTenant().equals(tenantName))
                .orElseThrow(() -> new IllegalArgumentException("Supplier not found"));

        purchase.setSupplier(supplier);
        purchase.setDate(purchaseRequest.getDate());
        purchase.setStatus(purchaseRequest.getStatus());
        purchase.setRemarks(purchaseRequest.getRemarks());
        // Keeps the original creator and fills created_by only when it is missing; updated_at is
        // stamped on every update.
        if (purchase.getCreated_by() == null) purchase.setCreated_by(userId);
        purchase.setUpdated_at(Instant.now());
        purchase.setTenant(tenantName);

        // Handle items update
        List<PurchaseItem> existingItems = new ArrayList<>(purchase.getPurchase_items());
        // Indexes the purchase's current items by id so request items that carry an id can be
        // matched to them.
        Map<Long, PurchaseItem> itemMap = existingItems.stream()
                .collect(Collectors.toMap(PurchaseItem::getId, item -> item));

        List<PurchaseItem> updatedItems = new ArrayList<>();
        // Worked case: existing items 5 and 6, request [{id 5}, {no id}] updates item 5, adds a
        // new item and leaves item 6 out of the list. An id that is not one of this purchase's
        // items fails the whole update. Unlike createPurchase, an empty list is not rejected and
        // leaves the purchase with no items.
        for (PurchaseItemRequest itemRequest : purchaseRequest.getPurchase_items()) {
            PurchaseItem item;
            if (itemRequest.getId() != null) {
                item = itemMap.get(itemRequest.getId());
                if (item == null) {
                    createLogger.createLogger("error", path, "PUT", "PurchaseItem not found", "");
                    throw new RuntimeException("PurchaseItem not found");
                }
                item.setProduct_id(itemRequest.getProduct_id());
                item.setQuantity(itemRequest.getQuantity());
                if (item.getCreated_by() == null) item.setCreated_by(userId);
                item.setTenant(tenantName);
            } else {
                item = new PurchaseItem();
                item.setProduct_id(itemRequest.getProduct_id());
                item.setQuantity(itemRequest.getQuantity());
                item.setCreated_by(userId);
                item.setTenant(tenantName);
            }
            item.setPurchase_order(purchase);
            updatedItems.add(item);
        }

        // Changes the entity's existing collection in place instead of giving it a new list.
        purchase.getPurchase_items().clear();
        purchase.getPurchase_items().addAll(updatedItems);

        // Save the updated items that already exist
        for (PurchaseItem item : updatedItems) {
            // Items without an id are new and are stored with the purchase save below.
            if (item.getId() != null) {
                purchaseItemDetailRepository.save(item);
            }
        }

        return purchaseRepository.save(purchase);
    }

    public void deletePurchase(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();

        // Unlike updatePurchase, a missing id here raises ResourceNotFoundException and a tenant
        // mismatch raises IllegalArgumentException.
        Purchase purchase = purchaseRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("Purchase not found"));

        if (!purchase.getTenant().equals(tenantName)) {
            createLogger.createLogger("error", path, "DELETE", "Unauthorized to delete this purchase; tenant mismatch", "");
            throw new IllegalArgumentException("Unauthorized to delete this purchase; tenant mismatch");
        }


        // Each item is deleted by id before the purchase row that the items reference.
        for (PurchaseItem item : purchase.getPurchase_items()) {
            purchaseItemDetailRepository.deleteById(item.getId());
        }

        purchaseRepository.deleteById(id);
    }
}
