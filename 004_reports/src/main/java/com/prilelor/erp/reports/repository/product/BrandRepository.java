/*
 * Looks up a brand name by id within one tenant, under the product transaction manager.
 */
package com.prilelor.erp.reports.repository.product;

import com.prilelor.erp.reports.model.product.Brand;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "productTransactionManager")
public interface BrandRepository extends CrudRepository<Brand, Long> {

    /**
     * Null when no brand has that id in that tenant; a brand of another tenant is not returned
     * even if the id exists.
     */
    @Query("SELECT c.name FROM Brand c WHERE c.id = :id AND c.tenant = :tenantName")
    String findBrandNameById(@Param("id") Long id, @Param("tenantName") String tenantName);
}
