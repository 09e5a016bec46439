/*
 * Reads inventory rows of one tenant whose created_at falls in an inclusive range, returning bare
 * two-column rows rather than entities, under the inventory transaction manager. The list form
 * returns every match at once, and the paged form splits the same rows into pages.
 */
package com.prilelor.erp.reports.repository.inventories;

import com.prilelor.erp.reports.model.inventories.Inventory;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rows are [product_id, total_quantity] of the tenant's inventories created in the range.
 */
@Repository
@Transactional(transactionManager = "inventoryTransactionManager")
public interface InventoryRepository extends CrudRepository<Inventory, Long>, JpaSpecificationExecutor<Inventory> {

    /**
     * Row order is left to the database; each element holds a Long product id at index 0 and an
     * Integer total quantity at index 1.
     */
    @Query("SELECT i.product_id, i.total_quantity FROM Inventory i WHERE i.created_at BETWEEN :fromDate AND :toDate AND i.tenant = :tenantName")
    List<Object[]> findAllInventoriesByDateRange(@Param("fromDate") LocalDateTime fromDate,
                                                 @Param("toDate") LocalDateTime toDate,
                                                 @Param("tenantName") String tenantName);

    /**
     * Ordering by id keeps page boundaries stable between requests: with size 20, page 1 holds the
     * 21st to 40th rows. Spring Data derives the total count from this query.
     */
    @Query("SELECT i.product_id, i.total_quantity FROM Inventory i WHERE i.created_at BETWEEN :fromDate AND :toDate AND i.tenant = :tenantName ORDER BY i.id")
    Page<Object[]> findInventoriesByDateRange(Pageable pageable,
                                              @Param("fromDate") LocalDateTime fromDate,
                                              @Param("toDate") LocalDateTime toDate,
                                              @Param("tenantName") String tenantName);
}
