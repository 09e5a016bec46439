/*
 * Serves debit notes over REST under /api/debit-notes: it creates one, fetches one by id, and
 * pages through them with an optional purchase return filter. Each handler first checks a
 * permission through PermissionHelper. It then calls DebitService, wraps the result in
 * ApiResponseStructure with the HTTP code repeated in the body, and records the outcome through
 * CreateLogger. Reads flatten each DebitNote into an ordered map through prepareDebitResponse and
 * attach a columns map of key-to-label headers. Any exception turns into a 400 response that
 * carries the exception message.
 */
package com.prilelor.erp.purchase.controller;

import com.prilelor.erp.purchase.document.DebitNoteSwagger;
import com.prilelor.erp.purchase.model.DebitNote;
import com.prilelor.erp.purchase.requestmodel.DebitRequest;
import com.prilelor.erp.purchase.service.DebitService;
import com.prilelor.erp.purchase.utility.ApiResponseStructure;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.MoneyUtils;
import com.prilelor.erp.purchase.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
@RequestMapping("/api/debit-notes")
@Tag(name = "Debit Note APIs", description = "API for managing Debit Note")
@DebitNoteSwagger.GlobalErrorResponse
public class DebitController {
	
	@Autowired
	private DebitService debitService;
	
	@Autowired
	private PermissionHelper permissionHelper;
	
	@Autowired
	private CreateLogger createLogger;
	
	/**
	 * This is a fixed label passed to every CreateLogger call in this class and is not read from
	 * the request. Logs therefore show "/debit-notes" for every route here, without the "/api"
	 * prefix of the mapping.
	 */
	private static final String path="/debit-notes";
	
	
	/**
	 * The request body goes to DebitService.createDebit unchanged, and the saved note comes back
	 * as the payload with status 201.
	 */
	@DebitNoteSwagger.CreateDebitNoteOperation
	@PostMapping()
	public ResponseEntity<ApiResponseStructure<DebitNote>> createDebit(@RequestBody DebitRequest debitRequest)
	{
		try
		{
			// The check runs before the service call, so a caller without create-purchase gets 403
			// and nothing is written. The refusal is logged with the category "validation".
			if (!permissionHelper.hasPermission("create-purchase")) {
                createLogger.createLogger("error",path,"POST","Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.",null));
            }
			// Anything the service throws while validating or saving is caught below, so a failed
			// create never returns 201.
			DebitNote debitNote=debitService.createDebit(debitRequest);
            ApiResponseStructure<DebitNote> response = new ApiResponseStructure<>("success",HttpStatus.CREATED.value(),"Debit note created successfully",debitNote);
            createLogger.createLogger("application",path,"POST","Debit note created successfully","");
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
		}
		catch (Exception e)
		{
			// Every exception, whatever its cause, is reported as 400. Its raw message goes into
			// both the log and the response body, so a null message leaves the message field null.
			createLogger.createLogger("error",path,"POST",e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body (
    				new ApiResponseStructure<>("error",HttpStatus.BAD_REQUEST.value(),e.getMessage(),null));
		}
	}
	
	@DebitNoteSwagger.GetDebitNoteByIdOperation
	@GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getDebit(@PathVariable Long id) 
	{
        try 
        {
        	// Both read endpoints require view-purchase, while creation requires create-purchase.
        	if (!permissionHelper.hasPermission("view-purchase"))
        	{
                    createLogger.createLogger("error",path,"GET","Forbidden: You do not have the required permission. Please contact the administration.","validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                            new ApiResponseStructure<>("error",HttpStatus.FORBIDDEN.value(),"Forbidden: You do not have the required permission. Please contact the administration.",null));
            }
        	// An empty Optional becomes 404 below. That path is kept apart from exceptions, which
        	// become 400.
        	Optional<DebitNote> debitNoteOptional = debitService.getDebit(id);
            if (debitNoteOptional.isPresent())
            {
            	DebitNote debitNote = debitNoteOptional.get();
                Map<String, Object> data = prepareDebitResponse(debitNote);
                // LinkedHashMap keeps insertion order, so clients receive the labels in this
                // order. The keys mirror those written by prepareDebitResponse, and the same list
                // is repeated in getAllDebitNotes, so a new field must be added in all three
                // places.
                Map<String, String> debitColumns = new LinkedHashMap<>();
                debitColumns.put("id", "ID");
	            debitColumns.put("debit_note_id", "DEBIT NOTE ID");
	            debitColumns.put("invoice_id", "INVOICE ID");
	            debitColumns.put("supplier_id", "SUPPLIER ID");
	            debitColumns.put("date", "DATE");
	            debitColumns.put("grn_id", "GRN ID");
	            debitColumns.put("purchase_return_id", "PURCHASE RETURN ID");
	            debitColumns.put("debit_amount", "DEBIT AMOUNT");
	            debitColumns.put("refund_amount", "REFUND AMOUNT");
	            debitColumns.put("discount_amount", "DISCOUNT AMOUNT");
	            debitColumns.put("payment_method", "PAYMENT METHOD");
	            debitColumns.put("reason", "REASON");
	            debitColumns.put("created_by", "CREATED BY");
	            debitColumns.put("created_at", "CREATED AT");
                // "columns" goes into the same map as the record fields. The single-record payload
                // therefore holds the field keys plus one columns entry.
                data.put("columns", debitColumns);
                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success",HttpStatus.OK.value(),"Debit note retrieved successfully",data);
                createLogger.createLogger("application",path,"GET","Debit note retrieved successfully","");
                return ResponseEntity.ok(response);
            } 
            else 
            {
            	createLogger.createLogger("error",path,"GET","Debit note not found","runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(
                        new ApiResponseStructure<>("error",HttpStatus.NOT_FOUND.value(),"Debit note not found",null));
            }
        } 
        catch (Exception e) 
        {
        	createLogger.createLogger("error",path,"GET",e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
            		new ApiResponseStructure<>("error",HttpStatus.BAD_REQUEST.value(),e.getMessage(),null));
        }
    }
	
	/**
	 * page is one-based and defaults to 1, size defaults to 10, and purchase_return_id is
	 * optional. All three go straight to the service, which does the filtering and paging.
	 */
	@DebitNoteSwagger.GetAllDebitNotesOperation
	@GetMapping()
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllDebitNotes(
    		@RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "purchase_return_id", required = false) String purchase_return_id)
    {
        try
        {
        	if (!permissionHelper.hasPermission("view-purchase"))
        	{
                    createLogger.createLogger("error", path,"GET","Forbidden: You do not have the required permission. Please contact the administration.","validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                            new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),
                            		"Forbidden: You do not have the required permission. Please contact the administration.",null));
            }
        	Page<DebitNote> debitNotes = debitService.getAllDebitNotes(page, size, purchase_return_id);
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data page numbers start at zero, so one is added to report a one-based
            // current_page. For example, total 25 at size 10 gives last_page 3.
            pagination.put("current_page", debitNotes.getNumber() + 1);
            pagination.put("per_page", debitNotes.getSize());
            pagination.put("total", debitNotes.getTotalElements());
            pagination.put("last_page", debitNotes.getTotalPages());
            // The filter is URL-encoded so the generated links keep it intact. For example, "PR 1"
            // becomes "&purchase_return_id=PR+1", and without the filter nothing is appended.
            String filters = purchase_return_id != null ? "&purchase_return_id=" + URLEncoder.encode(purchase_return_id, StandardCharsets.UTF_8) : "";
            // The links use the request's page value rather than getNumber, and a link appears
            // only when the page reports a neighbour. For example, page=2, size=10 and total 25
            // give next page=3 and prev page=1, while page=3 gets a next_page_url of null.
            pagination.put("next_page_url", debitNotes.hasNext() ? "/api/debit-notes?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", debitNotes.hasPrevious() ? "/api/debit-notes?page=" + (page - 1) + "&size=" + size + filters : null);
            Map<String, String> debitColumns = new LinkedHashMap<>();
            debitColumns.put("id", "ID");
            debitColumns.put("debit_note_id", "DEBIT NOTE ID");
            debitColumns.put("invoice_id", "INVOICE ID");
            debitColumns.put("supplier_id", "SUPPLIER ID");
            debitColumns.put("date", "DATE");
            debitColumns.put("grn_id", "GRN ID");
            debitColumns.put("purchase_return_id", "PURCHASE RETURN ID");
            debitColumns.put("debit_amount", "DEBIT AMOUNT");
            debitColumns.put("refund_amount", "REFUND AMOUNT");
            debitColumns.put("discount_amount", "DISCOUNT AMOUNT");
            debitColumns.put("payment_method", "PAYMENT METHOD");
            debitColumns.put("reason", "REASON");
            debitColumns.put("created_by", "CREATED BY");
            debitColumns.put("created_at", "CREATED AT");
            // Each entity on the page is flattened with prepareDebitResponse, keeping the page's
            // order.
            List<Map<String, Object>> debitItems = debitNotes.getContent().stream()
                    .map(this::prepareDebitResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // The payload key order is fixed as pagination, items, then columns, because the map
            // is a LinkedHashMap.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", debitItems);
            data.put("columns", debitColumns);
            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success",
                    HttpStatus.OK.value(), "Debit notes retrieved successfully", data);
            createLogger.createLogger("application",path,"GET","Debit notes retrieved successfully","");
            return ResponseEntity.ok(response);
        }
        catch (Exception e)
        {
        	createLogger.createLogger("error", path,"GET",e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
            		new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

	
	
	/**
	 * This builds the one field map shared by both read endpoints, with snake_case keys in the
	 * order of the columns labels. A change here changes the output of both GET routes.
	 */
	private Map<String, Object> prepareDebitResponse(DebitNote debitNote)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", debitNote.getId());
        data.put("debit_note_id", debitNote.getDebit_note_id());
        data.put("invoice_id", debitNote.getInvoice_id());
        data.put("supplier_id", debitNote.getSupplier_id());
        // String.valueOf turns a null date into the text "null" rather than a JSON null, and the
        // same holds for created_at below.
        data.put("date", String.valueOf(debitNote.getDate()));
        data.put("grn_id", debitNote.getGrn_id());
        data.put("purchase_return_id", debitNote.getPurchase_return_id());
        // All three amounts go through MoneyUtils.truncateToTwoDecimals before output, so the
        // response may differ from the stored values.
        data.put("debit_amount", MoneyUtils.truncateToTwoDecimals(debitNote.getDebit_amount()));
        data.put("refund_amount",MoneyUtils.truncateToTwoDecimals(debitNote.getRefund_amount()));
        data.put("discount_amount", MoneyUtils.truncateToTwoDecimals(debitNote.getDiscount_amount()));
        data.put("payment_method", debitNote.getPayment_method());
        data.put("reason", debitNote.getReason());
        data.put("created_by", debitNote.getCreated_by());
        data.put("created_at", String.valueOf(debitNote.getCreated_at()));
        return data;
    }

}
