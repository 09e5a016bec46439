/*
 * Keeps a per-patient payment ledger in which each row has one entry type: ADVANCE_ADDED or
 * PAYMENT from addCredit, DEBIT for a bill, ADVANCE_USED when advance pays a bill, and REFUND
 * stored as negative credit. Each entry method fills one amount column and zeroes the others, and
 * getBalance rebuilds the patient's outstanding due and remaining advance from those rows. Tenant
 * and creator come from the token, except on the public payment path, which takes the tenant from
 * the stored sale. Two export methods collect advance or refund rows for an encounter, add patient
 * and organization details fetched over HTTP, and return a map for a receipt.
 */
package com.prilelor.erp.sales.service;

import com.prilelor.erp.sales.model.PaymentHistory;
import com.prilelor.erp.sales.model.Sales;
import com.prilelor.erp.sales.repository.PaymentHistoryRepository;
import com.prilelor.erp.sales.repository.SalesRepository;
import com.prilelor.erp.sales.requestmodel.PatientBalanceResponse;
import com.prilelor.erp.sales.requestmodel.PaymentCreditRequest;
import com.prilelor.erp.sales.requestmodel.PaymentDebitRequest;
import com.prilelor.erp.sales.utility.JwtRequestUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class PaymentHistoryService {

	@Autowired
	private PaymentHistoryRepository repo;

	@Autowired
	private JwtRequestUtils jwt;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private SalesRepository salesRepository;

	/**
	 * Base URL of the organization service; the exports call it as given.
	 */
	@Value("${organization.api}")
	private String organizationAPI;
	/**
	 * Base URL of the patient service; the patient id is appended directly, so the value must end
	 * where an id can follow.
	 */
	@Value("${patient.api}")
	private String patientAPI;

	// ========================================================================
	// ACCOUNT STATE BEHAVIOR (FULL)
	// ========================================================================
	// BEHAVIOR 1:
	// Without Sales → ADVANCE = TOTAL
	//
	// BEHAVIOR 2:
	// With Sales & Full Payment → CREDIT = TOTAL
	//
	// BEHAVIOR 3:
	// Related to Sales (Partial Payment) → DEBIT = Bill Total,
	// CREDIT = Paid Amount, DUE = DEBIT - Paid
	//
	// BEHAVIOR 4:
	// Using Advance to Pay Bill → ADVANCE stays TOTAL,
	// DUE reduces by ADVANCE_USED
	//
	// BEHAVIOR 5:
	// Refund part advance → ADVANCE — REFUND
	// ========================================================================
	// ===================== 1) ADD ADVANCE / CREDIT (Payment Only)
	// =====================
	public PaymentHistory addCredit(PaymentCreditRequest req) {

		PaymentHistory ph = new PaymentHistory();

		// ID FIELDS
		ph.setPatient_id(req.getPatient_id());
		ph.setMrn_no(req.getMrn_no());
		ph.setTenant(jwt.getTenantName());
		ph.setCreated_by(jwt.getUserId());

		// sales_id IS OPTIONAL
		ph.setSales_id(req.getSales_id());
		ph.setEncounter_id(req.getEncounter_id());
		ph.setCustom_encounter_id(req.getCustom_encounter_id());
		// Payment method is stored only on entries made here; the other entry methods in this
		// class leave it unset.
		ph.setPayment_method(req.getPayment_method());

		// IF SALES_ID == NULL → ADVANCE
		if (req.getSales_id() == null) {
			// Math.abs drops the sign, so an amount of -500 is stored as 500 of advance; the
			// PAYMENT branch does the same with credit.
			ph.setAdvance(Math.abs(req.getAmount()));
			ph.setCredit(0.0);
			ph.setEntry_type("ADVANCE_ADDED");
		} else {
			// IF SALES_ID NOT NULL → CREDIT
			ph.setAdvance(0.0);
			ph.setCredit(Math.abs(req.getAmount()));
			ph.setEntry_type("PAYMENT");
		}

		// INIT OTHER FIELDS
		ph.setDebit(0.0);
		ph.setAdvance_used(0.0);

		return repo.save(ph);
	}

	// ===================== 2) ADD DEBIT (Sales Bill)
	// =====================
	public PaymentHistory addDebit(PaymentDebitRequest req) {

		// ⛔ SAFETY: Prevent duplicate DEBIT for same sales_id
		List<PaymentHistory> existing = repo.findBySalesIdAndTenant(req.getSales_id(), jwt.getTenantName());

		// Allows at most one DEBIT per sales_id and tenant. If one exists it is returned
		// unchanged, even when the new amount differs, so a second call for the same bill with a
		// new total still yields the first row and saves nothing.
		for (PaymentHistory e : existing) {
			if ("DEBIT".equals(e.getEntry_type())) {
				return e; // Return existing debit instead of creating duplicate
			}
		}

		PaymentHistory ph = new PaymentHistory();

		// Set IDs
		ph.setPatient_id(req.getPatient_id());
		ph.setMrn_no(req.getMrn_no());

		// Debit = bill total
		ph.setDebit(req.getAmount());
		// The bill total goes into debit as given, without Math.abs, and getBalance counts it only
		// when it is above zero.
		ph.setCredit(0.0);
		ph.setAdvance(0.0);
		ph.setAdvance_used(0.0);

		// sales_id ties this debit to the PAYMENT and ADVANCE_USED rows that getBalance nets
		// against it.
		ph.setSales_id(req.getSales_id());
		ph.setEncounter_id(req.getEncounter_id());
		ph.setCustom_encounter_id(req.getCustom_encounter_id());
		ph.setTenant(jwt.getTenantName());
		ph.setCreated_by(jwt.getUserId());

		ph.setEntry_type("DEBIT");

		return repo.save(ph);
	}

	// ===================== 3) ADD ADVANCE_USED (Pay Bill Using Advance)
	// =====================
	public PaymentHistory addAdvanceUsed(PaymentDebitRequest req) {

		// The advance_used value is stored as given, sign included; getBalance subtracts it both
		// from this bill's due and from the patient's available advance.
		PaymentHistory ph = new PaymentHistory();

		// Set linking references
		ph.setPatient_id(req.getPatient_id());
		ph.setMrn_no(req.getMrn_no());
		ph.setSales_id(req.getSales_id());
		ph.setEncounter_id(req.getEncounter_id());
		ph.setCustom_encounter_id(req.getCustom_encounter_id());

		// Set advance used = debit reduction

		ph.setAdvance_used(req.getAdvance_used());

		// All amount fields must be ZERO except advance_used
		ph.setCredit(0.0);
		ph.setAdvance(0.0);
		ph.setDebit(0.0);

		ph.setEntry_type("ADVANCE_USED");

		ph.setTenant(jwt.getTenantName());
		ph.setCreated_by(jwt.getUserId());

		return repo.save(ph);
	}

	// ===================== 4) ADD REFUND (Advance Refund)
	// =====================
	public PaymentHistory addRefund(PaymentCreditRequest req) {

		// A refund row has a negative credit and a null sales_id, whatever sales_id the request
		// carries, so the bill-wise maps in getBalance skip it. The refund export turns the amount
		// back to positive with Math.abs.
		PaymentHistory ph = new PaymentHistory();

		// Set IDs
		ph.setPatient_id(req.getPatient_id());
		ph.setMrn_no(req.getMrn_no());

		// Negative credit to reduce advance
		ph.setCredit(-Math.abs(req.getAmount()));

		ph.setAdvance(0.0);
		ph.setDebit(0.0);
		ph.setAdvance_used(0.0);

		ph.setEntry_type("REFUND");

		ph.setSales_id(null);
		ph.setEncounter_id(req.getEncounter_id());
		ph.setCustom_encounter_id(req.getCustom_encounter_id());
		ph.setTenant(jwt.getTenantName());
		ph.setCreated_by(jwt.getUserId());

		return repo.save(ph);
	}

	// ===================== 5) GET BALANCE (ADVANCE + DUE Calculation)
	// =====================
	public PatientBalanceResponse getBalance(String patientId) {

		// Deposited advance and total refunds come from dedicated repository queries; due and used
		// advance are computed below from the patient's full ledger.
		String tenant = jwt.getTenantName();

		// TOTAL ADVANCE DEPOSITED
		double totalAdvance = repo.findOriginalAdvance(patientId, tenant);

		// TOTAL REFUND GIVEN OUT
		double totalRefund = repo.findTotalRefund(patientId, tenant);

		// Load full ledger
		List<PaymentHistory> ledger = repo.findByPatient(patientId, tenant);

		// Bill-wise DEBIT totals
		Map<Long, Double> saleDebitMap = ledger.stream()
				.filter(e -> e.getSales_id() != null && e.getDebit() > 0)
				.collect(
						Collectors.groupingBy(PaymentHistory::getSales_id, Collectors.summingDouble(PaymentHistory::getDebit)));

		// Bill-wise CREDIT totals (Payments)
		Map<Long, Double> salePaymentMap = ledger.stream()
				.filter(e -> e.getSales_id() != null && "PAYMENT".equals(e.getEntry_type()))
				.collect(Collectors.groupingBy(PaymentHistory::getSales_id,
						Collectors.summingDouble(PaymentHistory::getCredit)));

		// Bill-wise ADVANCE USED totals
		Map<Long, Double> saleAdvanceUsedMap = ledger.stream()
				.filter(e -> e.getSales_id() != null && "ADVANCE_USED".equals(e.getEntry_type()))
				.collect(Collectors.groupingBy(PaymentHistory::getSales_id,
						Collectors.summingDouble(PaymentHistory::getAdvance_used)));

		// TOTAL DUE = Σ (DEBIT - (PAYMENT + ADVANCE_USED))
		double due = saleDebitMap.keySet().stream()
				.mapToDouble(saleId -> {
					// Keys come from the debit map, so payments on a sale with no positive debit
					// never affect the due.
					double debit = saleDebitMap.getOrDefault(saleId, 0.0);
					double paid = salePaymentMap.getOrDefault(saleId, 0.0)
							+ saleAdvanceUsedMap.getOrDefault(saleId, 0.0);
					// Each bill is clamped at zero on its own, so overpaying one bill does not
					// offset another. Bill A with debit 1000, payment 300 and advance used 200
					// gives 500; bill B with debit 200 and payment 250 gives 0, not -50; the due
					// is 500.
					return Math.max(debit - paid, 0.0);
				})
				.sum();
		if (due < 0)
			due = 0.0;

		// AVAILABLE ADVANCE = ORIGINAL ADVANCE - ADVANCE_USED - REFUND
		double advanceUsed = ledger.stream()
				.filter(e -> "ADVANCE_USED".equals(e.getEntry_type()))
				.mapToDouble(PaymentHistory::getAdvance_used)
				.sum();

		// This is not clamped, so it can go negative, and any value at or below zero is reported
		// as NONE. Example: 2000 deposited, 500 used and 300 refunded leaves 1200. The used sum
		// counts every ADVANCE_USED row, including any without a sales_id, which the due
		// calculation ignores.
		double availableAdvance = totalAdvance - advanceUsed - totalRefund;

		// Prepare Response
		PatientBalanceResponse res = new PatientBalanceResponse();
		res.setPatient_id(patientId);
		res.setAdvance_balance_value(availableAdvance);
		res.setAdvance_balance_type(availableAdvance > 0 ? "ADVANCE" : "NONE");
		res.setTotal_balance_value(due);
		res.setTotal_balance_type(due > 0 ? "DUE" : "PAID");

		return res;
	}

	/**
	 * Records a bill payment without using the token: the sale is loaded by id alone, not by
	 * tenant, its tenant is copied onto the entry, and a fixed system marker is set as creator. A
	 * missing sale throws RuntimeException before anything is saved. Unlike addCredit, it always
	 * writes a PAYMENT entry and never an advance.
	 */
	public PaymentHistory addCreditPublic(PaymentCreditRequest req) {

		// Get Sale + Tenant
		Sales sale = salesRepository.findById(req.getSales_id())
				.orElseThrow(() -> new RuntimeException("Sale not found"));

		PaymentHistory ph = new PaymentHistory();

		// SET SALE FIELDS
		ph.setPatient_id(req.getPatient_id());
		ph.setMrn_no(req.getMrn_no());

		ph.setSales_id(req.getSales_id());
		ph.setEncounter_id(req.getEncounter_id());
		ph.setCustom_encounter_id(req.getCustom_encounter_id());

		// SET AMOUNT → Payment Entry
		ph.setCredit(Math.abs(req.getAmount())); // PAYMENT = Credit
		ph.setAdvance(0.0);
		ph.setDebit(0.0);
		ph.setAdvance_used(0.0);

		ph.setEntry_type("PAYMENT");

		
		ph.setTenant(sale.getTenant());
		ph.setCreated_by("SYSTEM_RAZORPAY");

		return repo.save(ph);
	}

	/**
	 * Builds the data for an advance receipt for one encounter: header fields, one table row per
	 * entry returned by the advance query, column labels and organization details. It throws when
	 * the encounter has no such entries, so a receipt never has an empty table.
	 */
	public Map<String, Object> exportAdvanceByEncounter(String encounterId) {
		String tenant = jwt.getTenantName();
		List<PaymentHistory> advances = repo.findAdvanceAddedByEncounter(encounterId, tenant);
		if (advances.isEmpty()) throw new IllegalArgumentException("No advance found for encounter");
		// The first row supplies the bill date and the patient and encounter ids for the header,
		// so which row that is depends on the order the repository query returns.
		PaymentHistory first = advances.get(0);
		double totalAdvance = advances.stream().mapToDouble(PaymentHistory::getAdvance).sum();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("bill_type", "ADVANCE RECEIPT");
		data.put("bill_date", first.getCreated_at());
		data.put("patient_id", first.getPatient_id());
		data.put("mrn_no", first.getMrn_no());
		data.put("encounter_id", first.getEncounter_id());
		data.put("custom_encounter_id", first.getCustom_encounter_id());
		// Call patient microservice directly (no field validation, just fetch fields for export)
		String patientName = "-";
		String customerName = "-";
		String customerMobile = "-";
		String customerEmail = null;
		String customerDob = null;
		String customerGender = "-";
		String customerAddress = "-";
		// Any exception in this block is swallowed. Fields assigned before it keep their fetched
		// values and the rest keep their defaults; a non-string email or dob causes such an
		// exception through its cast.
		try {
			HttpHeaders headers = jwt.getAuthorizationHeaders();
			HttpEntity<String> entity = new HttpEntity<>(headers);
			String patientUrl = patientAPI + first.getPatient_id();
			ResponseEntity<Map> patientResp = restTemplate.exchange(patientUrl, HttpMethod.GET, entity, Map.class);
			if (patientResp != null && patientResp.getBody() != null && patientResp.getBody().get("data") instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> p = (Map<String, Object>) patientResp.getBody().get("data");
				// Each field tries a primary key and then fallbacks. getOrDefault falls back only
				// when a key is absent, so a key that is present with a null value becomes the
				// text null through String.valueOf.
				patientName = String.valueOf(p.getOrDefault("patient_name", p.getOrDefault("full_name", "-")));
				customerName = patientName;
				customerMobile = String.valueOf(p.getOrDefault("mobile", p.getOrDefault("mobile_no", p.getOrDefault("customer_mobile", "-"))));
				customerEmail = (String) p.getOrDefault("email", p.getOrDefault("customer_email", null));
				customerDob = (String) p.getOrDefault("dob", p.getOrDefault("customer_dob", null));
				customerGender = String.valueOf(p.getOrDefault("gender", p.getOrDefault("customer_gender", "-")));
				customerAddress = String.valueOf(p.getOrDefault("address", p.getOrDefault("customer_address", "-")));
			}
		} catch (Exception e) {
			// If patient service fails, keep the default values
		}
		data.put("patient_name", patientName);
		data.put("customer_name", customerName);
		data.put("customer_mobile", customerMobile);
		data.put("customer_email", customerEmail);
		data.put("customer_dob", customerDob);
		data.put("customer_gender", customerGender);
		data.put("customer_address", customerAddress);
		data.put("total_advance_amount", totalAdvance);
		// Table rows
		List<Map<String, Object>> items = advances.stream().map(ph -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("date", ph.getCreated_at());
			m.put("advance_amount", ph.getAdvance());
			m.put("collected_by", ph.getCreated_by());
			m.put("payment_method", ph.getPayment_method());
			return m;
		}).collect(Collectors.toList());
		data.put("items", items);
		// Maps each data key to its display label; LinkedHashMap keeps insertion order, so the
		// columns appear in the order written here.
		Map<String, String> columns = new LinkedHashMap<>();
		columns.put("bill_type", "BILL TYPE");
		columns.put("bill_date", "BILL DATE");
		columns.put("patient_id", "PATIENT ID");
		columns.put("mrn_no", "MRN NO");
		columns.put("encounter_id", "ENCOUNTER ID");
		columns.put("custom_encounter_id", "CUSTOM ENCOUNTER ID");
		columns.put("patient_name", "PATIENT NAME");
		columns.put("customer_name", "CUSTOMER NAME");
		columns.put("customer_mobile", "CUSTOMER MOBILE");
		columns.put("customer_email", "CUSTOMER EMAIL");
		columns.put("customer_dob", "DATE OF BIRTH");
		columns.put("customer_gender", "GENDER");
		columns.put("customer_address", "ADDRESS");
		columns.put("total_advance_amount", "TOTAL ADVANCE AMOUNT");
		columns.put("date", "DATE");
		columns.put("advance_amount", "ADVANCE AMOUNT");
		columns.put("collected_by", "COLLECTED BY");
		columns.put("payment_method", "PAYMENT METHOD");
		data.put("columns", columns);
		// Fetch organization details
		HttpHeaders headers = jwt.getAuthorizationHeaders();
		HttpEntity<String> entity = new HttpEntity<>(headers);
		// Unlike the patient call, this call has no try block, so a failure of the organization
		// service propagates and no export is returned.
		ResponseEntity<Map> orgResp = restTemplate.exchange(organizationAPI, HttpMethod.GET, entity, Map.class);
		if (orgResp != null && orgResp.getBody() != null) {
			data.put("organization", orgResp.getBody().get("data"));
		}
		return data;
	}

	public Map<String, Object> exportRefundByEncounter(String encounterId) {
		String tenant = jwt.getTenantName();
		List<PaymentHistory> refunds = repo.findRefundByEncounter(encounterId, tenant);
		if (refunds.isEmpty()) throw new IllegalArgumentException("No refund found for encounter");
		PaymentHistory first = refunds.get(0);
		// Refunds are stored as negative credit, so Math.abs turns -300 and -200 into a total of
		// 500.
		double totalRefund = refunds.stream().mapToDouble(ph -> Math.abs(ph.getCredit())).sum();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("bill_type", "REFUND RECEIPT");
		data.put("bill_date", first.getCreated_at());
		data.put("patient_id", first.getPatient_id());
		data.put("mrn_no", first.getMrn_no());
		data.put("encounter_id", first.getEncounter_id());
		data.put("custom_encounter_id", first.getCustom_encounter_id());
		data.put("total_refund_amount", totalRefund);
		String patientName = "-";
		String customerMobile = "-";
		String customerEmail = null;
		// For refunds only name, mobile and email are fetched; any failure leaves the dash and
		// null defaults.
		try {
			HttpHeaders headers = jwt.getAuthorizationHeaders();
			HttpEntity<String> entity = new HttpEntity<>(headers);
			String patientUrl = patientAPI + first.getPatient_id();
			ResponseEntity<Map> patientResp = restTemplate.exchange(patientUrl, HttpMethod.GET, entity, Map.class);
			if (patientResp != null && patientResp.getBody() != null && patientResp.getBody().get("data") instanceof Map) {
				Map<String, Object> p = (Map<String, Object>) patientResp.getBody().get("data");
				patientName = String.valueOf(p.getOrDefault("patient_name", p.getOrDefault("full_name", "-")));
				customerMobile = String.valueOf(p.getOrDefault("mobile", p.getOrDefault("mobile_no", "-")));
				customerEmail = (String) p.getOrDefault("email", null);
			}
		} catch (Exception e) {}
		data.put("patient_name", patientName);
		data.put("customer_mobile", customerMobile);
		data.put("customer_email", customerEmail);
		// Table rows
		List<Map<String, Object>> items = refunds.stream().map(ph -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("date", ph.getCreated_at());
			m.put("refund_amount", Math.abs(ph.getCredit()));
			m.put("refunded_by", ph.getCreated_by());
			return m;
		}).collect(Collectors.toList());
		data.put("items", items);
		Map<String, String> columns = new LinkedHashMap<>();
		columns.put("bill_type", "BILL TYPE");
		columns.put("bill_date", "BILL DATE");
		columns.put("patient_id", "PATIENT ID");
		columns.put("mrn_no", "MRN NO");
		columns.put("encounter_id", "ENCOUNTER ID");
		columns.put("custom_encounter_id", "CUSTOM ENCOUNTER ID");
		columns.put("patient_name", "PATIENT NAME");
		columns.put("customer_mobile", "CUSTOMER MOBILE");
		columns.put("customer_email", "CUSTOMER EMAIL");
		columns.put("total_refund_amount", "TOTAL REFUND AMOUNT");
		columns.put("date", "DATE");
		columns.put("refund_amount", "REFUND AMOUNT");
		columns.put("refunded_by", "REFUNDED BY");
		data.put("columns", columns);
		// Unlike the advance export, a failure here only leaves the organization key absent
		// instead of failing the whole request.
		try {
			HttpHeaders headers = jwt.getAuthorizationHeaders();
			HttpEntity<String> entity = new HttpEntity<>(headers);
			ResponseEntity<Map> orgResp = restTemplate.exchange(organizationAPI, HttpMethod.GET, entity, Map.class);
			if (orgResp != null && orgResp.getBody() != null) {
				data.put("organization", orgResp.getBody().get("data"));
			}
		} catch (Exception e) {
			// Organization details are optional; export without them
		}
		return data;
	}

}
