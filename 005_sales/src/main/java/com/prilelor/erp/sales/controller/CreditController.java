/*
 * Serves credit notes over REST under /api/credit-notes: create one, fetch one by id, and list
 * them page by page with an optional sales-return filter. Each handler first checks a permission
 * through PermissionHelper, then delegates to CreditService, wraps the result in
 * ApiResponseStructure and records the outcome through CreateLogger. Read responses flatten each
 * CreditNote into a map with snake_case keys and attach a "columns" map of display labels keyed by
 * the same field names. Any exception inside a handler, including one from the permission check,
 * is logged and returned as 400 with the exception message.
 */
package com.prilelor.erp.sales.controller;

import com.prilelor.erp.sales.document.CreditNoteSwagger;
import com.prilelor.erp.sales.model.CreditNote;
import com.prilelor.erp.sales.requestmodel.CreditRequest;
import com.prilelor.erp.sales.service.CreditService;
import com.prilelor.erp.sales.utility.ApiResponseStructure;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/credit-notes")
@Tag(name = "Credit Notes APIs", description = "Api for managing Credit Notes")
@CreditNoteSwagger.GlobalErrorResponse
public class CreditController {

    @Autowired
    private CreditService creditService;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Label passed to the logger on every call in this controller; it is not the request mapping,
     * which is /api/credit-notes.
     */
    private static final String path = "/credit-notes";

    @CreditNoteSwagger.CreateCreditNoteOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<CreditNote>> createCredit(@RequestBody CreditRequest creditRequest) {
        try {
            // The permission check runs before any service call, so a caller without create-sales
            // gets 403 and no credit note is written; the denial is logged with category
            // "validation".
            if (!permissionHelper.hasPermission("create-sales")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // Anything the service throws here is caught below and turned into a 400 response
            // whose message is the exception text.
            CreditNote creditNote = creditService.createCredit(creditRequest);
            ApiResponseStructure<CreditNote> response = new ApiResponseStructure<>(
                    "success",
                    HttpStatus.CREATED.value(),
                    "Credit note created successfully",
                    creditNote
            );
            // Success is logged only after the service returns, with an empty category. The
            // created entity itself is returned as the data, with status 201.
            createLogger.createLogger("application", path, "POST", "Credit note created successfully", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
            // Because this catches every Exception, any unexpected error also becomes a 400
            // response; getMessage() can be null, in which case both the log entry and the body
            // carry null.
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @CreditNoteSwagger.GetCreditNoteByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getCredit(@PathVariable Long id) {
        try {
            // Reading requires view-sales, the same permission the list endpoint below checks.
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // Get the credit note or an empty Optional if not found
            Optional<CreditNote> creditNoteOptional = creditService.getCredit(id);

            // An empty Optional from the service becomes a 404 with "Credit note not found",
            // logged as a runtime error; a present one is flattened into the response map.
            if (creditNoteOptional.isPresent()) {
                CreditNote creditNote = creditNoteOptional.get();

                // Prepare the data map for the response
                Map<String, Object> data = new LinkedHashMap<>();
                // LinkedHashMap keeps insertion order, so the JSON object lists fields in the
                // order they are put here; the keys match the names used in the columns map below.
                data.put("id", creditNote.getId());
                data.put("credit_note_id", creditNote.getCredit_note_id());
                data.put("invoice_id", creditNote.getInvoice_id());
                // Dates are converted with String.valueOf, so a null date is sent as the text
                // "null" rather than JSON null; the same applies to created_at.
                data.put("date", String.valueOf(creditNote.getDate()));
                data.put("sales_id", creditNote.getSales_id());
                data.put("sales_return_id", creditNote.getSales_return_id());
                data.put("credit_amount", creditNote.getCredit_amount());
                data.put("refund_amount", creditNote.getRefund_amount());
                data.put("discount_amount", creditNote.getDiscount_amount());
                data.put("payment_method", creditNote.getPayment_method());
                data.put("reason", creditNote.getReason());
                data.put("created_by", creditNote.getCreated_by());
                data.put("created_at", String.valueOf(creditNote.getCreated_at()));

                // Labels are keyed by the same names as the data fields above, so adding a field
                // means adding it to both maps here and to the matching maps in getAllCreditNotes.
                Map<String, String> creditColumns = new LinkedHashMap<>();
                creditColumns.put("id", "ID");
                creditColumns.put("credit_note_id", "CREDIT NOTE ID");
                creditColumns.put("invoice_id", "INVOICE ID");
                creditColumns.put("date", "DATE");
                creditColumns.put("sales_id", "SALES ID");
                creditColumns.put("sales_return_id", "SALES RETURN ID");
                creditColumns.put("credit_amount", "CREDIT AMOUNT");
                creditColumns.put("refund_amount", "REFUND AMOUNT");
                creditColumns.put("discount_amount", "DISCOUNT AMOUNT");
                creditColumns.put("payment_method", "PAYMENT METHOD");
                creditColumns.put("reason", "REASON");
                creditColumns.put("created_by", "CREATED BY");
                creditColumns.put("created_at", "CREATED AT");

                // Add columns details to the response
                data.put("columns", creditColumns);

                // Prepare and return the response
                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                        "success",
                        HttpStatus.OK.value(),
                        "Credit note retrieved successfully",
                        data
                );

                createLogger.createLogger("application", path, "GET", "Credit note retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                createLogger.createLogger("error", path, "GET", "Credit note not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), "Credit note not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @CreditNoteSwagger.GetAllCreditNotesOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllCreditNotes(@RequestParam(value = "page", defaultValue = "1") int page,
                                                                          @RequestParam(value = "size", defaultValue = "10") int size,
                                                                                       @RequestParam(value = "sales_return_id", required = false) String sales_return_id) {
        try {
            // Same view-sales gate as getCredit.
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // page arrives 1-based from the client (default 1) and is passed on unchanged,
            // together with size and the filter; when the query omits sales_return_id, the service
            // receives null.
            Page<CreditNote> creditNotes = creditService.getAllCreditNotes(page, size,sales_return_id);

            // Prepare pagination details
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data page numbers are 0-based, hence the +1. For example, a returned page
            // number of 1, with size 10 and 25 elements in total, gives current_page 2, per_page
            // 10, total 25 and last_page 3.
            pagination.put("current_page", creditNotes.getNumber() + 1); // Convert to 1-based page index
            pagination.put("per_page", creditNotes.getSize());
            pagination.put("total", creditNotes.getTotalElements());
            pagination.put("last_page", creditNotes.getTotalPages());
            // The filter is URL-encoded so that spaces or ampersands cannot break the query
            // string; for example, "SR 1&x" becomes "SR+1%26x". Without a filter the suffix is
            // empty.
            String filterParam = sales_return_id != null ? "&sales_return_id=" + URLEncoder.encode(sales_return_id, StandardCharsets.UTF_8) : "";
            // The links are built from the requested page, not the returned page number, and are
            // null when the Page reports no later or earlier page. With page=2, size=10 and no
            // filter, they read /api/credit-notes?page=3&size=10 and
            // /api/credit-notes?page=1&size=10.
            pagination.put("next_page_url", creditNotes.hasNext() ? "/api/credit-notes?page=" + (page + 1) + "&size=" + size + filterParam : null);
            pagination.put("prev_page_url", creditNotes.hasPrevious() ? "/api/credit-notes?page=" + (page - 1) + "&size=" + size + filterParam : null);

            Map<String, String> creditColumns = new LinkedHashMap<>();
            creditColumns.put("id", "ID");
            creditColumns.put("credit_note_id", "CREDIT NOTE ID");
            creditColumns.put("invoice_id", "INVOICE ID");
            creditColumns.put("date", "DATE");
            creditColumns.put("sales_id", "SALES ID");
            creditColumns.put("sales_return_id", "SALES RETURN ID");
            creditColumns.put("credit_amount", "CREDIT AMOUNT");
            creditColumns.put("refund_amount", "REFUND AMOUNT");
            creditColumns.put("discount_amount", "DISCOUNT AMOUNT");
            creditColumns.put("payment_method", "PAYMENT METHOD");
            creditColumns.put("reason", "REASON");
            creditColumns.put("created_by", "CREATED BY");
            creditColumns.put("created_at", "CREATED AT");

            // Transform credit notes to a simple key-value map
            List<Map<String, Object>> transformedNotes = creditNotes.stream().map(creditNote -> {
                // Each item uses a HashMap, so unlike the single-record response, the key order
                // inside an item is not fixed; the columns map carries a fixed order.
                Map<String, Object> transformed = new HashMap<>();
                transformed.put("id", creditNote.getId());
                transformed.put("credit_note_id", creditNote.getCredit_note_id());
                transformed.put("invoice_id", creditNote.getInvoice_id());
                // Same conversion as in getCredit: a null date becomes the string "null".
                transformed.put("date", String.valueOf(creditNote.getDate()));
                transformed.put("sales_id", creditNote.getSales_id());
                transformed.put("sales_return_id", creditNote.getSales_return_id());
                transformed.put("credit_amount", creditNote.getCredit_amount());
                transformed.put("refund_amount", creditNote.getRefund_amount());
                transformed.put("discount_amount", creditNote.getDiscount_amount());
                transformed.put("payment_method", creditNote.getPayment_method());
                transformed.put("reason", creditNote.getReason());
                transformed.put("created_by", creditNote.getCreated_by());
                transformed.put("created_at", String.valueOf(creditNote.getCreated_at()));
                return transformed;
            }).collect(Collectors.toList());

            // Prepare the data for response
            Map<String, Object> data = new LinkedHashMap<>();
            // The data object always holds pagination, items and columns, in that order; an empty
            // page yields an empty items list rather than an error.
            data.put("pagination", pagination);
            data.put("items", transformedNotes);
            data.put("columns", creditColumns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>(
                    "success",
                    HttpStatus.OK.value(),
                    "Credit notes retrieved successfully",
                    data
            );
            createLogger.createLogger("application", path, "GET", "Credit notes retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // As in the other handlers, failures from the service or from the mapping above are
            // reported as 400 with the exception message.
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }
}
