/*
 * Creates and lists debit notes that record refunds against purchase returns. Every query and
 * insert is scoped to the tenant taken from the request's JWT. createDebit checks that the
 * referenced GRN and purchase return exist for the tenant. It then caps the sum of refunds across
 * existing debit notes at the purchase return's total_return_amount, which
 * PurchaseReturnService.createPurchaseReturn computes. Listing uses a 1-based page number and an
 * optional purchase return filter, and getDebit fetches one note by id within the tenant.
 */
package com.prilelor.erp.purchase.service;

import com.prilelor.erp.purchase.model.DebitNote;
import com.prilelor.erp.purchase.model.PurchaseReturn;
import com.prilelor.erp.purchase.repository.DebitRepository;
import com.prilelor.erp.purchase.repository.GRNRepository;
import com.prilelor.erp.purchase.repository.PurchaseRepository;
import com.prilelor.erp.purchase.repository.PurchaseReturnRepository;
import com.prilelor.erp.purchase.requestmodel.DebitRequest;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class DebitService {

    @Autowired
    private  DebitRepository debitRepository;

    @Autowired
    private  PurchaseReturnRepository purchaseReturnRepository;

    @Autowired
    private GRNRepository grnRepository;

    @Autowired
    private PurchaseRepository purchaseRepository;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private CreateLogger createLogger;
    private static final String path = "/debit-notes";


    /**
     * Builds the filter as a Specification: Specification.where(null) starts with no restriction,
     * the tenant condition is always added, and the purchase_return_id condition is added only
     * when that parameter is given. A non-numeric purchase_return_id makes Long.valueOf throw
     * NumberFormatException.
     */
    public Page<DebitNote> getAllDebitNotes(int page, int size, String purchase_return_id) {
        String tenantName = jwtRequestUtils.getTenantName();
        // Callers pass 1-based pages, so page 1 becomes index 0, while page 0 gives -1, which
        // PageRequest.of rejects.
        PageRequest request = PageRequest.of(page - 1, size);
        Specification<DebitNote> spec = Specification.where(null);

        spec = spec.and((root, query, criteriaBuilder) ->
                criteriaBuilder.equal(root.get("tenant"), tenantName));
        if (purchase_return_id != null) {
            spec = spec.and((root, query, criteriaBuilder) ->
                    criteriaBuilder.equal(root.get("purchase_return_id"), Long.valueOf(purchase_return_id)));
        }
        return debitRepository.findAll(spec, request);
    }

    public DebitNote createDebit(DebitRequest debitRequest) {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

            // Only verifies that the GRN exists for this tenant
            grnRepository.findByIdAndTenant(debitRequest.getGrn_id(), tenantName)
                    .orElseThrow(() -> new ResourceNotFoundException("GRN not found with id: " + debitRequest.getGrn_id()));

            PurchaseReturn existingPurchaseReturn = purchaseReturnRepository.findByIdAndTenant(debitRequest.getPurchase_return_id(), tenantName)
                    .orElseThrow(() -> new ResourceNotFoundException("Purchase return not found with id: " + debitRequest.getPurchase_return_id()));
            double debitLimit = existingPurchaseReturn.getTotal_return_amount();

            // The negated comparison also rejects NaN, since NaN >= 0 is false, and a refund of
            // zero is accepted.
            if (debitRequest.getRefund_amount() == null || !(debitRequest.getRefund_amount() >= 0)) {
                createLogger.createLogger("application", path, "POST", "Refund amount must not be negative", "");
                throw new IllegalArgumentException("Refund amount must not be negative");
            }

            List<DebitNote> existingDebitNotes = debitRepository.findByPurchaseOrPurchaseReturn(
                    debitRequest.getGrn_id(), debitRequest.getPurchase_return_id(), tenantName);

            // Sums the refunds of the notes the repository returns for this GRN or purchase return
            // within the tenant; an empty list sums to 0.
            double usedDebit = existingDebitNotes.stream()
                    .mapToDouble(DebitNote::getRefund_amount)
                    .sum();

            // The check fails only when the sum is strictly greater, so reaching the limit exactly
            // is allowed: with a return total of 500 and 300 already refunded, a refund of 200
            // passes (500) while 250 is rejected (550).
            if ((usedDebit + debitRequest.getRefund_amount()) > debitLimit) {
                createLogger.createLogger("application", path, "POST", "Debit amount is already refunded. Not able to create debit note!", "");
                throw new IllegalArgumentException("Debit amount is already refunded. Not able to create debit note!");
            }

            DebitNote debitNote = new DebitNote();
            debitNote.setDebit_note_id(debitRequest.getDebit_note_id());
            debitNote.setInvoice_id(debitRequest.getInvoice_id());
            debitNote.setSupplier_id(debitRequest.getSupplier_id());
            debitNote.setDate(debitRequest.getDate());
            debitNote.setGrn_id(debitRequest.getGrn_id());
            debitNote.setPurchase_return_id(debitRequest.getPurchase_return_id());
            // The debit amount is the purchase return's total rather than a value from the
            // request; only the refund amount comes from the caller.
            debitNote.setDebit_amount(debitLimit);
            debitNote.setRefund_amount(debitRequest.getRefund_amount());
            debitNote.setDiscount_amount(debitRequest.getDiscount_amount());
            debitNote.setPayment_method(debitRequest.getPayment_method());
            debitNote.setReason(debitRequest.getReason());
            debitNote.setCreated_by(userId);
            debitNote.setTenant(tenantName);

            return debitRepository.save(debitNote);

    }

    /**
     * Returns an empty Optional when the id exists only under another tenant.
     */
    public Optional<DebitNote> getDebit(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return debitRepository.findByIdAndTenant(id, tenantName);
    }
}
