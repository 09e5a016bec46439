/*
 * Builds sales reports for the tenant named in the caller's JWT: headline KPIs over a date range,
 * and paged tables grouped by product, category or brand, plus a sorted top-seller view and a
 * sales-return view. Both public methods copy the current request's Authorization header into
 * HttpHeaders, resolve the tenant from it, and pass that tenant to every Specification and lookup.
 * getSalesReport filters line items with a JPA Specification, loads all matches, groups them in
 * memory with per-item name lookups, then cuts one page from the grouped list. Missing dates or an
 * unknown report type give a 400 response; an unsupported condition operator throws.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.sales.SalesItem;
import com.prilelor.erp.reports.model.sales.SalesReturnItem;
import com.prilelor.erp.reports.repository.product.BrandRepository;
import com.prilelor.erp.reports.repository.product.CategoryRepository;
import com.prilelor.erp.reports.repository.product.FeesRepository;
import com.prilelor.erp.reports.repository.product.ProductRepository;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Spring-managed singleton. Its only fields are injected collaborators and a constant, and every
 * map and list built during a call is a local of that call, so concurrent requests share nothing
 * but the collaborators.
 */
@Service
public class SalesService {

	/**
	 * Repositories injected by field. Every lookup by id below passes the tenant name alongside
	 * the key, and the findAll calls carry the tenant inside their Specification instead.
	 */
	@Autowired
	private FeesRepository feesRepository;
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
	private BrandRepository brandRepository;
	/**
	 * Extracts the tenant name from an HttpHeaders object; each public method fills a fresh one
	 * with just the Authorization header before calling it.
	 */
	@Autowired
	private JwtRequestUtils jwtRequestUtils;
	/**
	 * Injected servlet request. Spring supplies a proxy that resolves to the request being handled
	 * on the current thread, which lets this singleton read the caller's Authorization header
	 * without it being passed as an argument.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;
	/**
	 * Called with "error", the path constant, the HTTP verb and the message text before each 400
	 * response and before each unsupported-operator exception.
	 */
	@Autowired
	private CreateLogger createLogger;

	/**
	 * Path written into every log entry from this class; the KPI method logs it with "GET" and the
	 * report method with "POST".
	 */
	private static final String path = "/reports/sales";

	//get kpi data
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {
		// Returns headline sales figures for the caller's tenant over the inclusive range fromDate
		// to toDate. The tenant is resolved before the dates are checked, so the header is read
		// even for a request that is then rejected. Each figure comes from its own repository
		// query: eight calls when a top product exists and seven when none does, because the
		// product-name lookup is skipped.
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);
		// A missing date returns status text "Failure", code 400 and an empty map rather than
		// throwing; nothing below runs, so no repository is queried.
		if (fromDate == null || toDate == null) {

			createLogger.createLogger("error", path, "GET", "Please provide start-date and end-date with valid dates.", "");
			return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(), "Please provide start-date and end-date with valid dates.", Collections.emptyMap());
		}

		// Widens the range to whole days: atStartOfDay gives midnight at the start of fromDate and
		// LocalTime.MAX gives 23:59:59.999999999 on toDate. When both dates are the same day, the
		// window covers exactly that one calendar day.
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// The top-level total comes from the sales repository, while the hospital and pharmacy
		// sums below come from the item repository; the two totals are separate queries and are
		// not compared or combined with each other here.
		BigDecimal totalSalesAmount = salesRepository.findTotalSalesAmount(fromDateTime, toDateTime, tenantName);

		BigDecimal pharmacySales = salesItemRepository.getTotalPharmacySales(fromDateTime, toDateTime, tenantName);
		BigDecimal hospitalSales = salesItemRepository.getTotalHospitalSales(fromDateTime, toDateTime, tenantName);

		// Quantity and order count are Long values returned as-is and placed into the payload
		// without formatting.
		Long totalQuantity = salesItemRepository.findTotalQuantity(fromDateTime, toDateTime, tenantName);

		// The fourth argument asks for items of type "product". Only the first id in the returned
		// list is used, so the repository's ordering decides which product counts as top.
		List<Long> product_id = salesItemRepository.findTopSellingProduct(fromDateTime, toDateTime, tenantName, "product");

		String product_name = null;
		// An empty list leaves product_name null, and the response then carries a null top_product
		// instead of failing.
		if (!product_id.isEmpty()) {
			product_name = productRepository.findProductNameById(product_id.get(0), tenantName);
		}

		// Average order value comes from its own query rather than being derived from the total
		// amount and order count fetched above.
		BigDecimal averageOrderValue = salesRepository.findAverageOrderValue(fromDateTime, toDateTime, tenantName);

		Long totalOrder = salesRepository.countTotalSales(fromDateTime, toDateTime, tenantName);

		// LinkedHashMap keeps JSON keys in insertion order. Each BigDecimal is converted to double
		// before MoneyUtils.truncateToTwoDecimals; the combined figure adds hospital and pharmacy
		// as BigDecimal first and converts only the sum.
		Map<String, Object> totals = new LinkedHashMap<>();
		totals.put("total_hospital_sales_amount", MoneyUtils.truncateToTwoDecimals(hospitalSales.doubleValue()));
		totals.put("total_pharmacy_sales_amount", MoneyUtils.truncateToTwoDecimals(pharmacySales.doubleValue()));
		totals.put("total_sales_amount", MoneyUtils.truncateToTwoDecimals(hospitalSales.add(pharmacySales).doubleValue()));

		// Payload order: total amount, quantity sold, top product name, average order value, order
		// count, then the nested hospital and pharmacy totals map.
		Map<String, Object> salesData = new LinkedHashMap<>();
		salesData.put("total_sales_amount", MoneyUtils.truncateToTwoDecimals(totalSalesAmount.doubleValue()));
		salesData.put("total_quantity_sold", totalQuantity);
		salesData.put("top_product", product_name);
		salesData.put("average_order_value", MoneyUtils.truncateToTwoDecimals(averageOrderValue.doubleValue()));
		salesData.put("total_orders", totalOrder);
		salesData.put("totals", totals);

		return new ApiResponseStructure<>("Success", 200, "Data retrieved.", salesData);
	}


	//get sales report
	public ApiResponseStructure<Map<String, Object>> getSalesReport(SalesRequest salesRequest, String reportType) {
		// Builds one of eight report shapes chosen by reportType: byProduct, byCategory, byBrand,
		// daily, monthly, annual, topSellingProducts or salesReturn; any other value returns 400.
		// Every shape returns the same envelope keys: module, reportType, startDate, endDate,
		// reportData, column, pagination and summary. Paging happens in memory after grouping, so
		// the whole matching item set is loaded and grouped before one page is cut, and the
		// summary covers all groups, not just the page returned.
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);
		// Checked before any date is used, because atStartOfDay below would throw on a null. A
		// missing date returns status "Error", code 400 and an empty HashMap.
		if (salesRequest.getStartDate() == null || salesRequest.getEndDate() == null) {

			createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
		}

		// Specification.where(null) starts with no restriction, and each and(...) adds one
		// predicate. The lambdas run only when findAll builds the query, so they capture the
		// tenant, the date bounds and each condition for that later moment. This base spec is
		// typed to SalesItem and is used by every case except salesReturn.
		Specification<SalesItem> spec = Specification.where(null);

		// Tenant predicate shared by every SalesItem-based case, so rows of other tenants never
		// reach the in-memory grouping.
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));

		LocalDate fromDate = salesRequest.getStartDate();
		LocalDate toDate = salesRequest.getEndDate();

		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// Both dates were checked non-null above, so this predicate is always added. SQL BETWEEN
		// includes both ends, which is why the end bound is pushed to LocalTime.MAX and the last
		// day is covered in full.
		if (salesRequest.getStartDate() != null && salesRequest.getEndDate() != null) {
			spec = spec.and((root, query, criteriaBuilder) ->
			criteriaBuilder.between(root.get("created_at"), fromDateTime, toDateTime));
		}


		// Switch on the raw reportType string: matching is exact and case-sensitive, and a null
		// reportType makes the switch itself throw NullPointerException.
		switch (reportType) {
		case "byProduct": {
			// Each condition names an entity attribute, which root.get resolves when the query
			// runs, and a value compared against it. The five operator names must match exactly;
			// any other operator is logged and IllegalArgumentException is thrown, so the caller
			// gets an exception instead of a response. All conditions are ANDed with the tenant
			// and date predicates, so each extra condition can only narrow the result.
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue())
								);
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Filters items to type "product" in the query itself. This case and
			// topSellingProducts add this predicate; byCategory, byBrand and the period cases rely
			// only on the per-item check inside the loop.
			spec = spec.and((root, query, criteriaBuilder) ->
			criteriaBuilder.equal(root.get("type"), "product"));

			// Page is zero-based and defaults to 0; size defaults to 20. The Pageable only drives
			// the offset arithmetic and the PageImpl metadata, since findAll below is unpaged.
			// Spring's PageRequest.of rejects a negative page or a size below one with
			// IllegalArgumentException.
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			// findAll(spec) without a Pageable returns the whole filtered list, and both the
			// grouping and the summary below work from that list.
			List<SalesItem> salesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedSalesData = new HashMap<>();

			// Groups items by product id and skips items with a null product_id. The five lookups
			// (product name, category id, brand id, category name, brand name) run for every
			// qualifying item, but only the values from the item that creates a group are stored
			// in it.
			salesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					String productName = productRepository.findProductNameById(productId, tenantName);
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					// A new group starts with quantity as Integer 0 and total_price as Double 0.0.
					// The (int) and (double) casts below depend on these boxed types; a different
					// starting type here would make them throw ClassCastException.
					groupedSalesData.computeIfAbsent(productId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("product_id", productId);
						data.put("product_name", productName);
						data.put("category_id", categoryId);
						data.put("category_name", categoryName);
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						return data;
					});

					Map<String, Object> data = groupedSalesData.get(productId);
					// Quantity accumulates per item; for example, items of quantity 3 and 4 give a
					// group quantity of 7. total_price adds the item's total to the stored running
					// value and passes the sum through MoneyUtils.truncateToTwoDecimals at every
					// step, not once at the end.
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
					// Overwritten on every item, so a group shows the unit price of the last item
					// visited for that product.
					data.put("unit_price", item.getUnit_price());
				}
			});

			// Rows come out in HashMap iteration order with no sort, and the page is a subList
			// view. Example: page 2, size 20, 45 groups gives offset 40, fromIndex 40 and toIndex
			// min(60, 45) = 45, so five rows. A page past the end clamps both indexes to 45 and
			// returns an empty list instead of throwing.
			List<Map<String, Object>> salesDataList = new ArrayList<>(groupedSalesData.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), salesDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), salesDataList.size());
			Page<Map<String, Object>> salesPage = new PageImpl<>(salesDataList.subList(fromIndex, toIndex), pageable, salesDataList.size());

			// Display labels keyed by the same names the rows use. The category, brand and period
			// cases repeat the same nine entries even where their rows are shaped differently.
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			// currentPage is one-based, so page 0 shows as 1. totalPages rounds up the group count
			// over the page size: 45 groups at size 20 give 3. totalRecords counts groups, not raw
			// items.
			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", salesPage.getNumber() + 1);
			pagination.put("totalPages", salesPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", groupedSalesData.size());

			// Summed over every fetched item rather than over the groups or the page, so an item
			// of type product with a null product_id is counted here even though it has no row.
			double totalRevenue = salesItems.stream().mapToDouble(SalesItem::getTotal_price).sum();
			int totalItemsSold = salesItems.stream().mapToInt(SalesItem::getQuantity).sum();

			// Second per-product quantity tally, built like the grouped quantities. Stream.max
			// keeps the first of equal maxima in HashMap iteration order, so ties go to whichever
			// product that order reaches first; an empty map leaves the name null without a
			// lookup.
			Map<Long, Integer> productSalesMap = new HashMap<>();
			salesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					productSalesMap.put(Long.valueOf(item.getProduct_id()), productSalesMap.getOrDefault(Long.valueOf(item.getProduct_id()), 0) + item.getQuantity().intValue());
				}
			});

			Long topSellingProductId = productSalesMap.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey)
					.orElse(null);
			String topSellingProductName = null;
			if (topSellingProductId != null) {
				topSellingProductName = productRepository.findProductNameById(topSellingProductId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topSellingProduct", topSellingProductName);

			// Dates are echoed as ISO text through String.valueOf; reportData holds only the
			// current page of rows.
			Map<String, Object> salesData = new LinkedHashMap<>();
			salesData.put("module", "sales");
			salesData.put("reportType", reportType);
			salesData.put("startDate", String.valueOf(fromDate));
			salesData.put("endDate", String.valueOf(toDate));
			salesData.put("reportData", salesPage.getContent());
			salesData.put("column", column);
			salesData.put("pagination", pagination);
			salesData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", salesData);
		}

		// Groups sales by category. No type predicate is added to the query, so items of other
		// types are loaded and then dropped by the per-item product check; conditions are mapped
		// exactly as in byProduct.
		case "byCategory": {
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue())
								);
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Same paging defaults and same unpaged findAll as byProduct.
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			List<SalesItem> salesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedSalesDataByCategory = new HashMap<>();

			// Each category group takes its brand from the product that created it and holds a
			// running quantity and total plus a products list. If the category lookup returns
			// null, those products share one group under the null key, which HashMap allows.
			salesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					groupedSalesDataByCategory.computeIfAbsent(categoryId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("category_id", categoryId);
						data.put("category_name", categoryName);
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						data.put("products", new ArrayList<Map<String, Object>>());
						return data;
					});

					Map<String, Object> data = groupedSalesDataByCategory.get(categoryId);
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));

					// productData is built for every item but added only when the product is not
					// yet in this category's list; otherwise the existing entry's quantity and
					// total grow and productData is discarded. A listed product therefore keeps
					// the unit price of its first item.
					Map<String, Object> productData = new LinkedHashMap<>();
					productData.put("product_id", productId);
					String productName = productRepository.findProductNameById(productId, tenantName);
					productData.put("product_name", productName);
					productData.put("category_id", categoryId);
					productData.put("category_name", categoryName);
					productData.put("brand_id", brandId);
					productData.put("brand_name", brandName);
					productData.put("quantity", item.getQuantity());
					productData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
					productData.put("unit_price", item.getUnit_price());

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> productsList = (List<Map<String, Object>>) data.get("products");
					// Linear scan by product_id in this category's list; Long.equals matches only
					// another Long of the same value, which the stored ids always are.
					Optional<Map<String, Object>> existingProductOpt = productsList.stream()
							.filter(product -> product.get("product_id").equals(productId))
							.findFirst();

					if (existingProductOpt.isPresent()) {
						Map<String, Object> existingProduct = existingProductOpt.get();
						existingProduct.put("quantity", (int) existingProduct.get("quantity") + item.getQuantity().intValue());
						existingProduct.put("total_price", MoneyUtils.truncateToTwoDecimals((double) existingProduct.get("total_price") + item.getTotal_price()));
					} else {
						productsList.add(productData);
					}
				}
			});

			// Page size limits categories, not products: every returned category carries its
			// complete nested products list, in HashMap order as in byProduct.
			List<Map<String, Object>> salesDataListByCategory = new ArrayList<>(groupedSalesDataByCategory.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), salesDataListByCategory.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), salesDataListByCategory.size());
			Page<Map<String, Object>> salesPage = new PageImpl<>(salesDataListByCategory.subList(fromIndex, toIndex), pageable, salesDataListByCategory.size());

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", salesPage.getNumber() + 1);
			pagination.put("totalPages", salesPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", groupedSalesDataByCategory.size());

			// Totals come from the grouped rows, so only items that passed the product check
			// count. byProduct and topSellingProducts instead sum the raw fetched items.
			double totalRevenue = salesDataListByCategory.stream().mapToDouble(data -> (double) data.get("total_price")).sum();
			int totalItemsSold = salesDataListByCategory.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			// Each category occurs once in the grouped list, so this map repeats the row
			// quantities. The top category has the largest group quantity, ties going to the first
			// in iteration order, and its name is fetched again by id instead of being read from
			// the row.
			Map<Long, Integer> categorySalesMap = new HashMap<>();
			salesDataListByCategory.forEach(data -> {
				Long categoryId = (Long) data.get("category_id");
				Integer quantity = (Integer) data.get("quantity");
				categorySalesMap.put(categoryId, categorySalesMap.getOrDefault(categoryId, 0) + quantity);
			});

			Long topSellingCategoryId = categorySalesMap.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey)
					.orElse(null);
			String topSellingCategoryName = null;
			if (topSellingCategoryId != null) {
				topSellingCategoryName = categoryRepository.findCategoryNameById(topSellingCategoryId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topSellingCategory", topSellingCategoryName);

			Map<String, Object> salesData = new LinkedHashMap<>();
			salesData.put("module", "sales");
			salesData.put("reportType", reportType);
			salesData.put("startDate", String.valueOf(fromDate));
			salesData.put("endDate", String.valueOf(toDate));
			salesData.put("reportData", salesPage.getContent());
			salesData.put("column", column);
			salesData.put("pagination", pagination);
			salesData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", salesData);
		}

		// Three-level grouping: brand, then category within the brand, then product within the
		// category. Brand totals include every product item, while the category and product levels
		// are filled only when the product's category id is known.
		case "byBrand": {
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue())
								);
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			// Same unpaged load as the other cases; as in byCategory, no type predicate is added,
			// so the per-item check is what excludes non-product rows.
			List<SalesItem> salesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedSalesDataByBrand = new HashMap<>();

			salesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					// A brand group is created the first time a brand id is seen; a null brand id
					// groups under the null key.
					groupedSalesDataByBrand.computeIfAbsent(brandId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						data.put("categories", new ArrayList<Map<String, Object>>());
						return data;
					});

					Map<String, Object> data = groupedSalesDataByBrand.get(brandId);
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> categoriesList = (List<Map<String, Object>>) data.get("categories");

					// categoryData starts as an empty map and stays that way when the category id
					// is null; its get("products") then returns null, so the product step below is
					// skipped while the brand totals above already include the item. Otherwise an
					// existing category entry is updated in place, or a new one is appended
					// starting from this item's figures.
					Map<String, Object> categoryData = Map.of();
					if (categoryId != null) {
						Optional<Map<String, Object>> existingCategoryOpt = categoriesList.stream()
								.filter(category -> category.get("category_id").equals(categoryId))
								.findFirst();
						if (existingCategoryOpt.isPresent()) {
							categoryData = existingCategoryOpt.get();
							categoryData.put("quantity", (int) categoryData.get("quantity") + item.getQuantity().intValue());
							categoryData.put("total_price", MoneyUtils.truncateToTwoDecimals((double) categoryData.get("total_price") + item.getTotal_price()));
						} else {
							categoryData = new LinkedHashMap<>();
							categoryData.put("category_id", categoryId);
							categoryData.put("category_name", categoryName);
							categoryData.put("quantity", item.getQuantity());
							categoryData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
							categoryData.put("products", new ArrayList<Map<String, Object>>());
							categoriesList.add(categoryData);
						}
					}

					// Product handling mirrors byCategory, but runs against the products list of
					// the matched category entry inside this brand.
					Map<String, Object> productData = new LinkedHashMap<>();
					productData.put("product_id", productId);
					String productName = productRepository.findProductNameById(productId, tenantName);
					productData.put("product_name", productName);
					productData.put("category_id", categoryId);
					productData.put("category_name", categoryName);
					productData.put("brand_id", brandId);
					productData.put("brand_name", brandName);
					productData.put("quantity", item.getQuantity());
					productData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
					productData.put("unit_price", item.getUnit_price());

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> productsList = (List<Map<String, Object>>) categoryData.get("products");

					if (productsList != null) {
						Optional<Map<String, Object>> existingProductOpt = productsList.stream()
								.filter(product -> product.get("product_id").equals(productId))
								.findFirst();

						if (existingProductOpt.isPresent()) {
							Map<String, Object> existingProduct = existingProductOpt.get();
							existingProduct.put("quantity", (int) existingProduct.get("quantity") + item.getQuantity().intValue());
							existingProduct.put("total_price", MoneyUtils.truncateToTwoDecimals((double) existingProduct.get("total_price") + item.getTotal_price()));
						} else {
							productsList.add(productData);
						}
					}
				}
			});

			// Page size limits brands; each brand row carries all its categories and their
			// products. Example: 3 brands at size 2 gives two brands on page 0 and one on page 1.
			List<Map<String, Object>> salesDataListByBrand = new ArrayList<>(groupedSalesDataByBrand.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), salesDataListByBrand.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), salesDataListByBrand.size());
			Page<Map<String, Object>> salesPage = new PageImpl<>(salesDataListByBrand.subList(fromIndex, toIndex), pageable, salesDataListByBrand.size());

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", salesPage.getNumber() + 1);
			pagination.put("totalPages", salesPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", groupedSalesDataByBrand.size());

			// Totals and the top brand come from grouped rows. Example: brands with quantities 10
			// and 7 give totalItemsSold 17 and the first brand as top.
			double totalRevenue = salesDataListByBrand.stream().mapToDouble(data -> (double) data.get("total_price")).sum();
			int totalItemsSold = salesDataListByBrand.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Map<Long, Integer> brandSalesMap = new HashMap<>();
			salesDataListByBrand.forEach(data -> {
				Long brandIdVal = (Long) data.get("brand_id");
				Integer quantity = (Integer) data.get("quantity");
				brandSalesMap.put(brandIdVal, brandSalesMap.getOrDefault(brandIdVal, 0) + quantity);
			});

			Long topSellingBrandId = brandSalesMap.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey)
					.orElse(null);
			String topSellingBrandName = null;
			if (topSellingBrandId != null) {
				topSellingBrandName = brandRepository.findBrandNameById(topSellingBrandId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topSellingBrand", topSellingBrandName);

			Map<String, Object> salesData = new LinkedHashMap<>();
			salesData.put("module", "sales");
			salesData.put("reportType", reportType);
			salesData.put("startDate", String.valueOf(fromDate));
			salesData.put("endDate", String.valueOf(toDate));
			salesData.put("reportData", salesPage.getContent());
			salesData.put("column", column);
			salesData.put("pagination", pagination);
			salesData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", salesData);
		}

		// Rows are grouped by product only, across the whole requested range. Processing matches
		// byProduct except that no type predicate is added to the query and unit_price is fixed by
		// the item that creates the group.
		case "daily": {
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			// Unpaged load of every item in the range that passes the tenant, date and condition
			// predicates.
			List<SalesItem> dailySalesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedDailySalesData = new HashMap<>();

			dailySalesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					String productName = productRepository.findProductNameById(productId, tenantName);
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					groupedDailySalesData.computeIfAbsent(productId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("product_id", productId);
						data.put("product_name", productName);
						data.put("category_id", categoryId);
						data.put("category_name", categoryName);
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						// Set only here, so each row keeps the unit price of the first item seen
						// for that product, unlike byProduct, which overwrites it per item.
						data.put("unit_price", item.getUnit_price());
						return data;
					});

					Map<String, Object> data = groupedDailySalesData.get(productId);
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
				}
			});

			// Paged in HashMap order with the same clamping as byProduct; totalRecords is the
			// grouped row count.
			List<Map<String, Object>> dailySalesDataList = new ArrayList<>(groupedDailySalesData.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), dailySalesDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), dailySalesDataList.size());
			Page<Map<String, Object>> dailySalesPage = new PageImpl<>(dailySalesDataList.subList(fromIndex, toIndex), pageable, dailySalesDataList.size());

			Map<String, Object> dailyPagination = new LinkedHashMap<>();
			dailyPagination.put("currentPage", dailySalesPage.getNumber() + 1);
			dailyPagination.put("totalPages", dailySalesPage.getTotalPages());
			dailyPagination.put("pageSize", pageable.getPageSize());
			dailyPagination.put("totalRecords", dailySalesDataList.size());

			// Totals come from the grouped rows. The top product is found with
			// Comparator.comparingInt on quantity; Stream.max keeps the first of equal quantities
			// in list order, and an empty list leaves the name null.
			double dailyTotalRevenue = dailySalesDataList.stream().mapToDouble(data -> (double) data.get("total_price")).sum();
			int dailyTotalItemsSold = dailySalesDataList.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Long topSellingDailyProductId = dailySalesDataList.stream()
					.max(Comparator.comparingInt(data -> (int) data.get("quantity")))
					.map(data -> (Long) data.get("product_id"))
					.orElse(null);

			String topSellingDailyProductName = null;
			if (topSellingDailyProductId != null) {
				topSellingDailyProductName = productRepository.findProductNameById(topSellingDailyProductId, tenantName);
			}

			Map<String, Object> dailySummary = new LinkedHashMap<>();
			dailySummary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(dailyTotalRevenue));
			dailySummary.put("totalItemsSold", dailyTotalItemsSold);
			dailySummary.put("topSellingBrand", topSellingDailyProductName);

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			Map<String, Object> dailySalesData = new LinkedHashMap<>();
			dailySalesData.put("module", "sales");
			dailySalesData.put("reportType", reportType);
			dailySalesData.put("startDate", String.valueOf(fromDate));
			dailySalesData.put("endDate", String.valueOf(toDate));
			dailySalesData.put("reportData", dailySalesPage.getContent());
			dailySalesData.put("column", column);
			dailySalesData.put("pagination", dailyPagination);
			dailySalesData.put("summary", dailySummary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", dailySalesData);
		}

		// Same conditions, product grouping, paging, totals and top-product choice as the daily
		// case; only the reportType echoed back differs.
		case "monthly": {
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			// Loads every matching item for the range; the grouping below is by product over the
			// whole range, not by calendar month.
			List<SalesItem> monthlySalesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedMonthlySalesData = new HashMap<>();

			monthlySalesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					String productName = productRepository.findProductNameById(productId, tenantName);
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					groupedMonthlySalesData.computeIfAbsent(productId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("product_id", productId);
						data.put("product_name", productName);
						data.put("category_id", categoryId);
						data.put("category_name", categoryName);
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						data.put("unit_price", item.getUnit_price());
						return data;
					});

					Map<String, Object> data = groupedMonthlySalesData.get(productId);
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
				}
			});

			// Page slicing and metadata follow the same arithmetic as the other cases, with page 0
			// reported as currentPage 1.
			List<Map<String, Object>> monthlySalesDataList = new ArrayList<>(groupedMonthlySalesData.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), monthlySalesDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), monthlySalesDataList.size());
			Page<Map<String, Object>> monthlySalesPage = new PageImpl<>(monthlySalesDataList.subList(fromIndex, toIndex), pageable, monthlySalesDataList.size());

			Map<String, Object> monthlyPagination = new LinkedHashMap<>();
			monthlyPagination.put("currentPage", monthlySalesPage.getNumber() + 1);
			monthlyPagination.put("totalPages", monthlySalesPage.getTotalPages());
			monthlyPagination.put("pageSize", pageable.getPageSize());
			monthlyPagination.put("totalRecords", monthlySalesDataList.size());

			double monthlyTotalRevenue = monthlySalesDataList.stream().mapToDouble(data -> (double) data.get("total_price")).sum();
			int monthlyTotalItemsSold = monthlySalesDataList.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Long topSellingMonthlyProductId = monthlySalesDataList.stream()
					.max(Comparator.comparingInt(data -> (int) data.get("quantity")))
					.map(data -> (Long) data.get("product_id"))
					.orElse(null);

			String topSellingMonthlyProductName = null;
			if (topSellingMonthlyProductId != null) {
				topSellingMonthlyProductName = productRepository.findProductNameById(topSellingMonthlyProductId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(monthlyTotalRevenue));
			summary.put("totalItemsSold", monthlyTotalItemsSold);
			summary.put("topSellingBrand", topSellingMonthlyProductName);

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			Map<String, Object> monthlySalesData = new LinkedHashMap<>();
			monthlySalesData.put("module", "sales");
			monthlySalesData.put("reportType", reportType);
			monthlySalesData.put("startDate", String.valueOf(fromDate));
			monthlySalesData.put("endDate", String.valueOf(toDate));
			monthlySalesData.put("reportData", monthlySalesPage.getContent());
			monthlySalesData.put("column", column);
			monthlySalesData.put("pagination", monthlyPagination);
			monthlySalesData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", monthlySalesData);
		}

		// Same processing again as the daily and monthly cases, grouping by product over the whole
		// requested range.
		case "annual": {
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			List<SalesItem> annualSalesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedAnnualSalesData = new HashMap<>();

			annualSalesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					String productName = productRepository.findProductNameById(productId, tenantName);
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					groupedAnnualSalesData.computeIfAbsent(productId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("product_id", productId);
						data.put("product_name", productName);
						data.put("category_id", categoryId);
						data.put("category_name", categoryName);
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						data.put("unit_price", item.getUnit_price());
						return data;
					});

					Map<String, Object> data = groupedAnnualSalesData.get(productId);
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
				}
			});

			// Rows in HashMap order; the summary below covers every group, not just this page.
			List<Map<String, Object>> annualSalesDataList = new ArrayList<>(groupedAnnualSalesData.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), annualSalesDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), annualSalesDataList.size());
			Page<Map<String, Object>> annualSalesPage = new PageImpl<>(annualSalesDataList.subList(fromIndex, toIndex), pageable, annualSalesDataList.size());

			Map<String, Object> annualPagination = new LinkedHashMap<>();
			annualPagination.put("currentPage", annualSalesPage.getNumber() + 1);
			annualPagination.put("totalPages", annualSalesPage.getTotalPages());
			annualPagination.put("pageSize", pageable.getPageSize());
			annualPagination.put("totalRecords", annualSalesDataList.size());

			double annualTotalRevenue = annualSalesDataList.stream().mapToDouble(data -> (double) data.get("total_price")).sum();
			int annualTotalItemsSold = annualSalesDataList.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Long topSellingAnnualProductId = annualSalesDataList.stream()
					.max(Comparator.comparingInt(data -> (int) data.get("quantity")))
					.map(data -> (Long) data.get("product_id"))
					.orElse(null);

			String topSellingAnnualProductName = null;
			if (topSellingAnnualProductId != null) {
				topSellingAnnualProductName = productRepository.findProductNameById(topSellingAnnualProductId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(annualTotalRevenue));
			summary.put("totalItemsSold", annualTotalItemsSold);
			summary.put("topSellingBrand", topSellingAnnualProductName);

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			Map<String, Object> annualSalesData = new LinkedHashMap<>();
			annualSalesData.put("module", "sales");
			annualSalesData.put("reportType", reportType);
			annualSalesData.put("startDate", String.valueOf(fromDate));
			annualSalesData.put("endDate", String.valueOf(toDate));
			annualSalesData.put("reportData", annualSalesPage.getContent());
			annualSalesData.put("column", column);
			annualSalesData.put("pagination", annualPagination);
			annualSalesData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", annualSalesData);
		}

		// Same query and grouping as byProduct, including the type predicate and the last-item
		// unit_price, except that rows are sorted by quantity, highest first, before the page is
		// cut, so page 0 holds the best sellers.
		case "topSellingProducts": {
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			spec = spec.and((root, query, criteriaBuilder) ->
			criteriaBuilder.equal(root.get("type"), "product"));

			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			List<SalesItem> salesItems = salesItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedSalesData = new HashMap<>();

			salesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					Long productId = Long.valueOf(item.getProduct_id());
					String productName = productRepository.findProductNameById(productId, tenantName);
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					groupedSalesData.computeIfAbsent(productId, id -> {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("product_id", productId);
						data.put("product_name", productName);
						data.put("category_id", categoryId);
						data.put("category_name", categoryName);
						data.put("brand_id", brandId);
						data.put("brand_name", brandName);
						data.put("quantity", 0);
						data.put("total_price", 0.0);
						return data;
					});

					Map<String, Object> data = groupedSalesData.get(productId);
					data.put("quantity", (int) data.get("quantity") + item.getQuantity().intValue());
					data.put("total_price", MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
					data.put("unit_price", item.getUnit_price());
				}
			});

			List<Map<String, Object>> salesDataList = new ArrayList<>(groupedSalesData.values());

			// Integer.compare(b, a) gives descending order. List.sort is stable, so groups of
			// equal quantity keep their HashMap order. Example: quantities 5, 12 and 8 at size 2
			// give page 0 = 12, 8 and page 1 = 5.
			salesDataList.sort((a, b) -> Integer.compare((int) b.get("quantity"), (int) a.get("quantity")));
			int fromIndex = (int) Math.min(pageable.getOffset(), salesDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), salesDataList.size());
			Page<Map<String, Object>> salesPage = new PageImpl<>(salesDataList.subList(fromIndex, toIndex), pageable, salesDataList.size());
			// Reassigned to the page content, so the response's reportData is only the current
			// page of sorted rows.
			salesDataList = salesPage.getContent();

			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("unit_price", "UNIT PRICE");

			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", salesPage.getNumber() + 1);
			pagination.put("totalPages", salesPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", groupedSalesData.size());

			// Summary totals come from every fetched item, as in byProduct, and the top product is
			// taken from a separate per-product tally, independently of the sort above.
			double totalRevenue = salesItems.stream().mapToDouble(SalesItem::getTotal_price).sum();
			int totalItemsSold = salesItems.stream().mapToInt(SalesItem::getQuantity).sum();

			Map<Long, Integer> productSalesMap = new HashMap<>();
			salesItems.forEach(item -> {
				if (item.getProduct_id() != null && "product".equals(item.getType())) {
					productSalesMap.put(Long.valueOf(item.getProduct_id()), productSalesMap.getOrDefault(Long.valueOf(item.getProduct_id()), 0) + item.getQuantity().intValue());
				}
			});

			Long topSellingProductId = productSalesMap.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey)
					.orElse(null);
			String topSellingProductName = null;
			if (topSellingProductId != null) {
				topSellingProductName = productRepository.findProductNameById(topSellingProductId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topSellingProduct", topSellingProductName);

			Map<String, Object> salesData = new LinkedHashMap<>();
			salesData.put("module", "sales");
			salesData.put("reportType", reportType);
			salesData.put("startDate", String.valueOf(fromDate));
			salesData.put("endDate", String.valueOf(toDate));
			salesData.put("reportData", salesDataList);
			salesData.put("column", column);
			salesData.put("pagination", pagination);
			salesData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", salesData);
		}

		// Works on SalesReturnItem rows with its own Specification, since the SalesItem spec above
		// has the wrong entity type. Tenant and inclusive date predicates go first, then the same
		// five operators apply conditions to return-item fields, with the same exception for any
		// other operator.
		case "salesReturn": {
			Specification<SalesReturnItem> specs = Specification.where(null);
			specs = specs.and((root, query, criteriaBuilder) -> 
			criteriaBuilder.equal(root.get("tenant"), tenantName));

			// Dates are non-null at this point, so the range predicate is always added, with the
			// same whole-day bounds as the sales spec.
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
						criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					case "lessThanOrEquals":
						specs = specs.and((root, query, criteriaBuilder) ->
						criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable)condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST", "Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0
					, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			List<SalesReturnItem> salesReturnItems = salesReturnItemRepository.findAll(specs);

			Map<Long, Map<String, Object>> groupedSalesReturnData = new HashMap<>();

			// Groups returns by product id without the null or type check the sales cases use;
			// rows carry quantity only, with no price fields, and a null product id would group
			// under the null key.
			salesReturnItems.forEach(item -> {
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// As in the sales cases, the lookups run for every return item, but only the first
				// item's names for a product are kept in its row.
				groupedSalesReturnData.computeIfAbsent(productId, id -> {
					Map<String, Object> data = new LinkedHashMap<>();
					data.put("product_id", productId);
					data.put("product_name", productName);
					data.put("category_id", categoryId);
					data.put("category_name", categoryName);
					data.put("brand_id", brandId);
					data.put("brand_name", brandName);
					data.put("quantity", 0);
					return data;
				});

				Map<String, Object> data = groupedSalesReturnData.get(productId);
				data.put("quantity", (int) data.get("quantity") + item.getQuantity());
			});

			// Same in-memory paging over groups in HashMap order, with clamped indexes for pages
			// past the end.
			List<Map<String, Object>> salesReturnDataList = new ArrayList<>(groupedSalesReturnData.values());
			int fromIndex = (int) Math.min(pageable.getOffset(), salesReturnDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), salesReturnDataList.size());
			Page<Map<String, Object>> salesReturnPage = new PageImpl<>(salesReturnDataList.subList(fromIndex, toIndex), pageable, salesReturnDataList.size());

			// Seven columns without price labels, matching the return rows.
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");

			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", salesReturnPage.getNumber() + 1);
			pagination.put("totalPages", salesReturnPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			pagination.put("totalRecords", groupedSalesReturnData.size());

			// Counts every fetched return item. Example: returns of 2 and 3 for one product and 4
			// for another give 5 against 4, so the first product is top and totalItemsReturned is
			// 9; equal totals go to the first in HashMap iteration order.
			int totalItemsReturned = salesReturnItems.stream().mapToInt(SalesReturnItem::getQuantity).sum();

			Map<Long, Integer> productReturnMap = new HashMap<>();
			salesReturnItems.forEach(item -> productReturnMap.put(item.getProduct_id(), productReturnMap.getOrDefault(item.getProduct_id(), 0) + item.getQuantity()));

			Long topReturnedProductId = productReturnMap.entrySet().stream()
					.max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey)
					.orElse(null);
			String topReturnedProductName = null;
			if (topReturnedProductId != null) {
				topReturnedProductName = productRepository.findProductNameById(topReturnedProductId, tenantName);
			}

			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalItemsReturned", totalItemsReturned);
			summary.put("topReturnedProduct", topReturnedProductName);

			Map<String, Object> salesReturnData = new LinkedHashMap<>();
			salesReturnData.put("module", "sales");
			salesReturnData.put("reportType", reportType);
			salesReturnData.put("startDate", String.valueOf(fromDate));
			salesReturnData.put("endDate", String.valueOf(toDate));
			salesReturnData.put("reportData", salesReturnPage.getContent());
			salesReturnData.put("column", column);
			salesReturnData.put("pagination", pagination);
			salesReturnData.put("summary", summary);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", salesReturnData);
		}

		// An unknown report type logs and returns status "Error", code 400 and an empty map.
		// Because the date check runs first, a request missing dates gets the date error even when
		// its type is also unknown.
		default:
			createLogger.createLogger("error", path, "POST", "Invalid report type provided.", "");
			return new ApiResponseStructure<>("Error", 400, "Invalid report type provided.", new HashMap<>());
		}
	}

}
