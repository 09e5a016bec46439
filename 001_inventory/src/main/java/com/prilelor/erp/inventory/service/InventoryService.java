package com.prilelor.erp.inventory.service;

import com.prilelor.erp.inventory.model.Batch;
import com.prilelor.erp.inventory.model.Inventory;
import com.prilelor.erp.inventory.repository.BatchRepository;
import com.prilelor.erp.inventory.repository.InventoryRepository;
import com.prilelor.erp.inventory.utility.CreateLogger;
import com.prilelor.erp.inventory.utility.JwtRequestUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class InventoryService {

    @Autowired
    private InventoryRepository inventoryRepository;

    @Autowired
    private BatchRepository batchRepository;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private RestTemplate restTemplate;

    @Value("${product.api}")
    private String productAPI;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/inventories";

    /**
     * Builds one page of the tenant's inventory, joined with product details from the product
     * service. Pages are zero-based. The response holds "items" (the page), "page" (the page served,
     * after the clamp) and "total" (the count after filters and search).
     */
    public Map<String, Object> getAllInventories(int page, int size, Long productId, Long brandId, Long categoryId, String search) {
        String tenantName = jwtRequestUtils.getTenantName();

        // Pagination: clamp the requested page to the last page
        long totalRecords = inventoryRepository.findAllByTenant(Pageable.unpaged(), tenantName).size();
        // Last zero-based page index. Example: 25 records and size 10 give ceil(2.5) - 1 = 2. With
        // no records this is -1.
        int maxPage = (int) Math.ceil((double) totalRecords / size) - 1;

        // The guard skips the clamp when the tenant has no inventory, so the page stays as
        // requested. The count covers every tenant inventory, taken before the product filters and
        // search narrow the list.
        if (page > maxPage && maxPage >= 0) {
            page = maxPage;
        }

        List<Inventory> inventories = inventoryRepository.findAllByTenant(Pageable.unpaged(), tenantName);

        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);

        // Fetch the whole product catalogue from the product service, 1000 products a page (its pages
        // are 1-based) until a page comes back short. Inventories whose product is not in it are
        // dropped by the id filter below.
        List<Map<String, Object>> products = new ArrayList<>();
        for (int productPage = 1; ; productPage++) {
            Map<String, Object> productData = restTemplate.exchange(productAPI + "?page=" + productPage + "&size=1000", HttpMethod.GET, entity, Map.class).getBody();

            // Expects the body to be {"data": {"items": [...]}}.
            List<Map<String, Object>> pageItems = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");
            products.addAll(pageItems);
            if (pageItems.size() < 1000) {
                break;
            }
        }

        // Pre-filter products based on productId, brandId, and categoryId
        List<Map<String, Object>> filteredProducts = products.stream()
                .filter(product -> {
                    // IDs are compared as strings, so a JSON number of any Java type equals the
                    // Long parameter. A null filter matches every product.
                    boolean matchesProduct = (productId == null) || (product.get("id") != null && product.get("id").toString().equals(productId.toString()));
                    boolean matchesBrand = (brandId == null) || (product.get("brand_id") != null && product.get("brand_id").toString().equals(brandId.toString()));
                    boolean matchesCategory = (categoryId == null) || (product.get("category_id") != null && product.get("category_id").toString().equals(categoryId.toString()));
                    return matchesProduct && matchesBrand && matchesCategory;
                })
                .collect(Collectors.toList());

        // Extract IDs of filtered products
        List<Long> filteredProductIds = filteredProducts.stream()
                .map(product -> Long.valueOf(product.get("id").toString()))
                .collect(Collectors.toList());

        // Filter inventories based on filtered product IDs
        List<Inventory> filteredInventories = inventories.stream()
                .filter(inventory -> filteredProductIds.contains(inventory.getProduct_id()))
                .collect(Collectors.toList());

        // Map inventories to response format
        List<Map<String, Object>> result = filteredInventories.stream().map(inventory -> {
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("product_id", inventory.getProduct_id());
            itemData.put("total_quantity", inventory.getTotal_quantity());

            // If no product matches, the item keeps only product_id and total_quantity.
            Map<String, Object> exactProduct = filteredProducts.stream()
                    .filter(product -> product.get("id").toString().equals(inventory.getProduct_id().toString()))
                    .findFirst()
                    .orElse(null);

            if (exactProduct != null) {
                itemData.put("product_name", exactProduct.get("name"));
                itemData.put("brand_id", exactProduct.get("brand_id"));
                itemData.put("brand_name", exactProduct.get("brand_name"));
                itemData.put("category_id", exactProduct.get("category_id"));
                itemData.put("category_name", exactProduct.get("category_name"));
                itemData.put("unit_price", exactProduct.get("selling_price"));
                itemData.put("tax_id", exactProduct.get("tax_id"));
                itemData.put("tax_rate", exactProduct.get("tax_rate"));
                itemData.put("hsn_code", exactProduct.get("hsn_code"));
            }

            return itemData;
        }).collect(Collectors.toList());

        // Apply search
        if (search != null && !search.trim().isEmpty()) {
            // The keyword is lowercased but not trimmed. Absent fields become "null" through
            // String.valueOf, and quantity is a substring match, so "5" matches 15 and 50.
            String keyword = search.toLowerCase();
            result = result.stream()
                    .filter(item -> String.valueOf(item.get("product_name")).toLowerCase().contains(keyword) ||
                            String.valueOf(item.get("brand_name")).toLowerCase().contains(keyword) ||
                            String.valueOf(item.get("category_name")).toLowerCase().contains(keyword) ||
                            String.valueOf(item.get("total_quantity")).contains(keyword))
                    .collect(Collectors.toList());
        }

        // Clamp again to the last page of the filtered and searched list
        int lastPage = (int) Math.ceil((double) result.size() / size) - 1;
        if (page > lastPage && lastPage >= 0) {
            page = lastPage;
        }

        // Apply pagination manually
        int start = page * size;
        // Only an empty result leaves start past end (page 2, size 10: start 20, end 0), so the
        // page is empty.
        // subList returns a view backed by result.
        int end = Math.min(start + size, result.size());
        List<Map<String, Object>> paginatedResult = new LinkedList<>();

        if (start <= end) {
            paginatedResult = result.subList(start, end);
        }

        Map<String, Object> response = new LinkedHashMap<>();
        response.put("items", paginatedResult);
        response.put("page", page);
        // Total is the filtered count, not the size of this page.
        response.put("total", result.size());
        return response;
    }

    /**
     * The id is a product id. Returns every batch of that product for the caller's tenant.
     */
    public List<Batch> getBatchById(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return batchRepository.findByProductIdANDTenant(id, tenantName);
    }
}
