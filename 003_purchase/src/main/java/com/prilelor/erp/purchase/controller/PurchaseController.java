/*
 * Exposes REST endpoints under /api/purchases to create, list, read, count, update, delete and
 * export purchases. Each handler first checks a named permission through PermissionHelper.
 * Handlers that touch one purchase also compare its tenant with the tenant read from the caller's
 * JWT. They then delegate to PurchaseService, log the outcome through CreateLogger and wrap the
 * result in ApiResponseStructure. The read, list and export paths build each item by calling the
 * product API once per purchase item with the caller's authorization headers; export also adds
 * price and tax totals and organization data. Delete first asks the GRN API whether the purchase
 * has GRN items, and every handler except the count one turns a thrown exception into a 400
 * carrying the exception message.
 */
package com.prilelor.erp.purchase.controller;

import com.prilelor.erp.purchase.document.PurchaseSwagger;
import com.prilelor.erp.purchase.model.Purchase;
import com.prilelor.erp.purchase.model.PurchaseItem;
import com.prilelor.erp.purchase.requestmodel.PurchaseRequest;
import com.prilelor.erp.purchase.service.GRNService;
import com.prilelor.erp.purchase.service.PurchaseService;
import com.prilelor.erp.purchase.service.SupplierService;
import com.prilelor.erp.purchase.utility.ApiResponseStructure;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;
import com.prilelor.erp.purchase.utility.MoneyUtils;
import com.prilelor.erp.purchase.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no per-request state: every field is an injected collaborator, a configured URL or a
 * constant, so handlers share only these beans and read the tenant and authorization headers fresh
 * from JwtRequestUtils on each call.
 */
@RestController
@RequestMapping("/api/purchases")
@Tag(name = "Purchase APIs", description = "API for managing Purchase and Purchase Items")
@PurchaseSwagger.GlobalErrorResponse
public class PurchaseController {

    @Autowired
    private SupplierService supplierService;

    @Autowired
    private PurchaseService purchaseService;

    @Autowired
    private GRNService grnService;

    /**
     * Used for all outbound calls to the product, GRN and organization services. With
     * RestTemplate's default error handling, a 4xx or 5xx reply is thrown as
     * HttpClientErrorException or HttpServerErrorException rather than returned.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base URL for product lookups; the purchase item's product id is appended directly, so the
     * configured value must already end where the id belongs.
     */
    @Value("${product.api}")
    private String productApiUrl;

    /**
     * Base URL for the GRN lookup; the purchase id is appended directly with no separator added.
     */
    @Value("${grn.api}")
    private String grnApiUrl;

    /**
     * Called as configured, with nothing appended, to fetch the organization block for exports.
     */
    @Value("${organization.api}")
    private String organizationAPI;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Fixed path label passed as the second argument of every createLogger call in this
     * controller, whichever endpoint actually ran.
     */
    private static final String path = "/purchases";


    /**
     * Requires create-purchase. On success it answers 201 with the entity PurchaseService returns.
     * Any exception thrown by the service, including validation failures inside it, is logged
     * under the runtime category and returned as 400 with the exception message as the response
     * message.
     */
    @PurchaseSwagger.CreatePurchaseOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Purchase>> createPurchase(@RequestBody PurchaseRequest purchaseRequest) {
        try {
            // Check for required permission
            if (!permissionHelper.hasPermission("create-purchase")) {
                String errorMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "POST", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            // No tenant is checked or set here, so any tenant assignment has to happen inside
            // PurchaseService.createPurchase.
            Purchase createdPurchase = purchaseService.createPurchase(purchaseRequest);
            ApiResponseStructure<Purchase> response = new ApiResponseStructure<>(
                    "success", HttpStatus.CREATED.value(), "Purchase created successfully", createdPurchase
            );

            String message = "Purchase created successfully";
            createLogger.createLogger("application", path, "POST", message, "");

            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Requires view-purchase, then loads the purchase and refuses it with 403 unless its tenant
     * equals the JWT tenant. An unknown id gives 404. The body is the map from
     * preparePurchaseResponse plus a columns map of item labels.
     */
    @PurchaseSwagger.GetPurchaseByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPurchaseById(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-purchase")) {
                String errorMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "GET", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            String tenantName = jwtRequestUtils.getTenantName();
            Optional<Purchase> purchaseOptional = purchaseService.getPurchase(id);

            if (purchaseOptional.isPresent()) {
                Purchase purchaseData = purchaseOptional.get();

                // The stored tenant is the receiver of equals, so a purchase with a null tenant
                // throws NullPointerException here and ends in the catch block as a 400, not a
                // 403.
                if (!purchaseData.getTenant().equals(tenantName)) {
                    String errorMessage = "Unauthorized to view this purchase; tenant mismatch";
                    createLogger.createLogger("error", path, "GET", errorMessage, "validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN)
                            .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
                }

                // May issue one product API call per purchase item. A failed lookup throws and is
                // reported as 400, so no partial result is returned.
                Map<String, Object> data = preparePurchaseResponse(purchaseData);

                // Labels for the item table, kept in insertion order by LinkedHashMap. The item
                // maps also carry tax_id, tax_type, tax_rate and is_grn, which have no entry here.
                Map<String, String> purchaseItemsColumns = new LinkedHashMap<>();
                purchaseItemsColumns.put("id", "ID");
                purchaseItemsColumns.put("product_id", "PRODUCT ID");
                purchaseItemsColumns.put("product_name", "PRODUCT NAME");
                purchaseItemsColumns.put("brand_id", "BRAND ID");
                purchaseItemsColumns.put("brand_name", "BRAND NAME");
                purchaseItemsColumns.put("category_id", "CATEGORY ID");
                purchaseItemsColumns.put("category_name", "CATEGORY NAME");
                purchaseItemsColumns.put("quantity", "QUANTITY");
                purchaseItemsColumns.put("hsn_code", "HSN CODE");
                purchaseItemsColumns.put("created_by", "CREATED BY");
                purchaseItemsColumns.put("created_at", "CREATED AT");

                data.put("columns", purchaseItemsColumns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success", HttpStatus.OK.value(), "Purchase retrieved successfully", data
                );

                String message = "Purchase retrieved successfully";
                createLogger.createLogger("application", path, "GET", message, "");
                return ResponseEntity.ok(response);
            } else {
                String errorMessage = "Purchase not found";
                createLogger.createLogger("error", path, "GET", errorMessage, "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), errorMessage, null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Returns the number of purchases for a tenant. The tenant query parameter must name the
     * caller's own tenant, and the count is then taken using the JWT tenant.
     */
    @GetMapping("/count")
    public ResponseEntity<ApiResponseStructure<Integer>> getPurchasesCount(
            @RequestParam(value = "tenant", required = true) String tenant_name) {

        try {
            // This handler is gated by the view-sales permission.
            if (!permissionHelper.hasPermission("view-sales")) {
                String forbiddenMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "GET", forbiddenMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), forbiddenMessage, null));
            }

            String tenantName = jwtRequestUtils.getTenantName();
            // Spring already rejects a request without the required tenant parameter, but an
            // explicit null check keeps the equals call safe. For example, tenant=acme with a JWT
            // tenant of acme passes, while tenant=other is refused with 403.
            if (tenant_name == null || !tenant_name.equals(tenantName)) {
                String errorMessage = "Unauthorized to view purchases count; tenant mismatch";
                createLogger.createLogger("error", path, "GET", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            Integer purchasesCount = purchaseService.getPurchasesCount(tenantName);
            ApiResponseStructure<Integer> response = new ApiResponseStructure<>(
                    "success", HttpStatus.OK.value(), "Purchases count retrieved successfully", purchasesCount
            );

            return ResponseEntity.ok(response);

        } catch (Exception e) {
            // Unlike the other handlers, failures are neither logged nor turned into a 400 body.
            // The exception is rethrown wrapped, so the response is whatever Spring's error
            // handling produces for an uncaught RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires view-purchase and returns one page of purchases, each built by
     * preparePurchaseResponse, with pagination metadata and column labels. grn and search are
     * optional filters passed to the service unchanged, including when null.
     */
    @PurchaseSwagger.GetAllPurchasesOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllPurchases(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "grn", required = false) Boolean grn,
            @RequestParam(value = "search", required = false) String search) {

        try {
            if (!permissionHelper.hasPermission("view-purchase")) {
                String forbiddenMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "GET", forbiddenMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), forbiddenMessage, null));
            }

            // No tenant is passed here, so any tenant scoping of the list must be applied inside
            // PurchaseService.getAllPurchases.
            Page<Purchase> purchasePage = purchaseService.getAllPurchases(page, size, grn, search);

            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring's Page numbers pages from zero, so one is added to report a 1-based page.
            // With 25 matching purchases and size=10, a result whose getNumber is 1 reports
            // current_page 2 and last_page 3.
            pagination.put("current_page", purchasePage.getNumber() + 1);
            pagination.put("per_page", purchasePage.getSize());
            pagination.put("total", purchasePage.getTotalElements());
            pagination.put("last_page", purchasePage.getTotalPages());
            // The links are built from the requested page and size, and carry the grn and search
            // parameters.
            String filters = (grn != null ? "&grn=" + grn : "") + (search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "");
            // Links reuse the request's page value rather than the Page's own number. For
            // page=2&size=10&grn=true&search=steel pipe, next_page_url is
            // /api/purchases?page=3&size=10&grn=true&search=steel+pipe, because URLEncoder encodes
            // the space as a plus sign.
            pagination.put("next_page_url", purchasePage.hasNext() ? "/api/purchases?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", purchasePage.hasPrevious() ? "/api/purchases?page=" + (page - 1) + "&size=" + size + filters : null);

            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("supplier_id", "SUPPLIER ID");
            columns.put("supplier_name", "SUPPLIER NAME");
            columns.put("date", "DATE");
            columns.put("status", "STATUS");
            columns.put("remarks", "REMARKS");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");

            // Each purchase on the page triggers its own product lookups inside
            // preparePurchaseResponse. A page of ten purchases with three items each therefore
            // makes thirty product API calls, and any one failure turns the whole list into a 400.
            List<Map<String, Object>> purchaseItems = purchasePage.getContent().stream()
                    .map(this::preparePurchaseResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", purchaseItems);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                    "success", HttpStatus.OK.value(), "Purchases retrieved successfully", data
            );
            String message = "Purchases retrieved successfully";
            createLogger.createLogger("application", path, "GET", message, "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Requires update-purchase. It refuses with 403 when an existing purchase belongs to another
     * tenant, then delegates the change to PurchaseService.updatePurchase and returns the updated
     * entity with 200.
     */
    @PurchaseSwagger.UpdatePurchaseOperation
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Purchase>> updatePurchase(@PathVariable Long id, @RequestBody PurchaseRequest purchaseRequest) {
        try {
            if (!permissionHelper.hasPermission("update-purchase")) {
                String errorMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "PUT", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            Optional<Purchase> existingPurchase = purchaseService.getPurchase(id);
            // The tenant check only runs when the purchase exists. For an unknown id the request
            // goes straight to updatePurchase, and the service decides the outcome; a thrown
            // exception becomes a 400.
            if (existingPurchase.isPresent() && !existingPurchase.get().getTenant().equals(jwtRequestUtils.getTenantName())) {
                String errorMessage = "Unauthorized to update this purchase; tenant mismatch";
                createLogger.createLogger("error", path, "PUT", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            Purchase updatedPurchase = purchaseService.updatePurchase(id, purchaseRequest);
            ApiResponseStructure<Purchase> response = new ApiResponseStructure<>(
                    "success", HttpStatus.OK.value(), "Purchase updated successfully", updatedPurchase
            );

            String message = "Purchase updated successfully";
            createLogger.createLogger("application", path, "PUT", message, "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Requires delete-purchase. The checks run in a fixed order: the purchase must exist (404),
     * belong to the caller's tenant (403) and have no GRN items (400). Only after all three does
     * PurchaseService.deletePurchase run.
     */
    @PurchaseSwagger.DeletePurchaseOperation
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Void>> deletePurchase(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("delete-purchase")) {
                String errorMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "DELETE", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            Optional<Purchase> purchaseOptional = purchaseService.getPurchase(id);
            if (!purchaseOptional.isPresent()) {
                String errorMessage = "Purchase not found";
                createLogger.createLogger("error", path, "DELETE", errorMessage, "not found");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), errorMessage, null));
            }

            if (!purchaseOptional.get().getTenant().equals(jwtRequestUtils.getTenantName())) {
                String errorMessage = "Unauthorized to delete this purchase; tenant mismatch";
                createLogger.createLogger("error", path, "DELETE", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            // The caller's own authorization headers are forwarded, so the GRN service evaluates
            // the request with the same credentials as the original caller.
            HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();
            HttpEntity<Void> entity = new HttpEntity<>(authHeader);

            // Call the GRN API to check if the purchase is associated with any GRN
            String grnUrl = grnApiUrl + id;
            // If the GRN service answers with an error status, RestTemplate throws. The catch
            // block turns that into a 400, and the purchase is not deleted.
            ResponseEntity<Map> grnApiResponse = restTemplate.exchange(grnUrl, HttpMethod.GET, entity, Map.class);

            // A body with no data key is treated as "no GRN" and deletion proceeds. If data is
            // present but is not a map, the cast throws and the request ends as 400.
            if (grnApiResponse.getBody() != null && grnApiResponse.getBody().containsKey("data")) {
                Map<String, Object> grnData = (Map<String, Object>) grnApiResponse.getBody().get("data");
                List<Map<String, Object>> grnItems = (List<Map<String, Object>>) grnData.get("items");

                // A non-empty items list blocks deletion. An absent or empty list lets it proceed.
                if (grnItems != null && !grnItems.isEmpty()) {
                    String errorMessage = "Unable to delete. Purchase is associated to a GRN.";
                    createLogger.createLogger("error", path, "DELETE", errorMessage, "bad request");
                    return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                            .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), errorMessage, null));
                }
            }

            purchaseService.deletePurchase(id);
            ApiResponseStructure<Void> response = new ApiResponseStructure<>(
                    "success", HttpStatus.OK.value(), "Purchase deleted successfully", null
            );
            String message = "Purchase deleted successfully";
            createLogger.createLogger("application", path, "DELETE", message, "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "DELETE", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Mirrors getPurchaseById in permission, tenant and not-found handling, but builds the body
     * with prepareExportResponse. That adds per-item purchase price, tax and totals, plus
     * organization and supplier blocks, and leaves out is_grn.
     */
    @PurchaseSwagger.ExportPurchaseByIdOperation
    @GetMapping("/export/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> exportById(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-purchase")) {
                String errorMessage = "Forbidden: You do not have the required permission. Please contact the administration.";
                createLogger.createLogger("error", path, "GET", errorMessage, "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
            }

            String tenantName = jwtRequestUtils.getTenantName();
            Optional<Purchase> purchaseOptional = purchaseService.getPurchase(id);

            if (purchaseOptional.isPresent()) {
                Purchase purchaseData = purchaseOptional.get();

                if (!purchaseData.getTenant().equals(tenantName)) {
                    String errorMessage = "Unauthorized to view this purchase; tenant mismatch";
                    createLogger.createLogger("error", path, "GET", errorMessage, "validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN)
                            .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), errorMessage, null));
                }

                // Makes one product API call per item and one organization API call. A failure in
                // any of them propagates here and is returned as 400.
                Map<String, Object> data = prepareExportResponse(purchaseData);

                Map<String, String> purchaseItemsColumns = new LinkedHashMap<>();
                purchaseItemsColumns.put("id", "ID");
                purchaseItemsColumns.put("product_id", "PRODUCT ID");
                purchaseItemsColumns.put("product_name", "PRODUCT NAME");
                purchaseItemsColumns.put("brand_id", "BRAND ID");
                purchaseItemsColumns.put("brand_name", "BRAND NAME");
                purchaseItemsColumns.put("category_id", "CATEGORY ID");
                purchaseItemsColumns.put("category_name", "CATEGORY NAME");
                purchaseItemsColumns.put("quantity", "QUANTITY");
                purchaseItemsColumns.put("hsn_code", "HSN CODE");
                purchaseItemsColumns.put("created_by", "CREATED BY");
                purchaseItemsColumns.put("created_at", "CREATED AT");

                data.put("columns", purchaseItemsColumns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success", HttpStatus.OK.value(), "Purchase retrieved successfully", data
                );

                String message = "Purchase retrieved successfully";
                createLogger.createLogger("application", path, "GET", message, "");
                return ResponseEntity.ok(response);
            } else {
                String errorMessage = "Purchase not found";
                createLogger.createLogger("error", path, "GET", errorMessage, "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), errorMessage, null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Flattens a purchase and its items into ordered maps for JSON output. Item fields are filled
     * from the first product the product API returns for each product id. The auth headers are
     * read once and reused for every item call.
     */
    private Map<String, Object> preparePurchaseResponse(Purchase purchaseData) {
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", purchaseData.getId());
        // Assumes every purchase has a supplier; a null supplier throws NullPointerException,
        // which the calling handler reports as 400.
        data.put("supplier_id", purchaseData.getSupplier().getId());
        data.put("supplier_name", purchaseData.getSupplier().getSupplier_name());
        // Date and timestamp values are converted with String.valueOf, so a null becomes the text
        // "null" rather than a JSON null.
        data.put("date", String.valueOf(purchaseData.getDate()));
        data.put("status", purchaseData.getStatus());
        data.put("remarks", purchaseData.getRemarks());
        data.put("created_by", purchaseData.getCreated_by());
        data.put("created_at", String.valueOf(purchaseData.getCreated_at()));

        List<Map<String, Object>> purchaseItemsData = new ArrayList<>();

        for (PurchaseItem item : purchaseData.getPurchase_items()) {
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", item.getId());
            itemData.put("product_id", item.getProduct_id());

            // One blocking call per item, made in item order. An error status throws from
            // exchange. A null body, or a body without a data map, throws on the next lines.
            ResponseEntity<Map> productApiResponse = restTemplate.exchange(productApiUrl + item.getProduct_id(), HttpMethod.GET, entity, Map.class);
            Map<String, Object> productData = productApiResponse.getBody();
            List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");

            // When the product API returns no items, the product, brand, category, tax and HSN
            // keys are simply absent from this item's map. Quantity, is_grn and the audit fields
            // are still added.
            if (items != null && !items.isEmpty()) {
                // Only the first returned product is used; any further entries for the same id are
                // ignored.
                Map<String, Object> product = items.get(0);
                itemData.put("product_name", product.get("name"));
                itemData.put("brand_id", product.get("brand_id"));
                itemData.put("brand_name", product.get("brand_name"));
                itemData.put("category_id", product.get("category_id"));
                itemData.put("category_name", product.get("category_name"));
                itemData.put("tax_id", product.get("tax_id"));
                itemData.put("tax_type", product.get("tax_type"));
                itemData.put("tax_rate", product.get("tax_rate"));
                itemData.put("hsn_code", product.get("hsn_code"));
            }

            itemData.put("quantity", item.getQuantity());
            itemData.put("is_grn", item.getIs_grn());
            itemData.put("created_by", item.getCreated_by());
            itemData.put("created_at", String.valueOf(item.getCreated_at()));
            purchaseItemsData.add(itemData);
        }

        data.put("purchase_items", purchaseItemsData);

        return data;
    }

    /**
     * Builds the same header and item fields as preparePurchaseResponse, then adds pricing per
     * item and totals across all items. It also attaches the organization data and the whole
     * Supplier entity.
     */
    private Map<String, Object> prepareExportResponse(Purchase purchaseData) {
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", purchaseData.getId());
        data.put("supplier_id", purchaseData.getSupplier().getId());
        data.put("supplier_name", purchaseData.getSupplier().getSupplier_name());
        data.put("date", String.valueOf(purchaseData.getDate()));
        data.put("status", purchaseData.getStatus());
        data.put("remarks", purchaseData.getRemarks());
        data.put("created_by", purchaseData.getCreated_by());
        data.put("created_at", String.valueOf(purchaseData.getCreated_at()));

        // Single-element arrays hold the running totals across the item loop. Both start at zero,
        // so a purchase with no items, or whose products are all unresolved, exports totals of
        // 0.0.
        final double[] totalTaxAmount = {0.0};
        final double[] totalPriceAmount = {0.0};
        List<Map<String, Object>> purchaseItemsData = new ArrayList<>();

        for (PurchaseItem item : purchaseData.getPurchase_items()) {
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", item.getId());
            itemData.put("product_id", item.getProduct_id());

            ResponseEntity<Map> productApiResponse = restTemplate.exchange(productApiUrl + item.getProduct_id(), HttpMethod.GET, entity, Map.class);
            Map<String, Object> productData = productApiResponse.getBody();
            List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");

            if (items != null && !items.isEmpty()) {
                Map<String, Object> product = items.get(0);
                itemData.put("product_name", product.get("name"));
                itemData.put("brand_id", product.get("brand_id"));
                itemData.put("brand_name", product.get("brand_name"));
                itemData.put("category_id", product.get("category_id"));
                itemData.put("category_name", product.get("category_name"));
                itemData.put("tax_id", product.get("tax_id"));
                itemData.put("tax_type", product.get("tax_type"));
                itemData.put("tax_rate", product.get("tax_rate"));
                itemData.put("hsn_code", product.get("hsn_code"));
                itemData.put("purchase_price", product.get("purchase_price"));

                // The casts require the JSON values to arrive as Double. Any other numeric type
                // throws ClassCastException, and a missing value throws NullPointerException on
                // unboxing; either way the export fails with 400.
                double unitPrice = (Double) product.get("purchase_price");
                // For purchase_price 50.0, quantity 4 and tax_rate 18.0, totalPrice is 200.0 and
                // taxAmount is 200.0 × 18.0 / 100 = 36.0.
                double totalPrice = unitPrice * item.getQuantity();
                double taxAmount = totalPrice * (Double) product.get("tax_rate") / 100;

                // The item's total_price includes tax. In the example above, 236.0 and 36.0 are
                // passed to MoneyUtils.truncateToTwoDecimals before being stored.
                itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(totalPrice + taxAmount));
                itemData.put("tax_amount", MoneyUtils.truncateToTwoDecimals(taxAmount));
                // Totals accumulate the unrounded values, so they can differ slightly from the sum
                // of the per-item figures shown.
                totalTaxAmount[0] += taxAmount;
                totalPriceAmount[0] += totalPrice;
            }

            itemData.put("quantity", item.getQuantity());
            itemData.put("created_by", item.getCreated_by());
            itemData.put("created_at", String.valueOf(item.getCreated_at()));
            purchaseItemsData.add(itemData);
        }

        // total_amount sums pre-tax prices only, while each item's total_price includes tax. With
        // items of 200.0 (tax 36.0) and 100.0 (tax 5.0), total_amount is 300.0 and
        // total_tax_amount is 41.0.
        data.put("total_tax_amount", totalTaxAmount[0]);
        data.put("total_amount", totalPriceAmount[0]);
        data.put("purchase_items", purchaseItemsData);

        try {
            // Reuses the same authorization entity as the product calls. A null response body
            // throws NullPointerException on the next line, which is not caught here.
            ResponseEntity<Map> organizationResponse = restTemplate.exchange(organizationAPI, HttpMethod.GET, entity, Map.class);
            Map<String, Object> organizationData = organizationResponse.getBody();
            Map<String, Object> organizationItem = (Map<String, Object>) organizationData.get("data");
            // When the response has no data entry, the organization key is left out of the export
            // rather than set to null.
            if (organizationItem != null) {
                data.put("organization", organizationItem);
            }
        } catch (HttpClientErrorException | HttpServerErrorException ex) {
            throw ex;
        }

        // The Supplier entity itself is placed in the map, so its JSON form is whatever the
        // serializer produces for that class.
        data.put("supplier", purchaseData.getSupplier());

        return data;
    }

}
