/*
 * Exposes CRUD and Specification-based queries for SalesReturnItem rows keyed by Long ids, adding
 * no query methods of its own, with transactions from the bean named salesTransactionManager.
 */
package com.prilelor.erp.reports.repository.sales;

import com.prilelor.erp.reports.model.sales.SalesReturnItem;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "salesTransactionManager") 
public interface SalesReturnItemRepository extends CrudRepository<SalesReturnItem, Long>,JpaSpecificationExecutor<SalesReturnItem> {
	
}
