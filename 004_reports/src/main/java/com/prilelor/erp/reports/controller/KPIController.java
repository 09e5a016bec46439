/*
 * Serves nine read-only GET endpoints under /api/kpi, each returning key figures for one reporting
 * area: sales, purchase, supplier, tax, patient prescription, financial, inventory, audit
 * compliance and revenue. Every handler follows the same order. Spring binds the optional
 * start-date and end-date query parameters, the handler checks the "view-report" permission, and
 * it then passes both dates unchanged to the matching service's getKPIData and logs the retrieval.
 * A denied caller gets a 403 whose body has an error status and null data, and the service is
 * never called. On success the service's wrapper is returned unchanged inside a 200 reply.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.KPISwagger;
import com.prilelor.erp.reports.service.AuditComplianceService;
import com.prilelor.erp.reports.service.FinancialService;
import com.prilelor.erp.reports.service.InventoryService;
import com.prilelor.erp.reports.service.PatientPrescriptionService;
import com.prilelor.erp.reports.service.PurchaseService;
import com.prilelor.erp.reports.service.RevenueService;
import com.prilelor.erp.reports.service.SalesService;
import com.prilelor.erp.reports.service.SupplierService;
import com.prilelor.erp.reports.service.TaxService;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDate;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level error-response annotation and tag cover all nine handlers, and each handler adds
 * its own operation annotation from the same documentation holder.
 */
@RestController
@RequestMapping("/api/kpi")
@Tag(name = "KPI Reports APIs", description = "APIs for managing KPI Display Reports")
@KPISwagger.GlobalErrorResponse
public class KPIController {

	/**
	 * Each service field is injected by Spring and used by exactly one handler, only through
	 * getKPIData(fromDate, toDate).
	 */
	@Autowired
	private SalesService salesService;

	@Autowired
	private PurchaseService purchaseService;

	@Autowired
	private SupplierService supplierService;

	@Autowired
	private TaxService taxService;

	@Autowired
	private PatientPrescriptionService patientPrescriptionService;

	@Autowired
	private FinancialService financialService;

	@Autowired
	private InventoryService inventoryService;

	@Autowired
	private AuditComplianceService auditComplianceService;

	@Autowired
	private RevenueService revenueService;

	/**
	 * Shared by every handler for the permission check, which must run before any service call.
	 */
	@Autowired
	private PermissionHelper permissionHelper;

	/**
	 * Gets one log call per request: an entry with the "error" and "validation" arguments when
	 * permission is denied, or an "application" entry after data comes back.
	 */
	@Autowired
	private CreateLogger createLogger;

	/**
	 * Log path passed to every log call in this class. It is the same for all nine endpoints and
	 * leaves out the "/api" prefix of the request mapping, so a log entry alone does not show
	 * which KPI endpoint was called.
	 */
	private static final String path = "/kpi";

	/**
	 * Both query parameters are optional, so an absent one reaches the service as null. With
	 * ISO.DATE a value must be written as yyyy-MM-dd. Anything else fails conversion while Spring
	 * binds the parameters, so the request is rejected before this body and its permission check
	 * run.
	 */
	@KPISwagger.GetSalesKPIOperation
	@GetMapping("/sales")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSalesKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		// The check comes first so that a caller without permission causes no service work. If the
		// service call were moved above it, KPI data would be computed even for a denied request.
		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			// The 403 body uses the same wrapper type as the success path, with data set to null,
			// so clients read one response shape for both outcomes.
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		// The controller does not compare the two dates or look at the result. Any range checking,
		// or defaulting when a date is null, is left to the service.
		ApiResponseStructure<Map<String, Object>> response = salesService.getKPIData(fromDate, toDate);
		// Logged only after the service returns. If the service throws, no success entry is
		// written and the exception leaves the handler.
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		// Always answers 200 on this path, whatever status value the service placed inside its
		// wrapper.
		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow as the sales handler, delegating to the purchase service.
	 */
	@KPISwagger.GetPurchaseKPIOperation
	@GetMapping("/purchase")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPurchaseKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = purchaseService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow, delegating to the supplier service.
	 */
	@KPISwagger.GetSupplierKPIOperation
	@GetMapping("/supplier")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = supplierService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow, delegating to the tax service.
	 */
	@KPISwagger.GetTaxKPIOperation
	@GetMapping("/tax")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getTaxKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = taxService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow, delegating to the patient prescription service.
	 */
	@KPISwagger.GetPatientPrescriptionKPIOperation
	@GetMapping("/patient-prescription")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPatientPrescriptionKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = patientPrescriptionService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow, delegating to the financial service.
	 */
	@KPISwagger.GetFinancialKPIOperation
	@GetMapping("/financial")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getFinancialKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = financialService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow, delegating to the inventory service.
	 */
	@KPISwagger.GetInventoryKPIOperation
	@GetMapping("/inventory")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getInventoryKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = inventoryService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Same flow, delegating to the audit compliance service.
	 */
	@KPISwagger.GetAuditComplianceKPIOperation
	@GetMapping("/audit-compliance")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAuditComplianceKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = auditComplianceService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}

	/**
	 * Last of the nine handlers. It uses the same permission, logging and response steps and
	 * delegates to the revenue service.
	 */
	@KPISwagger.GetRevenueKPIOperation
	@GetMapping("/revenue")
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getRevenueKPI(
			@RequestParam(value = "start-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
			@RequestParam(value = "end-date", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

		if (!permissionHelper.hasPermission("view-report")) {
			createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.",
					"validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		ApiResponseStructure<Map<String, Object>> response = revenueService.getKPIData(fromDate, toDate);
		createLogger.createLogger("application", path, "GET", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}
}
