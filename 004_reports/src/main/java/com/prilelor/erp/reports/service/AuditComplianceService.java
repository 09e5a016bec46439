/*
 * Builds audit and compliance reports for one tenant, whose name is read from the caller's
 * Authorization header on each call. getKPIData rolls a date range into four headline figures: how
 * many products' stock differs from purchases minus sales, how many purchase orders were
 * fulfilled, and the percentages of orders and of prescriptions fulfilled.
 * getAuditComplianceReport returns one page of a row-level report chosen by name, wrapped with
 * column labels, pagination figures and the requested range. Both methods widen dates to whole
 * days and answer missing dates with a 400 code and a log entry rather than an exception;
 * getAuditComplianceReport does the same for an unknown report type.
 */
package com.prilelor.erp.reports.service;

import com.prilelor.erp.reports.model.purchase.GRNItem;
import com.prilelor.erp.reports.model.purchase.Purchase;
import com.prilelor.erp.reports.model.sales.PrescriptionItem;
import com.prilelor.erp.reports.model.sales.Prescriptions;
import com.prilelor.erp.reports.model.sales.SalesItem;
import com.prilelor.erp.reports.repository.inventories.InventoryRepository;
import com.prilelor.erp.reports.repository.product.BrandRepository;
import com.prilelor.erp.reports.repository.product.CategoryRepository;
import com.prilelor.erp.reports.repository.product.ProductRepository;
import com.prilelor.erp.reports.repository.purchase.GRNItemRepository;
import com.prilelor.erp.reports.repository.purchase.PurchaseRepository;
import com.prilelor.erp.reports.repository.sales.PrescriptionItemRepository;
import com.prilelor.erp.reports.repository.sales.PrescriptionsRepository;
import com.prilelor.erp.reports.repository.sales.SalesItemRepository;
import com.prilelor.erp.reports.repository.sales.SalesRepository;
import com.prilelor.erp.reports.requestmodel.SalesRequest;
import com.prilelor.erp.reports.utility.ApiResponseStructure;
import com.prilelor.erp.reports.utility.CreateLogger;
import com.prilelor.erp.reports.utility.JwtRequestUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * All fields are injected collaborators or constants, and each call works only on local variables,
 * so no report state carries over between calls.
 */
@Service
public class AuditComplianceService {
	
	@Autowired
	private  GRNItemRepository grnItemRepository;
	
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
	private InventoryRepository inventoryRepository;
	
	@Autowired
	private PurchaseRepository purchaseRepository;
	
	@Autowired
	private JwtRequestUtils jwtRequestUtils;
	
	/**
	 * Spring injects a proxy that resolves to the request being served on the calling thread, so
	 * getHeader reads the current call's Authorization header.
	 */
	@Autowired
	private HttpServletRequest httpServletRequest;
	
	@Autowired
	private RestTemplate restTemplate;
	
	@Value("${encounter.api}")
	private String encounterApiUrl;
	
	@Autowired
	private CreateLogger createLogger;
	
	/**
	 * Path written into every log entry this class creates, for both methods.
	 */
	private static final String path = "/reports/audit-compliance";
		
	/**
	 * Returns the KPI map for the tenant over fromDate to toDate, both days included, computing
	 * every figure afresh on each call. Both dates must be non-null, otherwise the else branch
	 * answers with code 400 and an empty map.
	 */
	public ApiResponseStructure<Map<String, Object>> getKPIData(LocalDate fromDate,LocalDate toDate){
		// The incoming Authorization header is copied into a fresh HttpHeaders because the JWT
		// helper reads the tenant from that type; every later query is filtered by this tenant
		// name.
		HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);
		if (fromDate != null && toDate != null) {
			LocalDateTime fromDateTime = fromDate.atStartOfDay();
			// The range runs from midnight of fromDate to the last instant of toDate, so a date D
			// ends at D 23:59:59.999999999.
			LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);	
			
			// Percentages on a 0 to 100 scale, left at 0.0 when the range holds no orders or no
			// prescriptions.
			Double totalPurchaseOrderCompliance = 0.0;
			Double totalPrescriptionCompliance = 0.0;
			
			// Filled from inside the forEach lambda, so it stays one list mutated in place, since
			// a lambda can only use effectively final locals.
			List<Map<String, Object>> discrepancies = new ArrayList<>();
			
			// Each row is an Object array whose first cell is the product id and second the stock
			// on hand; both go through toString, so the cells must print as plain integers or the
			// parse throws NumberFormatException.
			List<Object[]> inventoryList =  inventoryRepository.findAllInventoriesByDateRange(fromDateTime, toDateTime, tenantName);
		
			inventoryList.forEach(inventory ->{
				Long productId = Long.valueOf(inventory[0].toString());
				Integer actualStock = Integer.parseInt(inventory[1].toString());
				
				// Two more queries run per inventory row, so the query count grows with the number
				// of products in the range.
				List<GRNItem> purchasedStockItems = grnItemRepository.getTotalPurchasedQuantity(fromDateTime,toDateTime,tenantName,productId);
				List<SalesItem> soldStockItems = salesItemRepository.findSalesItemsByDateRangeAndProductId(fromDateTime, toDateTime, tenantName, productId);
				
				// Expected stock counts only movement inside the range with no opening balance:
				// for example, 50 received on goods receipt lines minus 20 sold gives 30.
				Integer purchasedStock= purchasedStockItems.stream().mapToInt(GRNItem::getQuantity).sum();
				Integer soldStock= soldStockItems.stream().mapToInt(SalesItem::getQuantity).sum();
			
				Integer expectedStock = purchasedStock-soldStock;
				
				// Integer.equals compares values, so large boxed counts still compare correctly;
				// with actual 28 and expected 30 the entry records a discrepancy of 28 - 30 = -2.
				if (!actualStock.equals(expectedStock)) {
	                Map<String, Object> discrepancy = new LinkedHashMap<>();                  
	                discrepancy.put("product_id", productId);   
	                discrepancy.put("actual_stock", actualStock);                
	                discrepancy.put("expected_stock", expectedStock);
	                int discrepancyValue = actualStock - expectedStock;
	                discrepancy.put("discrepancy", discrepancyValue);                
	                discrepancies.add(discrepancy);	              
	            }			
				
			});   
			
			// Fulfilled orders come from a repository query, while the total below comes from a
			// Specification on tenant and created_at; the percentage divides the first count by
			// the second.
			List<Purchase> getFulfilledPurchaseOrders = purchaseRepository.findFulfilledPurchaseOrders(fromDateTime, toDateTime, tenantName);
			
			// total order created
			Specification<Purchase> spec = Specification.where(null);
	        // Specification.where(null) gives an empty specification, so each and() adds exactly
	        // one predicate; the intersection cast with Serializable makes the lambda
	        // serializable.
	        spec = spec.and((Specification<Purchase> & Serializable) (root, query, criteriaBuilder) ->
	            criteriaBuilder.equal(root.get("tenant"), tenantName));        
	        spec = spec.and((Specification<Purchase> & Serializable) (root, query, criteriaBuilder) ->
	            criteriaBuilder.between(root.get("created_at"), fromDateTime, toDateTime));
	        
	    	List<Purchase> totalOrders = purchaseRepository.findAll(spec);
	    	// The size check avoids dividing by zero; for example, 3 fulfilled of 4 created gives
	    	// 3 / 4 * 100 = 75.0.
	    	totalPurchaseOrderCompliance = (totalOrders.size()>0) ? (((double) getFulfilledPurchaseOrders.size()/totalOrders.size())*100) : 0.0;
	        
			List<Prescriptions> prescriptions = prescriptionsRepository.findPrescriptionsWithItems(fromDateTime, toDateTime, tenantName);
			
			// Distinct product ids across all prescribed items limit the sales lookup to products
			// that appear on some prescription in the range.
			List<String> prescriptionProductIds = prescriptions.stream()
		            .flatMap(p -> p.getPrescription_items().stream())
		            .map(PrescriptionItem::getProduct_id)
		            .distinct()
		            .collect(Collectors.toList());
			
			List<SalesItem> matchingSalesItems = salesItemRepository.findSalesItemsByProductIdsAndDateRange(fromDateTime, toDateTime, tenantName, prescriptionProductIds);
			
			int totalPrescriptions = prescriptions.size();
	        // A prescription counts as fulfilled when each of its items has some single sales item
	        // for the same product with at least the prescribed quantity. Sales rows are neither
	        // summed nor tied to the prescription, so one sale can satisfy several prescriptions.
	        // A prescription with no items passes, because allMatch on an empty stream is true.
	        int fulfilledPrescriptions = (int) prescriptions.stream()
	                .filter(p -> p.getPrescription_items().stream()
	                        .allMatch(pi -> matchingSalesItems.stream()
	                                .anyMatch(si -> si.getProduct_id().equals(pi.getProduct_id()) &&
	                                        si.getQuantity() >= pi.getQuantity())))
	                .count();
	        
	        // For example, 2 fulfilled of 5 prescriptions gives 2 / 5 * 100 = 40.0; zero
	        // prescriptions gives 0.0.
	        totalPrescriptionCompliance = (totalPrescriptions>0) ? (((double) fulfilledPrescriptions/totalPrescriptions)*100) : 0.0;
			
			
			Map<String, Object> auditComplianceData = new LinkedHashMap<>();
			
			// Only counts go out: the discrepancy list's size and the fulfilled order count, both
			// as long values. LinkedHashMap keeps the keys in insertion order.
			auditComplianceData.put("total_inventory_discrepancies", discrepancies.stream().count());
			auditComplianceData.put("fulfilled_purchase_orders", getFulfilledPurchaseOrders.stream().count());
			auditComplianceData.put("total_purchase_order_compliance", totalPurchaseOrderCompliance);
			auditComplianceData.put("total_prescription_compliance", totalPrescriptionCompliance);
			return new ApiResponseStructure<>("Success",200,"Data retrieved.",auditComplianceData);
		}else {
			// Logged as a GET with an empty last argument; the caller gets the 400 code inside the
			// ApiResponseStructure rather than an exception.
			createLogger.createLogger("error", path, "GET", "Please provide start-date and end-date with valid dates.","");		
			return new ApiResponseStructure<>("Failure",HttpStatus.BAD_REQUEST.value(),"Please provide start-date and end-date with valid dates.",Collections.emptyMap());
		}
				
		
	}
	
	
	/**
	 * Builds one page of the report named by reportType for the tenant. salesRequest supplies the
	 * date range, both days included, plus an optional zero-based page and size. Missing dates or
	 * an unknown type yield an Error response with code 400 instead of data.
	 */
	public ApiResponseStructure<Map<String, Object>> getAuditComplianceReport(SalesRequest salesRequest,String reportType) {
		HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        String tenantName = jwtRequestUtils.getTenantNameFromHeaders(headers);
        if (salesRequest.getStartDate() != null && salesRequest.getEndDate() != null) {		
        Specification<SalesItem> spec = Specification.where(null);
        spec = spec.and((Specification<SalesItem> & Serializable) (root, query, criteriaBuilder) ->
            criteriaBuilder.equal(root.get("tenant"), tenantName));

        LocalDate fromDate = salesRequest.getStartDate();
        LocalDate toDate = salesRequest.getEndDate();

        LocalDateTime fromDateTime = fromDate.atStartOfDay();
        // Same whole-day widening as getKPIData: from midnight of the start date to the last
        // instant of the end date.
        LocalDateTime toDateTime = toDate.atTime(LocalTime.MAX);
        
    	// PageRequest.of rejects a negative page or a size below 1 with IllegalArgumentException,
    	// which is not caught here.
    	Pageable pageable = PageRequest.of(
    	        (salesRequest.getPage() != null) ? salesRequest.getPage() : 0, // Default to page 0 if null
    	        (salesRequest.getSize() != null) ? salesRequest.getSize() : 20 // Default size to 20 if null
    	    );
  
        // Matching is exact and case-sensitive, and a null reportType throws NullPointerException
        // at the switch instead of reaching default.
        switch (reportType) {
        
	        // Uses the same expected-stock rule as getKPIData, but over one page of inventory rows
	        // and with product, category and brand details added.
	        case "inventoryAudit": {
	        	
	        	List<Map<String, Object>> discrepancies = new ArrayList<>();
				
				Page<Object[]> inventoryList =  inventoryRepository.findInventoriesByDateRange(pageable,fromDateTime, toDateTime, tenantName);
			
				// Only mismatched products from this page become rows. So reportData can be
				// shorter than pageSize, even empty, while totalRecords counts every inventory row
				// the query matched.
				inventoryList.forEach(inventory ->{
					Long productId = Long.valueOf(inventory[0].toString());
					Integer actualStock = Integer.parseInt(inventory[1].toString());
					
					List<GRNItem> purchasedStockItems = grnItemRepository.getTotalPurchasedQuantity(fromDateTime,toDateTime,tenantName,productId);
					List<SalesItem> soldStockItems = salesItemRepository.findSalesItemsByDateRangeAndProductId(fromDateTime, toDateTime, tenantName, productId);
					
					Integer purchasedStock= purchasedStockItems.stream().mapToInt(GRNItem::getQuantity).sum();
					Integer soldStock= soldStockItems.stream().mapToInt(SalesItem::getQuantity).sum();
				
					Integer expectedStock = purchasedStock-soldStock;
					
					if (!actualStock.equals(expectedStock)) {
		                Map<String, Object> discrepancy = new LinkedHashMap<>();                  
		                discrepancy.put("product_id", productId);
		                // Each mismatch costs five more tenant-scoped lookups, and the category
		                // and brand ids found here feed the two name lookups.
		                discrepancy.put("product_name", productRepository.findProductNameById(productId, tenantName));
		                Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
		            	Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
		            	
		            	discrepancy.put("category_id", categoryId);
		            	
		            	discrepancy.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));
		            	
		            	discrepancy.put("brand_id", brandId);
		            	
		            	discrepancy.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
		                discrepancy.put("inventory_quantity", actualStock);                
		                // received_quantity carries the expected stock, purchases minus sales, not
		                // the received total alone.
		                discrepancy.put("received_quantity", expectedStock);
		                int discrepancyValue = actualStock - expectedStock;
		                discrepancy.put("discrepancy", discrepancyValue);                
		                discrepancies.add(discrepancy);	              
		            }			
					                 
				});
				
				// Keys match the keys of each reportData row, in the same order, and values are
				// the display labels.
				Map<String, Object> column = new LinkedHashMap<>();
				
				column.put("product_id", "PRODUCT ID");
				column.put("product_name", "PRODUCT NAME");
				column.put("category_id", "CATEGORY ID");
				column.put("category_name", "CATEGORY NAME");
				column.put("brand_id", "BRAND ID");
				column.put("brand_name", "BRAND NAME");
				column.put("inventory_quantity", "INVENTORY QUANTITY");
				column.put("received_quantity", "RECEIVED QUANTITY");
				column.put("discrepancy", "DISCREPANCY");        	
				
				Map<String, Object> pagination = new LinkedHashMap<>();
	        	// currentPage is one-based, so the request's page 0 reports as 1; pageSize echoes
	        	// the size used for the query.
	        	pagination.put("currentPage", inventoryList.getNumber() + 1); // Current page
	        	pagination.put("totalPages", inventoryList.getTotalPages());  // Total pages
	        	pagination.put("pageSize", pageable.getPageSize());            // Actual page size used
	        	pagination.put("totalRecords", inventoryList.getTotalElements()); // Total records
				
				// The envelope has the same keys in all three report types: module, type, ISO
				// yyyy-MM-dd dates from LocalDate.toString, rows, column labels and pagination.
				Map<String, Object> salesData = new LinkedHashMap<>();				
				salesData.put("module", "audit-compliance");
				salesData.put("reportType", reportType);
				salesData.put("startDate", String.valueOf(fromDate));
				salesData.put("endDate", String.valueOf(toDate));
				salesData.put("reportData", discrepancies);
				salesData.put("column", column);
				salesData.put("pagination", pagination);

				return new ApiResponseStructure<>("Success",200,"Data retrieved.",salesData);
	            
	        }
        	                    
            // Each row is read by position: product id, ordered quantity, received quantity and a
            // compliance status, the last passed on as the query returns it.
            case "purchaseOrderCompliance": {
                // Fetch purchase order compliance within date range
                Page<Object[]> complianceResults = purchaseRepository.findPurchaseOrderCompliance(pageable,fromDateTime, toDateTime, tenantName);

                       
                List<Map<String, Object>> purchaseOrderCompliance = new ArrayList<>();
                
                purchaseOrderCompliance = complianceResults.stream()
                		.map(result -> {
                			Map<String, Object> complianceData = new LinkedHashMap<>();
                			// product_id keeps the raw cell, while the lookups use the value
                			// converted to Long.
                			complianceData.put("product_id", result[0]);
                			Long productId = Long.valueOf(result[0].toString());
                			complianceData.put("product_name", productRepository.findProductNameById(productId, tenantName));
                			
                			Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
                			Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
                			
                			complianceData.put("category_id", categoryId);
                			
                			complianceData.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));
                			
                			complianceData.put("brand_id", brandId);
                			
                			complianceData.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
                			
                			complianceData.put("ordered_quantity", result[1]);
                			complianceData.put("received_quantity", result[2]);
                			complianceData.put("compliance_status", result[3]);
                			
                			// Percentage is received over ordered, so 30 of 40 gives 75.0 and 50
                			// of 40 gives 125.0; it is 0.0 when ordered is zero or negative. Both
                			// cells must print as plain integers, or parseInt throws
                			// NumberFormatException.
                			Integer orderedQuantity = Integer.parseInt(result[1].toString());
                			Integer receivedQuantity = Integer.parseInt(result[2].toString());
                			double compliancePercentage = (orderedQuantity > 0) 
                			    ? ((double) receivedQuantity / orderedQuantity) * 100
                			    : 0.0;

                			complianceData.put("compliance_percentage", compliancePercentage);
                		    
                		    return complianceData;
                		})
                		.collect(Collectors.toList());
                
                
                Map<String, Object> columns = new LinkedHashMap<>();
                
                columns.put("product_id", "PRODUCT ID");
                columns.put("product_name", "PRODUCT NAME");
                columns.put("category_id", "CATEGORY ID");
                columns.put("category_name", "CATEGORY NAME");
                columns.put("brand_id", "BRAND ID");
                columns.put("brand_name", "BRAND NAME");
                columns.put("ordered_quantity", "ORDERED QUANTITY");
                columns.put("received_quantity", "RECEIVED QUANTITY");
                columns.put("compliance_status", "COMPLIANCE STATUS");
                columns.put("compliance_percentage", "COMPLIANCE PERCENTAGE");
                
                Map<String, Object> paginations = new LinkedHashMap<>();
                // Same one-based page numbering and totals as the inventory report.
                paginations.put("currentPage", complianceResults.getNumber() + 1); // Current page
                paginations.put("totalPages", complianceResults.getTotalPages());  // Total pages
                paginations.put("pageSize", pageable.getPageSize());            // Actual page size used
                paginations.put("totalRecords", complianceResults.getTotalElements());
                
                Map<String, Object> purchaseData = new LinkedHashMap<>();				
                purchaseData.put("module", "audit-compliance");
                purchaseData.put("reportType", reportType);
                purchaseData.put("startDate", String.valueOf(fromDate));
                purchaseData.put("endDate", String.valueOf(toDate));
                purchaseData.put("reportData", purchaseOrderCompliance);
                purchaseData.put("column", columns);
                purchaseData.put("pagination", paginations);

                return new ApiResponseStructure<>("Success",200,"Data retrieved.",purchaseData);
            }
            
            // Rows carry five cells: an id, prescribed quantity, sold quantity, status and a type
            // tag.
            case "prescriptionCompliance": {
                // Fetch prescription compliance within date range
            	Page<Object[]> prescriptionComplianceResults = prescriptionsRepository.findCompliantPrescriptions(pageable,fromDateTime, toDateTime, tenantName);
            
                       
                List<Map<String, Object>> prescriptionCompliance = new ArrayList<>();
                
                prescriptionCompliance = prescriptionComplianceResults.stream()
                		.map(result -> {
                			Map<String, Object> complianceData = new LinkedHashMap<>();
                			 // Only rows tagged exactly "product" get product, category and brand
                			 // fields, so other rows omit those keys even though the column map
                			 // lists them.
                			 if("product".equals(result[4])) {
                				 Long productId = Long.valueOf(result[0].toString());
                				 complianceData.put("product_id", productId);
                				 complianceData.put("product_name", productRepository.findProductNameById(productId, tenantName));
                				 Long categoryId = productRepository.findCategoryIdByProductId(productId, tenantName);
                     	
                				 Long brandId = productRepository.findBrandIdByProductId(productId, tenantName);
                     	
                				 complianceData.put("category_id", categoryId);
                				 complianceData.put("category_name", categoryRepository.findCategoryNameById(categoryId, tenantName));
                				 complianceData.put("brand_id", brandId);
                				 complianceData.put("brand_name", brandRepository.findBrandNameById(brandId, tenantName));
                		    }
                			
                			
                			// Quantities are converted to Integer and the status to its string
                			// form here; a null cell throws NullPointerException.
                			complianceData.put("prescribed_quantity", Integer.parseInt(result[1].toString()));
                			complianceData.put("sale_quantity", Integer.parseInt(result[2].toString()));
                			complianceData.put("compliance_status", result[3].toString());
                			
                			// Percentage is sold over prescribed: for example, 3 sold of 4
                			// prescribed gives 75.0, and it is 0.0 when the prescribed quantity is
                			// zero or negative.
                			Integer prescripedQuantity = Integer.parseInt(result[1].toString());
                			Integer saledQuantity = Integer.parseInt(result[2].toString());
                			double compliancePercentage = (prescripedQuantity > 0) 
                			    ? ((double) saledQuantity / prescripedQuantity) * 100
                			    : 0.0;

                			complianceData.put("compliance_percentage", compliancePercentage);
                            
                            return complianceData;
                        }).collect(Collectors.toList());
                
                // Labels cover the product fields for every row, whether or not that row was
                // tagged "product".
                Map<String, Object> columnss = new LinkedHashMap<>();
                
                columnss.put("product_id", "PRODUCT ID");
                columnss.put("product_name", "PRODUCT NAME");
                columnss.put("category_id", "CATEGORY ID");
                columnss.put("category_name", "CATEGORY NAME");
                columnss.put("brand_id", "BRAND ID");
                columnss.put("brand_name", "BRAND NAME");
                columnss.put("prescribed_quantity", "PRESCRIBED QUANTITY");
                columnss.put("sale_quantity", "SALE QUANTITY");
                columnss.put("compliance_status", "COMPLIANCE STATUS");
                columnss.put("compliance_percentage", "COMPLIANCE PERCENTAGE");
                
                Map<String, Object> paginationss = new LinkedHashMap<>();
                paginationss.put("currentPage", prescriptionComplianceResults.getNumber() + 1); // Current page
                paginationss.put("totalPages", prescriptionComplianceResults.getTotalPages());  // Total pages
                paginationss.put("pageSize", pageable.getPageSize());            // Actual page size used
                paginationss.put("totalRecords", prescriptionComplianceResults.getTotalElements());

                
                // Same envelope as the other two report types, with this page's rows under
                // reportData.
                Map<String, Object> prescriptionData = new LinkedHashMap<>();				
                prescriptionData.put("module", "audit-compliance");
                prescriptionData.put("reportType", reportType);
                prescriptionData.put("startDate", String.valueOf(fromDate));
                prescriptionData.put("endDate", String.valueOf(toDate));
                prescriptionData.put("reportData", prescriptionCompliance);
                prescriptionData.put("column", columnss);
                prescriptionData.put("pagination", paginationss);

                return new ApiResponseStructure<>("Success",200,"Data retrieved.",prescriptionData);
            }
            
            // Reached for any non-null name other than the three cases above; it is logged as a
            // POST with the tag "runtime".
            default:
            	createLogger.createLogger("error", path, "POST", "Invalid report type provided.", "runtime");
                return new ApiResponseStructure<>("Error",400,"Invalid report type provided.",new HashMap<>());
        }
        } else {
        	// The date check runs before the switch, so missing dates are reported even when
        	// reportType is also invalid or null.
        	createLogger.createLogger("error", path, "POST", "Both 'startDate' and 'endDate' must be provided.","");        
        	return new ApiResponseStructure<>("Error",HttpStatus.BAD_REQUEST.value(),"Both 'startDate' and 'endDate' must be provided.",new HashMap<>());
        }
		
	}
	

}
