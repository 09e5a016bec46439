/*
 * Looks up a supplier's name by id and counts the suppliers created in a range. Both are limited
 * to one tenant and run under the purchase transaction manager.
 */
package com.prilelor.erp.reports.repository.purchase;

import com.prilelor.erp.reports.model.purchase.Supplier;

import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "purchaseTransactionManager")
public interface SupplierRepository extends CrudRepository<Supplier, Long> {

    /**
     * Selects only the name column. When no supplier of this tenant has the id, the single-value
     * query yields null, so callers that display the name must handle null.
     */
    @Query("SELECT s.supplier_name FROM Supplier s WHERE s.id = :id AND s.tenant = :tenantName")
    String findSupplierNameById(@Param("id") Long id, @Param("tenantName") String tenantName);

    // Suppliers added in the range.
    @Query("SELECT COUNT(s) FROM Supplier s WHERE s.tenant = :tenantName AND s.created_at BETWEEN :fromDate AND :toDate")
    Long countTotalSuppliersForTenant(@Param("tenantName") String tenantName,
                                      @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate);
}
