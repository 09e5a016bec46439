/*
 * Produces revenue figures for one tenant. Each public method reads the tenant name from the
 * current request's Authorization header, and every repository query is scoped by it. getKPIData
 * sums sales item prices and per-item taxes over a whole-day date range. getRevenueReport builds a
 * JPA Specification from the dates and the request's conditions, uses productSalesData to total
 * quantities per product, and groups them by brand, category or product together with per-product
 * purchase and stock sums. Its doctor report instead totals prescription quantities and names each
 * doctor through fetchDoctorName, which calls the remote Practitioner endpoint. Every result is
 * wrapped in ApiResponseStructure with a status code and a message.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.sales.PrescriptionItem;
import com.prilelor.erp.reports.model.sales.Prescriptions;
import com.prilelor.erp.reports.model.sales.SalesItem;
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
import com.prilelor.erp.reports.repository.sales.PrescriptionItemRepository;
import com.prilelor.erp.reports.repository.sales.SalesItemRepository;
import com.prilelor.erp.reports.repository.sales.SalesRepository;
import com.prilelor.erp.reports.repository.sales.SalesReturnItemRepository;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.JwtRequestUtils;
import com.prilelor.erp.reports.utility.JwtUtils;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Every query is scoped to a tenant name that each public method reads afresh from the current
 * request's Authorization header; the injected repositories answer the per-tenant lookups and
 * sums.
 */
@Service
public class RevenueService {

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
	private StockRepository stockRepository;
	
	@Autowired
	private PrescriptionItemRepository prescriptionItemRepository;

	/**
	 * Turns the copied Authorization header into the tenant name that scopes every repository call
	 * in both public methods.
	 */
	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	/**
	 * Read only for its Authorization header, which both public methods copy into a fresh
	 * HttpHeaders before the tenant lookup.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;
	
	/**
	 * Used by fetchDoctorName to pull the token out of the headers before the remote practitioner
	 * call.
	 */
	@Autowired
	private JwtUtils jwtUtils;
	
	/**
	 * Base for practitioner lookups, filled from the ehr.host.api property; fetchDoctorName
	 * appends the tenant name to it with no separator, so the value has to end with its own
	 * trailing slash.
	 */
	@Value("${ehr.host.api}")
	private String ehrHostUrl;
	
	/**
	 * Writes the error entries for rejected dates, unsupported operators, unknown report types and
	 * failed practitioner calls.
	 */
	@Autowired
	private CreateLogger createLogger;
	
	/**
	 * Endpoint path recorded with every log entry this service writes.
	 */
	private static final String path = "/reports/revenue";

	/**
	 * Sums sales for the KPI figures. Every sales item in the tenant's date range adds its total
	 * price to the sales total. Items with a resolvable tax rate also add a computed tax to the
	 * tax total, and to the GST total when their tax type is GST. Both dates are required: a null
	 * date returns a 400 Failure response instead of throwing, and a range with no items returns
	 * 200 with an empty map.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {
		
		// Extract tenant name using token
		HttpHeaders headers = new HttpHeaders();
		// The header is copied into a new HttpHeaders because the tenant helper reads from that
		// type rather than from the servlet request.
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Both bounds are required; the else branch logs and answers 400 without touching any
		// repository.
		if (fromDate != null && toDate != null) {
			// Convert LocalDate to LocalDateTime
			LocalDateTime fromDateTime = fromDate.atStartOfDay();
			// LocalTime.MAX is 23:59:59.999999999, so the end day is included in full; with equal
			// from and to dates the range is that one whole day.
			LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

			// Fetch sales items within the date range
			List<SalesItem> salesItems = salesItemRepository.findAllSalesItemsByDateRange(fromDateTime, toDateTime,
					tenantName);

			// An empty range ends here with an empty data map, so the sums below always run over
			// at least one item.
			if (salesItems.isEmpty()) {
				return new ApiResponseStructure<>("Success", 200, "No data found for the given date range.",
						Collections.emptyMap());
			}

			// BigDecimal accumulators keep the sums exact; conversion to double happens only when
			// the response map is built.
			BigDecimal totalTaxesCollected = BigDecimal.ZERO;
		    BigDecimal gstCollected = BigDecimal.ZERO;
		    BigDecimal totalSalesAmount = BigDecimal.ZERO;

		    for (SalesItem item : salesItems) {
		        // Every item counts toward the sales total, whether or not it carries a tax.
		        BigDecimal itemTotalPrice = BigDecimal.valueOf(item.getTotal_price());
		        totalSalesAmount = totalSalesAmount.add(itemTotalPrice);

		        // Items without a tax id, or whose rate lookup returns null, add nothing to either
		        // tax total.
		        if (item.getTax_id() != null) {
		            // Each taxed item costs two repository lookups, one for the rate and one for
		            // the type, both scoped to the tenant.
		            BigDecimal taxRate = taxRepository.findTaxRateById(item.getTax_id(), tenantName);
		            String taxType = taxRepository.findTaxTypeById(item.getTax_id(), tenantName);

		            if (taxRate != null) {
		                // The tax is price times rate over 100, and divide rounds to two decimal
		                // places. With a price of 199.99 and a rate of 18 at scale 0, 3599.82 /
		                // 100 = 35.9982 rounds HALF_UP to 36.00.
		                BigDecimal taxAmount = itemTotalPrice.multiply(taxRate)
		                        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);

		                // Tax is rounded per item before summing, so the total can differ by cents
		                // from taxing the summed price once.
		                totalTaxesCollected = totalTaxesCollected.add(taxAmount);

		                // Calculate GST separately if the tax type is GST
		                if ("GST".equalsIgnoreCase(taxType)) {
		                    // GST is a subset of the total taxes, not an addition to it; the type
		                    // match ignores case, so gst or Gst count as well.
		                    gstCollected = gstCollected.add(taxAmount);
		                }
		            }
		        }
		    }

			// Counts sales item rows, not units: an item with quantity 5 still adds one here.
			long totalItemsSold = salesItems.size();
			// divide with only a rounding mode keeps the dividend's scale, so a total of 100.00
			// over 3 items gives 33.33, and a total with scale 0 gives a whole number.
			BigDecimal averageSalesAmount = totalItemsSold > 0
					? totalSalesAmount.divide(BigDecimal.valueOf(totalItemsSold), RoundingMode.HALF_UP)
					: BigDecimal.ZERO;

			// LinkedHashMap keeps the keys in insertion order, which fixes the order of the fields
			// in the response.
			Map<String, Object> salesData = new LinkedHashMap<>();
			salesData.put("total_taxes_collected", MoneyUtils.truncateToTwoDecimals(totalTaxesCollected.doubleValue()));
			salesData.put("gst_collected", MoneyUtils.truncateToTwoDecimals(gstCollected.doubleValue()));
			// The with-tax figure is the sales total plus all taxes, with GST counted once because
			// it is already inside the tax total.
			salesData.put("total_sales_with_tax",
			        MoneyUtils.truncateToTwoDecimals(totalSalesAmount.add(totalTaxesCollected).doubleValue()));

			salesData.put("total_sales_amount", MoneyUtils.truncateToTwoDecimals(totalSalesAmount.doubleValue()));
			// Stays a long, the only value in this map not passed through MoneyUtils.
			salesData.put("total_items_sold", totalItemsSold);
			// The average is the rounded BigDecimal from above, then formatted like the other
			// money fields.
			salesData.put("average_sales_amount_per_item",
					MoneyUtils.truncateToTwoDecimals(averageSalesAmount.doubleValue()));

			return new ApiResponseStructure<>("Success", 200, "Data retrieved successfully.", salesData);
		} else {
			// Logged against path with method GET before the 400 reply.
			createLogger.createLogger("error", path, "GET", "Please provide valid start-date and end-date.", "");
			return new ApiResponseStructure<>("Failure", 400, "Please provide valid start-date and end-date.",
					Collections.emptyMap());
		}
	}

	/**
	 * Builds one of four report kinds chosen by reportType. The brand, category and product
	 * reports filter sales items with a JPA Specification and total sales, purchases and stock per
	 * group. The doctor report totals prescription quantities per doctor name. Missing dates or an
	 * unknown report type give a 400 Error response. An unsupported condition operator throws
	 * IllegalArgumentException out of this method, and a null reportType throws
	 * NullPointerException from the switch.
	 */
	public ApiResponseStructure<Map<String, Object>> getRevenueReport(SalesRequest salesRequest, String reportType) {
	    // Extract tenant name using token
	    HttpHeaders headers = new HttpHeaders();
	    // Same tenant extraction as getKPIData; headers is kept because the doctor report later
	    // passes it to fetchDoctorName, which rewrites its values.
	    headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
	    String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

	    // Only the two dates are validated; the other request fields are used as given.
	    if (salesRequest.getStartDate() != null && salesRequest.getEndDate() != null) {
	        LocalDateTime fromDateTime = salesRequest.getStartDate().atStartOfDay();
	        // Whole-day bounds as in getKPIData; the purchase and stock lookups below reuse the
	        // same pair.
	        LocalDateTime toDateTime = salesRequest.getEndDate().atTime(LocalTime.MAX);

	        // where(null) yields a specification that matches everything, so the and calls below
	        // start from no restriction.
	        Specification<SalesItem> spec = Specification.where(null);
	        // The tenant and creation-time predicates apply to every product-based report, and
	        // conditions are ANDed after them; tenant and created_at must name SalesItem
	        // attributes.
	        spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));
	        spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.between(root.get("created_at"), fromDateTime, toDateTime));

	        // A null reportType makes this String switch throw NullPointerException before any
	        // case runs.
	        switch (reportType) {
	            case "brandBasedReport":
	                // Null conditions mean no extra filter, and an empty list has the same effect.
	                if (salesRequest.getConditions() != null) {
	                    for (SalesRequest.Condition condition : salesRequest.getConditions()) {
	                        // Each condition names a SalesItem attribute through root.get and
	                        // compares it with its value; a name the entity lacks fails only when
	                        // findAll builds the query, and a null operator throws
	                        // NullPointerException from this switch.
	                        switch (condition.getOperator()) {
	                            case "equals":
	                                // The lambda captures this iteration's condition, so each
	                                // predicate keeps its own field and value even though all of
	                                // them run later inside findAll.
	                                spec = spec.and((root, query, criteriaBuilder) ->
	                                        criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
	                                break;
	                            case "greaterThan":
	                                // The ordering operators cast the value to Comparable, so it
	                                // must be comparable with the attribute's type, such as a
	                                // number for a numeric attribute.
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
	                            	// An unknown operator is logged and thrown rather than
	                            	// returned as a 400 response, so the exception leaves this
	                            	// method.
	                            	createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
	                                throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
	                        }
	                    }
	                }

	                // Fetch sales data for the products that the date range and conditions select
	                List<Object[]> brandData = productSalesData(spec);

	                // Map to aggregate sales metrics by brand
	                Map<String, Map<String, Integer>> aggregatedBrandMetrics = new LinkedHashMap<>();

	                // Rows arrive one per product id in TreeMap string order, so 10 sorts before
	                // 9, and brands appear in the order their first product is met.
	                for (Object[] row : brandData) {
	                    // The string product id is parsed to Long for the lookups; a non-numeric
	                    // id throws NumberFormatException here.
	                    Long productId = Long.valueOf(row[0].toString());
	                    // A null count is read as 0.
	                    Integer totalSales = row[1] != null ? ((Number) row[1]).intValue() : 0;

	                    // Purchases and stock are looked up per product for the same date range,
	                    // two queries per product; a null result counts as 0 when added below.
	                    Integer totalPurchases = grnItemRepository.findTotalPurchasesByProductId(productId, tenantName, fromDateTime, toDateTime);
	                    Integer totalStocks = stockRepository.findTotalStockByProductId(productId, tenantName, fromDateTime, toDateTime);

	                    // Get the product to find its brand
	                    Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
	                    // Products whose lookups give the same brand name merge into one row; a
	                    // null name is a valid LinkedHashMap key and collects all such products in
	                    // one null-named row.
	                    String brandName = brandRepository.findBrandNameById(brandId, tenantName);

	                    // putIfAbsent followed by get yields the brand's running totals map,
	                    // created empty the first time the brand appears.
	                    aggregatedBrandMetrics.putIfAbsent(brandName, new LinkedHashMap<>());
	                    Map<String, Integer> brandMetrics = aggregatedBrandMetrics.get(brandName);

	                    // Each metric starts at 0 via getOrDefault; the sums use int arithmetic
	                    // and wrap silently past Integer.MAX_VALUE.
	                    brandMetrics.put("totalSales", brandMetrics.getOrDefault("totalSales", 0) + totalSales);
	                    brandMetrics.put("totalPurchases", brandMetrics.getOrDefault("totalPurchases", 0) + (totalPurchases != null ? totalPurchases : 0));
	                    brandMetrics.put("totalStock", brandMetrics.getOrDefault("totalStock", 0) + (totalStocks != null ? totalStocks : 0));
	                }

	                // Prepare report data
	                List<Map<String, Object>> reportData = new ArrayList<>();
	                // One output row per distinct brand name, in first-seen order.
	                for (Map.Entry<String, Map<String, Integer>> entry : aggregatedBrandMetrics.entrySet()) {
	                    Map<String, Object> data = new LinkedHashMap<>();
	                    data.put("brandName", entry.getKey());
	                    data.put("totalSales", entry.getValue().get("totalSales"));
	                    data.put("totalPurchases", entry.getValue().get("totalPurchases"));
	                    data.put("totalStock", entry.getValue().get("totalStock"));
	                    reportData.add(data);
	                }

	                Map<String, Object> summary = new LinkedHashMap<>();
	                // Counts distinct brand names, which equals the number of report rows.
	                summary.put("totalBrands", reportData.size());

	                // Column labels are keyed by the same names as the row fields, so a client can
	                // match each label to a value.
	                Map<String, Object> column = new LinkedHashMap<>();
	                column.put("brandName", "BRAND NAME");
	                column.put("totalPurchases", "TOTAL PURCHASES");
	                column.put("totalSales", "TOTAL SALES");
	                column.put("totalStock", "TOTAL STOCK");

	                // Pagination logic (simplified)
	                int currentPage = salesRequest.getPage();
	                // Every report row is returned; page and size are only echoed and used for
	                // totalPages. With 7 rows and size 3, 7 / 3.0 = 2.33 rounds up to 3 pages.
	                int pageSize = salesRequest.getSize();
	                int totalRecords = reportData.size();
	                // A size of 0 raises nothing: 0 rows give NaN, which casts to 0, and any
	                // positive count gives infinity, which casts to Integer.MAX_VALUE.
	                int totalPages = (int) Math.ceil((double) totalRecords / pageSize);

	                Map<String, Object> pagination = new LinkedHashMap<>();
	                pagination.put("currentPage", currentPage);
	                pagination.put("totalPages", totalPages);
	                pagination.put("pageSize", pageSize);
	                pagination.put("totalRecords", totalRecords);

	                // Prepare final response data
	                Map<String, Object> responseData = new LinkedHashMap<>();
	                responseData.put("module", "revenue");
	                responseData.put("reportType", reportType);
	                // The response echoes the request's report type and dates; String.valueOf
	                // turns each LocalDate into its ISO text.
	                responseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
	                responseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
	                responseData.put("reportData", reportData);
	                responseData.put("column", column);
	                responseData.put("pagination", pagination);
	                responseData.put("summary", summary);

	                // Returning from each case ends the switch, so no case falls through into the
	                // next.
	                return new ApiResponseStructure<>("Success", 200, "Data retrieved.", responseData);

	            // Same flow as the brand report, grouped by category name; the condition loop
	            // matches the brand report's, operator for operator.
	            case "categoryBasedReport":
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
	                            	// As in the brand report, this throws out of the method
	                            	// instead of returning 400.
	                            	createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
	                                throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
	                        }
	                    }
	                }

	                // Fetch sales data for the products that the date range and conditions select
	                List<Object[]> categoryData = productSalesData(spec);

	                // Map to aggregate sales metrics by category
	                Map<String, Map<String, Integer>> aggregatedCategoryMetrics = new LinkedHashMap<>();

	                // Category rows follow the same product id order, so each category's position
	                // is fixed by its first product.
	                for (Object[] row : categoryData) {
	                    Long productId = Long.valueOf(row[0].toString());
	                    Integer totalSales = row[1] != null ? ((Number) row[1]).intValue() : 0;

	                    Integer totalPurchases = grnItemRepository.findTotalPurchasesByProductId(productId, tenantName, fromDateTime, toDateTime);
	                    Integer totalStocks = stockRepository.findTotalStockByProductId(productId, tenantName, fromDateTime, toDateTime);

	                    // Get the product to find its category
	                    Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
	                    // Products sharing a category name are summed into one row, and a null
	                    // name forms a single null-keyed row.
	                    String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);

	                    aggregatedCategoryMetrics.putIfAbsent(categoryName, new LinkedHashMap<>());
	                    Map<String, Integer> brandMetrics = aggregatedCategoryMetrics.get(categoryName);

	                    // Totals accumulate as in the brand report, with a null purchase or stock
	                    // result counted as 0.
	                    brandMetrics.put("totalSales", brandMetrics.getOrDefault("totalSales", 0) + totalSales);
	                    brandMetrics.put("totalPurchases", brandMetrics.getOrDefault("totalPurchases", 0) + (totalPurchases != null ? totalPurchases : 0));
	                    brandMetrics.put("totalStock", brandMetrics.getOrDefault("totalStock", 0) + (totalStocks != null ? totalStocks : 0));
	                }

	                // Prepare report data
	                List<Map<String, Object>> reportData1 = new ArrayList<>();
	                for (Map.Entry<String, Map<String, Integer>> entry : aggregatedCategoryMetrics.entrySet()) {
	                    Map<String, Object> data = new LinkedHashMap<>();
	                    data.put("categoryName", entry.getKey());
	                    data.put("totalSales", entry.getValue().get("totalSales"));
	                    data.put("totalPurchases", entry.getValue().get("totalPurchases"));
	                    data.put("totalStock", entry.getValue().get("totalStock"));
	                    reportData1.add(data);
	                }

	                Map<String, Object> summary1 = new LinkedHashMap<>();
	                // Counts distinct category names.
	                summary1.put("totalCategories", reportData1.size());

	                Map<String, Object> column1 = new LinkedHashMap<>();
	                column1.put("categoryName", "CATEGORY NAME");
	                column1.put("totalPurchases", "TOTAL PURCHASES");
	                column1.put("totalSales", "TOTAL SALES");
	                column1.put("totalStock", "TOTAL STOCK");

	                // Pagination logic (simplified)
	                int currentPage1 = salesRequest.getPage();
	                int pageSize1 = salesRequest.getSize();
	                int totalRecords1 = reportData1.size();
	                // Same ceiling division as the brand report; with 10 rows and size 5 it is
	                // exactly 2.
	                int totalPages1 = (int) Math.ceil((double) totalRecords1 / pageSize1);

	                Map<String, Object> pagination1 = new LinkedHashMap<>();
	                pagination1.put("currentPage", currentPage1);
	                pagination1.put("totalPages", totalPages1);
	                pagination1.put("pageSize", pageSize1);
	                pagination1.put("totalRecords", totalRecords1);

	                // Prepare final response data
	                Map<String, Object> responseData1 = new LinkedHashMap<>();
	                responseData1.put("module", "revenue");
	                responseData1.put("reportType", reportType);
	                responseData1.put("startDate", String.valueOf(salesRequest.getStartDate()));
	                responseData1.put("endDate", String.valueOf(salesRequest.getEndDate()));
	                responseData1.put("reportData", reportData1);
	                responseData1.put("column", column1);
	                responseData1.put("pagination", pagination1);
	                responseData1.put("summary", summary1);

	                return new ApiResponseStructure<>("Success", 200, "Data retrieved.", responseData1);

	            // Groups by product name; the condition handling is the same as in the other two
	            // product-based reports.
	            case "productBasedReport":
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
	                            	createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
	                                throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
	                        }
	                    }
	                }

	                // Fetch sales data for the products that the date range and conditions select
	                List<Object[]> productData = productSalesData(spec);

	                // Map to aggregate sales metrics by product
	                Map<String, Map<String, Integer>> aggregatedProductMetrics = new LinkedHashMap<>();

	                for (Object[] row : productData) {
	                    // Same Long parse as above, so product ids must be numeric strings.
	                    Long productId = Long.valueOf(row[0].toString());
	                    Integer totalSales = row[1] != null ? ((Number) row[1]).intValue() : 0;

	                    Integer totalPurchases = grnItemRepository.findTotalPurchasesByProductId(productId, tenantName, fromDateTime, toDateTime);
	                    Integer totalStocks = stockRepository.findTotalStockByProductId(productId, tenantName, fromDateTime, toDateTime);

	                    // Look up the product name
	                    String productName = productRepository.findProductNameById(productId, tenantName);

	                    // Keys are product names, so two product ids with the same name share one
	                    // row and their sales, purchases and stock add up; totalProducts then
	                    // counts names, not ids.
	                    aggregatedProductMetrics.putIfAbsent(productName, new LinkedHashMap<>());
	                    Map<String, Integer> brandMetrics = aggregatedProductMetrics.get(productName);

	                    brandMetrics.put("totalSales", brandMetrics.getOrDefault("totalSales", 0) + totalSales);
	                    brandMetrics.put("totalPurchases", brandMetrics.getOrDefault("totalPurchases", 0) + (totalPurchases != null ? totalPurchases : 0));
	                    brandMetrics.put("totalStock", brandMetrics.getOrDefault("totalStock", 0) + (totalStocks != null ? totalStocks : 0));
	                }

	                // Prepare report data
	                List<Map<String, Object>> reportData2 = new ArrayList<>();
	                for (Map.Entry<String, Map<String, Integer>> entry : aggregatedProductMetrics.entrySet()) {
	                    Map<String, Object> data = new LinkedHashMap<>();
	                    data.put("productName", entry.getKey());
	                    data.put("totalSales", entry.getValue().get("totalSales"));
	                    data.put("totalPurchases", entry.getValue().get("totalPurchases"));
	                    data.put("totalStock", entry.getValue().get("totalStock"));
	                    reportData2.add(data);
	                }

	                Map<String, Object> summary2 = new LinkedHashMap<>();
	                summary2.put("totalProducts", reportData2.size());

	                Map<String, Object> column2 = new LinkedHashMap<>();
	                column2.put("productName", "PRODUCT NAME");
	                column2.put("totalPurchases", "TOTAL PURCHASES");
	                column2.put("totalSales", "TOTAL SALES");
	                column2.put("totalStock", "TOTAL STOCK");

	                // Pagination logic (simplified)
	                int currentPage2 = salesRequest.getPage();
	                int pageSize2 = salesRequest.getSize();
	                int totalRecords2 = reportData2.size();
	                // Same page arithmetic as the other reports.
	                int totalPages2 = (int) Math.ceil((double) totalRecords2 / pageSize2);

	                Map<String, Object> pagination2 = new LinkedHashMap<>();
	                pagination2.put("currentPage", currentPage2);
	                pagination2.put("totalPages", totalPages2);
	                pagination2.put("pageSize", pageSize2);
	                pagination2.put("totalRecords", totalRecords2);

	                // Prepare final response data
	                Map<String, Object> responseData2 = new LinkedHashMap<>();
	                responseData2.put("module", "revenue");
	                responseData2.put("reportType", reportType);
	                responseData2.put("startDate", String.valueOf(salesRequest.getStartDate()));
	                responseData2.put("endDate", String.valueOf(salesRequest.getEndDate()));
	                responseData2.put("reportData", reportData2);
	                responseData2.put("column", column2);
	                responseData2.put("pagination", pagination2);
	                responseData2.put("summary", summary2);

	                return new ApiResponseStructure<>("Success", 200, "Data retrieved.", responseData2);
	                
	            // The doctor report ignores conditions and the Specification; it reads
	            // prescription items for the tenant and date range and totals their quantities per
	            // doctor name.
	            case "doctorBasedReport":
                    // Fetched once and walked twice: first to gather distinct doctor ids, then to
                    // build the totals.
                    List<PrescriptionItem> prescriptionItems =  prescriptionItemRepository.findItemsByTenantAndDateRange(fromDateTime, toDateTime, tenantName);

                    Map<String, Map<String, Integer>> aggregatedDoctorMetrics = new LinkedHashMap<>();

                    // Fetch doctor details for each doctor_id
                    Set<String> doctorIds = new HashSet<>();
                    // Items with no prescription add no id; a prescription with a null doctor id
                    // adds null to the set, which HashSet allows.
                    for (PrescriptionItem item : prescriptionItems) {
                        if (item.getPrescription() != null) {
                            doctorIds.add(item.getPrescription().getDoctor_id());
                        }
                    }

                    // Map doctor IDs to names
                    Map<String, String> doctorMap = new HashMap<>();
                    // One remote practitioner call per distinct id, not per item; all calls share
                    // the same headers object, which fetchDoctorName rewrites each time.
                    for (String doctorId : doctorIds) {
                        doctorMap.put(doctorId, fetchDoctorName(tenantName, doctorId, headers));
                    }

                    for (PrescriptionItem item : prescriptionItems) {
                        Prescriptions prescription = item.getPrescription();
                        // Skipped here as well, so items without a prescription appear nowhere in
                        // the report.
                        if (prescription == null) {
                            continue;
                        }
                        String doctorId = prescription.getDoctor_id();
                        // Doctors are grouped by the returned name, so different ids that resolve
                        // to the same name merge into one row; this includes every failed lookup,
                        // which gives Unknown Doctor.
                        String doctorName = doctorMap.getOrDefault(doctorId, "Unknown Doctor");

                        // Every item is tagged Medication, so each doctor gets exactly one metric
                        // and one report row.
                        String type = "Medication"; // Default to medication for prescription items

                        aggregatedDoctorMetrics.putIfAbsent(doctorName, new LinkedHashMap<>());
                        Map<String, Integer> doctorMetrics = aggregatedDoctorMetrics.get(doctorName);

                        // Quantities are summed as ints per doctor and type.
                        doctorMetrics.put(type, doctorMetrics.getOrDefault(type, 0) + item.getQuantity());
                    }

                    // Prepare report data
                    List<Map<String, Object>> reportData3 = new ArrayList<>();
                    for (Map.Entry<String, Map<String, Integer>> entry : aggregatedDoctorMetrics.entrySet()) {
                        String doctorName = entry.getKey();
                        Map<String, Integer> metrics = entry.getValue();

                        // One row per doctor and type; with the single type above this gives one
                        // row per doctor name.
                        for (Map.Entry<String, Integer> metric : metrics.entrySet()) {
                            Map<String, Object> data = new LinkedHashMap<>();
                            data.put("doctorName", doctorName);
                            data.put("type", metric.getKey());
                            data.put("totalSales", metric.getValue());
                            reportData3.add(data);
                        }
                    }

                    Map<String, Object> column3 = new LinkedHashMap<>();
                    column3.put("doctorName", "DOCTOR NAME");
                    column3.put("type", "TYPE");
                    column3.put("totalSales", "TOTAL SALES");

                    // Pagination logic (simplified)
                    int currentPage3 = salesRequest.getPage();
                    int pageSize3 = salesRequest.getSize();
                    int totalRecords3 = reportData3.size();
                    // Same page arithmetic as the product-based reports.
                    int totalPages3 = (int) Math.ceil((double) totalRecords3 / pageSize3);

                    Map<String, Object> pagination3 = new LinkedHashMap<>();
                    pagination3.put("currentPage", currentPage3);
                    pagination3.put("totalPages", totalPages3);
                    pagination3.put("pageSize", pageSize3);
                    pagination3.put("totalRecords", totalRecords3);

                    // Prepare final response data
                    Map<String, Object> responseData3 = new LinkedHashMap<>();
                    responseData3.put("module", "revenue");
                    responseData3.put("reportType", reportType);
                    responseData3.put("startDate", String.valueOf(salesRequest.getStartDate()));
                    responseData3.put("endDate", String.valueOf(salesRequest.getEndDate()));
                    responseData3.put("reportData", reportData3);
                    responseData3.put("column", column3);
                    // No summary block is added for this report, unlike the three product-based
                    // ones.
                    responseData3.put("pagination", pagination3);

                    return new ApiResponseStructure<>("Success", 200, "Data retrieved.", responseData3);
	            // Any other report type is logged with an empty message and answered with 400; the
	            // dates were already valid to reach this point.
	            default:
	            	createLogger.createLogger("error", path, "POST", "", "");
	                return new ApiResponseStructure<>("Error", 400, "Invalid report type provided.", new HashMap<>());
	        }
	    } else {
	    	// Both date fields are required; this branch returns 400 instead of throwing.
	    	createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.", "");
	        return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(), "Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
	    }
	}

	/**
	 * Looks up a doctor's display name from the Practitioner endpoint under ehrHostUrl for the
	 * tenant. Every failure path returns Unknown Doctor: no body, no name list, no given names, an
	 * HTTP error or an unexpected shape. So the doctor report never fails on a lookup. The headers
	 * argument is modified in place: Authorization becomes Bearer plus the extracted token, and
	 * Accept is set to JSON.
	 */
	public String fetchDoctorName(String tenantName, String doctorId, HttpHeaders headers) {
	    // Construct the API URL
	    String apiUrl = ehrHostUrl+tenantName+"/Practitioner/" + doctorId;

	    // Set up RestTemplate and headers
	    RestTemplate restTemplate = new RestTemplate();
	    
	    // Fetch token and add to headers
	    String token = jwtUtils.extractTokenFromHeaders(headers);
	    // set replaces any existing Authorization value, so the caller's headers carry this
	    // rebuilt value into the next call.
	    headers.set("Authorization", "Bearer " + token);
	    headers.set("Accept", "application/json");

	    // The entity has no body; it only carries the headers for the GET.
	    HttpEntity<String> entity = new HttpEntity<>(headers);

	    // RestTemplate throws on error statuses by default, and the catch below turns that into
	    // Unknown Doctor.
	    try {
	        // Make the API call
	        ResponseEntity<Map> response = restTemplate.exchange(
	                apiUrl,
	                HttpMethod.GET,
	                entity,
	                Map.class
	        );

	        // Extract doctor's details from the response
	        Map<String, Object> responseBody = response.getBody();
	        // The body is read as a raw Map, and its name field is expected to hold a list of name
	        // objects.
	        if (responseBody == null || !responseBody.containsKey("name")) {
	            return "Unknown Doctor";
	        }

	        // Unchecked casts: a name field of another shape throws ClassCastException, which the
	        // catch turns into Unknown Doctor.
	        List<Map<String, Object>> names = (List<Map<String, Object>>) responseBody.get("name");
	        if (names == null || names.isEmpty()) {
	            return "Unknown Doctor";
	        }

	        // Only the first name entry is used.
	        Map<String, Object> name = names.get(0);
	        List<String> givenNames = (List<String>) name.get("given");
	        String familyName = (String) name.get("family");

	        // A family name alone is not enough; without given names the result is Unknown Doctor.
	        if (givenNames == null || givenNames.isEmpty()) {
	            return "Unknown Doctor";
	        }

	        // Given names are joined by spaces, then the family name, if any, is appended. For example,
	        // given ["A", "B"] and family "C" give "A B C".
	        return String.join(" ", givenNames) + (familyName != null ? " " + familyName : "");
	    } catch (Exception e) {
	    	// Logged with an empty message, then swallowed.
	    	createLogger.createLogger("error", path, "POST", "", "");
	        return "Unknown Doctor";
	    }
	}

	/**
	 * Rows [product_id, quantity sold] of the product sales items that the spec selects, one row a
	 * product in product id order.
	 */
	private List<Object[]> productSalesData(Specification<SalesItem> spec) {
		// TreeMap keyed by the string product id, so the order is lexical: ids 2, 10 and 9 come
		// out as 10, 2, 9.
		Map<String, Integer> quantities = new TreeMap<>();
		// findAll applies the tenant, date and condition predicates in the database query.
		for (SalesItem item : salesItemRepository.findAll(spec)) {
			// Only items whose type is exactly product, case-sensitive, are counted; items of any
			// other type are skipped.
			if ("product".equals(item.getType())) {
				// merge adds quantities for repeated ids: items of the same product with
				// quantities 2 and 3 give 5.
				quantities.merge(item.getProduct_id(), item.getQuantity(), Integer::sum);
			}
		}
		List<Object[]> rows = new ArrayList<>();
		// Each row is the product id String followed by its summed Integer quantity, the layout
		// the report loops read from row[0] and row[1].
		quantities.forEach((productId, quantity) -> rows.add(new Object[] { productId, quantity }));
		return rows;
	}
}
