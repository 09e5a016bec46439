/*
 * Accepts stock changes as POST bodies. The add endpoint hands a StockRequest to StockService and
 * returns no data, while reduce returns the list of maps that StockService.reduceStock produces.
 * Both handlers require the view-inventory permission and return 403 before the service is called
 * when it is absent. Outcomes are logged through CreateLogger under the /stock route label with
 * method POST. Any exception thrown inside a handler is logged and returned as a 400 carrying the
 * exception message.
 */
package com.prilelor.erp.inventory.controller;

import com.prilelor.erp.inventory.document.StockSwagger;
import com.prilelor.erp.inventory.requestmodel.StockRequest;
import com.prilelor.erp.inventory.service.StockService;
import com.prilelor.erp.inventory.utility.ApiResponseStructure;
import com.prilelor.erp.inventory.utility.CreateLogger;
import com.prilelor.erp.inventory.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/stock")
@Tag(name = "Stock APIs", description = "APIs for add and reduce stocks")
@StockSwagger.GlobalErrorResponse
public class StockController {

    @Autowired
    private StockService stockService;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Route label for log entries; the mapped base URL is /api/stock.
     */
    private static final String path = "/stock";

    /**
     * Adds the stock described by the request; the success response carries a null data field.
     */
    @PostMapping("/add")
    @StockSwagger.AddStockOperation
    public ResponseEntity<ApiResponseStructure<Void>> addStock(
            @RequestBody StockRequest stockRequest) {
        try {

            // Both handlers check view-inventory, the same permission the read endpoints in
            // InventoryController use.
            if (!permissionHelper.hasPermission("view-inventory")) {
                createLogger.createLogger("error", path, "POST",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // An exception from the service skips the success log and lands in the 400 branch
            // below.
            stockService.addStock(stockRequest);

            ApiResponseStructure<Void> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(),
                    "Stock added successfully", null);

            createLogger.createLogger("application", path, "POST", "Stock added successfully", "");

            return ResponseEntity.ok(response);

        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Reduces stock for the request and returns, as the data payload, the list of maps the service
     * produces.
     */
    @PostMapping("/reduce")
    @StockSwagger.ReduceStockOperation
    public ResponseEntity<ApiResponseStructure<List<Map<String, Object>>>> reduceStock(
            @RequestBody StockRequest stockRequest) {
        try {

            if (!permissionHelper.hasPermission("view-inventory")) {
                createLogger.createLogger("error", path, "POST",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // The list is returned exactly as the service builds it, with no column headers or
            // pagination.
            List<Map<String, Object>> batchData = stockService.reduceStock(stockRequest);

            ApiResponseStructure<List<Map<String, Object>>> response = new ApiResponseStructure<>("success",
                    HttpStatus.OK.value(), "Stock reduced successfully", batchData);

            createLogger.createLogger("application", path, "POST", "Stock reduced successfully", "");

            return ResponseEntity.ok(response);

        } catch (Exception e) {
            // Every exception is reported as 400, whatever its cause.
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

}
