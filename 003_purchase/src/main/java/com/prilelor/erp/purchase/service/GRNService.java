/*
 * Receives goods against a purchase order. createGRN validates each requested item against the
 * order's lines, fetches a tax rate from the product service for priced items, and saves the GRN
 * with its items. It then marks the received order lines, recomputes the order status and finally
 * posts each item to the stock service. All validation and remote tax lookups finish before the
 * first save, and stock posts happen only after the GRN and the order are stored. Reads are scoped
 * to the tenant from the JWT, and listing dispatches to one of several paged repository queries.
 */
package com.prilelor.erp.purchase.service;

import com.prilelor.erp.purchase.model.GRN;
import com.prilelor.erp.purchase.model.GRNItem;
import com.prilelor.erp.purchase.model.Purchase;
import com.prilelor.erp.purchase.model.PurchaseItem;
import com.prilelor.erp.purchase.model.Supplier;
import com.prilelor.erp.purchase.repository.GRNRepository;
import com.prilelor.erp.purchase.repository.PurchaseRepository;
import com.prilelor.erp.purchase.repository.SupplierRepository;
import com.prilelor.erp.purchase.requestmodel.GRNItemRequest;
import com.prilelor.erp.purchase.requestmodel.GRNRequest;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class GRNService {

    @Autowired
    private  GRNRepository grnRepository;

    @Autowired
    private PurchaseRepository purchaseRepository;

    @Autowired
    private SupplierRepository supplierRepository;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Value("${add.stock.api}")
    private String addStockAPI;

    /**
     * The product id is appended directly to this URL, so the configured value must end exactly
     * where the id goes.
     */
    @Value("${product.api}")
    private String productApiUrl;
    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/grn";
    public GRN createGRN(GRNRequest grnRequest) {

        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

        // The same headers serve the bodyless GET entity for product lookups and the JSON bodies
        // of the stock posts, so the Content-Type set here applies to both.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        headers.set("Content-Type", "application/json");

        HttpEntity<Void> entity = new HttpEntity<>(headers);
        List<GRNItemRequest> grnItems = grnRequest.getGrn_items();
        if (grnItems == null || grnItems.isEmpty()) {
            throw new IllegalArgumentException("At least one GRN item is required");
        }
        Purchase purchase_order = purchaseRepository.findByIdAndTenant(grnRequest.getPurchase_order_id(),tenantName)
                .orElseThrow(() -> new ResourceNotFoundException("Purchase not found"));
        // An item counts as free only when its unit price is present and exactly zero; a missing
        // price does not count. A PO already marked completed still accepts a GRN when every item
        // is free, so bonus goods can be received afterwards.
        boolean allFreeProducts = grnItems.stream().allMatch(i -> i.getUnit_price() != null && i.getUnit_price().doubleValue() == 0.0);

        if ("completed".equalsIgnoreCase(purchase_order.getStatus()) && !allFreeProducts) {
            throw new IllegalArgumentException("All items for this Purchase Order have already been received.");
        }

        Supplier supplier = supplierRepository.findByIdAndTenant(grnRequest.getSupplier_id(),tenantName)
                .orElseThrow(() -> new ResourceNotFoundException("Supplier not found"));

        // The invoice number is checked together with the tenant name, and a repeat is refused
        // before any item is examined.
        if(grnRepository.existsByInvoiceNumber(grnRequest.getInvoice_number(),tenantName)) {
            createLogger.createLogger("error", path, "POST", "Invoice number already exists", "");
            throw new IllegalArgumentException("Invoice number already exists");
        }

        // Indexes PO lines by product id; when several lines share a product, the merge function
        // keeps the first line, and only that line is checked and marked below.
        Map<Long, PurchaseItem> poItemMap = purchase_order.getPurchase_items()
                .stream()
                .collect(Collectors.toMap(
                        PurchaseItem::getProduct_id,
                        item -> item,
                        (existing, replacement) -> existing
                ));

        // Every item is validated before anything is built, saved or sent, so one bad item rejects
        // the whole request. A quantity of zero passes, and free items skip the already-received
        // check so bonus lines can be received more than once.
        for (GRNItemRequest itemRequest : grnItems) {
            Long productId = itemRequest.getProduct_id();
            boolean isFreeProduct = itemRequest.getUnit_price() != null && itemRequest.getUnit_price().doubleValue() == 0.0;
            if (!poItemMap.containsKey(productId)) {
                createLogger.createLogger("error", path, "POST", "Product ID " + productId + " is not part of this Purchase Order.", "");
                throw new ResourceNotFoundException("Product ID " + productId + " is not part of this Purchase Order.");
            }
            if (itemRequest.getQuantity() == null || itemRequest.getQuantity() < 0) {
                createLogger.createLogger("error", path, "POST", "Quantity is required and must not be negative for Product ID " + productId + ".", "");
                throw new IllegalArgumentException("Quantity is required and must not be negative for Product ID " + productId + ".");
            }
            if (!isFreeProduct && Boolean.TRUE.equals(poItemMap.get(productId).getIs_grn())) {
                createLogger.createLogger("error", path, "POST", "Product ID " + productId + " has already been received in a previous GRN.", "");
                throw new IllegalArgumentException("Product ID " + productId + " has already been received in a previous GRN.");
            }
        }

        GRN grn = new GRN();
        grn.setPurchase_order(purchase_order);
        grn.setSupplier(supplier);
        grn.setDate(grnRequest.getDate());
        grn.setInvoice_number(grnRequest.getInvoice_number());
        grn.setCreated_by(userId);
        grn.setTenant(tenantName);

        List<GRNItem> grnItemList = grnItems.stream()
                .map(itemRequest -> {

                    // A missing unit price is priced as 0.0 here, although it did not count as
                    // free in the checks above.
                    double unitPrice = itemRequest.getUnit_price() != null ? itemRequest.getUnit_price().doubleValue() : 0.0;
                    double taxRate = 0.0;
                    double totalPrice = 0.0;

                    // Only items priced above zero fetch a tax rate; free items keep a rate of 0
                    // and make no remote call.
                    if (unitPrice > 0.0) {
                    try {
                        ResponseEntity<Map> response = restTemplate.exchange(
                                productApiUrl + itemRequest.getProduct_id(),
                                HttpMethod.GET,
                                entity,
                                Map.class
                        );
                        Map<String, Object> productData = response.getBody();
                        // Expects a body shaped as data.items, a list of product maps. The tax
                        // rate is read from the first entry and parsed through String.valueOf, so
                        // numbers and numeric strings both work, and a missing rate leaves 0.
                        List<Map<String, Object>> products = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");
                        if (products == null || products.isEmpty()) {
                            throw new ResourceNotFoundException("Product not found with id: " + itemRequest.getProduct_id());
                        }
                        Object rate = products.get(0).get("tax_rate");
                        if (rate != null) {
                            taxRate = Double.parseDouble(String.valueOf(rate));
                        }

                    } catch (HttpClientErrorException | HttpServerErrorException e) {
                        // HTTP errors are logged and rethrown, and since this runs inside the
                        // stream before the save, nothing is stored.
                        createLogger.createLogger("error", path, "POST", e.getMessage(), "");
                        throw e;
                    }
                }

                    // For example, a unit price of 50, quantity 4 and tax rate 18 give a subtotal
                    // of 200, tax of 36 and a total_price of 236.
                    double subtotal = unitPrice * itemRequest.getQuantity();
                    double taxAmount = (subtotal * taxRate) / 100;
                    totalPrice = subtotal + taxAmount;
                    GRNItem grnItem = new GRNItem();
                    grnItem.setProduct_id(itemRequest.getProduct_id());
                    grnItem.setQuantity(itemRequest.getQuantity());
                    grnItem.setUnit_price(unitPrice);
                    grnItem.setTotal_price(totalPrice);
                    grnItem.setExpiration_date(itemRequest.getExpiration_date());
                    grnItem.setManufacture_date(itemRequest.getManufacture_date());
                    grnItem.setBatch_code(itemRequest.getBatch_code());
                    grnItem.setTax_id(itemRequest.getTax_id());
                    grnItem.setCreated_by(userId);
                    grnItem.setTenant(tenantName);
                    grnItem.setGrn_item(grn);
                    return grnItem;

                })
                .collect(Collectors.toList());
        grn.setGrn_items(grnItemList);
        GRN savedGRN = grnRepository.save(grn);

        // Only items with a unit price above zero mark their PO line as received, so bonus
        // receipts never change is_grn.
        grnItems.stream()
                .filter(i -> i.getUnit_price() != null && i.getUnit_price().doubleValue() > 0.0)
                .forEach(i -> {
                    PurchaseItem poItem = poItemMap.get(i.getProduct_id());
                    if (poItem != null) {
                        poItem.setIs_grn(true);
                        poItem.setUpdated_at(Instant.now());
                    }
                });

        // The PO becomes completed only when every one of its lines has is_grn true; for a
        // three-line PO where two lines are now received, the status becomes partially_received. A
        // free-only GRN on a completed PO leaves all lines marked, so the order stays completed.
        boolean allReceived = purchase_order.getPurchase_items()
                .stream()
                .allMatch(item -> Boolean.TRUE.equals(item.getIs_grn()));

        purchase_order.setStatus(allReceived ? "completed" : "partially_received");
        purchase_order.setUpdated_at(Instant.now());

        // saveAndFlush writes the status and item flags before the purchase order is read again by
        // id and attached to the returned GRN.
        purchaseRepository.saveAndFlush(purchase_order);

        savedGRN.setPurchase_order(purchaseRepository.findById(purchase_order.getId()).orElseThrow(() -> new RuntimeException("Purchase not found after update")));

        // Stock is posted only after both saves, with one POST per GRN item, and grn_item_id is
        // read from each item after the GRN save.
        grnItemList.forEach(
                grnItem -> {
                    Map<String, Object> activityData = new HashMap<>();
                    activityData.put("product_id", grnItem.getProduct_id());
                    activityData.put("quantity", grnItem.getQuantity());
                    activityData.put("batch_code", grnItem.getBatch_code());
                    activityData.put("expiry_date", grnItem.getExpiration_date());
                    activityData.put("manufacture_date", grnItem.getManufacture_date());
                    activityData.put("grn_item_id", grnItem.getId());
                    // Zero-priced items, including ones sent without a price, go to stock with
                    // reason BONUS; all others go with PURCHASE.
                    activityData.put("reason", grnItem.getUnit_price().doubleValue() == 0 ? "BONUS" : "PURCHASE");
                    HttpEntity<Map<String, Object>> addEntity = new HttpEntity<>(activityData, headers);
                    restTemplate.exchange(addStockAPI, HttpMethod.POST, addEntity, String.class);

                });
        return savedGRN;
    }
    /**
     * Tenant-scoped lookup, so an id under another tenant gives an empty Optional.
     */
    public Optional<GRN> getGRN(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return grnRepository.findByIdAndTenant(id, tenantName);
    }

    /**
     * Picks one repository query. A purchase order id wins over the purchase_return flag and
     * ignores the search text; true and false select GRNs with or without returns, and null lists
     * all GRNs. Pages are 1-based and sorted newest created_at first.
     */
    public Page<GRN> getAllGRN(int page, int size, Boolean purchase_return, Integer purchaseOrderId, String search) {

        PageRequest request = PageRequest.of(
                page - 1,
                size,
                Sort.by(Sort.Direction.DESC, "created_at")
        );

        String tenantName = jwtRequestUtils.getTenantName();

        boolean hasSearch = search != null && !search.trim().isEmpty();
        // A blank or whitespace-only search counts as no search. Otherwise the lowercased text is
        // wrapped in % for a contains match, so "Bolt" becomes "%bolt%".
        String keyword = hasSearch ? "%" + search.toLowerCase() + "%" : null;

        if (purchaseOrderId != null) {
            return grnRepository.findAllByPurchaseOrder(tenantName, purchaseOrderId.longValue(), request);
        }

        if (Boolean.TRUE.equals(purchase_return)) {

            return hasSearch
                    ? grnRepository.searchWithPurchaseReturn(tenantName, keyword, request)
                    : grnRepository.findAllWithPurchaseReturn(tenantName, request);
        }

        if (Boolean.FALSE.equals(purchase_return)) {

            return hasSearch
                    ? grnRepository.searchWithoutPurchaseReturn(tenantName, keyword, request)
                    : grnRepository.findAllWithoutPurchaseReturn(tenantName, request);
        }

        return hasSearch
                ? grnRepository.searchAllGRN(tenantName, keyword, request)
                : grnRepository.findAllByTenant(request, tenantName);
    }

}
