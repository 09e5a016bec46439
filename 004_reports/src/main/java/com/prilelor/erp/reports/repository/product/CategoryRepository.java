/*
 * Looks up a category name by id within one tenant, under the product transaction manager.
 */
package com.prilelor.erp.reports.repository.product;

import com.prilelor.erp.reports.model.product.Category;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "productTransactionManager")
public interface CategoryRepository extends CrudRepository<Category, Long> {

    /**
     * Null when the id is absent or belongs to another tenant, and also for a null id, since
     * comparing with null matches no row.
     */
    @Query("SELECT c.name FROM Category c WHERE c.id = :id AND c.tenant = :tenantName")
    String findCategoryNameById(@Param("id") Long id, @Param("tenantName") String tenantName);
}
