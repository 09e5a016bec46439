/*
 * Exposes one POST endpoint at /api/reports/revenue that produces a revenue report from a
 * SalesRequest body and a required reportType query parameter. The handler first checks the
 * "create-report" permission and answers 403 with null data when it is missing. It then hands both
 * inputs unchanged to the revenue service's getRevenueReport, logs the retrieval, and wraps the
 * service result in a 200 reply.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.RevenueSwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.RevenueService;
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
@RequestMapping("/api/reports/revenue") 
@Tag(name = "Revenue Reports APIs", description = "APIs for managing Revenue Reports")
@RevenueSwagger.GlobalErrorResponse
public class RevenueController {

	@Autowired
	private RevenueService revenueService;

	@Autowired
	private PermissionHelper permissionHelper;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Path string written to the log for this endpoint, without the "/api" prefix.
	 */
	private static final String path = "/reports/revenue";

	/**
	 * Binding of the body and the required reportType happens before the body runs, so malformed
	 * or incomplete requests are refused without a permission check or a log entry from this
	 * method.
	 */
	@RevenueSwagger.GetRevenueReportOperation
	@PostMapping
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierReport(
			@RequestBody SalesRequest salesRequest,
			@RequestParam (value = "reportType", required = true) String reportType) {

		if (!permissionHelper.hasPermission("create-report")) {
			createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		// Only a successful return reaches the log line below. An exception from the service
		// propagates, and no "Data retrieved." entry is written.
		ApiResponseStructure<Map<String, Object>> response = revenueService.getRevenueReport(salesRequest, reportType);
		createLogger.createLogger("application", path, "POST", "Data retrieved.", "");
		return ResponseEntity.ok(response);
	}
}
