/*
 * Loads Purchase rows for one tenant: a count, a keyword search, paged lists of all orders or only
 * those with or without a GRN, and a lookup by id; existsBySupplierId is the one method not scoped
 * to a tenant.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.Purchase;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PurchaseRepository extends JpaRepository<Purchase, Long> {

    /**
     * COUNT gives a Long in JPQL; the cast makes it fit the Integer return type.
     */
    @Query("SELECT CAST(COUNT(p) AS Integer) FROM Purchase p WHERE p.tenant = :tenant")
    Integer findCountByTenant(@Param("tenant") String tenant);

    /**
     * The keyword is used as given: callers lowercase it and add the % wildcards.
     */
    @Query("""
    SELECT p FROM Purchase p
    WHERE p.tenant = :tenant
      AND (
            LOWER(p.supplier.supplier_name) LIKE :keyword
         OR LOWER(p.status) LIKE :keyword
         OR LOWER(p.remarks) LIKE :keyword
      )
""")
    Page<Purchase> searchPurchases(@Param("tenant") String tenant, @Param("keyword") String keyword, Pageable pageable);

    /**
     * An order counts as having a GRN once any GRN row points at it, whatever the order's status;
     * findAllWithoutGRN is the exact complement within the tenant.
     */
    @Query("SELECT p FROM Purchase p WHERE p.tenant = :tenant AND EXISTS (SELECT g.id FROM GRN g WHERE g.purchase_order = p)")
    Page<Purchase> findAllWithGRN(@Param("tenant") String tenant, Pageable pageable);

    @Query("SELECT p FROM Purchase p WHERE p.tenant = :tenant AND NOT EXISTS (SELECT g.id FROM GRN g WHERE g.purchase_order = p)")
    Page<Purchase> findAllWithoutGRN(@Param("tenant") String tenant, Pageable pageable);

    @Query("SELECT p FROM Purchase p WHERE p.tenant = :tenant")
    Page<Purchase> findAllByTenant(@Param("tenant") String tenant, Pageable pageable);

    /**
     * Empty when the id belongs to another tenant.
     */
    Optional<Purchase> findByIdAndTenant(Long id, String tenant);

    boolean existsBySupplierId(Long supplierId);
}
