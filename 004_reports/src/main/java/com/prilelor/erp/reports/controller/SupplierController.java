/*
 * Exposes one POST endpoint that returns a supplier report for a PurchaseRequest body and a
 * required reportType query parameter. Each call first asks PermissionHelper for the create-report
 * permission. On refusal it logs a validation error and answers 403 without calling
 * SupplierService. Otherwise it passes both inputs to SupplierService.getPurchaseReport, logs the
 * retrieval and returns the service's result unchanged inside a 200 response.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.SupplierSwagger;
import com.prilelor.erp.reports.requestmodel.PurchaseRequest;
import com.prilelor.erp.reports.service.SupplierService;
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
 * REST controller for handling supplier-related operations.
 */
@RestController
@RequestMapping("/api/reports/supplier")
@Tag(name = "Supplier Reports APIs", description = "APIs for managing Supplier Reports")
@SupplierSwagger.GlobalErrorResponse
public class SupplierController {
	@Autowired
	private SupplierService supplierService;

	@Autowired
	private PermissionHelper permissionHelper;

	@Autowired
	private CreateLogger createLogger;
	/**
	 * Path label handed to CreateLogger on each log call; it omits the /api prefix used by the
	 * request mapping.
	 */
	private static final String path = "/reports/supplier";

	/**
	 * Spring rejects a request that lacks reportType before this body runs, so reportType is never
	 * null inside the method.
	 */
	@SupplierSwagger.GetSupplierReportOperation
	@PostMapping
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierReport(
			@RequestBody PurchaseRequest purchaseRequest,
			@RequestParam(value = "reportType", required = true) String reportType) {
		if (!permissionHelper.hasPermission("create-report")) {
			createLogger.createLogger("error", path, "POST",
					"Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.",
							null));
		}
		// Once the service returns normally, the HTTP status is 200 whatever status the returned
		// ApiResponseStructure carries inside it.
		ApiResponseStructure<Map<String, Object>> response = supplierService.getPurchaseReport(purchaseRequest,
				reportType);
		createLogger.createLogger("application", path, "POST", "Data retrieved.", "");
		return ResponseEntity.ok(response);

	}

}
