/*
 * Counts one tenant's purchase returns created within a date range, under the purchase transaction
 * manager.
 */
package com.prilelor.erp.reports.repository.purchase;

import com.prilelor.erp.reports.model.purchase.PurchaseReturn;

import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "purchaseTransactionManager")
public interface PurchaseReturnRepository extends CrudRepository<PurchaseReturn, Long> {

    /**
     * The tenant comes first here, before the dates, unlike the PurchaseRepository methods, so
     * calls must follow this order. BETWEEN keeps both bounds, and an empty range yields 0.
     */
    @Query("SELECT COUNT(r) FROM PurchaseReturn r WHERE r.tenant = :tenantName AND r.created_at BETWEEN :fromDate AND :toDate")
    Long countTotalPurchaseReturns(@Param("tenantName") String tenantName,
                                   @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate);
}
