/*
 * Saves and reads stock movement rows through the inherited JpaRepository methods alone, with no
 * custom queries.
 */
package com.prilelor.erp.inventory.repository;

import com.prilelor.erp.inventory.model.Stock;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StockRepository extends JpaRepository<Stock, Long> {
}
