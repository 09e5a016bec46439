/*
 * Exposes one POST endpoint for financial reports. The handler checks the create-report
 * permission, then hands the request body and reportType to the financial service and returns its
 * envelope as a 200. A caller without the permission receives a 403 envelope with null data and an
 * error log entry tagged validation, and a successful call writes an application log entry. A
 * missing reportType is rejected with 400 by the global exception handler before this code runs.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.FinancialSwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.FinancialService;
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
@RequestMapping("/api/reports/financial")
@FinancialSwagger.GlobalErrorResponse
@Tag(name = "Financial Reports APIs", description = "APIs for managing Financial Reports")
public class FinancialController
{
    @Autowired
    private FinancialService financialService;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/reports/financial";

    @FinancialSwagger.GetSupplierReportOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierReport(@RequestBody SalesRequest salesRequest,
                                                                                       @RequestParam(value = "reportType", required = true) String reportType) {
        // The permission check comes first so a denied caller never triggers a report query.
        if (!permissionHelper.hasPermission("create-report")) {
            createLogger.createLogger("error", "/reports/financial", "POST",
                    "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
            // The forbidden reply uses the same envelope layout as other errors, with the numeric
            // status repeated inside the body.
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                            "Forbidden: You do not have the required permission. Please contact the administration.", null));
        }

        // reportType goes to the service unchanged, and the service decides which financial report
        // to build from it.
        ApiResponseStructure<Map<String, Object>> response = financialService.getFinancialReport(salesRequest, reportType);
        createLogger.createLogger("application", "/reports/financial", "POST", "Data retrieved.", "");
        // The HTTP status is fixed at 200 here whatever the envelope holds; the success log is
        // written only after the service returns without throwing.
        return ResponseEntity.ok(response);
    }
}
