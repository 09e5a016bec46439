/*
 * Answers the purchase and supplier report queries for one tenant and one date range: order
 * counts, suppliers ranked by order count, completed orders, per-line order compliance, orders per
 * supplier, and GRN delivery counts and average delay. Each method takes the range and the tenant
 * name and applies both in its WHERE clause, and BETWEEN includes both ends. The compliance query
 * returns one row per purchase line and left-joins the same product's GRN items, so a line with no
 * GRN shows 0 received and Non-Compliant. Its countQuery counts the same lines, which keeps the
 * Page total equal to the number of rows. The three native queries read the grn and purchase
 * tables directly and compare their date columns.
 */
package com.prilelor.erp.reports.repository.purchase;

import com.prilelor.erp.reports.model.purchase.Purchase;

import java.math.BigDecimal;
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
 * A delivery is a GRN against a purchase order, picked by the GRN's created_at. It is on time when
 * the GRN's date is less than a whole day after the order date, the rule the supplier report applies.
 */
@Repository
@Transactional(transactionManager = "purchaseTransactionManager")
public interface PurchaseRepository extends CrudRepository<Purchase, Long>, JpaSpecificationExecutor<Purchase> {

    /**
     * Counts orders by their created_at, not their date column, so an order made exactly at toDate
     * still counts. COUNT gives 0, not null, when no order matches.
     */
    @Query("SELECT COUNT(p) FROM Purchase p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName")
    Long countPurchasesByDateRangeAndTenant(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * Only supplier ids come back, most orders first, so the supplier with the most orders is the
     * first element. An empty list means there were no orders in the range, and suppliers with
     * equal counts come in no set order.
     */
    @Query("SELECT p.supplier.id FROM Purchase p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName GROUP BY p.supplier.id ORDER BY COUNT(p) DESC")
    List<Long> findSupplierWithMostPurchases(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // The purchase service marks an order "completed" once every line is received.
    @Query("SELECT p FROM Purchase p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName AND p.status = 'completed'")
    List<Purchase> findFulfilledPurchaseOrders(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // Rows: [product_id, ordered quantity, quantity received on the order's GRNs, status].
    @Query(value = "SELECT pi.product_id, pi.quantity, COALESCE(SUM(gi.quantity), 0), "
            + "CASE WHEN COALESCE(SUM(gi.quantity), 0) >= pi.quantity THEN 'Compliant' ELSE 'Non-Compliant' END "
            + "FROM PurchaseItem pi JOIN pi.purchase_order p "
            + "LEFT JOIN GRN g ON g.purchase_order = p "
            + "LEFT JOIN GRNItem gi ON gi.grn_item = g AND gi.product_id = pi.product_id "
            + "WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName GROUP BY pi.id, pi.product_id, pi.quantity ORDER BY pi.id",
            countQuery = "SELECT COUNT(pi) FROM PurchaseItem pi JOIN pi.purchase_order p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName")
    Page<Object[]> findPurchaseOrderCompliance(Pageable pageable, @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * The supplier is matched by id through the order's supplier association, and the tenant is
     * still checked, so an id from another tenant gives an empty list.
     */
    @Query("SELECT p FROM Purchase p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.supplier.id = :supplierId AND p.tenant = :tenantName")
    List<Purchase> findAllPurchasesByDateRangeAndSupplier(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate,
                                                          @Param("supplierId") Long supplierId, @Param("tenantName") String tenantName);

    /**
     * The range and the tenant are taken from the GRN, not from the order. TIMESTAMPDIFF in DAY
     * units counts whole days: a GRN 8 hours after its order gives 0 and is on time, while one 72
     * hours after gives 3 and is late. A GRN dated before its order gives a negative value and
     * also counts as on time. Each GRN counts once, however many lines it holds.
     */
    @Query(value = "SELECT COUNT(*) FROM grn g JOIN purchase p ON g.purchase_order_id = p.id "
            + "WHERE g.created_at BETWEEN :fromDate AND :toDate AND g.tenant = :tenantName AND TIMESTAMPDIFF(DAY, p.date, g.date) <= 0", nativeQuery = true)
    Long countOnTimeDeliveries(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * Uses the same join and filter as the on-time count but drops the delay test, so the two
     * together give the on-time rate: with the two GRNs above, 1 of 2 is 50%. Returns 0 when no
     * GRN matches.
     */
    @Query(value = "SELECT COUNT(*) FROM grn g JOIN purchase p ON g.purchase_order_id = p.id "
            + "WHERE g.created_at BETWEEN :fromDate AND :toDate AND g.tenant = :tenantName", nativeQuery = true)
    Long countTotalDeliveries(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // Average time from order to GRN, in days; null when nothing was delivered.
    @Query(value = "SELECT AVG(TIMESTAMPDIFF(SECOND, p.date, g.date)) / 86400 FROM grn g JOIN purchase p ON g.purchase_order_id = p.id "
            + "WHERE g.created_at BETWEEN :fromDate AND :toDate AND g.tenant = :tenantName", nativeQuery = true)
    BigDecimal calculateAverageDeliveryTime(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);
}
