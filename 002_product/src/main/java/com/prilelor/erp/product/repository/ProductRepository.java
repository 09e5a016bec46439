/*
 * Queries for Product rows. The id lookup and the keyword search treat the tenant value 'ALL' as
 * matching every tenant. Any other value limits results to that tenant. The three derived list
 * methods find products by brand, category or tax id and have no tenant filter. The repository
 * also inherits JpaSpecificationExecutor for Specification-based filtering.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Product;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductRepository extends JpaRepository<Product, Long> , JpaSpecificationExecutor<Product> {
    /**
     * Derived from the method name. These three methods return every product that references the
     * given id, across all tenants.
     */
    List<Product> findProductsByBrandId(Long brandId);
    List<Product> findProductsByCategoryId(Long categoryId);
    List<Product> findProductsByTaxId(Long taxId);
    /**
     * With tenantName 'ALL', any product with this id is returned. For example, ('ALL', 5) finds
     * product 5 whatever its tenant.
     */
    @Query("SELECT p FROM Product p WHERE p.id = :id AND (:tenantName = 'ALL' OR p.tenant = :tenantName)")
    Optional<Product> findByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);
    /**
     * Counts products in the tenant. There is no 'ALL' shortcut here, and a null tenantName gives
     * zero.
     */
    @Query("SELECT COUNT(p) FROM Product p WHERE p.tenant = :tenantName AND p.tenant IS NOT NULL")
    Integer findCountByTenant(@Param("tenantName") String tenantName);
/**
 * The brand and category are left joins, so products without a brand or category can still
 * match. The result has no ORDER BY, so any order comes only from the Pageable.
 */
@Query("""
    SELECT p FROM Product p
    LEFT JOIN p.brand b
    LEFT JOIN p.category c
    WHERE (:tenant = 'ALL' OR p.tenant = :tenant)
      AND (
            LOWER(p.code) LIKE :keyword
         OR LOWER(p.name) LIKE :keyword
         OR LOWER(b.name) LIKE :keyword
         OR LOWER(c.name) LIKE :keyword
      )
""")
    Page<Product> searchProducts(
            @Param("tenant") String tenant,
            @Param("keyword") String keyword,
            Pageable pageable
    );


}
