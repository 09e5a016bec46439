/*
 * Documents a purchase report endpoint for OpenAPI using string constants and two runtime-retained
 * annotation types that wrap Swagger's @ApiResponse and @Operation. A controller method marked
 * with GetPurchaseReportOperation receives several things in one step: the summary, the
 * description, the PurchaseRequest body schema, the request example and the 200 response example.
 * A controller class marked with GlobalErrorResponse receives the 500 description. The structure
 * mirrors the sibling report documentation classes, but every constant and annotation here is its
 * own copy.
 */
package com.prilelor.erp.reports.documents;

import com.prilelor.erp.reports.requestmodel.PurchaseRequest;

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
 * Serves only as a namespace for constants and nested annotation types.
 */
public class PurchaseSwagger {
    public static final String GET_PURCHASE_REPORT_SUMMARY = "Retrieve Purchase Report";
    public static final String GET_PURCHASE_REPORT_DESCRIPTION =
            "Generates a report based on purchase data, utilizing the specified report type.";

    /**
     * Uses the same fields as the other report request examples, but the operation below pairs it
     * with PurchaseRequest instead of SalesRequest.
     */
    public static final String GET_PURCHASE_REPORT_REQUEST_EXAMPLE = """
               {
                            "startDate": "2025-01-01",
                            "endDate": "2025-12-31",
                            "conditions": [],
                            "page": 0,
                            "size": 10
                 }
            """;

    /**
     * Sample 200 body where each row holds one product with its quantity and total_price. With a
     * single row, the summary repeats those figures as totalRevenue and totalItemsSold. That one
     * record fits a page of size 10, so totalPages is 1. The unrounded total_price shows the
     * amount as a raw double.
     */
    public static final String GET_PURCHASE_REPORT_RESPONSE_EXAMPLE = """
                {
                             "status": "Success",
                             "meta": {
                                 "code": 200,
                                 "details": "Data retrieved.",
                                 "timestamp": "2025-01-28T20:21:36.7947772"
                             },
                             "data": {
                                 "module": "purchase",
                                 "reportType": "monthly",
                                 "startDate": "2025-01-01",
                                 "endDate": "2025-12-31",
                                 "reportData": [
                                     {
                                         "product_id": 17,
                                         "product_name": "Creatine",
                                         "category_id": 31,
                                         "category_name": "Tablet",
                                         "brand_id": 55,
                                         "brand_name": "ON ",
                                         "quantity": 1289,
                                         "total_price": 16819.719999999998
                                     }
                                 ],
                                 "column": {
                                     "product_id": "PRODUCT ID",
                                     "product_name": "PRODUCT NAME",
                                     "category_id": "CATEGORY ID",
                                     "category_name": "CATEGORY NAME",
                                     "brand_id": "BRAND ID",
                                     "brand_name": "BRAND NAME",
                                     "quantity": "QUANTITY",
                                     "total_price": "TOTAL PRICE"
                                 },
                                 "pagination": {
                                     "currentPage": 1,
                                     "totalPages": 1,
                                     "pageSize": 10,
                                     "totalRecords": 1
                                 },
                                 "summary": {
                                     "totalRevenue": 16819.719999999998,
                                     "totalItemsSold": 1289,
                                     "topPurchasedProduct": "Creatine"
                                 }
                             }
                         }
            """;

    /**
     * Kept as a constant because the annotation below needs a constant expression as its example
     * value.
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

    /**
     * Type-level only, so it marks a controller class with the 500 response. The other
     * documentation classes nest annotations with the same simple name, so the import decides
     * which example is attached.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(responseCode = "500", description = "Internal Server Error",
            content = @Content(mediaType = "application/json",
                    examples = @ExampleObject(INTERNAL_SERVER_ERROR_RESPONSE)
            )
    )
    public @interface GlobalErrorResponse {

    }

    /**
     * Method-level bundle carrying the summary, the description and a Swagger RequestBody that
     * only describes the PurchaseRequest payload. Only the 200 response is declared, with its code
     * as the string Swagger expects. The 500 case is documented through GlobalErrorResponse on the
     * class.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(summary = GET_PURCHASE_REPORT_SUMMARY, description = GET_PURCHASE_REPORT_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(mediaType = "application/json",
                            schema = @Schema(implementation = PurchaseRequest.class),
                            examples = @ExampleObject(value = GET_PURCHASE_REPORT_REQUEST_EXAMPLE))
            ),
            responses = {
                    @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200",
                            description = "Purchase report generated successfully",
                            content = @Content(mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_PURCHASE_REPORT_RESPONSE_EXAMPLE))
                    )
            })
    public @interface GetPurchaseReportOperation {
    }
}
