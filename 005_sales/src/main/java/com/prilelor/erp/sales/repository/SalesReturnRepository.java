/*
 * Paged, tenant-scoped searches over sales returns, by numbers or by reason text, plus an
 * unfiltered page and a lookup by id.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.SalesReturn;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SalesReturnRepository extends JpaRepository<SalesReturn, Long> {

    // Matches the return id, the sale id or the total amount
    @Query("SELECT r FROM SalesReturn r WHERE r.tenant = :tenant AND ((:id IS NOT NULL AND r.id = :id)"
            + " OR (:saleId IS NOT NULL AND r.sales_id = :saleId) OR r.total_amount = :amount)")
    Page<SalesReturn> searchByNumbers(@Param("tenant") String tenant, @Param("id") Long id, @Param("saleId") Long saleId,
            @Param("amount") Double amount, Pageable pageable);

    /**
     * Lower-cases and wraps the term itself, unlike SalesRepository's text searches, so callers
     * pass raw text; a return with no reason never matches.
     */
    @Query("SELECT r FROM SalesReturn r WHERE r.tenant = :tenant AND LOWER(r.reason) LIKE LOWER(CONCAT('%', :search, '%'))")
    Page<SalesReturn> searchByReason(@Param("tenant") String tenant, @Param("search") String search, Pageable pageable);

    /**
     * Parameters bind by name, so having Pageable first does not matter.
     */
    @Query("SELECT r FROM SalesReturn r WHERE r.tenant = :tenant")
    Page<SalesReturn> findAllByTenant(Pageable pageable, @Param("tenant") String tenant);

    /**
     * Another tenant's return gives an empty Optional.
     */
    Optional<SalesReturn> findByIdAndTenant(Long id, String tenant);
}
