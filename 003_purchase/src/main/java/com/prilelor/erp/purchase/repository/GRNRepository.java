/*
 * Loads GRN rows one tenant at a time: single lookups, an invoice-number check, and paged lists
 * split three ways (all GRNs, those with at least one PurchaseReturn, those with none), each in a
 * keyword-search and a plain form. The with and without queries test the same EXISTS subquery, so
 * within a tenant every GRN lands in exactly one of the two.
 */
package com.prilelor.erp.purchase.repository;

import com.prilelor.erp.purchase.model.GRN;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GRNRepository extends JpaRepository<GRN, Long> {

    /**
     * Empty when the id belongs to another tenant.
     */
    Optional<GRN> findByIdAndTenant(Long id, String tenant);

    /**
     * COUNT > 0 yields the boolean; invoice numbers are compared exactly within the tenant, so the
     * same number under another tenant does not count.
     */
    @Query("SELECT COUNT(g) > 0 FROM GRN g WHERE g.invoice_number = :invoiceNumber AND g.tenant = :tenant")
    boolean existsByInvoiceNumber(@Param("invoiceNumber") String invoiceNumber, @Param("tenant") String tenant);

    /**
     * Derived from the supplier.id path and not limited to a tenant.
     */
    boolean existsBySupplierId(Long supplierId);

    /**
     * Keywords are used as given: callers lowercase them and add the % wildcards.
     */
    @Query("""
    SELECT g FROM GRN g
    WHERE g.tenant = :tenant
      AND EXISTS (SELECT r.id FROM PurchaseReturn r WHERE r.grn = g)
      AND (LOWER(g.invoice_number) LIKE :keyword OR LOWER(g.supplier.supplier_name) LIKE :keyword)
""")
    Page<GRN> searchWithPurchaseReturn(@Param("tenant") String tenant, @Param("keyword") String keyword, Pageable pageable);

    @Query("SELECT g FROM GRN g WHERE g.tenant = :tenant AND EXISTS (SELECT r.id FROM PurchaseReturn r WHERE r.grn = g)")
    Page<GRN> findAllWithPurchaseReturn(@Param("tenant") String tenant, Pageable pageable);

    @Query("""
    SELECT g FROM GRN g
    WHERE g.tenant = :tenant
      AND NOT EXISTS (SELECT r.id FROM PurchaseReturn r WHERE r.grn = g)
      AND (LOWER(g.invoice_number) LIKE :keyword OR LOWER(g.supplier.supplier_name) LIKE :keyword)
""")
    Page<GRN> searchWithoutPurchaseReturn(@Param("tenant") String tenant, @Param("keyword") String keyword, Pageable pageable);

    @Query("SELECT g FROM GRN g WHERE g.tenant = :tenant AND NOT EXISTS (SELECT r.id FROM PurchaseReturn r WHERE r.grn = g)")
    Page<GRN> findAllWithoutPurchaseReturn(@Param("tenant") String tenant, Pageable pageable);

    @Query("""
    SELECT g FROM GRN g
    WHERE g.tenant = :tenant
      AND (LOWER(g.invoice_number) LIKE :keyword OR LOWER(g.supplier.supplier_name) LIKE :keyword)
""")
    Page<GRN> searchAllGRN(@Param("tenant") String tenant, @Param("keyword") String keyword, Pageable pageable);

    /**
     * Pageable comes first here, unlike the other list queries, so callers must pass arguments in
     * this order.
     */
    @Query("SELECT g FROM GRN g WHERE g.tenant = :tenant")
    Page<GRN> findAllByTenant(Pageable pageable, @Param("tenant") String tenant);

    /**
     * Follows purchase_order.id, giving every GRN received against one order.
     */
    @Query("SELECT g FROM GRN g WHERE g.tenant = :tenant AND g.purchase_order.id = :purchaseOrderId")
    Page<GRN> findAllByPurchaseOrder(@Param("tenant") String tenant, @Param("purchaseOrderId") Long purchaseOrderId, Pageable pageable);
}
