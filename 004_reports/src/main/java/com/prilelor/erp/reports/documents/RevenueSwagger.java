/*
 * Documents a revenue report endpoint for OpenAPI using string constants and two runtime-retained
 * annotation types built on Swagger's @ApiResponse and @Operation. GetRevenueReportOperation goes
 * on a controller method and supplies the summary, the description, a SalesRequest body schema
 * with its example, and a sample 200 response. GlobalErrorResponse goes on the controller class
 * and supplies the 500 response. The request schema is the same class the prescription
 * documentation uses.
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
 * Namespace for constants and nested annotation types only; it has no behaviour.
 */
public class RevenueSwagger {
    public static final String GET_REVENUE_REPORT_SUMMARY = "Retrieve Revenue Report";
    public static final String GET_REVENUE_REPORT_DESCRIPTION =
            "Generates a revenue report based on the provided sales request and report type.";

    /**
     * Example request with page 0, size 10 and an empty conditions list, shown as documentation
     * beside the SalesRequest schema.
     */
    public static final String GET_REVENUE_REPORT_REQUEST_EXAMPLE = """
                {
                            "startDate": "2025-01-01",
                            "endDate": "2025-12-31",
                            "conditions": [],
                            "page": 0,
                            "size": 10
                 }
            """;

    /**
     * Sample 200 body where each row holds one brand with totalSales, totalPurchases and
     * totalStock. The column map has keys matching those row keys and gives the display header for
     * each. The summary reports totalBrands 2, matching totalRecords 2 in pagination.
     */
    public static final String GET_REVENUE_REPORT_RESPONSE_EXAMPLE = """
                {
                             "status": "Success",
                             "meta": {
                                 "code": 200,
                                 "details": "Data retrieved.",
                                 "timestamp": "2025-01-28T20:26:06.7543164"
                             },
                             "data": {
                                 "module": "revenue",
                                 "reportType": "brandBasedReport",
                                 "startDate": "2025-01-01",
                                 "endDate": "2025-12-31",
                                 "reportData": [
                                     {
                                         "brandName": "ON ",
                                         "totalSales": 598,
                                         "totalPurchases": 1289,
                                         "totalStock": 2483
                                     }
                                 ],
                                 "column": {
                                     "brandName": "BRAND NAME",
                                     "totalPurchases": "TOTAL PURCHASES",
                                     "totalSales": "TOTAL SALES",
                                     "totalStock": "TOTAL STOCK"
                                 },
                                 "pagination": {
                                     "currentPage": 0,
                                     "totalPages": 1,
                                     "pageSize": 10,
                                     "totalRecords": 2
                                 },
                                 "summary": {
                                     "totalBrands": 2
                                 }
                             }
                         }
            """;

    /**
     * Example for the 500 response, kept as a constant so the annotation below can use it.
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
     * Applies only to types, attaching the 500 response when placed on a controller class. Sibling
     * classes nest annotations with the same simple name, so the import selects which one applies.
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
     * Method-level bundle that describes, but does not bind, a SalesRequest body. It declares only
     * the 200 response; the 500 case comes from GlobalErrorResponse on the class.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(summary = GET_REVENUE_REPORT_SUMMARY, description = GET_REVENUE_REPORT_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(mediaType = "application/json",
                            schema = @Schema(implementation = SalesRequest.class),
                            examples = @ExampleObject(value = GET_REVENUE_REPORT_REQUEST_EXAMPLE))
            ),
            responses = {
                    @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200",
                            description = "Revenue report generated successfully",
                            content = @Content(mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_REVENUE_REPORT_RESPONSE_EXAMPLE))
                    )
            })
    public @interface GetRevenueReportOperation {
    }
}
