/*
 * Accepts a payment confirmation as a JSON map under /api/public and passes its sale id and amount
 * to PublicSalesService, answering 200 whenever that call returns.
 */
package com.prilelor.erp.sales.controller;

import com.prilelor.erp.sales.service.PublicSalesService;
import com.prilelor.erp.sales.utility.ApiResponseStructure;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/public")
public class PublicSalesController {
    @Autowired
    private PublicSalesService publicSalesService;

    @PostMapping("/confirm-payment")
    public ResponseEntity<?> confirmPaymentPublic(@RequestBody Map<String, Object> body) {
        // Both sale_id and amount must be present and numeric. A missing key throws
        // NullPointerException and bad text throws NumberFormatException, neither handled here.
        Long saleId = Long.valueOf(body.get("sale_id").toString());
        Double amount = Double.valueOf(body.get("amount").toString());
        publicSalesService.confirmPaymentPublic(saleId, amount);
        return ResponseEntity.ok(new ApiResponseStructure<>("success", 200, "Payment confirmed successfully", null));
    }
}
