/*
 * Defines the OpenAPI documentation for the sales report endpoint as reusable annotation types.
 * The summary, description and JSON samples are compile-time constant strings, because annotation
 * element values must be constant expressions. The two nested annotations then bundle those
 * constants into swagger @ApiResponse and @Operation declarations. A controller type carries
 * GlobalErrorResponse and its report method carries GetSalesReportOperation, which keeps the long
 * swagger blocks out of the endpoint code. None of this runs while a request is served; the values
 * appear only in the generated API description.
 */
package com.prilelor.erp.reports.documents;

import com.prilelor.erp.reports.requestmodel.SalesRequest;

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
 * Serves only as a namespace for constants and nested annotation types, with no state or behavior.
 * Its nested GlobalErrorResponse is a different type from the same-named ones in the other report
 * documentation classes, so a controller must import or qualify the one it means.
 */
public class SalesSwagger {

        /**
         * Both texts are read by GetSalesReportOperation, so editing them changes the published
         * docs without touching the controller.
         */
        public static final String GET_SALES_REPORT_SUMMARY = "Retrieve Sales Report";
        public static final String GET_SALES_REPORT_DESCRIPTION = "Generates a sales report based on the provided sales request and report type.";

        /**
         * Sample request body. As a text block it keeps a trailing newline and loses its common
         * leading indentation, and the closing delimiter's column counts toward that indentation.
         * The start and end dates, the empty conditions list, page 0 and size 10 should match the
         * SalesRequest schema attached next to this sample. If that class's fields are renamed,
         * this text must be edited by hand, because nothing here checks it against the schema.
         */
        public static final String GET_SALES_REPORT_REQUEST_EXAMPLE = """
                            {
                                        "startDate": "2025-01-01",
                                        "endDate": "2025-12-31",
                                        "conditions": [],
                                        "page": 0,
                                        "size": 10
                             }
                        """;

        /**
         * Sample 200 response. In the data section, each reportData row sits beside a column map
         * whose keys repeat the row's snake_case field names and whose values are display
         * headings, followed by pagination and summary blocks. The sample is plain text and is
         * never compiled against a response type, so it has to be updated by hand when the real
         * response shape changes.
         */
        public static final String GET_SALES_REPORT_RESPONSE_EXAMPLE = """
                           {
                                         "status": "Success",
                                         "meta": {
                                             "code": 200,
                                             "details": "Data retrieved.",
                                             "timestamp": "2025-01-28T20:25:28.2005028"
                                         },
                                         "data": {
                                             "module": "sales",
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
                                                     "quantity": 129,
                                                     "total_price": 22833.0,
                                                     "unit_price": 150.0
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
                                                 "total_price": "TOTAL PRICE",
                                                 "unit_price": "UNIT PRICE"
                                             },
                                             "pagination": {
                                                 "currentPage": 1,
                                                 "totalPages": 5,
                                                 "pageSize": 10,
                                                 "totalRecords": 3
                                             },
                                             "summary": {
                                                 "totalRevenue": 29264.0,
                                                 "totalItemsSold": 154,
                                                 "topSellingBrand": "Creatine"
                                             }
                                         }
                                     }
                        """;

        /**
         * Error body used by GlobalErrorResponse. Its meta carries a message field instead of the
         * details and timestamp fields found in the success sample.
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
         * Method-level annotation that bundles the whole operation: summary and description, a
         * JSON request body typed by SalesRequest with the request sample, and a 200 response with
         * the response sample. The 500 response is not declared here. It is left to
         * GlobalErrorResponse, which targets types, so both annotations are needed to document the
         * error case as well.
         */
        @Target(ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(summary = GET_SALES_REPORT_SUMMARY, description = GET_SALES_REPORT_DESCRIPTION, requestBody = @RequestBody(content = {
                        @Content(mediaType = "application/json", schema = @Schema(implementation = SalesRequest.class), examples = {
                                        @ExampleObject(value = GET_SALES_REPORT_REQUEST_EXAMPLE)
                        })
        }), responses = {
                        @ApiResponse(responseCode = "200", description = "Sales report generated successfully", content = {
                                        @Content(mediaType = "application/json", examples = {
                                                        @ExampleObject(value = GET_SALES_REPORT_RESPONSE_EXAMPLE)
                                        })
                        })
        })
        public @interface GetSalesReportOperation {
        }
}
