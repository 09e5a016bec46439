/*
 * Collects the OpenAPI documentation for the inventory report endpoint as compile-time String
 * constants for the summary, description and JSON examples. Two RUNTIME-retained annotations
 * reference those constants. GlobalErrorResponse adds a documented 500 response to any class that
 * carries it. GetSupplierReportOperation describes a handler method's SalesRequest body and its
 * 200 response, so that one annotation fully documents the method.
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
 * This class provides Swagger documentation for inventory reporting operations.
 */

public class InventorySwagger {

	public static final String GET_SUPPLIER_REPORT_SUMMARY = "Generate inventory report";

	public static final String GET_SUPPLIER_REPORT_DESCRIPTION = "Generates an inventory report based on sales data and the specified report type.";

	/**
	 * The compiler strips the tabs this text block shares with its closing delimiter, so only the
	 * extra spaces survive. The example asks for page 0 with size 10 and an empty conditions list.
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
	 * Unlike the audit-compliance example, each stockLevel row carries its own id and date, and
	 * the data adds a summary with totalQuantity and lowStockAlerts. totalRecords 2 at pageSize 10
	 * gives totalPages 1.
	 */
	public static final String GET_SUPPLIER_REPORT_RESPONSE_EXAMPLE = """
			    {
			                 "status": "Success",
			                 "meta": {
			                     "code": 200,
			                     "details": "Data retrieved.",
			                     "timestamp": "2025-01-28T20:24:52.4911156"
			                 },
			                 "data": {
			                     "module": "inventory",
			                     "reportType": "stockLevel",
			                     "startDate": "2025-01-01",
			                     "endDate": "2025-12-31",
			                     "reportData": [
			                         {
			                             "id": 35,
			                             "product_id": 17,
			                             "product_name": "Creatine",
			                             "category_id": 31,
			                             "category_name": "Tablet",
			                             "brand_id": 55,
			                             "brand_name": "ON ",
			                             "quantity": 135,
			                             "date": "2025-01-17T09:06:16.387445"
			                         }
			                     ],
			                     "column": {
			                         "id": "ID",
			                         "product_id": "PRODUCT ID",
			                         "product_name": "PRODUCT NAME",
			                         "category_id": "CATEGORY ID",
			                         "category_name": "CATEGORY NAME",
			                         "brand_id": "BRAND ID",
			                         "brand_name": "BRAND NAME",
			                         "quantity": "QUANTITY",
			                         "date": "DATE"
			                     },
			                     "pagination": {
			                         "currentPage": 1,
			                         "totalPages": 1,
			                         "pageSize": 10,
			                         "totalRecords": 2
			                     },
			                     "summary": {
			                         "totalQuantity": 234,
			                         "lowStockAlerts": 0
			                     }
			                 }
			             }
			""";

	/**
	 * Error example for the 500 response; it uses meta.message, whereas the success example uses
	 * meta.details and a timestamp.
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
	 * Its target limits it to types; RUNTIME retention lets the documentation scanner read its
	 * nested ApiResponse through reflection.
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/json", examples = @ExampleObject(INTERNAL_SERVER_ERROR_RESPONSE)))
	public @interface GlobalErrorResponse {
	}

	/**
	 * Method-level bundle with SalesRequest as the request schema. The only response declared is
	 * 200, and its example comes from the response constant above.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = GET_SUPPLIER_REPORT_SUMMARY, description = GET_SUPPLIER_REPORT_DESCRIPTION, requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = SalesRequest.class), examples = @ExampleObject(GET_SUPPLIER_REPORT_REQUEST_EXAMPLE))), responses = @ApiResponse(responseCode = "200", description = "Inventory report generated successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(GET_SUPPLIER_REPORT_RESPONSE_EXAMPLE))))
	public @interface GetSupplierReportOperation {
	}
}
