/*
 * Totals the amount paid on one tenant's payments created in a date range, under the sales
 * transaction manager rather than the purchase one.
 */
package com.prilelor.erp.reports.repository.sales;

import com.prilelor.erp.reports.model.sales.Payments;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "salesTransactionManager")
public interface PaymentRepository extends CrudRepository<Payments, Long> {

    /**
     * The SUM of no rows is null, and COALESCE turns it into 0, so the caller always gets a
     * number. Payments made exactly at either bound are included.
     */
    @Query("SELECT COALESCE(SUM(p.amount_paid), 0) FROM Payments p WHERE p.tenant = :tenantName AND p.created_at BETWEEN :fromDate AND :toDate")
    BigDecimal sumPaymentsReceivedByTenantAndDateRange(@Param("tenantName") String tenantName,
                                                       @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate);
}
