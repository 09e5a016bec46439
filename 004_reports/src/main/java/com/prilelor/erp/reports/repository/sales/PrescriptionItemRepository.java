/*
 * Reads one tenant's prescription items under the sales transaction manager: the items created in
 * a date range, and product ids ranked by total prescribed quantity. In the ranking, items
 * prescribing 6 Amoxicillin and 5 Paracetamol put the Amoxicillin id first. Only rows of type
 * 'product' with a product id take part, and no date limit applies.
 */
package com.prilelor.erp.reports.repository.sales;

import com.prilelor.erp.reports.model.sales.PrescriptionItem;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "salesTransactionManager")
public interface PrescriptionItemRepository extends CrudRepository<PrescriptionItem, Long> {

    /**
     * Filters on the item's own created_at and tenant, not on those of its prescription.
     */
    @Query("SELECT pi FROM PrescriptionItem pi WHERE pi.created_at BETWEEN :fromDate AND :toDate AND pi.tenant = :tenantName")
    List<PrescriptionItem> findItemsByTenantAndDateRange(@Param("fromDate") LocalDateTime fromDate, @Param("toDate") LocalDateTime toDate, @Param("tenantName") String tenantName);

    // Product ids ordered by the quantity prescribed over all time, largest first.
    @Query("SELECT pi.product_id FROM PrescriptionItem pi WHERE pi.tenant = :tenantName AND pi.type = 'product' "
            + "AND pi.product_id IS NOT NULL GROUP BY pi.product_id ORDER BY SUM(pi.quantity) DESC")
    List<String> findMostPrescribedProductIds(@Param("tenantName") String tenantName);
}
