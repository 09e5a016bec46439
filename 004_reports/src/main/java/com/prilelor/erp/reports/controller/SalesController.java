/*
 * Exposes one POST endpoint at /api/reports/sales that builds a sales report from a SalesRequest
 * body and a required reportType query parameter. The request must pass the "create-report"
 * permission check, or it ends with a 403 carrying an error status and null data. Otherwise the
 * body and report type go unchanged to the sales service, the retrieval is logged, and the
 * service's wrapper is returned with status 200.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.SalesSwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.SalesService;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/reports/sales") 
@Tag(name = "Sales Reports APIs", description = "APIs for managing Sales Reports")
@SalesSwagger.GlobalErrorResponse
public class SalesController {

	@Autowired
	private SalesService salesService;

	@Autowired
	private PermissionHelper permissionHelper;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Path recorded in both log calls. It omits the "/api" prefix of the mapping.
	 */
	private static final String path = "/reports/sales";

	/**
	 * Both inputs are bound by Spring before this method runs. A missing reportType or an
	 * unparseable body ends the request there, before the permission check.
	 */
	@SalesSwagger.GetSalesReportOperation
	@PostMapping()
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSalesReport(
			@RequestBody SalesRequest salesRequest, 
			@RequestParam (value = "reportType", required = true) String reportType) {

		if (!permissionHelper.hasPermission("create-report")) {
			createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		// Nothing in reportType or the body is checked here. The service decides how each report
		// type is handled, and its wrapper is sent as 200 whatever status it carries.
		ApiResponseStructure<Map<String, Object>> response = salesService.getSalesReport(salesRequest, reportType);
		createLogger.createLogger("application", path, "POST", "Data retrieved.", "");
		return ResponseEntity.ok(response);
	}
}
