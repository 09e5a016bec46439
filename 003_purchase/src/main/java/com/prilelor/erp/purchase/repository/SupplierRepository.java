/*
 * Loads Supplier rows for one tenant: a paged search over name, code, contact person, email and
 * phone, a paged list, a count and a lookup by id.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.Supplier;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * A null column, such as a missing email, never matches LIKE, so searchSuppliers finds a supplier
 * only through the columns it has filled.
 */
@Repository
public interface SupplierRepository extends JpaRepository<Supplier, Long> {

    /**
     * The keyword is used as given: callers lowercase it and add the % wildcards, e.g. "%acme%".
     */
    @Query("""
    SELECT s FROM Supplier s
    WHERE s.tenant = :tenant
      AND (
            LOWER(s.supplier_name) LIKE :keyword
         OR LOWER(s.supplier_id) LIKE :keyword
         OR LOWER(s.contact_person) LIKE :keyword
         OR LOWER(s.email_address) LIKE :keyword
         OR LOWER(s.phone_number) LIKE :keyword
      )
""")
    Page<Supplier> searchSuppliers(@Param("tenant") String tenant, @Param("keyword") String keyword, Pageable pageable);

    @Query("SELECT s FROM Supplier s WHERE s.tenant = :tenant")
    Page<Supplier> findAllByTenant(@Param("tenant") String tenant, Pageable pageable);

    /**
     * Cast from JPQL's Long COUNT to match the Integer return type.
     */
    @Query("SELECT CAST(COUNT(s) AS Integer) FROM Supplier s WHERE s.tenant = :tenant")
    Integer findCountByTenant(@Param("tenant") String tenant);

    /**
     * Empty when the id belongs to another tenant, so callers cannot tell that row from a missing
     * one.
     */
    Optional<Supplier> findByIdAndTenant(Long id, String tenant);
}
