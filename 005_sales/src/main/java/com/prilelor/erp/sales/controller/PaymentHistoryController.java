/*
 * Handles patient payment history under /api/payment-history: adding credits and debits, reading a
 * balance, recording refunds and exporting advance and refund bills per encounter. Every handler
 * delegates straight to PaymentHistoryService and wraps its result in a success
 * ApiResponseStructure with code 200. Unlike CreditController, these handlers check no permission,
 * write no log entry and catch no exceptions, so errors from the service propagate to Spring's
 * error handling.
 */
package com.prilelor.erp.sales.controller;

import com.prilelor.erp.sales.requestmodel.PaymentCreditRequest;
import com.prilelor.erp.sales.requestmodel.PaymentDebitRequest;
import com.prilelor.erp.sales.service.PaymentHistoryService;
import com.prilelor.erp.sales.utility.ApiResponseStructure;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/payment-history")
public class PaymentHistoryController {

    @Autowired
    private PaymentHistoryService service;

    @PostMapping("/credit")
    public ResponseEntity<?> addCredit(@RequestBody PaymentCreditRequest req) {
        // No validation happens here; the request body goes to the service unchanged.
        return ResponseEntity.ok(new ApiResponseStructure<>("success",200, "Credit Added Successfully", service.addCredit(req)));
    }

    @PostMapping("/debit")
    public ResponseEntity<?> addDebit(@RequestBody PaymentDebitRequest req) {
        return ResponseEntity.ok(new ApiResponseStructure<>("success",200, "Debit added", service.addDebit(req)));
    }

    @GetMapping("/balance/{patientId}")
    public ResponseEntity<?> getBalance(@PathVariable String patientId) {
        return ResponseEntity.ok(new ApiResponseStructure<>("success",200, "Balance fetched", service.getBalance(patientId)));
    }
    @PostMapping("/refund")
    public ResponseEntity<?> refund(@RequestBody PaymentCreditRequest req) {
        // The null test must come first because the comparison unboxes the amount, which would
        // throw on null; zero and negative amounts are rejected with 400 before the service is
        // called.
        if (req.getAmount() == null || req.getAmount() <= 0) {
            return ResponseEntity.badRequest().body(new ApiResponseStructure<>("error",400, "Refund amount must be greater than 0", null));
        }
        // Refunds reach the service as negative amounts: a request for 150 is changed in place to
        // -150 before addRefund runs.
        req.setAmount(-Math.abs(req.getAmount()));
        return ResponseEntity.ok(new ApiResponseStructure<>("success",200,"Refund processed",service.addRefund(req)));
    }
    @GetMapping("/export/advance-added/encounter/{encounterId}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> exportAdvanceByEncounter(
            @PathVariable String encounterId) {
        // The service assembles the bill map, and the handler adds only the success envelope; the
        // refund export below works the same way.
        Map<String, Object> data = service.exportAdvanceByEncounter(encounterId);
        return ResponseEntity.ok(new ApiResponseStructure<>("success",200,"Advance bill generated for encounter",data));
    }
    @GetMapping("/export/refund/{encounterId}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> exportRefund(
            @PathVariable String encounterId) {

        Map<String, Object> data = service.exportRefundByEncounter(encounterId);

        return ResponseEntity.ok(
                new ApiResponseStructure<>("success",200,"Refund bill generated for encounter",data)
        );
    }

}
