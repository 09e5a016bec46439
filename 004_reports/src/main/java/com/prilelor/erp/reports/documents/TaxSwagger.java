/*
 * Supplies the OpenAPI documentation for the tax report endpoint as constant strings and two
 * annotation types built from them. The method-level annotation documents the request and success
 * response, and the type-level one adds a 500 response for the controller it is placed on. The tax
 * request body is documented with the SalesRequest schema, the same one used for the sales
 * endpoint.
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
 * Namespace for constants and nested annotations only. Its GlobalErrorResponse is separate from
 * the same-named types in the sibling documentation classes.
 */
public class TaxSwagger {

    /**
     * Used by GetTaxReportOperation for its summary and, with the next constant, its description.
     */
    public static final String GET_TAX_REPORT_SUMMARY = "Retrieve Tax Report";
    public static final String GET_TAX_REPORT_DESCRIPTION = "Generates a tax report based on the provided sales request and report type.";

    /**
     * Request sample shown beside the SalesRequest schema; the text block has its common
     * indentation stripped and ends with a newline.
     */
    public static final String GET_TAX_REPORT_REQUEST_EXAMPLE = """
                    {
                                "startDate": "2025-01-01",
                                "endDate": "2025-12-31",
                                "conditions": [],
                                "page": 0,
                                "size": 10
                     }
                """;

    /**
     * Sample 200 response with one row per sale, giving tax type and amount collected. The numbers
     * agree with each other: totalPages 5 is 49 records split into pages of 10, rounded up, and
     * totalTaxesCollected 5267.520 equals gstCollected 5267.520 plus vatCollected 0. Keep these
     * figures consistent if the sample is edited, since nothing computes them.
     */
    public static final String GET_TAX_REPORT_RESPONSE_EXAMPLE = """
                {
                             "status": "Success",
                             "meta": {
                                 "code": 200,
                                 "details": "Data retrieved.",
                                 "timestamp": "2025-01-28T20:19:08.1445849"
                             },
                             "data": {
                                 "module": "tax",
                                 "reportType": "gstVatSummary",
                                 "startDate": "2025-01-01",
                                 "endDate": "2025-12-31",
                                 "reportData": [
                                     {
                                         "sale_id": 38,
                                         "tax_type": "GST",
                                         "tax_collected": 74.340,
                                         "sale_date": "2025-01-12T16:06:17.296751"
                                     }
                                 ],
                                 "column": {
                                     "sale_id": "SALES ID",
                                     "tax_type": "TAX TYPE",
                                     "tax_collected": "TAX COLLECTED",
                                     "sale_date": "SALE DATE"
                                 },
                                 "pagination": {
                                     "currentPage": 1,
                                     "totalPages": 5,
                                     "pageSize": 10,
                                     "totalRecords": 49
                                 },
                                 "summary": {
                                     "totalTaxesCollected": 5267.520,
                                     "gstCollected": 5267.520,
                                     "vatCollected": 0
                                 }
                             }
                         }
            """;

    /**
     * 500 body used by GlobalErrorResponse, with a message in meta instead of details and
     * timestamp.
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

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(summary = GET_TAX_REPORT_SUMMARY, description = GET_TAX_REPORT_DESCRIPTION, requestBody = @RequestBody(content = {
            @Content(mediaType = "application/json", schema = @Schema(implementation = SalesRequest.class), examples = {
                    @ExampleObject(value = GET_TAX_REPORT_REQUEST_EXAMPLE)
            })
    }), responses = {
            @ApiResponse(responseCode = "200", description = "Tax report generated successfully", content = {
                    @Content(mediaType = "application/json", examples = {
                            @ExampleObject(value = GET_TAX_REPORT_RESPONSE_EXAMPLE)
                    })
            })
    })
    public @interface GetTaxReportOperation {
    }
}
