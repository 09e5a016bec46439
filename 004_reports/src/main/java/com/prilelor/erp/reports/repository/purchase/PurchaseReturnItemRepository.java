/*
 * Spring Data CRUD access to PurchaseReturnItem rows keyed by Long, run under the purchase
 * transaction manager.
 */
package com.prilelor.erp.reports.repository.purchase;

import com.prilelor.erp.reports.model.purchase.PurchaseReturnItem;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JpaSpecificationExecutor adds findAll over a Specification, so callers can build the filter at
 * run time instead of declaring a query here.
 */
@Repository
@Transactional(transactionManager = "purchaseTransactionManager")
public interface PurchaseReturnItemRepository extends CrudRepository<PurchaseReturnItem, Long>, JpaSpecificationExecutor<PurchaseReturnItem> {
}
