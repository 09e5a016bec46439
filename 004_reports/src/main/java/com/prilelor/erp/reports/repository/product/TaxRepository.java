/*
 * Reads the rate or type of one tax row by id within a tenant. Unlike the other product
 * repositories it extends JpaRepository, which adds paging, sorting and batch operations.
 */
package com.prilelor.erp.reports.repository.product;

import com.prilelor.erp.reports.model.product.Tax;

import java.math.BigDecimal;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "productTransactionManager")
public interface TaxRepository extends JpaRepository<Tax, Long> {

    /**
     * Null when no tax with that id exists for the tenant.
     */
    @Query("SELECT t.rate FROM Tax t WHERE t.id = :id AND t.tenant = :tenantName")
    BigDecimal findTaxRateById(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * Same null case; the type comes back as the stored string.
     */
    @Query("SELECT t.type FROM Tax t WHERE t.id = :id AND t.tenant = :tenantName")
    String findTaxTypeById(@Param("id") Long id, @Param("tenantName") String tenantName);
}
