/*
 * Gives PurchaseItem rows only the inherited JpaRepository operations by id, with no tenant
 * filter.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.PurchaseItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PurchaseItemDetailRepository extends JpaRepository<PurchaseItem, Long> {
}
