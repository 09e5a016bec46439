/*
 * CRUD access to prescription items by Long id through JpaRepository, with no queries of its own.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.PrescriptionItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PrescriptionItemRepository extends JpaRepository<PrescriptionItem, Long> {
}
