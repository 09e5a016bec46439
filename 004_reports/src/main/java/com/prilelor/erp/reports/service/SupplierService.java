/*
 * Builds supplier reports for one tenant, whose name is taken from the Authorization header of the
 * current request through the JWT helper. getKPIData counts suppliers and purchase returns, finds
 * the supplier with the most purchases, and turns delivery counts and average delivery time into
 * formatted strings. getPurchaseReport filters GRN items or purchases by tenant, by the request's
 * whole-day date range and by optional field conditions. It groups the rows by supplier into
 * nested maps of purchases and GRN entries, and looks up product, category and brand names for
 * each entry. It then slices the supplier list into one page and adds column labels and summary
 * figures; missing dates give a 400 body, while unsupported operators throw.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.purchase.GRNItem;
import com.prilelor.erp.reports.model.purchase.Purchase;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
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
 * Each call reads the tenant from the injected request's Authorization header, so both methods
 * must run inside a web request.
 */
@Service
public class SupplierService {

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

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	/**
	 * Read only for its Authorization header, which is copied into a fresh HttpHeaders so the JWT
	 * helper can extract the tenant name.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Endpoint path written into every error log entry from this service.
	 */
	private static final String path = "/reports/supplier";

	/**
	 * Both dates are required; a null date is logged and answered with a Failure body and an empty
	 * map. The KPI values go into a LinkedHashMap, so the response keys keep their insertion
	 * order.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		if (fromDate == null || toDate == null) {
			createLogger.createLogger("error", path, "GET",
					"Please provide start-date and end-date with valid dates.", "");
			// The error is reported inside the response body with code 400; no exception is
			// thrown.
			return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(),
					"Please provide start-date and end-date with valid dates.", Collections.emptyMap());
		}

		LocalDateTime fromDateTime = fromDate.atStartOfDay(); // Start of the day
		// Both ends of the range are whole days: from midnight on fromDate through the last instant of
		// toDate.
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX); // End of the day

		// Fetch KPIs
		Long totalSuppliers = supplierRepository.countTotalSuppliersForTenant(tenantName, fromDateTime, toDateTime);

		Long totalReturns = purchaseReturnRepository.countTotalPurchaseReturns(tenantName, fromDateTime, toDateTime);

		List<Long> supplierIds = purchaseRepository.findSupplierWithMostPurchases(fromDateTime, toDateTime, tenantName);

		// Only the first id returned by the repository is used as the top supplier; an empty list
		// leaves both the id and the name null, so top_supplier_by_orders is null in the output.
		Long topSupplierId = supplierIds.isEmpty() ? null : supplierIds.get(0);

		String topSupplierName = null;

		if (topSupplierId != null) {
			topSupplierName = supplierRepository.findSupplierNameById(topSupplierId, tenantName);
		}

		// Delivery metrics
		Long onTimeDeliveryCount = purchaseRepository.countOnTimeDeliveries(fromDateTime, toDateTime, tenantName);

		Long totalDeliveryCount = purchaseRepository.countTotalDeliveries(fromDateTime, toDateTime, tenantName);

		// The ratio is rounded to two decimals before it is scaled, so the percent has
		// whole-number precision: 7 on time out of 9 gives 0.777…, then 0.78, then 78.00, shown as
		// "78.00%". A zero delivery count yields 0 and avoids division by zero.
		BigDecimal onTimeDeliveryRate = totalDeliveryCount > 0
				? BigDecimal.valueOf(onTimeDeliveryCount).divide(BigDecimal.valueOf(totalDeliveryCount), 2,
						RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100))
				: BigDecimal.ZERO;

		// Append percentage sign
		String formattedOnTimeDeliveryRate = onTimeDeliveryRate.setScale(2, RoundingMode.HALF_UP) + "%";

		// The repository value is treated as days and multiplied by 24 to give hours, so 1.5
		// becomes "36.00 hours"; a null average becomes "N/A".
		BigDecimal averageDeliveryTime = purchaseRepository.calculateAverageDeliveryTime(fromDateTime, toDateTime,
				tenantName);

		// Convert average delivery time to hours
		String formattedAverageDeliveryTime = averageDeliveryTime != null
				? averageDeliveryTime.multiply(BigDecimal.valueOf(24)).setScale(2, RoundingMode.HALF_UP) + " hours"
				: "N/A";

		// Prepare the response data
		Map<String, Object> purchaseData = new LinkedHashMap<>();
		purchaseData.put("total_suppliers", totalSuppliers);
		purchaseData.put("top_supplier_by_orders", topSupplierName);
		purchaseData.put("on_time_delivery_rate", formattedOnTimeDeliveryRate);
		purchaseData.put("total_returns", totalReturns);
		purchaseData.put("average_delivery_time", formattedAverageDeliveryTime);

		return new ApiResponseStructure<>("Success", 200, "Data retrieved.", purchaseData);
	}

	/**
	 * reportType selects the branch: byPerformance groups GRN items, purchaseHistory groups
	 * purchases, and any other value gets a 400 Error body. reportType must not be null, because a
	 * switch on a null String throws NullPointerException. Page defaults to 0 and size to 20 when
	 * they are absent.
	 */
	public ApiResponseStructure<Map<String, Object>> getPurchaseReport(PurchaseRequest purchaseRequest,
			String reportType) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);

		// Checked before any date is converted, since calling atStartOfDay on a null date would
		// throw.
		if (purchaseRequest.getStartDate() == null || purchaseRequest.getEndDate() == null) {
			createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.", "");
			return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(),
					"Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
		}

		// Starts from an empty specification; each and() call adds one more predicate, and the
		// tenant and created_at predicates apply to every query built from it.
		Specification<GRNItem> spec = Specification.where(null);
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));

		LocalDate fromDate = purchaseRequest.getStartDate();
		LocalDate toDate = purchaseRequest.getEndDate();
		LocalDateTime fromDateTime = fromDate.atStartOfDay();
		LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);

		// created_at is matched with BETWEEN over whole days, inclusive at both ends.
		spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.between(root.get("created_at"), fromDateTime,
				toDateTime));

		switch (reportType) {

		case "byPerformance":
			if (purchaseRequest.getConditions() != null) {
				for (PurchaseRequest.Condition condition : purchaseRequest.getConditions()) {
					// Each condition adds one predicate on the entity attribute named by getField,
					// and the lambda captures that iteration's condition. For the ordering
					// operators the value is cast to Comparable, so it must be comparable with the
					// attribute's type.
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
					// Unlike a missing date, an unknown operator is logged and then thrown as
					// IllegalArgumentException instead of being returned as a 400 body.
					default:
						createLogger.createLogger("error", path, "POST",
								"Operator " + condition.getOperator() + " is not supported.", "");
						throw new IllegalArgumentException(
								"Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Page numbers are zero-based here, so page 2 with size 20 gives an offset of 40.
			Pageable pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage().intValue() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize().intValue() : 20);
			// All matching items are loaded without paging; paging is applied later to the grouped
			// supplier list, not to the items.
			List<GRNItem> grnItemList = grnItemRepository.findAll(spec);
			Map<Long, Map<String, Object>> performanceData = new HashMap<>();

			// For every GRN item in the range this issues one purchase query and five name or id
			// lookups, so the number of queries grows with the number of items.
			grnItemList.forEach(item -> {
				Long supplierId = item.getGrn_item().getSupplier().getId();
				String supplierName = item.getGrn_item().getSupplier().getSupplier_name();

				// The supplier entry is created only for the supplier's first item; later items
				// from the same supplier reuse it and add to its purchases list.
				performanceData.computeIfAbsent(supplierId, id -> {
					Map<String, Object> data = new LinkedHashMap<>();
					data.put("supplier_id", supplierId.toString());
					data.put("supplier_name", supplierName);
					data.put("purchases", new ArrayList<>());
					return data;
				});

				// A fresh purchase entry and a fresh GRN list are built for every item, so each
				// GRN row starts out in its own purchase group.
				Map<String, Object> purchaseDataEntry = new LinkedHashMap<>();
				List<Map<String, Object>> grnList = new ArrayList<>();

				Map<String, Object> grnDataEntry = new LinkedHashMap<>();
				grnDataEntry.put("grn_item_id", item.getId());
				grnDataEntry.put("grn_date", String.valueOf(item.getGrn_item().getDate()));
				grnDataEntry.put("grn_quantity", item.getQuantity());
				grnDataEntry.put("grn_total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));

				// Purchases are looked up by supplier and the full date range, not by the item's
				// own purchase order.
				List<Purchase> purchases = purchaseRepository.findAllPurchasesByDateRangeAndSupplier(fromDateTime,
						toDateTime, supplierId, tenantName);

				// Each purchase overwrites the same three keys, so the entry ends up holding the
				// values of the last purchase returned; with no purchases it gets no purchase_id
				// or date_difference.
				purchases.forEach(purchase -> {
					purchaseDataEntry.put("purchase_id", purchase.getId());
					purchaseDataEntry.put("purchase_date", String.valueOf(purchase.getDate()));
					// Days from the purchase date to the GRN date, truncated by toDays: 36 hours
					// gives 1, and a GRN dated before the purchase gives a negative value.
					long dateDifference = Duration.between(purchase.getDate(), item.getGrn_item().getDate())
							.toDays();
					purchaseDataEntry.put("date_difference", dateDifference);
				});

				// The category and brand ids come from the product, and each id is then resolved
				// to a name; every lookup is scoped by tenant.
				Long productId = item.getProduct_id();
				String productName = productRepository.findProductNameById(productId, tenantName);
				Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
				Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

				String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
				String brandName = brandRepository.findBrandNameById(brandId, tenantName);

				grnDataEntry.put("product_id", productId);
				grnDataEntry.put("product_name", productName);
				grnDataEntry.put("category_id", categoryId);
				grnDataEntry.put("category_name", categoryName);
				grnDataEntry.put("brand_id", brandId);
				grnDataEntry.put("brand_name", brandName);

				grnList.add(grnDataEntry);

				// contains compares whole maps by their content. When an equal entry exists, its
				// GRN list is extended instead of a second purchase being added, and that existing
				// entry is then located by purchase_id alone.
				if (!((List<Map<String, Object>>) performanceData.get(supplierId).get("purchases"))
						.contains(purchaseDataEntry)) {
					purchaseDataEntry.put("grns", grnList);
					((List<Map<String, Object>>) performanceData.get(supplierId).get("purchases")).add(purchaseDataEntry);
				} else {
					// If purchase entry already exists, append the GRN to the existing entry
					Map<String, Object> existingPurchaseEntry = ((List<Map<String, Object>>) performanceData
							.get(supplierId).get("purchases")).stream()
									.filter(p -> p.get("purchase_id").equals(purchaseDataEntry.get("purchase_id")))
									.findFirst()
									.orElseThrow(() -> new RuntimeException("Existing purchase entry not found."));

					List<Map<String, Object>> existingGrns = (List<Map<String, Object>>) existingPurchaseEntry
							.get("grns");
					existingGrns.add(grnDataEntry); // Add GRN to the list
				}
			});

			// HashMap iteration order is unspecified, so suppliers can come out in any order, and
			// which suppliers land on a page does not follow supplier id.
			List<Map<String, Object>> performanceDataList = new ArrayList<>(performanceData.values());
			// Both indexes are clamped to the list size, so a page past the end yields an empty
			// sublist instead of an exception: 30 suppliers with page 2 and size 20 give fromIndex
			// 30 and toIndex 30.
			int fromIndex = (int) Math.min(pageable.getOffset(), performanceDataList.size());
			int toIndex = Math.min(fromIndex + pageable.getPageSize(), performanceDataList.size());
			Page<Map<String, Object>> grnItemPage = new PageImpl<>(performanceDataList.subList(fromIndex, toIndex), pageable, performanceDataList.size());

			// Labels for the columns, drawn from all three nesting levels; the LinkedHashMap fixes
			// their display order.
			Map<String, Object> column = new LinkedHashMap<>();
			column.put("supplier_id", "SUPPLIER ID");
			column.put("supplier_name", "SUPPLIER NAME");
			column.put("purchase_id", "PURCHASE ID");
			column.put("purchase_date", "PURCHASE DATE");
			column.put("date_difference", "DATE DIFFERENCE (DAYS)");
			column.put("grn_item_id", "GRN ITEM ID");
			column.put("grn_date", "GRN DATE");
			column.put("grn_quantity", "GRN QUANTITY");
			column.put("grn_total_price", "GRN TOTAL PRICE");
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");

			Map<String, Object> pagination = new LinkedHashMap<>();
			// Spring pages are zero-based, so adding 1 reports a one-based current page.
			pagination.put("currentPage", grnItemPage.getNumber() + 1);
			pagination.put("totalPages", grnItemPage.getTotalPages());
			pagination.put("pageSize", pageable.getPageSize());
			// This counts the suppliers grouped from every GRN item in the range; the page holds
			// pageSize of them.
			pagination.put("totalRecords", performanceDataList.size());

			// The summary figures cover every grouped supplier and purchase entry, not just the
			// current page.
			long totalSuppliers = performanceData.size();
			long onTimeDeliveries = performanceDataList.stream()
					.flatMap(supplier -> ((List<Map<String, Object>>) supplier.get("purchases")).stream())
					.filter(purchase -> {
						// A date_difference of zero or less counts as on time; the cast relies on
						// the value having been stored as a boxed Long.
						long dateDifference = (Long) purchase.get("date_difference");
						return dateDifference <= 0;
					}).count();
			long totalDeliveries = performanceDataList.stream()
					.flatMap(supplier -> ((List<Map<String, Object>>) supplier.get("purchases")).stream()).count();

			// This is the percent of purchase entries that were on time: 2 of 3 gives 66.666…, and
			// the rounding below turns that into 6666.6…, then 6667, then 66.67.
			double onTimeDeliveryRate = totalDeliveries > 0 ? ((double) onTimeDeliveries / totalDeliveries) * 100 : 0;

			Map<String, Object> summary5 = new LinkedHashMap<>();
			summary5.put("totalSuppliers", totalSuppliers);
			summary5.put("onTimeDeliveryRate", Math.round(onTimeDeliveryRate * 100.0) / 100.0);

			Map<String, Object> purchaseData = new LinkedHashMap<>();
			purchaseData.put("module", "supplier");
			purchaseData.put("reportType", reportType);
			purchaseData.put("startDate", String.valueOf(fromDate));
			purchaseData.put("endDate", String.valueOf(toDate));
			purchaseData.put("reportData", grnItemPage.getContent());
			purchaseData.put("column", column);
			purchaseData.put("pagination", pagination);
			purchaseData.put("summary", summary5);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", purchaseData);
		// purchaseHistory reuses pageable, fromIndex, toIndex, column and purchaseData declared in
		// the byPerformance case, because all cases of a switch share one scope.
		case "purchaseHistory":

			// This branch filters Purchase entities instead of GRN items, with the same tenant,
			// condition and date predicates.
			Specification<Purchase> specs = Specification.where(null);
			specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));

			pageable = PageRequest.of(purchaseRequest.getPage() != null ? purchaseRequest.getPage().intValue() : 0,
					purchaseRequest.getSize() != null ? purchaseRequest.getSize().intValue() : 20);

			if (purchaseRequest.getConditions() != null) {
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
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "greaterThanOrEquals":
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder
								.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					case "lessThanOrEquals":
						specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder
								.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
						break;
					default:
						createLogger.createLogger("error", path, "POST",
								"Operator " + condition.getOperator() + " is not supported.", "");
						
						throw new IllegalArgumentException(
								"Operator " + condition.getOperator() + " is not supported.");
					}
				}
			}

			// Added after the conditions; because every predicate is combined with AND, the order
			// does not change the result.
			specs = specs.and((root, query, criteriaBuilder) -> criteriaBuilder.between(root.get("created_at"),
					fromDateTime, toDateTime));

			List<Purchase> purchaseHistory = purchaseRepository.findAll(specs);

			// A LinkedHashMap keeps suppliers in the order they first appear in the range.
			Map<Long, Map<String, Object>> supplierDataMap2 = new LinkedHashMap<>();

			purchaseHistory.forEach(purchase -> {
				Long supplierId = purchase.getSupplier().getId();
				String supplierName = purchase.getSupplier().getSupplier_name();

				supplierDataMap2.computeIfAbsent(supplierId, id -> {
					Map<String, Object> data = new LinkedHashMap<>();
					data.put("supplier_id", supplierId.toString());
					data.put("supplier_name", supplierName);
					data.put("purchases", new ArrayList<>());
					return data;
				}
						);

				Map<String, Object> purchaseEntry = new LinkedHashMap<>();
				purchaseEntry.put("purchase_id", purchase.getId());
				purchaseEntry.put("purchase_date", String.valueOf(purchase.getDate()));

				// Collect GRNs related to this purchase
				List<GRNItem> grnItems = grnItemRepository.findByPurchaseOrderIdAndTenant(purchase.getId(), tenantName);

				List<Map<String, Object>> grnList = new ArrayList<>();

				for (GRNItem grnItem : grnItems) {
					Map<String, Object> grnEntry = new LinkedHashMap<>();
					grnEntry.put("grn_item_id", grnItem.getId());
					grnEntry.put("grn_date", String.valueOf(grnItem.getGrn_item().getDate()));
					grnEntry.put("grn_quantity", grnItem.getQuantity());
					// The price is stored as returned here, unlike in byPerformance; it passes
					// through MoneyUtils.truncateToTwoDecimals only when the total is computed
					// below.
					grnEntry.put("grn_total_price", grnItem.getTotal_price());

					Long productId = grnItem.getProduct_id();

					String productName = productRepository.findProductNameById(productId, tenantName);
					Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
					Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);

					String categoryName = categoryRepository.findCategoryNameById(categoryId, tenantName);
					String brandName = brandRepository.findBrandNameById(brandId, tenantName);

					grnEntry.put("product_id", productId);
					grnEntry.put("product_name", productName);
					grnEntry.put("category_id", categoryId);
					grnEntry.put("category_name", categoryName);
					grnEntry.put("brand_id", brandId);
					grnEntry.put("brand_name", brandName);

					grnList.add(grnEntry);
				}

				purchaseEntry.put("grns", grnList);

				((List<Map<String, Object>>) supplierDataMap2.get(supplierId).get("purchases")).add(purchaseEntry);
			});

			// Pagination is by supplier, so a supplier with many purchases still counts as one row
			// of the page.
			List<Map<String, Object>> purchaseHistoryData = new ArrayList<>(supplierDataMap2.values());
			fromIndex = (int) Math.min(pageable.getOffset(), purchaseHistoryData.size());
			toIndex = Math.min(fromIndex + pageable.getPageSize(), purchaseHistoryData.size());

			column = new LinkedHashMap<>();
			column.put("supplier_id", "SUPPLIER ID");
			column.put("supplier_name", "SUPPLIER NAME");
			column.put("purchase_id", "PURCHASE ID");
			column.put("purchase_date", "PURCHASE DATE");
			column.put("total_amount", "TOTAL AMOUNT");
			column.put("grn_item_id", "GRN ITEM ID");
			column.put("grn_date", "GRN DATE");
			column.put("grn_quantity", "GRN QUANTITY");
			column.put("grn_total_price", "GRN TOTAL PRICE");
			column.put("product_id", "PRODUCT ID");
			column.put("product_name", "PRODUCT NAME");
			column.put("category_id", "CATEGORY ID");
			column.put("category_name", "CATEGORY NAME");
			column.put("brand_id", "BRAND ID");
			column.put("brand_name", "BRAND NAME");

			// Sums grn_total_price over every GRN of every supplier, not only the current page.
			// Each value passes through MoneyUtils.truncateToTwoDecimals before it is added, a
			// null result counts as 0.0, and the cast requires the stored price to be a Double.
			double totalRevenue = purchaseHistoryData.stream()
					.flatMap(data -> ((List<Map<String, Object>>) data.get("purchases")).stream())
					.flatMap(purchaseEntry -> {
						List<Map<String, Object>> grns = (List<Map<String, Object>>) purchaseEntry.get("grns");
						return grns.stream();
					}).mapToDouble(grnEntry -> {
						Double totalPrice = MoneyUtils.truncateToTwoDecimals((Double) grnEntry.get("grn_total_price"));

						return totalPrice != null ? totalPrice : 0.0;
					}).sum();

			Map<String, Object> summary4 = new LinkedHashMap<>();
			summary4.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue));

			// This report returns the sliced list without a pagination map.
			purchaseData = new LinkedHashMap<>();
			purchaseData.put("module", "supplier");
			purchaseData.put("reportType", reportType);
			purchaseData.put("startDate", String.valueOf(fromDate));
			purchaseData.put("endDate", String.valueOf(toDate));
			purchaseData.put("reportData", purchaseHistoryData.subList(fromIndex, toIndex));
			purchaseData.put("column", column);
			purchaseData.put("summary", summary4);

			return new ApiResponseStructure<>("Success", 200, "Data retrieved.", purchaseData);

		// Unknown report types are logged and returned as a 400 Error body without any exception.
		default:
			createLogger.createLogger("error", path, "POST", "Invalid report type provided.", "");
			return new ApiResponseStructure<>("Error", 400, "Invalid report type provided.", new HashMap<>());
		}

	}

}
