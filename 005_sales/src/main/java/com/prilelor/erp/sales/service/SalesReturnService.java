/*
 * Records returns against earlier sales for the caller's tenant and lists them. createSalesReturn
 * checks the request against the original sale items and the quantities already returned, builds
 * the return with a prorated price per item and saves it. Only after the save does it post one
 * stock-addition request per item, forwarding the caller's authorization headers. Listing chooses
 * a numeric search, a reason search or a plain tenant listing from the search text, and validation
 * errors are logged through CreateLogger before being thrown.
 */
package com.prilelor.erp.sales.service;

import com.prilelor.erp.sales.model.Sales;
import com.prilelor.erp.sales.model.SalesItem;
import com.prilelor.erp.sales.model.SalesReturn;
import com.prilelor.erp.sales.model.SalesReturnItem;
import com.prilelor.erp.sales.repository.SalesRepository;
import com.prilelor.erp.sales.repository.SalesReturnItemRepository;
import com.prilelor.erp.sales.repository.SalesReturnRepository;
import com.prilelor.erp.sales.requestmodel.SalesReturnItemRequest;
import com.prilelor.erp.sales.requestmodel.SalesReturnRequest;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.JwtRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SalesReturnService {

    @Autowired
    private SalesReturnRepository salesReturnRepository;
    @Autowired
    private SalesRepository salesRepository;
    @Autowired
    private SalesReturnItemRepository salesReturnItemRepository;
    @Autowired
    private RestTemplate restTemplate;
    
    @Value("${add.stock.api}")
    private  String addStockAPI;
    
    @Value("${reduce.stock.api}")
    private   String  reduceStockAPI;
    
    @Autowired
	private JwtRequestUtils jwtRequestUtils;
    
    @Autowired
    private CreateLogger createLogger;
    
    /**
     * Path label written into every log entry made here.
     */
    private static final String path = "/sales-return";

    /**
     * Returns a 1-based page of the tenant's returns, newest first; null or blank search text
     * lists them all.
     */
    public Page<SalesReturn> getAllSalesReturns(int page, int size, String search) {
        String tenantName = jwtRequestUtils.getTenantName();
        PageRequest request = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));

        if (search != null && !search.trim().isEmpty()) {
            // Only unsigned digits with an optional decimal part count as numeric, so "-5" or
            // "1e3" go to the reason search.
            search = search.trim();

            // numeric
            if (search.matches("\\d+(\\.\\d+)?")) {
                // The text "42" sets both ids to 42 and the amount to 42.0, while "12.5" leaves
                // both ids null and sets only the amount; a digit string too long for a long
                // leaves the ids null through the ignored exception.
                Long id = null;
                Long saleId = null;
                Double amount = null;

                if (!search.contains(".")) {
                    try {
                        id = Long.parseLong(search);
                        saleId = id;
                    } catch (Exception ignored) {}
                }

                try {
                    amount = Double.parseDouble(search);
                } catch (Exception ignored) {}
                
                return salesReturnRepository.searchByNumbers(tenantName, id, saleId, amount, request);
            }
            else {
            	// Any other text is matched against the reason by the repository query.
            	return salesReturnRepository.searchByReason(tenantName, search, request);
            }
        }

        return salesReturnRepository.findAllByTenant(request, tenantName);
    }

    /**
     * Creates a return for a sale of the caller's tenant; a missing sale, a fully returned
     * product, an unknown or service item, or an excess quantity fails with
     * ResourceNotFoundException before anything is saved.
     */
    public SalesReturn createSalesReturn(SalesReturnRequest salesReturnRequest) {
    	
    	HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
    	String tenantName = jwtRequestUtils.getTenantName();
    	String userId = jwtRequestUtils.getUserId();
    	
    	Sales existingSales = salesRepository.findByIdAndTenant(salesReturnRequest.getSales_id(), tenantName)
                .orElseThrow(() -> new ResourceNotFoundException("Sales not found with id: " + salesReturnRequest.getSales_id()));
    	
        // Quantities already returned per product for this sale, as totalled by the repository.
        List<SalesReturnItemRepository.ProductQuantity> existingSalesReturn = salesReturnItemRepository.findTotalQuantityByProductAndSalesId(tenantName, salesReturnRequest.getSales_id());
        
        // Sale items keyed by product id; two sale items with the same product id make toMap throw
        // IllegalStateException.
        Map<String, SalesItem> existingItemMap = existingSales.getSales_items().stream()
                .collect(Collectors.toMap(SalesItem::getProduct_id, item -> item));

        // Keys are the text form of the product id so they match request ids; on duplicate keys
        // the first total is kept.
        Map<String, Integer> existingQuantityMap = existingSalesReturn.stream()
                .collect(Collectors.toMap(item -> String.valueOf(item.getProductId()), item -> item.getTotalQuantity().intValue(), (a, b) -> a));
        
        // Rejects the request early when it names a product whose sold quantity is already fully
        // returned, for example 4 sold and 4 returned.
        for (SalesItem saleItem : existingSales.getSales_items()) {
            String saleProductId = String.valueOf(saleItem.getProduct_id());
            int alreadyReturnedQty = existingQuantityMap.getOrDefault(saleProductId, 0);
            boolean requested = salesReturnRequest.getReturn_items().stream()
                    .anyMatch(r -> saleProductId.equals(r.getProduct_id()));

            if (requested && alreadyReturnedQty >= saleItem.getQuantity()) {
                String msg = "All quantities for product ID " + saleProductId + " are already returned.";
                createLogger.createLogger("error", path, "POST", msg, "validation");
                throw new ResourceNotFoundException(msg);
            }
        }
        
        for (SalesReturnItemRequest itemRequest : salesReturnRequest.getReturn_items()) {
        	 System.out.println(itemRequest.getProduct_id());
        	// A return item passes only when its product id is set and appears in the sale; a null
        	// or unknown id gets the not-found message, and a known id typed "service" is refused.
        	if(!(itemRequest.getProduct_id() == null  || !existingItemMap.containsKey(itemRequest.getProduct_id()))) {
        		if (itemRequest.getProduct_id() == null || "service".equals(itemRequest.getType())) {
        			createLogger.createLogger("error", path, "POST", "Can't able to return service item", "");
        			throw new ResourceNotFoundException("Can't able to return service item");
        		}
    		}
        	else {
        		createLogger.createLogger("error", path, "POST", "Return item not found in original sale items", "");
                throw new ResourceNotFoundException("Return item not found in original sale items");
            }
        }
        
        SalesReturn salesReturn = new SalesReturn();
        salesReturn.setSales_id(salesReturnRequest.getSales_id());
        salesReturn.setDate(salesReturnRequest.getDate());
        salesReturn.setReason(salesReturnRequest.getReason());
        salesReturn.setCreated_by(userId);
        salesReturn.setTenant(tenantName);

        List<SalesReturnItem> salesReturnItems = new ArrayList<>();
        List<HttpEntity<Map<String, Object>>> stockEntities = new ArrayList<>();
        // Running sum of the prorated item prices, stored as the return's total.
        final double[] totalAmount = {0};

        for (SalesReturnItemRequest itemRequest : salesReturnRequest.getReturn_items()) {
            SalesItem existingItem = existingItemMap.get(itemRequest.getProduct_id());
            Integer saleQuantity = existingItem.getQuantity();
            Integer existingSaleQuantity = existingQuantityMap.getOrDefault(itemRequest.getProduct_id(), 0);
            Double itemAmount = existingItem.getTotal_price();
            // The price is prorated from the sale line: a line of 300 for 3 units, returning 2,
            // gives 200.0.
            Double newAmount = (itemAmount / saleQuantity) * itemRequest.getQuantity();
            
            // Earlier returns count against the sold quantity: with 5 sold and 2 already returned,
            // a request of 3 passes and 4 fails.
            if (saleQuantity < (existingSaleQuantity + itemRequest.getQuantity())) {
            	createLogger.createLogger("error", path, "POST", "Return item quantity should not exceed Sale item quantity for Product ID: " + itemRequest.getProduct_id(), "");
                throw new ResourceNotFoundException("Return item quantity should not exceed Sale item quantity for Product ID: " + itemRequest.getProduct_id());
            }
            // Updating the map makes repeated lines for one product in the same request add up:
            // with 5 sold and 2 returned, lines of 2 and 2 reach 4 and then 6, so the second line
            // fails.
            existingQuantityMap.put(itemRequest.getProduct_id(), existingSaleQuantity + itemRequest.getQuantity());

            SalesReturnItem returnItem = new SalesReturnItem();
            returnItem.setSalesReturn(salesReturn);
            returnItem.setProduct_id(itemRequest.getProduct_id());
            returnItem.setQuantity(itemRequest.getQuantity());
            returnItem.setBatch_code(itemRequest.getBatch_code());
            returnItem.setTotal_price(newAmount);
            returnItem.setCreated_by(userId);
            returnItem.setTenant(tenantName);
            
            // Stock payloads are only collected here; nothing is sent until the return has been
            // saved.
            Map<String, Object> stockData = new HashMap<>();
        	stockData.put("product_id", itemRequest.getProduct_id());
        	stockData.put("quantity",  itemRequest.getQuantity());
            stockData.put("batch_code",  itemRequest.getBatch_code());
        	stockData.put("reason", "SALES_RETURN");
        	HttpEntity<Map<String, Object>> addEntity = new HttpEntity<>(stockData, headers);
    		stockEntities.add(addEntity);

            salesReturnItems.add(returnItem);
            totalAmount[0] += newAmount;
        }
        salesReturn.setReturn_items(salesReturnItems);
        salesReturn.setTotal_amount(totalAmount[0]);
        // The return and its items go into one save, and its result is what the method returns.
        SalesReturn savedReturn = salesReturnRepository.save(salesReturn);
        for (HttpEntity<Map<String, Object>> addEntity : stockEntities) {
            // One POST per item to the stock-add service, in request order; a failure here throws
            // after the save call has already completed.
            restTemplate.exchange(addStockAPI, HttpMethod.POST, addEntity, String.class);
        }
        return savedReturn;
    }
    
    /**
     * Lookup by id limited to the caller's tenant, so another tenant's id gives an empty result.
     */
    public Optional<SalesReturn> getSalesReturnById(Long id) {
    	String tenantName = jwtRequestUtils.getTenantName();
        return salesReturnRepository.findByIdAndTenant(id, tenantName);
    }

}
