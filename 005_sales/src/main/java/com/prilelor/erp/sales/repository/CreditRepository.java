/*
 * Data access for credit notes: tenant-scoped lookups by sales return and by id, plus criteria
 * queries through JpaSpecificationExecutor.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.CreditNote;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CreditRepository extends JpaRepository<CreditNote, Long>, JpaSpecificationExecutor<CreditNote> {

    /**
     * A return can have several notes, so this yields a list, empty when none match.
     */
    @Query("SELECT c FROM CreditNote c WHERE c.sales_return_id = :salesReturnId AND c.tenant = :tenant")
    List<CreditNote> findBySaleReturn(@Param("salesReturnId") Long salesReturnId, @Param("tenant") String tenant);

    /**
     * A note stored under another tenant gives an empty Optional, as if it were missing.
     */
    Optional<CreditNote> findByIdAndTenant(Long id, String tenant);
}
