/*
 * Exposes REST endpoints under /api/sales that create, list, fetch, export and update sales and
 * record payments against them. Every handler first checks a PermissionHelper permission such as
 * create-sales, view-sales or update-sales. addPayment and updateSales turn
 * PaymentHistoryRepository sums of credits and used advance into total paid, remaining due and a
 * PAID, PARTIAL or UNPAID status, then save the sale. Read endpoints shape each sale into an
 * ordered map through prepareSalesResponse, or prepareExportResponse for export. Both enrich line
 * items by calling the product, inventory, service, package and room services with the caller's
 * authorization headers.
 */
package com.prilelor.erp.sales.controller;

import com.prilelor.erp.sales.document.SalesSwagger;
import com.prilelor.erp.sales.model.PaymentHistory;
import com.prilelor.erp.sales.model.Payments;
import com.prilelor.erp.sales.model.Sales;
import com.prilelor.erp.sales.repository.PaymentHistoryRepository;
import com.prilelor.erp.sales.requestmodel.PaymentCreditRequest;
import com.prilelor.erp.sales.requestmodel.PaymentDebitRequest;
import com.prilelor.erp.sales.requestmodel.SalesRequest;
import com.prilelor.erp.sales.service.PaymentHistoryService;
import com.prilelor.erp.sales.service.SalesService;
import com.prilelor.erp.sales.utility.ApiResponseStructure;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.JwtRequestUtils;
import com.prilelor.erp.sales.utility.MoneyUtils;
import com.prilelor.erp.sales.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Every handler starts with a permission check and answers 403 before any service call when it
 * fails. Most handlers then wrap their work in a try block that turns exceptions into an error
 * ApiResponseStructure with a status code and message.
 */
@RestController
@RequestMapping("/api/sales")
@Tag(name = "Sales APIs", description = "API for managing Sales Items and Payments")
@SalesSwagger.GlobalErrorResponse
public class SalesController {

    /**
     * Loads, saves, pages and counts Sales entities. Every endpoint that reads a sale goes through
     * it, and addPayment and updateSales write their recalculated payment fields back through its
     * save method.
     */
    @Autowired
    private SalesService salesService;

    /**
     * Shared client for all calls to the other services. Each call passes an HttpEntity carrying
     * the headers from JwtRequestUtils.getAuthorizationHeaders and reads the response body as a
     * raw Map.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Used as the full URL of the organization lookup in prepareExportResponse, with nothing
     * appended.
     */
    @Value("${organization.api}")
    private String organizationAPI;

    /**
     * The inventory, product, service, package and patient base URLs all get the id appended by
     * plain string concatenation. Each property value must therefore already end exactly where the
     * id belongs.
     */
    @Value("${inventory.api}")
    private String inventoryAPI;

    @Value("${product.api}")
    private String productAPI;

    @Value("${service.api}")
    private String serviceAPI;

    @Value("${package.api}")
    private String packageAPI;

    @Value("${patient.api}")
    private String patientAPI;

    /**
     * The bed branches append a query string starting with '?' that asks for up to 1000 admission
     * rooms, so this value must be a URL without its own query part.
     */
    @Value("${room.api}")
    private String roomAPI;

    /**
     * Supplies the tenant name for ledger queries and the authorization headers forwarded on every
     * outbound call.
     */
    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Source of the per-sale sums findTotalPaidForSale and findAdvanceUsedForSale, of the
     * patient's original advance, and of the full patient ledger read by
     * calculateLedgerSnapshotForSale.
     */
    @Autowired
    private PaymentHistoryRepository paymentHistoryRepository;

    /**
     * Path label passed to every CreateLogger call. It is shorter than the mapped /api/sales
     * route.
     */
    private static final String path = "/sales";

    /**
     * Records payments as credit entries through addCredit. addPayment calls it before summing the
     * ledger, so the new credit can count in the status it computes.
     */
    @Autowired
    private PaymentHistoryService paymentHistoryService;

    /**
     * Creates a sale from the request through SalesService and answers 201 with the stored entity.
     * Any exception from creation or from the ledger lookup becomes a 400 whose message is the
     * exception text.
     */
    @SalesSwagger.CreateSalesOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Sales>> createSales(@RequestBody SalesRequest salesRequest) {
        try {
            if (!permissionHelper.hasPermission("create-sales")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // The service builds and stores the sale. Its id, patient, MRN, encounter ids and
            // total_amount are the values read for the ledger lookup that follows.
            Sales createdSales = salesService.createSales(salesRequest);

            double amountPaid = (salesRequest.getAmount_paid() == null) ? 0.0 : salesRequest.getAmount_paid();

        // --------------------------------------------------------------------------------
        // Ledger requests: separate ADVANCE_USED and PAYMENT (CREDIT)
        // --------------------------------------------------------------------------------
        {
            String tenant = jwtRequestUtils.getTenantName();

            // Debit request for the bill
            PaymentDebitRequest debitReq = new PaymentDebitRequest();
            debitReq.setSales_id(createdSales.getId());
            debitReq.setPatient_id(createdSales.getPatient_id());
            debitReq.setMrn_no(createdSales.getMrn_no() == null ? "-" : createdSales.getMrn_no());
            debitReq.setEncounter_id(createdSales.getEncounter_id());
            debitReq.setCustom_encounter_id(createdSales.getCustomEncounterId());
            debitReq.setAmount(createdSales.getTotal_amount()); // BILL amount

            // Check existing advance amount
            double availableAdvance = paymentHistoryRepository.findOriginalAdvance(createdSales.getPatient_id(), tenant);

            // Bill
            double billAmount = createdSales.getTotal_amount();

            double advanceUsed = 0.0;
            if (availableAdvance > 0.0) {
                // Use as much advance as needed for this bill
                advanceUsed = Math.min(availableAdvance, billAmount);

                if (advanceUsed > 0.0) {
                    PaymentDebitRequest advUseReq = new PaymentDebitRequest();
                    advUseReq.setSales_id(createdSales.getId());
                    advUseReq.setPatient_id(createdSales.getPatient_id());
                    advUseReq.setMrn_no(createdSales.getMrn_no() == null ? "-" : createdSales.getMrn_no());
                    advUseReq.setEncounter_id(createdSales.getEncounter_id());
                    advUseReq.setCustom_encounter_id(createdSales.getCustomEncounterId());
                    advUseReq.setAdvance_used(advanceUsed);
                }
            }

            // Amount paid now → CREDIT PAYMENT
            double creditPaid = 0.0;
            if (amountPaid > 0.0) {
                PaymentCreditRequest creditReq = new PaymentCreditRequest();
                creditReq.setSales_id(createdSales.getId());
                creditReq.setPatient_id(createdSales.getPatient_id());
                creditReq.setMrn_no(createdSales.getMrn_no() == null ? "-" : createdSales.getMrn_no());
                creditReq.setEncounter_id(createdSales.getEncounter_id());
                creditReq.setCustom_encounter_id(createdSales.getCustomEncounterId());
                creditReq.setAmount(amountPaid);

                creditPaid = amountPaid;
            }

            double totalPaid = advanceUsed + creditPaid;
        }
           ApiResponseStructure<Sales> response = new ApiResponseStructure<>("success", HttpStatus.CREATED.value(), "Sales created successfully", createdSales);
            createLogger.createLogger("application", path, "POST", "Sales created successfully + Debit Posted", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }



    /**
     * Returns a plain map with status and data rather than ApiResponseStructure. There is no try
     * block, so exceptions from the service reach Spring's own error handling instead of a 400
     * body.
     */
    @GetMapping("/by-prescription/{prescriptionId}")
    public ResponseEntity<?> getSaleByPrescription(
            @PathVariable String prescriptionId
    ) {
        if (!permissionHelper.hasPermission("view-sales")) {
            createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
        }
        // A null from the service is the only not-found signal here; it gives 404 with the
        // prescription id in the message.
        Sales sale = salesService.getSaleByPrescriptionId(prescriptionId);

        if (sale == null) {
            return ResponseEntity.status(404).body(
                    Map.of(
                            "status", "error",
                            "message", "Sale not found for prescription id " + prescriptionId
                    )
            );
        }

        // Map.of rejects null values, so this map is built only after the null check on sale.
        return ResponseEntity.ok(
                Map.of(
                        "status", "success",
                        "data", sale
                )
        );
    }

    /**
     * Counts sales for the tenant named in the required tenant query parameter. Unlike the other
     * handlers, any exception is wrapped in a RuntimeException and rethrown rather than turned
     * into an error body, and nothing is logged on success.
     */
    @GetMapping("/count")
    public ResponseEntity<ApiResponseStructure<Integer>> getSalesCount(@RequestParam(value = "tenant",required = true) String tenant_name) {
        try {
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // The tenant comes from the query string here, not from the JWT as in the ledger
            // lookups.
            Integer salesCount = salesService.getSalesCount(tenant_name);
            ApiResponseStructure<Integer> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Sales count retrieved successfully",
                    salesCount);
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Answers 200 with the shaped sale plus a columns map, or 404 when SalesService has no sale
     * for the id. Any failure, including a failed remote lookup inside prepareSalesResponse, gives
     * 400 with the exception text.
     */
    @SalesSwagger.GetSalesByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSalesById(@PathVariable Long id) {
        try {
            // Permission check
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            Optional<Sales> salesOptional = salesService.getSales(id);

            // An empty Optional falls through to the not-found log and 404 below.
            if (salesOptional.isPresent()) {
                Sales salesData = salesOptional.get();
                Map<String, Object> data = prepareSalesResponse(salesData);

                // Add sales_items columns
                Map<String, String> salesItemColumns = new LinkedHashMap<>();
                // A LinkedHashMap keeps insertion order, so clients receive the column keys and
                // their header labels in exactly this order.
                salesItemColumns.put("id", "ID");
                salesItemColumns.put("product_id", "PRODUCT ID");
                salesItemColumns.put("product_name", "PRODUCT NAME");
                salesItemColumns.put("brand_id", "BRAND ID");
                salesItemColumns.put("brand_name", "BRAND NAME");
                salesItemColumns.put("category_id", "CATEGORY ID");
                salesItemColumns.put("category_name", "CATEGORY NAME");
                salesItemColumns.put("quantity", "QUANTITY");
                salesItemColumns.put("batch_code", "BATCH CODE");
                salesItemColumns.put("unit_price", "UNIT PRICE");
                salesItemColumns.put("total_price", "TOTAL PRICE");
                salesItemColumns.put("tax_id", "TAX ID");
                salesItemColumns.put("tax_amount", "TAX AMOUNT");
                salesItemColumns.put("tax_rate", "TAX RATE");
                salesItemColumns.put("created_by", "CREATED BY");
                salesItemColumns.put("created_at", "CREATED AT");

                // Added after prepareSalesResponse fills the map, so columns sits last among the
                // response keys.
                data.put("columns", salesItemColumns);

                ApiResponseStructure<Map<String, Object>> response =
                        new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Sales retrieved successfully", data);

                createLogger.createLogger("application", path, "GET", "Sales retrieved successfully", "");
                return ResponseEntity.ok(response);
            }

            createLogger.createLogger("error", path, "GET", "Sales not found", "runtime");
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), "Sales not found", null));

        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Pages through sales with optional type and search filters. It returns pagination links, one
     * shaped map per sale, a column list and totals from SalesService.getSalesTotals. A bad page
     * or size gives 400; any other failure gives 500 with a generic message.
     */
    @SalesSwagger.GetAllSalesOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllSales(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "type", required = false) String type,
            @RequestParam(value = "search", required = false) String search) {
        try {
            // Permission check
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Validate input parameters

            if (page < 0 || size <= 0) {
                // The thrown IllegalArgumentException is caught by the first catch below and
                // becomes a 400 carrying this same message.
                createLogger.createLogger("error", path, "GET", "Page must be non-negative and size must be greater than 0.", "validation");
                throw new IllegalArgumentException("Page must be non-negative and size must be greater than 0.");
            }

            // The page number is passed on as the client sent it. The pagination block reports
            // Page.getNumber() plus one as current_page.
            Page<Sales> salesPage = salesService.getAllSales(page, size, type, search);


            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data page numbers are zero-based, so one is added: getNumber() 0 is reported
            // as current_page 1.
            pagination.put("current_page", salesPage.getNumber() + 1);
            pagination.put("per_page", salesPage.getSize());
            pagination.put("total", salesPage.getTotalElements());
            pagination.put("last_page", salesPage.getTotalPages());
            // Each filter is URL-encoded as UTF-8 and appended only when present. For example,
            // type 'a b' and no search give '&type=a+b', since URLEncoder turns a space into '+'.
            String filters = (type != null ? "&type=" + URLEncoder.encode(type, StandardCharsets.UTF_8) : "") + (search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "");
            // Links are built from the request's own page and size, not from the Page object. For
            // example, page=2 and size=10 with the filter above give
            // /api/sales?page=3&size=10&type=a+b when hasNext is true; otherwise the link is null.
            pagination.put("next_page_url", salesPage.hasNext() ? "/api/sales?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", salesPage.hasPrevious() ? "/api/sales?page=" + (page - 1) + "&size=" + size + filters : null);

            // Ordered header labels for the list view, in the same key-to-label form as the item
            // columns in getSalesById.
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("encounter_id", "ENCOUNTER ID");
            columns.put("patient_id", "PATIENT ID");
            columns.put("patient_name", "PATIENT NAME");
            columns.put("customer_name", "CUSTOMER NAME");
            columns.put("customer_mobile", "CUSTOMER MOBILE");
            columns.put("total_amount", "TOTAL AMOUNT");
            columns.put("payment_status", "PAYMENT STATUS");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");


            // Each sale goes through prepareSalesResponse, which makes remote calls for its items.
            // The cost of one page therefore grows with page size times items per sale.
            List<Map<String, Object>> salesItems = salesPage.getContent().stream()
                    .map(this::prepareSalesResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());



            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", salesItems);
            data.put("columns", columns);
            // Totals are not narrowed by type, search or page; they come from a separate
            // SalesService call with no arguments.
            Map<String, Object> totals = salesService.getSalesTotals();
            data.put("totals", totals);


            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Sales retrieved successfully", data);

            createLogger.createLogger("application", path, "GET", "Sales retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (IllegalArgumentException ex) {
            createLogger.createLogger("error", path, "GET", ex.getMessage(), "runtime");
            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), ex.getMessage(), null);
            return ResponseEntity.badRequest().body(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("error", HttpStatus.INTERNAL_SERVER_ERROR.value(), "An unexpected error occurred", null);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
    }

    /**
     * Records a payment against an existing sale and recomputes the sale's paid, remaining and
     * status fields from the ledger. Returns 404 for an unknown id and 500 with the exception text
     * on any failure, without logging.
     */
    @PostMapping("/{id}/pay")
    public ResponseEntity<ApiResponseStructure<String>> addPayment(
            @PathVariable Long id,
            @RequestBody PaymentCreditRequest paymentRequest) {

        try {
            if (!permissionHelper.hasPermission("update-sales")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            Optional<Sales> saleOpt = salesService.getSales(id);

            if (saleOpt.isEmpty()) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", 404, "Sale not found", null));
            }

            Sales sale = saleOpt.get();
            double billAmt = sale.getTotal_amount();

            // The sale, patient, MRN and encounter ids in the body are overwritten from the stored
            // sale, so the credit is always tied to this sale. Only the amount and the other
            // payment details come from the client.
            paymentRequest.setSales_id(id);
            paymentRequest.setPatient_id(sale.getPatient_id());
            paymentRequest.setMrn_no(sale.getMrn_no());
            paymentRequest.setEncounter_id(sale.getEncounter_id());
            paymentRequest.setCustom_encounter_id(sale.getCustomEncounterId());

        // Record the incoming amount as a credit
        paymentHistoryService.addCredit(paymentRequest);

            // ------------------------------
            // Recalculate sale-level payments
            // ------------------------------
            double totalDebit = sale.getTotal_amount();
            // Read after addCredit, so a credit the service has already stored is part of this
            // sum.
            double totalCredit = paymentHistoryRepository.findTotalPaidForSale(id);
            double totalAdvanceUsed = paymentHistoryRepository.findAdvanceUsedForSale(id);

            // Settled combines direct credits and advance used. For example, bill 500 with credits
            // 300 and advance 100 gives settled 400 and remaining 100.
            double totalSettled = totalCredit + totalAdvanceUsed;
            double remaining = totalDebit - totalSettled;

            sale.setTotal_paid_for_sale(totalSettled);
            // Remaining due is floored at zero, while total paid keeps the full settled amount.
            // For example, 550 settled on a 500 bill stores paid 550 and due 0.
            sale.setRemaining_due_amount(Math.max(remaining, 0));

            // A remaining of up to 0.001 counts as PAID, so floating-point residue such as 1e-9
            // does not leave a sale PARTIAL. In the example above, remaining 100 with settled 400
            // gives PARTIAL; nothing settled gives UNPAID.
            if (remaining <= 0.001) {
                sale.setPayment_status("PAID");
            } else if (totalSettled > 0) {
                sale.setPayment_status("PARTIAL");
            } else {
                sale.setPayment_status("UNPAID");
            }

            // Only the sale's payment fields changed since it was loaded. The credit itself was
            // already handed to addCredit above.
            salesService.save(sale);

            return ResponseEntity.ok(new ApiResponseStructure<>(
                    "success",
                    HttpStatus.OK.value(),
                    "Payment added successfully",
                    null
            ));

        } catch (Exception e) {
            return ResponseEntity.status(500)
                    .body(new ApiResponseStructure<>("error", 500, e.getMessage(), null));
        }
    }

    /**
     * Lists every sale the service returns for the patient id, each shaped by
     * prepareSalesResponse. An empty result gives 200 with an empty array; any failure, including
     * a remote lookup, gives 400 with the exception text.
     */
    @GetMapping("/by-patient/{patientId}")
    public ResponseEntity<ApiResponseStructure<List<Map<String, Object>>>> getSalesByPatientId(
            @PathVariable String patientId) {
        try {

            // Permission check
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission.", null));
            }

            List<Sales> salesList = salesService.getSalesByPatientId(patientId);

            List<Map<String, Object>> responseItems = salesList.stream()
                    .map(this::prepareSalesResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            return ResponseEntity.ok(
                    new ApiResponseStructure<>("success", HttpStatus.OK.value(),
                            "Sales retrieved successfully", responseItems)
            );

        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(),
                            e.getMessage(), null));
        }
    }

    /**
     * Same contract as getSalesById, but shaped by prepareExportResponse. That adds the ledger
     * snapshot, a reconciled payment status, the MRN, the tax total and organization data.
     */
    @SalesSwagger.ExportSalesByIdOperation
    @GetMapping("/export/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> exportById(@PathVariable Long id) {
        try {
            // Permission check
            if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            Optional<Sales> salesOptional = salesService.getSales(id);

            if (salesOptional.isPresent()) {
                Sales salesData = salesOptional.get();
                Map<String, Object> data = prepareExportResponse(salesData);

                // Add sales_items columns
                Map<String, String> salesItemColumns = new LinkedHashMap<>();
                salesItemColumns.put("id", "ID");
                salesItemColumns.put("product_id", "PRODUCT ID");
                salesItemColumns.put("product_name", "PRODUCT NAME");
                salesItemColumns.put("brand_id", "BRAND ID");
                salesItemColumns.put("brand_name", "BRAND NAME");
                salesItemColumns.put("category_id", "CATEGORY ID");
                salesItemColumns.put("category_name", "CATEGORY NAME");
                salesItemColumns.put("quantity", "QUANTITY");
                salesItemColumns.put("batch_code", "BATCH CODE");
                salesItemColumns.put("unit_price", "UNIT PRICE");
                salesItemColumns.put("total_price", "TOTAL PRICE");
                salesItemColumns.put("tax_id", "TAX ID");
                salesItemColumns.put("tax_amount", "TAX AMOUNT");
                salesItemColumns.put("tax_rate", "TAX RATE");
                salesItemColumns.put("created_by", "CREATED BY");
                salesItemColumns.put("created_at", "CREATED AT");

                data.put("columns", salesItemColumns);

                ApiResponseStructure<Map<String, Object>> response =
                        new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Sales retrieved successfully", data);

                createLogger.createLogger("application", path, "GET", "Sales retrieved successfully", "");
                return ResponseEntity.ok(response);
            }

            createLogger.createLogger("error", path, "GET", "Sales not found", "runtime");
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), "Sales not found", null));

        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Applies partial edits and an optional new payment to an existing sale. Any exception gives
     * 400 with its message; this handler logs nothing.
     */
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Sales>> updateSales(
            @PathVariable Long id,
            @RequestBody SalesRequest request) {

        try {
            if (!permissionHelper.hasPermission("update-sales")) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponseStructure<>(
                                "error", 403,
                                "Forbidden: You do not have permission to update sales.",
                                null
                        ));
            }

            Optional<Sales> saleOpt = salesService.getSales(id);

            if (saleOpt.isEmpty()) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponseStructure<>("error", 404, "Sale not found", null));
            }

            Sales sale = saleOpt.get();

            // Update basic editable fields
            if (request.getCustomer_name() != null) sale.setCustomer_name(request.getCustomer_name());
            // Each field is copied only when non-null, so this endpoint cannot clear a field to
            // null. total_amount is not among these fields, so discount or coupon edits do not
            // recompute the bill here.
            if (request.getCustomer_mobile() != null) sale.setCustomer_mobile(request.getCustomer_mobile());
            if (request.getCustomer_email() != null) sale.setCustomer_email(request.getCustomer_email());
            if (request.getCustomer_address() != null) sale.setCustomer_address(request.getCustomer_address());
            if (request.getDiscount() != null) sale.setDiscount(request.getDiscount());
            if (request.getCoupon_code() != null) sale.setCoupon_code(request.getCoupon_code());
            if (request.getCoupon_amount() != null) sale.setCoupon_amount(request.getCoupon_amount());
            if (request.getPayment_method() != null) sale.setPayment_method(request.getPayment_method());

            // ---------------------------------------------------------
            // A new payment is added as a credit on top of earlier ones
            // ---------------------------------------------------------
            if (request.getAmount_paid() != null && request.getAmount_paid() > 0) {

                // Reached only for a positive amount_paid. A zero, negative or missing amount
                // skips payment handling entirely, leaving the stored paid, due and status fields
                // as they were.
                double newPayment = request.getAmount_paid();
                String tenant = jwtRequestUtils.getTenantName();

                // Calculate existing paid amount
                double alreadyPaid = paymentHistoryRepository.findTotalPaidForSale(sale.getId())
                        + paymentHistoryRepository.findAdvanceUsedForSale(sale.getId());
                double saleTotal = sale.getTotal_amount();
                // Already paid is ledger credits plus advance used. For example, total 1000 with
                // credits 600 and advance 100 gives remainingDue 300.
                double remainingDue = saleTotal - alreadyPaid;

                // When nothing is due, no credit is recorded for the new amount, but the paid, due
                // and status fields are still recomputed below from the ledger sums.
                if  (remainingDue > 0) {

                    // The payment is capped at the due amount. Paying 500 against 300 due records
                    // a credit of 300, so this endpoint never writes an overpayment to the ledger.
                    double amountToApply = Math.min(newPayment, remainingDue);

                    // Apply the payment as CREDIT (capped at the remaining due)
                    PaymentCreditRequest creditReq = new PaymentCreditRequest();
                    creditReq.setSales_id(sale.getId());
                    creditReq.setPatient_id(sale.getPatient_id());
                    creditReq.setMrn_no(sale.getMrn_no());
                    creditReq.setEncounter_id(sale.getEncounter_id());
                    creditReq.setCustom_encounter_id(sale.getCustomEncounterId());
                    creditReq.setAmount(amountToApply);

                    paymentHistoryService.addCredit(creditReq);
                    // The capped amount is added locally rather than re-read from the repository,
                    // so the status below reflects it directly.
                    alreadyPaid += amountToApply;
                }

                // Recalculate remaining due after applying
                double newRemaining = saleTotal - alreadyPaid;

                // Update sale object
                sale.setTotal_paid_for_sale(alreadyPaid);
                // Continuing the example, 700 + 300 = 1000 paid gives newRemaining 0 and status
                // PAID. Unlike addPayment, there is no 0.001 tolerance here, so any residue above
                // zero reads as PARTIAL.
                sale.setRemaining_due_amount(Math.max(newRemaining, 0));

                if (newRemaining <= 0) {
                    sale.setPayment_status("PAID");
                } else if (alreadyPaid > 0) {
                    sale.setPayment_status("PARTIAL");
                } else {
                    sale.setPayment_status("UNPAID");
                }
            }

            // Saved whether or not a payment was applied, and the saved entity is returned in the
            // body.
            Sales updated = salesService.save(sale);

            return ResponseEntity.ok(new ApiResponseStructure<>(
                    "success", 200, "Sales updated successfully", updated
            ));

        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponseStructure<>("error", 400, e.getMessage(), null));
        }
    }

    /**
     * Rebuilds this sale's figures from the patient's full payment history in the current tenant.
     * It computes the advance available before the sale's own DEBIT entry, the advance and direct
     * payments tied to this sale, the remaining due and a status. prepareExportResponse is its
     * only caller.
     */
    private Map<String, Object> calculateLedgerSnapshotForSale(Sales sale) {

        Long saleId = sale.getId();
        String patientId = sale.getPatient_id();
        String tenant = jwtRequestUtils.getTenantName();

        List<PaymentHistory> ledger = paymentHistoryRepository.findByPatient(patientId, tenant);
        // Sorting by created_at is what gives 'before this sale' its meaning in the first loop.
        // List.sort needs a mutable list from the repository, and because the sort is stable,
        // entries with equal timestamps keep their fetched order.
        ledger.sort(Comparator.comparing(PaymentHistory::getCreated_at));

        // Read here only to be echoed in the snapshot; it does not enter any sum below.
        double previousDuePaid = sale.getPrevious_due_paid() != null ? sale.getPrevious_due_paid() : 0.0;

        // ---------------------------
        // 1) Calculate ADVANCE before this bill
        // ---------------------------
        double advanceAddedBeforeSale = 0;
        double advanceUsedBeforeSale = 0;
        double refundBeforeSale = 0;

        // ---------------------------
        // 2) Calculate per-sale amounts
        // ---------------------------
        double advanceUsedForThisSale = 0;
        double directPaymentsForThisSale = 0;

        // Accumulates entries in time order until the first DEBIT tagged with this sale. Entries
        // after it, including later advances and refunds, do not count toward the advance
        // available before the sale.
        for (PaymentHistory ph : ledger) {

            // break at this sale debit entry
            if ("DEBIT".equals(ph.getEntry_type()) && ph.getSales_id().equals(saleId)) {
                break;
            }

            // Other entry types, such as PAYMENT or DEBIT entries for other sales, match no case
            // and add nothing. Refunds use the absolute value of credit, so a refund of either
            // sign reduces the advance.
            switch (ph.getEntry_type()) {
                case "ADVANCE_ADDED" -> advanceAddedBeforeSale += ph.getAdvance();
                case "ADVANCE_USED" -> advanceUsedBeforeSale += ph.getAdvance_used();
                case "REFUND" -> refundBeforeSale += Math.abs(ph.getCredit());
            }
        }

        // For example, advance added 1000, used 300 and refunded 200 before the sale give 500
        // available. A negative result is clamped to 0 just below.
        double advanceAvailableBeforeSale = advanceAddedBeforeSale
                - advanceUsedBeforeSale
                - refundBeforeSale;

        if (advanceAvailableBeforeSale < 0) {
            advanceAvailableBeforeSale = 0;
        }

        // ---------------------------
        // 3) Calculate values for this sale
        // ---------------------------
        for (PaymentHistory ph : ledger) {

            // This second pass covers the whole ledger, not only entries before the DEBIT. It
            // keeps only entries whose sales_id is this sale and skips entries without one.
            if (ph.getSales_id() == null || !ph.getSales_id().equals(saleId)) {
                continue;
            }

            if ("ADVANCE_USED".equals(ph.getEntry_type())) {
                advanceUsedForThisSale += ph.getAdvance_used();
            }

            if ("PAYMENT".equals(ph.getEntry_type())) {
                directPaymentsForThisSale += ph.getCredit();
            }
        }

        // ---------------------------
        // 4) Compute Final Bill Values
        // ---------------------------
        double billAmount = sale.getTotal_amount();

        // For example, bill 800 with advance used 500 and payments 200 gives paid 700 and
        // remaining 100.
        double totalPaidForSale = advanceUsedForThisSale + directPaymentsForThisSale;
        double remainingDue = billAmount - totalPaidForSale;

        // Overpayment is clamped, so 900 paid on an 800 bill reports remaining 0 while total paid
        // stays 900.
        if (remainingDue < 0) remainingDue = 0;

        // With 500 available before the sale and 500 used for it, the balance after is 0. It is
        // clamped at 0 if this sale used more than the first pass counted as available.
        double advanceBalanceAfterSale = advanceAvailableBeforeSale - advanceUsedForThisSale;

        if (advanceBalanceAfterSale < 0) advanceBalanceAfterSale = 0;

        // Status compares with exact zero after clamping, with no small tolerance as in
        // addPayment. The example's remaining 100 with paid 700 gives PARTIAL.
        String status = remainingDue == 0 ? "PAID"
                : (totalPaidForSale > 0 ? "PARTIAL" : "UNPAID");

        // -----------------------
        // 5) Return JSON snapshot
        // -----------------------
        Map<String, Object> out = new LinkedHashMap<>();

        // Every amount passes through MoneyUtils.truncateToTwoDecimals before output.
        // prepareExportResponse copies only the three advance figures from this map.
        out.put("total_advance_amount", MoneyUtils.truncateToTwoDecimals(advanceAvailableBeforeSale));
        out.put("advance_used_for_this_sale", MoneyUtils.truncateToTwoDecimals(advanceUsedForThisSale));
        out.put("advance_balance_after_sale", MoneyUtils.truncateToTwoDecimals(advanceBalanceAfterSale));

        out.put("total_debit_amount", MoneyUtils.truncateToTwoDecimals(billAmount));
        out.put("remaining_due_amount", MoneyUtils.truncateToTwoDecimals(remainingDue));

        out.put("refund_amount", MoneyUtils.truncateToTwoDecimals(refundBeforeSale));
        out.put("total_paid_for_sale", MoneyUtils.truncateToTwoDecimals(totalPaidForSale));

        out.put("previous_due_paid", MoneyUtils.truncateToTwoDecimals(previousDuePaid));
        out.put("payment_status", status);

        return out;
    }

    /**
     * Turns a sale into an ordered map of its header fields, one enriched map per line item and an
     * optional payments block. HTTP errors from product, inventory, service and package lookups
     * are rethrown and fail the whole request. Room lookup failures instead fall back to
     * placeholder values.
     */
    private Map<String, Object> prepareSalesResponse(Sales salesData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", salesData.getId());
        data.put("prescription_id", salesData.getPrescription_id());
        data.put("encounter_id", salesData.getEncounter_id());
        data.put("custom_encounter_id", salesData.getCustomEncounterId());
        // True whenever the custom encounter id is non-null, including an empty string.
        data.put("has_custom_encounter", salesData.getCustomEncounterId() != null);
        data.put("patient_id", salesData.getPatient_id());
        data.put("patient_name", salesData.getPatient_name());
        data.put("customer_name", salesData.getCustomer_name());
        data.put("customer_mobile", salesData.getCustomer_mobile());
        data.put("customer_email", salesData.getCustomer_email());
        data.put("customer_dob", salesData.getCustomer_dob());
        data.put("customer_gender", salesData.getCustomer_gender());
        data.put("customer_address", salesData.getCustomer_address());
        data.put("total_amount", MoneyUtils.truncateToTwoDecimals(salesData.getTotal_amount()));
        data.put("discount", salesData.getDiscount());
        data.put("coupon_amount", salesData.getCoupon_amount());
        data.put("coupon_code", salesData.getCoupon_code());
        data.put("payment_status", salesData.getPayment_status());
        data.put("payment_method", salesData.getPayment_method());
        data.put("payment_sub_method", salesData.getPayment_sub_method());
        data.put("created_by", salesData.getCreated_by());
        // String.valueOf gives the text 'null' when created_at is missing, never a JSON null.
        data.put("created_at", String.valueOf(salesData.getCreated_at()));

        // Built once and reused for every item call, so all lookups for this sale carry the same
        // caller authorization.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity entity = new HttpEntity(headers);

        // Items are mapped in stored order. A product item costs two remote calls (product and
        // inventory), and a bed, service or package item with an id costs one, so response time
        // grows with item count.
        List<Map<String, Object>> salesItemsData = salesData.getSales_items().stream().map(item -> {
            // Per-item working values start at zero, so a branch that does not compute a tax
            // leaves tax_amount at 0.
            double item_rate[] = {0.00};
            double item_tax_rate[] = {0.00};
            double item_quantity[] = {0.00};
            double itemAmount[] = {0.00};
            double itemGstAmount[] = {0.00};
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", item.getId());
            itemData.put("type", item.getType());
            itemData.put("product_id", item.getProduct_id());

            // Product items take name, brand, category, price and tax fields from the first entry
            // the product service returns. The tax amount is selling price times quantity times
            // rate over 100: for example, 50 × 4 at 5 percent gives 10.
            if (item.getProduct_id() != null && "product".equals(item.getType())) {
                try {
                    // The body must hold data.items. A missing body or data key makes this chain
                    // throw, and the exception reaches the endpoint's catch.
                    Map<String, Object> productData = restTemplate.exchange(productAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                    List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");
                    // Fields are filled only when the list has at least one entry; otherwise the
                    // map keeps just id, type and product_id plus the shared fields, with tax 0.
                    if (items != null && !items.isEmpty()) {
                        Map<String, Object> product = items.isEmpty() ? null : items.get(0);
                        itemData.put("product_name", product.get("name"));
                        itemData.put("brand_id", product.get("brand_id"));
                        itemData.put("brand_name", product.get("brand_name"));
                        itemData.put("category_id", product.get("category_id"));
                        itemData.put("category_name", product.get("category_name"));
                        itemData.put("unit_price", product.get("selling_price"));
                        itemData.put("tax_id", product.get("tax_id"));
                        itemData.put("tax_rate", product.get("tax_rate"));
                        // These casts expect the JSON numbers for selling_price and tax_rate to
                        // arrive as Double.
                        item_rate[0] = (Double) product.get("selling_price");
                        item_tax_rate[0] = (Double) product.get("tax_rate");
                        item_quantity[0] = item.getQuantity();
                        itemAmount[0] = item_rate[0] * item_quantity[0];
                        itemGstAmount[0] = itemAmount[0] * item_tax_rate[0]/100;

                    }
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    // HTTP errors are rethrown unchanged, which ends the stream and the whole
                    // response for this sale.
                    throw e;
                }

                try {
                    // Stock level comes from the first inventory entry's total_quantity, or 0 when
                    // the inventory service returns an empty list.
                    Map<String, Object> inventoryData = restTemplate.exchange(inventoryAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                    List<Map<String, Object>> inventoryItems = (List<Map<String, Object>>) ((Map<String, Object>) inventoryData.get("data")).get("items");
                    Map<String, Object> inventoryItem = inventoryItems.isEmpty() ? null : inventoryItems.get(0);
                    itemData.put("stock_quantity", inventoryItem != null ? inventoryItem.get("total_quantity") : 0);
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }
            }else if ("bed".equals(item.getType())) {

                // Bed items keep their stored room and location ids. product_id holds the value
                // matched against each room's location_id below.
                itemData.put("room_id", item.getRoom_id());
                itemData.put("location_id", item.getLocation_id());

                // If invoice did not store a bed, do NOT call room API
                if (item.getProduct_id() == null || item.getProduct_id().trim().isEmpty()) {
                    // Without a stored id, the item gets placeholder values and returns early. It
                    // therefore skips the shared fields added after the branches: no quantity,
                    // batch code, tax_amount or timestamps.
                    itemData.put("product_id", null);
                    itemData.put("product_name", "Room Not Available");
                    itemData.put("unit_price", 0);
                    itemData.put("tax_id", null);
                    itemData.put("tax_rate", 0);
                    itemData.put("total_price", 0);
                    return itemData;
                }

                try {
                    // Fetches up to 1000 admission rooms in one list call and matches them
                    // locally, so a bed whose room lies outside that list is treated as unmatched.
                    String url = roomAPI + "?limit=1000&room_category=admission";

                    Map<String, Object> resp = restTemplate.exchange(
                            url, HttpMethod.GET, entity, Map.class
                    ).getBody();

                    // A missing body, or a data field that is not a map, returns early with 'Room
                    // Not Found' and zero prices, again skipping the shared fields.
                    if (resp == null || !(resp.get("data") instanceof Map)) {
                        itemData.put("product_name", "Room Not Found");
                        itemData.put("unit_price", 0);
                        itemData.put("total_price", 0);
                        return itemData;
                    }

                    Map<String, Object> roomData = (Map<String, Object>) resp.get("data");
                    List<Map<String, Object>> roomsList = (List<Map<String, Object>>) roomData.get("items");

                    // Matching uses String.equals against the room's location_id, so a location_id
                    // that arrives as a JSON number never equals the stored string.
                    Map<String, Object> matchedRoom = roomsList.stream()
                            .filter(r -> item.getProduct_id().equals(r.get("location_id")))
                            .findFirst()
                            .orElse(null);

                    // No match returns the stored name, unit price and total with a zero tax rate,
                    // returning early as above.
                    if (matchedRoom ==null){
                        itemData.put("product_name", item.getProduct_name());
                        itemData.put("unit_price", item.getUnit_price());
                        itemData.put("tax_id", null);
                        itemData.put("tax_rate", 0.00);
                        itemData.put("total_price", item.getTotal_price());
                        return itemData;
                    }

                    String roomName = matchedRoom.get("room_name") != null
                            ? matchedRoom.get("room_name").toString()
                            : "Bed";

                    // A positive stored unit price wins; otherwise the room's bed_rate is parsed
                    // from its text form, else 0. For example, unit price null, bed_rate '1500',
                    // quantity 2 and no stored total give rate 1500 and total 3000.
                    double finalRate = (item.getUnit_price() != null && item.getUnit_price()> 0)
                            ? item.getUnit_price()
                            : (matchedRoom.get("bed_rate")!= null ? Double.parseDouble(matchedRoom.get("bed_rate").toString()) : 0);

                    // A missing quantity counts as 1 for the computed total.
                    int qtyValue = (item.getQuantity() != null) ? item.getQuantity() : 1;

                    double totalPriceValue = (item.getTotal_price() != null)
                            ? item.getTotal_price()
                            : (finalRate * qtyValue);

                    Object taxId = matchedRoom.get("tax_id");
                    Object taxRate = matchedRoom.get("tax_rate");

                    itemData.put("room_id", item.getRoom_id());
                    itemData.put("location_id", item.getLocation_id());
                    itemData.put("product_name", roomName);
                    itemData.put("unit_price", finalRate);
                    itemData.put("quantity", qtyValue);
                    itemData.put("total_price", totalPriceValue);
                    itemData.put("tax_id", taxId);
                    itemData.put("tax_rate", taxRate != null ? Double.parseDouble(taxRate.toString()) : 0);
                    // keep GST at 0 for bed

                } catch (Exception ex) {
                    // Any failure in the room lookup is caught here, including a parse error or a
                    // missing items list. Unlike the early returns, execution then continues to
                    // the shared fields below.
                    itemData.put("product_name", "Room Not Found");
                    itemData.put("unit_price", 0);
                    itemData.put("total_price", 0);
                    itemData.put("tax_id", null);
                    itemData.put("tax_rate", 0);
                }
            }


            else if (item.getProduct_id() != null && "service".equals(item.getType())) {
                try {
                    // This branch runs only with a non-null product_id, so here it catches an
                    // empty id. The stored name and price are used with no tax fields and no
                    // remote call.
                    if (ObjectUtils.isEmpty(item.getProduct_id())){
                        itemData.put("product_name", item.getProduct_name());
                        itemData.put("tax_id", null);
                        itemData.put("tax_rate", null);
                        itemData.put("unit_price", item.getUnit_price());
                    }else{
                        // The displayed unit_price is the service's current rate, while the tax
                        // amount is computed from the item's stored unit price and quantity with
                        // the service's tax rate.
                        Map<String, Object> serviceData = restTemplate.exchange(serviceAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                        Map<String, Object> serviceItem = (Map<String, Object>) serviceData.get("data");
                        if (serviceItem != null) {
                            itemData.put("product_name", serviceItem.get("service_name"));
                            itemData.put("tax_id", serviceItem.get("tax_id"));
                            itemData.put("tax_rate", serviceItem.get("tax_rate"));
                            itemData.put("unit_price", serviceItem.get("rate"));
                            item_rate[0] = item.getUnit_price();
                            // tax_rate is read as any Number, so both integer and decimal JSON
                            // values are accepted.
                            item_tax_rate[0] = ((Number) serviceItem.get("tax_rate")).doubleValue();
                            item_quantity[0] = item.getQuantity();
                            itemAmount[0] = item_rate[0] * item_quantity[0];
                            itemGstAmount[0] = itemAmount[0] * item_tax_rate[0]/100;

                        }
                    }

                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }
            } else if (item.getProduct_id() != null && "package".equals(item.getType())) {
                try {
                    // Package items take only their package name from the remote lookup. No
                    // unit_price is set, and tax stays 0.
                    Map<String, Object> packageData = restTemplate.exchange(packageAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                    Map<String, Object> packageItem = packageData != null ? (Map<String, Object>) packageData.get("data") : null;
                    if (packageItem != null) {
                        itemData.put("product_name", packageItem.get("package_name"));
                        itemGstAmount[0] = 0; // no GST on packages

                    }
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }
            }

            // Stored quantity wins. When it is null, the value a branch already put, such as the
            // bed quantity, is kept; otherwise the key maps to null.
            itemData.put("quantity", item.getQuantity() != null ? item.getQuantity() : itemData.get("quantity"));
            itemData.put("batch_code", item.getBatch_code());
            // Same rule for total_price: the stored total, truncated, else the branch's value, for
            // example the 3000 computed for a bed.
            itemData.put("total_price", item.getTotal_price() != null ? MoneyUtils.truncateToTwoDecimals(item.getTotal_price()) : itemData.get("total_price"));
            itemData.put("tax_amount", MoneyUtils.truncateToTwoDecimals(itemGstAmount[0]));
            itemData.put("created_by", item.getCreated_by());
            itemData.put("created_at", String.valueOf(item.getCreated_at()));

            return itemData;
        }).collect(Collectors.toList());


        data.put("sales_items", salesItemsData);


        // The payments block appears only when the sale has an attached Payments record.
        // amount_paid there is the stored value, not a ledger sum.
        Payments payment = salesData.getPayments();

        if (payment != null) {
            Map<String, Object> paymentData = new LinkedHashMap<>();
            paymentData.put("amount_paid", MoneyUtils.truncateToTwoDecimals(payment.getAmount_paid()));
            paymentData.put("payment_method", payment.getPayment_method());
            paymentData.put("date", String.valueOf(payment.getDate()));
            data.put("payments", paymentData);
        }


        return data;
    }

    /**
     * Builds the export view of a sale: the list view's header fields, ledger advance figures, a
     * payment status reconciled against the ledger, the patient's MRN, enriched items with
     * per-item and total tax, the payments block and organization data. Remote HTTP errors other
     * than the patient 404 and 500 cases are rethrown to exportById.
     */
    private Map<String, Object> prepareExportResponse(Sales salesData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", salesData.getId());
        data.put("prescription_id", salesData.getPrescription_id());
        data.put("encounter_id", salesData.getEncounter_id());
        data.put("custom_encounter_id", salesData.getCustomEncounterId());
        data.put("patient_id", salesData.getPatient_id());
        data.put("patient_name", salesData.getPatient_name());
        data.put("customer_name", salesData.getCustomer_name());
        data.put("customer_mobile", salesData.getCustomer_mobile());
        data.put("customer_email", salesData.getCustomer_email());
        data.put("customer_dob", salesData.getCustomer_dob());
        data.put("customer_gender", salesData.getCustomer_gender());
        data.put("customer_address", salesData.getCustomer_address());
        data.put("total_amount", MoneyUtils.truncateToTwoDecimals(salesData.getTotal_amount()));
        data.put("discount", salesData.getDiscount());
        data.put("coupon_amount", salesData.getCoupon_amount());
        data.put("coupon_code", salesData.getCoupon_code());
        data.put("payment_status", salesData.getPayment_status());
        data.put("payment_method", salesData.getPayment_method());
        data.put("payment_sub_method", salesData.getPayment_sub_method());
        data.put("created_by", salesData.getCreated_by());
        data.put("created_at", String.valueOf(salesData.getCreated_at()));

        // -----------------------------
        // Compute ledger-based snapshot
        // -----------------------------
        Map<String, Object> ledger = calculateLedgerSnapshotForSale(salesData);

        // Only the three advance figures come from the snapshot; due, paid and status are worked
        // out below from the stored sale fields instead.
        data.put("total_advance_amount", ledger.get("total_advance_amount"));
        data.put("advance_used_for_this_sale", ledger.get("advance_used_for_this_sale"));
        data.put("advance_balance_after_sale", ledger.get("advance_balance_after_sale"));

        data.put("total_debit_amount", MoneyUtils.truncateToTwoDecimals(salesData.getTotal_amount()));
        // A null previous_due_paid is shown as 0.
        data.put("previous_due_paid", MoneyUtils.truncateToTwoDecimals(
                salesData.getPrevious_due_paid() != null ? salesData.getPrevious_due_paid() : 0));



        // --- PAYMENT STATUS CALCULATION FOR EXPORT ---
        double paid = salesData.getTotal_paid_for_sale() != null
                ? salesData.getTotal_paid_for_sale()
                : 0.0;

        // A missing stored remaining falls back to the full bill, so a sale without stored payment
        // fields reads as UNPAID unless the ledger check below applies.
        double remaining = salesData.getRemaining_due_amount() != null
                ? salesData.getRemaining_due_amount()
                : salesData.getTotal_amount();

// Razorpay invoices must always verify actual ledger
        boolean isRazorpay = "razorpay".equalsIgnoreCase(salesData.getPayment_method()) || "RAZORPAY_WHATSAPP".equalsIgnoreCase(salesData.getPayment_method()) || "RAZORPAY_SMS".equalsIgnoreCase(salesData.getPayment_method());

        // The ledger sums are consulted only for the three listed payment methods, matched
        // ignoring case, and only while something is still due. They replace the stored figures
        // only when the ledger shows more paid. For example, stored paid 0, remaining 1200 and
        // ledger credits 1200 give paid 1200 and remaining 0, hence PAID.
        if (isRazorpay && remaining > 0) {

            // Recalculate actual paid from ledger
            double ledgerCredit = paymentHistoryRepository.findTotalPaidForSale(salesData.getId());
            double ledgerAdvance = paymentHistoryRepository.findAdvanceUsedForSale(salesData.getId());
            double ledgerTotal = ledgerCredit + ledgerAdvance;
            double ledgerRemaining = Math.max(
                    salesData.getTotal_amount() - ledgerTotal,
                    0.0
            );

            if (ledgerTotal > paid) {
                paid = ledgerTotal;
                remaining = ledgerRemaining;
            }
        }

// Final status calculation
        String paymentStatus;

        // Uses the same 0.001 tolerance as addPayment, applied to the reconciled figures.
        if (remaining <= 0.001) {
            paymentStatus = "PAID";
        } else if (paid > 0) {
            paymentStatus = "PARTIAL";
        } else {
            paymentStatus = "UNPAID";
        }


// Write values to export response
        data.put("total_paid_for_sale", MoneyUtils.truncateToTwoDecimals(paid));
        data.put("remaining_due_amount", MoneyUtils.truncateToTwoDecimals(remaining));
        data.put("payment_status", paymentStatus);
        // ---------------------------------------------------------------------------------------


        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity entity = new HttpEntity(headers);
        double totalTaxAmount[] = {0.00};

        // Add mrn_no from patient data
        try {
            // The MRN comes from the patient service's data.mrn_no. A missing data object gives
            // '-'.
            Map<String, Object> patientData = restTemplate.exchange(patientAPI + salesData.getPatient_id(),
                    HttpMethod.GET, entity, Map.class).getBody();
            Map<String, Object> patientItem = (Map<String, Object>) patientData.get("data");
            if (patientItem != null) {
                data.put("mrn_no", patientItem.get("mrn_no"));
            } else {
                data.put("mrn_no", "-");
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            // A 404 or 500 from the patient service still lets the export succeed with '-' as MRN;
            // other HTTP errors are rethrown.
            if (e.getStatusCode().value() == 500 || e.getStatusCode().value() == 404) {
                data.put("mrn_no", "-");
            } else {
                throw e;
            }
        }

        // Item shaping mirrors prepareSalesResponse with these differences: beds carry a computed
        // tax amount, packages also show final_amount as unit price, and early bed returns still
        // include the stored total price.
        List<Map<String, Object>> salesItemsData = salesData.getSales_items().stream().map(item -> {
            double item_rate[] = {0.00};
            double item_tax_rate[] = {0.00};
            double item_quantity[] = {0.00};
            double itemAmount[] = {0.00};
            double itemGstAmount[] = {0.00};
            Map<String, Object> itemData = new LinkedHashMap<>();
            itemData.put("id", item.getId());
            itemData.put("type", item.getType());
            itemData.put("product_id", item.getProduct_id());

            if (item.getProduct_id() != null && "product".equals(item.getType())) {
                try {
                    Map<String, Object> productData = restTemplate.exchange(productAPI + item.getProduct_id(),
                            HttpMethod.GET, entity, Map.class).getBody();
                    List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData
                            .get("data")).get("items");
                    // Here the list is checked for entries before the first one is taken, so an
                    // empty product result leaves only the shared fields.
                    if (items != null && !items.isEmpty()) {
                        Map<String, Object> product = items.get(0);
                        itemData.put("product_name", product.get("name"));
                        itemData.put("brand_id", product.get("brand_id"));
                        itemData.put("brand_name", product.get("brand_name"));
                        itemData.put("category_id", product.get("category_id"));
                        itemData.put("category_name", product.get("category_name"));
                        itemData.put("unit_price", product.get("selling_price"));
                        itemData.put("tax_id", product.get("tax_id"));
                        itemData.put("tax_rate", product.get("tax_rate"));
                        item_rate[0] = (Double) product.get("selling_price");
                        item_tax_rate[0] = (Double) product.get("tax_rate");
                        item_quantity[0] = item.getQuantity();
                        itemAmount[0] = item_rate[0] * item_quantity[0];
                        itemGstAmount[0] = itemAmount[0] * item_tax_rate[0] / 100;
                    }
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }

                try {
                    Map<String, Object> inventoryData = restTemplate.exchange(inventoryAPI + item.getProduct_id(),
                            HttpMethod.GET, entity, Map.class).getBody();
                    List<Map<String, Object>> inventoryItems = (List<Map<String, Object>>) ((Map<String, Object>) inventoryData
                            .get("data")).get("items");
                    Map<String, Object> inventoryItem = inventoryItems.isEmpty() ? null : inventoryItems.get(0);
                    itemData.put("stock_quantity", inventoryItem != null ? inventoryItem.get("total_quantity") : 0);
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }

            } else if (item.getProduct_id() != null && "service".equals(item.getType())) {
                try {
                    if (ObjectUtils.isEmpty(item.getProduct_id())) {
                        itemData.put("product_name", item.getProduct_name());
                        itemData.put("tax_id", null);
                        itemData.put("tax_rate", null);
                        itemData.put("unit_price", item.getUnit_price());
                    } else {
                        Map<String, Object> serviceData = restTemplate
                                .exchange(serviceAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class)
                                .getBody();
                        Map<String, Object> serviceItem = (Map<String, Object>) serviceData.get("data");
                        if (serviceItem != null) {
                            itemData.put("product_name", serviceItem.get("service_name"));
                            itemData.put("tax_id", serviceItem.get("tax_id"));
                            itemData.put("tax_rate", serviceItem.get("tax_rate"));
                            itemData.put("unit_price", serviceItem.get("rate"));
                            item_rate[0] = item.getUnit_price();
                            item_tax_rate[0] = ((Number) serviceItem.get("tax_rate")).doubleValue();
                            item_quantity[0] = item.getQuantity();
                            itemAmount[0] = item_rate[0] * item_quantity[0];
                            itemGstAmount[0] = itemAmount[0] * item_tax_rate[0] / 100;
                        }
                    }
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }
            } else if ("bed".equals(item.getType())) {

                itemData.put("room_id", item.getRoom_id());
                itemData.put("location_id", item.getLocation_id());

                // If no product_id → return stored values
                if (item.getProduct_id() == null || item.getProduct_id().trim().isEmpty()) {
                    // This early return keeps the stored total_price. Like every early bed return,
                    // it skips quantity, tax_amount and the other shared fields, so the tax total
                    // below counts it as 0.
                    itemData.put("product_id", null);
                    itemData.put("product_name", "Room Not Available");
                    itemData.put("unit_price", 0.0);
                    itemData.put("tax_id", null);
                    itemData.put("tax_rate", 0);
                    itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));

                    return itemData;
                }

                /** -----------------------------------------------
                 * DO NOT guess by product_name → match ONLY via ID
                 * ----------------------------------------------*/

                try {
                    String url = roomAPI + "?limit=1000&room_category=admission";
                    Map<String, Object> roomResp = restTemplate.exchange(url, HttpMethod.GET, entity, Map.class).getBody();

                    if (roomResp == null || !(roomResp.get("data") instanceof Map)) {
                        itemData.put("product_name", "Room Not Found");
                        itemData.put("unit_price", 0.0);
                        itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
                        return itemData;
                    }

                    Map<String, Object> dataObj = (Map<String, Object>) roomResp.get("data");
                    List<Map<String, Object>> itemsList = (List<Map<String, Object>>) dataObj.get("items");

                    // An empty or missing list is checked explicitly here, returning the stored
                    // total rather than falling into the catch.
                    if (itemsList == null || itemsList.isEmpty()) {
                        itemData.put("product_name", "Room Not Found");
                        itemData.put("unit_price", 0.0);
                        itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
                        return itemData;
                    }

                    // Match ONLY using product_id (location_id in response = product_id)
                    Map<String, Object> matchedRoom = itemsList.stream()
                            .filter(r -> item.getProduct_id().equals(r.get("location_id")))
                            .findFirst()
                            .orElse(null);

                    // If bed not found in response → return stored values
                    if (matchedRoom == null) {
                        itemData.put("product_name", item.getProduct_name());
                        itemData.put("unit_price", item.getUnit_price());
                        itemData.put("tax_id", null);
                        itemData.put("tax_rate", 0.00);
                        itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
                        return itemData;
                    }

                    // Extract values
                    String roomName = matchedRoom.get("room_name") != null
                            ? matchedRoom.get("room_name").toString()
                            : "Bed";

                    // Same rate rule as the list view: a positive stored unit price, else
                    // bed_rate, else 0.
                    double bedRate = (item.getUnit_price() != null && item.getUnit_price() > 0)
                            ? item.getUnit_price()
                            : (matchedRoom.get("bed_rate") != null
                            ? Double.parseDouble(matchedRoom.get("bed_rate").toString())
                            : 0.0);

                    int qty = (item.getQuantity() != null) ? item.getQuantity() : 1;

                    double totalPrice = (item.getTotal_price() != null)
                            ? item.getTotal_price()
                            : bedRate * qty;

                    Object taxId = matchedRoom.get("tax_id");
                    Object taxRate = matchedRoom.get("tax_rate");
                    // Tax rate is parsed from its text form, so numeric and string JSON values
                    // both work; a missing rate gives 0.
                    double taxRateVal = (taxRate != null) ? Double.parseDouble(taxRate.toString()) : 0.0;

                    // Apply to output
                    itemData.put("room_id", item.getRoom_id());
                    itemData.put("location_id", item.getLocation_id());
                    itemData.put("product_name", roomName);
                    itemData.put("unit_price", bedRate);
                    itemData.put("tax_id", taxId);
                    itemData.put("tax_rate", taxRateVal);
                    itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(totalPrice));

                    // Update tax totals if needed
                    item_rate[0] = bedRate;
                    item_tax_rate[0] = taxRateVal;
                    item_quantity[0] = qty;
                    itemAmount[0] = item_rate[0] * item_quantity[0];
                    // Bed tax is computed on rate times quantity, not on the stored total. For
                    // example, rate 1500 and quantity 2 at 12 percent give 360 even if the stored
                    // total differs.
                    itemGstAmount[0] = itemAmount[0] * item_tax_rate[0] / 100.0;

                } catch (Exception ex) {
                    // Failures fall back to placeholders and the stored total, then continue into
                    // the shared fields below.
                    itemData.put("product_name", "Room Not Found");
                    itemData.put("unit_price", 0.0);
                    itemData.put("tax_id", null);
                    itemData.put("tax_rate", 0);
                    itemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
                }
            } else if (item.getProduct_id() != null && "package".equals(item.getType())) {

                try {
                    Map<String, Object> packageData = restTemplate.exchange(packageAPI + item.getProduct_id(),
                            HttpMethod.GET, entity, Map.class).getBody();
                    Map<String, Object> packageItem = packageData != null ? (Map<String, Object>) packageData.get("data")
                            : null;
                    if (packageItem != null) {
                        itemData.put("product_name", packageItem.get("package_name"));
                        // unit_price shows the package's final_amount from the service, while
                        // itemAmount uses the stored unit price and quantity.
                        itemData.put("unit_price", packageItem.get("final_amount"));
                        item_rate[0] = item.getUnit_price();
                        item_quantity[0] = item.getQuantity();
                        itemAmount[0] = item_rate[0] * item_quantity[0];
                        itemGstAmount[0] = 0; // no GST on packages
                    }
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    throw e;
                }
            }

            // Unlike the list view, the stored quantity always overwrites, even when it is null.
            itemData.put("quantity", item.getQuantity());
            itemData.put("batch_code", item.getBatch_code());
            itemData.put("total_price", item.getTotal_price() != null ? MoneyUtils.truncateToTwoDecimals(item.getTotal_price()) : itemData.get("total_price"));
            itemData.put("tax_amount", MoneyUtils.truncateToTwoDecimals(itemGstAmount[0]));
            itemData.put("created_by", item.getCreated_by());
            itemData.put("created_at", String.valueOf(item.getCreated_at()));
            totalTaxAmount[0] += Double.valueOf(String.valueOf(itemGstAmount[0]));
            return itemData;
        }).collect(Collectors.toList());
        data.put("sales_items", salesItemsData);

        // The total sums each item's tax_amount as put in its map. Items returned early from the
        // bed branch have no tax_amount and add 0: for example, items taxed 10 and 360 plus one
        // early bed give 370.
        double totalTax = salesItemsData.stream()
                .mapToDouble(i -> i.get("tax_amount") != null ? Double.parseDouble(i.get("tax_amount").toString()) : 0.0)
                .sum();
        data.put("total_tax_amount", MoneyUtils.truncateToTwoDecimals(totalTax));


        Payments payment = salesData.getPayments();
        if (payment != null) {
            Map<String, Object> paymentData = new LinkedHashMap<>();
            paymentData.put("amount_paid", MoneyUtils.truncateToTwoDecimals(payment.getAmount_paid()));
            paymentData.put("payment_method", payment.getPayment_method());
            paymentData.put("date", String.valueOf(payment.getDate()));
            data.put("payments", paymentData);
        }

        // Add organization data
        try {
            // The organization record under data is attached as organization. A null data leaves
            // the key out, and HTTP errors are rethrown.
            Map<String, Object> organizationData = restTemplate.exchange(organizationAPI, HttpMethod.GET, entity, Map.class).getBody();
            Map<String, Object> organizationItem = (Map<String, Object>) organizationData.get("data");
            if (organizationItem != null) {
                data.put("organization", organizationItem);
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            throw e;
        }

        // Add organization data
        try {

            Map<String, Object> organizationData = restTemplate.exchange(organizationAPI, HttpMethod.GET, entity, Map.class).getBody();
            Map<String, Object> organizationItem = (Map<String, Object>) organizationData.get("data");
            if (organizationItem != null) {
                data.put("organization", organizationItem);
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            throw e;
        }

        return data;
    }

}
