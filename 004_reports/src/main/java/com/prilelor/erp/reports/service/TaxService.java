/*
 * Builds tax figures for reports from the sales items of one tenant, whose name comes from the
 * caller's Authorization token. getKPIData sums tax over a date range into three headline totals.
 * getTaxReport filters sales items with a JPA Specification (tenant, creation date and caller
 * conditions), reads one page of them and shapes that page into one of three report layouts. Each
 * item's tax is its total price times the Tax rate divided by 100. Every answer is an
 * ApiResponseStructure holding status text, HTTP code, message and a data map, and missing dates
 * or an unknown report type give a 400-coded response rather than an exception.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.product.Tax;
import com.prilelor.erp.reports.model.sales.SalesItem;
import com.prilelor.erp.reports.repository.product.BrandRepository;
import com.prilelor.erp.reports.repository.product.CategoryRepository;
import com.prilelor.erp.reports.repository.product.ProductRepository;
import com.prilelor.erp.reports.repository.product.TaxRepository;
import com.prilelor.erp.reports.repository.purchase.GRNItemRepository;
import com.prilelor.erp.reports.repository.purchase.GRNRepository;
import com.prilelor.erp.reports.repository.purchase.PurchaseItemRepository;
import com.prilelor.erp.reports.repository.purchase.PurchaseRepository;
import com.prilelor.erp.reports.repository.purchase.PurchaseReturnItemRepository;
import com.prilelor.erp.reports.repository.purchase.PurchaseReturnRepository;
import com.prilelor.erp.reports.repository.purchase.SupplierRepository;
import com.prilelor.erp.reports.repository.sales.SalesItemRepository;
import com.prilelor.erp.reports.repository.sales.SalesRepository;
import com.prilelor.erp.reports.repository.sales.SalesReturnItemRepository;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.JwtRequestUtils;
import com.prilelor.erp.reports.utility.MoneyUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Holds no per-call state in fields: each computation works on locals, and the current request is
 * reached through the injected HttpServletRequest.
 */
@Service
public class TaxService {

	@Autowired
	private PurchaseRepository purchaseRepository;

	@Autowired
	private SalesRepository salesRepository;

	@Autowired
	private SalesItemRepository salesItemRepository;

	@Autowired
	private SalesReturnItemRepository salesReturnItemRepository;

	@Autowired
	private SupplierRepository supplierRepository;

	@Autowired
	private GRNRepository grnRepository;

	@Autowired
	private PurchaseReturnRepository purchaseReturnRepository;

	@Autowired
	private PurchaseReturnItemRepository purchaseReturnItemRepository;

	@Autowired
	private ProductRepository productRepository;

	@Autowired
	private GRNItemRepository grnItemRepository;

	@Autowired
	private PurchaseItemRepository purchaseItemRepository;

	@Autowired
	private CategoryRepository categoryRepository;

	@Autowired
	private TaxRepository taxRepository;

	@Autowired
	private BrandRepository brandRepository;

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	/**
	 * Read on each call only for its Authorization header; Spring injects a proxy for this
	 * request-bound object, so the singleton service sees the request being handled.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Endpoint path written into every error log entry this service makes.
	 */
	private static final String path = "/reports/tax";

	// KPI data

	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {

		// jwtRequestUtils reads the tenant from an HttpHeaders object, so the raw Authorization
		// header is first copied into a fresh one.
		HttpHeaders headers = new HttpHeaders();

		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));


		// Every query in this method is scoped by this tenant name.
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Both dates are required; if either is null the method logs and returns a Failure
		// response with code 400 and an empty map.
		if (fromDate != null && toDate != null) {
			LocalDateTime fromDateTime = fromDate.atStartOfDay();
			// The range covers all of fromDate through the last instant of toDate, so a single day is
			// asked for with fromDate equal to toDate.
			LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

			// Ensure total_taxes_collected is BigDecimal from the beginning
			BigDecimal totalTaxesCollected = BigDecimal.ZERO;
			// gstCollected is the part of totalTaxesCollected whose tax type is GST, compared
			// case-insensitively.
			BigDecimal gstCollected = BigDecimal.ZERO;

			// Fetch sales items for total calculations
			List<SalesItem> salesItems = salesItemRepository.findAllSalesItemsByDateRange(fromDateTime, toDateTime,
					tenantName);

			// Calculate total taxes collected
			for (SalesItem item : salesItems) {
				// Items without a tax id, or whose rate lookup returns null, add nothing to the
				// tax totals but still count in the sales total below.
				if (item.getTax_id() != null) {
					BigDecimal amount = BigDecimal.valueOf(item.getTotal_price()); // Convert Double to BigDecimal
					// Each taxed item costs two tenant-scoped lookups, the rate here and the type
					// below. Example: a total price of 200 at rate 18 gives 200 × 18 / 100 = 36.
					BigDecimal taxRate = taxRepository.findTaxRateById(item.getTax_id(), tenantName); // Fetch directly
																										// as
																										// BigDecimal
					if (taxRate != null) {
						// Dividing by 100 is exact in BigDecimal because 100 has only the prime
						// factors 2 and 5, so no rounding mode is needed.
						BigDecimal taxAmount = amount.multiply(taxRate).divide(BigDecimal.valueOf(100));
						totalTaxesCollected = totalTaxesCollected.add(taxAmount);

						String taxType = taxRepository.findTaxTypeById(item.getTax_id(), tenantName);
						// The literal is the receiver, so a null tax type simply skips the GST
						// sum.
						if ("GST".equalsIgnoreCase(taxType)) {
							gstCollected = gstCollected.add(taxAmount);
						}
					}
				}
			}

			// Calculate total sales amount including tax
			BigDecimal totalSalesAmount = salesItems.stream().map(item -> BigDecimal.valueOf(item.getTotal_price())) // Convert
																														// each
																														// to
																														// BigDecimal
					.reduce(BigDecimal.ZERO, BigDecimal::add);

			// Prepare response
			Map<String, Object> salesData = new LinkedHashMap<>();

			// total_sales_with_tax is the plain sum of every item's total_price plus the computed
			// tax. For example, items of 200 (taxed at 18) and 100 (untaxed) give 300 + 36 = 336.
			// Each value is sent as a double through MoneyUtils, and the LinkedHashMap keeps this
			// key order in the output.
			salesData.put("total_taxes_collected",MoneyUtils.truncateToTwoDecimals(totalTaxesCollected.doubleValue()));
			salesData.put("gst_collected", MoneyUtils.truncateToTwoDecimals(gstCollected.doubleValue()));
			salesData.put("total_sales_with_tax", MoneyUtils.truncateToTwoDecimals(totalSalesAmount.add(totalTaxesCollected).doubleValue()));

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", salesData);
		} else {
			createLogger.createLogger("error", path, "GET", "Please provide start-date and end-date with valid dates.",
					"");
			return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(),
					"Please provide start-date and end-date with valid dates.", Collections.emptyMap());
		}
	}

	// Tax data report (paginated)

	public ApiResponseStructure<Map<String, Object>> getTaxReport(SalesRequest salesRequest, String reportType) {
		// Extract tenant information from headers
		HttpHeaders headers = new HttpHeaders();
		// Same tenant extraction as in getKPIData.
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers); // Extract tenant from the token

		// Checked before any query runs; the status text here is Error, where getKPIData uses
		// Failure.
		if (salesRequest.getStartDate() == null || salesRequest.getEndDate() == null) {
			createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
		}

		// Prepare date range for filtering
		LocalDateTime fromDateTime = salesRequest.getStartDate().atStartOfDay();
		// The between clause below includes both bounds.
		LocalDateTime toDateTime = salesRequest.getEndDate().atTime(LocalTime.MAX);

		// Add condition to filter based on tenant
		Specification<SalesItem> spec = Specification.where(null);
		// Starting from where(null) leaves no predicate, so these two and() calls form the base
		// filter that each report type then narrows. Tenant is matched on the SalesItem tenant
		// attribute.
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName)); // Filter
																													// by
																													// tenant

		// Add conditions to the specification for filtering based on date
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.between(root.get("created_at"), fromDateTime,
				toDateTime));

		// Switch-case to handle different report types
		switch (reportType) {
		// The report type is matched exactly and case-sensitively; any other value falls to the
		// default branch.
		case "gstVatSummary": {
			// GST/VAT Summary Report
			if (salesRequest.getConditions() != null) {
				// Each condition adds one AND predicate on the SalesItem attribute it names, and
				// the lambda reads the condition when the query is built. The ordering operators
				// cast the value to Comparable.
				for (SalesRequest.Condition condition : salesRequest.getConditions()) {
					switch (condition.getOperator()) {
					case "equals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.equal(root.get(condition.getField()), condition.getValue()));
						break;
					case "greaterThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "greaterThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					// An unknown operator is logged and then thrown as IllegalArgumentException,
					// so it reaches the caller as an exception instead of a 400 response.
					default:
						createLogger.createLogger("error", path, "POST",
								"Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Create Pageable object with pagination parameters
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
					salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

			// Fetch sales items with taxes based on the specification
			List<Map<String, Object>> reportData = new ArrayList<>();
			BigDecimal totalGstCollected = BigDecimal.ZERO;

			// Page index is zero-based with default 0 and size default 20. Only this page's items
			// feed the rows and totals, so the summary covers the page, not the whole date range.
			Page<SalesItem> salesItems = salesItemRepository.findAll(spec, pageable);
			for (SalesItem item : salesItems) {
				if (item.getTax_id() != null) {
					// The Tax is looked up by id alone through findById. Items whose tax id has no
					// Tax row are left out of the rows and totals but still count in totalRecords.
					Tax tax = taxRepository.findById(item.getTax_id()).orElse(null);
					if (tax != null) {
						BigDecimal gstAmount = BigDecimal.valueOf(item.getTotal_price()).multiply(tax.getRate())
								.divide(BigDecimal.valueOf(100));

						totalGstCollected = totalGstCollected.add(gstAmount);

						// Check if GST split is needed
						boolean isSplit = Boolean.TRUE.equals(tax.getIsSplit());
						// CGST and SGST use their own rates on the full price, not halves of the
						// total. Example: price 1000, rate 18, CGST 9 and SGST 9 give 180, 90 and
						// 90. Without a split, or with a null part rate, that part is zero.
						BigDecimal cgstAmount = isSplit && tax.getCgstRate() != null
								? BigDecimal.valueOf(item.getTotal_price()).multiply(tax.getCgstRate())
										.divide(BigDecimal.valueOf(100))
								: BigDecimal.ZERO;
						BigDecimal sgstAmount = isSplit && tax.getSgstRate() != null
								? BigDecimal.valueOf(item.getTotal_price()).multiply(tax.getSgstRate())
										.divide(BigDecimal.valueOf(100))
								: BigDecimal.ZERO;

						// Add the report data for each entry
						Map<String, Object> reportEntry = new LinkedHashMap<>();

						// One row per taxed sales item, keyed like the column map below.
						reportEntry.put("sale_id", item.getSales().getId());
						reportEntry.put("tax_type", tax.getType());
						reportEntry.put("tax_rate", tax.getRate());
						reportEntry.put("is_split", isSplit);
						reportEntry.put("tax_collected", MoneyUtils.truncateToTwoDecimals(gstAmount.doubleValue()));

						// Add CGST/SGST details if GST split is enabled
						if (isSplit) {
							reportEntry.put("cgst_rate", tax.getCgstRate());
							reportEntry.put("cgst_collected", MoneyUtils.truncateToTwoDecimals(cgstAmount.doubleValue()));
							reportEntry.put("sgst_rate", tax.getSgstRate());
							reportEntry.put("sgst_collected", MoneyUtils.truncateToTwoDecimals(sgstAmount.doubleValue()));
						}

						// created_at is sent as its String.valueOf text.
						reportEntry.put("sale_date", String.valueOf(item.getCreated_at()));

						reportData.add(reportEntry);
					}
				}
			}

			// Pairs each row key with its header label in display order. The split columns are
			// listed even when no row has them.
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("sale_id", "SALES ID");
			column.put("tax_type", "TAX TYPE");
			column.put("tax_rate", "TAX RATE");
			column.put("is_split", "GST SPLIT");
			column.put("tax_collected", "TAX COLLECTED");
			column.put("cgst_rate", "CGST RATE");
			column.put("cgst_collected", "CGST COLLECTED");
			column.put("sgst_rate", "SGST RATE");
			column.put("sgst_collected", "SGST COLLECTED");
			column.put("sale_date", "SALE DATE");

			// Prepare pagination and summary data using a Map
			Map<String, Object> pagination = new LinkedHashMap<>();
			// Spring pages are zero-based, so one is added for the page number that is reported.
			pagination.put("currentPage", salesItems.getNumber() + 1);
			pagination.put("totalPages", salesItems.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", salesItems.getTotalElements());

			// Summarize totals for response using a Map
			Map<String, Object> summary = new LinkedHashMap<>();
			// Both figures come from one sum over every tax type on the page, so gstCollected
			// equals totalTaxesCollected in this report.
			summary.put("totalTaxesCollected", MoneyUtils.truncateToTwoDecimals(totalGstCollected.doubleValue()));
			summary.put("gstCollected", MoneyUtils.truncateToTwoDecimals(totalGstCollected.doubleValue()));
			summary.put("vatCollected", BigDecimal.ZERO); // VAT is not calculated in this report

			// Prepare the final response in the required format
			Map<String, Object> gstResponseData = new LinkedHashMap<>();
			gstResponseData.put("module", "tax");
			gstResponseData.put("reportType", "gstVatSummary");
			gstResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
			gstResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
			gstResponseData.put("reportData", reportData);
			gstResponseData.put("column", column);
			gstResponseData.put("pagination", pagination);
			gstResponseData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", gstResponseData);
		}
		// Rows here are per product id, and the category and brand of each product are fetched for
		// display.
		case "taxByProductCategory": {
			// Tax by Product Category Report
			if (salesRequest.getConditions() != null) {
				// Same operator handling as in gstVatSummary.
				for (SalesRequest.Condition condition : salesRequest.getConditions()) {
					switch (condition.getOperator()) {
					case "equals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.equal(root.get(condition.getField()), condition.getValue()));
						break;
					case "greaterThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "greaterThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST",
								"Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Create Pageable object with pagination parameters
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
					salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

			// Fetch sales items with taxes based on the specification
			Map<String, BigDecimal> taxByProductCategoryMap = new HashMap<>();
			List<Map<String, Object>> taxDataList = new ArrayList<>();
			BigDecimal totalTaxesCollected = BigDecimal.ZERO;
			BigDecimal gstCollected = BigDecimal.ZERO;
			BigDecimal vatCollected = BigDecimal.ZERO;

			Page<SalesItem> salesItems = salesItemRepository.findAll(spec, pageable);
			// Keeps the first Tax seen for each product id. Its rate and split flag describe the
			// whole product row, even if later items of that product carry a different tax.
			Map<String, Tax> taxEntityByProduct = new HashMap<>();

			for (SalesItem item : salesItems) {
				if (item.getTax_id() != null) {
					Tax tax = taxRepository.findById(item.getTax_id()).orElse(null);
					if (tax != null) {
						BigDecimal taxRate = tax.getRate();
						BigDecimal taxAmount = BigDecimal.valueOf(item.getTotal_price()).multiply(taxRate)
								.divide(BigDecimal.valueOf(100));

						// Items with a blank or null product id still count in the summary totals
						// but get no row. Ids are trimmed, so " 12" and "12" add into the same
						// entry.
						if (item.getProduct_id() != null && !item.getProduct_id().trim().isEmpty()) {
							// merge adds this item's tax to the product's running sum. For
							// example, two items of one product with taxes of 18 and 9 give 27.
							taxByProductCategoryMap.merge(item.getProduct_id().trim(), taxAmount, BigDecimal::add);
							taxEntityByProduct.putIfAbsent(item.getProduct_id().trim(), tax);
						}

						totalTaxesCollected = totalTaxesCollected.add(taxAmount);
						// Tax types other than GST or VAT raise only the overall total, so GST
						// plus VAT can be less than it.
						if ("GST".equalsIgnoreCase(tax.getType())) {
							gstCollected = gstCollected.add(taxAmount);
						} else if ("VAT".equalsIgnoreCase(tax.getType())) {
							vatCollected = vatCollected.add(taxAmount);
						}
					}
				}
			}

			// HashMap iteration leaves the row order unfixed between calls.
			for (Map.Entry<String, BigDecimal> entry : taxByProductCategoryMap.entrySet()) {
				Map<String, Object> taxData = new LinkedHashMap<>();

				String rawProductId = entry.getKey();
				Long productId = null;

				try {
					// Product ids are held as strings. Only ids that parse as a Long get a row,
					// while their tax stays in the summary totals.
					productId = Long.valueOf(rawProductId);
				} catch (NumberFormatException ex) {
					// Skip product ids that are not numeric
					continue;
				}

				// Each row costs five tenant-scoped lookups; the category and brand ids are passed
				// on just as the product queries return them.
				String productName = productRepository.findProductNameById(productId, tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				taxData.put("product_id", productId);
				taxData.put("product_name", productName);
				taxData.put("category_id", categoryId);
				taxData.put("category_name", categoryName);
				taxData.put("brand_id", brandId);
				taxData.put("brand_name", brandName);
				taxData.put("total_tax_collected", MoneyUtils.truncateToTwoDecimals(entry.getValue().doubleValue()));

				// Both maps use the same trimmed id as key, so this finds the Tax stored by
				// putIfAbsent.
				Tax productTax = taxEntityByProduct.get(rawProductId);
				if (productTax != null) {
					taxData.put("tax_rate", productTax.getRate());
					if (Boolean.TRUE.equals(productTax.getIsSplit())) {
						BigDecimal totalTax = entry.getValue();
						// The split amounts here are halves of the product's summed tax, not the
						// CGST/SGST rates applied to the price as in gstVatSummary. For example,
						// 27 becomes 13.5 and 13.5, and division by 2 is exact in BigDecimal.
						BigDecimal cgst = totalTax.divide(BigDecimal.valueOf(2));
						BigDecimal sgst = totalTax.divide(BigDecimal.valueOf(2));
						taxData.put("is_split", true);
						taxData.put("cgst_rate", productTax.getCgstRate());
						taxData.put("cgst_collected", MoneyUtils.truncateToTwoDecimals(cgst.doubleValue()));
						taxData.put("sgst_rate", productTax.getSgstRate());
						taxData.put("sgst_collected", MoneyUtils.truncateToTwoDecimals(sgst.doubleValue())); 
					} else {
						taxData.put("is_split", false);
					}
				} else {
					taxData.put("tax_rate", null);
					taxData.put("is_split", false);
				}

				taxDataList.add(taxData);
			}

			// Pagination details for the tax report
			Map<String, Object> pagination = new LinkedHashMap<>();
			// As in gstVatSummary, these counts refer to sales items on the page, not to product
			// rows.
			pagination.put("currentPage", salesItems.getNumber() + 1);
			pagination.put("totalPages", salesItems.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", salesItems.getTotalElements());

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("total_tax_collected", "TOTAL TAX COLLECTED");
			column.put("tax_rate", "TAX RATE");
			column.put("is_split", "GST SPLIT");
			column.put("cgst_rate", "CGST RATE");
			column.put("cgst_collected", "CGST COLLECTED");
			column.put("sgst_rate", "SGST RATE");
			column.put("sgst_collected", "SGST COLLECTED");

			// Summary data using a Map
			Map<String, Object> summary = new LinkedHashMap<>();
			// Totals cover every taxed item on this page, including items whose product id got no
			// row.
			summary.put("totalTaxesCollected", MoneyUtils.truncateToTwoDecimals(totalTaxesCollected.doubleValue()));
			summary.put("gstCollected", MoneyUtils.truncateToTwoDecimals(gstCollected.doubleValue()));
			summary.put("vatCollected", MoneyUtils.truncateToTwoDecimals(vatCollected.doubleValue()));

			// Prepare the final response in the required format
			Map<String, Object> taxResponseData = new LinkedHashMap<>();
			taxResponseData.put("module", "tax");
			taxResponseData.put("reportType", reportType);
			taxResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
			taxResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
			taxResponseData.put("reportData", taxDataList);
			taxResponseData.put("column", column);
			taxResponseData.put("pagination", pagination);
			taxResponseData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", taxResponseData);
		}

			
		
		// Groups sales items of the healthcare types by lowercased type plus product name, and
		// sums tax and quantity for each group.
		case "byHealthcareCategory": {
			// Tax report by healthcare category (Grouped by type and item_name)
			if (salesRequest.getConditions() != null) {
				// Same operator handling as in gstVatSummary.
				for (SalesRequest.Condition condition : salesRequest.getConditions()) {
					switch (condition.getOperator()) {
					case "equals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.equal(root.get(condition.getField()), condition.getValue()));
						break;
					case "greaterThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "greaterThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST",
								"Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Add filter for healthcare types
			spec = spec.and((root, query, criteriaBuilder) -> root.get("type").in("service", "package", "bed"));

			// Create Pageable object with pagination parameters
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
					salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

			// Fetch sales items based on the specification
			Page<SalesItem> healthcareItems = salesItemRepository.findAll(spec, pageable);

			// Group items by type and item_name
			Map<String, Map<String, Object>> healthcareGroupMap = new LinkedHashMap<>();
			// healthcareGstCollected counts only GST-typed tax, while totalHealthcareTax counts
			// tax of every type.
			BigDecimal totalHealthcareTax = BigDecimal.ZERO;
			BigDecimal healthcareGstCollected = BigDecimal.ZERO;

			// Calculate total taxes and GST for each sale item
			for (SalesItem item : healthcareItems) {
				// The in filter matches the stored type exactly, while the group key uses its
				// lowercased form.
				String itemType = (item.getType() != null) ? item.getType().toLowerCase() : "unknown";
				
				// Exclude if item name is missing, empty, UUID-like, or purely numeric
			    String rawName = item.getProduct_name();
			    // Names that are null, empty, exactly 36 hex digits or dashes, or all digits are
			    // skipped before any totals. Such items affect neither the rows nor the summary,
			    // but they still count in totalRecords.
			    boolean isUuidOrNumeric = (rawName == null 
			        || rawName.isEmpty() 
			        || rawName.matches("[0-9a-fA-F\\-]{36}") 
			        || rawName.matches("\\d+"));
			    
			    if (isUuidOrNumeric) {
			        continue;
			    }
			    
			    String productName = rawName;
				// The key joins type and name with an underscore; for example "service" and
				// "Consultation" give "service_Consultation".
				String groupKey = itemType + "_" + productName;

				// Items without a tax id, or whose id has no Tax row, join their group with zero
				// tax.
				Tax tax = item.getTax_id() != null ? taxRepository.findById(item.getTax_id()).orElse(null) : null;
				BigDecimal taxAmount = BigDecimal.ZERO;
				if (tax != null) {
					taxAmount = BigDecimal.valueOf(item.getTotal_price()).multiply(tax.getRate()).divide(BigDecimal.valueOf(100));
				}
				totalHealthcareTax = totalHealthcareTax.add(taxAmount);
				if (tax != null && "GST".equalsIgnoreCase(tax.getType())) {
					healthcareGstCollected = healthcareGstCollected.add(taxAmount);
				}

				// The first item of a group fixes its tax type, rate, split flag and part rates.
				// Later items only add tax, quantity and, when their own tax is split, CGST/SGST
				// halves.
				if (!healthcareGroupMap.containsKey(groupKey)) {
					Map<String, Object> entry = new LinkedHashMap<>();
					entry.put("type", itemType);
					entry.put("item_name", productName);
					entry.put("tax_type", tax != null ? tax.getType() : "-");
					entry.put("tax_rate", tax != null ? tax.getRate() : null);
					entry.put("is_split", tax != null && Boolean.TRUE.equals(tax.getIsSplit()));
					entry.put("cgst_rate", (tax != null && Boolean.TRUE.equals(tax.getIsSplit())) ? tax.getCgstRate() : null);
					entry.put("sgst_rate", (tax != null && Boolean.TRUE.equals(tax.getIsSplit())) ? tax.getSgstRate() : null);
					entry.put("total_quantity", item.getQuantity());
					entry.put("tax_collected", taxAmount);
					// Each split part is half of the item's tax; for example, a tax of 36 gives 18
					// CGST and 18 SGST.
					entry.put("cgst_collected", (tax != null && Boolean.TRUE.equals(tax.getIsSplit())) ? taxAmount.divide(BigDecimal.valueOf(2)) : BigDecimal.ZERO);
					entry.put("sgst_collected", (tax != null && Boolean.TRUE.equals(tax.getIsSplit())) ? taxAmount.divide(BigDecimal.valueOf(2)) : BigDecimal.ZERO);
					healthcareGroupMap.put(groupKey, entry);
				} else {
					Map<String, Object> existing = healthcareGroupMap.get(groupKey);
					BigDecimal existingTax = (BigDecimal) existing.get("tax_collected");
					existing.put("tax_collected", existingTax.add(taxAmount));
					// The stored quantity is unboxed as an int before this item's quantity is
					// added to it.
					existing.put("total_quantity", ((int) existing.get("total_quantity")) + item.getQuantity());
					// If a group's first item was not split but a later one is, the halves still
					// add up here, but the row below shows them only when the group's is_split is
					// true.
					if (tax != null && Boolean.TRUE.equals(tax.getIsSplit())) {
						BigDecimal existingCgst = (BigDecimal) existing.get("cgst_collected");
						BigDecimal existingSgst = (BigDecimal) existing.get("sgst_collected");
						existing.put("cgst_collected", existingCgst.add(taxAmount.divide(BigDecimal.valueOf(2))));
						existing.put("sgst_collected", existingSgst.add(taxAmount.divide(BigDecimal.valueOf(2))));
					}
				}
			}

			// Prepare report data
			List<Map<String, Object>> healthcareReportData = new ArrayList<>();
			// Sums stay as BigDecimal while grouping and go through MoneyUtils only here, once per
			// group.
			for (Map<String, Object> entry : healthcareGroupMap.values()) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("type", entry.get("type"));
				row.put("item_name", entry.get("item_name"));
				row.put("total_quantity", entry.get("total_quantity"));
				row.put("tax_type", entry.get("tax_type"));
				row.put("tax_rate", entry.get("tax_rate"));
				row.put("is_split", entry.get("is_split"));
				row.put("tax_collected", MoneyUtils.truncateToTwoDecimals(((BigDecimal) entry.get("tax_collected")).doubleValue()));
				// As in the other reports, split keys appear only on split rows.
				if (Boolean.TRUE.equals(entry.get("is_split"))) {
					row.put("cgst_rate", entry.get("cgst_rate"));
					row.put("cgst_collected", MoneyUtils.truncateToTwoDecimals(((BigDecimal) entry.get("cgst_collected")).doubleValue()));
					row.put("sgst_rate", entry.get("sgst_rate"));
					row.put("sgst_collected", MoneyUtils.truncateToTwoDecimals(((BigDecimal) entry.get("sgst_collected")).doubleValue()));
				}
				healthcareReportData.add(row);
			}

			// Prepare column headers
			Map<String, Object> healthcareColumn = new LinkedHashMap<>();
			healthcareColumn.put("type", "TYPE");
			healthcareColumn.put("item_name", "ITEM NAME");
			healthcareColumn.put("total_quantity", "TOTAL QUANTITY");
			healthcareColumn.put("tax_type", "TAX TYPE");
			healthcareColumn.put("tax_rate", "TAX RATE");
			healthcareColumn.put("is_split", "GST SPLIT");
			healthcareColumn.put("tax_collected", "TAX COLLECTED");
			healthcareColumn.put("cgst_rate", "CGST RATE");
			healthcareColumn.put("cgst_collected", "CGST COLLECTED");
			healthcareColumn.put("sgst_rate", "SGST RATE");
			healthcareColumn.put("sgst_collected", "SGST COLLECTED");

			// Pagination
			Map<String, Object> healthcarePagination = new LinkedHashMap<>();
			// These counts refer to the page of sales items, not to the groups, which can be
			// fewer.
			healthcarePagination.put("currentPage", healthcareItems.getNumber() + 1);
			healthcarePagination.put("totalPages", healthcareItems.getTotalPages());
			healthcarePagination.put("pageSize", pageable.getPageSize());
			healthcarePagination.put("totalRecords", healthcareItems.getTotalElements());

			// Summary
			Map<String, Object> healthcareSummary = new LinkedHashMap<>();
			healthcareSummary.put("totalTaxesCollected", MoneyUtils.truncateToTwoDecimals(totalHealthcareTax.doubleValue()));
			healthcareSummary.put("gstCollected", MoneyUtils.truncateToTwoDecimals(healthcareGstCollected.doubleValue()));
			// VAT is sent as the integer 0 here, where gstVatSummary sends BigDecimal.ZERO.
			healthcareSummary.put("vatCollected", 0);

			// Prepare the final response
			Map<String, Object> healthcareResponseData = new LinkedHashMap<>();
			healthcareResponseData.put("module", "tax");
			healthcareResponseData.put("reportType", "byHealthcareCategory");
			healthcareResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
			healthcareResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
			healthcareResponseData.put("reportData", healthcareReportData);
			healthcareResponseData.put("column", healthcareColumn);
			healthcareResponseData.put("pagination", healthcarePagination);
			healthcareResponseData.put("summary", healthcareSummary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", healthcareResponseData);
		}

		// Unknown report types return code 400 with the status text Error and an empty map.
		default: {
			createLogger.createLogger("error", path, "POST", "Invalid report type provided.", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(), "Invalid report type provided.",
					new HashMap<>());
		}
		}
	}
}
