/*
 * Holds the OpenAPI documentation text for the inventory read endpoints and packages it into
 * annotations that handler code can carry. String constants hold the summaries, descriptions and
 * JSON example bodies. The nested annotation types feed them into Swagger's @Operation and
 * @ApiResponse, so each handler needs a single marker instead of the full block. Two markers
 * target methods (inventory list and batch lookup), and one targets types to add a shared 500
 * response. No logic runs here; the only flow is compile-time constants into annotation
 * attributes.
 */
package com.prilelor.erp.inventory.document;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Serves only as a namespace for static constants and nested annotation types.
 */
public class InventorySwagger {

    /**
     * Every value used inside an annotation attribute must be a compile-time constant, so these
     * stay public static final String literals. Turning one into a computed or non-final field
     * would stop the annotations below from compiling.
     */
    public static final String GET_ALL_INVENTORIES_SUMMARY = "Retrieve all inventories";
    public static final String GET_ALL_INVENTORIES_DESCRIPTION = "Fetches a paginated list of all inventories.";
    public static final String GET_BATCH_BY_ID_SUMMARY = "Retrieve inventory batch by ID";
    public static final String GET_BATCH_BY_ID_DESCRIPTION = "Fetches details of a specific inventory batch by its unique ID.";

    /**
     * The compiler strips incidental indentation from this text block relative to its
     * least-indented line, which is the closing delimiter at 12 spaces. The opening brace at 15
     * spaces therefore keeps 3 leading spaces, and the value ends with a newline; JSON parsers
     * ignore both. The example shows the list envelope: status, then meta with code and details,
     * then data holding pagination, items with one summed total_quantity per product, and columns
     * mapping item keys to display labels.
     */
    public static final String GET_ALL_INVENTORIES_RESPONSE_EXAMPLE = """
               {
                             "status": "success",
                             "meta": {
                                 "code": 200,
                                 "details": "Inventories listed successfully",
                                 "timestamp": "2025-01-28T16:22:07.9887705"
                             },
                             "data": {
                                 "pagination": {
                                     "current_page": 1,
                                     "per_page": 10,
                                     "total": 1,
                                     "last_page": 1,
                                     "next_page_url": null,
                                     "prev_page_url": null
                                 },
                                 "items": [
                                     {
                                         "product_id": 17,
                                         "total_quantity": 135,
                                         "product_name": "Creatine",
                                         "brand_id": 55,
                                         "brand_name": "ON ",
                                         "category_id": 31,
                                         "category_name": "Tablet",
                                         "unit_price": 150.0,
                                         "tax_id": 13,
                                         "tax_rate": 18.0
                                     }
                                 ],
                                 "columns": {
                                     "product_id": "PRODUCT ID",
                                     "product_name": "PRODUCT NAME",
                                     "brand_id": "BRAND ID",
                                     "brand_name": "BRAND NAME",
                                     "category_id": "CATEGORY ID",
                                     "category_name": "CATEGORY NAME",
                                     "total_quantity": "TOTAL QUANTITY"
                                 }
                             }
                         }
            """;

    /**
     * Unlike the list example, this one has no pagination block. Here data.items holds one row per
     * batch of a product, each with its own id, batch_code, dates and grn_item_id, and columns
     * adds the batch-specific labels. In the example, two batches of product 17 hold 11 and 124
     * units, which sum to the 135 shown as total_quantity in the list example above.
     */
    public static final String GET_BATCH_BY_ID_RESPONSE_EXAMPLE = """
               {
                             "status": "success",
                             "meta": {
                                 "code": 200,
                                 "details": "Batches listed successfully",
                                 "timestamp": "2025-01-28T16:25:53.9576133"
                             },
                             "data": {
                                 "items": [
                                     {
                                         "id": 55,
                                         "product_id": 17,
                                         "total_quantity": 11,
                                         "batch_code": "test",
                                         "expiry_date": "2025-04-27",
                                         "manufacture_date": "2025-01-27",
                                         "grn_item_id": 78,
                                         "product_name": "Creatine",
                                         "brand_id": 55,
                                         "brand_name": "ON ",
                                         "category_id": 31,
                                         "category_name": "Tablet",
                                         "unit_price": 150.0,
                                         "tax_id": 13,
                                         "tax_rate": 18.0
                                     },
                                     {
                                         "id": 44,
                                         "product_id": 17,
                                         "total_quantity": 124,
                                         "batch_code": "123",
                                         "expiry_date": "2025-04-28",
                                         "manufacture_date": "2025-01-12",
                                         "grn_item_id": 62,
                                         "product_name": "Creatine",
                                         "brand_id": 55,
                                         "brand_name": "ON ",
                                         "category_id": 31,
                                         "category_name": "Tablet",
                                         "unit_price": 150.0,
                                         "tax_id": 13,
                                         "tax_rate": 18.0
                                     }
                                 ],
                                 "columns": {
                                     "product_id": "PRODUCT ID",
                                     "product_name": "PRODUCT NAME",
                                     "brand_id": "BRAND ID",
                                     "brand_name": "BRAND NAME",
                                     "category_id": "CATEGORY ID",
                                     "category_name": "CATEGORY NAME",
                                     "total_quantity": "TOTAL QUANTITY",
                                     "batch_code": "BATCH CODE",
                                     "expiry_date": "EXPIRY DATE",
                                     "grn_item_id": "GRN ITEM ID",
                                     "manufacture_date": "MANUFACTURE DATE"
                                 }
                             }
                         }
            """;

    /**
     * Error envelope used by GlobalErrorResponse below. Its meta carries a message key rather than
     * the details key of the success examples, and it has no data field.
     */
    public static final String INTERNAL_SERVER_ERROR_RESPONSE = """
                {
                    "status": "error",
                    "meta": {
                        "code": 500,
                        "message": "Internal Server Error"
                    }
                }
            """;

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(summary = GET_ALL_INVENTORIES_SUMMARY, description = GET_ALL_INVENTORIES_DESCRIPTION, responses = {
            @ApiResponse(responseCode = "200", description = "Inventories listed successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(value = GET_ALL_INVENTORIES_RESPONSE_EXAMPLE)))
    })
    public @interface GetAllInventoriesOperation {
    }

    /**
     * ElementType.METHOD restricts this marker to methods, so placing it on a class fails to
     * compile. Its summary and description come from the constants above, and its 200 example is
     * the per-batch list.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(summary = GET_BATCH_BY_ID_SUMMARY, description = GET_BATCH_BY_ID_DESCRIPTION, responses = {
            @ApiResponse(responseCode = "200", description = "Batch retrieved successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(value = GET_BATCH_BY_ID_RESPONSE_EXAMPLE)))
    })
    public @interface GetBatchByIdOperation {
    }

    /**
     * Targets types rather than methods, so it goes on a class and adds one 500 response backed by
     * INTERNAL_SERVER_ERROR_RESPONSE. StockSwagger declares its own annotation with the same
     * simple name, so the import decides which one is applied.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/json", examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_RESPONSE)))
    public @interface GlobalErrorResponse {
    }

}
