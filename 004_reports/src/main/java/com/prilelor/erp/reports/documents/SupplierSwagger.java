/*
 * Holds the OpenAPI documentation for the supplier report endpoint, following the same pattern as
 * the sales and tax classes. Compile-time constant strings hold the operation texts and JSON
 * samples, since annotation values must be constant expressions. Two nested annotation types wrap
 * those strings in swagger @ApiResponse and @Operation declarations. The type-level one adds a 500
 * response to a controller, and the method-level one describes the report call itself. The request
 * body is typed by PurchaseRequest rather than SalesRequest, although the request sample has the
 * same fields as the sales one.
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
 * Acts only as a holder for constants and annotation types, with no state. Its GlobalErrorResponse
 * is its own nested type, separate from the identically named ones beside it, so the import on a
 * controller decides which error sample is shown.
 */
public class SupplierSwagger {

        /**
         * Referenced by GetSupplierReportOperation as the operation summary, with the next
         * constant as its description.
         */
        public static final String GET_SUPPLIER_REPORT_SUMMARY = "Retrieve Supplier Report";
        public static final String GET_SUPPLIER_REPORT_DESCRIPTION = "Generates a supplier report based on the provided purchase request and report type.";

        /**
         * Request sample shown for PurchaseRequest. Its fields are the same as the sales and tax
         * samples: a date range, an empty conditions list, page 0 and size 10. The text-block
         * rules apply: common indentation is stripped, including the closing delimiter's column,
         * and a trailing newline is kept.
         */
        public static final String GET_SUPPLIER_REPORT_REQUEST_EXAMPLE = """
                            {
                                        "startDate": "2025-01-01",
                                        "endDate": "2025-12-31",
                                        "conditions": [],
                                        "page": 0,
                                        "size": 10
                             }
                        """;

        /**
         * Sample 200 response, nested three levels deep: each supplier row holds a purchases
         * array, and each purchase holds a grns array of received items with product, category and
         * brand fields. The column map still lists every field from all three levels in one flat
         * map, so a heading exists for nested keys too. In the sample, date_difference is -8
         * because the GRN falls eight days before the purchase, and totalPages 1 follows from one
         * record with pageSize 10. Supplier_id is quoted as a string here, while the other ids are
         * numbers.
         */
        public static final String GET_SUPPLIER_REPORT_RESPONSE_EXAMPLE = """
                           {
                                         "status": "Success",
                                         "meta": {
                                             "code": 200,
                                             "details": "Data retrieved.",
                                             "timestamp": "2025-01-28T20:22:05.6067278"
                                         },
                                         "data": {
                                             "module": "supplier",
                                             "reportType": "byPerformance",
                                             "startDate": "2025-01-01",
                                             "endDate": "2025-12-31",
                                             "reportData": [
                                                 {
                                                     "supplier_id": "14",
                                                     "supplier_name": "MediSupply Co.",
                                                     "purchases": [
                                                         {
                                                             "purchase_id": 71,
                                                             "purchase_date": "2025-01-27T18:30:00",
                                                             "date_difference": -8,
                                                             "grns": [
                                                                 {
                                                                     "grn_item_id": 62,
                                                                     "grn_date": "2025-01-19T18:30:00",
                                                                     "grn_quantity": 100,
                                                                     "grn_total_price": 708.0,
                                                                     "product_id": 17,
                                                                     "product_name": "Creatine",
                                                                     "category_id": 31,
                                                                     "category_name": "Tablet",
                                                                     "brand_id": 55,
                                                                     "brand_name": "ON "
                                                                 }
                                                             ]
                                                         }
                                                     ]
                                                 }
                                             ],
                                             "column": {
                                                 "supplier_id": "SUPPLIER ID",
                                                 "supplier_name": "SUPPLIER NAME",
                                                 "purchase_id": "PURCHASE ID",
                                                 "purchase_date": "PURCHASE DATE",
                                                 "date_difference": "DATE DIFFERENCE (DAYS)",
                                                 "grn_item_id": "GRN ITEM ID",
                                                 "grn_date": "GRN DATE",
                                                 "grn_quantity": "GRN QUANTITY",
                                                 "grn_total_price": "GRN TOTAL PRICE",
                                                 "product_id": "PRODUCT ID",
                                                 "product_name": "PRODUCT NAME",
                                                 "category_id": "CATEGORY ID",
                                                 "category_name": "CATEGORY NAME",
                                                 "brand_id": "BRAND ID",
                                                 "brand_name": "BRAND NAME"
                                             },
                                             "pagination": {
                                                 "currentPage": 1,
                                                 "totalPages": 1,
                                                 "pageSize": 10,
                                                 "totalRecords": 1
                                             },
                                             "summary": {
                                                 "totalSuppliers": 1,
                                                 "onTimeDeliveryRate": 100.0
                                             }
                                         }
                                     }
                        """;

        /**
         * Error body for the 500 response. Its meta has a message field in place of the details
         * and timestamp of the success sample.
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

        @Target(ElementType.TYPE)
        @Retention(RetentionPolicy.RUNTIME)
        @ApiResponse(responseCode = "500", description = "Internal Server Error", content = {
                        @Content(mediaType = "application/json", examples = {
                                        @ExampleObject(value = INTERNAL_SERVER_ERROR_RESPONSE)
                        })
        })
        public @interface GlobalErrorResponse {
        }

        /**
         * Method-level annotation for the supplier report call. It sets the summary and
         * description, declares a JSON request body with the PurchaseRequest schema and the
         * request sample, and declares a 200 response with the nested sample above. Error
         * documentation comes separately from GlobalErrorResponse, which only targets types.
         */
        @Target(ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(summary = GET_SUPPLIER_REPORT_SUMMARY, description = GET_SUPPLIER_REPORT_DESCRIPTION, requestBody = @RequestBody(content = {
                        @Content(mediaType = "application/json", schema = @Schema(implementation = PurchaseRequest.class), examples = {
                                        @ExampleObject(value = GET_SUPPLIER_REPORT_REQUEST_EXAMPLE)
                        })
        }), responses = {
                        @ApiResponse(responseCode = "200", description = "Supplier report generated successfully", content = {
                                        @Content(mediaType = "application/json", examples = {
                                                        @ExampleObject(value = GET_SUPPLIER_REPORT_RESPONSE_EXAMPLE)
                                        })
                        })
        })
        public @interface GetSupplierReportOperation {
        }
}
