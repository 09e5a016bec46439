/*
 * Exposes one POST endpoint at /api/reports/patient-prescription that builds a patient and
 * prescription report from a SalesRequest body and a required reportType query parameter. The
 * handler needs the "create-report" permission, unlike the KPI endpoints, which check
 * "view-report". A denied caller gets a 403 with null data. Otherwise the body and report type go
 * unchanged to the service, the retrieval is logged, and the service's wrapper is returned with
 * 200.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.PatientPrescriptionSwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.PatientPrescriptionService;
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
@RequestMapping("/api/reports/patient-prescription") 
@Tag(name = "Patient and Prescription Reports APIs", description = "APIs for managing Patient and Prescription Reports")
@PatientPrescriptionSwagger.GlobalErrorResponse
public class PatientPrescriptionController {

	@Autowired
	private PatientPrescriptionService patientPrescriptionService;

	@Autowired
	private PermissionHelper permissionHelper;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Log path for this controller. It leaves out the "/api" prefix of the mapping.
	 */
	private static final String path = "/reports/patient-prescription";

	/**
	 * A missing reportType or an unreadable body is rejected by Spring during binding, before the
	 * permission check runs. The value of reportType is not checked here and only the service
	 * interprets it.
	 */
	@PatientPrescriptionSwagger.GetPatientPrescriptionReportOperation
	@PostMapping()
	public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPatientPrescriptionReport(
			@RequestBody SalesRequest salesRequest,
			@RequestParam (value = "reportType", required = true) String reportType) {

		if (!permissionHelper.hasPermission("create-report")) {
			createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
			return ResponseEntity.status(HttpStatus.FORBIDDEN)
					.body(new ApiResponseStructure<Map<String, Object>>("error", HttpStatus.FORBIDDEN.value(),
							"Forbidden: You do not have the required permission. Please contact the administration.", null));
		}

		// Reached only after the permission check passes, so a denied request causes no report
		// work.
		ApiResponseStructure<Map<String, Object>> response = patientPrescriptionService
				.getPatientPrescriptionReport(salesRequest, reportType);

		createLogger.createLogger("application", path, "POST", "Data retrieved.", "");

		return ResponseEntity.ok(response);
	}
}
