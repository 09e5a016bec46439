/*
 * Queries for Fees rows. The paged list is scoped to a tenant and can also be narrowed to one
 * practitioner. The lookup by id is scoped to a tenant. Two existence checks compare seven fields:
 * practitioner, speciality, location, fees type, service category, measurement and rate. The
 * second check also skips one id, so a record being edited is not treated as its own duplicate.
 * Tenant is not among the fields these checks compare.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Fees;

import java.math.BigDecimal;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface FeesRepository extends JpaRepository<Fees, Long> {
    /**
     * Passing a null practitioner_id makes its condition true, which drops that filter and lists
     * all fees in the tenant.
     */
    @Query("SELECT f FROM Fees f WHERE f.tenant = :tenantName AND (:practitioner_id IS NULL OR f.practitioner_id = :practitioner_id) AND f.tenant IS NOT NULL")
    Page<Fees> findAllByTenant(Pageable pageable, @Param("tenantName") String tenantName, @Param("practitioner_id") String practitioner_id);
    @Query("SELECT f FROM Fees f WHERE f.id = :id AND f.tenant = :tenantName")
    Optional<Fees> findByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * Returns true when at least one row matches all seven values. A null argument matches
     * nothing, because equality with null is never true, so the result is then false.
     */
    @Query("SELECT CASE WHEN COUNT(f) > 0 THEN true ELSE false END FROM Fees f WHERE f.practitioner_id = :practitioner_id AND f.speciality = :speciality AND f.location_id = :location_id AND f.fees_type_id = :fees_type_id AND f.service_category = :service_category AND f.measurement = :measurement AND f.rate = :rate")
    boolean checkIfExists(
            @Param("practitioner_id") String practitioner_id,
            @Param("speciality") String speciality,
            @Param("location_id") String location_id,
            @Param("fees_type_id") String fees_type_id,
            @Param("service_category") String service_category,
            @Param("measurement") String measurement,
            @Param("rate") BigDecimal rate
    );

    /**
     * Same seven-field match as checkIfExists, but the row with the given id is left out of the
     * count.
     */
    @Query("SELECT CASE WHEN COUNT(f) > 0 THEN true ELSE false END FROM Fees f WHERE f.practitioner_id = :practitioner_id AND f.speciality = :speciality AND f.location_id = :location_id AND f.fees_type_id = :fees_type_id AND f.service_category = :service_category AND f.measurement = :measurement AND f.rate = :rate AND f.id != :id")
    boolean existCheckExcludeId(
            @Param("practitioner_id") String practitioner_id,
            @Param("speciality") String speciality,
            @Param("location_id") String location_id,
            @Param("fees_type_id") String fees_type_id,
            @Param("service_category") String service_category,
            @Param("measurement") String measurement,
            @Param("rate") BigDecimal rate,
            @Param("id") Long id
    );
}
