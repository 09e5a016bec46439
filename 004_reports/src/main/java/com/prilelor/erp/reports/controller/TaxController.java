/*
 * Serves one POST endpoint that produces a tax report from a SalesRequest body and a required
 * reportType query parameter. The create-report permission is checked first, so a caller without
 * it gets a 403 and an error log entry, and TaxService is never reached. Otherwise
 * TaxService.getTaxReport builds the payload, an application log entry records the retrieval, and
 * the payload is returned with status 200.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.TaxSwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.TaxService;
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

/**
 * This controller manages tax-related reports.
 */
@RestController
@RequestMapping("/api/reports/tax")
@Tag(name = "Tax Reports APIs", description = "APIs for managing Tax Reports")
@TaxSwagger.GlobalErrorResponse
public class TaxController {
	/**
	 * These fields are injected by Spring, so they stay null if the controller is built with new
	 * outside the container.
	 */
	@Autowired
	private TaxService taxService;
	@Autowired
	private PermissionHelper permissionHelper;
	@Autowired
	private CreateLogger createLogger;
	private static final String path = "/reports/tax";

	@TaxSwagger.GetTaxReportOperation
	@PostMapping
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierReport(
			@RequestBody SalesRequest salesRequest,
			@RequestParam(value = "reportType", required = true) String reportType) {
		if (!permissionHelper.hasPermission("create-report")) {
			createLogger.createLogger("error", path, "POST",
					"Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			// Built with the same ApiResponseStructure type as the success path. It carries status
			// "error", code 403, the same message that was just logged, and null data.
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.",
							null));
		}
		ApiResponseStructure<Map<String, Object>> response = taxService.getTaxReport(salesRequest, reportType);
		createLogger.createLogger("application", path, "POST", "Data retrieved.", "");
		return ResponseEntity.ok(response);

	}

}
