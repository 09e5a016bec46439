/*
 * Returns every inventory item the service reports for the tenant named in the query string,
 * together with a count, under /api/public/inventories. Unlike the other controllers here, it
 * makes no permission check and writes no log entries. Any exception from the service becomes a
 * 400 carrying its message.
 */
package com.prilelor.erp.inventory.controller;

import com.prilelor.erp.inventory.service.PublicInventoryService;
import com.prilelor.erp.inventory.utility.ApiResponseStructure;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/public")
public class PublicInventoryController {

    @Autowired
    private PublicInventoryService publicInventoryService;

    /**
     * tenant is required, so Spring rejects a request without it before this method runs.
     */
    @GetMapping("/inventories")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getInventoriesByTenant(
            @RequestParam(value = "tenant", required = true) String tenant) {

        try {
            List<Map<String, Object>> items = publicInventoryService.getInventoriesByTenant(tenant);

            Map<String, Object> data = new LinkedHashMap<>();
            // total is the size of the returned list, not a paged count; a null list throws here
            // and yields a 400.
            data.put("total", items.size());
            data.put("items", items);

            return ResponseEntity.ok(new ApiResponseStructure<>("success", HttpStatus.OK.value(),
                    "Inventories retrieved successfully.", data));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }
}
