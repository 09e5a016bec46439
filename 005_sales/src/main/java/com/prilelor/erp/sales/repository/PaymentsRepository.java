/*
 * CRUD access to payments by Long id through JpaRepository, with no queries of its own.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.Payments;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PaymentsRepository extends JpaRepository<Payments, Long> {
}
