/*
 * Tenant-scoped queries for Tax rows: a paged list, a lookup by id, and a paged keyword search
 * over type and rate. Every query filters on the tenant column.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Tax;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TaxRepository extends JpaRepository<Tax, Long> {
    /**
     * A null tenantName returns no rows, because equality with null is never true.
     */
    @Query("SELECT t FROM Tax t WHERE t.tenant = :tenantName AND t.tenant IS NOT NULL")
    Page<Tax> findAllByTenant(Pageable pageable, @Param("tenantName") String tenantName);
    @Query("SELECT t FROM Tax t WHERE t.id = :id AND t.tenant = :tenantName")
    Optional<Tax> findByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * The rate is cast to text before matching, so "%5%" can match any rate whose text contains 5.
     * The keyword must be lowercase and carry its own wildcards. Results are ordered newest first.
     */
    @Query("""
    SELECT t FROM Tax t
    WHERE t.tenant = :tenant
      AND (
            LOWER(t.type) LIKE :keyword
         OR CAST(t.rate AS string) LIKE :keyword
      )
    ORDER BY t.created_at DESC
""")
    Page<Tax> searchTaxes(
            @Param("tenant") String tenant,
            @Param("keyword") String keyword,
            Pageable pageable
    );
}
