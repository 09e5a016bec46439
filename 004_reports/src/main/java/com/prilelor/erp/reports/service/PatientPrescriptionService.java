/*
 * Builds tenant-scoped prescription and patient-sales reporting data. The tenant comes from the
 * Authorization header of the current request, and every repository query is filtered by it.
 * getKPIData returns a small set of headline figures for a date range.
 * getPatientPrescriptionReport filters Prescriptions or Sales by tenant, date range and
 * caller-supplied conditions, then pages the results. It enriches each row with encounter details
 * fetched over HTTP (forwarding the same Authorization header) and with product, category and
 * brand names from the product repositories. It then wraps the rows with column labels, pagination
 * and a summary.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.sales.Prescriptions;
import com.prilelor.erp.reports.model.sales.Sales;
import com.prilelor.erp.reports.model.sales.SalesItem;
import com.prilelor.erp.reports.repository.product.BrandRepository;
import com.prilelor.erp.reports.repository.product.CategoryRepository;
import com.prilelor.erp.reports.repository.product.ProductRepository;
import com.prilelor.erp.reports.repository.sales.PrescriptionItemRepository;
import com.prilelor.erp.reports.repository.sales.PrescriptionsRepository;
import com.prilelor.erp.reports.repository.sales.SalesItemRepository;
import com.prilelor.erp.reports.repository.sales.SalesRepository;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.JwtRequestUtils;
import com.prilelor.erp.reports.utility.MoneyUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no per-call state of its own: each request reads the Authorization header from the
 * injected request, so both methods need an active HTTP request with that header.
 */
@Service
public class PatientPrescriptionService {

	@Autowired
	private SalesRepository salesRepository;

	@Autowired
	private SalesItemRepository salesItemRepository;

	@Autowired
	private CategoryRepository categoryRepository;

	@Autowired
	private BrandRepository brandRepository;

	@Autowired
	private ProductRepository productRepository;

	@Autowired
	private PrescriptionsRepository prescriptionsRepository;

	@Autowired
	private PrescriptionItemRepository prescriptionItemRepository;

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	/**
	 * Injected request used only to copy the incoming Authorization header, which decides the
	 * tenant and authenticates the encounter calls.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Prefix for encounter lookups; the encounter ID is appended directly to it, so it must end
	 * where the ID belongs (for example, a prefix ending in "/" plus ID 42 gives ".../42").
	 */
	@Value("${encounter.api}")
	private String encounterApiUrl;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Path string passed to every error log entry from this service.
	 */
	private static final String path = "/reports/patient-prescription";

	/**
	 * Returns headline prescription figures for the inclusive date range. Totals and the average
	 * come from repository queries over the range, and the top product comes from a ranked
	 * product-ID list. On success the payload keys keep insertion order; a missing date yields a
	 * BAD_REQUEST result with an empty map instead of an exception.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {

		HttpHeaders headers = new HttpHeaders();
		// The tenant is resolved from the forwarded Authorization header before validation, so a
		// request with missing dates still needs a readable header for this step.
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		if (fromDate == null || toDate == null) {
			createLogger.createLogger("error",path, HttpMethod.GET.toString(), "", "");
			return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(),
					"Please provide start-date and end-date with valid dates.", Collections.emptyMap());
		}

		Integer totalPatients = 0;
		Integer totalDoctors = 0;
		Integer totalPrescriptions = 0;
		String product_name = "";
		Double averagePrescriptionValue = 0.0;

		// Convert LocalDate to LocalDateTime at the start and end of the day
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		// LocalTime.MAX makes the upper bound the last instant of toDate, so from = to still
		// covers that whole day rather than only its midnight.
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// Fetch the total count of prescriptions created within the date range
		totalPrescriptions = prescriptionsRepository.countTotalPrescriptions(fromDateTime, toDateTime, tenantName);

		// Fetch the most prescribed product ID
		List<String> productIds = prescriptionItemRepository.findMostPrescribedProductIds(tenantName);
		// The first ID in the repository's list is taken as the most prescribed; this query
		// receives only the tenant, not the date range. An empty list leaves product_name as the
		// empty string.
		String productId = productIds.isEmpty() ? null : productIds.get(0);

		if (productId != null) {
			try {
				// Product IDs are stored as strings; a value such as "abc" fails Long.valueOf and
				// is reported as "-" instead of failing the request.
				Long productLongId = Long.valueOf(productId);
				product_name = productRepository.findProductNameById(productLongId, tenantName);
			} catch (NumberFormatException ex) {
				product_name = "-";
			}
		}
		// Fetch the average prescription value within the date range
		Double averagePrescription = prescriptionsRepository.averagePrescriptionValue(fromDateTime, toDateTime,
				tenantName);
		// A null average keeps the 0.0 default so the truncation below always receives a number.
		if (averagePrescription != null) {
			averagePrescriptionValue = averagePrescription;
		}

		// LinkedHashMap keeps the keys in the order they are put, which fixes their order in the
		// serialized response.
		Map<String, Object> patientPrescriptionData = new LinkedHashMap<>();
		patientPrescriptionData.put("total_patients", totalPatients);
		patientPrescriptionData.put("total_prescriptions", totalPrescriptions);
		patientPrescriptionData.put("top_prescribed_product", product_name);
		patientPrescriptionData.put("average_prescription_value",
				MoneyUtils.truncateToTwoDecimals(averagePrescriptionValue));
		patientPrescriptionData.put("total_doctors", totalDoctors);

		return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.",
				patientPrescriptionData);
	}

	/**
	 * Runs inside the sales transaction manager's transaction, so the prescription and sales item
	 * collections read inside the stream mappings below are read while that transaction is open.
	 */
	@Transactional(transactionManager = "salesTransactionManager")
	public ApiResponseStructure<Map<String, Object>> getPatientPrescriptionReport(SalesRequest salesRequest,
			String reportType) {

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// One entity carrying only the Authorization header is reused for every encounter call
		// made while building rows.
		HttpEntity<String> entity = new HttpEntity<>(headers);

		// Initialize the specification
		Specification<Prescriptions> spec;

		// Validate that start and end dates are provided
		if (salesRequest.getStartDate() == null || salesRequest.getEndDate() == null) {
			// Dates are checked before the report-type switch, so a missing date returns
			// BAD_REQUEST even when the report type is also invalid.
			createLogger.createLogger("error",path, HttpMethod.POST.toString(), "Both 'startDate' and 'endDate' must be provided.", "");
			return new ApiResponseStructure<>(
					"Error",
					HttpStatus.BAD_REQUEST.value(),
					"Both 'startDate' and 'endDate' must be provided.",
					new HashMap<>()
			);
		}

		LocalDate fromDate = salesRequest.getStartDate();
		LocalDate toDate = salesRequest.getEndDate();

		// Convert LocalDate to LocalDateTime at the start and end of the day
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// Switch statement to handle different report types
		switch (reportType) {
			// Both report types share this branch and produce identical output apart from the
			// echoed reportType value.
			case "patientPrescriptionHistory", "prescriptionSummaryByDoctor" -> {
				// Starts from a specification that places no restriction; each and() below adds
				// one predicate, so the final query is the conjunction of tenant, date range and
				// all conditions.
				spec = Specification.where(null);
				// Filter by tenant name
				spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.equal(root.get("tenant"), tenantName));


				if (salesRequest.getStartDate() != null && salesRequest.getEndDate() != null) {
					spec = spec.and((root, query, criteriaBuilder) ->
							criteriaBuilder.between(root.get("created_at"), fromDateTime, toDateTime));
				}

				// Each condition names an entity attribute, an operator and a value. The ordering
				// operators cast the value to Comparable, so it must be comparable with the
				// attribute's type. The first unsupported operator logs an error and throws
				// IllegalArgumentException, aborting the whole report.
				if (salesRequest.getConditions() != null) {
					for (SalesRequest.Condition condition : salesRequest.getConditions()) {
						switch (condition.getOperator()) {
							case "equals":
								spec = spec.and((root, query, criteriaBuilder) ->
										criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
								break;
							case "greaterThan":
								spec = spec.and((root, query, criteriaBuilder) ->
										criteriaBuilder.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							case "lessThan":
								spec = spec.and((root, query, criteriaBuilder) ->
										criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							case "greaterThanOrEquals":
								spec = spec.and((root, query, criteriaBuilder) ->
										criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							case "lessThanOrEquals":
								spec = spec.and((root, query, criteriaBuilder) ->
										criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							default:
								createLogger.createLogger("error",path, HttpMethod.POST.toString(), "", "");
								throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
						}
					}
				}

				// Page numbers are zero-based and default to 0, and size defaults to 20;
				// PageRequest.of rejects a negative page or a size below 1 with
				// IllegalArgumentException.
				Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
						salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

				// Returns only the requested page, while totals such as getTotalElements cover
				// every matching prescription.
				Page<Prescriptions> prescriptionPage = prescriptionsRepository.findAll(spec, pageable);

				List<Map<String, Object>> prescriptionDataList = prescriptionPage.getContent().stream()
						.map(prescriptionData -> {
							Map<String, Object> itemData = new LinkedHashMap<>();
							itemData.put("prescription_id", prescriptionData.getId());
							itemData.put("patient_id", prescriptionData.getPatient_id());
							itemData.put("doctor_id", prescriptionData.getDoctor_id());
							itemData.put("encounter_id", prescriptionData.getEncounter_id());
							itemData.put("custom_encounter_id", prescriptionData.getCustom_encounter_id());
							// Makes one blocking HTTP call per prescription row, so a page of 20
							// rows costs 20 encounter requests.
							try {
								ResponseEntity<Map> encounterResponse = restTemplate.exchange(
										encounterApiUrl + prescriptionData.getEncounter_id(),
										HttpMethod.GET,
										entity,
										Map.class
								);
								Map<String, Object> encounterData = encounterResponse.getBody();
								Map<String, Object> encounterItem = (Map<String, Object>) encounterData.get("data");
								// When the response has a "data" object, its names are copied in;
								// otherwise patient_name and class_name become "-", and
								// doctor_name is left out of the row entirely.
								if(encounterItem != null ){
									itemData.put("patient_name",encounterItem.get("patient_name"));
									itemData.put("class_name",encounterItem.get("class_name"));
									itemData.put("doctor_name",encounterItem.get("practitioner_name"));
								}
								else {
									itemData.put("patient_name","-");
									itemData.put("class_name","-");
								}
							} catch (HttpClientErrorException | HttpServerErrorException e) {
								createLogger.createLogger("error",path, HttpMethod.POST.toString(), e.getMessage(), "");

								// A 404 or 500 from the encounter service degrades to "-"
								// placeholders so the row is still returned. Any other 4xx/5xx
								// status is logged again and rethrown, which fails the whole
								// report. Exceptions of other types are not caught here and
								// propagate.
								if(e.getStatusCode().value() == 500 || e.getStatusCode().value() == 404 ){
									itemData.put("patient_name","-");
									itemData.put("class_name","-");
								}
								else {
									createLogger.createLogger("error",path, HttpMethod.POST.toString(), e.getMessage(), "");
									throw e;
								}

							}
							// String.valueOf turns a null date into the text "null" rather than
							// failing.
							itemData.put("prescription_date",String.valueOf(prescriptionData.getDate()));
							// Handle prescription items; only 'product' items get details, others stay empty
							List<Map<String, Object>> prescriptionItemsData = prescriptionData.getPrescription_items().stream()
									.map(item -> {
										Map<String, Object> itemsData = new LinkedHashMap<>();
										// Only items of type "product" with a non-blank ID get
										// details. Every other item still contributes an empty
										// map, so the nested list has one entry per prescription
										// item.
										if (item.getProduct_id() != null && !item.getProduct_id().trim().isEmpty() &&
												"product".equals(item.getType())) {
											Long productId;
											try {
												productId = Long.valueOf(item.getProduct_id().trim());
											} catch (NumberFormatException ex) {
												// A non-numeric product ID yields an empty map for
												// that item instead of failing the request.
												return itemsData;
											}
											itemsData.put("product_id", productId);

											// Makes five repository lookups per product item. The
											// category and brand names are looked up by the IDs
											// read from the product itself, so they are only as
											// complete as the product record.
											String productName = productRepository.findProductNameById(productId, tenantName);
											Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
											Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
											String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
											String brandName = brandRepository.findBrandNameById(brandId, tenantName);

											itemsData.put("product_name", productName);
											itemsData.put("category_id", categoryId);
											itemsData.put("category_name", categoryName);
											itemsData.put("brand_id", brandId);
											itemsData.put("brand_name", brandName);
											itemsData.put("quantity_prescribed", item.getQuantity());
										}
										return itemsData;
									})
									.collect(Collectors.toList());

							itemData.put("prescriptions_items", prescriptionItemsData);
							return itemData;
						})
						.collect(Collectors.toList());

				// Pagination details
				Map<String, Object> pagination = new LinkedHashMap<>();
				// Spring pages are zero-based, so page 0 is reported as currentPage 1.
				pagination.put("currentPage", prescriptionPage.getNumber() + 1);
				pagination.put("totalPages", prescriptionPage.getTotalPages());
				// Reports the requested page size, not the number of rows actually on this page;
				// the last page may hold fewer.
				pagination.put("pageSize", pageable.getPageSize());
				pagination.put("totalRecords", prescriptionPage.getTotalElements());

				// Define columns for the report
				Map<String, Object> column = new LinkedHashMap<>();
				column.put("prescription_id", "PRESCRIPTION ID");
				column.put("patient_id", "PATIENT ID");
				column.put("patient_name", "PATIENT NAME");
				column.put("doctor_id", "DOCTOR ID");
				column.put("doctor_name", "DOCTOR NAME");
				column.put("encounter_id", "ENCOUNTER ID");
				column.put("class_name", "CLASS NAME");
				column.put("prescription_date", "PRESCRIPTION DATE");

				// Add prescription items columns here
				column.put("product_id", "PRODUCT ID");
				column.put("product_name", "PRODUCT NAME");
				column.put("category_id", "CATEGORY ID");
				column.put("category_name", "CATEGORY NAME");
				column.put("brand_id", "BRAND ID");
				column.put("brand_name", "BRAND NAME");
				column.put("quantity_prescribed", "QUANTITY PRESCRIBED");

				Integer totalPatients = 0;
				Integer totalPrescriptions = 0;
				String topPrescribedProduct = "";

				// Fetch the total count of prescriptions created within the date range
				totalPrescriptions = prescriptionsRepository.countTotalPrescriptions(fromDateTime, toDateTime, tenantName);

				// Fetch the most prescribed product ID
				List<String> productIds = prescriptionItemRepository.findMostPrescribedProductIds(tenantName);
				String productId = productIds.isEmpty() ? null : productIds.get(0);
				// Defaults to "-". A non-numeric top ID leaves it at "-", as does an empty list;
				// in getKPIData an empty list gives "" instead.
				topPrescribedProduct = "-";
				if (productId != null) {
					try {
						Long productLongId = Long.valueOf(productId);
						topPrescribedProduct = productRepository.findProductNameById(productLongId, tenantName);
					} catch (NumberFormatException ex) {

					}
				}

				// Define summary details
				Map<String, Object> summary = new LinkedHashMap<>();
				// totalPatients is sent as initialised.
				summary.put("totalPatients", totalPatients);
				summary.put("totalPrescriptionsIssued", totalPrescriptions);
				summary.put("topPrescribedProduct", topPrescribedProduct);

				// Prepare the final output
				Map<String, Object> prescriptionData = new LinkedHashMap<>();
				prescriptionData.put("module", "sales");
				prescriptionData.put("reportType", reportType);
				prescriptionData.put("startDate", String.valueOf(fromDate));
				prescriptionData.put("endDate", String.valueOf(toDate));
				prescriptionData.put("reportData", prescriptionDataList);
				prescriptionData.put("column", column);
				prescriptionData.put("pagination", pagination);
				prescriptionData.put("summary", summary); // Add summary details

				return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", prescriptionData);
			}

			// Same filter, page and enrichment pattern as the prescription branch, applied to
			// Sales records and their sales items.
			case "patientSales" -> {
				// Build specification for patientSales
				Specification<Sales> specs = Specification.where(null);

				specs = specs.and((root, query, criteriaBuilder) ->
						criteriaBuilder.equal(root.get("tenant"), tenantName));

				if (salesRequest.getStartDate() != null && salesRequest.getEndDate() != null) {
					specs = specs.and((root, query, criteriaBuilder) ->
							criteriaBuilder.between(root.get("created_at"), fromDateTime, toDateTime));
				}

				if (salesRequest.getConditions() != null) {
					for (SalesRequest.Condition condition : salesRequest.getConditions()) {
						switch (condition.getOperator()) {
							case "equals":
								specs = specs.and((root, query, criteriaBuilder) ->
										criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
								break;
							case "greaterThan":
								specs = specs.and((root, query, criteriaBuilder) ->
										criteriaBuilder.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							case "lessThan":
								specs = specs.and((root, query, criteriaBuilder) ->
										criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							case "greaterThanOrEquals":
								specs = specs.and((root, query, criteriaBuilder) ->
										criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							case "lessThanOrEquals":
								specs = specs.and((root, query, criteriaBuilder) ->
										criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
								break;
							default:
								// Unlike the other error logs, this entry passes "runtime" as its
								// last argument.
								createLogger.createLogger("error",path, HttpMethod.POST.toString(), "", "runtime");
								throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
						}
					}
				}
				// The same paging defaults and limits as the prescription branch apply here.
				Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
						salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

				Page<Sales> salesPage = salesRepository.findAll(specs, pageable);

				List<Map<String, Object>> saleDataList = salesPage.getContent().stream()
						.map(saleData -> {
							Map<String, Object> itemData = new LinkedHashMap<>();
							itemData.put("sales_id", saleData.getId());
							itemData.put("patient_id", saleData.getPatient_id());
							itemData.put("encounter_id", saleData.getEncounter_id());
							itemData.put("custom_encounter_id", saleData.getCustom_encounter_id());
							// This value is overwritten below by the encounter's patient name, or
							// by "-" when the encounter data is missing or returns 404/500, so the
							// stored sale name appears only if the rethrow path is taken.
							itemData.put("patient_name", saleData.getPatient_name());
							itemData.put("customer_name", saleData.getCustomer_name());
							itemData.put("customer_mobile", saleData.getCustomer_mobile());
							// The stored total is truncated for display only; the summary below
							// sums the untruncated amounts.
							itemData.put("total_amount", MoneyUtils.truncateToTwoDecimals(saleData.getTotal_amount()));
							itemData.put("payment_status", saleData.getPayment_status());

							try {
								ResponseEntity<Map> encounterResponse = restTemplate.exchange(
										encounterApiUrl + saleData.getEncounter_id(),
										HttpMethod.GET,
										entity,
										Map.class
								);
								Map<String, Object> encounterData = encounterResponse.getBody();
								Map<String, Object> encounterItem = (Map<String, Object>) encounterData.get("data");

								if (encounterItem != null) {
									// Unlike the prescription branch, no doctor name is taken from
									// the encounter here.
									itemData.put("patient_name", encounterItem.get("patient_name"));
									itemData.put("class_name", encounterItem.get("class_name"));
								} else {
									itemData.put("patient_name", "-");
									itemData.put("class_name", "-");
								}
							} catch (HttpClientErrorException | HttpServerErrorException e) {
								createLogger.createLogger("error",path, HttpMethod.POST.toString(), e.getMessage(), "");
								// The same degrade-or-rethrow rule as the prescription branch: 404
								// and 500 give "-" placeholders, and any other HTTP error fails
								// the report.
								if(e.getStatusCode().value() == 500 || e.getStatusCode().value() == 404){
									itemData.put("patient_name","-");
									itemData.put("class_name","-");
								}
								else{
									createLogger.createLogger("error",path, HttpMethod.POST.toString(), e.getMessage(), "");
									throw e;
								}

							}

							// The sale's creation timestamp is used as its date, rendered with
							// LocalDateTime-style toString text or "null".
							itemData.put("sales_date",String.valueOf(saleData.getCreated_at()));

							// Handle sales items; only 'product' items get details, others stay empty
							List<Map<String, Object>> salesItemsData = saleData.getSales_items().stream()
									.map(item -> {
										Map<String, Object> itemsData = new LinkedHashMap<>();
										// Only product items with a non-blank ID are enriched, and
										// other items contribute empty maps. There is no
										// NumberFormatException handling here, so a non-numeric
										// product ID ends the whole request with that exception.
										if ("product".equals(item.getType()) && item.getProduct_id() != null && !item.getProduct_id().trim().isEmpty()) {
											Long product_Id = Long.valueOf(item.getProduct_id().trim());
											itemsData.put("product_id", product_Id);

											String productName = productRepository.findProductNameById(product_Id, tenantName);
											Long categoryId = productRepository.findCategoryIdByProductId(product_Id, tenantName);
											Long brandId = productRepository.findBrandIdByProductId(product_Id, tenantName);
											String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
											String brandName = brandRepository.findBrandNameById(brandId, tenantName);

											itemsData.put("product_name", productName);
											itemsData.put("category_id", categoryId);
											itemsData.put("category_name", categoryName);
											itemsData.put("brand_id", brandId);
											itemsData.put("brand_name", brandName);
											itemsData.put("quantity", item.getQuantity());
											// Only total_price is truncated; unit_price is passed
											// through as stored.
											itemsData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
											itemsData.put("unit_price", item.getUnit_price());
										}
										return itemsData;
									})
									.collect(Collectors.toList());

							itemData.put("sales_items", salesItemsData);
							return itemData;
						})
						.collect(Collectors.toList());

				Map<String, Object> salesPagination = new LinkedHashMap<>();
				salesPagination.put("currentPage", salesPage.getNumber() + 1);
				salesPagination.put("totalPages", salesPage.getTotalPages());
				salesPagination.put("pageSize", pageable.getPageSize());
				salesPagination.put("totalRecords", salesPage.getTotalElements());

				// Define columns for the patientSales report
				Map<String, Object> columns = new LinkedHashMap<>();
				columns.put("sales_id", "SALES ID");
				columns.put("sales_date", "SALES DATE");
				columns.put("patient_id", "PATIENT ID");
				columns.put("patient_name", "PATIENT NAME");
				columns.put("customer_name", "CUSTOMER NAME");
				columns.put("customer_mobile", "CUSTOMER MOBILE");
				columns.put("total_amount", "TOTAL AMOUNT");
				columns.put("payment_status", "PAYMENT STATUS");
				columns.put("encounter_id", "ENCOUNTER ID");
				columns.put("class_name", "CLASS NAME");

				// Add sales items columns here
				columns.put("product_id", "PRODUCT ID");
				columns.put("product_name", "PRODUCT NAME");
				columns.put("category_id", "CATEGORY ID");
				columns.put("category_name", "CATEGORY NAME");
				columns.put("brand_id", "BRAND ID");
				columns.put("brand_name", "BRAND NAME");
				columns.put("quantity", "QUANTITY");
				columns.put("total_price", "TOTAL PRICE");
				columns.put("unit_price", "UNIT PRICE");

				Double totalSales = 0.0;
				Long totalItemsSold = 0L;
				String topSellingProduct = "";

				// Sums total_amount over the sales on the current page only, not the full date
				// range. For example, a page holding sales of 10.50 and 4.25 gives 14.75
				// regardless of how many other pages match.
				totalSales = salesPage.getContent().stream()
						.mapToDouble(Sales::getTotal_amount)
						.sum();

				// Calculate totalItemsSold (number of sales items on this page)
				totalItemsSold = salesPage.getContent().stream()
						.flatMap(sales -> sales.getSales_items().stream())
						.count();

				// Find the top selling product
				Optional<SalesItem> topSellingItem = salesPage.getContent().stream()
						.flatMap(sales -> sales.getSales_items().stream())
						.max(Comparator.comparingInt(SalesItem::getQuantity));

				// Only a product-type item with a non-blank ID resolves to a product name.
				// Service, package and any other type fall through to "Unknown", and a page with
				// no items gives "No top-selling item found".
				String topSellingName = topSellingItem.map(item -> {
					if ("product".equals(item.getType()) && item.getProduct_id() != null && !item.getProduct_id().trim().isEmpty()) {
						return productRepository.findProductNameById(Long.valueOf(item.getProduct_id().trim()), tenantName);
					} else if ("service".equals(item.getType())) {

					} else if ("package".equals(item.getType())) {

					}
					return "Unknown";
				}).orElse("No top-selling item found");

				Map<String, Object> summaries = new LinkedHashMap<>();
				// The summary total is truncated once after summing, so per-sale truncation above
				// does not affect it.
				summaries.put("totalSales", MoneyUtils.truncateToTwoDecimals(totalSales));
				summaries.put("totalItemsSold", totalItemsSold);
				summaries.put("topSellingProduct", topSellingName);

				Map<String, Object> patientSalesData = new LinkedHashMap<>();
				patientSalesData.put("module", "sales");
				patientSalesData.put("reportType", reportType);
				patientSalesData.put("startDate", String.valueOf(fromDate));
				patientSalesData.put("endDate", String.valueOf(toDate));
				patientSalesData.put("reportData", saleDataList);
				patientSalesData.put("column", columns);
				patientSalesData.put("pagination", salesPagination);
				patientSalesData.put("summary", summaries);

				return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", patientSalesData);
			}

			// Any other report type is rejected with BAD_REQUEST and an empty map rather than an
			// exception.
			default -> {
				createLogger.createLogger("error",path, HttpMethod.POST.toString(), "Invalid report type provided.", "");
				return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(), "Invalid report type provided.", new HashMap<>());
			}
		}
	}

}
