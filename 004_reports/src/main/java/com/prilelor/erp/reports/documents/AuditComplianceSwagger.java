/*
 * Holds the OpenAPI documentation for the audit-compliance report endpoint as String constants,
 * plus two runtime-retained annotations that bundle those texts. GlobalErrorResponse goes on a
 * controller class to add a documented 500 response. GetAuditComplianceReportOperation goes on a
 * handler method to describe its SalesRequest body and its 200 response. The texts are
 * compile-time String constants because Java accepts only such constants as annotation attribute
 * values.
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
 * This class contains Swagger-related information for Audit Compliance report generation.
 */

public class AuditComplianceSwagger {

	public static final String GET_AUDIT_COMPLIANCE_REPORT_SUMMARY = "Get Audit Compliance Report";

	public static final String GET_AUDIT_COMPLIANCE_REPORT_DESCRIPTION = "Generates an audit and compliance report based on the given sales request and report type.";

	/**
	 * The compiler strips the three tabs this text block shares with its closing delimiter, and
	 * the extra spaces that remain do not change the JSON. The example sends a date range, an
	 * empty conditions list, and page 0 with size 10.
	 */
	public static final String GET_AUDIT_COMPLIANCE_REQUEST_EXAMPLE = """
			    {
			                "startDate": "2025-01-01",
			                "endDate": "2025-12-31",
			                "conditions": [],
			                "page": 0,
			                "size": 10
			     }
			""";

	/**
	 * In this example row, discrepancy equals inventory_quantity minus received_quantity: 135 -
	 * 691 = -556. The column map pairs each reportData key with an upper-case heading. The
	 * pagination block reports currentPage 1 for the request example's page 0.
	 */
	public static final String GET_AUDIT_COMPLIANCE_RESPONSE_EXAMPLE = """
			    {
			                 "status": "Success",
			                 "meta": {
			                     "code": 200,
			                     "details": "Data retrieved.",
			                     "timestamp": "2025-01-28T20:16:34.7493285"
			                 },
			                 "data": {
			                     "module": "audit-compliance",
			                     "reportType": "inventoryAudit",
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
			                             "inventory_quantity": 135,
			                             "received_quantity": 691,
			                             "discrepancy": -556
			                         }
			                     ],
			                     "column": {
			                         "product_id": "PRODUCT ID",
			                         "product_name": "PRODUCT NAME",
			                         "category_id": "CATEGORY ID",
			                         "category_name": "CATEGORY NAME",
			                         "brand_id": "BRAND ID",
			                         "brand_name": "BRAND NAME",
			                         "inventory_quantity": "INVENTORY QUANTITY",
			                         "received_quantity": "RECEIVED QUANTITY",
			                         "discrepancy": "DISCREPANCY"
			                     },
			                     "pagination": {
			                         "currentPage": 1,
			                         "totalPages": 1,
			                         "pageSize": 10,
			                         "totalRecords": 2
			                     }
			                 }
			             }
			""";

	/**
	 * Used by the 500 response of GlobalErrorResponse; unlike the success example, it carries
	 * meta.message rather than meta.details.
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
	 * The TYPE target lets this annotate only classes and interfaces. RUNTIME retention keeps it
	 * visible to reflection, where an OpenAPI scanner must find the nested ApiResponse.
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/json", examples = @ExampleObject(INTERNAL_SERVER_ERROR_RESPONSE)))
	public @interface GlobalErrorResponse {
	}

	/**
	 * Method-level counterpart that wraps a full Operation with SalesRequest as the request
	 * schema. A handler annotated with it gets the summary, description, body example and 200
	 * example without repeating them.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = GET_AUDIT_COMPLIANCE_REPORT_SUMMARY, description = GET_AUDIT_COMPLIANCE_REPORT_DESCRIPTION, requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = SalesRequest.class), examples = @ExampleObject(GET_AUDIT_COMPLIANCE_REQUEST_EXAMPLE))), responses = @ApiResponse(responseCode = "200", description = "Audit Compliance Report generated successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(GET_AUDIT_COMPLIANCE_RESPONSE_EXAMPLE))))
	public @interface GetAuditComplianceReportOperation {
	}
}
