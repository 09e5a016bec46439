/*
 * Loads PurchaseReturn rows for one tenant: a lookup by id, a paged keyword search over the reason
 * and the linked GRN's invoice number and supplier name, and a paged list of all returns.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.PurchaseReturn;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PurchaseReturnRepository extends JpaRepository<PurchaseReturn, Long> {

    /**
     * Empty when the id belongs to another tenant.
     */
    Optional<PurchaseReturn> findByIdAndTenant(Long id, String tenant);

    /**
     * The keyword is used as given: callers lowercase it and add the % wildcards.
     */
    @Query("""
    SELECT r FROM PurchaseReturn r
    WHERE r.tenant = :tenant
      AND (
            LOWER(r.reason) LIKE :keyword
         OR LOWER(r.grn.invoice_number) LIKE :keyword
         OR LOWER(r.grn.supplier.supplier_name) LIKE :keyword
      )
""")
    Page<PurchaseReturn> searchPurchaseReturns(@Param("tenant") String tenant, @Param("keyword") String keyword, Pageable pageable);

    /**
     * Pageable comes first here, as in GRNRepository.findAllByTenant.
     */
    @Query("SELECT r FROM PurchaseReturn r WHERE r.tenant = :tenant")
    Page<PurchaseReturn> findAllByTenant(Pageable pageable, @Param("tenant") String tenant);
}
