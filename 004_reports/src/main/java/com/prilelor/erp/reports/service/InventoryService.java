/*
 * Builds inventory reports for the tenant named in the current request's Authorization token: a
 * KPI summary over a date range, and a paginated, filterable row report in three variants. Both
 * public methods resolve the tenant first, reject missing dates, and widen the dates to cover the
 * whole first and last day. getInventoryReport builds a JPA Specification from tenant, created_at
 * range and request conditions, fetches one page of Inventory rows, and adds product, category and
 * brand names to each row through per-row repository lookups. The result is wrapped with column
 * labels, pagination and a summary in an ApiResponseStructure. A quantity of 10 or less counts as
 * low stock in getKPIData, in the lowStock labels and in calculateLowStockAlerts.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.inventories.Inventory;
import com.prilelor.erp.reports.repository.inventories.InventoryRepository;
import com.prilelor.erp.reports.repository.inventories.StockRepository;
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
import com.prilelor.erp.reports.repository.sales.PaymentRepository;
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
import java.math.RoundingMode;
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
 * Spring singleton bean; all collaborators are field-injected, so the class needs a Spring context
 * to run and cannot be used with plain new.
 */
@Service
public class InventoryService {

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
	private PaymentRepository paymentRepository;

	@Autowired
	private InventoryRepository inventoryRepository;

	@Autowired
	private StockRepository stockRepository;

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	/**
	 * Spring injects a request-bound proxy here, so each call reads the headers of the HTTP
	 * request being served on the calling thread, not of the request active at startup.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;

	/**
	 * Used to record validation and operator errors before an error response is returned or an
	 * exception is thrown.
	 */
	@Autowired
	private CreateLogger createLogger;

	/**
	 * Endpoint label passed to every log entry written by this class, for both the GET KPI path
	 * and the POST report path.
	 */
	private static final String path = "/reports/inventory";

	/**
	 * Sums stock value, quantity and low-stock rows over inventory rows in the range, then divides
	 * the value by the tenant's product count. Example: rows (product 5, qty 4, price 2.50) and
	 * (product 7, qty 20, price 1.00) give value 10.00 + 20.00 = 30.00, quantity 24 and 1 alert.
	 * With a product count of 3 the average is 30.00 / 3 = 10.00.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {

		// Get tenant name from headers
		HttpHeaders headers = new HttpHeaders();
		// The JWT helper takes HttpHeaders, so the raw Authorization value from the servlet
		// request is copied into a fresh header set before the tenant is extracted.
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		// Every repository call below is scoped by this tenant name, so rows of other tenants
		// never enter the totals.
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Validate date range
		if (fromDate == null || toDate == null) {
			
			// Missing dates end the call before any query runs, with a logged error and an empty
			// data map under status 400.
			createLogger.createLogger("error", path, "GET",
					"Please provide start-date and end-date with valid dates.", "");
			
			return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(),
					"Please provide start-date and end-date with valid dates.", Collections.emptyMap());
		}

		// Convert to LocalDateTime boundaries
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		// LocalTime.MAX is 23:59:59.999999999, so rows created at any time on toDate fall inside
		// the range; the same day for both dates covers one full day.
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// Single-element arrays act as mutable holders because the forEach lambda below may only
		// capture effectively final locals.
		BigDecimal[] totalStockValue = { BigDecimal.ZERO };
		int[] totalQuantityInStock = { 0 };
		int[] lowStockAlerts = { 0 };
		int totalProducts = 0;
		BigDecimal averageStockValuePerProduct = BigDecimal.ZERO;

		// Fetch inventories within the date range
		List<Object[]> inventories = inventoryRepository.findAllInventoriesByDateRange(fromDateTime, toDateTime,
				tenantName);

		// Each row is read positionally: index 0 holds the product id and index 1 the quantity.
		// One selling-price query is issued per row.
		inventories.forEach(inventory -> {
			Long product_id = Long.valueOf(inventory[0].toString());
			BigDecimal sellingPrice = productRepository.findSellingPriceByIdAndTenant(product_id, tenantName);

			// A row whose product has no selling price adds nothing to value, quantity or alerts,
			// although the product may still be counted in totalProducts.
			if (sellingPrice == null)
				return; // Skip if selling price is unavailable

			try {
				// Value is computed from the quantity parsed as long, while the quantity and alert
				// totals use an int parse. A non-numeric quantity throws here before any total
				// changes.
				BigDecimal stockValue = sellingPrice.multiply(BigDecimal.valueOf(Long.parseLong(inventory[1].toString())));
				totalStockValue[0] = totalStockValue[0].add(stockValue);
				totalQuantityInStock[0] += Integer.valueOf(inventory[1].toString());

				// Zero and negative quantities also count as alerts, matching the threshold in
				// calculateLowStockAlerts.
				if (Integer.valueOf(inventory[1].toString()) <= 10) {
					lowStockAlerts[0]++;
				}
			} catch (NumberFormatException e) {
				// A parse failure is only printed to standard error; the row is dropped and the
				// remaining rows are still processed.
				System.err.println("Error parsing number: " + e.getMessage());
			}
		});
		
		//total products
		totalProducts = productRepository.countAllByTenant(fromDateTime, toDateTime, tenantName);
	    		
		// Guards the division; with no products in the range the average stays BigDecimal.ZERO
		// instead of throwing ArithmeticException.
		if (totalProducts > 0) {
			// divide with only a rounding mode keeps the dividend's scale, so 10.00 / 3 yields
			// 3.33 and 10 / 3 yields 3.
			averageStockValuePerProduct = totalStockValue[0].divide(BigDecimal.valueOf(totalProducts),
					RoundingMode.HALF_UP);
		}

		// Build response using LinkedHashMap to preserve insertion order
		Map<String, Object> kpiData = new LinkedHashMap<>();
		// Money values are converted to double and passed through MoneyUtils for two-decimal
		// output. The counts are returned as plain ints.
		kpiData.put("total_stock_value", MoneyUtils.truncateToTwoDecimals(totalStockValue[0].doubleValue()));
		kpiData.put("total_quantity_in_stock", totalQuantityInStock[0]);
		kpiData.put("low_stock_alerts", lowStockAlerts[0]);
		kpiData.put("total_products", totalProducts);
		kpiData.put("average_stock_value_per_product", MoneyUtils.truncateToTwoDecimals(averageStockValuePerProduct.doubleValue()));

		// Keys keep insertion order in the LinkedHashMap, so clients see value, quantity, alerts,
		// product count and average in that order.
		return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", kpiData);
	}

	/**
	 * Dispatches on reportType to stockLevel, lowStock or inventoryValuation. All three filter by
	 * tenant, created_at range and the request conditions, then return one page. An unknown report
	 * type yields a 400 response, but an unsupported operator throws IllegalArgumentException out
	 * of this method.
	 */
	public ApiResponseStructure<Map<String, Object>> getInventoryReport(SalesRequest salesRequest, String reportType) {

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));

		// Resolved before date validation, so the tenant lookup runs even for requests that are
		// then rejected.
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Validate that start and end dates are provided
		if (salesRequest.getStartDate() == null || salesRequest.getEndDate() == null) {

			// This path reports status "Error", while getKPIData reports "Failure" for the same
			// kind of input problem.
			createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.", "");

			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
		}

		// Extract dates from the request
		LocalDate fromDate = salesRequest.getStartDate();
		LocalDate toDate = salesRequest.getEndDate();

		// Combine dates with times
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		// Same widening as in getKPIData: the end date includes its whole day.
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// Starts from an empty specification that adds no predicate; each later and() conjoins one
		// more predicate.
		Specification<Inventory> spec = Specification.where(null);
		// The strings "tenant" and "created_at" must match Inventory attribute names exactly, or
		// the criteria API throws when the query is built.
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));
		// Filter based on the date range using created_at
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.between(root.get("created_at"), fromDateTime,
				toDateTime));

		// Switch case to handle different report types
		switch (reportType) {

		// Plain listing of matched inventory rows with quantities and lookup names.
		case "stockLevel":

			// Apply conditions (dynamic filters from the request)
			if (salesRequest.getConditions() != null) {
				// All conditions are combined with AND. Each field must name an Inventory
				// attribute, or root.get throws IllegalArgumentException when the query executes.
				for (SalesRequest.Condition condition : salesRequest.getConditions()) {
					// The switch on a String throws NullPointerException if a condition has no
					// operator.
					switch (condition.getOperator()) {
					case "equals":
						// The loop variable is fresh on each iteration, so each lambda keeps its
						// own condition even though the predicates run later inside findAll.
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.equal(root.get(condition.getField()), condition.getValue()));
						break;
					case "greaterThan":
						// The value is cast to raw Comparable and compared as given. Its runtime
						// type must be comparable with the attribute's type, or the query fails
						// when it executes.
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
					// Any other operator aborts the whole request; the error is logged with an
					// empty message before the exception is thrown.
					default:
						
						createLogger.createLogger("error", path, "POST", "", "");
						
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Apply pagination
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
					salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

			// The page index is zero-based and defaults to 0, and the size defaults to 20.
			// PageRequest.of rejects a negative page or a size below 1.
			List<Map<String, Object>> reportData = new ArrayList<>(); // Initialize reportData list
			// Sums only the rows on the returned page, not every row that matches.
			int totalQuantity = 0;

			// Query inventory based on the provided specification and pagination
			Page<Inventory> inventory = inventoryRepository.findAll(spec, pageable);

			// Build response data
			for (Inventory item : inventory) {
				// Each row triggers five lookups, so a page of 20 rows issues 100 queries in
				// addition to the page query.
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
				// The category and brand names depend on the ids fetched just above, so these
				// lookups must follow them.
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);
				int quantity = item.getTotal_quantity();

				Map<String, Object> reportEntry = new LinkedHashMap<>();
				reportEntry.put("id", item.getId());
				reportEntry.put("product_id", productId);
				reportEntry.put("product_name", productName);
				reportEntry.put("category_id", categoryId);
				reportEntry.put("category_name", categoryName);
				reportEntry.put("brand_id", brandId);
				reportEntry.put("brand_name", brandName);
				reportEntry.put("quantity", quantity);
				reportEntry.put("date", String.valueOf(item.getCreated_at()));
				reportData.add(reportEntry);

				totalQuantity += quantity; // Update total quantity
			}

			// Preparing column names
			Map<String, Object> column = new LinkedHashMap<>();
			// Column keys mirror the reportEntry keys in the same order, so a client can pair
			// labels with row values by key.
			column.put("id", "ID");
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("date", "DATE");

			// Prepare pagination information
			Map<String, Object> pagination = new LinkedHashMap<>();
			// Page numbers are shown one-based: a request for page 0 reports currentPage 1.
			pagination.put("currentPage", inventory.getNumber() + 1);
			pagination.put("totalPages", inventory.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// totalRecords counts every matching row across all pages, while the summary figures
			// below cover only this page.
			pagination.put("totalRecords", inventory.getTotalElements());

			// Calculate summary information
			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalQuantity", totalQuantity);
			// Counts rows on this page with quantity of 10 or less.
			summary.put("lowStockAlerts", calculateLowStockAlerts(inventory.getContent()));

			// passing response
			Map<String, Object> inventoryResponseData = new LinkedHashMap<>();
			// Top-level keys are identical across the three report types; only reportData, column
			// and summary differ.
			inventoryResponseData.put("module", "inventory");
			inventoryResponseData.put("reportType", reportType);
			inventoryResponseData.put("startDate", String.valueOf(fromDate));
			inventoryResponseData.put("endDate", String.valueOf(toDate));
			inventoryResponseData.put("reportData", reportData);
			inventoryResponseData.put("column", column);
			inventoryResponseData.put("pagination", pagination);
			inventoryResponseData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.",
					inventoryResponseData);

		// Uses the same filters as stockLevel but labels each row with a stock level. Rows are not
		// narrowed by that level: every matched row is returned.
		case "lowStock":

			// Apply conditions (dynamic filters from the request)
			if (salesRequest.getConditions() != null) {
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
						
						createLogger.createLogger("error", path, "POST", "", "");
						
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Apply pagination
			Pageable pageable2 = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
					salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

			List<Map<String, Object>> reportData2 = new ArrayList<>(); // Initialize reportData list
			int totalQuantity2 = 0;

			// Query inventory based on the provided specification and pagination
			Page<Inventory> inventory2 = inventoryRepository.findAll(spec, pageable2);

			// Build response data
			for (Inventory item : inventory2) {
				Long productId = item.getProduct_id().longValue();
				String productName = productRepository.findProductNameById(productId, tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);
				int quantity = item.getTotal_quantity();

				Map<String, Object> reportEntry = new LinkedHashMap<>();
				reportEntry.put("id", item.getId());
				reportEntry.put("product_id", productId);
				reportEntry.put("product_name", productName);
				reportEntry.put("category_id", categoryId);
				reportEntry.put("category_name", categoryName);
				reportEntry.put("brand_id", brandId);
				reportEntry.put("brand_name", brandName);
				reportEntry.put("quantity", quantity);

				// Categorize stock level
				if (quantity <= 10) {
					reportEntry.put("stock_level", "Critical");
				} else if (quantity > 10 && quantity <= 50) {
					reportEntry.put("stock_level", "Low");
				} else {
					reportEntry.put("stock_level", "Sufficient");
				}
				reportEntry.put("date", String.valueOf(item.getCreated_at()));
				reportData2.add(reportEntry);

				totalQuantity2 += quantity; // Update total quantity
			}

			// Preparing column names
			Map<String, Object> column2 = new LinkedHashMap<>();
			column2.put("id", "ID");
			column2.put("product_id", "PRODUCT ID");
			column2.put("product_name", "PRODUCT NAME");
			column2.put("category_id", "CATEGORY ID");
			column2.put("category_name", "CATEGORY NAME");
			column2.put("brand_id", "BRAND ID");
			column2.put("brand_name", "BRAND NAME");
			column2.put("quantity", "QUANTITY");
			// The stock_level label is placed before DATE to match where the row map inserts it.
			column2.put("stock_level", "STOCK LEVEL");
			column2.put("date", "DATE");

			// Prepare pagination information
			Map<String, Object> pagination2 = new LinkedHashMap<>();
			pagination2.put("currentPage", inventory2.getNumber() + 1);
			pagination2.put("totalPages", inventory2.getTotalPages());
			pagination2.put("pageSize", pageable2.getPageSize());
			pagination2.put("totalRecords", inventory2.getTotalElements());

			// Calculate summary information
			Map<String, Object> summary2 = new LinkedHashMap<>();
			summary2.put("totalQuantity", totalQuantity2);
			// Because both use the same threshold of 10, this alert count equals the number of
			// Critical rows on the page.
			summary2.put("lowStockAlerts", calculateLowStockAlerts(inventory2.getContent()));

			// passing response
			Map<String, Object> inventoryResponseData2 = new LinkedHashMap<>();
			inventoryResponseData2.put("module", "inventory");
			inventoryResponseData2.put("reportType", reportType);
			inventoryResponseData2.put("startDate", String.valueOf(fromDate));
			inventoryResponseData2.put("endDate", String.valueOf(toDate));
			inventoryResponseData2.put("reportData", reportData2);
			inventoryResponseData2.put("column", column2);
			inventoryResponseData2.put("pagination", pagination2);
			inventoryResponseData2.put("summary", summary2);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.",
					inventoryResponseData2);

		// Prices each row by a unit price from goods-receipt items and adds per-row and page-total
		// stock values.
		case "inventoryValuation":

			// Apply conditions (dynamic filters from the request)
			if (salesRequest.getConditions() != null) {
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
						
						createLogger.createLogger("error", path, "POST", "", "");
						
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Apply pagination
			Pageable pageable3 = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0,
					salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);

			List<Map<String, Object>> reportData3 = new ArrayList<>(); // Initialize reportData list
			int totalQuantity3 = 0;
			// Valuation uses double arithmetic, unlike the BigDecimal sums in getKPIData.
			Double totalStockValue = 0.0;

			// Query inventory based on the provided specification and pagination
			Page<Inventory> inventory3 = inventoryRepository.findAll(spec, pageable3);

			// Build response data
			for (Inventory item : inventory3) {
				Long productId = item.getProduct_id().longValue();
				String productName = productRepository.findProductNameById(productId, tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// Calculate stock value
				Double unitPrice = grnItemRepository.findUnitPriceByProductAndTenant(item.getProduct_id(), tenantName,
						fromDateTime, toDateTime);
				// The unit price comes from goods-receipt items for the product within the same
				// date range. When none is found the row is still listed, with a stock value of
				// 0.0, and its quantity still counts toward the totals.
				if (unitPrice == null) {
					unitPrice = 0.0; // Default value if unit price is not found
				}
				int quantity = item.getTotal_quantity();
				// Example: a unit price of 12.5 and a quantity of 8 give a stock value of 100.0.
				Double stockValue = unitPrice * quantity;

				Map<String, Object> reportEntry = new LinkedHashMap<>();
				reportEntry.put("id", item.getId());
				reportEntry.put("product_id", productId);
				reportEntry.put("product_name", productName);
				reportEntry.put("category_id", categoryId);
				reportEntry.put("category_name", categoryName);
				reportEntry.put("brand_id", brandId);
				reportEntry.put("brand_name", brandName);
				reportEntry.put("quantity", quantity);
				reportEntry.put("stock_value", stockValue);
				reportEntry.put("date", String.valueOf(item.getCreated_at()));
				reportData3.add(reportEntry);

				totalQuantity3 += quantity; // Update total quantity
				// Like totalQuantity3, this covers only the rows on the returned page.
				totalStockValue += stockValue; // Update total stock value
			}

			// Preparing column names
			Map<String, Object> column3 = new LinkedHashMap<>();
			column3.put("id", "ID");
			column3.put("product_id", "PRODUCT ID");
			column3.put("product_name", "PRODUCT NAME");
			column3.put("category_id", "CATEGORY ID");
			column3.put("category_name", "CATEGORY NAME");
			column3.put("brand_id", "BRAND ID");
			column3.put("brand_name", "BRAND NAME");
			column3.put("quantity", "QUANTITY");
			column3.put("stock_value", "STOCK VALUE");
			column3.put("date", "DATE");

			// Prepare pagination information
			Map<String, Object> pagination3 = new LinkedHashMap<>();
			pagination3.put("currentPage", inventory3.getNumber() + 1);
			pagination3.put("totalPages", inventory3.getTotalPages());
			pagination3.put("pageSize", pageable3.getPageSize());
			pagination3.put("totalRecords", inventory3.getTotalElements());

			// Calculate summary information
			Map<String, Object> summary3 = new LinkedHashMap<>();
			summary3.put("totalQuantity", totalQuantity3);
			// Only the summary total passes through MoneyUtils; each row's stock_value is returned
			// as the raw double.
			summary3.put("totalStockValue", MoneyUtils.truncateToTwoDecimals(totalStockValue));
			summary3.put("lowStockAlerts", calculateLowStockAlerts(inventory3.getContent()));

			// Passing response
			Map<String, Object> inventoryResponseData3 = new LinkedHashMap<>();
			inventoryResponseData3.put("module", "inventory");
			inventoryResponseData3.put("reportType", reportType);
			inventoryResponseData3.put("startDate", String.valueOf(fromDate));
			inventoryResponseData3.put("endDate", String.valueOf(toDate));
			inventoryResponseData3.put("reportData", reportData3);
			inventoryResponseData3.put("column", column3);
			inventoryResponseData3.put("pagination", pagination3);
			inventoryResponseData3.put("summary", summary3);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.",
					inventoryResponseData3);

		// Reached only after the dates pass validation; request conditions are never examined for
		// an unknown report type.
		default:
			createLogger.createLogger("error", path, "POST", "", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Invalid report type provided.", new HashMap<>());
		}
	}

	/**
	 * Counts items with a quantity of 10 or less; an empty list yields 0. Example: quantities 3,
	 * 10 and 11 give 2.
	 */
	private int calculateLowStockAlerts(List<Inventory> inventoryItems) {
		int lowStockCount = 0;

		for (Inventory item : inventoryItems) {
			int quantity = item.getTotal_quantity();
			if (quantity <= 10) { // Low stock is a quantity of 10 or less
				lowStockCount++;
			}
		}

		return lowStockCount;
	}

}
