/*
 * Exposes one POST endpoint for audit and compliance reports. It checks the caller's create-report
 * permission, passes the body and reportType to the audit-compliance service, and returns that
 * service's envelope with status 200. A refused caller gets a 403 in the same envelope plus an
 * error log entry tagged validation, and a successful call writes an application log entry. A
 * request without reportType never reaches the method; the global handler answers it with a 400.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.AuditComplianceSwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.AuditComplianceService;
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
@RequestMapping("/api/reports/audit-compliance")
@AuditComplianceSwagger.GlobalErrorResponse
@Tag(name = "Audit and Compliance APIs", description = "APIs for managing audit & compliance Reports")
public class AuditComplianceController
{
    @Autowired
    private AuditComplianceService auditComplianceService;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/reports/audit-compliance";

    @AuditComplianceSwagger.GetAuditComplianceReportOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAuditComplianceReport(@RequestBody SalesRequest salesRequest,
                                                                                              @RequestParam(value = "reportType", required = true) String reportType) {
        // Checked before the service runs, so an unauthorized caller causes no report query.
        if (!permissionHelper.hasPermission("create-report")) {
            createLogger.createLogger("error", "/reports/audit-compliance", "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
            // The 403 sits both on the HTTP status and inside the body, with null data, which
            // matches the 400 envelope from the global handler.
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
        }

        // reportType is passed through unchanged; choosing among report variants happens in the
        // service.
        ApiResponseStructure<Map<String, Object>> response = auditComplianceService.getAuditComplianceReport(
                salesRequest, reportType);
        createLogger.createLogger("application", "/reports/audit-compliance", "POST", "Data retrieved.", "");
        // Always 200 on this path, whatever status the service put inside the envelope; the
        // success log runs only if the service returned normally.
        return ResponseEntity.ok(response);
    }
}
