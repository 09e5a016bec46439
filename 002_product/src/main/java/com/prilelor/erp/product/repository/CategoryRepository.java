/*
 * Tenant-scoped queries for Category rows: a paged list, a lookup by id, and a paged keyword
 * search. The search also looks at the parent category's name. Every query filters on the tenant
 * column.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Category;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoryRepository extends JpaRepository<Category, Long> {
    /**
     * A null tenantName returns no rows, because equality with null is never true.
     */
    @Query("SELECT c FROM Category c WHERE c.tenant = :tenantName AND c.tenant IS NOT NULL")
    Page<Category> findAllByTenant(Pageable pageable, @Param("tenantName") String tenantName);
    @Query("SELECT c FROM Category c WHERE c.id = :id AND c.tenant = :tenantName")
    Optional<Category> findByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * The left join on parent_id lets top-level categories, which have no parent, still match on
     * their own name or description. The keyword must already be lowercase and carry its own %
     * wildcards. Results are ordered newest first.
     */
    @Query("""
        SELECT c FROM Category c
        LEFT JOIN c.parent_id p
        WHERE c.tenant = :tenant
          AND (
                LOWER(c.name) LIKE :keyword
             OR LOWER(c.description) LIKE :keyword
             OR LOWER(p.name) LIKE :keyword
          )
        ORDER BY c.created_at DESC
""")
    Page<Category> searchCategories(
            @Param("tenant") String tenant,
            @Param("keyword") String keyword,
            Pageable pageable
    );

}
