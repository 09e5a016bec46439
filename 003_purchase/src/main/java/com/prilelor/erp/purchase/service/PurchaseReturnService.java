/*
 * Records goods returned to a supplier against an earlier GRN. createPurchaseReturn checks that
 * the GRN exists for the JWT's tenant and that each requested product is on it. It then prices
 * each item as a share of the GRN item's total, caps cumulative returns at the received quantity,
 * posts a stock reduction per item, and saves the return with its summed amount.
 * DebitService.createDebit later uses that sum as the refund limit. Lookup and search are
 * tenant-scoped and paged.
 */
package com.prilelor.erp.purchase.service;

import com.prilelor.erp.purchase.model.GRN;
import com.prilelor.erp.purchase.model.GRNItem;
import com.prilelor.erp.purchase.model.PurchaseReturn;
import com.prilelor.erp.purchase.model.PurchaseReturnItem;
import com.prilelor.erp.purchase.repository.GRNRepository;
import com.prilelor.erp.purchase.repository.PurchaseReturnItemRepository;
import com.prilelor.erp.purchase.repository.PurchaseReturnRepository;
import com.prilelor.erp.purchase.requestmodel.PurchaseReturnItemRequest;
import com.prilelor.erp.purchase.requestmodel.PurchaseReturnRequest;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;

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
public class PurchaseReturnService {

    @Autowired
    private GRNService grnService;

    @Autowired
    private  PurchaseReturnRepository purchaseReturnRepository;

    @Autowired
    private  PurchaseReturnItemRepository purchaseReturnItemRepository;

    @Autowired
    private  GRNRepository grnRepository;

    @Autowired
    private  RestTemplate restTemplate;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Value("${add.stock.api}")
    private String addStockAPI;

    @Value("${reduce.stock.api}")
    private String reduceStockAPI;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/purchase-return";
    public PurchaseReturn createPurchaseReturn(PurchaseReturnRequest purchaseReturnRequest) {

        // The authorization headers from the incoming request are forwarded on each stock
        // reduction call.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

            GRN existingGrn = grnRepository.findByIdAndTenant(purchaseReturnRequest.getGrn_id(), tenantName)
                    .orElseThrow(() -> new ResourceNotFoundException("GRN not found with id: " + purchaseReturnRequest.getGrn_id()));
            List<PurchaseReturnItemRequest> returnItems = purchaseReturnRequest.getReturn_items();
            if (returnItems == null || returnItems.isEmpty()) {
                createLogger.createLogger("error", path, "POST", "At least one Return item is required", "");
                throw new IllegalArgumentException("At least one Return item is required");
            }

        // Gives, per product, the quantity already returned against this GRN within the tenant;
        // products with no earlier return are absent and count as 0 below.
        List<PurchaseReturnItemRepository.ProductQuantity> existingPurchaseReturn = purchaseReturnItemRepository.findTotalQuantityByProductAndGrnId(tenantName, purchaseReturnRequest.getGrn_id());
        // Collectors.toMap has no merge function here, so a GRN holding two items with the same
        // product id makes it throw IllegalStateException.
        Map<Long, GRNItem> existingItemMap = existingGrn.getGrn_items().stream()
                .collect(Collectors.toMap(GRNItem::getProduct_id, item -> item));

        Map<Long, Integer> existingQuantityMap = existingPurchaseReturn.stream()
                .collect(Collectors.toMap(PurchaseReturnItemRepository.ProductQuantity::getProductId,
                        item -> item.getTotalQuantity().intValue()));



        // This first pass rejects the request before any stock call when a product id is null or
        // not on the GRN, or when a quantity is negative; a quantity of zero is allowed.
        for(PurchaseReturnItemRequest itemRequest : purchaseReturnRequest.getReturn_items()){
          if(!(itemRequest.getProduct_id() != null && existingItemMap.containsKey(itemRequest.getProduct_id()))) {
              createLogger.createLogger("error", path, "POST", "Return item not found in original GRN items", "");
              throw new ResourceNotFoundException("Return item not found in original GRN items");
          }
          if (itemRequest.getQuantity() < 0) {
              createLogger.createLogger("error", path, "POST", "Return item quantity must not be negative for Product ID: " + itemRequest.getProduct_id(), "");
              throw new IllegalArgumentException("Return item quantity must not be negative for Product ID: " + itemRequest.getProduct_id());
          }
        }

            // The return references the GRN entity itself, while supplier, date and reason are
            // copied from the request as given.
            PurchaseReturn purchaseReturn = new PurchaseReturn();
            purchaseReturn.setGrn(existingGrn);
            purchaseReturn.setSupplier_id(purchaseReturnRequest.getSupplier_id());
            purchaseReturn.setDate(purchaseReturnRequest.getDate());
            purchaseReturn.setReason(purchaseReturnRequest.getReason());
            purchaseReturn.setCreated_by(userId);
            purchaseReturn.setTenant(tenantName);

            List<PurchaseReturnItem> purchaseReturnItems = new ArrayList<>();

            // Holds the running sum of item amounts, which becomes total_return_amount, the
            // ceiling DebitService applies to refunds.
            double[] totalAmount = {0.0};

            for (PurchaseReturnItemRequest itemRequest : purchaseReturnRequest.getReturn_items()) {
                GRNItem existingItem = existingItemMap.get(itemRequest.getProduct_id());

                Integer grnQuantity = existingItem.getQuantity();
                Integer existingGrnQuantity = existingQuantityMap.getOrDefault(itemRequest.getProduct_id(),0);
                Double itemAmount = existingItem.getTotal_price();
                // Prices the return pro rata from the GRN item's total_price, which createGRN
                // computes with tax: a total of 236 for 4 units is 59 each, so returning 2 gives
                // 118. A free item has a total of 0 and returns at 0.
                Double newAmount = (itemAmount / grnQuantity) * itemRequest.getQuantity();
                // Earlier returns plus this one may reach but not exceed the received quantity:
                // with 10 received and 6 already returned, 4 more passes, while 5 (making 11) is
                // rejected.
                if (grnQuantity < (existingGrnQuantity + itemRequest.getQuantity())) {
                    createLogger.createLogger("error", path, "POST", "Return item quantity should not exceed Grn item quantity for Product ID: " + itemRequest.getProduct_id(), "");
                    throw new ResourceNotFoundException("Return item quantity should not exceed Grn item quantity for Product ID: " + itemRequest.getProduct_id());
                }
                PurchaseReturnItem returnItem = new PurchaseReturnItem();
                returnItem.setPurchaseReturn(purchaseReturn);
                returnItem.setId(null);
                returnItem.setProduct_id(itemRequest.getProduct_id());
                returnItem.setQuantity(itemRequest.getQuantity());
                returnItem.setBatch_code(itemRequest.getBatch_code());
                returnItem.setTotal_price(newAmount);
                returnItem.setCreated_by(userId);
                returnItem.setTenant(tenantName);

                // Each item reduces stock through its own POST with reason PURCHASE_RETURN, sent
                // before the return itself is saved.
                Map<String, Object> activityData = new HashMap<>();
                activityData.put("product_id", itemRequest.getProduct_id());
                activityData.put("quantity", itemRequest.getQuantity());
                activityData.put("batch_code", itemRequest.getBatch_code());
                activityData.put("reason","PURCHASE_RETURN");
                HttpEntity<Map<String, Object>> addEntity = new HttpEntity<>(activityData, headers);
                restTemplate.exchange(reduceStockAPI, HttpMethod.POST, addEntity, String.class);

                purchaseReturnItems.add(returnItem);
                totalAmount[0] += newAmount;
            }
            purchaseReturn.setReturn_items(purchaseReturnItems);
            purchaseReturn.setTotal_return_amount(totalAmount[0]);
            return purchaseReturnRepository.save(purchaseReturn);

    }
    /**
     * Tenant-scoped lookup that is empty when the id belongs to another tenant.
     */
    public Optional<PurchaseReturn> getPurchaseReturnById(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return purchaseReturnRepository.findByIdAndTenant(id, tenantName);
    }
  /**
   * Pages are 1-based and sorted newest created_at first. A blank search lists all returns;
   * otherwise the lowercased text wrapped in % goes to the search query.
   */
  public Page<PurchaseReturn> getAllPurchaseReturns(int page, int size, String search) {
      PageRequest request = PageRequest.of(
              page - 1,
              size,
              Sort.by(Sort.Direction.DESC, "created_at")
      );
      String tenantName = jwtRequestUtils.getTenantName();

      boolean hasSearch = search != null && !search.trim().isEmpty();
      String keyword = hasSearch ? "%" + search.toLowerCase() + "%" : null;
      return hasSearch
              ? purchaseReturnRepository.searchPurchaseReturns(tenantName, keyword, request)
              : purchaseReturnRepository.findAllByTenant(request, tenantName);
  }

}
