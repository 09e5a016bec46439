/*
 * Aggregates received-goods lines of one tenant over an inclusive created_at range, under the
 * purchase transaction manager. Totals across all products fall back to 0 through COALESCE, while
 * the per-product sum and average unit price stay null when nothing matches, so callers must check
 * for null. For example, lines priced 8 and 12 for one product give an average unit price of 10.
 */
package com.prilelor.erp.reports.repository.purchase;

import com.prilelor.erp.reports.model.purchase.GRNItem;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "purchaseTransactionManager")
public interface GRNItemRepository extends CrudRepository<GRNItem, Long>, JpaSpecificationExecutor<GRNItem> {

    /**
     * Sums over every product; an empty range gives 0 rather than null.
     */
    @Query("SELECT COALESCE(SUM(g.quantity), 0) FROM GRNItem g WHERE g.created_at BETWEEN :fromDate AND :toDate AND g.tenant = :tenantName")
    Long sumQuantityFromGRNItems(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * A plain mean of line totals, not weighted by quantity: lines of 100 and 300 give 200, and no
     * lines give 0.
     */
    @Query("SELECT COALESCE(AVG(g.total_price), 0) FROM GRNItem g WHERE g.created_at BETWEEN :fromDate AND :toDate AND g.tenant = :tenantName")
    Double averageTotalPrice(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    /**
     * Null when the product has no lines in the range, unlike the COALESCE totals; quantities 5
     * and 7 give 12.
     */
    @Query("SELECT SUM(g.quantity) FROM GRNItem g WHERE g.product_id = :productId AND g.tenant = :tenantName AND g.created_at BETWEEN :fromDate AND :toDate")
    Integer findTotalPurchasesByProductId(@Param("productId") Long productId, @Param("tenantName") String tenantName,
                                          @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate);

    // The GRN lines of the product received in the range.
    @Query("SELECT g FROM GRNItem g WHERE g.created_at BETWEEN :fromDate AND :toDate AND g.tenant = :tenantName AND g.product_id = :productId")
    List<GRNItem> getTotalPurchasedQuantity(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName, @Param("productId") Long productId);

    // Average unit price paid for the product in the range; null when it was not received.
    @Query("SELECT AVG(g.unit_price) FROM GRNItem g WHERE g.product_id = :productId AND g.tenant = :tenantName AND g.created_at BETWEEN :fromDate AND :toDate")
    Double findUnitPriceByProductAndTenant(@Param("productId") Long productId, @Param("tenantName") String tenantName,
                                           @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate);

    /**
     * The path walks from the line to its GRN and on to that GRN's purchase_order, which become
     * inner joins, so lines lacking either link are left out; only the line's own tenant is
     * checked.
     */
    @Query("SELECT g FROM GRNItem g WHERE g.grn_item.purchase_order.id = :purchaseId AND g.tenant = :tenantName")
    List<GRNItem> findByPurchaseOrderIdAndTenant(@Param("purchaseId") Long purchaseId, @Param("tenantName") String tenantName);
}
