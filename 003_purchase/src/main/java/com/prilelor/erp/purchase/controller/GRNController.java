/*
 * Serves the REST endpoints under /api/grn that create a GRN, return one GRN, list GRNs a page at
 * a time, and return one GRN shaped for export. Each handler checks a permission through
 * PermissionHelper first. The single-GRN handlers then compare the GRN's tenant with the tenant
 * from the caller's token, and every handler then works through GRNService. Read results are
 * enriched by synchronous RestTemplate calls to the purchase, product and, for export,
 * organization services, forwarding the caller's Authorization headers. Any exception is logged
 * through CreateLogger and answered as a 400 carrying the exception message.
 */
package com.prilelor.erp.purchase.controller;

import com.prilelor.erp.purchase.document.GRNSwagger;
import com.prilelor.erp.purchase.model.GRN;
import com.prilelor.erp.purchase.requestmodel.GRNRequest;
import com.prilelor.erp.purchase.service.GRNService;
import com.prilelor.erp.purchase.utility.ApiResponseStructure;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;
import com.prilelor.erp.purchase.utility.MoneyUtils;
import com.prilelor.erp.purchase.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no per-request state of its own; every field is either an injected collaborator or a
 * configured base URL, so concurrent requests share only those beans.
 */
@RestController
@RequestMapping("/api/grn")
@Tag(name = "GRN APIs", description = "API for managing grn and grn Items")
@GRNSwagger.GlobalErrorResponse
public class GRNController {

    /**
     * Only source of GRN entities here; the controller never writes to storage itself and only
     * reshapes what this service returns.
     */
    @Autowired
    private GRNService grnService;

    /**
     * Used for every outbound call; calls run one after another, so a detail or page request waits
     * on each remote service in turn.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base URL for product lookups; the product id is appended by plain string concatenation with
     * no separator added, so the configured value must already end where an id can follow.
     */
    @Value("${product.api}")
    private String productAPI;

    /**
     * Base URL for purchase lookups; the purchase id is concatenated onto it in the same way as
     * for products.
     */
    @Value("${purchase.get.api}")
    private String purchaseAPI;

    /**
     * Called unchanged, with no id appended; which organization comes back depends on the remote
     * service and the forwarded headers.
     */
    @Value("${organization.api}")
    private String organizationAPI;

    /**
     * Supplies both the Authorization headers forwarded to the remote services and the tenant name
     * used for the ownership checks.
     */
    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Route label written to every log entry; it is not the request mapping, which is /api/grn.
     */
    private static final String path = "/grn";

    /**
     * Creates a new GRN entry.
     *
     * @param grnRequest the GRN request payload
     * @return the created GRN with HTTP status
     */
    @GRNSwagger.CreateGRNOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<GRN>> createGRN(@RequestBody GRNRequest grnRequest) {
        // The permission check sits inside the try, so a failure while checking permissions is
        // also answered as a 400 rather than a 403.
        try {
            // Check if the user has the permission to create purchase
            if (!permissionHelper.hasPermission("create-purchase")) {
                // Log the error
                createLogger.createLogger("error", path, "POST",
                        "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                // Returning here means the service is never called, so nothing is created for a
                // caller without create-purchase.
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Create the GRN using the service
            GRN createdGRN = grnService.createGRN(grnRequest);

            // Wrap the created GRN in a standard API response structure
            ApiResponseStructure<GRN> response = new ApiResponseStructure<>(
                    "success", HttpStatus.CREATED.value(),
                    "GRN created successfully", createdGRN);

            // Log success message
            createLogger.createLogger("application", path, "POST",
                    "GRN created successfully", "");

            // A 201 is returned only after the service call returned without throwing.
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
            // Log error message
            createLogger.createLogger("error", path, "POST",
                    e.getMessage(), "runtime");
            // Every failure, including validation errors thrown by the service, ends up here as a
            // 400 whose message is the exception's own message, which may be null.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(),
                            e.getMessage(), null));
        }
    }

    /**
     * Retrieves a GRN by its ID.
     *
     * @param id the ID of the GRN
     * @return the requested GRN with HTTP status
     */
    @GRNSwagger.GetGRNByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getGRNById(@PathVariable Long id) {
        // Same layout as createGRN: permission, then work, with any exception becoming a 400.
        try {
            // Check if the user has the permission to view purchase
            if (!permissionHelper.hasPermission("view-purchase")) {
                // Log the error
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // get header for bearer token
            HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();
            HttpEntity<String> entity = new HttpEntity<>(authHeader);

            // Tenant from the caller's token; compared below with the tenant stored on the GRN.
            String logged_in_tenant = jwtRequestUtils.getTenantName();

            // Retrieve the GRN using the service
            Optional<GRN> grnOptional = grnService.getGRN(id);
            // An empty Optional means no GRN with this id exists, and the handler answers 404.
            if (grnOptional.isPresent()) {
                GRN grnData = grnOptional.get();

                // The match is exact String.equals, so a GRN from another tenant yields 403 and no
                // enrichment calls are made. A GRN whose tenant is null throws here and is
                // answered as a 400 by the catch.
                if (!grnData.getTenant().equals(logged_in_tenant)) {
                    createLogger.createLogger("error", path, "GET",
                            "Unauthorized to view this GRN; tenant mismatch", "validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN)
                            .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                    "Unauthorized to view this GRN; tenant mismatch", null));
                }

                // Prepare the response
                Map<String, Object> data = prepareGrnResponse(grnData);

                // Column Metadata
                Map<String, String> grnItemColumns = new LinkedHashMap<>();
                // LinkedHashMap keeps insertion order, so clients receive the item column labels
                // in exactly this order.
                grnItemColumns.put("id", "ID");
                grnItemColumns.put("product_id", "PRODUCT ID");
                grnItemColumns.put("product_name", "PRODUCT NAME");
                grnItemColumns.put("brand_id", "BRAND ID");
                grnItemColumns.put("brand_name", "BRAND NAME");
                grnItemColumns.put("category_id", "CATEGORY ID");
                grnItemColumns.put("category_name", "CATEGORY NAME");
                grnItemColumns.put("tax_rate", "TAX RATE");
                grnItemColumns.put("hsn_code", "HSN CODE");
                grnItemColumns.put("quantity", "QUANTITY");
                grnItemColumns.put("unit_price", "UNIT PRICE");
                grnItemColumns.put("total_price", "TOTAL PRICE");
                grnItemColumns.put("manufacture_date", "MANUFACTURE DATE");
                grnItemColumns.put("expiration_date", "EXPIRATION DATE");
                grnItemColumns.put("batch_code", "BATCH CODE");
                grnItemColumns.put("tax_id", "TAX ID");
                // Added after prepareGrnResponse has filled the map, so "columns" comes last in
                // the JSON key order, after grn_items.
                data.put("columns", grnItemColumns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success", HttpStatus.OK.value(),
                        "GRN retrieved successfully", data);

                // Log success message
                createLogger.createLogger("application", path, "GET",
                        "GRN retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                // Log error if GRN not found
                createLogger.createLogger("error", path, "GET",
                        "GRN not found", "runtime");

                // Reached only when the Optional is empty; a tenant mismatch is answered with 403,
                // not this 404.
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(),
                                "GRN not found", null));
            }
        } catch (Exception e) {
            // Log error message
            createLogger.createLogger("error", path, "GET",
                    e.getMessage(), "runtime");

            return ResponseEntity.status(HttpStatus.BAD_REQUEST).
                    body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(),
                            e.getMessage(), null));
        }
    }

    /**
     * Retrieves all GRNs with pagination.
     *
     * @param page  the page number to retrieve
     * @param size  the number of items per page
     * @param purchase_return filtered by purchase return
     * @param purchase_order_id filtered by purchase order
     * @param search  search
     * @return a paginated list of GRNs with HTTP status
     */
    @GRNSwagger.GetAllGRNsOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllGRN(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "purchase_return", required = false) Boolean purchase_return,
            @RequestParam(value = "purchase_order_id", required = false) Integer purchase_order_id,
            @RequestParam(value = "search", required = false) String search
    ) {
        // The listing runs the same permission gate as the single-GRN read, view-purchase.
        try {
            // Check if the user has the permission to view purchase
            if (!permissionHelper.hasPermission("view-purchase")) {
                // Log the error
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Retrieve GRNs using the service, with pagination
            Page<GRN> grnPage = grnService.getAllGRN(page, size, purchase_return, purchase_order_id, search);

            // Prepare pagination metadata
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Page.getNumber() is zero-based, so adding 1 reports the page in the one-based
            // numbering the page parameter defaults to; for example, a zero-based number 0 is
            // reported as current_page 1.
            pagination.put("current_page", grnPage.getNumber() + 1);
            pagination.put("per_page", grnPage.getSize());
            pagination.put("total", grnPage.getTotalElements());
            // getTotalPages() is 0 when there are no matching GRNs, so an empty result reports
            // last_page 0 while current_page still shows at least 1.
            pagination.put("last_page", grnPage.getTotalPages());
            // Add next and previous page URLs
            String filters = (purchase_return != null ? "&purchase_return=" + purchase_return : "")
                    + (purchase_order_id != null ? "&purchase_order_id=" + purchase_order_id : "")
                    + (search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "");
            // Built from the requested page number, not from the Page object. For example, page=2
            // and size=10 with the filters above give
            // "/api/grn?page=3&size=10&purchase_return=true&search=a+b"; the value is null when no
            // next page exists.
            pagination.put("next_page_url", grnPage.hasNext() ?
                    "/api/grn?page=" + (page + 1) + "&size=" + size + filters : null);
            // Mirrors next_page_url with page-1 and is null on the first page, because
            // hasPrevious() is then false.
            pagination.put("prev_page_url", grnPage.hasPrevious() ?
                    "/api/grn?page=" + (page - 1) + "&size=" + size + filters : null);

            // Column Metadata
            Map<String, String> columns = new LinkedHashMap<>();
            // Column labels for the listing, kept in insertion order by LinkedHashMap for display.
            columns.put("id", "ID");
            columns.put("purchase_order_id", "PURCHASE ORDER ID");
            columns.put("supplier_id", "SUPPLIER ID");
            columns.put("supplier_name", "SUPPLIER NAME");
            columns.put("date", "DATE");
            columns.put("invoice_number", "INVOICE NUMBER");
            columns.put("product_id", "PRODUCT ID");
            columns.put("quantity", "QUANTITY");
            columns.put("hsn_code", "HSN CODE");
            columns.put("unit_price", "UNIT PRICE");
            columns.put("total_price", "TOTAL PRICE");
            columns.put("expiration_date", "EXPIRATION DATE");
            columns.put("tax_id", "TAX ID");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");

            // Prepare GRN items
            List<Map<String, Object>> grnItems = grnPage.getContent().stream()
                    .map(this::prepareGrnResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Prepare response
            Map<String, Object> data = new LinkedHashMap<>();
            // The response's key order is pagination, items, columns, following the order of
            // insertion.
            data.put("pagination", pagination);
            data.put("items", grnItems);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                    "success",
                    HttpStatus.OK.value(),
                    "GRN retrieved successfully",
                    data
            );

            // Log success message
            createLogger.createLogger("application", path, "GET",
                    "GRN retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // Log error message
            createLogger.createLogger("error", path, "GET",
                    e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(),
                            e.getMessage(), null));
        }
    }

    // Method to prepare GRN response
    private Map<String, Object> prepareGrnResponse(GRN grnData) {

        // get header for bearer token
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        // The entity carries only the caller's headers and no body; this one instance is reused
        // for the purchase call and for every product call below.
        HttpEntity<String> entity = new HttpEntity<>(headers);

        // Prepare the response
        Map<String, Object> data = new LinkedHashMap<>();
        // Keys are inserted in the order the client should see them, since LinkedHashMap
        // serializes in insertion order.
        data.put("id", grnData.getId());
        // The GRN must have a linked purchase; a null purchase throws here, and the calling
        // endpoint answers with a 400.
        data.put("purchase_order_id", grnData.getPurchase().getId());

        // fetching purchase by id
        try {
            // Fetch purchase data by id
            Map<String, Object> purchasedata = restTemplate.exchange(purchaseAPI + grnData.getPurchase().getId(), HttpMethod.GET, entity, Map.class).getBody();
            // Expects a JSON body with the purchase under "data". A null body throws a
            // NullPointerException, and a "data" value that is not an object throws a
            // ClassCastException; both reach the endpoint's catch.
            Map<String, Object> purchaseItem = (Map<String, Object>) purchasedata.get("data");

            // When "data" is missing or empty, none of the purchase_* keys are added at all; they
            // are not set to null.
            if (purchaseItem != null && !purchaseItem.isEmpty()) {
                // String.valueOf turns a missing value into the text "null" rather than a JSON
                // null; updated_at below is passed through raw, unlike created_at.
                data.put("purchase_date", String.valueOf(purchaseItem.get("date")));
                data.put("purchase_status", purchaseItem.get("status"));
                data.put("purchase_remarks", purchaseItem.get("remarks"));
                data.put("purchase_created_by", purchaseItem.get("created_by"));
                data.put("purchase_created_at", String.valueOf(purchaseItem.get("created_at")));
                data.put("purchase_updated_at", purchaseItem.get("updated_at"));
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            // Rethrowing lets any 4xx or 5xx from the purchase service abort the whole response;
            // the endpoint then reports it as a 400 with that exception's message.
            throw e;
        }

        // The GRN must also have a supplier, or this line throws and the endpoint answers 400.
        data.put("supplier_id", grnData.getSupplier().getId());
        data.put("supplier_name", grnData.getSupplier().getSupplier_name());
        // String.valueOf turns a null date into the text "null".
        data.put("date", String.valueOf(grnData.getDate()));
        data.put("invoice_number", grnData.getInvoice_number());
        data.put("created_by", grnData.getCreated_by());
        data.put("created_at", String.valueOf(grnData.getCreated_at()));

        // Prepare GRN items
        List<Map<String, Object>> grnItemsData = grnData.getGrn_items().stream().map(item -> {
            // Each item gets its own ordered map, so the item keys appear in the order they are
            // put below.
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", item.getId());
            itemData.put("product_id", item.getProduct_id());

            // Fetch product details from the API for each product in the GRN item
            try {
                // Fetch product data by product id
                Map<String, Object> productData = restTemplate.exchange(productAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                // Expects the product response shaped as data.items, a list. A null body or a
                // missing "data" throws before the emptiness check below.
                List<Map<String, Object>>items =  (List<Map<String, Object>>)((Map<String, Object>)productData .get("data")).get("items");

                // An empty or missing list leaves every product field off the item, so those keys
                // are simply absent.
                if (items != null && !items.isEmpty()) {
                    // Only the first entry of the list is used; any further matches are ignored.
                    Map<String, Object> product = items.get(0);
                    itemData.put("product_name", product.get("name"));
                    itemData.put("brand_id", product.get("brand_id"));
                    itemData.put("brand_name", product.get("brand_name"));
                    itemData.put("category_id", product.get("category_id"));
                    itemData.put("category_name", product.get("category_name"));
                    // This value is overwritten further down by the item's own unit price; it only
                    // fixes where unit_price appears in the key order.
                    itemData.put("unit_price", product.get("selling_price"));
                    itemData.put("tax_id", product.get("tax_id"));
                    itemData.put("tax_rate", product.get("tax_rate"));
                    itemData.put("hsn_code", product.get("hsn_code"));
                }
            } catch (HttpClientErrorException | HttpServerErrorException e) {
                // One failing product lookup aborts the whole GRN, and in a listing the whole page
                // with it.
                throw e;
            }

            itemData.put("quantity", item.getQuantity());
            // Replaces the selling_price stored under the same key when the product was found.
            // LinkedHashMap keeps a replaced key in its first position, so unit_price then stays
            // between category_name and tax_id; if the product was not found, it is appended after
            // quantity.
            itemData.put("unit_price", item.getUnit_price());
            // The stored item total is passed through MoneyUtils.truncateToTwoDecimals before it
            // is returned, so the client sees the helper's two-decimal form.
            itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
            itemData.put("manufacture_date", String.valueOf(item.getManufacture_date()));
            itemData.put("expiration_date", String.valueOf(item.getExpiration_date()));
            itemData.put("batch_code", item.getBatch_code());
            // Like unit_price, this replaces the product's tax_id with the item's own value,
            // keeping the earlier key position when the product was found.
            itemData.put("tax_id", item.getTax_id());

            return itemData;
        }).collect(Collectors.toList());
        // Items keep the order of the GRN's item collection.
        data.put("grn_items", grnItemsData);
       return data;
    }


    /**
     * Retrieves a GRN by its ID.
     *
     * @param id the ID of the GRN
     * @return the requested GRN with HTTP status
     */
    @GRNSwagger.GetGRNByIdOperation
    @GetMapping("/export/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> exportGRNById(@PathVariable Long id) {
        // Same checks and error mapping as getGRNById; only the data builder and the column list
        // differ.
        try {
            // Check if the user has the permission to view purchase
            if (!permissionHelper.hasPermission("view-purchase")) {
                // Log the error
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Tenant from the caller's token; compared below with the tenant stored on the GRN.
            String logged_in_tenant = jwtRequestUtils.getTenantName();

            // Retrieve the GRN using the service
            Optional<GRN> grnOptional = grnService.getGRN(id);
            if (grnOptional.isPresent()) {
                GRN grnData = grnOptional.get();

                // The same exact tenant comparison as the detail endpoint, so another tenant's GRN
                // is refused with 403 before any remote call.
                if (!grnData.getTenant().equals(logged_in_tenant)) {
                    createLogger.createLogger("error", path, "GET",
                            "Unauthorized to view this GRN; tenant mismatch", "validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN)
                            .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                    "Unauthorized to view this GRN; tenant mismatch", null));
                }

                // Prepare the response with GRN data
                Map<String, Object> data = prepareGrnExportResponse(grnData);

                // Column Metadata
                Map<String, String> grnItemColumns = new LinkedHashMap<>();
                grnItemColumns.put("id", "ID");
                grnItemColumns.put("product_id", "PRODUCT ID");
                grnItemColumns.put("product_name", "PRODUCT NAME");
                grnItemColumns.put("brand_id", "BRAND ID");
                grnItemColumns.put("brand_name", "BRAND NAME");
                grnItemColumns.put("category_id", "CATEGORY ID");
                grnItemColumns.put("category_name", "CATEGORY NAME");
                // tax_type and tax_amount appear only in the export columns; both are produced
                // only by prepareGrnExportResponse.
                grnItemColumns.put("tax_type","TAX TYPE");
                grnItemColumns.put("tax_rate", "TAX RATE");
                grnItemColumns.put("hsn_code", "HSN CODE");
                grnItemColumns.put("quantity", "QUANTITY");
                grnItemColumns.put("unit_price", "UNIT PRICE");
                grnItemColumns.put("tax_amount", "TAX AMOUNT");
                grnItemColumns.put("total_price", "TOTAL PRICE");
                grnItemColumns.put("manufacture_date", "MANUFACTURE DATE");
                grnItemColumns.put("expiration_date", "EXPIRATION DATE");
                grnItemColumns.put("batch_code", "BATCH CODE");
                // Added after the builder has filled the map, so columns comes after the totals
                // and the organization entry in the key order.
                data.put("columns", grnItemColumns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success", HttpStatus.OK.value(),
                        "GRN export retrieved successfully", data);

                // Log success message
                createLogger.createLogger("application", path, "GET",
                        "GRN export retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                // Log error if GRN not found
                createLogger.createLogger("error", path, "GET",
                        "GRN not found", "runtime");

                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(),
                                "GRN not found", null));
            }
        } catch (Exception e) {
            // Log error message
            createLogger.createLogger("error", path, "GET",
                    e.getMessage(), "runtime");

            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(),
                            e.getMessage(), null));
        }
    }

    /**
     * Builds the export view of one GRN: its header fields and supplier, purchase details, each
     * item enriched from the product service with a computed tax amount, summed totals, and the
     * organization record. Lookups run in a fixed order: purchase, then one product call per item,
     * then organization. An HTTP error from any of them propagates unchanged to exportGRNById,
     * where it becomes a 400.
     */
    private Map<String, Object> prepareGrnExportResponse(GRN grnData) {
        // Get header for bearer token
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        // Headers only and no body; this entity is shared by the purchase call and every product
        // call.
        HttpEntity<String> entity = new HttpEntity<>(headers);

        // Prepare the response
        Map<String, Object> data = new LinkedHashMap<>();

        // Add grn to data
        data.put("id", grnData.getId());
        // As in the detail view, a GRN without a purchase or supplier throws on these lines.
        data.put("purchase_order_id", grnData.getPurchase().getId());
        data.put("invoice_number", grnData.getInvoice_number());
        data.put("date", String.valueOf(grnData.getDate()));
        data.put("created_by", grnData.getCreated_by());
        data.put("created_at", String.valueOf(grnData.getCreated_at()));
        data.put("supplier_id", grnData.getSupplier().getId());
        data.put("supplier_name", grnData.getSupplier().getSupplier_name());
        // Puts the supplier entity itself into the map, so the JSON serializer decides which of
        // its fields appear, alongside the two flat supplier keys above.
        data.put("supplier", grnData.getSupplier());

        // Fetch purchase data
        try {
            Map<String, Object> purchaseResponse = restTemplate.exchange(
                    purchaseAPI + grnData.getPurchase().getId(),
                    HttpMethod.GET,
                    entity,
                    Map.class
            ).getBody();

            // Same response shape as the detail view; a null body throws before this cast.
            Map<String, Object> purchaseItem = (Map<String, Object>) purchaseResponse.get("data");

            // Unlike the detail view there is no emptiness check, so an empty "data" object still
            // adds these keys, with String.valueOf turning absent date and created_at values into
            // the text "null".
            if (purchaseItem != null) {
                data.put("purchase_date", String.valueOf(purchaseItem.get("date")));
                data.put("purchase_status", purchaseItem.get("status"));
                data.put("purchase_remarks", purchaseItem.get("remarks"));
                data.put("purchase_created_at", String.valueOf(purchaseItem.get("created_at")));
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            throw e;
        }

        // Initialize cumulative totals
        double[] totalTaxAmount = {0.0};
        double[] totalSubtotal = {0.0};
        double[] totalGrandAmount = {0.0};

        // Prepare GRN items
        List<Map<String, Object>> grnItemsData = grnData.getGrn_items().stream().map(item -> {
            Map<String, Object> itemData = new LinkedHashMap<>();

            //adding grn item ids
            itemData.put("id", item.getId());
            itemData.put("product_id",item.getProduct_id());

            //adding product details
            try {
                Map<String, Object> productData = restTemplate.exchange(
                        productAPI + item.getProduct_id(),
                        HttpMethod.GET,
                        entity,
                        Map.class
                ).getBody();

                // Expects data.items as in the detail view; only the first product is used below.
                List<Map<String, Object>> products = (List<Map<String, Object>>) ((Map<String, Object>)productData.get("data")).get("items");

                if (products != null && !products.isEmpty()) {
                    Map<String, Object> product = products.get(0);
                    itemData.put("product_name", product.get("name"));
                    itemData.put("brand_id", product.get("brand_id"));
                    itemData.put("brand_name", product.get("brand_name"));
                    itemData.put("category_id", product.get("category_id"));
                    itemData.put("category_name", product.get("category_name"));
                    itemData.put("hsn_code", product.get("hsn_code"));
                    itemData.put("tax_id", product.get("tax_id"));
                    // tax_type is read only for the export; the detail view does not include it.
                    itemData.put("tax_type", product.get("tax_type"));
                    itemData.put("tax_rate", product.get("tax_rate"));
                }
            } catch (HttpClientErrorException | HttpServerErrorException e) {
                throw e;
            }

            // Calculate tax values
            double unitPrice = item.getUnit_price() != null ? item.getUnit_price().doubleValue() : 0.0;
            // intValue() drops any fraction of the quantity before it is widened to double; a null
            // quantity counts as 0.
            double quantity = item.getQuantity() != null ? item.getQuantity().intValue() : 0.0;
            // The rate is parsed from the text form of whatever the product service returned. For
            // example, 18 becomes "18" and then 18.0. A missing product gives 0.0, and non-numeric
            // text throws NumberFormatException, which the endpoint answers with a 400.
            double taxRate = itemData.get("tax_rate") != null ?
                    Double.parseDouble(String.valueOf(itemData.get("tax_rate"))) : 0.0;

            // Truncate subtotal to 2 decimal places
            double lineSubtotal = MoneyUtils.truncateToTwoDecimals(unitPrice * quantity);

            // Truncate tax to 2 decimal places
            double taxAmount = MoneyUtils.truncateToTwoDecimals(lineSubtotal * taxRate / 100.0);

            // Truncate total price to 2 decimal places
            double totalPrice = MoneyUtils.truncateToTwoDecimals(item.getTotal_price() != null ? item.getTotal_price().doubleValue() : lineSubtotal + taxAmount);

            // Put all final values after truncation
            itemData.put("unit_price", unitPrice);
            // Cast back to int so the JSON shows a whole number rather than 3.0.
            itemData.put("quantity", (int) quantity);
            itemData.put("tax_amount", taxAmount);
            itemData.put("total_price", totalPrice);

            itemData.put("manufacture_date", String.valueOf(item.getManufacture_date()));
            itemData.put("expiration_date", String.valueOf(item.getExpiration_date()));
            itemData.put("batch_code", item.getBatch_code());

            // Accumulate totals
            totalSubtotal[0] += lineSubtotal;
            totalTaxAmount[0] += taxAmount;
            totalGrandAmount[0] += totalPrice;

            return itemData;
        }).collect(Collectors.toList());

        data.put("grn_items", grnItemsData);

        // Add calculated totals to response
        data.put("total_subtotal", MoneyUtils.truncateToTwoDecimals(totalSubtotal[0]));
        data.put("total_tax_amount", MoneyUtils.truncateToTwoDecimals(totalTaxAmount[0]));
        data.put("total_amount", MoneyUtils.truncateToTwoDecimals(totalGrandAmount[0]));

        // Fetch organization data
        try {
            // Headers are fetched again for this call and wrapped in a body-less Void entity; the
            // request carries the same caller credentials as the other calls.
            HttpHeaders authHeaders = jwtRequestUtils.getAuthorizationHeaders();
            HttpEntity<Void> authEntity = new HttpEntity<>(authHeaders);
            // No id is appended, so which organization is returned is left to the remote service.
            Map<String, Object> organizationData = restTemplate.exchange(
                    organizationAPI,
                    HttpMethod.GET,
                    authEntity,
                    Map.class
            ).getBody();

            // The whole organization object is passed through as returned; when "data" is missing,
            // the organization key is omitted.
            Map<String, Object> organizationItem = (Map<String, Object>) organizationData.get("data");
            if (organizationItem != null) {
                data.put("organization", organizationItem);
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            // An organization lookup error aborts the whole export, even though the GRN and item
            // data are already built.
            throw e;
        }

        // Key order is the GRN header fields, then the purchase fields, then grn_items, then the
        // totals, then organization. exportGRNById appends columns after these.
        return data;
    }
}
