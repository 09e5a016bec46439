/*
 * Records stock movements for the tenant named in the request token and keeps three stores in
 * step: the per-product Inventory total, per-batch Batch quantities, and a Stock ledger row per
 * movement tagged IN or OUT. addStock adds the quantity to the product total and to the batch
 * matched by product, batch code and tenant, creating either one when missing, then writes one IN
 * row. reduceStock checks the product total, takes stock from batches in a way chosen by the
 * reason, writes OUT rows, then subtracts the quantity from the total. Both methods are
 * transactional, so a runtime exception thrown partway rolls back the saves made earlier in that
 * call.
 */
package com.prilelor.erp.inventory.service;

import com.prilelor.erp.inventory.model.Batch;
import com.prilelor.erp.inventory.model.Inventory;
import com.prilelor.erp.inventory.model.Stock;
import com.prilelor.erp.inventory.repository.BatchRepository;
import com.prilelor.erp.inventory.repository.InventoryRepository;
import com.prilelor.erp.inventory.repository.StockRepository;
import com.prilelor.erp.inventory.requestmodel.StockRequest;
import com.prilelor.erp.inventory.utility.CreateLogger;
import com.prilelor.erp.inventory.utility.JwtRequestUtils;

import jakarta.transaction.Transactional;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StockService {

    @Autowired
    private InventoryRepository inventoryRepository;

    @Autowired
    private BatchRepository batchRepository;

    @Autowired
    private StockRepository stockRepository;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private CreateLogger createLogger;

    private static final String path = "/stock";

    /**
     * Example: inventory total 5, batch B1 at 2, and a request of 3 for B1 give total 8, B1 at 5,
     * and one IN row of 3 linked to B1. A zero quantity is accepted and still writes an IN row of
     * 0.
     */
    @Transactional
    public Stock addStock(StockRequest stockRequest) {
        String tenantName = jwtRequestUtils.getTenantName();

        // Only negative quantities are refused. The error is logged before the throw, and nothing
        // has been saved at this point.
        if (stockRequest.getQuantity() < 0) {
            createLogger.createLogger("error", "/stock", "POST", "Invalid stock quantity for product ID: " + stockRequest.getProduct_id(), "");
            throw new IllegalArgumentException("Invalid stock quantity for product ID: " + stockRequest.getProduct_id());
        }

        // Find or create Inventory
        Inventory inventory = inventoryRepository.findByProductIdAndTenant(stockRequest.getProduct_id(), tenantName)
                .orElse(null);

        // A product with no inventory row for this tenant starts at zero, so the first addStock
        // sets the total to exactly the requested quantity.
        if (inventory == null) {
            inventory = new Inventory();
            inventory.setProduct_id(stockRequest.getProduct_id());
            inventory.setTotal_quantity(0);
            inventory.setTenant(tenantName);
        }

        // Update Inventory with quantity
        inventory.setTotal_quantity(inventory.getTotal_quantity() + stockRequest.getQuantity());
        inventory.setUpdated_at(Instant.now());
        inventoryRepository.save(inventory);

        // Find or create Batch with quantity
        Batch batch = batchRepository.findByProductIdANDBatchCodeANDTenant(
                stockRequest.getProduct_id(),
                stockRequest.getBatch_code(),
                 tenantName
        ).orElseGet(() -> {
            // Manufacture date, expiry date and grn_item_id are taken from the request only when
            // the batch is new. An existing batch keeps its stored values and only its quantity
            // changes.
            Batch newBatch = new Batch();
            newBatch.setProduct_id(stockRequest.getProduct_id());
            newBatch.setBatch_code(stockRequest.getBatch_code());
            newBatch.setManufacture_date(stockRequest.getManufacture_date());
            newBatch.setExpiry_date(stockRequest.getExpiry_date());
            newBatch.setQuantity(0);
            newBatch.setTenant(tenantName);
            newBatch.setGrn_item_id(stockRequest.getGrn_item_id());
            return newBatch;
        });

        // Update Batch with quantity
        batch.setQuantity(batch.getQuantity() + stockRequest.getQuantity());
        batchRepository.save(batch);

        // Create and save Stock record
        Stock stock = new Stock();
        stock.setProduct_id(stockRequest.getProduct_id());
        stock.setBatch_id(batch.getId());
        stock.setType("IN");
        stock.setQuantity(stockRequest.getQuantity());
        stock.setReason(stockRequest.getReason());
        stock.setTenant(tenantName);

        return stockRepository.save(stock);
    }


    /**
     * Removes a non-negative quantity from a product. The result lists one map per batch drawn
     * from, and it is filled only for the SALES reason. Reasons are matched ignoring case.
     */
    @Transactional
    public List<Map<String, Object>> reduceStock(StockRequest stockRequest) {
        List<Map<String, Object>> stockDataList = new ArrayList<>(); // List to store stock data

        String stockReason = stockRequest.getReason(); // Get stock reason
        String tenantName = jwtRequestUtils.getTenantName();

        if (stockRequest.getQuantity() < 0) {
            createLogger.createLogger("error", "/stock", "POST", "Invalid stock quantity for product ID: " + stockRequest.getProduct_id(), "");
            throw new IllegalArgumentException("Invalid stock quantity for product ID: " + stockRequest.getProduct_id());
        }

        // Unlike addStock, a product with no inventory row is an error here and is not created.
        Inventory inventory = inventoryRepository.findByProductIdAndTenant(stockRequest.getProduct_id(), tenantName)
                .orElseThrow(() -> new RuntimeException("Inventory not found for product ID: " + stockRequest.getProduct_id()));

        // The product total is checked first. A SALES request can still fail later if the batch
        // quantities add up to less than this total.
        if (inventory.getTotal_quantity() < stockRequest.getQuantity()) {
            createLogger.createLogger("error", "/stock", "POST", "Insufficient stock for product ID: " + stockRequest.getProduct_id(), "");
            throw new RuntimeException("Insufficient stock for product ID: " + stockRequest.getProduct_id());
        }

        if ("SALES".equalsIgnoreCase(stockReason)) {
            // Consume stock from batches, earliest expiry first
            List<Batch> batches = batchRepository.findByProductIdANDTenantOrderByExpiryDateAsc(stockRequest.getProduct_id(), tenantName);

            int quantityToReduce = stockRequest.getQuantity();

            // Example: a request of 7 with batches holding 3, 0 and 10 in expiry order takes 3
            // from the first, skips the empty second, and takes 4 from the third. That writes two
            // OUT rows, of 3 and 4, and returns two maps.
            for (Batch batch : batches) {
                if (quantityToReduce <= 0) {
                    break;
                }

                // Empty batches are skipped so that no zero-quantity OUT rows or result entries
                // are produced.
                if (batch.getQuantity() > 0) {
                    int quantityFromBatch = Math.min(batch.getQuantity(), quantityToReduce);
                    batch.setQuantity(batch.getQuantity() - quantityFromBatch);
                    quantityToReduce -= quantityFromBatch;

                    batchRepository.save(batch);

                    // Save Stock Movement
                    Stock stock = new Stock();
                    stock.setProduct_id(stockRequest.getProduct_id());
                    stock.setType("OUT");
                    stock.setBatch_id(batch.getId());
                    stock.setQuantity(quantityFromBatch);
                    stock.setReason(stockRequest.getReason());
                    stock.setTenant(tenantName);
                    stockRepository.save(stock);

                    // Add stock details to the list
                    Map<String, Object> stockData = new HashMap<>();
                    stockData.put("product_id", batch.getProduct_id());
                    stockData.put("quantity", quantityFromBatch);
                    stockData.put("batch_code", batch.getBatch_code());
                    stockDataList.add(stockData);
                }
            }

            // A remainder here means the batches held less than the inventory total. The throw
            // rolls back the batch and ledger saves made in the loop.
            if (quantityToReduce > 0) {
                createLogger.createLogger("error", "/stock", "POST", "Not enough stock available across all batches!", "");
                throw new IllegalArgumentException("Not enough stock available across all batches!");
            }
        } else if ("PURCHASE_UPDATE".equalsIgnoreCase(stockReason) || "PURCHASE_DELETE".equalsIgnoreCase(stockReason)
                || "PURCHASE_RETURN".equalsIgnoreCase(stockReason) || "PURCHASE_RETURN_UPDATE".equalsIgnoreCase(stockReason)
                || "SALES_UPDATE".equalsIgnoreCase(stockReason) || "SALES_RETURN_UPDATE".equalsIgnoreCase(stockReason)
                || "SALES_RETURN_DELETE".equalsIgnoreCase(stockReason)) {

            // These reasons take the whole quantity from the single batch named by batch code. A
            // missing batch is built at quantity 0, so any positive request fails the check below,
            // while a zero request passes and saves that new empty batch.
            Batch batch = batchRepository.findByProductIdANDBatchCodeANDTenant(
                    stockRequest.getProduct_id(),
                    stockRequest.getBatch_code(),
                    tenantName
            ).orElseGet(() -> {
                Batch newBatch = new Batch();
                newBatch.setProduct_id(stockRequest.getProduct_id());
                newBatch.setBatch_code(stockRequest.getBatch_code());
                newBatch.setManufacture_date(stockRequest.getManufacture_date());
                newBatch.setExpiry_date(stockRequest.getExpiry_date());
                newBatch.setQuantity(0);
                newBatch.setTenant(tenantName);
                newBatch.setGrn_item_id(stockRequest.getGrn_item_id());
                return newBatch;
            });

            if (batch.getQuantity() < stockRequest.getQuantity()) {
                createLogger.createLogger("error", "/stock", "POST", "Insufficient stock in batch for product ID: " + stockRequest.getProduct_id(), "");
                throw new RuntimeException("Insufficient stock in batch for product ID: " + stockRequest.getProduct_id());
            }

            // Only this batch is reduced. Unlike the SALES branch, no per-batch map is added to
            // the returned list.
            batch.setQuantity(batch.getQuantity() - stockRequest.getQuantity());
            batchRepository.save(batch);

            // Save Stock entry
            Stock stock = new Stock();
            stock.setProduct_id(stockRequest.getProduct_id());
            stock.setBatch_id(batch.getId());
            stock.setType("OUT");
            stock.setQuantity(stockRequest.getQuantity());
            stock.setReason(stockRequest.getReason());
            stock.setTenant(tenantName);
            stockRepository.save(stock);
        }

        // Update inventory total quantity
        inventory.setTotal_quantity(inventory.getTotal_quantity() - stockRequest.getQuantity());
        inventory.setUpdated_at(Instant.now());
        inventoryRepository.save(inventory);

        return stockDataList;
    }


}
