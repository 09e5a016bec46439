/*
 * Reads inventory totals for a tenant, either one page at a time or one product at a time.
 */
package com.prilelor.erp.inventory.repository;

import com.prilelor.erp.inventory.model.Inventory;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InventoryRepository extends JpaRepository<Inventory, Long> {

    /**
     * The query is derived from the method name, with the Pageable's page and size applied to the
     * tenant filter; a List carries no total count.
     */
    List<Inventory> findAllByTenant(Pageable pageable, String tenant);

    @Query("SELECT i FROM Inventory i WHERE i.product_id = :productId AND i.tenant = :tenant")
    Optional<Inventory> findByProductIdAndTenant(@Param("productId") Long productId, @Param("tenant") String tenant);
}
