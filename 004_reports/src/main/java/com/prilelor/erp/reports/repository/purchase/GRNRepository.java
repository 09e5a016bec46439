/*
 * Spring Data CRUD access to GRN rows keyed by Long, with each inherited call run under the
 * purchase transaction manager.
 */
package com.prilelor.erp.reports.repository.purchase;

import com.prilelor.erp.reports.model.purchase.GRN;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "purchaseTransactionManager")
public interface GRNRepository extends CrudRepository<GRN, Long> {
}
