/*
 * Answers single-value lookups on product rows, each limited to one tenant, so an id that exists
 * only under another tenant yields null. The price lookup compares the id's text form, so "12"
 * finds product 12 while "012" finds nothing. The count covers products whose created_at lies in
 * the inclusive range.
 */
package com.prilelor.erp.reports.repository.product;

import com.prilelor.erp.reports.model.product.Product;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(transactionManager = "productTransactionManager")
public interface ProductRepository extends CrudRepository<Product, Long> {

    @Query("SELECT p.name FROM Product p WHERE p.id = :id AND p.tenant = :tenantName")
    String findProductNameById(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * Null both when no product matches and when its category is unset, so callers cannot tell
     * these two cases apart.
     */
    @Query("SELECT p.category.id FROM Product p WHERE p.id = :id AND p.tenant = :tenantName")
    Long findCategoryIdByProductId(@Param("id") Long id, @Param("tenantName") String tenantName);

    /**
     * Same null cases as the category lookup, applied to the brand link.
     */
    @Query("SELECT p.brand.id FROM Product p WHERE p.id = :id AND p.tenant = :tenantName")
    Long findBrandIdByProductId(@Param("id") Long id, @Param("tenantName") String tenantName);

    // The caller holds the id as a String; the price of a purchase return is the purchase price.
    @Query("SELECT CAST(p.purchase_price AS Double) FROM Product p WHERE CAST(p.id AS String) = :id AND p.tenant = :tenantName")
    Double findProductPriceById(@Param("id") String id, @Param("tenantName") String tenantName);

    /**
     * Returns the stored BigDecimal unchanged, unlike the purchase-price lookup, which casts to
     * Double.
     */
    @Query("SELECT p.selling_price FROM Product p WHERE p.id = :id AND p.tenant = :tenantName")
    BigDecimal findSellingPriceByIdAndTenant(@Param("id") Long id, @Param("tenantName") String tenantName);

    // Products created in the range.
    @Query("SELECT COUNT(p) FROM Product p WHERE p.created_at BETWEEN :fromDate AND :toDate AND p.tenant = :tenantName")
    int countAllByTenant(@Param("fromDate") LocalDateTime fromDate,
                         @Param("toDate") LocalDateTime toDate,
                         @Param("tenantName") String tenantName);
}
