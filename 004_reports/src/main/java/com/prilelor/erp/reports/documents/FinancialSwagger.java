/*
 * Supplies the OpenAPI text for the financial report endpoint as String constants and packs it
 * into two runtime annotations, one for a controller class and one for a handler method. The
 * method annotation links the SalesRequest schema and the request example to the request body, and
 * the response example to a 200 response. The class annotation contributes a 500 response that
 * uses the error example. Every text these annotations use is a static final String literal, since
 * annotation attributes accept only compile-time constants.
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
 * This class provides Swagger documentation for the Financial report operations.
 */
public class FinancialSwagger {

	/**
	 * Summary and description shown for the financial report operation in the generated
	 * documentation.
	 */
	public static final String GET_SUPPLIER_REPORT_SUMMARY = "Generate financial report";

	public static final String GET_SUPPLIER_REPORT_DESCRIPTION = "Generates a financial report based on the sales data and the specified report type.";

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
	 * Worked numbers from this example: tax_collected in the row is 18% of total_revenue (413.0 ×
	 * 0.18 = 74.34). In the summary, totalPaymentsReceived equals totalRevenue minus
	 * totalTaxCollected (29264.0 − 5267.52 = 23996.48). The pagination turns 49 records at
	 * pageSize 10 into totalPages 5. The null product, category and brand fields show that a row
	 * may lack those details.
	 */
	public static final String GET_SUPPLIER_REPORT_RESPONSE_EXAMPLE = """
			    {
			                 "status": "Success",
			                 "meta": {
			                     "code": 200,
			                     "details": "Data retrieved.",
			                     "timestamp": "2025-01-28T20:17:58.2074464"
			                 },
			                 "data": {
			                     "module": "financial",
			                     "reportType": "revenueReport",
			                     "startDate": "2025-01-01",
			                     "endDate": "2025-12-31",
			                     "reportData": [
			                         {
			                             "sale_id": 38,
			                             "sale_item_id": 44,
			                             "total_revenue": 413.0,
			                             "tax_collected": 74.340,
			                             "payment_method": "debit_card",
			                             "sale_date": "2025-01-12T16:06:17.296751",
			                             "product_id": 20,
			                             "product_name": null,
			                             "category_id": null,
			                             "category_name": null,
			                             "brand_id": null,
			                             "brand_name": null
			                         }
			                     ],
			                     "column": {
			                         "sale_id": "SALE ID",
			                         "sale_item_id": "SALE ITEM ID",
			                         "total_revenue": "TOTAL REVENUE",
			                         "tax_collected": "TAX COLLECTED",
			                         "payment_method": "PAYMENT METHOD",
			                         "sale_date": "SALE DATE",
			                         "product_id": "PRODUCT ID",
			                         "product_name": "PRODUCT NAME",
			                         "category_id": "CATEGORY ID",
			                         "category_name": "CATEGORY NAME",
			                         "brand_id": "BRAND ID",
			                         "brand_name": "BRAND NAME"
			                     },
			                     "pagination": {
			                         "currentPage": 1,
			                         "totalPages": 5,
			                         "pageSize": 10,
			                         "totalRecords": 49
			                     },
			                     "summary": {
			                         "totalRevenue": 29264.0,
			                         "totalTaxCollected": 5267.520,
			                         "totalPaymentsReceived": 23996.480
			                     }
			                 }
			             }
			""";

	/**
	 * Identical in text to the audit-compliance error example; each documentation class keeps its
	 * own copy.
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
	 * A TYPE target and RUNTIME retention: it annotates classes only and stays readable by
	 * reflection, where the documentation generator looks for the nested ApiResponse.
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/json", examples = @ExampleObject(INTERNAL_SERVER_ERROR_RESPONSE)))
	public @interface GlobalErrorResponse {
	}

	/**
	 * Bundles the full Operation for a handler method with SalesRequest as the request schema.
	 * Only a 200 response is declared here; the 500 is documented by GlobalErrorResponse when the
	 * controller class carries it.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = GET_SUPPLIER_REPORT_SUMMARY, description = GET_SUPPLIER_REPORT_DESCRIPTION, requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = SalesRequest.class), examples = @ExampleObject(GET_SUPPLIER_REPORT_REQUEST_EXAMPLE))), responses = @ApiResponse(responseCode = "200", description = "Financial report generated successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(GET_SUPPLIER_REPORT_RESPONSE_EXAMPLE))))
	public @interface GetSupplierReportOperation {
	}
}
