/*
 * Builds purchase-side reports for the tenant named in the caller's token: a small KPI map for a
 * date range, and paged, grouped reports over goods-received items or purchase return items. Each
 * public method first reads the Authorization header of the current request and resolves a tenant
 * name through JwtRequestUtils, and every repository call and filter it then makes is scoped by
 * that name. getPurchaseReport builds a JPA Specification from the tenant, the date range and any
 * caller conditions, loads every matching row, and groups the rows in memory by supplier, category
 * or product. It then slices the grouped list into the requested page and computes summary figures
 * over all groups, not just the page. Results travel back in an ApiResponseStructure that holds a
 * status word, an HTTP code, a message and a map.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.purchase.GRNItem;
import com.prilelor.erp.reports.model.purchase.PurchaseReturnItem;
import com.prilelor.erp.reports.repository.product.BrandRepository;
import com.prilelor.erp.reports.repository.product.CategoryRepository;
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
import com.prilelor.erp.reports.requestmodel.PurchaseRequest;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.JwtRequestUtils;
import com.prilelor.erp.reports.utility.MoneyUtils;

import jakarta.servlet.http.HttpServletRequest;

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
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton bean, so it keeps no per-call state in fields. Everything a request needs
 * comes from method arguments, from the request proxy and from local maps built inside each call.
 */
@Service
public class PurchaseService {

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
	 * Turns the copied Authorization header into the tenant name. Every query below depends on
	 * this value, so an unexpected tenant here scopes the whole report to that tenant.
	 */
	@Autowired
	private JwtRequestUtils jwtRequestUtils;
	/**
	 * Spring injects a proxy here that resolves to the request served on the current thread. That
	 * is how a singleton service can read the caller's headers.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;
	/**
	 * Records failed calls with a level, a route, an HTTP method and a message. The service still
	 * decides on its own whether to return an error response or throw.
	 */
	@Autowired
	private CreateLogger createLogger;

	/**
	 * Route label passed to the logger by getKPIData. getPurchaseReport passes the same text as a
	 * literal instead of using this constant.
	 */
	private static final String path = "/reports/purchase";

	/**
	 * Returns five headline figures for one tenant over a whole-day range. These are the
	 * purchase-order count, the received quantity, the top supplier's name, an average price and a
	 * supplier count, and each comes from its own repository query. When either date is null the
	 * method logs the problem and returns a 400 Failure response with an empty map, without
	 * querying anything.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {

		// The header is copied into a fresh HttpHeaders because JwtRequestUtils reads the tenant
		// from that type rather than from the servlet request.
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Check if dates are provided
		if (fromDate != null && toDate != null) {

			// Convert LocalDate to LocalDateTime for date range
			LocalDateTime fromDateTime = fromDate.atStartOfDay();
			// LocalTime.MAX extends the end to the last nanosecond of toDate, so the range covers
			// both dates in full. When fromDate equals toDate, the range spans that single day
			// from midnight to 23:59:59.999999999.
			LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

			// Total Purchase Order within date range for the same tenant
			Long totalPurchaseOrder = purchaseRepository.countPurchasesByDateRangeAndTenant(fromDateTime, toDateTime,
					tenantName);

			// Total Received Quantity within date range for the same tenant
			Long totalReceivedQuantity = grnItemRepository.sumQuantityFromGRNItems(fromDateTime, toDateTime, tenantName);

			// Top Supplier by Total Orders within date range for the same tenant
			List<Long> supplierIds = purchaseRepository.findSupplierWithMostPurchases(fromDateTime, toDateTime,
					tenantName);

			// Take the first supplier ID, if any
			Long topSupplierId = supplierIds.isEmpty() ? null : supplierIds.get(0);
			// The name stays null when no supplier has purchases in the range, and that null is
			// what goes into top_supplier_by_orders.
			String topSupplierName = null;

			if (topSupplierId != null) {
				// Only the first id of the repository's list is looked up, so which supplier
				// counts as top depends on the ordering that query returns.
				topSupplierName = supplierRepository.findSupplierNameById(supplierIds.get(0), tenantName);
			}

			// Average Purchase Value
			Double averagePurchaseValue = grnItemRepository.averageTotalPrice(fromDateTime, toDateTime, tenantName);

			// The range is passed after the tenant here, unlike the other queries, which take the
			// dates first.
			Long totalSuppliers = supplierRepository.countTotalSuppliersForTenant(tenantName, fromDateTime, toDateTime);

			// Prepare the result
			Map<String, Object> purchaseData = new LinkedHashMap<>();
			// LinkedHashMap keeps these five keys in insertion order, so the serialized response
			// lists them in the order written here.
			purchaseData.put("total_purchase_order", totalPurchaseOrder);
			purchaseData.put("total_received_quantity", totalReceivedQuantity);
			purchaseData.put("top_supplier_by_orders", topSupplierName);
			// Only the average goes through the two-decimal money helper. Counts and quantities
			// are returned exactly as the repositories produced them.
			purchaseData.put("average_purchase_value", MoneyUtils.truncateToTwoDecimals(averagePurchaseValue));
			purchaseData.put("total_suppliers", totalSuppliers);

			// Success responses carry HTTP 200 inside the body. The HTTP status of the actual
			// response is set wherever this structure is returned, not here.
			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", purchaseData);
		} else {
			// The log entry and the response share one message, so the caller and the log show the
			// same text.
			createLogger.createLogger("error", path, "GET", "Please provide start-date and end-date with valid dates.",
					"");
			return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(),
					"Please provide start-date and end-date with valid dates.", Collections.emptyMap());
		}
	}

	/**
	 * Produces one of six GRN-item reports (bySupplier, byCategory, byProduct, daily, monthly,
	 * annual) or a purchase return report, chosen by reportType. Each branch adds the caller's
	 * conditions to a tenant-and-date Specification, loads all matching rows, groups them in a
	 * HashMap, and pages the grouped list in memory. The unchecked suppression covers the casts of
	 * the nested lists stored as Object inside the group maps. An unknown reportType returns a 400
	 * Error response, but an unknown operator throws IllegalArgumentException out of the method.
	 */
	@SuppressWarnings("unchecked")
	public ApiResponseStructure<Map<String, Object>> getPurchaseReport(PurchaseRequest purchaseRequest,
			String reportType) {

		// The same tenant resolution as getKPIData. It happens before validation, so the token is
		// read even for requests that then fail the date check.
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Validate startDate and endDate
		if (purchaseRequest.getStartDate() == null || purchaseRequest.getEndDate() == null) {
			// Both dates are mandatory here, and the check runs before any Specification is built,
			// so a missing date never reaches a query.
			createLogger.createLogger("error", "/reports/purchase", "POST",
					"Both 'startDate' and 'endDate' must be provided.", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
		}

		// Build dynamic query specification based on conditions
		Specification<GRNItem> spec = Specification.where(null);

		// Specification.where(null) starts with no restriction, and each and() adds one predicate.
		// The tenant predicate comes first, so every later condition is combined with it and
		// cannot widen the result to other tenants.
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));

		// Extract and convert startDate and endDate to LocalDateTime format for
		// querying
		LocalDate fromDate = purchaseRequest.getStartDate();
		LocalDate toDate = purchaseRequest.getEndDate();
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		// The same whole-day expansion as getKPIData: midnight of startDate through the last
		// nanosecond of endDate.
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// CriteriaBuilder.between is inclusive at both ends, so items stamped exactly at midnight
		// on startDate, or at the last instant of endDate, are included.
		if (purchaseRequest.getStartDate() != null && purchaseRequest.getEndDate() != null) {
			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.between(root.get("created_at"),
					fromDateTime, toDateTime));
		}

		// reportType is matched exactly and case-sensitively. A switch on a null String throws
		// NullPointerException before any case is tried.
		switch (reportType) {
		// bySupplier groups GRN items by the supplier of their parent record, with per-supplier
		// quantity and price totals and a nested list of product lines.
		case "bySupplier": {
			if (purchaseRequest.getConditions() != null) {
				// Each condition names an entity attribute, an operator and a value. All of them
				// are combined with AND, so every added condition can only narrow the result.
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
					switch (condition.getOperator()) {
					case "equals":
						// The lambda captures the condition and runs only when findAll turns the
						// Specification into a query. A field name that is not an attribute of
						// GRNItem therefore fails inside root.get during findAll, not here.
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.equal(root.get(condition.getField()), condition.getValue()));
						break;
					case "greaterThan":
						// The cast to Comparable lets range operators accept any value type. The
						// value must actually be comparable with the attribute's type, or the
						// query fails when findAll evaluates it.
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThan":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "greaterThanOrEquals":
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					// Any other operator, including null or a different letter case, logs an empty
					// message and throws. Nothing has been queried yet at this point, because
					// conditions are processed before findAll.
					default:
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);

			// findAll(spec) loads every matching row without paging. The Pageable built above is
			// used only afterwards to slice the grouped list, so the work grows with the whole
			// date range, not the page size. PageRequest.of rejects a negative page or a size
			// below one with IllegalArgumentException.
			List<GRNItem> grnItems = grnItemRepository.findAll(spec);

			// Keyed by supplier id. A HashMap does not keep the order in which suppliers were
			// first seen, so rows come out in HashMap iteration order.
			Map<Long, Map<String, Object>> groupedPurchaseData = new HashMap<>();

			// Each item is expected to have a parent GRN with a supplier. A null anywhere in
			// getGrn_item().getSupplier() throws NullPointerException and ends the whole report.
			grnItems.forEach(item -> {
				// Using the GRNItem's supplier ID and name
				Long supplierId = item.getGrn_item().getSupplier().getId();
				String supplierName = item.getGrn_item().getSupplier().getSupplier_name();

				// Initialize supplier data if it doesn't exist
				groupedPurchaseData.computeIfAbsent(supplierId, id -> {
					// computeIfAbsent builds the zeroed entry only on a supplier's first item.
					// Later items find the same map and add to its totals.
					Map<String, Object> data1 = new LinkedHashMap<>();
					data1.put("supplier_id", supplierId);
					data1.put("supplier_name", supplierName);
					data1.put("total_quantity", 0);
					data1.put("total_price", 0.0);
					data1.put("purchases", new ArrayList<Map<String, Object>>());
					return data1;
				});

				// Update aggregated quantities and prices for this supplier
				Map<String, Object> data = groupedPurchaseData.get(supplierId);
				// The running quantity is kept as a boxed Integer, which is why it is read back
				// with an int cast. For two items of one supplier with quantities 3 and 5,
				// total_quantity goes 0 → 3 → 8.
				data.put("total_quantity", (int) data.get("total_quantity") + item.getQuantity());
				// The money helper is applied to the running sum after every item, so each
				// addition starts from the helper's output rather than the raw sum. For prices
				// 10.0 and 2.5 the helper sees 10.0 and then 12.5.
				data.put("total_price",
						MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));

				// Add individual product details to the purchases list
				Map<String, Object> purchaseItemDetails = new LinkedHashMap<>();
				purchaseItemDetails.put("product_id", item.getProduct_id());

				// Five repository lookups per item (product name, category id, brand id, category
				// name, brand name) give the nested line its labels. The number of queries
				// therefore grows with the number of matched rows.
				String productName = productRepository.findProductNameById(item.getProduct_id(), tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(item.getProduct_id(), tenantName);
				Long brandId = productRepository.findBrandIdByProductId(item.getProduct_id(), tenantName);
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				purchaseItemDetails.put("product_name", productName);
				purchaseItemDetails.put("category_id", categoryId);
				purchaseItemDetails.put("category_name", categoryName);
				purchaseItemDetails.put("brand_id", brandId);
				purchaseItemDetails.put("brand_name", brandName);

				purchaseItemDetails.put("quantity", item.getQuantity());
				purchaseItemDetails.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
				purchaseItemDetails.put("unit_price", item.getUnit_price());

				// The nested list was stored as an Object value in the supplier map, so it has to
				// be cast back before the new line is appended to it.
				List<Map<String, Object>> purchases = (List<Map<String, Object>>) data.get("purchases");
				purchases.add(purchaseItemDetails);
			});

			// Convert to list for response data
			List<Map<String, Object>> purchaseDataList = new ArrayList<>(groupedPurchaseData.values());
			// The page is cut out of the grouped list. For 45 suppliers, page 2 and size 20, the
			// offset is 40, fromIndex is 40 and toIndex is min(60, 45) = 45, giving 5 rows. A page
			// past the end clamps both indexes to the size and yields an empty list.
			int fromIndex = (int) Math.min(pageable.getOffset(), purchaseDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), purchaseDataList.size());
			// PageImpl receives the grouped-list size as its total, so page counts are measured in
			// suppliers, not in GRN items.
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(purchaseDataList.subList(fromIndex, toIndex), pageable, purchaseDataList.size());

			// Prepare columns map for each purchase data entry
			Map<String, Object> column = new LinkedHashMap<>();
			// Maps each response key to a display heading. The supplier-level keys label the group
			// maps, and the remaining keys label the entries inside each group's purchases list.
			column.put("supplier_id", "SUPPLIER ID");
			column.put("supplier_name", "SUPPLIER NAME");
			column.put("total_quantity", "TOTAL QUANTITY");
			column.put("total_price", "TOTAL PRICE");
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("unit_price", "UNIT PRICE");

			// Pagination details
			Map<String, Object> pagination = new LinkedHashMap<>();
			// Spring pages are zero-based, so one is added to give a one-based page number.
			// Request page 0 is reported as currentPage 1.
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// totalRecords counts grouped suppliers, so it matches the total given to PageImpl,
			// not the number of GRN items read.
			pagination.put("totalRecords", groupedPurchaseData.size());

			// Calculate summary KPIs
			double totalRevenue = purchaseDataList.stream().mapToDouble(data -> (double) data.get("total_price")).sum();
			// Both summary totals are taken over the full grouped list, so they describe every
			// matching row, not just the page in reportData.
			int totalItemsSold = purchaseDataList.stream().mapToInt(data -> (int) data.get("total_quantity")).sum();

			// Each supplier already appears exactly once in the grouped list, so this map ends up
			// holding the same per-supplier quantities as the groups themselves.
			Map<Long, Integer> supplierPurchaseMap = new HashMap<>();
			purchaseDataList.forEach(data -> {
				Long supplierId = (Long) data.get("supplier_id");
				Integer quantity = (Integer) data.get("total_quantity");
				supplierPurchaseMap.put(supplierId, supplierPurchaseMap.getOrDefault(supplierId, 0) + quantity);
			});

			// The top supplier is the one with the largest total quantity, not the largest price.
			// Stream.max keeps the first of several equal quantities met in HashMap iteration
			// order, and an empty result gives null.
			Long topSupplierId = supplierPurchaseMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);
			// The name is fetched again from the repository by id instead of being read from the
			// grouped entry. A null id skips the lookup and reports a null topSupplier.
			String topSupplierName = (topSupplierId != null)
					? supplierRepository.findSupplierNameById(topSupplierId, tenantName)
					: null;

			Map<String, Object> summary = new LinkedHashMap<>();
			// The summed total goes through the money helper once more, because adding many
			// already-processed values can produce extra decimal places.
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topSupplier", topSupplierName);

			// Prepare the final purchase data map with all required attributes
			Map<String, Object> purchaseData = new LinkedHashMap<>();
			// Every branch returns the same outer keys: module, reportType, dates, reportData,
			// column, pagination and summary. The purchase-return branch is the exception and
			// returns a reduced set.
			purchaseData.put("module", "purchase");
			purchaseData.put("reportType", reportType);
			purchaseData.put("startDate", String.valueOf(fromDate));
			purchaseData.put("endDate", String.valueOf(toDate));
			// reportData holds only the current slice, while pagination and summary describe the
			// whole grouped list.
			purchaseData.put("reportData", grnItemPage.getContent());
			purchaseData.put("column", column);
			purchaseData.put("pagination", pagination);
			purchaseData.put("summary", summary);

			// Return purchase data as part of the API response structure
			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", purchaseData);
		}

		// byCategory groups GRN items by the category of each item's product, with per-category
		// totals and a nested grn_items list of product lines.
		case "byCategory": {

			// Condition handling is the same as in bySupplier: each operator adds one AND-ed
			// predicate on the named GRNItem attribute, and an unknown operator logs and throws.
			if (purchaseRequest.getConditions() != null) {
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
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
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					default:
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);
			// All matching rows are loaded here; paging happens later on the grouped list.
			List<GRNItem> grnItems = grnItemRepository.findAll(spec);

			// Products with no category id are grouped together under a null key, which HashMap
			// accepts. That group's category_name is whatever the repository returns for a null
			// id.
			Map<Long, Map<String, Object>> groupedGRNDataByCategory = new HashMap<>();

			grnItems.forEach(item -> {
				Long categoryId = productRepository.findCategoryIdByProductId(item.getProduct_id(), tenantName);
				Long brandId = productRepository.findBrandIdByProductId(item.getProduct_id(), tenantName);
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				String productName = productRepository.findProductNameById(item.getProduct_id(), tenantName);

				// Brand fields on the category group come from the first item that creates it.
				// Later items of the same category with a different brand still add to the totals,
				// but they do not change brand_id or brand_name.
				groupedGRNDataByCategory.computeIfAbsent(categoryId, id -> {
					Map<String, Object> data1 = new LinkedHashMap<>();
					data1.put("category_id", categoryId);
					data1.put("category_name", categoryName);
					data1.put("brand_id", brandId);
					data1.put("brand_name", brandName);
					data1.put("total_quantity", 0);
					data1.put("total_price", 0.0);
					data1.put("grn_items", new ArrayList<Map<String, Object>>());
					return data1;
				});

				// The group is read back after computeIfAbsent so the same code path updates both
				// new and existing categories.
				Map<String, Object> data = groupedGRNDataByCategory.get(categoryId);
				// The quantity accumulates exactly as in bySupplier. For example, items of 4 and 6
				// units in one category give total_quantity 10.
				data.put("total_quantity", (int) data.get("total_quantity") + item.getQuantity());
				data.put("total_price",
						MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));

				Map<String, Object> grnItemData = new LinkedHashMap<>();
				grnItemData.put("product_id", item.getProduct_id());
				grnItemData.put("product_name", productName);
				grnItemData.put("category_id", categoryId);
				grnItemData.put("category_name", categoryName);
				grnItemData.put("brand_id", brandId);
				grnItemData.put("brand_name", brandName);

				grnItemData.put("quantity", item.getQuantity());
				grnItemData.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
				grnItemData.put("unit_price", item.getUnit_price());

				List<Map<String, Object>> grnItemsList = (List<Map<String, Object>>) data.get("grn_items");
				grnItemsList.add(grnItemData);
			});

			// Convert to list for response data
			List<Map<String, Object>> grnDataListByCategory = new ArrayList<>(groupedGRNDataByCategory.values());
			// Slicing works as in bySupplier, counted in categories. For 12 categories at page 0
			// and size 20, fromIndex is 0 and toIndex is 12.
			int fromIndex = (int) Math.min(pageable.getOffset(), grnDataListByCategory.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), grnDataListByCategory.size());
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(grnDataListByCategory.subList(fromIndex, toIndex), pageable, grnDataListByCategory.size());

			// Prepare columns map for each purchase data entry
			Map<String, Object> column = new LinkedHashMap<>();
			// The product-level headings label entries in the nested grn_items list, and the total
			// headings label the category groups.
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("total_quantity", "TOTAL QUANTITY");
			column.put("total_price", "TOTAL PRICE");

			// Pagination details
			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// totalRecords is the number of category groups, including the null-category group
			// when one exists.
			pagination.put("totalRecords", groupedGRNDataByCategory.size());

			// Calculate summary KPIs
			double totalRevenue = grnDataListByCategory.stream().mapToDouble(data -> (double) data.get("total_price"))
					.sum();
			// The sum covers every category group, so it equals the quantity over all matched GRN
			// items, not just the page.
			int totalItemsSold = grnDataListByCategory.stream().mapToInt(data -> (int) data.get("total_quantity")).sum();

			// Each category id occurs once in the grouped list, so this map mirrors the
			// per-category totals.
			Map<Long, Integer> categorySalesMap = new HashMap<>();
			grnDataListByCategory.forEach(data -> {
				Long categoryId = (Long) data.get("category_id");
				Integer quantity = (Integer) data.get("total_quantity");
				categorySalesMap.put(categoryId, categorySalesMap.getOrDefault(categoryId, 0) + quantity);
			});

			// The largest total quantity wins. A null-keyed group can win, and its name lookup
			// then receives a null id.
			Long topPurchasedCategoryId = categorySalesMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);
			String topPurchasedCategoryName = (topPurchasedCategoryId != null)
					? categoryRepository.findCategoryNameById(topPurchasedCategoryId, tenantName)
					: null;

			// Prepare summary data
			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			// The summary key here is topPurchasedCategory, where bySupplier uses topSupplier, so
			// clients read a different key per report type.
			summary.put("topPurchasedCategory", topPurchasedCategoryName);

			Map<String, Object> grnData = new LinkedHashMap<>();
			grnData.put("module", "purchase");
			grnData.put("reportType", reportType);
			grnData.put("startDate", String.valueOf(fromDate));
			grnData.put("endDate", String.valueOf(toDate));
			grnData.put("reportData", grnItemPage.getContent());
			grnData.put("column", column);
			grnData.put("pagination", pagination);
			grnData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", grnData);
		}

		// byProduct produces one flat row per product id, with no nested list. The row holds the
		// product's labels, its summed quantity and its summed total price.
		case "byProduct": {
			// The same conditions loop as the other GRN branches, evaluated lazily when findAll
			// runs.
			if (purchaseRequest.getConditions() != null) {
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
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
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					default:
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);
			// Every matching GRN item is read before grouping; the page only limits what is
			// returned.
			List<GRNItem> grnItems = grnItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedGRNDataByProduct = new HashMap<>();

			// The lookups run for every item, even when its product's row already exists, and
			// their results are used only when computeIfAbsent creates the row.
			grnItems.forEach(item -> {
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);

				// Fetch Category and Brand IDs from Product
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

				// Fetch Category and Brand Names from their respective repositories
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// The first item of a product fixes its name, category and brand in the row. Later
				// items only add to quantity and total_price.
				groupedGRNDataByProduct.computeIfAbsent(productId, id -> {
					Map<String, Object> data1 = new LinkedHashMap<>();
					data1.put("product_id", productId);
					data1.put("product_name", productName);
					data1.put("category_id", categoryId);
					data1.put("category_name", categoryName);
					data1.put("brand_id", brandId);
					data1.put("brand_name", brandName);
					data1.put("quantity", 0);
					data1.put("total_price", 0.0);
					return data1;
				});

				Map<String, Object> data = groupedGRNDataByProduct.get(productId);
				// Quantity is summed under the key "quantity" here, while the supplier and
				// category reports use "total_quantity".
				data.put("quantity", (int) data.get("quantity") + item.getQuantity());
				// The price total is updated through the money helper on every addition, as in the
				// other branches. Prices 7.0 and 3.0 give 7.0 and then 10.0.
				data.put("total_price",
						MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
			});

			// Convert to list for response data
			List<Map<String, Object>> grnDataListByProduct = new ArrayList<>(groupedGRNDataByProduct.values());
			// Slicing is counted in products. For 25 products, page 1 and size 20, fromIndex is 20
			// and toIndex is 25, leaving 5 rows.
			int fromIndex = (int) Math.min(pageable.getOffset(), grnDataListByProduct.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), grnDataListByProduct.size());
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(grnDataListByProduct.subList(fromIndex, toIndex), pageable, grnDataListByProduct.size());

			// Prepare columns map for each purchase data entry
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");

			// Pagination details
			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// totalRecords equals the number of distinct product ids among the matched items.
			pagination.put("totalRecords", groupedGRNDataByProduct.size());

			// Calculate summary KPIs
			double totalRevenue = grnDataListByProduct.stream().mapToDouble(data -> (double) data.get("total_price"))
					.sum();
			// Because the row key is "quantity", the int cast reads that key. Reading
			// "total_quantity" here would return null and fail on unboxing.
			int totalItemsSold = grnDataListByProduct.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Map<Long, Integer> productSalesMap = new HashMap<>();
			grnDataListByProduct.forEach(data -> {
				Long productId = (Long) data.get("product_id");
				Integer quantity = (Integer) data.get("quantity");
				productSalesMap.put(productId, productSalesMap.getOrDefault(productId, 0) + quantity);
			});

			// The product with the largest summed quantity wins, with ties resolved by HashMap
			// iteration order. Its name is then fetched once more by id.
			Long topPurchasedProductId = productSalesMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);
			String topPurchasedProductName = (topPurchasedProductId != null)
					? productRepository.findProductNameById(topPurchasedProductId, tenantName)
					: null;

			// Prepare summary data
			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			// The summary names the product but does not include its id or quantity.
			summary.put("topPurchasedProduct", topPurchasedProductName);

			Map<String, Object> grnData = new LinkedHashMap<>();
			grnData.put("module", "purchase");
			grnData.put("reportType", reportType);
			grnData.put("startDate", String.valueOf(fromDate));
			grnData.put("endDate", String.valueOf(toDate));
			grnData.put("reportData", grnItemPage.getContent());
			grnData.put("column", column);
			grnData.put("pagination", pagination);
			grnData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", grnData);
		}

		// Groups GRN items by product id in the same way as byProduct. The only time limit is the
		// startDate to endDate range, and no per-day buckets are formed.
		case "daily": {
			// The conditions are combined as in the other GRN branches, so a supported operator
			// narrows the date range further and an unsupported one throws.
			if (purchaseRequest.getConditions() != null) {
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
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
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					default:
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);
			// The whole filtered set is read here before any in-memory grouping.
			List<GRNItem> grnItems = grnItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedGRNDataByProduct = new HashMap<>();

			grnItems.forEach(item -> {
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);

				// Fetch Category and Brand IDs from Product
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

				// Fetch Category and Brand Names from their respective repositories
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// The row is built once per product with zeroed totals, and the labels come from
				// the item that created it.
				groupedGRNDataByProduct.computeIfAbsent(productId, id -> {
					Map<String, Object> data1 = new LinkedHashMap<>();
					data1.put("product_id", productId);
					data1.put("product_name", productName);
					data1.put("category_id", categoryId);
					data1.put("category_name", categoryName);
					data1.put("brand_id", brandId);
					data1.put("brand_name", brandName);
					data1.put("quantity", 0);
					data1.put("total_price", 0.0);
					return data1;
				});

				Map<String, Object> data = groupedGRNDataByProduct.get(productId);
				data.put("quantity", (int) data.get("quantity") + item.getQuantity());
				data.put("total_price",
						MoneyUtils.truncateToTwoDecimals((double) data.get("total_price") + item.getTotal_price()));
			});

			// Convert to list for response data
			List<Map<String, Object>> grnDataListByProduct = new ArrayList<>(groupedGRNDataByProduct.values());
			// Page slicing and the count passed to PageImpl are both measured in product rows.
			int fromIndex = (int) Math.min(pageable.getOffset(), grnDataListByProduct.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), grnDataListByProduct.size());
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(grnDataListByProduct.subList(fromIndex, toIndex), pageable, grnDataListByProduct.size());

			// Prepare columns map for each purchase data entry
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");

			// Pagination details
			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// The record count is the number of product rows over the whole range, not the number
			// of rows in this page.
			pagination.put("totalRecords", groupedGRNDataByProduct.size());

			// Calculate summary KPIs
			double totalRevenue = grnDataListByProduct.stream().mapToDouble(data -> (double) data.get("total_price"))
					.sum();
			int totalItemsSold = grnDataListByProduct.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Map<Long, Integer> productSalesMap = new HashMap<>();
			grnDataListByProduct.forEach(data -> {
				Long productId = (Long) data.get("product_id");
				Integer quantity = (Integer) data.get("quantity");
				productSalesMap.put(productId, productSalesMap.getOrDefault(productId, 0) + quantity);
			});

			// The top product is chosen by summed quantity over all product rows. An empty result
			// gives a null name.
			Long topPurchasedProductId = productSalesMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);
			String topPurchasedProductName = (topPurchasedProductId != null)
					? productRepository.findProductNameById(topPurchasedProductId, tenantName)
					: null;

			// Prepare summary data
			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topPurchasedProduct", topPurchasedProductName);

			Map<String, Object> grnData = new LinkedHashMap<>();
			grnData.put("module", "purchase");
			grnData.put("reportType", reportType);
			grnData.put("startDate", String.valueOf(fromDate));
			grnData.put("endDate", String.valueOf(toDate));
			grnData.put("reportData", grnItemPage.getContent());
			grnData.put("column", column);
			grnData.put("pagination", pagination);
			grnData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", grnData);

		}

		// Groups by product id exactly as byProduct does. The range comes only from startDate and
		// endDate, and no per-month buckets are formed.
		case "monthly": {
			// Conditions are AND-ed onto the tenant and date predicates in the order they are
			// listed.
			if (purchaseRequest.getConditions() != null) {
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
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
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					default:
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);
			// All matched rows are loaded before grouping.
			List<GRNItem> grnItems = grnItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedGRNDataByProduct = new HashMap<>();

			grnItems.forEach(item -> {
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);

				// Fetch Category and Brand IDs from Product
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

				// Fetch Category and Brand Names from their respective repositories
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// Only an item whose product id is not yet in the map creates a row. Every item
				// then adds its quantity and price to its product's row.
				groupedGRNDataByProduct.computeIfAbsent(productId, id -> {
					Map<String, Object> dataMap = new LinkedHashMap<>();
					dataMap.put("product_id", productId);
					dataMap.put("product_name", productName);
					dataMap.put("category_id", categoryId);
					dataMap.put("category_name", categoryName);
					dataMap.put("brand_id", brandId);
					dataMap.put("brand_name", brandName);
					dataMap.put("quantity", 0);
					dataMap.put("total_price", 0.0);
					return dataMap;
				});

				Map<String, Object> dataMap = groupedGRNDataByProduct.get(productId);
				// Two items of one product with quantities 2 and 9 leave the row at 11.
				dataMap.put("quantity", (int) dataMap.get("quantity") + item.getQuantity());
				dataMap.put("total_price",
						MoneyUtils.truncateToTwoDecimals((double) dataMap.get("total_price") + item.getTotal_price()));
			});

			// Convert to list for response data
			List<Map<String, Object>> grnDataListByProduct = new ArrayList<>(groupedGRNDataByProduct.values());
			// The slice bounds are clamped to the list size, so a large page number gives an empty
			// reportData rather than an exception.
			int fromIndex = (int) Math.min(pageable.getOffset(), grnDataListByProduct.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), grnDataListByProduct.size());
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(grnDataListByProduct.subList(fromIndex, toIndex), pageable, grnDataListByProduct.size());

			// Prepare columns map for each purchase data entry
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");

			// Pagination details
			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// totalRecords counts product rows, which is the same figure PageImpl uses for
			// totalPages.
			pagination.put("totalRecords", groupedGRNDataByProduct.size());

			// Calculate summary KPIs
			double totalRevenue = grnDataListByProduct.stream().mapToDouble(data -> (double) data.get("total_price"))
					.sum();
			int totalItemsSold = grnDataListByProduct.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Map<Long, Integer> productSalesMap = new HashMap<>();
			grnDataListByProduct.forEach(data -> {
				Long productId = (Long) data.get("product_id");
				Integer quantity = (Integer) data.get("quantity");
				productSalesMap.put(productId, productSalesMap.getOrDefault(productId, 0) + quantity);
			});

			// The largest summed quantity wins, and a tie keeps the first entry met in HashMap
			// order.
			Long topPurchasedProductId = productSalesMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);
			String topPurchasedProductName = (topPurchasedProductId != null)
					? productRepository.findProductNameById(topPurchasedProductId, tenantName)
					: null;

			// Prepare summary data
			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topPurchasedProduct", topPurchasedProductName);

			Map<String, Object> grnData = new LinkedHashMap<>();
			grnData.put("module", "purchase");
			grnData.put("reportType", reportType);
			grnData.put("startDate", String.valueOf(fromDate));
			grnData.put("endDate", String.valueOf(toDate));
			grnData.put("reportData", grnItemPage.getContent());
			grnData.put("column", column);
			grnData.put("pagination", pagination);
			grnData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", grnData);
		}

		// Groups by product id exactly as byProduct does. The range comes only from startDate and
		// endDate, and no per-year buckets are formed.
		case "annual": {
			// The same five operators are accepted. Any other operator throws before the
			// repository is queried.
			if (purchaseRequest.getConditions() != null) {
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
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
						spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						spec = spec.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					default:
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);

			// The full filtered result is loaded, and the page is cut later from the grouped rows.
			List<GRNItem> grnItems = grnItemRepository.findAll(spec);

			Map<Long, Map<String, Object>> groupedGRNDataByProduct = new HashMap<>();

			grnItems.forEach(item -> {
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);

				// Fetch Category and Brand IDs from Product
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

				// Fetch Category and Brand Names from their respective repositories
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// Each product row starts at quantity 0 and price 0.0 and takes its labels from
				// the first matching item.
				groupedGRNDataByProduct.computeIfAbsent(productId, id -> {
					Map<String, Object> dataMap = new LinkedHashMap<>();
					dataMap.put("product_id", productId);
					dataMap.put("product_name", productName);
					dataMap.put("category_id", categoryId);
					dataMap.put("category_name", categoryName);
					dataMap.put("brand_id", brandId);
					dataMap.put("brand_name", brandName);
					dataMap.put("quantity", 0);
					dataMap.put("total_price", 0.0);
					return dataMap;
				});

				Map<String, Object> dataMap = groupedGRNDataByProduct.get(productId);
				// The quantity and price totals accumulate on the same row for every item of the
				// product.
				dataMap.put("quantity", (int) dataMap.get("quantity") + item.getQuantity());
				dataMap.put("total_price",
						MoneyUtils.truncateToTwoDecimals((double) dataMap.get("total_price") + item.getTotal_price()));
			});

			// Convert to list for response data
			List<Map<String, Object>> grnDataListByProduct = new ArrayList<>(groupedGRNDataByProduct.values());
			// For 3 products at page 0 and size 20, fromIndex is 0 and toIndex is 3, so all rows
			// fit in one page and totalPages is 1.
			int fromIndex = (int) Math.min(pageable.getOffset(), grnDataListByProduct.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), grnDataListByProduct.size());
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(grnDataListByProduct.subList(fromIndex, toIndex), pageable, grnDataListByProduct.size());

			// Prepare columns map for each purchase data entry
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");
			column.put("quantity", "QUANTITY");
			column.put("total_price", "TOTAL PRICE");

			// Pagination details
			Map<String, Object> pagination = new LinkedHashMap<>();
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// totalRecords is the number of distinct products in the range.
			pagination.put("totalRecords", groupedGRNDataByProduct.size());

			// Calculate summary KPIs
			double totalRevenue = grnDataListByProduct.stream().mapToDouble(data -> (double) data.get("total_price"))
					.sum();
			int totalItemsSold = grnDataListByProduct.stream().mapToInt(data -> (int) data.get("quantity")).sum();

			Map<Long, Integer> productSalesMap = new HashMap<>();
			grnDataListByProduct.forEach(data -> {
				Long productId = (Long) data.get("product_id");
				Integer quantity = (Integer) data.get("quantity");
				productSalesMap.put(productId, productSalesMap.getOrDefault(productId, 0) + quantity);
			});

			// The top product's id is turned back into a name with one more repository call.
			Long topPurchasedProductId = productSalesMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);
			String topPurchasedProductName = (topPurchasedProductId != null)
					? productRepository.findProductNameById(topPurchasedProductId, tenantName)
					: null;

			// Prepare summary data
			Map<String, Object> summary = new LinkedHashMap<>();
			summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));
			summary.put("totalItemsSold", totalItemsSold);
			summary.put("topPurchasedProduct", topPurchasedProductName);

			Map<String, Object> grnData = new LinkedHashMap<>();
			grnData.put("module", "purchase");
			grnData.put("reportType", reportType);
			grnData.put("startDate", String.valueOf(fromDate));
			grnData.put("endDate", String.valueOf(toDate));
			grnData.put("reportData", grnItemPage.getContent());
			grnData.put("column", column);
			grnData.put("pagination", pagination);
			grnData.put("summary", summary);

			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Data retrieved.", grnData);
		}

		// Reports purchase return items rather than GRN items. It needs its own Specification
		// type, because the filters are built against the PurchaseReturnItem entity.
		case "purchaseReturns":

			// Initialize Specification for PurchaseReturnItem with tenantName filtering
			Specification<PurchaseReturnItem> specs = Specification.where(null);
			// Tenant scoping comes first here as well, so caller conditions can only narrow the
			// set of this tenant's return items.
			specs = specs
					.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));

			// Add date filtering if startDate and endDate are provided
			if (purchaseRequest.getStartDate() != null && purchaseRequest.getEndDate() != null) {
				// Both dates were already checked at the top of the method, so this predicate is
				// always added, with the same inclusive whole-day bounds.
				specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder
						.between(root.get("created_at"), fromDateTime, toDateTime));
			}

			// Apply any additional conditions
			if (purchaseRequest.getConditions() != null) {
				// Condition fields are resolved against PurchaseReturnItem attributes here, not
				// GRNItem attributes, so the same field name can be valid in one branch and fail
				// in another.
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
					switch (condition.getOperator()) {
					case "equals":
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder
								.equal(root.get(condition.getField()), condition.getValue()));
						break;
					case "greaterThan":
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThan":
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "greaterThanOrEquals":
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(
								root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						specs = specs.and(
								(root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(
										root.get(condition.getField()), (Comparable) condition.getValue()));
						break;

					default:
						// An unsupported operator logs an empty message and throws, as in the GRN
						// branches.
						createLogger.createLogger("error", "/reports/purchase", "POST", "", "");
						throw new IllegalArgumentException("Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Pagination
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize() : 20);

			// Fetch purchase return items with the applied specifications and pagination
			List<PurchaseReturnItem> purchaseReturnItems = purchaseReturnItemRepository.findAll(specs);

			// Initialize groupedReturnData map and quantityMap
			Map<String, Map<String, Object>> groupedReturnData = new HashMap<>();
			// Holds the same per-product quantity as each row's quantity field. The summary reads
			// its totals from this map rather than from the rows.
			Map<String, Integer> quantityMap = new HashMap<>();

			// Group data by product_id and accumulate quantities
			purchaseReturnItems.forEach(item -> {
				// Product ids are keyed as Strings in this branch and parsed back with
				// Long.valueOf for the lookups, unlike the Long keys used elsewhere.
				String productId = String.valueOf(item.getProduct_id());
				String productName = productRepository.findProductNameById(Long.valueOf(productId), tenantName);

				// Fetch Category and Brand IDs from Product
				Long categoryId = productRepository.findCategoryIdByProductId(Long.valueOf(productId), tenantName);
				Long brandId = productRepository.findBrandIdByProductId(Long.valueOf(productId), tenantName);

				// Fetch Category and Brand Names from their respective repositories
				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				// Initialize groupedReturnData entry if it does not exist
				groupedReturnData.computeIfAbsent(productId, id -> {
					// The row keeps product_id as the String key, so that id is serialized as a
					// string in this report, while the GRN reports emit a number.
					Map<String, Object> returnItem = new LinkedHashMap<>();
					returnItem.put("product_id", productId);
					returnItem.put("product_name", productName);
					returnItem.put("category_id", categoryId);
					returnItem.put("category_name", categoryName);
					returnItem.put("brand_id", brandId);
					returnItem.put("brand_name", brandName);
					returnItem.put("quantity", 0);
					returnItem.put("total_price", 0.0);
					return returnItem;
				});

				// Accumulate quantities
				Map<String, Object> returnItem = groupedReturnData.get(productId);
				// The item's quantity is added both to the row and to quantityMap, so the two stay
				// equal for each product.
				int currentQuantity = item.getQuantity();
				returnItem.put("quantity", (int) returnItem.get("quantity") + item.getQuantity());
				quantityMap.put(productId, quantityMap.getOrDefault(productId, 0) + currentQuantity);

				// Update total price from the product price
				Double itemPrice = productRepository.findProductPriceById(productId, tenantName);
				// The price is not taken from the return item. It is the product's current price
				// from the repository multiplied by the returned quantity, and when the repository
				// returns null the row's total_price is left unchanged.
				if (itemPrice != null) {
					// With a product price of 4.5 and returns of 2 and 3 units, the total goes 0.0
					// → 9.0 → 22.5 while the quantity reaches 5.
					returnItem.put("total_price", MoneyUtils.truncateToTwoDecimals(
							(double) returnItem.get("total_price") + itemPrice * item.getQuantity()));
				}
			});

			// Prepare report data from grouped data
			List<Map<String, Object>> returnDataList = new ArrayList<>(groupedReturnData.values());
			// The return rows are sliced the same way as the GRN reports. For 8 products at page 0
			// and size 5 this gives indexes 0 to 5.
			int fromIndex = (int) Math.min(pageable.getOffset(), returnDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), returnDataList.size());
			// The page object is used only for its content, so this branch's response carries no
			// pagination block.
			Page<Map<String, Object>> purchaseReturnItemsPage = new PageImpl<>(returnDataList.subList(fromIndex, toIndex), pageable, returnDataList.size());

			// Prepare column names for the report
			Map<String, Object> returnColumn = new LinkedHashMap<>();
			// The headings cover the product labels and the two totals of each return row.
			returnColumn.put("product_id", "PRODUCT ID");
			returnColumn.put("product_name", "PRODUCT NAME");
			returnColumn.put("category_id", "CATEGORY ID");
			returnColumn.put("category_name", "CATEGORY NAME");
			returnColumn.put("brand_id", "BRAND ID");
			returnColumn.put("brand_name", "BRAND NAME");

			returnColumn.put("quantity", "QUANTITY");
			returnColumn.put("total_price", "TOTAL PRICE");

			// Calculate summary KPIs
			double totalReturnRevenue = returnDataList.stream()
					.mapToDouble(data -> (double) data.get("total_price")).sum();
			// Summed from quantityMap, which gives the same figure as adding each row's quantity.
			int totalQuantityReturned = quantityMap.values().stream().mapToInt(Integer::intValue).sum();

			// The product with the most units returned wins, with ties kept in HashMap iteration
			// order. The winning key is still a String and is converted back to a Long for the
			// name lookup.
			String mostReturnedProduct = quantityMap.entrySet().stream().max(Map.Entry.comparingByValue())
					.map(Map.Entry::getKey).orElse(null);

			// Fetch product name if mostReturnedProduct is not null
			String mostReturnedProductName = (mostReturnedProduct != null)
					? productRepository.findProductNameById(Long.valueOf(mostReturnedProduct), tenantName)
					: null;

			// Prepare summary data
			Map<String, Object> returnSummary = new LinkedHashMap<>();
			// Summed from the price-based row totals, so products whose price lookup returned null
			// add nothing to the amount even though their quantities still count.
			returnSummary.put("totalReturnAmount", MoneyUtils.truncateToTwoDecimals(totalReturnRevenue));
			returnSummary.put("totalQuantityReturned", totalQuantityReturned);
			returnSummary.put("mostReturnedProduct", mostReturnedProductName);

			// Prepare final response structure
			Map<String, Object> returnData = new LinkedHashMap<>();
			// The return response omits the dates and pagination that the GRN branches include, so
			// clients cannot tell the total number of rows from this map.
			returnData.put("module", "purchase");
			returnData.put("reportType", reportType);
			returnData.put("reportData", purchaseReturnItemsPage.getContent());
			returnData.put("column", returnColumn);
			returnData.put("summary", returnSummary);

			// The message differs from the GRN branches, which all say "Data retrieved.".
			return new ApiResponseStructure<>("Success", HttpStatus.OK.value(), "Purchase return data retrieved.",
					returnData);

		default:
			// An unrecognised reportType is logged and answered with a 400 Error response. No
			// query runs, although the tenant and date Specification has already been built.
			createLogger.createLogger("error", "/reports/purchase", "POST", "Invalid report type provided.", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Invalid report type provided.", new HashMap<>());
		}
	}

}
