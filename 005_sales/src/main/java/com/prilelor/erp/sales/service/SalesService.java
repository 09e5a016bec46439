/*
 * Creates, lists and looks up sales for the tenant carried in the caller's JWT. Creating a sale
 * prices each requested line through remote HTTP lookups, builds SalesItem rows under one Sales,
 * applies the coupon and then the discount, saves the sale, marks linked prescription items as
 * billed, and writes debit, advance and payment entries through PaymentHistoryService. Sales made
 * only of products must be paid in full unless paid online. Sales with service, package or bed
 * lines first use the patient's advance, and cash clears older dues before the current bill. All
 * of creation runs in one transaction, so a thrown runtime exception undoes its database writes.
 */
package com.prilelor.erp.sales.service;

import com.prilelor.erp.sales.model.PaymentHistory;
import com.prilelor.erp.sales.model.PrescriptionItem;
import com.prilelor.erp.sales.model.Sales;
import com.prilelor.erp.sales.model.SalesItem;
import com.prilelor.erp.sales.repository.PaymentHistoryRepository;
import com.prilelor.erp.sales.repository.PaymentsRepository;
import com.prilelor.erp.sales.repository.PrescriptionItemRepository;
import com.prilelor.erp.sales.repository.SalesItemRepository;
import com.prilelor.erp.sales.repository.SalesRepository;
import com.prilelor.erp.sales.requestmodel.PatientBalanceResponse;
import com.prilelor.erp.sales.requestmodel.PaymentCreditRequest;
import com.prilelor.erp.sales.requestmodel.PaymentDebitRequest;
import com.prilelor.erp.sales.requestmodel.SalesItemRequest;
import com.prilelor.erp.sales.requestmodel.SalesRequest;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.JwtRequestUtils;

import jakarta.transaction.Transactional;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring builds one shared instance. It keeps only injected collaborators and configured URLs, so
 * no per-request data is held in fields. Tenant, user and auth headers are read from
 * jwtRequestUtils again on every call.
 */
@Service
public class SalesService {

    @Autowired
    private SalesRepository salesRepository;

    @Autowired
    private SalesItemRepository salesItemRepository;

    @Autowired
    private PaymentsRepository paymentsRepository;

    @Autowired
    private PrescriptionItemRepository prescriptionItemRepository;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private PaymentHistoryService paymentHistoryService;

    @Autowired
    private PaymentHistoryRepository paymentHistoryRepository;

    /**
     * The coupon code is appended straight to this value. The reply is read as data.items, a list
     * whose first entry carries start_date, end_date and percentage.
     */
    @Value("${coupon.api}")
    private String couponAPI;

    @Value("${add.stock.api}")
    private String addStockAPI;

    /**
     * Receives a POST with product_id, quantity, reason and optionally batch_code. Its reply's
     * data is read as the list of batches the stock was taken from.
     */
    @Value("${reduce.stock.api}")
    private String reduceStockAPI;

    /**
     * A service id is appended to this value. The reply's data must hold numeric rate, tax_rate
     * and tax_id, and may hold service_name.
     */
    @Value("${service.api}")
    private String serviceAPI;

    /**
     * The code appends "&product_id=…&page=0&size=1000" to this value, so the configured URL must
     * already contain a query string.
     */
    @Value("${inventory.api}")
    private String inventoryAPI;

    /**
     * A package id is appended. The reply's data must hold a numeric final_amount and may hold
     * package_name.
     */
    @Value("${package.api}")
    private String packageAPI;

    /**
     * The code appends "?limit=1000&room_category=admission", so this URL is configured without a
     * query string of its own.
     */
    @Value("${room.api}")
    private String roomAPI;

    /**
     * Supplies the tenant name, the user id and the authorization headers that every remote call
     * forwards.
     */
    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Used as the path value in error log entries written through createLogger.
     */
    private static final String path = "/sales";

    /**
     * The search value picks one of three modes: numeric, text, or none. The type value picks one
     * of three query families: product, combined, or all sales. Together they select one of nine
     * repository queries. Every query is scoped to the token's tenant and sorted newest first.
     */
    public Page<Sales> getAllSales(int page, int size, String type, String search) {
        // Callers count pages from 1, so page 1 becomes index 0. A page of 0 or less gives a
        // negative index, which PageRequest.of rejects with IllegalArgumentException.
        PageRequest pageRequest =
                PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));

        String tenantName = jwtRequestUtils.getTenantName();

        // 🔍 SEARCH FLOW
        if (search != null && !search.trim().isEmpty()) {

            // Trimming before the regex check lets " 42 " count as numeric. A blank search falls
            // through to the plain listing below.
            search = search.trim();

            // 🔢 Numeric search (ID / amount)
            if (search.matches("\\d+(\\.\\d+)?")) {

                // Both parameters start as null, and each is filled only when its parse applies.
                // For example, "42" gives id 42 and amount 42.0, while "12.5" gives a null id and
                // amount 12.5.
                Long idParam = null;
                Double amountParam = null;

                if (!search.contains(".")) {
                    try {
                        // A digit string longer than a long can hold throws here. The exception is
                        // swallowed, so only the amount parameter is set.
                        idParam = Long.parseLong(search);
                    } catch (Exception ignored) {}
                }

                try {
                    amountParam = Double.parseDouble(search);
                } catch (Exception ignored) {}

                // Types are compared ignoring case. A null type or any value other than product or
                // combined uses the all-sales query.
                if ("product".equalsIgnoreCase(type)) {
                    return salesRepository.searchProductSalesByNumbers(
                            tenantName, idParam, amountParam, pageRequest);

                } else if ("combined".equalsIgnoreCase(type)) {
                    return salesRepository.searchCombinedSalesByNumbers(
                            tenantName, idParam, amountParam, pageRequest);

                } else {
                    return salesRepository.searchAllSalesByNumbers(
                            tenantName, idParam, amountParam, pageRequest);
                }
            }

            // 🔤 Text search
            String searchParam = "%" + search.toLowerCase() + "%";

            // The search term is lower-cased and wrapped in % signs for a contains-style pattern,
            // so "Ram" is passed as "%ram%".
            if ("product".equalsIgnoreCase(type)) {
                return salesRepository.searchProductSales(
                        tenantName, searchParam, pageRequest);

            } else if ("combined".equalsIgnoreCase(type)) {
                return salesRepository.searchCombinedSales(
                        tenantName, searchParam, pageRequest);

            } else {
                return salesRepository.searchAllSales(
                        tenantName, searchParam, pageRequest);
            }
        }

        // 📦 NORMAL FLOW (pagination only)
        if ("product".equalsIgnoreCase(type)) {
            // With no usable search term, only the type filter and paging apply.
            return salesRepository.findProductSales(tenantName, pageRequest);

        } else if ("combined".equalsIgnoreCase(type)) {
            return salesRepository.findCombinedSales(tenantName, pageRequest);

        } else {
            return salesRepository.findAllByTenant(tenantName, pageRequest);
        }
    }


    public Sales getSaleByPrescriptionId(String prescriptionId) {
        return salesRepository.findSaleByPrescriptionId(prescriptionId);
    }

    /**
     * Unlike most reads here, the tenant comes from the caller's argument, not from the token.
     */
    public Integer getSalesCount(String tenant_name) {
        return salesRepository.findCountByTenant(tenant_name);
    }

    /**
     * Values within 0.00001 of zero come back as exactly 0.0. Other values are rounded half-up to
     * cents: 10.006 gives 1000.6, which rounds to 1001 and returns 10.01. Used so payment
     * comparisons ignore sub-cent float noise.
     */
    private double roundToTwo(double value) {
        if (Math.abs(value) < 0.00001) {
            return 0.0;
        }
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Works out how much of a patient's advance is still free. It takes the original advance,
     * subtracts the advance earlier sales consumed and the refunds, and floors the result at zero.
     */
    private double calculateAdvanceAvailable(String patientId, String tenant) {
        double originalAdvance =
                paymentHistoryRepository.findOriginalAdvance(patientId, tenant);

        // The absolute value is taken, so refunds count as a reduction whether the repository
        // returns them as positive or negative.
        double totalRefund =
                Math.abs(paymentHistoryRepository.findTotalRefund(patientId, tenant));

        List<PaymentHistory> ledger =
                paymentHistoryRepository.findByPatient(patientId, tenant);

        // Advance consumed by earlier sales: debit not covered by payments
        double advanceUsedPreviously = ledger.stream().filter(e -> e.getDebit() > 0 && e.getSales_id() != null).mapToDouble(e -> {
            long saleId = e.getSales_id();
            double saleAmount = e.getDebit();

            // For each debit row tied to a sale, any part of the debit not covered by payments is
            // treated as advance used. A debit of 1000 with 600 paid counts 400, and an overpaid
            // sale counts 0 rather than a negative amount.
            double paidForSale = paymentHistoryRepository.findTotalPaidForSale(saleId);
            double used = saleAmount - paidForSale;

            return Math.max(used, 0);
        }).sum();

        // For example, an advance of 5000, 400 used earlier and a refund of 800 leave 3800. A
        // negative result is returned as 0.
        double remaining = originalAdvance
                - advanceUsedPreviously
                - totalRefund;

        return Math.max(remaining, 0.0);
    }

    /**
     * Each requested line is priced and, for products, stock is reduced remotely. The method then
     * applies coupon and discount, saves the sale and its items, flags prescription items, and
     * settles payment on either the pharmacy path or the hospital path. It returns the sale with
     * its final payment fields.
     */
    @Transactional
    public Sales createSales(SalesRequest salesRequest) {
        // The same headers go with every remote lookup and stock call, so downstream services act
        // for the same user and tenant.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);
        String tenantName = jwtRequestUtils.getTenantName();
        String user_id = jwtRequestUtils.getUserId();

        try {
            // Validate request
            List<SalesItemRequest> salesItems = salesRequest.getSales_items();
            // A null or empty item list is logged and rejected before any remote call or save
            // happens.
            if (salesItems == null || salesItems.isEmpty()) {
                createLogger.createLogger("error", path, "POST", "At least one Sales item is required", "");
                throw new IllegalArgumentException("At least one Sales item is required");
            }

            // Fetch coupon details
            Map<String, Object>[] coupon = new Map[1];
            double couponPercentage = 0.0;
            if (salesRequest.getCoupon_code() != null && !salesRequest.getCoupon_code().isEmpty()) {
                // Only a non-empty coupon code triggers the lookup. Without one, couponPercentage
                // stays 0 and no coupon fields are set on the sale.
                Map<String, Object> couponResponse = restTemplate.exchange(couponAPI + salesRequest.getCoupon_code(), HttpMethod.GET, entity, Map.class).getBody();
                List<Map<String, Object>> couponList = (List<Map<String, Object>>) ((Map<String, Object>) couponResponse.get("data")).get("items");
                // Only the first returned coupon is used. A missing or empty list, or a null first
                // entry, rejects the sale below.
                if (couponList != null && !couponList.isEmpty() && couponList.get(0) != null) {
                    coupon[0] = couponList.get(0);
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                    LocalDate startDate = LocalDate.parse((String) coupon[0].get("start_date"), formatter);
                    LocalDate endDate = LocalDate.parse((String) coupon[0].get("end_date"), formatter);
                    LocalDate currentDate = LocalDate.now();
                    // The coupon is accepted on its start and end days themselves. It is refused
                    // only strictly before the start or strictly after the end.
                    if (currentDate.isBefore(startDate) || currentDate.isAfter(endDate)) {
                        throw new IllegalArgumentException("Coupon is expired or not valid.");
                    }
                    // The percentage is applied later, to the summed line totals, before any
                    // discount.
                    couponPercentage = (Double) coupon[0].get("percentage");
                } else {
                    throw new IllegalArgumentException("Entered coupon not found.");
                }
            }

            // Header fields are copied from the request. The payment status copied here is
            // overwritten on both settlement paths further down.
            Sales sales = new Sales();
            sales.setDate(salesRequest.getDate());
            sales.setPrescription_id(salesRequest.getPrescription_id());
            sales.setEncounter_id(salesRequest.getEncounter_id());
            sales.setCustomEncounterId(salesRequest.getCustom_encounter_id());
            sales.setPatient_id(salesRequest.getPatient_id());
            sales.setMrn_no(salesRequest.getMrn_no());
            sales.setPatient_name(salesRequest.getPatient_name());
            sales.setCustomer_name(salesRequest.getCustomer_name());
            sales.setCustomer_mobile(salesRequest.getCustomer_mobile());
            sales.setCustomer_email(salesRequest.getCustomer_email());
            sales.setCustomer_dob(salesRequest.getCustomer_dob());
            sales.setCustomer_gender(salesRequest.getCustomer_gender());
            sales.setCustomer_address(salesRequest.getCustomer_address());
            sales.setPayment_status(salesRequest.getPayment_status());
            sales.setPayment_method(salesRequest.getPayment_method());
            sales.setPayment_sub_method(salesRequest.getPayment_sub_method());
            sales.setCreated_by(user_id);
            sales.setTenant(tenantName);

            // A one-element array, like coupon above, lets the lambda below add line totals,
            // because a lambda can only capture effectively final locals. Product names short on
            // stock are gathered in a separate list so one error can name them all.
            double[] totalAmount = {0.0};
            List<String> insufficientStockProducts = new ArrayList<>();
            // flatMap is used because one request line can yield several rows (one per stock
            // batch) or none (a stock shortfall or an unrecognised type).
            List<SalesItem> salesItemList = salesItems.stream().flatMap(salesItemRequest -> {
                if ("service".equals(salesItemRequest.getType())) {
                    SalesItem salesItem = new SalesItem();
                    salesItem.setPrescription_item_id(salesItemRequest.getPrescription_item_id());
                    salesItem.setSales(sales);
                    salesItem.setType(salesItemRequest.getType());
                    salesItem.setProduct_id(salesItemRequest.getProduct_id());
                    salesItem.setQuantity(salesItemRequest.getQuantity());
                    // A service line without a product id is an ad-hoc charge. The request price
                    // becomes both the unit price and the total, so quantity does not multiply it,
                    // and no tax is added.
                    if (ObjectUtils.isEmpty(salesItemRequest.getProduct_id())) {
                        salesItem.setProduct_name(salesItemRequest.getProduct_name());
                        salesItem.setUnit_price(Double.valueOf(salesItemRequest.getProduct_price()));
                        salesItem.setTotal_price(Double.valueOf(salesItemRequest.getProduct_price()));
                        // The price string is parsed here. A non-numeric value throws
                        // NumberFormatException, which is an IllegalArgumentException, so the
                        // whole sale is rejected.
                        totalAmount[0] += Double.valueOf(salesItemRequest.getProduct_price());
                        salesItem.setTax_id(null);
                        salesItem.setCreated_by(user_id);
                        salesItem.setTenant(tenantName);
                    } else {
                        // A catalogued service is priced from the remote service record, not from
                        // the request price.
                        Map<String, Object> serviceResponse = restTemplate.exchange(serviceAPI + salesItemRequest.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                        Map<String, Object> serviceData = (Map<String, Object>) serviceResponse.get("data");
                        double service_rate = ((Number) serviceData.get("rate")).doubleValue();
                        double service_tax_rate = ((Number) serviceData.get("tax_rate")).doubleValue();
                        double service_quantity = Double.valueOf(salesItemRequest.getQuantity());
                        double serviceAmount = service_rate * service_quantity;
                        // Tax is added on top of rate times quantity. A rate of 200, quantity 2
                        // and tax_rate 18 give 400 plus 72, a total of 472.
                        double serviceGstAmount = (serviceAmount * service_tax_rate) / 100;
                        salesItem.setUnit_price(service_rate);
                        salesItem.setTotal_price(serviceAmount + serviceGstAmount);
                        totalAmount[0] += (serviceAmount + serviceGstAmount);
                        salesItem.setProduct_name(serviceData.get("service_name") != null ? serviceData.get("service_name").toString() : salesItemRequest.getProduct_name());
                        salesItem.setTax_id(((Number) serviceData.get("tax_id")).longValue());
                        salesItem.setCreated_by(user_id);
                        salesItem.setTenant(tenantName);
                    }
                    return Stream.of(salesItem);
                } else if ("package".equals(salesItemRequest.getType())) {
                    SalesItem salesItem = new SalesItem();
                    salesItem.setPrescription_item_id(salesItemRequest.getPrescription_item_id());
                    salesItem.setSales(sales);
                    salesItem.setType(salesItemRequest.getType());
                    salesItem.setProduct_id(salesItemRequest.getProduct_id());
                    salesItem.setQuantity(salesItemRequest.getQuantity());
                    Map<String, Object> packageResponse = restTemplate.exchange(packageAPI + salesItemRequest.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                    Map<String, Object> packageData = (Map<String, Object>) packageResponse.get("data");
                    // A package is charged at its final_amount times quantity, with no tax added.
                    // For example, 1500 × 2 gives 3000.
                    double package_rate = ((Number) packageData.get("final_amount")).doubleValue();
                    double package_quantity = Double.valueOf(salesItemRequest.getQuantity());
                    double packageAmount = package_rate * package_quantity;
                    salesItem.setUnit_price(package_rate);
                    salesItem.setTotal_price(packageAmount);
                    totalAmount[0] += packageAmount;
                    salesItem.setProduct_name(packageData.get("package_name") != null ? packageData.get("package_name").toString() : salesItemRequest.getProduct_name());
                    salesItem.setCreated_by(user_id);
                    salesItem.setTenant(tenantName);
                    return Stream.of(salesItem);
                } else if ("bed".equals(salesItemRequest.getType())) {
                    // =====================================================================
// GENERIC ROOM/BED BILLING (Location ID only)
// =====================================================================
                    if (salesItemRequest.getProduct_id() == null ||
                            salesItemRequest.getProduct_id().trim().isEmpty()) {
                        // Bed lines carry the room's location id in product_id. A blank value
                        // rejects the sale before any room lookup.
                        throw new IllegalArgumentException("Room Location ID is required for bed sales.");
                    }
                    try {
                        // Fetch admission rooms for tenant
                        String roomFetchUrl = roomAPI + "?limit=1000&room_category=admission";
                        // Fetches up to 1000 admission rooms for the tenant. Any failure from this
                        // point to the end of the try block, including the "No rooms available"
                        // throw, is caught below and billed with request values instead.
                        ResponseEntity<Map> roomResponse = restTemplate.exchange(roomFetchUrl, HttpMethod.GET, entity, Map.class);
                        Map<String, Object> roomBody = roomResponse.getBody();
                        Map<String, Object> dataMap = (Map<String, Object>) roomBody.get("data");
                        List<Map<String, Object>> rooms = (List<Map<String, Object>>) dataMap.get("items");
                        if (rooms == null || rooms.isEmpty()) {
                            throw new IllegalArgumentException("No rooms available");
                        }
                        // Match by location_id
                        Map<String, Object> selectedRoom = rooms.stream().filter(r -> r.get("location_id") != null && r.get("location_id").toString().equals(salesItemRequest.getProduct_id().trim())).findFirst().orElse(null);

                        // Rooms are matched by comparing their location_id text with the trimmed
                        // product id. The first match wins. If nothing matches, selectedRoom is
                        // null and the request values are used.
                        SalesItem salesItem = new SalesItem();
                        salesItem.setPrescription_item_id(salesItemRequest.getPrescription_item_id());
                        salesItem.setSales(sales);
                        salesItem.setType("bed");
                        salesItem.setProduct_id(salesItemRequest.getProduct_id());
                        salesItem.setLocation_id(salesItemRequest.getProduct_id());
                        salesItem.setTax_id(null);
                        salesItem.setTax_rate(0.0);
                        salesItem.setQuantity(salesItemRequest.getQuantity());
                        salesItem.setTenant(tenantName);
                        salesItem.setCreated_by(user_id);
                        // With no matching room, the line is billed at the request price with no
                        // tax, and room_id stays null.
                        if (selectedRoom == null) {
                            // ===== NO MATCHING ROOM: USE REQUEST VALUES =====
                            salesItem.setRoom_id(null);
                            salesItem.setProduct_name(
                                    salesItemRequest.getProduct_name() != null
                                            ? salesItemRequest.getProduct_name()
                                            : "Room"
                            );
                            // ✅ Price from request
                            double unitPrice = 0.0;
                            if (salesItemRequest.getProduct_price() != null && !salesItemRequest.getProduct_price().isEmpty()) {
                                try {
                                    // A price that does not parse falls back to 0. A price of
                                    // "800" with quantity 2 gives a total of 1600.
                                    unitPrice = Double.parseDouble(salesItemRequest.getProduct_price());
                                } catch (NumberFormatException e) {
                                    unitPrice = 0.0; // fallback if invalid
                                }
                            }
                            // ✅ Quantity as-is
                            int quantity = salesItemRequest.getQuantity();
                            double totalPrice = unitPrice * quantity;
                            salesItem.setUnit_price(unitPrice);
                            salesItem.setQuantity(quantity);
                            salesItem.setTotal_price(totalPrice);
                            salesItem.setTax_id(null);
                            salesItem.setTax_rate(0.0);
                            totalAmount[0] += totalPrice;
                            return Stream.of(salesItem);
                        }
                        // ===== NORMAL ROOM/BED FLOW =====
                        long roomId = Long.parseLong(selectedRoom.get("id").toString());
                        String locationId = selectedRoom.get("location_id").toString();
                        String roomName = selectedRoom.get("room_name") != null
                                ? selectedRoom.get("room_name").toString()
                                : "Room";
                        String roomNumber = selectedRoom.get("room_number") != null
                                ? selectedRoom.get("room_number").toString()
                                : null;
                        // ───────── BED RATE ─────────
                        double bedRate = 0.0;
                        // A positive request price overrides the room's own bed_rate. A zero,
                        // negative, missing or unparsable request price leaves 0, and the room's
                        // bed_rate is then tried.
                        if (salesItemRequest.getProduct_price() != null &&
                                !salesItemRequest.getProduct_price().isEmpty()) {
                            try {
                                double pPrice = Double.parseDouble(salesItemRequest.getProduct_price());
                                if (pPrice > 0) bedRate = pPrice;
                            } catch (NumberFormatException ignored) {}
                        }
                        if (bedRate == 0 && selectedRoom.get("bed_rate") != null) {
                            try {
                                bedRate = Double.parseDouble(selectedRoom.get("bed_rate").toString());
                            } catch (NumberFormatException ignored) {
                                bedRate = 0.0;
                            }
                        }
                        // ───────── QUANTITY = DAYS ─────────
                        int days = salesItemRequest.getQuantity();
                        // For bed lines, quantity counts days, so the amount is the daily rate
                        // times the days.
                        double amount = bedRate * days;
                        // ───────── TAX (optional) ─────────
                        Object taxIdObj = selectedRoom.get("tax_id");
                        Object taxRateObj = selectedRoom.get("tax_rate");
                        Long taxId = taxIdObj != null
                                ? Long.valueOf(taxIdObj.toString())
                                : null;
                        Double taxRate = taxRateObj != null
                                ? Double.parseDouble(taxRateObj.toString())
                                : 0.0;

                        // Tax comes only from the room record and defaults to 0%. A rate of 1000
                        // for 3 days at tax_rate 5 gives 3000 plus 150, a total of 3150.
                        double taxAmount = (amount * taxRate) / 100;
                        double totalWithTax = amount + taxAmount;
                        // ───────── SET SALES ITEM ─────────
                        salesItem.setRoom_id(roomId);
                        salesItem.setLocation_id(locationId);
                        salesItem.setProduct_name(roomName);
                        salesItem.setUnit_price(bedRate);        // per day
                        salesItem.setQuantity(days);             // days
                        salesItem.setTax_id(taxId);
                        salesItem.setTax_rate(taxRate);
                        salesItem.setTotal_price(totalWithTax);
                        totalAmount[0] += totalWithTax;
                        return Stream.of(salesItem);
                    } catch (Exception e) {
                        // ===== FALLBACK: Room fetch failed, still allow save =====
                        SalesItem salesItem = new SalesItem();
                        // The item built inside the try block is discarded. A new one is priced
                        // exactly as in the no-match case: request price times quantity, no tax,
                        // no room id.
                        salesItem.setPrescription_item_id(salesItemRequest.getPrescription_item_id());
                        salesItem.setSales(sales);
                        salesItem.setType("bed");
                        salesItem.setProduct_id(salesItemRequest.getProduct_id());
                        salesItem.setRoom_id(null);
                        salesItem.setLocation_id(salesItemRequest.getProduct_id());
                        salesItem.setProduct_name(
                                salesItemRequest.getProduct_name() != null ? salesItemRequest.getProduct_name() : "Room"
                        );
                        // ✅ Price from request
                        double unitPrice = 0.0;
                        if (salesItemRequest.getProduct_price() != null && !salesItemRequest.getProduct_price().isEmpty()) {
                            try {
                                unitPrice = Double.parseDouble(salesItemRequest.getProduct_price());
                            } catch (NumberFormatException ex) {
                                unitPrice = 0.0;
                            }
                        }
                        // ✅ Quantity as-is
                        int quantity = salesItemRequest.getQuantity();
                        double totalPrice = unitPrice * quantity;
                        salesItem.setUnit_price(unitPrice);
                        salesItem.setQuantity(quantity);
                        salesItem.setTotal_price(totalPrice);
                        salesItem.setTax_id(null);
                        salesItem.setTax_rate(0.0);
                        salesItem.setTenant(tenantName);
                        salesItem.setCreated_by(user_id);
                        totalAmount[0] += totalPrice;
                        return Stream.of(salesItem);
                    }
                } else if ("product".equals(salesItemRequest.getType())) {
                    // A line linked to a prescription item skips the local stock check. It passes
                    // the prescription's batch code to the stock service instead.
                    boolean isFromPrescription = salesItemRequest.getPrescription_item_id() != null;

                    // The inventory lookup filters by product id. The first 1000 rows are then
                    // searched for an exact product_id text match.
                    Map<String, Object> inventoryResponse = restTemplate.exchange(inventoryAPI + "&product_id=" + salesItemRequest.getProduct_id() + "&page=0&size=1000", HttpMethod.GET, entity, Map.class).getBody();
                    List<Map<String, Object>> productList = (List<Map<String, Object>>) ((Map<String, Object>) inventoryResponse.get("data")).get("items");
                    // An empty inventory reply, or a reply where no row has a matching product_id,
                    // rejects the sale.
                    if (productList != null && !productList.isEmpty()) {
                        Map<String, Object> product = productList.stream().filter(p -> String.valueOf(p.get("product_id")).equals(salesItemRequest.getProduct_id())).findFirst().orElseThrow(() -> new IllegalArgumentException("Product not found in inventory"));

                        List<Map<String, Object>> salesBatch;

                        if (!isFromPrescription) {

                            // 🔒 SAFETY CHECK BEFORE CALLING REDUCE API
                            if (salesItemRequest.getQuantity() > ((Integer) product.get("total_quantity"))) {
                                // When the request exceeds total_quantity, the product name is
                                // recorded and the line yields no rows. The whole sale is rejected
                                // only after every line is processed, so the message lists all
                                // short products.
                                insufficientStockProducts.add(
                                        product.get("product_name") != null ? product.get("product_name").toString() : salesItemRequest.getProduct_name()
                                );
                                return Stream.empty();
                            }

                            // ✅ SAFE TO CALL REDUCE API
                            Map<String, Object> requestBody = new HashMap<>();
                            // The stock service removes the quantity and reports which batches it
                            // came from. Those batches become the sale's rows.
                            requestBody.put("product_id", salesItemRequest.getProduct_id());
                            requestBody.put("quantity", salesItemRequest.getQuantity());
                            requestBody.put("reason", "SALES");

                            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(requestBody, headers);
                            ResponseEntity<Map> apiResponse;

                            try {
                                // The stock is taken from the remote inventory at this point,
                                // while items are still being priced.
                                apiResponse = restTemplate.exchange(
                                        reduceStockAPI,
                                        HttpMethod.POST,
                                        requestEntity,
                                        Map.class
                                );
                            } catch (HttpClientErrorException ex) {
                                // A 4xx reply whose body mentions "Insufficient stock" becomes an
                                // IllegalArgumentException with the requested and available
                                // quantities.
                                if (ex.getResponseBodyAsString().contains("Insufficient stock")) {
                                    String productName =
                                            product.get("product_name") != null
                                                    ? product.get("product_name").toString()
                                                    : "Unknown Product";

                                    throw new IllegalArgumentException(
                                            "Insufficient stock for \"" + productName + "\"" + ": requested " + salesItemRequest.getQuantity() + ", available " + product.get("total_quantity")
                                    );
                                }
                                // Any other 4xx reply is rethrown unchanged and ends the sale with
                                // that HTTP error.
                                throw ex;
                            }

                            // The reply's data is read as a list of maps, each holding quantity
                            // and batch_code.
                            salesBatch = (List<Map<String, Object>>) apiResponse.getBody().get("data");

                        } else {
                            // ✅ Prescription path
                            PrescriptionItem basePrescriptionItem = prescriptionItemRepository.findById(salesItemRequest.getPrescription_item_id()).orElseThrow(() -> new IllegalArgumentException("Prescription item not found"));

                            // The linked prescription item must exist. There is no local quantity
                            // check on this path, so a shortfall is detected only by the stock
                            // service's reply.
                            Map<String, Object> requestBody = new HashMap<>();
                            requestBody.put("product_id", salesItemRequest.getProduct_id());
                            requestBody.put("quantity", salesItemRequest.getQuantity());
                            requestBody.put("reason", "SALES");
                            // 🔥 batch from prescription
                            if (basePrescriptionItem.getBatch_code() != null) {
                                // When the prescription names a batch, it is sent along so the
                                // stock service can draw from that batch.
                                requestBody.put("batch_code", basePrescriptionItem.getBatch_code());
                            }

                            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(requestBody, headers);
                            ResponseEntity<Map> apiResponse;

                            try {
                                apiResponse = restTemplate.exchange(reduceStockAPI, HttpMethod.POST, requestEntity, Map.class);
                            } catch (HttpClientErrorException ex) {
                                if (ex.getResponseBodyAsString().contains("Insufficient stock")) {
                                    String productName = product.get("product_name") != null ? product.get("product_name").toString() : "Unknown Product";

                                    throw new IllegalArgumentException("Insufficient stock for \"" + productName + "\"" + ": requested " + salesItemRequest.getQuantity() + ", available " + product.get("total_quantity"));
                                }
                                throw ex;
                            }

                            salesBatch = (List<Map<String, Object>>) apiResponse.getBody().get("data");
                        }

                        // Each returned batch becomes its own row, priced at the product's
                        // unit_price times the batch quantity. The batch rows of one request line
                        // therefore share its product id and prescription item id.
                        return salesBatch.stream().map(batch -> {
                            SalesItem item = new SalesItem();
                            item.setPrescription_item_id(salesItemRequest.getPrescription_item_id());
                            item.setSales(sales);
                            item.setType("product");
                            item.setProduct_id(salesItemRequest.getProduct_id());
                            item.setQuantity((Integer) batch.get("quantity"));
                            Object batchCodeObj = batch.get("batch_code");
                            item.setBatch_code(batchCodeObj != null ? batchCodeObj.toString() : null);

                            // Tax is added per batch. At a unit price of 50 and tax_rate 12,
                            // batches of 3 and 2 give 150 + 18 = 168 and 100 + 12 = 112.
                            double amount = (Double) product.get("unit_price") * (Integer) batch.get("quantity");
                            double gst = amount * (Double) product.get("tax_rate") / 100;

                            item.setUnit_price((Double) product.get("unit_price"));
                            item.setTotal_price(amount + gst);
                            totalAmount[0] += amount + gst;

                            item.setProduct_name(product.get("product_name") != null ? product.get("product_name").toString() : salesItemRequest.getProduct_name());
                            item.setTax_id(((Number) product.get("tax_id")).longValue());
                            item.setCreated_by(user_id);
                            item.setTenant(tenantName);

                            return item;
                        });
                    } else {
                        throw new IllegalArgumentException("Product not found in inventory");
                    }
                } else {
                    // A line of any other type produces no row and adds nothing to the total.
                    return Stream.empty();
                }
            }).collect(Collectors.toList());

            // Raised only after every line has been tried, so it names all products that were
            // short.
            if (!insufficientStockProducts.isEmpty()) {
                throw new IllegalArgumentException("Insufficient stock for: " + String.join(", ", insufficientStockProducts));
            }
            sales.setSales_items(salesItemList);

            //                                 DISCOUNT + COUPON
            if (couponPercentage > 0) {
                // The coupon applies to the summed line totals. A total of 1000 with a 10% coupon
                // records 100 and leaves 900.
                double couponAmount = (totalAmount[0] * couponPercentage) / 100;
                totalAmount[0] -= couponAmount;
                sales.setCoupon_amount(couponAmount);
                sales.setCoupon_code(salesRequest.getCoupon_code());
            }

            if (salesRequest.getDiscount() != null) {
                // The discount is checked against the total after the coupon. With 900 left, a
                // discount of 50 leaves 850, while a discount of 950 is rejected.
                if (salesRequest.getDiscount() > totalAmount[0]) {
                    throw new IllegalArgumentException("Discount should not exceed total sale amount.");
                }
                totalAmount[0] -= salesRequest.getDiscount();
                sales.setDiscount(salesRequest.getDiscount());
            }

            // ================= THIS BILL CALCULATION =================

            PatientBalanceResponse bal = paymentHistoryService.getBalance(salesRequest.getPatient_id());

            double previousDue = 0;
            if ("DUE".equals(bal.getTotal_balance_type())) {
                previousDue = bal.getTotal_balance_value();
            }

            // Razorpay payments must not carry a user-entered amount_paid
            if (("razorpay".equalsIgnoreCase(salesRequest.getPayment_method()) || "RAZORPAY_WHATSAPP".equalsIgnoreCase(
                    salesRequest.getPayment_method()) || "RAZORPAY_SMS".equalsIgnoreCase(salesRequest.getPayment_method())) && salesRequest.getAmount_paid() != null) {
                // The three online payment method names must arrive without amount_paid. That
                // leaves paidNow at 0 for them in the settlement below.
                throw new IllegalArgumentException("Do not pass amount_paid for Razorpay payments");
            }

            double prescriptionTotal = totalAmount[0];

            // Both fields hold the post-coupon, post-discount total at this point.
            sales.setPrescriptionTotalAmount(prescriptionTotal);
            sales.setTotal_amount(totalAmount[0]);

            // The sale is saved first so its id exists for the ledger entries and for the rows
            // below. A later runtime exception rolls this save back with everything else.
            Sales savedSales = salesRepository.save(sales);

            // PRESCRIPTION → is_sale = true
            List<Long> prescriptionItemIds = salesRequest.getSales_items().stream()
                    .map(SalesItemRequest::getPrescription_item_id)
                    .filter(id -> id != null && id > 0)
                    .collect(Collectors.toList());

            // Only ids that are non-null and positive are looked up. Ids not found in the
            // repository are simply absent from the result.
            if (!prescriptionItemIds.isEmpty()) {
                List<PrescriptionItem> prescriptionItems =
                        prescriptionItemRepository.findAllById(prescriptionItemIds);

                // Safety check: prevent double billing
                for (PrescriptionItem item : prescriptionItems) {
                    // If any linked item is already flagged as billed, an IllegalStateException is
                    // thrown. Being unchecked, it rolls back the saved sale as well.
                    if (Boolean.TRUE.equals(item.getIs_sale())) {
                        throw new IllegalStateException(
                                "Prescription item already billed. ID: " + item.getId());
                    }
                }

                // Mark prescription items as sold
                for (PrescriptionItem item : prescriptionItems) {
                    item.setIs_sale(true);
                    item.setUpdated_at(LocalDateTime.now());
                }

                prescriptionItemRepository.saveAll(prescriptionItems);
            }

            // PAYMENT SETTLEMENT
            double billAmount = savedSales.getTotal_amount();
            // A missing amount_paid counts as 0.
            double paidNow = (salesRequest.getAmount_paid() == null) ? 0 : salesRequest.getAmount_paid();

            // allMatch is true for an empty list, so a sale whose lines all produced no rows also
            // takes the pharmacy path.
            boolean isPharmacyBilling = savedSales.getSales_items().stream().allMatch(i -> "product".equalsIgnoreCase(i.getType()));

            // True if at least one row is a service, package or bed line. A list mixing products
            // with such lines is therefore sent down the hospital path.
            boolean isHospitalBilling = salesItemList.stream().anyMatch(i -> "service".equals(i.getType())
                    || "package".equals(i.getType())
                    || "bed".equals(i.getType()));

            // The sale's existing ledger rows are read first. The flags built from them stop a
            // second debit or advance-use entry from being written for the same sale.
            List<PaymentHistory> existing = paymentHistoryRepository.findBySalesIdAndTenant(savedSales.getId(), tenantName);

            boolean hasDebit = existing.stream().anyMatch(e -> "DEBIT".equals(e.getEntry_type()));

            boolean hasAdvanceUsed = existing.stream().anyMatch(e -> "ADVANCE_USED".equals(e.getEntry_type()));

            boolean hasPayment =
                    existing.stream().anyMatch(e -> "PAYMENT".equals(e.getEntry_type()) && Double.compare(
                            e.getCredit(),
                            paidNow
                    ) == 0);

            // =====================================================
            // PHARMACY / PRODUCT BILLING MUST BE FULLY PAID
            // EXCEPT ONLINE PAYMENT (Razorpay)
            // =====================================================
            if (isPharmacyBilling) {

                // The full bill is recorded as a debit before any payment is checked.
                if (!hasDebit) {
                    PaymentDebitRequest debitReq = new PaymentDebitRequest();
                    debitReq.setPatient_id(savedSales.getPatient_id());
                    debitReq.setMrn_no(savedSales.getMrn_no());
                    debitReq.setSales_id(savedSales.getId());
                    debitReq.setEncounter_id(savedSales.getEncounter_id());
                    debitReq.setCustom_encounter_id(savedSales.getCustomEncounterId());
                    debitReq.setAmount(billAmount);

                    paymentHistoryService.addDebit(debitReq);
                }

                // ✅ ONLINE PAYMENT: paidNow is not validated
                boolean isRazorpay = "razorpay".equalsIgnoreCase(savedSales.getPayment_method()) || "RAZORPAY_WHATSAPP".equalsIgnoreCase(
                        savedSales.getPayment_method()) || "RAZORPAY_SMS".equalsIgnoreCase(savedSales.getPayment_method());

                if (!isRazorpay) {

                    // ❌ NON-ONLINE PAYMENTS MUST BE FULLY PAID
                    if (roundToTwo(paidNow) != roundToTwo(billAmount)) {
                        throw new IllegalArgumentException("Pharmacy sales must be fully paid.");
                    }

                    PaymentCreditRequest payReq = new PaymentCreditRequest();
                    payReq.setPatient_id(savedSales.getPatient_id());
                    payReq.setMrn_no(savedSales.getMrn_no());
                    payReq.setSales_id(savedSales.getId());
                    payReq.setEncounter_id(savedSales.getEncounter_id());
                    payReq.setCustom_encounter_id(savedSales.getCustomEncounterId());
                    // The credit records the whole bill, not paidNow. The two are already known to
                    // match at cent precision.
                    payReq.setAmount(billAmount);
                    paymentHistoryService.addCredit(payReq);

                    savedSales.setTotal_paid_for_sale(roundToTwo(billAmount));
                    savedSales.setRemaining_due_amount(0.0);
                    savedSales.setPayment_status("PAID");
                } else {
                    // Online payment → left unpaid for now
                    savedSales.setTotal_paid_for_sale(0.0);
                    // An online pharmacy sale is left unpaid with the whole bill outstanding. The
                    // advance and old dues are not touched.
                    savedSales.setRemaining_due_amount(roundToTwo(billAmount));
                    savedSales.setPayment_status("UNPAID");
                }

                // Saved again so the payment fields set above are stored. Returning here keeps
                // pharmacy sales out of the advance and old-due logic below.
                salesRepository.save(savedSales);
                return savedSales;
            }

            if (!isHospitalBilling) {
                // Reached only when not every row is a product and none is a service, package or
                // bed line.
                throw new IllegalArgumentException("Mixed billing not allowed. Create separate bills.");
            }

            // =====================================================
            // FINAL BALANCE FROM LEDGER (REFUND AWARE)
            if (!hasDebit) {
                PaymentDebitRequest debitReq = new PaymentDebitRequest();
                debitReq.setPatient_id(savedSales.getPatient_id());
                debitReq.setMrn_no(savedSales.getMrn_no());
                debitReq.setSales_id(savedSales.getId());
                debitReq.setEncounter_id(savedSales.getEncounter_id());
                debitReq.setCustom_encounter_id(savedSales.getCustomEncounterId());
                debitReq.setAmount(billAmount);
                paymentHistoryService.addDebit(debitReq);
            }

            // The free advance is rebuilt from the ledger: the original advance minus every
            // recorded advance use minus refunds, floored at zero.
            double totalAdvance = paymentHistoryRepository.findOriginalAdvance(savedSales.getPatient_id(), tenantName);

            double totalRefund = paymentHistoryRepository.findTotalRefund(
                    savedSales.getPatient_id(),
                    tenantName
            );

            List<PaymentHistory> ledger =
                    paymentHistoryRepository.findByPatient(savedSales.getPatient_id(), tenantName);

            double totalAdvanceUsed = ledger.stream()
                    .filter(e -> "ADVANCE_USED".equals(e.getEntry_type()))
                    .mapToDouble(PaymentHistory::getAdvance_used)
                    .sum();

            // For example, an advance of 5000, 1200 already used and 800 refunded leave 3000.
            // Against a bill of 4000, 3000 of that is applied.
            double availableAdvance = totalAdvance - totalAdvanceUsed - totalRefund;

            availableAdvance = Math.max(availableAdvance, 0);

            // 1️⃣ Apply advance automatically
            double advanceUsedNow = Math.min(availableAdvance, billAmount);

            // The advance use is written only if it is positive and the sale has no such entry
            // yet. advanceUsedNow still reduces what cash must cover either way.
            if (advanceUsedNow > 0 && !hasAdvanceUsed) {
                PaymentDebitRequest advReq = new PaymentDebitRequest();
                advReq.setPatient_id(savedSales.getPatient_id());
                advReq.setMrn_no(savedSales.getMrn_no());
                advReq.setSales_id(savedSales.getId());
                advReq.setEncounter_id(savedSales.getEncounter_id());
                advReq.setCustom_encounter_id(savedSales.getCustomEncounterId());
                advReq.setAdvance_used(advanceUsedNow);
                paymentHistoryService.addAdvanceUsed(advReq);
            }

            // 2️⃣ OLD DUE SETTLEMENT (ONLY FROM CASH)
            double remainingCash = paidNow;
            // Cash goes to older unpaid sales first. Whatever is left then pays this bill.
            double cashUsedForCurrentSale = 0;

            if (remainingCash > 0) {
                // The repository returns the patient's pending sales other than this one. They are
                // settled in the order it returns them.
                List<Sales> oldSales =
                        salesRepository.findPendingSalesForSettlement(savedSales.getPatient_id(), tenantName, savedSales.getId());

                for (Sales oldSale : oldSales) {

                    if (remainingCash <= 0) break;

                    // An old sale's paid amount counts both cash payments and advance applied to
                    // it.
                    double oldPaid = paymentHistoryRepository.findTotalPaidForSale(oldSale.getId())
                            + paymentHistoryRepository.findAdvanceUsedForSale(oldSale.getId());

                    double oldDue = oldSale.getTotal_amount() - oldPaid;

                    if (oldDue <= 0) continue;

                    // Each old sale takes at most its own due. With 2000 cash and an old due of
                    // 500, 500 is credited to that sale and 1500 stays for later sales or this
                    // bill.
                    double settleAmount = Math.min(oldDue, remainingCash);

                    PaymentCreditRequest settleReq = new PaymentCreditRequest();
                    settleReq.setPatient_id(oldSale.getPatient_id());
                    settleReq.setMrn_no(oldSale.getMrn_no());
                    settleReq.setSales_id(oldSale.getId());
                    settleReq.setEncounter_id(oldSale.getEncounter_id());
                    settleReq.setCustom_encounter_id(oldSale.getCustomEncounterId());
                    settleReq.setAmount(settleAmount);
                    paymentHistoryService.addCredit(settleReq);

                    remainingCash -= settleAmount;

                    //Update OLD sale instead of current
                    double oldRemaining = oldSale.getTotal_amount() - oldPaid - settleAmount;

                    // The old sale is marked PAID once nothing is left owing, and PARTIAL
                    // otherwise.
                    oldSale.setPayment_status(
                            oldRemaining <= 0 ? "PAID" : "PARTIAL"
                    );
                    salesRepository.save(oldSale);
                }
            }

            // 3️⃣ THIS BILL PAYMENT ONLY FROM CASH
            double maxPayableForCurrent = billAmount - advanceUsedNow;
            // Cash for this bill is capped at what the advance leaves uncovered. With a bill of
            // 4000, 3000 of advance applied and 1500 of cash left, 1000 is credited.
            cashUsedForCurrentSale = Math.min(remainingCash, maxPayableForCurrent);

            if (cashUsedForCurrentSale > 0) {
                PaymentCreditRequest payReq = new PaymentCreditRequest();
                payReq.setPatient_id(savedSales.getPatient_id());
                payReq.setMrn_no(savedSales.getMrn_no());
                payReq.setSales_id(savedSales.getId());
                payReq.setEncounter_id(savedSales.getEncounter_id());
                payReq.setCustom_encounter_id(savedSales.getCustomEncounterId());
                payReq.setAmount(cashUsedForCurrentSale);
                paymentHistoryService.addCredit(payReq);
            }

// FINAL STATE
            double remaining = billAmount - advanceUsedNow - cashUsedForCurrentSale;

            // Rounding to cents lets float leftovers such as 1e-12 count as fully paid.
            remaining = roundToTwo(remaining);
            // Records all of paidNow not applied to this bill. This includes cash used on old dues
            // and any cash left over after them.
            savedSales.setPrevious_due_paid(
                    (paidNow - cashUsedForCurrentSale) > 0 ? (paidNow - cashUsedForCurrentSale) : 0
            );
            // The amount paid for this sale is the cash credited to it plus the advance applied to
            // it.
            savedSales.setTotal_paid_for_sale(cashUsedForCurrentSale + advanceUsedNow);
            savedSales.setRemaining_due_amount(Math.max(remaining, 0));
            boolean isRazorpay = "razorpay".equalsIgnoreCase(savedSales.getPayment_method()) || "RAZORPAY_WHATSAPP".equalsIgnoreCase(
                    savedSales.getPayment_method()) || "RAZORPAY_SMS".equalsIgnoreCase(savedSales.getPayment_method());

            // Online methods always end as UNPAID here. Otherwise the status is PAID when nothing
            // remains, PARTIAL when any cash or advance was applied, and UNPAID when nothing was
            // applied.
            if (isRazorpay) {
                savedSales.setPayment_status("UNPAID");
            } else if (remaining <= 0) {
                savedSales.setPayment_status("PAID");
            } else if (cashUsedForCurrentSale > 0 || advanceUsedNow > 0) {
                savedSales.setPayment_status("PARTIAL");
            } else {
                savedSales.setPayment_status("UNPAID");
            }
            salesRepository.save(savedSales);
            return savedSales;

        } catch (IllegalArgumentException e) {
            // Rejections, including NumberFormatException, leave unchanged. Being unchecked, they
            // roll back every database write made in this call.
            throw e;
        }
    }

    /**
     * Saves as given, with no tenant or ownership fields filled in here.
     */
    public Sales save(Sales sales) {
        return salesRepository.save(sales);
    }

    public Optional<Sales> getSales(Long id) {
        // Looks up the id within the token's tenant only, so a sale belonging to another tenant
        // comes back empty.
        String tenantName = jwtRequestUtils.getTenantName();
        return salesRepository.findByIdAndTenant(id, tenantName);
    }

    public List<Sales> getSalesByPatientId(String patient_id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return salesRepository.findAllByPatientIdAndTenant(patient_id, tenantName);
    }

    public Optional<Sales> getLatestSaleByEncounter(String encounterId) {
        String tenant = jwtRequestUtils.getTenantName();

        // The repository list is newest first, so its first element is the latest sale. An
        // encounter with no sales gives an empty Optional.
        return salesRepository.findByEncounterIdAndTenantOrderByCreatedAtDesc(encounterId, tenant)
                .stream().findFirst(); // ✅ take latest sale
    }

    /**
     * A LinkedHashMap keeps the keys in the order they are put in: hospital, pharmacy, then their
     * sum as the overall total.
     */
    public Map<String, Object> getSalesTotals() {

        String tenant = jwtRequestUtils.getTenantName();

        double hospitalTotal = salesRepository.sumHospitalSales(tenant);
        double pharmacyTotal = salesRepository.sumPharmacySales(tenant);

        Map<String, Object> totals = new LinkedHashMap<>();

        totals.put("total_hospital_sales_amount", hospitalTotal);
        totals.put("total_pharmacy_sales_amount", pharmacyTotal);
        totals.put("total_sales_amount", hospitalTotal + pharmacyTotal);

        return totals;

    }
}
