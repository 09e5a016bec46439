/*
 * Builds financial KPI totals and paginated financial report tables from sales items, limited to
 * the tenant named in the caller's Authorization header. Both public methods copy that header from
 * the current HTTP request, resolve the tenant through JwtRequestUtils, and widen the requested
 * dates to a range from the start of the first day to the last instant of the last day. getKPIData
 * sums revenue, tax, cost and payments over every item in that range and returns a flat map.
 * getFinancialReport picks one of four report layouts by name, ANDs caller-supplied filter
 * conditions onto a JPA Specification, reads a single page of items, and returns rows, column
 * labels, pagination and page-level summary figures. In both methods an item's tax is its total
 * price times the rate of its tax record divided by 100, and amounts stay BigDecimal while they
 * are summed and become doubles only when written to the output maps.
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class FinancialService {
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
	private GRNRepository gRNRepository;
	@Autowired
	private PurchaseReturnRepository purchaseReturnRepository;
	@Autowired
	private PurchaseReturnItemRepository purchaseReturnItemRepository;
	@Autowired
	private ProductRepository productRepository;
	@Autowired
	private GRNItemRepository gRNItemRepository;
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
	private JwtRequestUtils jwtRequestUtils;
	/**
	 * Spring injects a handle that resolves to the request being served when it is called, so both
	 * methods must run inside a web request for the Authorization header to be read.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;
	@Autowired
	private CreateLogger createLogger;
	/**
	 * Used only as the endpoint label in the log entries this service writes.
	 */
	private static final String path = "/reports/financial";
	
	/**
	 * Returns total revenue, tax collected, payments received, profit margin and distinct order
	 * count for the tenant between two dates inclusive. Missing dates give a BAD_REQUEST structure
	 * with status text "Failure" and an empty map instead of an exception.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate, LocalDate toDate) {
	    // JwtRequestUtils reads the tenant from an HttpHeaders object, so the raw Authorization
	    // header of the current request is copied into a fresh one first.
	    HttpHeaders headers = new HttpHeaders();
	    headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
	    String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);
	    
	    // Checked before the dates are used, because calling atStartOfDay or atTime on a null date
	    // would throw a NullPointerException.
	    if (fromDate == null || toDate == null) {
	    	createLogger.createLogger("error", path, "GET", "Please provide start-date and end-date with valid dates.", "runtime");
	        return new ApiResponseStructure<>("Failure", HttpStatus.BAD_REQUEST.value(), "Please provide start-date and end-date with valid dates.", Collections.emptyMap());
	    }
	  
	    // The start becomes midnight and the end becomes LocalTime.MAX, so the whole last day is
	    // included; passing the same day for both covers 00:00 through 23:59:59.999999999 of that
	    // day.
	    LocalDateTime fromDateTime = fromDate.atStartOfDay();
	    LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX); 
	    
	    BigDecimal totalRevenue = BigDecimal.ZERO; 
	    BigDecimal totalTaxesCollected = BigDecimal.ZERO;
	    BigDecimal totalPaymentsReceived = BigDecimal.ZERO;
	    BigDecimal totalCost = BigDecimal.ZERO;
	    
	    int totalOrders = 0;
	    // Holds the sale ids already seen, so an order with several items is counted once; three
	    // items from two sales give totalOrders 2.
	    Set<Object> countedSales = new HashSet<>();

	    // Every item in range is loaded into memory, because the same list feeds the revenue, tax
	    // and order loop and the later cost stream.
	    List<SalesItem> salesItems = salesItemRepository.findAllSalesItemsByDateRange(fromDateTime, toDateTime,tenantName);
	    for (SalesItem item : salesItems) {
	        totalRevenue = totalRevenue.add(BigDecimal.valueOf(item.getTotal_price()));
	        if (item.getTax_id() != null) {
	            // One rate lookup is made per taxed item; an item with no tax id, or whose rate
	            // comes back null, adds revenue but no tax.
	            BigDecimal taxRate = taxRepository.findTaxRateById(item.getTax_id(), tenantName); 
	            if (taxRate != null) {
	            	// Dividing by 100 always produces a finite decimal, so the unscaled divide
	            	// cannot throw; a total of 250.0 at rate 18 gives 4500.0 / 100 = 45.0.
	            	BigDecimal taxAmount = BigDecimal.valueOf(item.getTotal_price())
	                        .multiply(taxRate)
	                        .divide(BigDecimal.valueOf(100));
	                totalTaxesCollected = totalTaxesCollected.add(taxAmount);
	            }
	        }

	        // Set.add returns true only the first time a sale id is added, which is what limits
	        // the count to distinct sales.
	        if (countedSales.add(item.getSales().getId())) {
	            totalOrders++;
	        }
	    }

	    // Payments come from the payment records for the tenant and range, not from the sales
	    // items, so this total can differ from any sum over the items above.
	    totalPaymentsReceived = paymentRepository.sumPaymentsReceivedByTenantAndDateRange(tenantName, fromDateTime, toDateTime);

	    // Cost is unit price times quantity summed over the items; an item with unit price 40 and
	    // quantity 3 contributes 120.
	    totalCost = salesItems.stream()
	        .map(item -> BigDecimal.valueOf(item.getUnit_price()).multiply(BigDecimal.valueOf(item.getQuantity())))
	        .reduce(BigDecimal.ZERO, BigDecimal::add); 

	    BigDecimal profitMargin = BigDecimal.ZERO;

	    // Only positive revenue is divided, which avoids division by zero; zero revenue, including
	    // an empty range, leaves the margin at 0.
	    if (totalRevenue.compareTo(BigDecimal.ZERO) > 0) {
	        // The ratio is rounded HALF_UP to four places before it is scaled to a percentage;
	        // revenue 200 and cost 150 give 50 / 200 = 0.2500, then 25.0000.
	        profitMargin = totalRevenue.subtract(totalCost)
	                .divide(totalRevenue, 4, RoundingMode.HALF_UP)
	                .multiply(BigDecimal.valueOf(100));
	    }

	    // A LinkedHashMap keeps the keys in insertion order, so the response lists them in the
	    // order written here.
	    Map<String, Object> kpiData = new LinkedHashMap<>();
	    kpiData.put("total_revenue", MoneyUtils.truncateToTwoDecimals(totalRevenue.doubleValue()));
	    kpiData.put("total_tax_collected", MoneyUtils.truncateToTwoDecimals(totalTaxesCollected.doubleValue()));
	    kpiData.put("total_payments_received", MoneyUtils.truncateToTwoDecimals(totalPaymentsReceived.doubleValue()));
	    kpiData.put("profit_margin", MoneyUtils.truncateToTwoDecimals(profitMargin.doubleValue()));
	    kpiData.put("total_orders", totalOrders);

	    // On success the structure carries status text "Success" and code 200 with the KPI map as
	    // data.
	    return new ApiResponseStructure<>("Success", 200, "Data retrieved.", kpiData);
	}
	
	/**
	 * Builds one page of the report selected by reportType from sales items of the tenant created
	 * between the request's start and end dates inclusive. Missing dates or an unknown reportType
	 * give a 400 structure with status text "Error" and an empty map, while an unsupported
	 * condition operator throws IllegalArgumentException out of the method.
	 */
	public ApiResponseStructure<Map<String, Object>> getFinancialReport(SalesRequest salesRequest, String reportType) {
		HttpHeaders headers = new HttpHeaders();
	    headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
	    String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);
	    
	    // Both dates are required, because each is widened to a date-time below and a null date
	    // would throw there.
	    if (salesRequest.getStartDate() == null || salesRequest.getEndDate() == null) {
	    	createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.", "bad request");
	        return new ApiResponseStructure<>("Error", HttpStatus.BAD_REQUEST.value(), "Both 'startDate' and 'endDate' must be provided.", new HashMap<>());
	    }
	    LocalDateTime fromDateTime = salesRequest.getStartDate().atStartOfDay();
	    LocalDateTime toDateTime = salesRequest.getEndDate().atTime(LocalTime.MAX); 

	    // Specification.where(null) starts with no restriction, and every later and() narrows it,
	    // so tenant and creation range apply to every report type.
	    Specification<SalesItem> spec = Specification.where(null);
	    spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));
	    // The between predicate includes both ends, which together with LocalTime.MAX makes the
	    // end date fully inclusive.
	    spec = spec.and((root, query, criteriaBuilder) -> 
	        criteriaBuilder.between(root.get("created_at"), fromDateTime, toDateTime)
	    );
	    // Declared outside the switch because three of the cases add to it; each call returns from
	    // its case, so the total covers only one report.
	    BigDecimal totalPaid = BigDecimal.ZERO;
	    
	    // Switching on a String throws NullPointerException when reportType is null, before the
	    // default branch can return its 400 response.
	    switch (reportType) {
		
		  case "revenueReport" :
			  
			// Each condition is ANDed onto the specification; the field is passed straight to
			// root.get, so it must name an attribute of SalesItem or the query fails when it is
			// built.
			if (salesRequest.getConditions() != null) {
		    		for (SalesRequest.Condition condition : salesRequest.getConditions()) {
		    			// The four ordering operators cast the value to Comparable; "equals"
		    			// passes it uncast. Any other operator throws IllegalArgumentException,
		    			// and in this case nothing is logged before the throw, unlike the later
		    			// cases.
		    			switch (condition.getOperator()) {
		    			case "equals" -> 
		    			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
		    			case "greaterThan" -> 
		    			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
		    			case "lessThan" -> 
		    			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
		    			case "greaterThanOrEquals" -> 
		    			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
		    			case "lessThanOrEquals" -> 
		    			spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
		    			default -> throw new IllegalArgumentException("Operator "+condition.getOperator()+" is not supported.");
		    		}
		    	}
			}
			
			// The page number is zero-based and defaults to 0, the size defaults to 20;
			// PageRequest.of rejects a negative page or a size below 1.
			Pageable pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			List<Map<String, Object>> reportData = new ArrayList<>();
		    BigDecimal totalRevenue = BigDecimal.ZERO;
		    BigDecimal totalTaxCollected = BigDecimal.ZERO;
		    // Tracks sale ids whose paid amount is already in totalPaid, so a sale with several
		    // items on the page is counted once.
		    Set<Object> paidSaleIds = new HashSet<>();
		    
		    // findAll with a Pageable also runs a count query for the totals; the summary sums
		    // cover only the items on this page, so with 45 matches and size 20 the first call
		    // sums 20 items.
		    Page<SalesItem> salesItems = salesItemRepository.findAll(spec, pageable);
		    
		    for (SalesItem item : salesItems) {
	                // The tax record is fetched by id alone, with no tenant argument; an item
	                // without a tax id or with a missing record gets a tax amount of zero.
	                Tax tax = item.getTax_id() != null ? taxRepository.findById(item.getTax_id()).orElse(null) : null;
	                	// Despite its name, gstAmount holds the amount for any tax type, computed
	                	// as total price times rate divided by 100.
	                	BigDecimal gstAmount = tax != null ? BigDecimal.valueOf(item.getTotal_price()).multiply(tax.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;
	                    

	                    totalRevenue = totalRevenue.add(BigDecimal.valueOf(item.getTotal_price()));
	                    totalTaxCollected = totalTaxCollected.add(gstAmount);

	                    // The paid amount belongs to the parent sale, not the item, which is why
	                    // it is added only once per sale id.
	                    Double paid = item.getSales().getTotal_paid_for_sale();
	                    if (paid != null && paidSaleIds.add(item.getSales().getId())) {
	                        totalPaid = totalPaid.add(BigDecimal.valueOf(paid));
	                    }
	                    
	                    Map<String, Object> reportEntry = new LinkedHashMap<>();
	                    reportEntry.put("sale_id", item.getSales().getId());  
	                    reportEntry.put("sale_item_id", item.getId());
	                    reportEntry.put("total_revenue", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
	                    reportEntry.put("tax_collected", MoneyUtils.truncateToTwoDecimals(gstAmount.doubleValue()));

	                    String paymentMethod = item.getSales().getPayment_method();
	                    String paymentSubMethod = item.getSales().getPayment_sub_method();

	                    // A null or empty payment method or sub-method is shown as "N/A".
	                    reportEntry.put("payment_method", (paymentMethod != null && !paymentMethod.isEmpty()) ? paymentMethod : "N/A");
	                    reportEntry.put("payment_sub_method", (paymentSubMethod != null && !paymentSubMethod.isEmpty()) ? paymentSubMethod : "N/A");
	                    
	                    // String.valueOf turns a null creation time into the text "null" instead
	                    // of failing.
	                    reportEntry.put("sale_date", String.valueOf(item.getCreated_at()));
	                    
	                    // Product, category and brand details are added only for items of type
	                    // "product" that carry a product id, so other rows lack those keys while
	                    // the column map still lists them.
	                    if (item.getProduct_id() != null && "product".equals(item.getType())) {
                    	     reportEntry.put("product_id", item.getProduct_id());
                    	     reportEntry.put("product_name", productRepository.findProductNameById(Long.valueOf(item.getProduct_id()),tenantName));

                    	     // The category and brand ids are looked up from the product and
                    	     // passed on as they are, so a product without one sends a null id
                    	     // into the name lookup.
                    	     Long categoryId = productRepository.findCategoryIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
                    	     reportEntry.put("category_id", categoryId);
                    	     reportEntry.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));

                    	     Long brandId = productRepository.findBrandIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
                    	     reportEntry.put("brand_id", brandId);
                    	     reportEntry.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
                    	}
	                    reportData.add(reportEntry);
        }
		    
		 // Maps each row key to the header label shown for it, in the order the columns should
		 // appear.
		 Map<String, Object> column = new LinkedHashMap<>();
	     column.put("sale_id", "SALE ID");
	     column.put("sale_item_id", "SALE ITEM ID");
	     column.put("total_revenue", "TOTAL REVENUE");
	     column.put("tax_collected", "TAX COLLECTED");
	     column.put("payment_method", "PAYMENT METHOD");
	     column.put("payment_sub_method", "PAYMENT SUB METHOD");
	     column.put("sale_date", "SALE DATE");
	     column.put("product_id", "PRODUCT ID");
	     column.put("product_name", "PRODUCT NAME");
	     column.put("category_id", "CATEGORY ID");
	     column.put("category_name", "CATEGORY NAME");
	     column.put("brand_id", "BRAND ID");
	     column.put("brand_name", "BRAND NAME");
	        
	     Map<String, Object> pagination = new LinkedHashMap<>();
         // Page.getNumber is zero-based, so one is added; requesting page 0 reports currentPage 1.
         pagination.put("currentPage", salesItems.getNumber() + 1);
         pagination.put("totalPages", salesItems.getTotalPages());
         // This is the requested size, not the number of rows returned, which can be smaller on
         // the last page.
         pagination.put("pageSize", pageable.getPageSize());
         pagination.put("totalRecords", salesItems.getTotalElements());
        
         Map<String, Object> summary = new LinkedHashMap<>();
         summary.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue.doubleValue()));
         summary.put("totalTaxCollected", MoneyUtils.truncateToTwoDecimals(totalTaxCollected.doubleValue()));
         summary.put("totalPaymentsReceived", MoneyUtils.truncateToTwoDecimals(totalPaid.doubleValue()));
		
		 // Each report type wraps its rows, columns, pagination and summary in the same envelope,
		 // echoing the module, report type and requested dates.
		 Map<String, Object> revenueResponseData = new LinkedHashMap<>();
		 revenueResponseData.put("module", "financial");
		 revenueResponseData.put("reportType", reportType);
		 revenueResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
		 revenueResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
		 
		 revenueResponseData.put("reportData", reportData);
		 revenueResponseData.put("column", column);
		 revenueResponseData.put("pagination", pagination);
		 revenueResponseData.put("summary", summary);

		 return new ApiResponseStructure<>("Success", 200, "Data retrieved.", revenueResponseData);

		// Lists the tax collected per taxed item on the page and splits the total into GST and
		// VAT.
		case "taxCollectionReport":
			
			if (salesRequest.getConditions() != null) {
	    		for (SalesRequest.Condition condition : salesRequest.getConditions()) {
	    			switch (condition.getOperator()) {
	    			case "equals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
	    			case "greaterThan" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "lessThan" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "greaterThanOrEquals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "lessThanOrEquals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			default -> {
	    				// The log entry is written with an empty message before the exception is
	    				// thrown.
	    				createLogger.createLogger("error", path, "POST", "", "");
	    				throw new IllegalArgumentException("Operator "+condition.getOperator()+" is not supported.");
	    			}
	    			}
	    			
	    		}
			}
			
			// Variables declared in the revenueReport case are in scope here because all cases
			// share one block, but their initialisers do not run when control jumps to this case,
			// so pageable and salesItems must be assigned before use.
			pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			BigDecimal totalTaxesCollected = BigDecimal.ZERO;
	        BigDecimal gstCollected = BigDecimal.ZERO;
	        BigDecimal vatCollected = BigDecimal.ZERO;
	        
	        salesItems = salesItemRepository.findAll(spec, pageable);
	        List<Map<String, Object>> taxDataList = new ArrayList<>();

	        // Items without a tax id or whose tax record is missing get no row, yet still count in
	        // the page's totals, so a page can return fewer rows than totalRecords suggests.
	        for (SalesItem item : salesItems) {
	            if (item.getTax_id() != null) {
	            	Tax tax = taxRepository.findById(item.getTax_id()).orElse(null);
	                if (tax != null) {
	                	BigDecimal taxAmount = BigDecimal.valueOf(item.getTotal_price())
	                            .multiply(tax.getRate())
	                            .divide(BigDecimal.valueOf(100));

	                    totalTaxesCollected = totalTaxesCollected.add(taxAmount);

	                    Map<String, Object> taxData = new LinkedHashMap<>();
	                    taxData.put("sale_id", item.getSales().getId());  
	                    taxData.put("sale_item_id", item.getId());
	                    taxData.put("tax_type", tax.getType());
	                    taxData.put("tax_collected", MoneyUtils.truncateToTwoDecimals(taxAmount.doubleValue()));
	                    
	                    taxData.put("sale_date", String.valueOf(item.getCreated_at()));
	                    
	                    if (item.getProduct_id() != null && "product".equals(item.getType())) {
	                   	     taxData.put("product_id", item.getProduct_id());
	                   	     taxData.put("product_name", productRepository.findProductNameById(Long.valueOf(item.getProduct_id()),tenantName));

	                   	     Long categoryId = productRepository.findCategoryIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
	                   	     taxData.put("category_id", categoryId);
	                   	     taxData.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));

	                   	     Long brandId = productRepository.findBrandIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
	                   	     taxData.put("brand_id", brandId);
	                   	     taxData.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
	                   	}

	                    taxDataList.add(taxData); 
	                    
	                    // The type is compared ignoring case; any other tax type adds to the
	                    // overall total only, so gstCollected plus vatCollected can be less than
	                    // totalTaxesCollected.
	                    if ("GST".equalsIgnoreCase(tax.getType())) {
	                        gstCollected = gstCollected.add(taxAmount);
	                    } else if ("VAT".equalsIgnoreCase(tax.getType())) {
	                        vatCollected = vatCollected.add(taxAmount);
	                    }
	                }
	            }
	        }
	        
	     Map<String, Object> column1 = new LinkedHashMap<>();
	     column1.put("sale_id", "SALE ID");
	     column1.put("sale_item_id", "SALE ITEM ID");
	     column1.put("tax_type", "TAX TYPE");
	     column1.put("tax_collected", "TAX COLLECTED");
	     column1.put("sale_date", "SALE DATE");
	     column1.put("product_id", "PRODUCT ID");
	     column1.put("product_name", "PRODUCT NAME");
	     column1.put("category_id", "CATEGORY ID");
	     column1.put("category_name", "CATEGORY NAME");
	     column1.put("brand_id", "BRAND ID");
	     column1.put("brand_name", "BRAND NAME");
	        
	     Map<String, Object> pagination1 = new LinkedHashMap<>();
         // Pagination describes the underlying page of sales items, not the filtered tax rows
         // built from it.
         pagination1.put("currentPage", salesItems.getNumber() + 1);
         pagination1.put("totalPages", salesItems.getTotalPages());
         pagination1.put("pageSize", pageable.getPageSize());
         pagination1.put("totalRecords", salesItems.getTotalElements());
	        
	     Map<String, Object> summary1 = new LinkedHashMap<>();
	     // The three tax totals are sums over the taxed items of this page only.
	     summary1.put("totalTaxesCollected", MoneyUtils.truncateToTwoDecimals(totalTaxesCollected.doubleValue()));
	     summary1.put("gstCollected", MoneyUtils.truncateToTwoDecimals(gstCollected.doubleValue()));
	     summary1.put("vatCollected",  MoneyUtils.truncateToTwoDecimals(vatCollected.doubleValue()));
	        
	     Map<String, Object> taxResponseData = new LinkedHashMap<>();
	     taxResponseData.put("module", "financial");
	     taxResponseData.put("reportType", reportType);
	     taxResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
	     taxResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
	        
	     taxResponseData.put("reportData", taxDataList);
	     taxResponseData.put("column", column1);
	     taxResponseData.put("pagination", pagination1);
	     taxResponseData.put("summary", summary1);

	     return new ApiResponseStructure<>("Success", 200, "Data retrieved.", taxResponseData);

		// Shows each item with the payment received for its sale; paidSaleIds is declared in the
		// first case and is created fresh here because that case's initialiser does not run on
		// this path.
		case "paymentsReceivedReport":
			paidSaleIds = new HashSet<>();
			
			if (salesRequest.getConditions() != null) {
	    		for (SalesRequest.Condition condition : salesRequest.getConditions()) {
	    			switch (condition.getOperator()) {
	    			case "equals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
	    			case "greaterThan" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "lessThan" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "greaterThanOrEquals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "lessThanOrEquals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			default -> {
	    				createLogger.createLogger("error", path, "POST", "", "IllegalArgumentException");
	    				throw new IllegalArgumentException("Operator "+condition.getOperator()+" is not supported.");
	    			}
	    			}
	    		}
			}
			
			// Like the other cases, this one must assign every reused variable from the first case
			// before using it, since those initialisers were skipped.
			pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			reportData = new ArrayList<>();
		    totalRevenue = BigDecimal.ZERO;
		    totalTaxCollected = BigDecimal.ZERO;
		    
		    salesItems = salesItemRepository.findAll(spec, pageable);
		    
		    for (SalesItem item : salesItems) {
	                Tax tax = item.getTax_id() != null ? taxRepository.findById(item.getTax_id()).orElse(null) : null;
	                	BigDecimal gstAmount = tax != null ? BigDecimal.valueOf(item.getTotal_price()).multiply(tax.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;

	                    Double paid = item.getSales().getTotal_paid_for_sale();

	                    totalRevenue = totalRevenue.add(BigDecimal.valueOf(item.getTotal_price()));
	                    totalTaxCollected = totalTaxCollected.add(gstAmount);

	                    // Only the first item of each sale adds the sale's paid amount, and a null
	                    // paid amount is skipped.
	                    if (paid != null && paidSaleIds.add(item.getSales().getId())) {
	                        totalPaid = totalPaid.add(BigDecimal.valueOf(paid));
	                    }
	                    
	                    Map<String, Object> reportEntry = new LinkedHashMap<>();
	                    reportEntry.put("sale_id", item.getSales().getId());  
	                    reportEntry.put("sale_item_id", item.getId());
	                    reportEntry.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
	                    // Every row repeats its sale's full paid amount, while the summary adds it
	                    // once; a sale with two items and 300 paid shows 300 on both rows and 300
	                    // in totalPaymentsReceived.
	                    reportEntry.put("payment_received", paid != null ? MoneyUtils.truncateToTwoDecimals(paid.doubleValue()) : 0.0);
                        
	                    String paymentMethod = item.getSales().getPayment_method();
	                    String paymentSubMethod = item.getSales().getPayment_sub_method();

	                    reportEntry.put("payment_method", (paymentMethod != null && !paymentMethod.isEmpty()) ? paymentMethod : "N/A");
	                    reportEntry.put("payment_sub_method", (paymentSubMethod != null && !paymentSubMethod.isEmpty()) ? paymentSubMethod : "N/A");
	                    
	                    reportEntry.put("sale_date", String.valueOf(item.getCreated_at()));
	                    
	                    if (item.getProduct_id() != null && "product".equals(item.getType())) {
                       	     reportEntry.put("product_id", item.getProduct_id());
                       	     reportEntry.put("product_name", productRepository.findProductNameById(Long.valueOf(item.getProduct_id()),tenantName));

                       	     Long categoryId = productRepository.findCategoryIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
                       	     reportEntry.put("category_id", categoryId);
                       	     reportEntry.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));

                       	     Long brandId = productRepository.findBrandIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
                       	     reportEntry.put("brand_id", brandId);
                       	     reportEntry.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
                        }
                    
	                    reportData.add(reportEntry);
        }
		    
			 Map<String, Object> column2 = new LinkedHashMap<>();
			 column2.put("sale_id", "SALE ID");
			 column2.put("sale_item_id", "SALE ITEM ID");
			 column2.put("total_price", "TOTAL PRICE");
			 column2.put("payment_received", "PAYMENT RECEIVED");
		     column2.put("payment_method", "PAYMENT METHOD");
		     column2.put("payment_sub_method", "PAYMENT SUB METHOD");
			 column2.put("sale_date", "SALE DATE");
			 column2.put("product_id", "PRODUCT ID");
			 column2.put("product_name", "PRODUCT NAME");
			 column2.put("category_id", "CATEGORY ID");
			 column2.put("category_name", "CATEGORY NAME");
			 column2.put("brand_id", "BRAND ID");
			 column2.put("brand_name", "BRAND NAME");
		        
		     Map<String, Object> pagination2 = new LinkedHashMap<>();
	         pagination2.put("currentPage", salesItems.getNumber() + 1);
	         pagination2.put("totalPages", salesItems.getTotalPages());
	         pagination2.put("pageSize", pageable.getPageSize());
	         pagination2.put("totalRecords", salesItems.getTotalElements());
		        
	         Map<String, Object> summary2 = new LinkedHashMap<>();
	         // Revenue and tax are summed over every item on the page, including items with no
	         // tax, which contribute zero tax.
	         summary2.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue.doubleValue()));
	         summary2.put("totalTaxCollected", MoneyUtils.truncateToTwoDecimals(totalTaxCollected.doubleValue()));
	         summary2.put("totalPaymentsReceived", MoneyUtils.truncateToTwoDecimals(totalPaid.doubleValue()));
			
			 Map<String, Object> paymentsResponseData = new LinkedHashMap<>();
			 paymentsResponseData.put("module", "financial");
			 paymentsResponseData.put("reportType", reportType);
			 paymentsResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
			 paymentsResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
			 
			 paymentsResponseData.put("reportData", reportData);
			 paymentsResponseData.put("column", column2);
			 paymentsResponseData.put("pagination", pagination2);
			 paymentsResponseData.put("summary", summary2);

			 return new ApiResponseStructure<>("Success", 200, "Data retrieved.", paymentsResponseData);
			 
		// Adds a per-item cost and profit to the fields of the payments report.
		case "profitabilityReport":

			if (salesRequest.getConditions() != null) {
	    		for (SalesRequest.Condition condition : salesRequest.getConditions()) {
	    			switch (condition.getOperator()) {
	    			case "equals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get(condition.getField()), condition.getValue()));
	    			case "greaterThan" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThan(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "lessThan" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThan(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "greaterThanOrEquals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.greaterThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			case "lessThanOrEquals" -> spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.lessThanOrEqualTo(root.get(condition.getField()), (Comparable) condition.getValue()));
	    			default -> {
	    				createLogger.createLogger("error", path, "POST", "", "");
	    				throw new IllegalArgumentException("Operator "+condition.getOperator()+" is not supported.");
	    			}
	    			}
	    		}
			}
			
			pageable = PageRequest.of(salesRequest.getPage() != null ? salesRequest.getPage().intValue() : 0, salesRequest.getSize() != null ? salesRequest.getSize().intValue() : 20);
			reportData = new ArrayList<>();
		    totalRevenue = BigDecimal.ZERO;
		    totalTaxCollected = BigDecimal.ZERO;
		    // A fresh set is needed here for the same reason as in the payments case, so that
		    // payment de-duplication starts empty for this report.
		    paidSaleIds = new HashSet<>();
		    
		    salesItems = salesItemRepository.findAll(spec, pageable);
		    
		    for (SalesItem item : salesItems) {

		            Tax tax = item.getTax_id() != null ? taxRepository.findById(item.getTax_id()).orElse(null) : null;
		            	BigDecimal gstAmount = tax != null ? BigDecimal.valueOf(item.getTotal_price())
		                        .multiply(tax.getRate()).divide(BigDecimal.valueOf(100)) : BigDecimal.ZERO;

		                Double paid = item.getSales().getTotal_paid_for_sale();

		                totalRevenue = totalRevenue.add(BigDecimal.valueOf(item.getTotal_price()));
		                totalTaxCollected = totalTaxCollected.add(gstAmount);
		                if (paid != null && paidSaleIds.add(item.getSales().getId())) {
		                    totalPaid = totalPaid.add(BigDecimal.valueOf(paid));
		                }
		                
		                // Cost is unit price times quantity, as in getKPIData.
		                BigDecimal totalCost = BigDecimal.valueOf(item.getUnit_price()).multiply(BigDecimal.valueOf(item.getQuantity()));

		                // Profit is the item's total price minus that cost; total 120 with unit
		                // price 50 and quantity 2 gives 20.
		                BigDecimal profitEarned = BigDecimal.valueOf(item.getTotal_price()).subtract(totalCost);

		                Map<String, Object> reportEntry = new LinkedHashMap<>();
		                reportEntry.put("sale_id", item.getSales().getId());
		                reportEntry.put("sale_item_id", item.getId());
		                reportEntry.put("total_price", MoneyUtils.truncateToTwoDecimals(item.getTotal_price()));
		                reportEntry.put("tax_amount", MoneyUtils.truncateToTwoDecimals(gstAmount.doubleValue()));
		                reportEntry.put("payment_received", paid != null ? MoneyUtils.truncateToTwoDecimals(paid.doubleValue()) : 0.0);
		                // The profit is stored as the raw BigDecimal, whereas the other money
		                // fields in the row are passed through MoneyUtils.truncateToTwoDecimals as
		                // doubles.
		                reportEntry.put("profit_earned", profitEarned);
		                
		                // Product fields are inserted before the payment and date fields here, so
		                // the row's key order differs from the order of column3; the column map,
		                // not the row, gives the column order.
		                if (item.getProduct_id() != null && "product".equals(item.getType())) {
	                   	     reportEntry.put("product_id", item.getProduct_id());
	                   	     reportEntry.put("product_name", productRepository.findProductNameById(Long.valueOf(item.getProduct_id()),tenantName));
	
	                   	     Long categoryId = productRepository.findCategoryIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
	                   	     reportEntry.put("category_id", categoryId);
	                   	     reportEntry.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));
	
	                   	     Long brandId = productRepository.findBrandIdByProductId(Long.valueOf(item.getProduct_id()), tenantName);
	                   	     reportEntry.put("brand_id", brandId);
	                   	     reportEntry.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
	                   	}
		                
		                String paymentMethod = item.getSales().getPayment_method();
		                String paymentSubMethod = item.getSales().getPayment_sub_method();

		                reportEntry.put("payment_method", (paymentMethod != null && !paymentMethod.isEmpty()) ? paymentMethod : "N/A");
		                reportEntry.put("payment_sub_method", (paymentSubMethod != null && !paymentSubMethod.isEmpty()) ? paymentSubMethod : "N/A");
		                
		                reportEntry.put("sale_date", String.valueOf(item.getCreated_at()));

		                reportData.add(reportEntry);
		    }

			Map<String, Object> column3 = new LinkedHashMap<>();
			column3.put("sale_id", "SALE ID");
			column3.put("sale_item_id", "SALE ITEM ID");
			column3.put("total_price", "TOTAL PRICE");
			column3.put("tax_amount", "TAX AMOUNT");
		    column3.put("payment_received", "PAYMENT RECEIVED");
		    column3.put("profit_earned", "PROFIT EARNED");
		    column3.put("payment_method", "PAYMENT METHOD");
		    column3.put("payment_sub_method", "PAYMENT SUB METHOD");
			column3.put("sale_date", "SALE DATE");
			column3.put("product_id", "PRODUCT ID");
			column3.put("product_name", "PRODUCT NAME");
			column3.put("category_id", "CATEGORY ID");
			column3.put("category_name", "CATEGORY NAME");
			column3.put("brand_id", "BRAND ID");
			column3.put("brand_name", "BRAND NAME");
		        
		     Map<String, Object> pagination3 = new LinkedHashMap<>();
	         pagination3.put("currentPage", salesItems.getNumber() + 1);
	         pagination3.put("totalPages", salesItems.getTotalPages());
	         pagination3.put("pageSize", pageable.getPageSize());
	         pagination3.put("totalRecords", salesItems.getTotalElements());
		        
	         // The summary holds revenue, tax and payment totals for the page; no total of profit
	         // is included.
	         Map<String, Object> summary3 = new LinkedHashMap<>();
	         summary3.put("totalRevenue", MoneyUtils.truncateToTwoDecimals(totalRevenue.doubleValue()));
	         summary3.put("totalTaxCollected", MoneyUtils.truncateToTwoDecimals(totalTaxCollected.doubleValue()));
	         summary3.put("totalPaymentsReceived", MoneyUtils.truncateToTwoDecimals(totalPaid.doubleValue()));
			
			 Map<String, Object> profitabilityResponseData = new LinkedHashMap<>();
			 profitabilityResponseData.put("module", "financial");
			 profitabilityResponseData.put("reportType", reportType);
			 profitabilityResponseData.put("startDate", String.valueOf(salesRequest.getStartDate()));
			 profitabilityResponseData.put("endDate", String.valueOf(salesRequest.getEndDate()));
			 
			 profitabilityResponseData.put("reportData", reportData);
			 profitabilityResponseData.put("column", column3);
			 profitabilityResponseData.put("pagination", pagination3);
			 profitabilityResponseData.put("summary", summary3);

			 return new ApiResponseStructure<>("Success", 200, "Data retrieved.", profitabilityResponseData);

		// An unrecognised report type is logged and answered with a 400 structure rather than an
		// exception.
		default:
			createLogger.createLogger("error", path, "POST", "Invalid report type provided.", "");
	    	return new ApiResponseStructure<>("Error", 400, "Invalid report type provided.",new HashMap<>());}
	}
}
