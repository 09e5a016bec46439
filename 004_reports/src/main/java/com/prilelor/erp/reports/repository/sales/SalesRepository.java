/*
 * Reads sales rows for reporting. Beyond the inherited CRUD and Specification queries, it adds
 * three JPQL aggregates over Sales: a total, a count and an average. Each is limited to one tenant
 * and to a created_at range whose two ends are both included. The total and the average are
 * wrapped in COALESCE, so a range with no sales yields zero instead of null, and COUNT already
 * yields zero on its own.
 */
package com.prilelor.erp.reports.repository.sales;

import com.prilelor.erp.reports.model.sales.Sales;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods run in transactions from the bean named salesTransactionManager rather than the default
 * transaction manager, so that bean must exist in the context.
 */
@Repository
@Transactional(transactionManager = "salesTransactionManager")   
public interface SalesRepository extends CrudRepository<Sales, Long>, JpaSpecificationExecutor<Sales> {
    
	// Fetch total sales amount within a date range for a specific tenant
    @Query("SELECT COALESCE(SUM(s.total_amount), 0) FROM Sales s WHERE s.created_at BETWEEN :fromDate AND :toDate AND s.tenant = :tenantName")
    BigDecimal findTotalSalesAmount(@Param("fromDate") LocalDateTime fromDate, 
                                    @Param("toDate") LocalDateTime toDate,
                                    @Param("tenantName") String tenantName);
    
    // Count total sales within a date range for a specific tenant
    @Query("SELECT COUNT(s) FROM Sales s WHERE s.created_at BETWEEN :fromDate AND :toDate AND s.tenant = :tenantName")
    long countTotalSales(@Param("fromDate") LocalDateTime fromDate, 
                         @Param("toDate") LocalDateTime toDate,
                         @Param("tenantName") String tenantName);
   
    // Find the average order value within a date range for a specific tenant
    @Query("SELECT COALESCE(AVG(s.total_amount), 0) FROM Sales s WHERE s.created_at BETWEEN :fromDate AND :toDate AND s.tenant = :tenantName")
    BigDecimal findAverageOrderValue(@Param("fromDate") LocalDateTime fromDate, 
                                     @Param("toDate") LocalDateTime toDate,
                                     @Param("tenantName") String tenantName);

}
