/*
 * CRUD access to sale lines by Long id through JpaRepository, with no queries of its own.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.SalesItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SalesItemRepository extends JpaRepository<SalesItem, Long> {
}
