/*
 * Serves the prescription reports for one tenant and one created_at range: a count, the average
 * prescription value, prescriptions loaded with their items, and a paged compliance check per
 * item. For the average, the inner query sums each prescription's item prices. A prescription with
 * no items gets 0 through the LEFT JOIN and COALESCE, which lowers the mean, and AVG is null when
 * no prescription is in range. The compliance query joins sales on their text prescription_id,
 * compared with the prescription id cast to text, and on the same tenant, then sums the sold
 * quantity of the same product. An item whose sum reaches its prescribed quantity is Compliant: 6
 * of 6 passes and 4 of 5 fails. Its countQuery counts prescription items alone, one for each
 * result row.
 */
package com.prilelor.erp.reports.repository.sales;

import com.prilelor.erp.reports.model.sales.Prescriptions;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "salesTransactionManager")
public interface PrescriptionsRepository extends CrudRepository<Prescriptions, Long>, JpaSpecificationExecutor<Prescriptions> {

    /**
     * COUNT gives 0 for an empty range. The range and the tenant are taken from the prescription
     * itself.
     */
    @Query("SELECT COUNT(p) FROM Prescriptions p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName")
    Integer countTotalPrescriptions(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // The mean over the range's prescriptions of the sum of their items' total_price.
    @Query(value = "SELECT AVG(t.amount) FROM (SELECT SUM(COALESCE(pi.total_price, 0)) AS amount FROM prescriptions p "
            + "LEFT JOIN prescription_item pi ON pi.prescription_id = p.id WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName GROUP BY p.id) t",
            nativeQuery = true)
    Double averagePrescriptionValue(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // The items are fetched here, because callers read them after the query's transaction ends.
    @Query("SELECT DISTINCT p FROM Prescriptions p LEFT JOIN FETCH p.prescription_items WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName")
    List<Prescriptions> findPrescriptionsWithItems(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // Rows per prescribed item: [product_id, prescribed quantity, quantity sold on the sales made
    // from that prescription, status, item type].
    @Query(value = "SELECT pi.product_id, pi.quantity, COALESCE(SUM(si.quantity), 0), "
            + "CASE WHEN COALESCE(SUM(si.quantity), 0) >= pi.quantity THEN 'Compliant' ELSE 'Non-Compliant' END, pi.type "
            + "FROM PrescriptionItem pi JOIN pi.prescription p "
            + "LEFT JOIN Sales s ON s.prescription_id = CAST(p.id AS String) AND s.tenant = p.tenant "
            + "LEFT JOIN SalesItem si ON si.sales = s AND si.product_id = pi.product_id "
            + "WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName GROUP BY pi.id, pi.product_id, pi.quantity, pi.type ORDER BY pi.id",
            countQuery = "SELECT COUNT(pi) FROM PrescriptionItem pi JOIN pi.prescription p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName")
    Page<Object[]> findCompliantPrescriptions(Pageable pageable, @Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);
}
