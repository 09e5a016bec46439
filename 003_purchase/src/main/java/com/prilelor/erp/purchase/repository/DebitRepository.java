/*
 * Reads DebitNote rows through Spring Data: inherited CRUD, Specification-based filtering, and two
 * lookups limited to one tenant.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.DebitNote;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * In findByPurchaseOrPurchaseReturn a null grnId or purchaseReturnId matches no note, since =
 * against null is never true in SQL, so passing one id alone finds notes by that id only.
 */
@Repository
public interface DebitRepository extends JpaRepository<DebitNote, Long>, JpaSpecificationExecutor<DebitNote> {

    /**
     * Notes of the tenant that name either the GRN or the purchase return.
     */
    @Query("SELECT d FROM DebitNote d WHERE (d.grn_id = :grnId OR d.purchase_return_id = :purchaseReturnId) AND d.tenant = :tenant")
    List<DebitNote> findByPurchaseOrPurchaseReturn(@Param("grnId") Long grnId, @Param("purchaseReturnId") Long purchaseReturnId,
            @Param("tenant") String tenant);

    /**
     * Empty when the id exists only under another tenant, the same as when it does not exist.
     */
    Optional<DebitNote> findByIdAndTenant(Long id, String tenant);
}
