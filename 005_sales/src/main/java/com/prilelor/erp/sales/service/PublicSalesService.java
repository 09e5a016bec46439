/*
 * Confirms a payment for a sale without a request token, taking the tenant from the stored sale.
 * It writes a debit for the sale total and a credit for the paid amount to the payment history,
 * each only when no entry of that kind exists yet. It then recomputes the sale's payment status
 * from the stored totals and saves the sale, all inside one transaction.
 */
package com.prilelor.erp.sales.service;

import com.prilelor.erp.sales.model.PaymentHistory;
import com.prilelor.erp.sales.model.Sales;
import com.prilelor.erp.sales.repository.PaymentHistoryRepository;
import com.prilelor.erp.sales.repository.SalesRepository;
import com.prilelor.erp.sales.requestmodel.PaymentCreditRequest;
import com.prilelor.erp.sales.requestmodel.PaymentDebitRequest;

import jakarta.transaction.Transactional;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PublicSalesService {

    @Autowired
    private SalesRepository salesRepository;

    @Autowired
    private PaymentHistoryRepository paymentHistoryRepository;

    @Autowired
    private PaymentHistoryService paymentHistoryService;

    @Transactional
    public void confirmPaymentPublic(Long saleId, Double amount) {

        Sales sale = salesRepository.findById(saleId)
                .orElseThrow(() -> new RuntimeException("Sale not found"));

        // The tenant is read from the sale itself, as this path has no request token to supply it.
        String tenant = sale.getTenant(); // tenant of the sale

        List<PaymentHistory> existing =
                paymentHistoryRepository.findBySalesIdAndTenant(saleId, tenant);

        // These two checks make repeat calls add nothing new: a second call with another amount
        // leaves the first credit unchanged and only refreshes the status.
        boolean hasDebit = existing.stream()
                .anyMatch(e -> "DEBIT".equals(e.getEntry_type()));

        boolean hasPayment = existing.stream()
                .anyMatch(e -> "PAYMENT".equals(e.getEntry_type()));

        // ===== DEBIT ENTRY =====
        if (!hasDebit) {
            PaymentDebitRequest debitReq = new PaymentDebitRequest();
            debitReq.setSales_id(saleId);
            debitReq.setPatient_id(sale.getPatient_id());
            debitReq.setMrn_no(sale.getMrn_no());
            debitReq.setEncounter_id(sale.getEncounter_id());
            debitReq.setCustom_encounter_id(sale.getCustomEncounterId());
            // The debit always carries the sale's full total, whatever amount is being paid now.
            debitReq.setAmount(sale.getTotal_amount());

            paymentHistoryService.addDebit(debitReq);
        }

        // ===== CREDIT / PAYMENT ENTRY =====
        if (!hasPayment) {
            PaymentCreditRequest creditReq = new PaymentCreditRequest();
            creditReq.setSales_id(saleId);
            creditReq.setPatient_id(sale.getPatient_id());
            creditReq.setMrn_no(sale.getMrn_no());
            creditReq.setEncounter_id(sale.getEncounter_id());
            creditReq.setCustom_encounter_id(sale.getCustomEncounterId());
            creditReq.setAmount(amount);

            paymentHistoryService.addCreditPublic(creditReq);
        }

        // ===== UPDATE SALE STATUS =====
        double totalPaid = paymentHistoryRepository.findTotalPaidForSale(saleId)
                + paymentHistoryRepository.findAdvanceUsedForSale(saleId);
        // Paid plus advance used decides the status: for a total of 1000, 600 paid and 100 advance
        // give 700 and PARTIAL, 1000 or more gives PAID, and 0 gives UNPAID.
        if (totalPaid >= sale.getTotal_amount()) {
            sale.setPayment_status("PAID");
        } else if (totalPaid > 0) {
            sale.setPayment_status("PARTIAL");
        } else {
            sale.setPayment_status("UNPAID");
        }

        salesRepository.save(sale);
    }

}
