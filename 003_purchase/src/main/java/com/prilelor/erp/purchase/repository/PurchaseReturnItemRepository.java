/*
 * Sums returned quantities per product for one GRN and exposes each row through the
 * ProductQuantity projection, whose getter names match the query's productId and totalQuantity
 * aliases.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.PurchaseReturnItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PurchaseReturnItemRepository extends JpaRepository<PurchaseReturnItem, Long> {

    /**
     * Quantity already returned per product over all returns of one GRN.
     */
    @Query("""
    SELECT i.product_id AS productId, SUM(i.quantity) AS totalQuantity
    FROM PurchaseReturnItem i
    WHERE i.tenant = :tenant AND i.purchaseReturn.grn.id = :grnId
    GROUP BY i.product_id
""")
    List<ProductQuantity> findTotalQuantityByProductAndGrnId(@Param("tenant") String tenant, @Param("grnId") Long grnId);

    /**
     * The total is Long because JPQL SUM over an Integer field yields Long; a product with no
     * returns on the GRN has no row at all rather than a row with 0.
     */
    interface ProductQuantity {
        Long getProductId();

        Long getTotalQuantity();
    }
}
