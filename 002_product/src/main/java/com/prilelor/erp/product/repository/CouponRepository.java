/*
 * Tenant-scoped queries for Coupon rows: a paged list, a lookup by id, two code counts, and a
 * paged keyword search. It also inherits JpaSpecificationExecutor, so callers can run
 * Specification-based filters. The two count methods return how many coupons in the tenant share a
 * code, either with or without excluding one id.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Coupon;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CouponRepository extends JpaRepository<Coupon, Long>, JpaSpecificationExecutor<Coupon> {
    @Query("SELECT c FROM Coupon c WHERE c.tenant = :tenantName AND c.tenant IS NOT NULL")
    Page<Coupon> findAllByTenant(Pageable pageable, @Param("tenantName") String tenantName);
    @Query("SELECT c FROM Coupon c WHERE c.id = :id AND c.tenant = :tenantName")
    Optional<Coupon> findByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);
    /**
     * Counts coupons in the tenant that have exactly this code. A nonzero result means the code is
     * already in use there.
     */
    @Query("SELECT COUNT(*) FROM Coupon c WHERE c.code = :code AND c.tenant = :tenantName")
    int findByCodeAndTenant(@Param("code") String code, @Param("tenantName") String tenantName);
    /**
     * Same count, but it skips the row with the given id. A coupon being updated therefore does
     * not count against its own code.
     */
    @Query("SELECT COUNT(*) FROM Coupon c WHERE c.id != :id AND c.code = :code AND c.tenant = :tenantName")
    int findByCodeANDIdAndTenant(@Param("id") Long id, @Param("code") String code, @Param("tenantName") String tenantName);

    /**
     * Dates and percentage are cast to text before matching, so the match depends on how the
     * database prints them. For example, "%10%" can match a percentage whose text contains 10. The
     * keyword must be lowercase and carry its own wildcards.
     */
    @Query("""
    SELECT c FROM Coupon c
    WHERE c.tenant = :tenant
      AND (
            LOWER(c.name) LIKE :keyword
         OR LOWER(c.code) LIKE :keyword
         OR CAST(c.start_date AS string) LIKE :keyword
         OR CAST(c.end_date AS string) LIKE :keyword
         OR CAST(c.percentage AS string) LIKE :keyword
      )
    ORDER BY c.created_at DESC
""")
    Page<Coupon> searchCoupons(
            @Param("tenant") String tenant,
            @Param("keyword") String keyword,
            Pageable pageable
    );

}
