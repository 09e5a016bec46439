/*
 * Tenant-scoped queries for Brand rows: a paged list, a lookup by id, and a paged keyword search
 * over name and description. Every query filters on the tenant column, so a row from another
 * tenant is never returned.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Brand;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BrandRepository extends JpaRepository<Brand, Long> {
    /**
     * A null tenantName returns no rows, because equality with null is never true.
     */
    @Query("SELECT b FROM Brand b WHERE b.tenant = :tenantName AND b.tenant IS NOT NULL")
    Page<Brand> findAllByTenant(Pageable pageable, @Param("tenantName") String tenantName);
    @Query("SELECT b FROM Brand b WHERE b.id = :id AND b.tenant = :tenantName")
    Optional<Brand> findByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * The keyword is used as given, so callers add any % wildcards and pass it in lowercase,
     * because only the columns are lowercased. Results are ordered newest first.
     */
    @Query("""
    SELECT b FROM Brand b
    WHERE b.tenant = :tenant
      AND (
            LOWER(b.name) LIKE :keyword
         OR LOWER(b.description) LIKE :keyword
      )
    ORDER BY b.created_at DESC
""")
    Page<Brand> searchBrands(
            @Param("tenant") String tenant,
            @Param("keyword") String keyword,
            Pageable pageable
    );
}
