/*
 * Records credit notes against sales returns for the caller's tenant, taken from the request
 * token, and lists or fetches them. Creating a note first confirms that the sale and the sales
 * return both exist in that tenant. It then sums the refunds already issued for the return and
 * rejects the new note if the total would pass the return's amount. Every query is filtered by
 * tenant, so notes from other tenants are never returned.
 */
package com.prilelor.erp.sales.service;

import com.prilelor.erp.sales.model.CreditNote;
import com.prilelor.erp.sales.model.SalesReturn;
import com.prilelor.erp.sales.repository.CreditRepository;
import com.prilelor.erp.sales.repository.SalesRepository;
import com.prilelor.erp.sales.repository.SalesReturnRepository;
import com.prilelor.erp.sales.requestmodel.CreditRequest;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.JwtRequestUtils;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.rest.webmvc.ResourceNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class CreditService {

	@Autowired
	private CreditRepository creditRepository;
	
	@Autowired
	private SalesReturnRepository salesReturnRepository;

	@Autowired
	private SalesRepository salesRepository;

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Endpoint path passed to the error logger when a credit note is rejected.
	 */
	private static final String path = "/credit-notes";

	// Get all credit notes with PageRequest and optional filter by salesReturnId
	public Page<CreditNote> getAllCreditNotes(int page, int size, String sales_return_id) {
		String tenantName = jwtRequestUtils.getTenantName();
		// Page numbers arrive one-based and PageRequest is zero-based, so page 1 maps to index 0;
		// a page below 1 makes PageRequest.of throw.
		PageRequest request = PageRequest.of(page - 1, size);
		Specification<CreditNote> spec = Specification.where(null);
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));
		if (sales_return_id != null) {
			// The filter text is parsed with Long.valueOf, so a non-numeric value throws
			// NumberFormatException before any query runs.
			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("sales_return_id"), Long.valueOf(sales_return_id)));
		}
		return creditRepository.findAll(spec, request);
	}

	// Create a new credit note with business logic for credit/refund
	public CreditNote createCredit(CreditRequest creditRequest) {
		String tenantName = jwtRequestUtils.getTenantName();
		String userId = jwtRequestUtils.getUserId();
		// Validate sales exists
		salesRepository.findByIdAndTenant(creditRequest.getSales_id(), tenantName)
				.orElseThrow(() -> new ResourceNotFoundException("Sales not found with id: " + creditRequest.getSales_id()));
		// Validate sales return exists
		SalesReturn existingSalesReturn = salesReturnRepository
				.findByIdAndTenant(creditRequest.getSales_return_id(), tenantName)
				.orElseThrow(() -> new ResourceNotFoundException("Sales return not found with id: " + creditRequest.getSales_return_id()));
		// The sale lookup above only checks that the sale exists; its result is not used. The
		// return's total amount caps all refunds on the return and is also stored as the new
		// note's credit amount.
		double creditLimit = existingSalesReturn.getTotal_amount();
		// Refunds for this sales return must stay within its total amount
		List<CreditNote> existingCreditNotes = creditRepository.findBySaleReturn(creditRequest.getSales_return_id(),
				tenantName);
		// Sums the refund amounts of notes already stored for this return; with no notes the sum
		// is 0.
		double usedCredit = existingCreditNotes.stream().mapToDouble(CreditNote::getRefund_amount).sum();
		// Rejects only when the new total strictly exceeds the limit. With a return total of 1000
		// and 600 already refunded, a request of 400 passes (1000) and 500 fails (1100).
		if (usedCredit + creditRequest.getRefund_amount() > creditLimit) {
			createLogger.createLogger("error", path, "POST",
					"Credit amount is already refunded. Not able to create credit note!", "");
			// The rejection is logged before the throw, and nothing is saved.
			throw new IllegalArgumentException("Credit amount is already refunded. Not able to create credit note!");
		}
		// Create credit note
		CreditNote creditNote = new CreditNote();
		creditNote.setCredit_note_id(creditRequest.getCredit_note_id());
		creditNote.setInvoice_id(creditRequest.getInvoice_id());
		creditNote.setDate(creditRequest.getDate());
		creditNote.setSales_id(creditRequest.getSales_id());
		creditNote.setSales_return_id(creditRequest.getSales_return_id());
		// Credit amount is the return's full total, not the requested figure; only the refund
		// amount counts toward the limit on later calls.
		creditNote.setCredit_amount(creditLimit);
		creditNote.setRefund_amount(creditRequest.getRefund_amount());
		creditNote.setDiscount_amount(creditRequest.getDiscount_amount());
		creditNote.setPayment_method(creditRequest.getPayment_method());
		creditNote.setReason(creditRequest.getReason());
		creditNote.setCreated_by(userId);
		creditNote.setTenant(tenantName);
		return creditRepository.save(creditNote);
	}

	// Get a credit note by ID
	public Optional<CreditNote> getCredit(Long id) {
		String tenantName = jwtRequestUtils.getTenantName();
		return creditRepository.findByIdAndTenant(id, tenantName);
	}
}
