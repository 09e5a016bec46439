/*
 * Exposes only the inherited CRUD operations on fees rows, under productTransactionManager like
 * the other product repositories.
 */
package com.prilelor.erp.reports.repository.product;

import com.prilelor.erp.reports.model.product.Fees;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "productTransactionManager")
public interface FeesRepository extends CrudRepository<Fees, Long> {
}
