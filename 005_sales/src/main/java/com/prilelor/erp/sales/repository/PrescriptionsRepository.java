/*
 * Prescription data access: lookups scoped by tenant, plus criteria queries through
 * JpaSpecificationExecutor.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.Prescriptions;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PrescriptionsRepository extends JpaRepository<Prescriptions, Long>, JpaSpecificationExecutor<Prescriptions> {

    /**
     * Returns Optional, so two prescriptions for the same patient, encounter and tenant make
     * Spring Data throw IncorrectResultSizeDataAccessException instead of picking one.
     */
    @Query("SELECT p FROM Prescriptions p WHERE p.patient_id = :patientId AND p.encounter_id = :encounterId AND p.tenant = :tenant")
    Optional<Prescriptions> findByPatientIdAndEncounterIdAndTenant(@Param("patientId") String patientId,
            @Param("encounterId") String encounterId, @Param("tenant") String tenant);

    /**
     * Derived from the method name; another tenant's id gives an empty Optional.
     */
    Optional<Prescriptions> findByIdAndTenant(Long id, String tenant);
}
