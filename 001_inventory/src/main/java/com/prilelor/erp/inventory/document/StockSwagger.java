/*
 * Holds the OpenAPI documentation text for the stock add and reduce endpoints and wraps it in
 * annotations for handler methods and types. Each operation marker combines a summary, a
 * description, a request body described by the StockRequest schema plus a JSON example, and a 200
 * response example. A type-level marker adds a shared 500 response. All values are compile-time
 * string constants, as annotation attributes require.
 */
package com.prilelor.erp.inventory.document;

import com.prilelor.erp.inventory.requestmodel.StockRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Namespace for constants and nested annotations that mirrors InventorySwagger. Its
 * INTERNAL_SERVER_ERROR_RESPONSE and GlobalErrorResponse are declarations separate from the ones
 * there.
 */
public class StockSwagger {

    public static final String ADD_STOCK_SUMMARY = "Add stock";
    public static final String ADD_STOCK_DESCRIPTION = "Adds stock to the inventory.";
    public static final String REDUCE_STOCK_SUMMARY = "Reduce stock";
    public static final String REDUCE_STOCK_DESCRIPTION = "Reduces stock from the inventory.";

     /**
      * The add request carries product_id, quantity and reason, plus the batch fields batch_code,
      * expiry_date, manufacture_date and grn_item_id. The reduce example below omits all of the
      * batch fields.
      */
     public static final String ADD_STOCK_REQUEST_EXAMPLE = """
                {
                            "product_id": 10,
                            "quantity": 100,
                            "batch_code": 123,
                            "expiry_date": "2024-08-31T10:00:00",
                            "manufacture_date": "2024-08-31T10:00:00",
                            "grn_item_id":1,
                            "reason":"Purchase"
                        }
            """;

    /**
     * Adding stock returns the standard success envelope with data set to null, so the example
     * shows no record coming back.
     */
    public static final String ADD_STOCK_RESPONSE_EXAMPLE = """
                {
                            "status": "success",
                            "meta": {
                                "code": 200,
                                "details": "Stock added successfully",
                                "timestamp": "2025-01-28T16:33:07.6646161"
                            },
                            "data": null
                        }
            """;

    /**
     * The reduce request names only product, quantity and reason, and picks no batch in the body.
     * The response below lists batch_code and quantity for each entry.
     */
    public static final String REDUCE_STOCK_REQUEST_EXAMPLE = """
                {
                            "product_id": 1,
                            "quantity": 1,
                            "reason":"SALES"
                        }
            """;

    /**
     * Here data is an array whose entries each pair a batch_code with a quantity, so one reduction
     * can report several entries. The example has a single entry of quantity 1.
     */
    public static final String REDUCE_STOCK_RESPONSE_EXAMPLE = """
                {
                            "status": "success",
                            "meta": {
                                "code": 200,
                                "details": "Stock reduced successfully",
                                "timestamp": "2025-01-28T16:34:10.1766857"
                            },
                            "data": [
                                {
                                    "quantity": 1,
                                    "product_id": 10,
                                    "batch_code": "123"
                                }
                            ]
                        }
            """;

    /**
     * Same error body as InventorySwagger's constant of this name, declared again so this class's
     * annotations can reference it unqualified.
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
    @Operation(
            summary = ADD_STOCK_SUMMARY,
            description = ADD_STOCK_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = StockRequest.class),
                            examples = @ExampleObject(value = ADD_STOCK_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(responseCode = "200", description = "Stock added successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(value = ADD_STOCK_RESPONSE_EXAMPLE)))
            })
    public @interface AddStockOperation {
    }

    /**
     * Shares the StockRequest schema with AddStockOperation, so both operations document the same
     * field list. Only the example differs, showing the smaller reduce body.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = REDUCE_STOCK_SUMMARY,
            description = REDUCE_STOCK_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = StockRequest.class),
                            examples = @ExampleObject(value = REDUCE_STOCK_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(responseCode = "200", description = "Stock reduced successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(value = REDUCE_STOCK_RESPONSE_EXAMPLE)))
            })
    public @interface ReduceStockOperation {
    }

    /**
     * Type-level 500 marker. It is a distinct type from InventorySwagger.GlobalErrorResponse even
     * though the name and content match.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/json", examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_RESPONSE)))
    public @interface GlobalErrorResponse {
    }

}
