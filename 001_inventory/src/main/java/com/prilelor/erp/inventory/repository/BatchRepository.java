/*
 * Looks up batches within one tenant by product, either all of them, narrowed to one batch code,
 * or ordered by expiry. Each query is spelled out in JPQL because Spring Data's method-name parser
 * would read the underscored field names as property paths.
 */
package com.prilelor.erp.inventory.repository;

import com.prilelor.erp.inventory.model.Batch;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BatchRepository extends JpaRepository<Batch, Long> {

    @Query("SELECT b FROM Batch b WHERE b.product_id = :productId AND b.tenant = :tenant")
    List<Batch> findByProductIdANDTenant(@Param("productId") Long productId, @Param("tenant") String tenant);

    /**
     * Empty when nothing matches; Spring Data throws if the product, code and tenant match more
     * than one row.
     */
    @Query("SELECT b FROM Batch b WHERE b.product_id = :productId AND b.batch_code = :batchCode AND b.tenant = :tenant")
    Optional<Batch> findByProductIdANDBatchCodeANDTenant(@Param("productId") Long productId,
            @Param("batchCode") String batchCode, @Param("tenant") String tenant);

    /**
     * Does not filter on quantity, so batches at zero come back too, in their expiry position.
     */
    @Query("SELECT b FROM Batch b WHERE b.product_id = :productId AND b.tenant = :tenant ORDER BY b.expiry_date ASC")
    List<Batch> findByProductIdANDTenantOrderByExpiryDateAsc(@Param("productId") Long productId, @Param("tenant") String tenant);
}
