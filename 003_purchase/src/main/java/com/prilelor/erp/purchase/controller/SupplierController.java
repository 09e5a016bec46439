/*
 * Exposes supplier create, read, list, count, update and delete over REST. Each handler first asks
 * PermissionHelper for a named permission and returns 403 before calling SupplierService when that
 * check fails. Results are wrapped in ApiResponseStructure as a status word, HTTP code, message
 * and payload, and most outcomes are also written through CreateLogger. The read endpoints flatten
 * Supplier entities into ordered maps with prepareSupplierResponse and add a columns map of
 * display headings under the same keys, so a client can render a table. The caller's tenant comes
 * from JwtRequestUtils: the single read rejects a supplier from another tenant, and the count is
 * scoped to it.
 */
package com.prilelor.erp.purchase.controller;

import com.prilelor.erp.purchase.document.SupplierSwagger;
import com.prilelor.erp.purchase.model.Supplier;
import com.prilelor.erp.purchase.requestmodel.SupplierRequest;
import com.prilelor.erp.purchase.service.SupplierService;
import com.prilelor.erp.purchase.utility.ApiResponseStructure;
import com.prilelor.erp.purchase.utility.CreateLogger;
import com.prilelor.erp.purchase.utility.JwtRequestUtils;
import com.prilelor.erp.purchase.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/suppliers")
@Tag(name = "Supplier APIs", description = "API for managing Suppliers")
@SupplierSwagger.GlobalErrorResponse
public class SupplierController {

    @Autowired
    private SupplierService supplierService;

    @Autowired
    private HttpServletRequest httpServletRequest;

    /**
     * Source of the caller's tenant name, used in the single-record read's tenant check and to
     * scope the count.
     */
    @Autowired
    private JwtRequestUtils jwtRequestUtils;


    /**
     * Checked at the start of every handler; a false result returns before any service call, so
     * nothing is read or changed without the permission.
     */
    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Path written into every log entry; it is the resource name "/suppliers", not the full mapped
     * URL "/api/suppliers", so log searches must use this value.
     */
    private static final String path = "/suppliers";

    // Create a new Supplier
    @SupplierSwagger.CreateSupplierOperation
    @PostMapping
    public ResponseEntity<ApiResponseStructure<Supplier>> createSupplier(@RequestBody SupplierRequest supplierRequest) {
        try{
            // A denial is logged with the validation tag and answered with 403 and a null payload,
            // the same pattern the other handlers repeat with their own permission names.
            if(!permissionHelper.hasPermission("create-purchase")){
                createLogger.createLogger("error",path,"POST", "Forbidden: You do not have the required permission. Please contact the administration.","validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            Supplier createdSupplier = supplierService.createSupplier(supplierRequest);
            ApiResponseStructure<Supplier> response = new ApiResponseStructure<>("success", HttpStatus.CREATED.value(), "Supplier created successfully", createdSupplier);
            createLogger.createLogger("application",path,"POST", "Supplier created successfully","");
            // Answers 201, and the body carries the Supplier entity returned by the service rather
            // than the flattened map the read endpoints build.
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        }
        catch (Exception e){
            // Catches every exception from the permission check or the service, so any failure
            // reaches the client as 400 with the exception's own message.
            createLogger.createLogger("error",path,"POST", e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }



    // Get a Supplier by ID
    @SupplierSwagger.GetSupplierByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getSupplierById(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-purchase")) {

                createLogger.createLogger("error",path,"GET", "Forbidden: You do not have the required permission. Please contact the administration.","validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // Read before the lookup because the supplier is fetched by ID alone and the tenant is
            // enforced only by the comparison below.
            String tenantName = jwtRequestUtils.getTenantName();
            Optional<Supplier> supplier = supplierService.getSupplierById(id);

            if (supplier.isPresent()) {
                Supplier supplierData = supplier.get();

                // equals is called on the stored tenant, so a supplier whose tenant is null throws
                // here and ends in the 400 branch; a different tenant gets 403.
                if (!supplierData.getTenant().equals(tenantName)) {
                    createLogger.createLogger("error", path, "GET", "Unauthorized to view this supplier; tenant mismatch", "validation");
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Unauthorized to view this supplier; tenant mismatch", null));
                }

                // Prepare the data with columns and rows
                Map<String, Object> data = prepareSupplierResponse(supplierData);

                // Add columns information
                Map<String, String> columns = new LinkedHashMap<>();
                // Same keys, in the same order, as prepareSupplierResponse writes, each paired
                // with a heading; getAllSuppliers repeats this list, so a new field has to be
                // added in all three places.
                columns.put("id", "ID");
                columns.put("supplier_id", "SUPPLIER ID");
                columns.put("supplier_name", "SUPPLIER NAME");
                columns.put("contact_person", "CONTACT PERSON");
                columns.put("phone_number", "PHONE NUMBER");
                columns.put("email_address", "EMAIL ADDRESS");
                columns.put("address", "ADDRESS");
                columns.put("city", "CITY");
                columns.put("state_province", "STATE/PROVINCE");
                columns.put("zip_postal_code", "ZIP/POSTAL CODE");
                columns.put("country", "COUNTRY");
                columns.put("website", "WEBSITE");
                columns.put("supplier_type", "SUPPLIER TYPE");
                columns.put("notes", "NOTES");
                columns.put("created_by", "CREATED BY");
                columns.put("tenant", "TENANT");
                columns.put("created_at", "CREATED AT");

                // Put into the supplier map itself, so this payload holds the seventeen field keys
                // plus columns at the top level, unlike the list endpoint, which nests rows under
                // items.
                data.put("columns", columns);

                ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Supplier retrieved successfully", data);
                createLogger.createLogger("application", path, "GET", "Supplier retrieved successfully", "");
                return ResponseEntity.ok(response);
            }

            // Reached only when the Optional is empty; it is logged with the runtime tag and
            // returned as 404.
            createLogger.createLogger("error", path, "GET", "Supplier not found", "runtime");
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiResponseStructure<>("error", HttpStatus.NOT_FOUND.value(), "Supplier not found", null));
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }
   @GetMapping("/count")
   public ResponseEntity<ApiResponseStructure<Integer>> getSuppliersCount(@RequestParam(value = "tenant",required = true)String tenant_name){
       try{
           if(!permissionHelper.hasPermission("view-sales")){

               createLogger.createLogger("error",path,"GET", "Forbidden: You do not have the required permission. Please contact the administration.","validation");

               return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));

           }
           // The count is taken for the tenant read from the token.
           String tenantName = jwtRequestUtils.getTenantName();
           Integer suppliersCount = supplierService.getSuppliersCount(tenantName);
           ApiResponseStructure<Integer> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Suppliers count retrieved successfully", suppliersCount);
           // On success this handler writes no log entry, unlike the others.
           return ResponseEntity.ok(response);

       }
       catch (Exception e){
           // Exceptions are wrapped and rethrown instead of being turned into a 400 body, so the
           // error leaves this method and nothing is logged for it.
           throw new RuntimeException(e);
       }
   }



    // Get all Suppliers with pagination
    @SupplierSwagger.GetAllSuppliersOperation
    @GetMapping
    public ResponseEntity<ApiResponseStructure<Map<String, Object>>> getAllSuppliers(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "search", required = false) String search) {
        try {
            if (!permissionHelper.hasPermission("view-purchase")) {

                createLogger.createLogger("error",path,"GET", "Forbidden: You do not have the required permission. Please contact the administration.","validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // page, size and search go to the service exactly as the client sent them.
            Page<Supplier> supplierPage = supplierService.getAllSuppliers(page, size, search);

            // Prepare pagination metadata
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data numbers pages from 0, so 1 is added to report the 1-based numbering that
            // the page parameter uses by default. Example: 25 matching suppliers with size 10 give
            // per_page 10, total 25 and last_page 3.
            pagination.put("current_page", supplierPage.getNumber() + 1);
            pagination.put("per_page", supplierPage.getSize());
            pagination.put("total", supplierPage.getTotalElements());
            pagination.put("last_page", supplierPage.getTotalPages());
            // The search term is URL-encoded so spaces or ampersands cannot break the link's query
            // string; for search "a b" the suffix is "&search=a+b", and with no search it is
            // empty.
            String filters = search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "";
            // The links are built from the request's page and size, while the Page decides whether
            // they exist. On page 2 of 3 with size 10, next is /api/suppliers?page=3&size=10 and
            // prev is /api/suppliers?page=1&size=10; on the first or last page the missing link is
            // null.
            pagination.put("next_page_url", supplierPage.hasNext() ? "/api/suppliers?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", supplierPage.hasPrevious() ? "/api/suppliers?page=" + (page - 1) + "&size=" + size + filters : null);

            // Define the columns for the table
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("supplier_id", "SUPPLIER ID");
            columns.put("supplier_name", "SUPPLIER NAME");
            columns.put("contact_person", "CONTACT PERSON");
            columns.put("phone_number", "PHONE NUMBER");
            columns.put("email_address", "EMAIL ADDRESS");
            columns.put("address", "ADDRESS");
            columns.put("city", "CITY");
            columns.put("state_province", "STATE/PROVINCE");
            columns.put("zip_postal_code", "ZIP/POSTAL CODE");
            columns.put("country", "COUNTRY");
            columns.put("website", "WEBSITE");
            columns.put("supplier_type", "SUPPLIER TYPE");
            columns.put("notes", "NOTES");
            columns.put("created_by", "CREATED BY");
            columns.put("tenant", "TENANT");
            columns.put("created_at", "CREATED AT");

            // Each entity on the page is flattened by prepareSupplierResponse, and the rows keep
            // the page's order.
            List<Map<String, Object>> supplierItems = supplierPage.getContent().stream()
                    .map(this::prepareSupplierResponse)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // The list payload nests the rows under items beside pagination and columns, whereas
            // the single read merges columns into the record.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", supplierItems);
            data.put("columns", columns);

            ApiResponseStructure<Map<String, Object>> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Suppliers retrieved successfully", data);
            createLogger.createLogger("application", path, "GET", "Suppliers retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    // Update an existing Supplier
    @SupplierSwagger.UpdateSupplierOperation
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Supplier>> updateSupplier(@PathVariable Long id, @RequestBody SupplierRequest supplierRequest) {
        try {
            if(!permissionHelper.hasPermission("update-purchase")){

                createLogger.createLogger("error",path,"PUT", "Forbidden: You do not have the required permission. Please contact the administration.","validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));

            }
            // This handler has no separate not-found branch, so anything the service throws,
            // including for an unknown ID, reaches the client as 400 with that message.
            Supplier updatedSupplier = supplierService.updateSupplier(id, supplierRequest);
            ApiResponseStructure<Supplier> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Supplier updated successfully", updatedSupplier);
            createLogger.createLogger("application",path,"PUT", "Supplier updated successfully","");
            return ResponseEntity.ok(response);
        }
        catch (Exception e) {
            createLogger.createLogger("error",path,"PUT", e.getMessage(),"runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }


    // Delete a Supplier
    @SupplierSwagger.DeleteSupplierOperation
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponseStructure<Void>> deleteSupplier(@PathVariable Long id) {
        try {
            if(!permissionHelper.hasPermission("delete-purchase")){

                createLogger.createLogger("error",path,"DELETE", "Forbidden: You do not have the required permission. Please contact the administration.","validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponseStructure<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));

            }

            // Both association checks run before either is tested, and purchases are tested first,
            // so a supplier linked to both purchases and GRNs gets the purchase message.
            boolean isAssociatedWithPurchase = supplierService.existsByPurchases(id);
            boolean isAssociatedWithGrn = supplierService.existsByGrns(id);


            // Any link blocks deletion with 409 and the conflict log tag, and the supplier stays
            // in place.
            if (isAssociatedWithPurchase) {
                createLogger.createLogger("error", path, "DELETE", "Cannot delete supplier. Supplier is associated with existing purchases", "conflict");
                return ResponseEntity.status(HttpStatus.CONFLICT)
                        .body(new ApiResponseStructure<>("error", HttpStatus.CONFLICT.value(), "Cannot delete supplier. Supplier is associated with existing purchases", null));
            }
            if (isAssociatedWithGrn) {
                createLogger.createLogger("error", path, "DELETE", "Cannot delete supplier. Supplier is associated with existing GRNs.", "conflict");
                return ResponseEntity.status(HttpStatus.CONFLICT)
                        .body(new ApiResponseStructure<>("error", HttpStatus.CONFLICT.value(), "Cannot delete supplier. Supplier is associated with existing GRNs.", null));
            }


            // Reached only when neither check found a linked purchase or GRN.
            supplierService.deleteSupplier(id);
            ApiResponseStructure<Void> response = new ApiResponseStructure<>("success", HttpStatus.OK.value(), "Supplier deleted successfully", null);
            createLogger.createLogger("application",path,"DELETE", "Supplier deleted successfully","");
            return ResponseEntity.ok(response);
        }

        catch (Exception e) {
                // Failures in the association checks or in the delete itself all become 400 with
                // the exception message.
                createLogger.createLogger("error",path,"DELETE", e.getMessage(),"runtime");
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponseStructure<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
            }
    }


    // Method to prepare the common Supplier response
    private Map<String, Object> prepareSupplierResponse(Supplier supplierData) {
        // LinkedHashMap keeps insertion order, so the serialised keys follow this field order and
        // line up with the columns maps built by both read handlers.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", supplierData.getId());
        data.put("supplier_id", supplierData.getSupplier_id());
        data.put("supplier_name", supplierData.getSupplier_name());
        data.put("contact_person", supplierData.getContact_person());
        data.put("phone_number", supplierData.getPhone_number());
        data.put("email_address", supplierData.getEmail_address());
        data.put("address", supplierData.getAddress());
        data.put("city", supplierData.getCity());
        data.put("state_province", supplierData.getState_province());
        data.put("zip_postal_code", supplierData.getZip_postal_code());
        data.put("country", supplierData.getCountry());
        data.put("website", supplierData.getWebsite());
        data.put("supplier_type", supplierData.getSupplier_type());
        data.put("notes", supplierData.getNotes());
        data.put("created_by", supplierData.getCreated_by());
        data.put("tenant", supplierData.getTenant());
        // Only created_at is converted, through String.valueOf: a null timestamp becomes the text
        // "null" and a set one becomes its toString form, while the other fields keep their own
        // types.
        data.put("created_at", String.valueOf(supplierData.getCreated_at()));
        return data;
    }

}
