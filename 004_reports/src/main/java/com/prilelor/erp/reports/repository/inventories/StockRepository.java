/*
 * Gives the net stock movement of one product for one tenant in an inclusive created_at range. Any
 * type other than IN is subtracted, not just OUT; for example, rows IN 10, IN 5 and OUT 4 give 11.
 */
package com.prilelor.erp.reports.repository.inventories;

import com.prilelor.erp.reports.model.inventories.Stock;

import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs under inventoryTransactionManager, the same as InventoryRepository, since both map tables
 * of the inventories model.
 */
@Repository
@Transactional(transactionManager = "inventoryTransactionManager")
public interface StockRepository extends CrudRepository<Stock, Long> {

    // Net movement of the product in the range: IN rows add, OUT rows subtract. Null when none.
    @Query("SELECT SUM(CASE WHEN s.type = 'IN' THEN s.quantity ELSE -s.quantity END) FROM Stock s "
            + "WHERE s.product_id = :productId AND s.tenant = :tenantName AND s.created_at BETWEEN :fromDate AND :toDate")
    Integer findTotalStockByProductId(@Param("productId") Long productId,
                                      @Param("tenantName") String tenantName,
                                      @Param("fromDate") LocalDateTime fromDate,
                                      @Param("toDate") LocalDateTime toDate);
}
