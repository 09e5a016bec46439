/*
 * Exposes one POST endpoint at /api/reports/purchase that turns a PurchaseRequest body plus a
 * required reportType query parameter into a purchase report. The caller must hold
 * "create-report". If not, a 403 is returned with an error status and null data, and the service
 * is not called. If so, both inputs go unchanged to the purchase service, a success entry is
 * logged, and the service's wrapper is sent back with status 200.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.PurchaseSwagger;
import com.prilelor.erp.reports.requestmodel.PurchaseRequest;
import com.prilelor.erp.reports.service.PurchaseService;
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
@RequestMapping("/api/reports/purchase") 
@Tag(name = "Purchase Reports APIs", description = "APIs for managing Purchase Reports")
@PurchaseSwagger.GlobalErrorResponse
public class PurchaseController {

	@Autowired
	private PurchaseService purchaseService;

	@Autowired
	private PermissionHelper permissionHelper;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Used as the path argument of both log calls. It does not include the "/api" prefix.
	 */
	private static final String path = "/reports/purchase";

	/**
	 * Spring must bind the body and the required reportType before the method runs, so a request
	 * missing either never reaches the permission check.
	 */
	@PurchaseSwagger.GetPurchaseReportOperation
	@PostMapping
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPurchaseReport(
			@RequestBody PurchaseRequest purchaseRequest,
			@RequestParam (value = "reportType", required = true) String reportType) {

		if (!permissionHelper.hasPermission("create-report")) {
			createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		// The controller does not validate the request body or the report type. Any rejection of
		// unknown values happens inside the service, and its result is sent as 200 regardless of
		// its inner status.
		ApiResponseStructure<Map<String, Object>> response = purchaseService.getPurchaseReport(purchaseRequest, reportType);
		createLogger.createLogger("application", path, "POST", "Data retrieved.", "");
		return ResponseEntity.ok(response);
	}
}
