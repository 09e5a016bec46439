/*
 * Exposes REST endpoints under /api/purchase-return to create a purchase return, fetch one by id
 * and list them a page at a time. Every endpoint first checks a named permission and answers 403
 * without touching the service when it is missing. Any exception thrown later is caught and
 * returned as a 400 carrying the exception message. The two read endpoints flatten each entity
 * into an ordered map through preparePurchaseReturnResponse, which copies GRN and supplier fields
 * and calls the external product API once per return item to add product details. Each outcome is
 * logged through CreateLogger and wrapped in ApiResponseStructure with status text, code, message
 * and payload.
 */
package com.prilelor.erp.purchase.controller;

import com.prilelor.erp.purchase.document.PurchaseReturnSwagger;
import com.prilelor.erp.purchase.model.PurchaseReturn;
import com.prilelor.erp.purchase.model.Supplier;
import com.prilelor.erp.purchase.requestmodel.PurchaseReturnRequest;
import com.prilelor.erp.purchase.service.PurchaseReturnService;
import com.prilelor.erp.purchase.utility.ApiResponseStructure;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;
import com.prilelor.erp.purchase.utility.MoneyUtils;
import com.prilelor.erp.purchase.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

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
 * Controller whose read endpoints depend on the product service being reachable, because building
 * each response calls it for every return item.
 */
@RestController
@RequestMapping("/api/purchase-return")
@Tag(name="Purchase Return APIs",description= "API for managing Purchase returns")
@PurchaseReturnSwagger.GlobalErrorResponse
public class PurchaseReturnController {

    @Autowired
    private PurchaseReturnService purchaseReturnService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base address of the product lookup; the product id is appended with no separator, so the
     * configured value must already end with whatever precedes the id.
     */
    @Value("${product.api}")
    private String productAPI;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Label passed to the logger only; it is not the request mapping, which is
     * /api/purchase-return.
     */
    private static final String path = "/purchase-return";

    /**
     * Creates a return from the request body, requiring the create-purchase permission; on success
     * it answers 201 with the saved entity as returned by the service, not the flattened map the
     * read endpoints use.
     */
    @PurchaseReturnSwagger.CreatePurchaseReturnOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<PurchaseReturn>> createPurchaseReturn(@RequestBody PurchaseReturnRequest purchaseReturnRequest) {
        try {
            // Check for permission
            if (!permissionHelper.hasPermission("create-purchase")) {
                createLogger.createLogger("error",path,"POST","Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Whatever the service throws here, including validation failures, reaches the catch
            // below and becomes a 400 whose message is the exception text.
            PurchaseReturn createdPurchaseReturn = purchaseReturnService.createPurchaseReturn(purchaseReturnRequest);

            ApiResponseStructure<PurchaseReturn> response = new ApiResponseStructure<>(
                    "success",
                    HttpStatus.CREATED.value(),
                    "Purchase return created successfully",
                    createdPurchaseReturn
            );

            createLogger.createLogger("application",path,"POST","Purchase return created successfully","");
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
            createLogger.createLogger("error",path,"POST",e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Returns one purchase return as a flattened map plus column labels, requiring view-purchase;
     * an absent id gives 404.
     */
    @PurchaseReturnSwagger.GetPurchaseReturnByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPurchaseReturnById(@PathVariable Long id) {
        try {
            // Check for permission
            if (!permissionHelper.hasPermission("view-purchase")) {
                createLogger.createLogger("error",path,"GET","Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // An empty Optional is the only path to 404; exceptions raised while building the map
            // give 400 instead.
            Optional<PurchaseReturn> purchaseReturn = purchaseReturnService.getPurchaseReturnById(id);
            if (purchaseReturn.isPresent()) {
                PurchaseReturn purchaseReturnData = purchaseReturn.get();

                Map<String, Object> data = preparePurchaseReturnResponse(purchaseReturnData);

                // LinkedHashMap keeps the labels in insertion order for display; product, brand
                // and category keys here exist only inside each return_items entry, not at the top
                // level.
                Map<String, String> columns = new LinkedHashMap<>();
                columns.put("id", "ID");
                columns.put("product_id", "PRODUCT ID");
                columns.put("product_name", "PRODUCT NAME");
                columns.put("brand_id", "BRAND ID");
                columns.put("brand_name", "BRAND NAME");
                columns.put("category_id", "CATEGORY ID");
                columns.put("category_name", "CATEGORY NAME");
                columns.put("created_by", "CREATED BY");
                columns.put("created_at", "CREATED AT");

                // Adding to the map works because preparePurchaseReturnResponse returns a mutable
                // LinkedHashMap.
                data.put("columns", columns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success",
                        HttpStatus.OK.value(),
                        "Purchase return retrieved successfully",
                        data
                );
                createLogger.createLogger("application",path,"GET","Purchase return retrieved successfully","");
                return ResponseEntity.ok(response);
            } else {
                createLogger.createLogger("error",path,"GET","Purchase return not found","runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), "Purchase return not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error",path,"GET",e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Lists purchase returns with a one-based page number from the client, an optional search term
     * and links to neighbouring pages.
     */
    @PurchaseReturnSwagger.GetAllPurchaseReturnsOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllPurchaseReturns(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "search", required = false) String search) {
        try {
            // Check for permission
            if (!permissionHelper.hasPermission("view-purchase")) {
                createLogger.createLogger("error",path,"GET","Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            Page<PurchaseReturn> purchaseReturnPage = purchaseReturnService.getAllPurchaseReturns(page, size, search);

            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data pages are zero-based, so one is added back; for 25 records with size 10,
            // total is 25 and last_page is 3.
            pagination.put("current_page", purchaseReturnPage.getNumber() + 1);
            pagination.put("per_page", purchaseReturnPage.getSize());
            pagination.put("total", purchaseReturnPage.getTotalElements());
            pagination.put("last_page", purchaseReturnPage.getTotalPages());
            // Encoding keeps the term from breaking the query string, so "a b&c" becomes
            // "a+b%26c"; a null search adds nothing, while an empty string still adds "&search=".
            String filters = search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "";
            // The links are built from the requested page, not the returned one; with page=2 and
            // size=10 they point to page=3 and page=1, each only if the returned page has a
            // neighbour that way.
            pagination.put("next_page_url", purchaseReturnPage.hasNext() ? "/api/purchase-return?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", purchaseReturnPage.hasPrevious() ? "/api/purchase-return?page=" + (page - 1) + "&size=" + size + filters : null);

            // Labels cover both top-level fields and item-level ones such as product_name and
            // quantity, which sit inside return_items.
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("grn_id", "GRN ID");
            columns.put("date", "DATE");
            columns.put("invoice_number", "INVOICE NUMBER");
            columns.put("supplier_id", "SUPPLIER ID");
            columns.put("supplier_name", "SUPPLIER NAME");
            columns.put("product_id", "PRODUCT ID");
            columns.put("product_name", "PRODUCT NAME");
            columns.put("quantity", "QUANTITY");
            columns.put("total_return_amount", "TOTAL RETURN AMOUNT");
            columns.put("reason", "REASON");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");

            // Every return's items trigger their own product lookup, so a page of 10 returns with
            // 3 items each makes 30 HTTP calls, and one failure turns the whole list into a 400.
            List<Map<String, Object>> returnItems = purchaseReturnPage.getContent().stream()
                    .map(this::preparePurchaseReturnResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", returnItems);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                    "success",
                    HttpStatus.OK.value(),
                    "Purchase return retrieved successfully",
                    data
            );

            createLogger.createLogger("application",path,"GET","Purchase return retrieved successfully","");
            return ResponseEntity.ok(response);

        } catch (Exception e) {
            createLogger.createLogger("error",path,"GET",e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }


    /**
     * Builds the ordered response map for one return, reading GRN, supplier and items from the
     * entity and product details from the remote API.
     */
    private Map<String, Object> preparePurchaseReturnResponse(PurchaseReturn purchaseReturn) {
        // The caller's authorization headers are fetched once and reused for every product request
        // of this return.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);

        Map<String, Object> purchaseReturnData = new LinkedHashMap<>();
        purchaseReturnData.put("id", purchaseReturn.getId());
        // A return without a GRN, or a GRN without a supplier, throws here; the calling endpoint
        // turns that into a 400.
        purchaseReturnData.put("grn_id",purchaseReturn.getGRN().getId());
        // String.valueOf turns a null date into the text "null" rather than failing.
        purchaseReturnData.put("date",String.valueOf(purchaseReturn.getGRN().getDate()));
        purchaseReturnData.put("invoice_number",purchaseReturn.getGRN().getInvoice_number());

        Supplier supplier = purchaseReturn.getGRN().getSupplier();
        purchaseReturnData.put("supplier_id",supplier.getId());
        purchaseReturnData.put("supplier_name",supplier.getSupplier_name());
        // The stored amount goes through MoneyUtils before output, so the value shown may differ
        // in precision from the stored one.
        purchaseReturnData.put("total_return_amount",MoneyUtils.truncateToTwoDecimals(purchaseReturn.getTotal_return_amount()));
        purchaseReturnData.put("reason",purchaseReturn.getReason());
        purchaseReturnData.put("created_by",purchaseReturn.getCreated_by());
        purchaseReturnData.put("created_at",String.valueOf(purchaseReturn.getCreated_at()));

        // Each item map always has id, product_id and quantity; product fields are added only when
        // the lookup returns a non-empty items list.
        List<Map<String, Object>> returnItemsData = purchaseReturn.getReturn_items().stream().map(returnItem -> {
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", returnItem.getId());
            itemData.put("product_id", returnItem.getProduct_id());

            try {
                // The raw Map response avoids a typed DTO; the URL is the configured base followed
                // directly by the product id.
                ResponseEntity<Map> productResponse = restTemplate.exchange(productAPI + returnItem.getProduct_id(), HttpMethod.GET, entity, Map.class);
                Map<String, Object> productData = productResponse.getBody();
                // Expects a body shaped as data.items; a missing body or data key throws, and the
                // exception leaves this method uncaught.
                List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");
                if (items != null && !items.isEmpty()) {
                    // Only the first matching product is used; unit_price is taken from its
                    // selling_price field.
                    Map<String, Object> product = items.get(0);
                    itemData.put("product_name", product.get("name"));
                    itemData.put("brand_id", product.get("brand_id"));
                    itemData.put("brand_name", product.get("brand_name"));
                    itemData.put("category_id", product.get("category_id"));
                    itemData.put("category_name", product.get("category_name"));
                    itemData.put("unit_price", product.get("selling_price"));
                    itemData.put("tax_id", product.get("tax_id"));
                    itemData.put("tax_rate", product.get("tax_rate"));
                }
            } catch (HttpClientErrorException | HttpServerErrorException e) {
                // HTTP error statuses from the product service propagate unchanged, aborting the
                // whole response, so the endpoint answers 400 with that error's message.
                throw e;
            }

            // Quantity is put after the product fields, so it comes last in each item's key order.
            itemData.put("quantity", returnItem.getQuantity());

            return itemData;
        }).collect(Collectors.toList());

        // Items are attached after the top-level fields, keeping return_items as the final key.
        purchaseReturnData.put("return_items", returnItemsData);

        return purchaseReturnData;
    }


}
