/*
 * Serves the prescription REST endpoints: create, fetch one, page through many, and delete a
 * single item. Each endpoint first checks a sales permission through PermissionHelper and logs its
 * outcome through CreateLogger. Reads go through PrescriptionService and then
 * preparePrescriptionsResponse. That method turns each entity into an ordered map and enriches it
 * with calls to the encounter, patient, product, inventory, service, package and room APIs, all
 * sharing one request entity built from JwtRequestUtils headers. Only items whose is_sale flag is
 * exactly false are reported, and a prescription left with none becomes null. Exceptions thrown
 * inside an endpoint are caught there and returned as an ApiResponseStructure error body.
 */
package com.prilelor.erp.sales.controller;

import com.prilelor.erp.sales.document.PrescriptionSwagger;
import com.prilelor.erp.sales.model.Prescriptions;
import com.prilelor.erp.sales.requestmodel.PrescriptionsRequest;
import com.prilelor.erp.sales.service.PrescriptionService;
import com.prilelor.erp.sales.utility.ApiResponseStructure;
import com.prilelor.erp.sales.utility.CreateLogger;
import com.prilelor.erp.sales.utility.JwtRequestUtils;
import com.prilelor.erp.sales.utility.MoneyUtils;
import com.prilelor.erp.sales.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/api/prescriptions")
@Tag(name = "Prescriptions APIs", description = "API for managing Prescriptions and Prescription Items")
@PrescriptionSwagger.GlobalErrorResponse
public class PrescriptionsController {

    @Autowired
    private PrescriptionService prescriptionService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Each of these remote base URLs is joined to an id by plain string concatenation in
     * preparePrescriptionsResponse, so the configured value must end exactly where the id belongs.
     */
    @Value("${product.api}")
    private String productAPI;

    /**
     * The inventory URL gets the product id and then "&page=1&size=1000" appended, so this value
     * must already end inside a query string whose last parameter takes the id.
     */
    @Value("${inventory.api}")
    private String inventoryAPI;

    @Value("${service.api}")
    private String serviceAPI;
    
    @Value("${package.api}")
    private String packageAPI;
    
    @Value("${encounter.api}")
    private String encounterAPI;
    
    @Value("${patient.api}")
    private String patientAPI;
    
    /**
     * Unlike the other URLs, the room URL gets no id appended; a fixed query for up to 1000
     * admission rooms is added instead, and matching against the item happens locally.
     */
    @Value("${room.api}")
    private String roomAPI;
    
    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Label passed as the path argument to every CreateLogger call in this controller; it is
     * shorter than the mapped /api/prescriptions.
     */
    private static final String path = "/prescriptions";

    /**
     * Create a new Prescription with its items
     */
    @PrescriptionSwagger.CreatePrescriptionOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Prescriptions>> createPrescription(@RequestBody PrescriptionsRequest prescriptionRequest) {
        try {
            // Creating and deleting both require create-sales; the two read endpoints require
            // view-sales.
            if (!permissionHelper.hasPermission("create-sales")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                                     .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),"Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Any exception from the service, including validation failures, lands in the catch
            // below and becomes a 400 whose message is the exception message.
            Prescriptions createdPrescription = prescriptionService.createPrescription(prescriptionRequest);
            
            ApiResponseStructure<Prescriptions> response = new ApiResponseStructure<>("success", HttpStatus.CREATED.value(),"Prescription created successfully", createdPrescription);   
			createLogger.createLogger("application", path, "POST", "Prescription created successfully", "");
			return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (Exception e) {
        	createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Get a Prescription by ID
     */
    @PrescriptionSwagger.GetPrescriptionByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getPrescriptionById(@PathVariable Long id) {
        try {
        	if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                                     .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),"Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // If none of a found prescription's items has is_sale set to false,
            // preparePrescriptionsResponse returns null, and this endpoint still answers 200 with
            // null data.
            Optional<Prescriptions> prescriptionOptional = prescriptionService.getPrescription(id);
            if (prescriptionOptional.isPresent()) {
            	 Prescriptions prescriptionData = prescriptionOptional.get();
                 Map<String, Object> data = preparePrescriptionsResponse(prescriptionData);
                 
                 ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Prescription retrieved successfully", data);
                 createLogger.createLogger("application", path, "GET", "Prescription retrieved successfully","");         
          	     return ResponseEntity.ok(response);
            } else {
            	createLogger.createLogger("error", path, "GET", "Prescription not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(),"Prescription not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Get all Prescriptions with pagination and filtering
     */
    @PrescriptionSwagger.GetAllPrescriptionsOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllPrescriptions(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "patient_id", required = false) String patient_id,
            @RequestParam(value = "encounter_id", required = false) String encounter_id) {

        try {
        	if (!permissionHelper.hasPermission("view-sales")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                                     .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),"Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            Page<Prescriptions> prescriptionPage = prescriptionService.getAllPrescriptions(page, size, patient_id, encounter_id);

            // Prepare pagination details based on actual pageable data
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data page numbers start at 0, so adding 1 reports the page in the same
            // 1-based form the page parameter uses.
            pagination.put("current_page", prescriptionPage.getNumber() + 1);
            pagination.put("per_page", prescriptionPage.getSize());
            // Totals come from the service page before the null filter below, so they count
            // prescriptions that may not appear in items.
            pagination.put("total", prescriptionPage.getTotalElements());
            pagination.put("last_page", prescriptionPage.getTotalPages());

            // Next and Previous Page URLs based on available pages
            String filters = (patient_id != null ? "&patient_id=" + patient_id : "") + (encounter_id != null ? "&encounter_id=" + encounter_id : "");
            // Links rebuild the query from the request values and keep filters only when supplied.
            // For page=2, size=10, patient_id=7 the next link is
            // /api/prescriptions?page=3&size=10&patient_id=7, and the previous link uses page=1.
            pagination.put("next_page_url", prescriptionPage.hasNext() ? "/api/prescriptions?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", prescriptionPage.hasPrevious() ? "/api/prescriptions?page=" + (page - 1) + "&size=" + size + filters : null);

            // Prepare column information
            Map<String, String> columns = new LinkedHashMap<>();
            // The insertion order of this LinkedHashMap is the order in which the column headers
            // are serialized.
            columns.put("id", "ID");
            columns.put("patient_id", "PATIENT ID");
            columns.put("doctor_id", "DOCTOR ID");
            columns.put("encounter_id", "ENCOUNTER ID");
            columns.put("date", "DATE");
            columns.put("created_by", "CREATED BY");
            columns.put("tenant", "TENANT");
            columns.put("created_at", "CREATED AT");

            // Map prescription data; prescriptions without open items are dropped
            List<Map<String, Object>> prescriptionItems = prescriptionPage.getContent()
                    .stream()
                    .map(this::preparePrescriptionsResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Prepare final data structure
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", prescriptionItems);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(),"Prescriptions retrieved successfully", data);
            createLogger.createLogger("application", path, "GET", "Prescriptions retrieved successfully","");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
        	createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(),e.getMessage(), null));
        }
    }
    /**
     * Builds the response map for one prescription, or returns null when no item has is_sale set
     * exactly to false. The number of remote calls grows with the kept items, because product,
     * service, package and bed items each trigger their own lookups after the two per-prescription
     * calls.
     */
    private Map<String, Object> preparePrescriptionsResponse(Prescriptions prescriptionsData) {
    	HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> entity = new HttpEntity<>(headers);
    	
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", prescriptionsData.getId());
        data.put("patient_id", prescriptionsData.getPatient_id());
        data.put("doctor_id", prescriptionsData.getDoctor_id());
        data.put("encounter_id", prescriptionsData.getEncounter_id());
        data.put("custom_encounter_id", prescriptionsData.getCustom_encounter_id());
        
        
        try {
        	 // The encounter response body must contain a data object. Its patient_name and
        	 // practitioner_name are copied, and a missing data object gives "-" placeholders.
        	 Map<String, Object> encounterData = restTemplate.exchange(encounterAPI + prescriptionsData.getEncounter_id(), HttpMethod.GET, entity, Map.class).getBody();
             Map<String, Object> encounterItem = (Map<String, Object>) encounterData.get("data");

             if (encounterItem != null) {
                 // Populate encounter details
            	 data.put("patient_name", encounterItem.get("patient_name"));
            	 data.put("practitioner_name", encounterItem.get("practitioner_name"));  
             } else {
            	// Fallback if encounter was not found
            	 data.put("patient_name", "-");
            	 data.put("practitioner_name", "-");
             }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            // Only 404 and 500 from the encounter service are treated as absent data. Any other
            // HTTP error status is rethrown and ends as a 400 from the calling endpoint.
            if (e.getStatusCode().value() == 500 || e.getStatusCode().value() == 404) {
            	data.put("patient_name", "-");
            	data.put("practitioner_name", "-");
            } else {
                throw e;
            }
        }
        
        try {
            // Make API call to get patient details by patient ID
        	 Map<String, Object> patientData = restTemplate.exchange(patientAPI + prescriptionsData.getPatient_id(), HttpMethod.GET, entity, Map.class).getBody();
             Map<String, Object> patientItem = (Map<String, Object>) patientData.get("data");

             if (patientItem != null) {
            	 data.put("customer_name", patientItem.get("name"));
            	 data.put("customer_mobile", patientItem.get("contact_mobile_number"));
            	 data.put("customer_email", patientItem.get("contact_email_id"));
            	 data.put("customer_dob", patientItem.get("date_of_birth"));
            	 data.put("customer_gender", patientItem.get("gender"));
            	        	 
            	 // getOrEmpty prefixes each present part with ", " and skips nulls. For
            	 // contact_address "12 Main St", a null city and contact_state "KA", this gives ",
            	 // 12 Main St, KA", which cleanAddress turns into "12 Main St, KA".
            	 String address = getOrEmpty(patientItem.get("contact_address")) +
            			 		  getOrEmpty(patientItem.get("contact_city")) +
            			 		  getOrEmpty(patientItem.get("contact_district")) +
            			 		  getOrEmpty(patientItem.get("contact_state")) +
            			 		  getOrEmpty(patientItem.get("contact_country")) +
            			 		  getOrEmpty(patientItem.get("contact_postal_code"));
            	 data.put("customer_address", cleanAddress(address));               
             } else {
            	// Fallback if patient was not found
            	 data.put("customer_name", "-");
            	 data.put("customer_mobile", "-");
            	 data.put("customer_email", "-");
            	 data.put("customer_dob", "-");
            	 data.put("customer_address", "-");
            	 data.put("customer_gender", "-");
             }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            if (e.getStatusCode().value() == 500 || e.getStatusCode().value() == 404) {
            	data.put("customer_name", "-");
           	 	data.put("customer_mobile", "-");
           	 	data.put("customer_email", "-");
           	 	data.put("customer_dob", "-");
           	 	data.put("customer_address", "-");
           	 	data.put("customer_gender", "-");
            } else {
                throw e;
            }
        }

        // String.valueOf turns a null date or created_at into the text "null" rather than leaving
        // the value null.
        data.put("date", String.valueOf(prescriptionsData.getDate()));
        data.put("created_by", prescriptionsData.getCreated_by());
        data.put("tenant", prescriptionsData.getTenant());
        data.put("created_at", String.valueOf(prescriptionsData.getCreated_at()));

        // Boolean.FALSE.equals keeps only items whose is_sale is exactly false; items with true or
        // null are left out of the response.
        List<Map<String, Object>> prescriptionItemsData = prescriptionsData.getPrescription_items().stream()
                .filter(item -> Boolean.FALSE.equals(item.getIs_sale()))
                .map(item -> {
                    Map<String, Object> itemData = new LinkedHashMap<>();
                    itemData.put("id", item.getId());
                    itemData.put("type", item.getType());
                    itemData.put("product_id", item.getProduct_id());

                    // Product items need both a product id and type "product". The first entry in
                    // the product API's data.items supplies the name, brand, category, tax, and
                    // selling_price as unit_price; an empty list leaves those keys absent.
                    if (item.getProduct_id() != null && "product".equals(item.getType())) {
                    	try {
                    		 Map<String, Object> productData = restTemplate.exchange(productAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                             List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) productData.get("data")).get("items");

                             if (items != null && !items.isEmpty()) {
                                 // Pick the first product
                                 Map<String, Object> product = items.get(0);
                                 itemData.put("product_name", product.get("name"));
                                 itemData.put("brand_id", product.get("brand_id"));
                                 itemData.put("brand_name", product.get("brand_name"));
                                 itemData.put("category_id", product.get("category_id"));
                                 itemData.put("category_name", product.get("category_name"));
                                 itemData.put("unit_price", product.get("selling_price"));
                                 itemData.put("tax_id", product.get("tax_id"));
                                 itemData.put("tax_rate", product.get("tax_rate"));
                             }
                    	} catch (HttpClientErrorException | HttpServerErrorException e) {
                                // HTTP errors from the product and inventory calls are rethrown
                                // rather than replaced with placeholders as in the encounter and
                                // patient lookups. They abort the whole response and reach the
                                // endpoint's catch.
                                throw e;
                        }

                        try {
                            // Embed product_id in the URL
                            String inventoryUrl = inventoryAPI + item.getProduct_id()+"&page=1&size=1000";

                            // Call the external API
                            Map<String, Object> inventoryData = restTemplate.exchange(inventoryUrl, HttpMethod.GET, entity, Map.class).getBody();
                            List<Map<String, Object>> inventoryItems = (List<Map<String, Object>>) ((Map<String, Object>) inventoryData.get("data")).get("items");

                            // Stock is the sum of total_quantity over the returned inventory rows,
                            // each parsed as an int and counted as 0 when missing; rows of 3, 5
                            // and one without a quantity give 8. Text that is not an integer
                            // throws NumberFormatException, which only the endpoint's catch
                            // handles.
                            if (inventoryItems != null && !inventoryItems.isEmpty()) {
                                // Sum all available stock quantities for this product
                                int totalStock = inventoryItems.stream()
                                        .mapToInt(inv -> {
                                            Object qty = inv.get("total_quantity");
                                            return qty != null ? Integer.parseInt(qty.toString()) : 0;
                                        })
                                        .sum();

                                itemData.put("stock_quantity", totalStock);
                            } else {
                                itemData.put("stock_quantity", 0);
                            }

                        } catch (HttpClientErrorException | HttpServerErrorException e) {
                                throw e;
                        }
                    } else if (item.getProduct_id() != null && "service".equals(item.getType())) {
                    	try {
                    	    // Here ObjectUtils.isEmpty is true only for an empty product id
                    	    // string, since null was excluded by the branch condition. In that
                    	    // case the stored name and price are used, with the price truncated to
                    	    // two decimals through MoneyUtils.
                    	    if (ObjectUtils.isEmpty(item.getProduct_id())) {
                    	    	itemData.put("product_name", item.getProduct_name());
                        		itemData.put("rate", MoneyUtils.truncateToTwoDecimals(item.getProduct_price()));  
                    	    } else {
                    	        // A non-empty id fetches the service record, and a missing data
                    	        // object leaves product_name, tax and rate absent.
                    	        Map<String, Object> serviceData = restTemplate.exchange(serviceAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                    	        Map<String, Object> serviceItem = (Map<String, Object>) serviceData.get("data");

                    	        if (serviceItem != null) {
                    	        	itemData.put("product_name", serviceItem.get("service_name"));
                    	        	itemData.put("tax_id", serviceItem.get("tax_id"));
                    	        	itemData.put("tax_rate", serviceItem.get("tax_rate"));
                    	        	itemData.put("rate", serviceItem.get("rate"));
                    	        }
                    	    }
                    	    
                    	} catch (HttpClientErrorException | HttpServerErrorException e) {
                                throw e;
                        }

                    }else if ("package".equals(item.getType())) {
                        // Package lookups fall back to the stored product name and price when
                        // data.items is empty and also on any exception, so a failing package call
                        // does not abort the response.
                        try {
                            Map<String, Object> packageResp = restTemplate.exchange(packageAPI + item.getProduct_id(), HttpMethod.GET, entity, Map.class).getBody();
                            List<Map<String, Object>> itemsList = (List<Map<String, Object>>) ((Map<String, Object>) packageResp.get("data")).get("items");

                            if (itemsList != null && !itemsList.isEmpty()) {
                                Map<String, Object> pkg = itemsList.get(0);
                                itemData.put("product_name", pkg.get("package_name"));
                                itemData.put("tax_id", pkg.get("tax_id"));
                                itemData.put("tax_rate", pkg.get("tax_rate"));
                                itemData.put("rate", pkg.get("rate"));
                            } else {
                                itemData.put("product_name", item.getProduct_name());
                                itemData.put("rate", item.getProduct_price());
                            }
                        } catch (Exception ex) {
                            itemData.put("product_name", item.getProduct_name());
                            itemData.put("rate", item.getProduct_price());
                        }
                    }else if ("bed".equals(item.getType())) {
                		
                    	// Room fields come straight from the item whether or not a room lookup
                    	// follows.
                    	itemData.put("room_id", item.getRoom_id());
                        itemData.put("location_id", item.getLocation_id());
                        itemData.put("room_number", item.getRoom_number());

                    	
                        // A blank product id skips the room call. This return and the other early
                        // returns in this branch exit before quantity, created_by, tenant and
                        // created_at are added below.
                        if (item.getProduct_id() == null || item.getProduct_id().trim().isEmpty()) {
                            // Skip API call - return fallback room info
                            itemData.put("product_name", "Room Not Available");
                            itemData.put("unit_price", 0);
                            itemData.put("tax_id", null);
                            itemData.put("tax_rate", 0);
                            itemData.put("total_price", item.getTotal_price());
                            return itemData;
                        }
                        try {
                            // Build URL with query param
                            String url = roomAPI + "?limit=1000&room_category=admission";

                            Map<String, Object> roomResp = restTemplate
                                .exchange(url, HttpMethod.GET, entity, Map.class)
                                .getBody();

                            // A null body, a data value that is not a map, or an empty item list
                            // each give "Room Not Found" with a zero unit price, while the stored
                            // total price is kept.
                            if (roomResp == null || !(roomResp.get("data") instanceof Map)) {
                                itemData.put("product_name", "Room Not Found");
                                itemData.put("unit_price", 0.0);
                                itemData.put("total_price", item.getTotal_price());
                                return itemData;
                            }

                            Map<String, Object> dataObj = (Map<String, Object>) roomResp.get("data");
                            List<Map<String, Object>> itemsList = (List<Map<String, Object>>) dataObj.get("items");

                            if (itemsList == null || itemsList.isEmpty()) {
                                itemData.put("product_name", "Room Not Found");
                                itemData.put("unit_price", 0.0);
                                itemData.put("total_price", item.getTotal_price());
                                return itemData;
                            }

                            // Find the room whose location_id matches the item's product_id
                            Map<String, Object> matchedRoom = itemsList.stream()
                                .filter(r -> item.getProduct_id().equals(r.get("location_id")))
                                .findFirst()
                                .orElse(itemsList.get(0)); // fallback to first room if not found

                            // Extract tax info (if present)
                            Object taxId = matchedRoom.get("tax_id");
                            Object taxRate = matchedRoom.get("tax_rate");

                            // Name and unit price stay the item's own, and only tax_id and
                            // tax_rate come from the matched room. tax_rate is parsed to a double
                            // and is 0.0 when absent.
                            itemData.put("product_name",item.getProduct_name());
                            itemData.put("unit_price", item.getProduct_price());
                            itemData.put("tax_id", taxId);
                            itemData.put("tax_rate", taxRate != null ? Double.parseDouble(taxRate.toString()) : 0.0);
                            itemData.put("total_price", item.getTotal_price());

                        } catch (Exception ex) {
                            // Any exception during the room lookup or parsing yields the same
                            // "Room Not Found" placeholder with a null tax id and a zero rate.
                            itemData.put("product_name", "Room Not Found");
                            itemData.put("unit_price", 0.0);
                            itemData.put("tax_id", null);
                            itemData.put("tax_rate", 0.0);
                            itemData.put("total_price", item.getTotal_price());
                        }
                    }
                     else {
                    	// Any other type, or a product or service item without a product id, just
                    	// echoes the stored name and price.
                    	itemData.put("product_name", item.getProduct_name());
                        itemData.put("unit_price", item.getProduct_price());
                    }


                    // These common fields are added to every item that does not return early from
                    // the bed branch.
                    itemData.put("quantity", item.getQuantity());
                    itemData.put("created_by", item.getCreated_by());
                    itemData.put("tenant", item.getTenant());
                    itemData.put("created_at", String.valueOf(item.getCreated_at()));
                    return itemData;
                    
                })
                .collect(Collectors.toList());
        
        // An empty item list makes the whole prescription null, which getAllPrescriptions drops
        // and getPrescriptionById returns as null data.
        if (prescriptionItemsData.isEmpty()) {
            return null;
        }
        data.put("prescriptions_items", prescriptionItemsData);
        return data;


    }
    /**
     * Returns "" for null and otherwise the value's text with a leading ", ", so the joined
     * address starts with a comma whenever any part is present.
     */
    private String getOrEmpty(Object value) {
        return value == null ? "" : ", " + value.toString();
    }
    /**
     * Removes only the one leading comma left by getOrEmpty and then trims the surrounding space;
     * a null address becomes the empty string.
     */
    private String cleanAddress(String address) {
        if (address != null && address.startsWith(",")) {
            return address.substring(1).trim();
        }
        return address != null ? address.trim() : "";
    }


    /**
     * Delete a Prescription item by Prescription Item ID
     */
    @DeleteMapping("/item/{itemId}")
    public ResponseEntity<ApiResponseStructure<String>> deletePrescriptionItem(@PathVariable Long itemId) {
        try {
        	// Deletion is gated on create-sales, the same permission as creation.
        	if (!permissionHelper.hasPermission("create-sales")) {
                createLogger.createLogger("error", path, "DELETE", "Forbidden: You do not have the required permission. Please contact the administration.","validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                                     .body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(),"Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            prescriptionService.deletePrescriptionItem(itemId);
            createLogger.createLogger("application", path, "DELETE", "Prescription item deleted successfully", "");
            
            return ResponseEntity.ok(new ApiResponseStructure<>("success", HttpStatus.OK.value(),"Prescription item deleted successfully", null));
        } catch (IllegalArgumentException e) {
			// An IllegalArgumentException is reported as a 400 with a validation log entry, and
			// every other exception becomes a 500 logged as runtime.
			createLogger.createLogger("error", path, "DELETE",e.getMessage(), "validation");
        	return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        } catch (Exception e) {
			createLogger.createLogger("error", path, "DELETE",e.getMessage(), "runtime");
        	return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new ApiResponseStructure<>("error", HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage(), null));
        }
    }
}
