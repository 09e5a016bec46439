/*
 * Reports how much of each product has already been returned against one sale, across all of that
 * sale's returns.
 */
package com.prilelor.erp.sales.repository;

import com.prilelor.erp.sales.model.SalesReturnItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SalesReturnItemRepository extends JpaRepository<SalesReturnItem, Long> {

    // Quantity already returned per product on one sale
    interface ProductQuantity {
        String getProductId();

        Long getTotalQuantity();
    }

    /**
     * The aliases productId and totalQuantity bind to the projection's getters. Returns of 2 and 3
     * units of one product on sale 7 give one row with total 5.
     */
    @Query("SELECT i.product_id AS productId, SUM(i.quantity) AS totalQuantity FROM SalesReturnItem i"
            + " WHERE i.tenant = :tenant AND i.salesReturn.sales_id = :salesId GROUP BY i.product_id")
    List<ProductQuantity> findTotalQuantityByProductAndSalesId(@Param("tenant") String tenant, @Param("salesId") Long salesId);
}
