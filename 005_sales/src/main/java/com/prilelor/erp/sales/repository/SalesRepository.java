/*
 * Each JPQL query is built by joining the fragment constants, each padded with spaces so "AND"
 * sits cleanly between them. Paged searches come in three families: by numbers, by text and
 * unfiltered. Each family has a product, combined and all-sales variant. The remaining methods are
 * tenant lookups, settlement queries and category totals.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.Sales;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * "Product" sales hold only product lines (pharmacy); "combined" sales hold at least one service,
 * package or bed line (hospital). Searches by number match the id or the total amount; text
 * searches take a lower-case "%text%" pattern.
 */
@Repository
public interface SalesRepository extends JpaRepository<Sales, Long> {

    /**
     * A sale with no lines at all passes this test, so empty sales count as pharmacy sales.
     */
    String PHARMACY = " NOT EXISTS (SELECT i FROM SalesItem i WHERE i.sales = s AND i.type <> 'product') ";
    /**
     * A sale with both product and service lines is combined and not pharmacy. A sale whose only
     * non-product lines have some other type is in neither set.
     */
    String HOSPITAL = " EXISTS (SELECT i FROM SalesItem i WHERE i.sales = s AND i.type IN ('service', 'package', 'bed')) ";
    /**
     * A null id skips the id test. total_amount is compared exactly, and a null amount matches
     * nothing. With id 150 and amount 150.0, sale 150 and any sale totalling 150.0 both match.
     */
    String NUMBERS = " ((:id IS NOT NULL AND s.id = :id) OR s.total_amount = :amount) ";
    /**
     * Only the columns are lower-cased, so the caller must pass a lower-case pattern such as
     * "%rao%"; null columns never match.
     */
    String TEXT = " (LOWER(s.patient_name) LIKE :search OR LOWER(s.customer_name) LIKE :search"
            + " OR LOWER(s.customer_mobile) LIKE :search OR LOWER(s.encounter_id) LIKE :search"
            + " OR LOWER(s.payment_status) LIKE :search OR LOWER(s.payment_method) LIKE :search) ";

    /**
     * Spring Data derives each page's count query from this JPQL, so the category and number
     * fragments apply to the total count too.
     */
    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + PHARMACY + "AND" + NUMBERS)
    Page<Sales> searchProductSalesByNumbers(@Param("tenant") String tenant, @Param("id") Long id,
            @Param("amount") Double amount, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + HOSPITAL + "AND" + NUMBERS)
    Page<Sales> searchCombinedSalesByNumbers(@Param("tenant") String tenant, @Param("id") Long id,
            @Param("amount") Double amount, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + NUMBERS)
    Page<Sales> searchAllSalesByNumbers(@Param("tenant") String tenant, @Param("id") Long id,
            @Param("amount") Double amount, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + PHARMACY + "AND" + TEXT)
    Page<Sales> searchProductSales(@Param("tenant") String tenant, @Param("search") String search, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + HOSPITAL + "AND" + TEXT)
    Page<Sales> searchCombinedSales(@Param("tenant") String tenant, @Param("search") String search, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + TEXT)
    Page<Sales> searchAllSales(@Param("tenant") String tenant, @Param("search") String search, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + PHARMACY)
    Page<Sales> findProductSales(@Param("tenant") String tenant, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant AND" + HOSPITAL)
    Page<Sales> findCombinedSales(@Param("tenant") String tenant, Pageable pageable);

    @Query("SELECT s FROM Sales s WHERE s.tenant = :tenant")
    Page<Sales> findAllByTenant(@Param("tenant") String tenant, Pageable pageable);

    // The latest sale made from the prescription, or null
    @Query("SELECT s FROM Sales s WHERE s.id = (SELECT MAX(s2.id) FROM Sales s2 WHERE s2.prescription_id = :prescriptionId)")
    Sales findSaleByPrescriptionId(@Param("prescriptionId") String prescriptionId);

    /**
     * COUNT yields a Long, so it is cast to match the Integer return type.
     */
    @Query("SELECT CAST(COUNT(s) AS Integer) FROM Sales s WHERE s.tenant = :tenant")
    Integer findCountByTenant(@Param("tenant") String tenant);

    Optional<Sales> findByIdAndTenant(Long id, String tenant);

    /**
     * Unpaged and unordered: every sale of the patient in the tenant.
     */
    @Query("SELECT s FROM Sales s WHERE s.patient_id = :patientId AND s.tenant = :tenant")
    List<Sales> findAllByPatientIdAndTenant(@Param("patientId") String patientId, @Param("tenant") String tenant);

    @Query("SELECT s FROM Sales s WHERE s.encounter_id = :encounterId AND s.tenant = :tenant ORDER BY s.created_at DESC")
    List<Sales> findByEncounterIdAndTenantOrderByCreatedAtDesc(@Param("encounterId") String encounterId,
            @Param("tenant") String tenant);

    // The patient's other unpaid or part-paid sales, oldest first
    @Query("SELECT s FROM Sales s WHERE s.patient_id = :patientId AND s.tenant = :tenant AND s.id <> :excludeSaleId"
            + " AND s.payment_status IN ('UNPAID', 'PARTIAL') ORDER BY s.created_at ASC")
    List<Sales> findPendingSalesForSettlement(@Param("patientId") String patientId, @Param("tenant") String tenant,
            @Param("excludeSaleId") Long excludeSaleId);

    /**
     * Totals use the same category tests as the searches, so a sale with no lines adds to the
     * pharmacy total only.
     */
    @Query("SELECT COALESCE(SUM(s.total_amount), 0.0) FROM Sales s WHERE s.tenant = :tenant AND" + HOSPITAL)
    double sumHospitalSales(@Param("tenant") String tenant);

    @Query("SELECT COALESCE(SUM(s.total_amount), 0.0) FROM Sales s WHERE s.tenant = :tenant AND" + PHARMACY)
    double sumPharmacySales(@Param("tenant") String tenant);
}
