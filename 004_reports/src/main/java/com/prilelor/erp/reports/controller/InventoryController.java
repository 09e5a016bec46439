/*
 * Exposes one POST endpoint for inventory reports. The handler checks the create-report
 * permission, then passes the request body and reportType to the inventory service and returns its
 * envelope with status 200. A denied caller gets a 403 envelope with null data and an error log
 * entry tagged validation, and a successful call writes an application log entry. Requests lacking
 * reportType are answered with 400 by the global handler and never reach this method.
 */
package com.prilelor.erp.reports.controller;

import com.prilelor.erp.reports.documents.InventorySwagger;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.service.InventoryService;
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
@RequestMapping("/api/reports/inventory")
@InventorySwagger.GlobalErrorResponse
@Tag(name = "Inventory Reports APIs", description = "APIs for managing Inventory Reports")
public class InventoryController
{
    @Autowired
    private InventoryService inventoryService;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/reports/inventory";

    @InventorySwagger.GetSupplierReportOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierReport(@RequestBody SalesRequest salesRequest,
                                                                                       @RequestParam(value = "reportType", required = true) String reportType) {
        // Checked first so an unauthorized request does no database work.
        if (!permissionHelper.hasPermission("create-report")) {
            createLogger.createLogger("error", "/reports/inventory", "POST",
                    "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
            // The body repeats the 403 code and carries null data, the same layout the other
            // controllers use for this case.
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                            "Forbidden: You do not have the required permission. Please contact the administration.", null));
        }

        // The shared SalesRequest body and reportType go to the service unchanged, and the service
        // picks the report from them.
        ApiResponseStructure<Map<String, Object>> response = inventoryService.getInventoryReport(salesRequest, reportType);
        createLogger.createLogger("application", "/reports/inventory", "POST", "Data retrieved.", "");
        // Returns 200 regardless of the envelope's own status; the application log above is
        // skipped if the service throws.
        return ResponseEntity.ok(response);
    }
}
