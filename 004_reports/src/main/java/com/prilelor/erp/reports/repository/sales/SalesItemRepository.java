/*
 * Sums, counts and lists one tenant's sales lines within a created_at range, under the sales
 * transaction manager. The pharmacy and hospital totals split the lines by type, so together they
 * cover every line whose type is set: 260 for pharmacy plus 500 for hospital makes the 760 total.
 * The other methods rank product ids by quantity sold and return the raw lines of the range,
 * either for one product or for a list of products.
 */
package com.prilelor.erp.reports.repository.sales;

import com.prilelor.erp.reports.model.sales.SalesItem;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Pharmacy lines are of type "product"; every other type (service, package, bed) is a hospital line.
 * product_id is a String column, so product ids are compared as text.
 */
@Repository
@Transactional(transactionManager = "salesTransactionManager")
public interface SalesItemRepository extends CrudRepository<SalesItem, Long>, JpaSpecificationExecutor<SalesItem> {

    /**
     * COALESCE gives 0 instead of null when no product line falls in the range.
     */
    @Query("SELECT COALESCE(SUM(si.total_price), 0) FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName AND si.type = 'product'")
    BigDecimal getTotalPharmacySales(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * Under SQL null rules, a line with a null type matches neither = 'product' nor <> 'product',
     * so it is left out of both totals.
     */
    @Query("SELECT COALESCE(SUM(si.total_price), 0) FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName AND si.type <> 'product'")
    BigDecimal getTotalHospitalSales(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * Adds quantities across every type, pharmacy and hospital alike, and returns 0 for an empty
     * range.
     */
    @Query("SELECT COALESCE(SUM(si.quantity), 0) FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName")
    Long findTotalQuantity(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * The caller chooses the type, and the ids come back as Long, largest summed quantity first.
     * The cast only succeeds if every product_id of that type is numeric text. For example,
     * Paracetamol sold on two lines of 4 sums to 8 and ranks above a single line of 6.
     */
    @Query("SELECT CAST(si.product_id AS Long) FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName AND si.type = :type "
            + "GROUP BY si.product_id ORDER BY SUM(si.quantity) DESC")
    List<Long> findTopSellingProduct(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName, @Param("type") String type);

    /**
     * Loads every line of the range with no type filter, and the whole result is held in one list.
     */
    @Query("SELECT si FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName")
    List<SalesItem> findAllSalesItemsByDateRange(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * The Long is turned into text before the comparison, so only a product_id stored in the same
     * plain form matches: 7 matches '7' but not '07'. Only lines of type 'product' are returned.
     */
    @Query("SELECT si FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName AND si.type = 'product' "
            + "AND si.product_id = CAST(:productId AS String)")
    List<SalesItem> findSalesItemsByDateRangeAndProductId(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName, @Param("productId") Long productId);

    /**
     * Unlike the single-product query, this one does not limit the type, and the ids are passed in
     * already as text.
     */
    @Query("SELECT si FROM SalesItem si WHERE si.created_at BETWEEN :fromDate AND :toDate AND si.tenant = :tenantName AND si.product_id IN :productIds")
    List<SalesItem> findSalesItemsByProductIdsAndDateRange(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName, @Param("productIds") List<String> productIds);
}
