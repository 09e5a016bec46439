/*
 * Serves two read endpoints over inventory: a paged, filterable listing whose items come straight
 * from InventoryService, and the batches for one id enriched with product details fetched over
 * HTTP from the product service. Each handler first checks the view-inventory permission through
 * PermissionHelper, then calls InventoryService, adds a columns map of field keys to display
 * headers, and wraps everything in ApiResponseStructure. A failed permission check returns 403
 * before any service call. Any exception escaping a handler is logged through CreateLogger and
 * returned as a 400 with the exception message.
 */
package com.prilelor.erp.inventory.controller;

import com.prilelor.erp.inventory.document.InventorySwagger;
import com.prilelor.erp.inventory.model.Batch;
import com.prilelor.erp.inventory.service.InventoryService;
import com.prilelor.erp.inventory.utility.ApiResponseStructure;
import com.prilelor.erp.inventory.utility.CreateLogger;
import com.prilelor.erp.inventory.utility.JwtRequestUtils;
import com.prilelor.erp.inventory.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/api/inventories")
@Tag(name = "Inventories APIs", description = "APIs for managing Inventories")
@InventorySwagger.GlobalErrorResponse
public class InventoryController {

    @Autowired
    private InventoryService inventoryService;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base URL of the product service; the batch lookup appends "/" and the id to it.
     */
    @Value("${product.api}")
    private String productAPI;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Route label passed to every CreateLogger call in this class, not the mapped URL, which is
     * /api/inventories.
     */
    private static final String path = "/inventories";

    /**
     * page and size are forwarded unchanged to InventoryService, and each omitted filter arrives
     * there as null.
     */
    @InventorySwagger.GetAllInventoriesOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllInventories(
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "product_id", required = false) Long productId,
            @RequestParam(value = "brand_id", required = false) Long brandId,
            @RequestParam(value = "category_id", required = false) Long categoryId,
            @RequestParam(value = "search", required = false) String search) {
        try {
            // A missing permission is logged as a validation error and returns 403 before
            // InventoryService is queried.
            if (!permissionHelper.hasPermission("view-inventory")) {
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // Fetch inventories from the service
            Map<String, Object> serviceResult = inventoryService.getAllInventories(page, size, productId, brandId,
                    categoryId, search);

            // The service result must hold items, total and page; items is passed through as-is,
            // and a value that is not a List fails the cast and ends in the 400 branch.
            List<Map<String, Object>> aggregatedInventory = (List<Map<String, Object>>) serviceResult.get("items");
            // total is parsed from its string form, so a numeric or text value both work; a
            // missing total throws and yields a 400.
            long totalRecords = Long.parseLong(serviceResult.get("total").toString());
            // Prepare pagination metadata
            Map<String, Object> pagination = new LinkedHashMap<>();
            // current_page echoes the page reported by the service, while per_page echoes the
            // requested size.
            pagination.put("current_page", serviceResult.get("page"));
            pagination.put("per_page", size);
            pagination.put("total", totalRecords);
            // last_page rounds up, e.g. 25 records with size 10 gives ceil(2.5) = 3.
            pagination.put("last_page", (int) Math.ceil((double) totalRecords / size));
            // Page URLs are always null, so clients navigate by page number.
            pagination.put("next_page_url", null);
            pagination.put("prev_page_url", null);

            // Define columns
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("product_id", "PRODUCT ID");
            columns.put("product_name", "PRODUCT NAME");
            columns.put("brand_id", "BRAND ID");
            columns.put("brand_name", "BRAND NAME");
            columns.put("category_id", "CATEGORY ID");
            columns.put("category_name", "CATEGORY NAME");
            columns.put("hsn_code", "HSN CODE");
            columns.put("total_quantity", "TOTAL QUANTITY");

            // Combine results into a response structure
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", aggregatedInventory);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success",
                    HttpStatus.OK.value(), "Inventories listed successfully", data);

            createLogger.createLogger("application", path, "GET", "Inventories listed successfully", "");

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Lists the batches stored under id, each merged with name, brand, category, price and tax
     * details looked up from the product service for the same id.
     */
    @InventorySwagger.GetBatchByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getBatchById(
            @PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-inventory")) {
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // Headers built by JwtRequestUtils are sent with the product request.
            HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
            HttpEntity<String> entity = new HttpEntity<>(headers);

            // Retrieve batch data
            List<Batch> batches = inventoryService.getBatchById(id);

            Map<String, Object> productData = new LinkedHashMap<>();
            try {
                // The path id is appended to the product URL, so the product lookup and the batch
                // lookup share one key.
                ResponseEntity<Map> response = restTemplate.exchange(productAPI + "/" + id, HttpMethod.GET, entity,
                        Map.class);

                Map<String, Object> patientAPIResponse = response.getBody();
                // The product object sits under data; a null response body throws here and becomes
                // a 400.
                Map<String, Object> product = (Map<String, Object>) patientAPIResponse.get("data");

                // Without a data object productData stays empty, and each batch is still returned
                // with null product fields.
                if (product != null) {
                    productData.put("product_name", product.get("name"));
                    productData.put("brand_id", product.get("brand_id"));
                    productData.put("brand_name", product.get("brand_name"));
                    productData.put("category_id", product.get("category_id"));
                    productData.put("category_name", product.get("category_name"));
                    productData.put("unit_price", product.get("selling_price"));
                    productData.put("tax_id", product.get("tax_id"));
                    productData.put("tax_rate", product.get("tax_rate"));
                    productData.put("hsn_code", product.get("hsn_code"));
                }
            } catch (HttpClientErrorException | HttpServerErrorException e) {
                // Logged here and again by the outer catch after being rethrown.
                createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
                // A 404 becomes an IllegalArgumentException carrying the id, which the outer catch
                // returns as a 400 with that message.
                if (e.getStatusCode().value() == 404) {
                    throw new IllegalArgumentException("Medication not found for ID: " + id);
                }
                // Other 4xx and 5xx responses propagate unchanged and also end as a 400.
                throw e;
            }

            // productData is never null here, so an entry is dropped only when the service list
            // contains a null batch.
            List<Map<String, Object>> batchItems = batches.stream()
            .map(batch -> prepareBatchResponse(batch, productData))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

            // Define columns
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("product_id", "PRODUCT ID");
            columns.put("product_name", "PRODUCT NAME");
            columns.put("brand_id", "BRAND ID");
            columns.put("brand_name", "BRAND NAME");
            columns.put("category_id", "CATEGORY ID");
            columns.put("category_name", "CATEGORY NAME");
            columns.put("hsn_code", "HSN CODE");
            columns.put("total_quantity", "TOTAL QUANTITY");
            columns.put("batch_code", "BATCH CODE");
            columns.put("expiry_date", "EXPIRY DATE");
            columns.put("grn_item_id", "GRN ITEM ID");
            columns.put("manufacture_date", "MANUFACTURE DATE");

            // Combine results into a response structure
            Map<String, Object> data = new LinkedHashMap<>();
            // No pagination block: all batches for the id are returned at once.
            data.put("items", batchItems);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success",
                    HttpStatus.OK.value(), "Batches listed successfully", data);

            createLogger.createLogger("application", path, "GET", "Batches listed successfully", "");

            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    // Helper method to prepare the response for a single batch
    private Map<String, Object> prepareBatchResponse(Batch batchData, Map<String, Object> productData) {
        // Returns null when either argument is null, and the caller's nonNull filter removes that
        // entry.
        if (batchData != null && productData != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", batchData.getId());
            data.put("product_id", batchData.getProduct_id());
            data.put("total_quantity", batchData.getQuantity());
            data.put("batch_code", batchData.getBatch_code());
            // String.valueOf turns a null date into the text "null" rather than a JSON null.
            data.put("expiry_date", String.valueOf(batchData.getExpiry_date()));
            data.put("manufacture_date", String.valueOf(batchData.getManufacture_date()));
            data.put("grn_item_id", batchData.getGrn_item_id());

            // The same product values are copied into every batch entry.
            data.put("product_name", productData.get("product_name"));
            data.put("brand_id", productData.get("brand_id"));
            data.put("brand_name", productData.get("brand_name"));
            data.put("category_id", productData.get("category_id"));
            data.put("category_name", productData.get("category_name"));
            data.put("hsn_code", productData.get("hsn_code"));
            data.put("unit_price", productData.get("unit_price"));
            data.put("tax_id", productData.get("tax_id"));
            data.put("tax_rate", productData.get("tax_rate"));

            return data;
        }
        return null;
    }
}
