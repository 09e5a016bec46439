/*
 * JPQL over the patient ledger, keyed by patient, sale or encounter. Each sum selects one
 * entry_type and one amount column, and the lists come back oldest first by created_at.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.PaymentHistory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Sums never return null (COALESCE), since callers assign them to a double. REFUND rows store a
 * negative credit; findTotalRefund answers the refunded amount as a positive number.
 */
@Repository
public interface PaymentHistoryRepository extends JpaRepository<PaymentHistory, Long> {

    /**
     * Two advances of 500 and 250 give 750; usage and refunds are not subtracted.
     */
    @Query("SELECT COALESCE(SUM(p.advance), 0.0) FROM PaymentHistory p WHERE p.patient_id = :patientId"
            + " AND p.tenant = :tenant AND p.entry_type = 'ADVANCE_ADDED'")
    double findOriginalAdvance(@Param("patientId") String patientId, @Param("tenant") String tenant);

    /**
     * Refund rows of -200 and -50 give 250.
     */
    @Query("SELECT COALESCE(SUM(ABS(p.credit)), 0.0) FROM PaymentHistory p WHERE p.patient_id = :patientId"
            + " AND p.tenant = :tenant AND p.entry_type = 'REFUND'")
    double findTotalRefund(@Param("patientId") String patientId, @Param("tenant") String tenant);

    @Query("SELECT p FROM PaymentHistory p WHERE p.patient_id = :patientId AND p.tenant = :tenant ORDER BY p.created_at")
    List<PaymentHistory> findByPatient(@Param("patientId") String patientId, @Param("tenant") String tenant);

    /**
     * Filters on sales_id alone, with no tenant condition; refunds are REFUND rows, so they are
     * not netted off here.
     */
    @Query("SELECT COALESCE(SUM(p.credit), 0.0) FROM PaymentHistory p WHERE p.sales_id = :saleId AND p.entry_type = 'PAYMENT'")
    double findTotalPaidForSale(@Param("saleId") Long saleId);

    /**
     * Like findTotalPaidForSale, this has no tenant condition.
     */
    @Query("SELECT COALESCE(SUM(p.advance_used), 0.0) FROM PaymentHistory p WHERE p.sales_id = :saleId"
            + " AND p.entry_type = 'ADVANCE_USED'")
    double findAdvanceUsedForSale(@Param("saleId") Long saleId);

    /**
     * Returns every entry type for the sale, so callers must read entry_type to know which amount
     * column applies.
     */
    @Query("SELECT p FROM PaymentHistory p WHERE p.sales_id = :salesId AND p.tenant = :tenant ORDER BY p.created_at")
    List<PaymentHistory> findBySalesIdAndTenant(@Param("salesId") Long salesId, @Param("tenant") String tenant);

    /**
     * Matches encounter_id as stored; custom_encounter_id is not searched.
     */
    @Query("SELECT p FROM PaymentHistory p WHERE p.encounter_id = :encounterId AND p.tenant = :tenant"
            + " AND p.entry_type = 'ADVANCE_ADDED' ORDER BY p.created_at")
    List<PaymentHistory> findAdvanceAddedByEncounter(@Param("encounterId") String encounterId, @Param("tenant") String tenant);

    /**
     * Rows keep their negative credit here; only findTotalRefund turns refunds positive.
     */
    @Query("SELECT p FROM PaymentHistory p WHERE p.encounter_id = :encounterId AND p.tenant = :tenant"
            + " AND p.entry_type = 'REFUND' ORDER BY p.created_at")
    List<PaymentHistory> findRefundByEncounter(@Param("encounterId") String encounterId, @Param("tenant") String tenant);
}
