/*
 * Turns one tenant's inventory rows into plain maps that hold only product id and total quantity.
 * There is no product lookup, filtering or paging. The tenant name comes from the caller, not from
 * a request token.
 */
package com.prilelor.erp.inventory.service;

import com.prilelor.erp.inventory.model.Inventory;
import com.prilelor.erp.inventory.repository.InventoryRepository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class PublicInventoryService {

    @Autowired
    private InventoryRepository inventoryRepository;

    public List<Map<String, Object>> getInventoriesByTenant(String tenantName) {
        List<Inventory> inventories = inventoryRepository.findAllByTenant(Pageable.unpaged(), tenantName);

        // Map to API response format (no product details)
        return inventories.stream().map(inventory -> {
            // Each Inventory row becomes one insertion-ordered map with product_id first, then
            // total_quantity.
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("product_id", inventory.getProduct_id());
            itemData.put("total_quantity", inventory.getTotal_quantity());
            return itemData;
        }).collect(Collectors.toList());
    }
}
