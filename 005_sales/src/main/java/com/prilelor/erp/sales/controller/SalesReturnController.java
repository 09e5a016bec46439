/*
 * Serves sales returns over HTTP under /api/sales-return, with one POST that creates a return and
 * two GETs that read one return or a page of them. Each handler first checks a permission through
 * PermissionHelper, then logs the outcome through CreateLogger and wraps the result or error in
 * ApiResponseStructure. Any exception becomes a 400 carrying the exception message. Both readers
 * build their output maps through prepareSalesReturnResponse. That method calls the product
 * service once per return item, sending the authorization headers from JwtRequestUtils, to add
 * product, brand, category and tax details. A read therefore needs the product endpoint to answer
 * during the request.
 */
package com.prilelor.erp.sales.controller;

import com.prilelor.erp.sales.document.SalesReturnSwagger;
import com.prilelor.erp.sales.model.SalesReturn;
import com.prilelor.erp.sales.requestmodel.SalesReturnRequest;
import com.prilelor.erp.sales.service.SalesReturnService;
import com.prilelor.erp.sales.utility.ApiResponseStructure;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.JwtRequestUtils;
import com.prilelor.erp.sales.utility.MoneyUtils;
import com.prilelor.erp.sales.utility.PermissionHelper;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * All dependencies are field-injected and no request data is kept in fields, so a single instance
 * serves every request.
 */
@RestController
@RequestMapping("/api/sales-return")
@Tag(name = "Sales Returns APIs", description = "API for managing Sales Returns")
@SalesReturnSwagger.GlobalErrorResponse
public class SalesReturnController {


    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base URL of the product lookup. The product id is appended with no separator, so the
     * configured value must end exactly where the id belongs.
     */
    @Value("${product.api}")
    private String productAPI;

    /**
     * Supplies the headers sent with every product lookup made while building read responses.
     */
    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    /**
     * Handles storage and lookup; every handler goes through it once, and only after its
     * permission check passes.
     */
    @Autowired
    private SalesReturnService salesReturnService;

    /**
     * Answers by permission name: "create-sales" for the POST and "view-sales" for both GETs.
     */
    @Autowired
    private PermissionHelper permissionHelper;

    /**
     * Called with level, path, HTTP method, message and a category ("validation", "runtime" or
     * empty) on every outcome of every handler.
     */
    @Autowired
    private CreateLogger createLogger;


    /**
     * Path text written to the log for every entry; it is not the mapped prefix /api/sales-return.
     */
    private  static final String path = "/sales-return";

    /**
     * Needs create-sales. The request body goes to the service as received, and the saved entity
     * is returned with 201. Every exception, whatever its cause, becomes a 400 rather than a 500.
     */
    @SalesReturnSwagger.CreateSalesReturnOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<SalesReturn>> createSalesReturn(@RequestBody SalesReturnRequest salesReturnRequest) {
        try {
            // The check runs before the service call, so a refused caller causes no write; the
            // refusal is logged under "validation" and answered with 403.
            if (!permissionHelper.hasPermission("create-sales")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            SalesReturn salesReturn = salesReturnService.createSalesReturn(salesReturnRequest);
            ApiResponseStructure<SalesReturn> response = new ApiResponseStructure<>(
                    "success", HttpStatus.CREATED.value(), "Sales return created successfully", salesReturn
            );
            createLogger.createLogger("application", path, "POST", "Sales return created successfully", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
            // The same message is logged and returned to the client; an exception without a
            // message gives null in both places.
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }


    /**
     * Needs view-sales. A found return is shaped by prepareSalesReturnResponse and given a columns
     * map of item labels. An unknown id gives 404, and any failure, a failed product lookup
     * included, gives 400.
     */
    @SalesReturnSwagger.GetSalesReturnByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSalesReturnById(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            Optional<SalesReturn> salesReturnOptional = salesReturnService.getSalesReturnById(id);
            if (salesReturnOptional.isPresent()) {
                SalesReturn salesReturn = salesReturnOptional.get();
                Map<String, Object> data = prepareSalesReturnResponse(salesReturn);
                // prepareSalesReturnResponse returns null for a return with no items. This
                // rebuilds the same header fields with an empty return_items list, so such a
                // return still answers 200 instead of disappearing.
                if (data == null) {
                    data = new LinkedHashMap<>();
                    data.put("id", salesReturn.getId());
                    data.put("sale_id", salesReturn.getSales_id());
                    data.put("date", String.valueOf(salesReturn.getDate()));
                    data.put("total_amount", MoneyUtils.truncateToTwoDecimals(salesReturn.getTotal_amount()));
                    data.put("reason", salesReturn.getReason());
                    data.put("created_by", salesReturn.getCreated_by());
                    data.put("created_at", String.valueOf(salesReturn.getCreated_at()));
                    data.put("return_items", new ArrayList<>());
                }
                // Keys match the item map keys built in prepareSalesReturnResponse, in the same
                // order. The product keys are listed even when the lookup found no product and
                // left them out of an item.
                Map<String, String> salesReturnItemColumns = new LinkedHashMap<>();
                salesReturnItemColumns.put("id", "ID");
                salesReturnItemColumns.put("product_id", "PRODUCT ID");
                salesReturnItemColumns.put("product_name", "PRODUCT NAME");
                salesReturnItemColumns.put("brand_id", "BRAND ID");
                salesReturnItemColumns.put("brand_name", "BRAND NAME");
                salesReturnItemColumns.put("category_id", "CATEGORY ID");
                salesReturnItemColumns.put("category_name", "CATEGORY NAME");
                salesReturnItemColumns.put("tax_id", "TAX ID");
                salesReturnItemColumns.put("tax_rate", "TAX RATE");
                salesReturnItemColumns.put("quantity", "QUANTITY");
                salesReturnItemColumns.put("batch_code", "BATCH CODE");
                salesReturnItemColumns.put("total_price", "TOTAL PRICE");
                salesReturnItemColumns.put("created_by", "CREATED BY");

                // Added after the null check, so both the built map and the fallback map carry the
                // labels.
                data.put("columns", salesReturnItemColumns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success", HttpStatus.OK.value(), "Sales Return retrieved successfully", data
                );
                createLogger.createLogger("application", path, "GET", "Sales Return retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                createLogger.createLogger("error", path, "GET", "Sales return not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), "Sales return not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }


    /**
     * Needs view-sales. page defaults to 1 and size to 10, and both are passed to the service
     * unchanged. The response holds pagination data, the item maps and labels for the header
     * columns.
     */
    @SalesReturnSwagger.GetAllSalesReturnsOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllSalesReturns(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "search", required = false) String search) {
        try {

            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            Page<SalesReturn> salesReturnsPage = salesReturnService.getAllSalesReturns(page,size,search);

            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring's Page numbers pages from zero, so one is added to report a one-based page.
            pagination.put("current_page", salesReturnsPage.getNumber() + 1);
            pagination.put("per_page", salesReturnsPage.getSize());
            // total and last_page come from the Page. They count every matching return, including
            // returns later dropped from items because they have no return items.
            pagination.put("total", salesReturnsPage.getTotalElements());
            pagination.put("last_page", salesReturnsPage.getTotalPages());
            // Links reuse the request's page and size, not the Page values. With page=2 and
            // size=10, next is "/api/sales-return?page=3&size=10" and prev is
            // "/api/sales-return?page=1&size=10". A search term, when given, is appended to both links.
            String searchParam = search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "";
            // hasNext and hasPrevious come from the Page, so the next link is null on the last
            // page and the previous link is null on the first.
            pagination.put("next_page_url", salesReturnsPage.hasNext() ? "/api/sales-return?page=" + (page + 1) + "&size=" + size + searchParam : null);
            pagination.put("prev_page_url", salesReturnsPage.hasPrevious() ? "/api/sales-return?page=" + (page - 1) + "&size=" + size + searchParam : null);

            // Labels cover only the header fields of each entry; unlike the single-return view, no
            // item-level columns are sent.
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("sale_id", "SALE ID");
            columns.put("date", "DATE");
            columns.put("total_amount", "TOTAL AMOUNT");
            columns.put("reason", "REASON");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");

            // Each return costs one product request per item: ten returns with three items each
            // make thirty remote calls. Returns with an empty item list map to null and are
            // filtered out, so items can hold fewer entries than per_page.
            List<Map<String, Object>> salesReturnItems = salesReturnsPage.getContent().stream()
                    .map(this::prepareSalesReturnResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", salesReturnItems);
            data.put("columns", columns);
            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Sales return retrieved successfully", data);
            createLogger.createLogger("application", path, "GET", "Sales return retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // One failed product lookup on any return fails the whole page with 400.
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Builds an ordered map of the return's header fields plus its enriched items, or returns null
     * when the return has no items. date and created_at go through String.valueOf, so a null value
     * becomes the text "null".
     */
    private Map<String, Object> prepareSalesReturnResponse(SalesReturn salesReturn) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", salesReturn.getId());
        data.put("sale_id", salesReturn.getSales_id());
        data.put("date", String.valueOf(salesReturn.getDate()));
        data.put("total_amount", MoneyUtils.truncateToTwoDecimals(salesReturn.getTotal_amount()));
        data.put("reason", salesReturn.getReason());
        data.put("created_by", salesReturn.getCreated_by());
        data.put("created_at", String.valueOf(salesReturn.getCreated_at()));

        // Headers are fetched once per return and reused by every item's request.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);
        List<Map<String, Object>> saleReturnItemsData = salesReturn.getReturn_items().stream().map(item -> {
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", item.getId());
            // Item fields are added in the order listed by the single-return columns map, with the
            // product fields in the middle.
            itemData.put("product_id", item.getProduct_id());

            // The product id is joined straight onto productAPI, so product id 7 gives productAPI
            // followed by "7". The lookup runs synchronously, once per item.
            ResponseEntity<Map> productApiResponse = restTemplate.exchange(
                    productAPI + item.getProduct_id(),
                    HttpMethod.GET, entity, Map.class
            );
            Map<String, Object> productData = productApiResponse.getBody();
            // The body must be shaped as {data: {items: [...]}} and only the first entry is read.
            // If the body has another shape, this line throws and the calling handler answers 400.
            List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");

            // When the product service returns no entries, the product fields are left out of this
            // item rather than set to null, and the item is still kept.
            if (items != null && !items.isEmpty()) {
                Map<String, Object> product = items.get(0);
                itemData.put("product_name", product.get("name"));
                itemData.put("brand_id", product.get("brand_id"));
                itemData.put("brand_name", product.get("brand_name"));
                itemData.put("category_id", product.get("category_id"));
                itemData.put("category_name",product.get("category_name"));
                itemData.put("tax_id",product.get("tax_id"));
                itemData.put("tax_rate",product.get("tax_rate"));
            }
            // Quantity, batch, price and creator come from the stored item, not from the product
            // service.
            itemData.put("quantity", item.getQuantity());
            itemData.put("batch_code", item.getBatch_code());
            itemData.put("total_price", item.getTotal_price());
            itemData.put("created_by", item.getCreated_by());
            return itemData;
        }).collect(Collectors.toList());

        // Each item maps to a non-null map, so an empty list arises only from a return with no
        // items. Both callers read null as "no items".
        if (saleReturnItemsData.isEmpty()) {
            return null;
        }

        data.put("return_items", saleReturnItemsData);
        return data;
    }
}
