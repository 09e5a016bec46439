/*
 * Exposes REST endpoints under /api/fees that list, create, fetch and update fee records through
 * FeesService. Each endpoint first checks a permission with PermissionHelper and logs its outcome
 * through CreateLogger. The read endpoints turn Fees entities into ordered maps and add names
 * fetched over HTTP from the user, practitioner and location services, sending the authorization
 * headers that JwtRequestUtils supplies. The three lookup helpers catch failures of the remote
 * call and return an empty or blank string, so a failed lookup does not fail the request. Any
 * exception inside an endpoint becomes a 400 response that carries the exception message.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.FeesSwagger;
import com.prilelor.erp.product.model.Fees;
import com.prilelor.erp.product.requestmodel.FeesRequest;
import com.prilelor.erp.product.service.FeesService;
import com.prilelor.erp.product.utility.ApiResponse;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;
import com.prilelor.erp.product.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/api/fees")
@Tag(name = "Fees APIs", description = "Endpoints for managing Fees")
@FeesSwagger.GlobalErrorResponse
public class FeesController {

    @Autowired
    private FeesService feesService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The three API URLs below are prefixes: the id is appended with no separator, so a value
     * ending in .../users/ with id 42 requests .../users/42.
     */
    @Value("${users.api}")
    private String userApiUrl;

    @Value("${practitioner.api}")
    private String practitionerApiUrl;

    @Value("${location.api}")
    private String locationApiUrl;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Passed as the request path to every log entry this controller writes; routing comes from the
     * class-level mapping, not from this value.
     */
    private final static String path = "/fees";

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    /**
     * Returns "firstName lastName" from the data map of the user service's response. It returns ""
     * when the status is not "Success", when the body or data is missing, or when the call throws.
     * A missing name key is concatenated as the text "null", giving for example "Ann null".
     */
    public String fetchUserDetails(String userId) {
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);

        try {
            String create_by="";
            ResponseEntity<Map> response = restTemplate.exchange((userApiUrl + userId), HttpMethod.GET, requestEntity,
                    Map.class);

            Map<String, Object> userDetails = response.getBody();

            if (userDetails != null && "Success".equals(userDetails.get("status"))) {

                Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");

                create_by = userItem.get("firstName") + " " + userItem.get("lastName");
            } else {
                // Thrown only to reach the catch below, which turns it into "", so callers get a
                // blank name rather than this exception.
                throw new IllegalArgumentException("Error getting user details!!");
            }
            return create_by;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds "title first_name last_name" from the practitioner service's data map. Unlike the
     * other two helpers, a non-success status yields a single space " ", while a thrown error
     * yields "", so the two failure cases produce different strings.
     */
    public String fetchPractitionerDetails(String practitionerId) {
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);

        try {
            String practitioner_name="";
            ResponseEntity<Map> response = restTemplate.exchange((practitionerApiUrl + practitionerId), HttpMethod.GET,
                    requestEntity,
                    Map.class);

            Map<String, Object> userDetails = response.getBody();

            if (userDetails != null && "Success".equals(userDetails.get("status"))) {

                Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");

                practitioner_name = userItem.get("title") + " " + userItem.get("first_name") + " "
                        + userItem.get("last_name");
            } else {

                practitioner_name = " ";
            }
            return practitioner_name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the "name" field from the location service's data map. It returns "" for a
     * non-success status or any thrown error, and a non-String name fails the cast and also ends
     * as "". An absent name casts cleanly and returns null.
     */
    public String fetchLocationDetails(String locationId) {
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);

        try {
            String location_name = "";
            ResponseEntity<Map> response = restTemplate.exchange((locationApiUrl + locationId), HttpMethod.GET,
                    requestEntity,
                    Map.class);

            Map<String, Object> locationDetails = response.getBody();

            if (locationDetails != null && "Success".equals(locationDetails.get("status"))) {

                Map<String, Object> locationItem = (Map<String, Object>) locationDetails.get("data");
                location_name = (String) locationItem.get("name");
            } else {
                location_name = "";

            }
            return location_name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lists one page of fees, optionally filtered by practitioner id, as pagination details,
     * enriched items and a map of column labels.
     */
    @FeesSwagger.GetAllFeesOperation
    @GetMapping
    public ResponseEntity<ApiResponse<Map<String, Object>>> getAllFees(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "practitioner", required = false) String practitioner_id) {
        try {
            // The permission check sits inside the try, so an exception thrown by the check itself
            // is reported as 400, not 403; the other endpoints follow the same pattern.
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // Converting the page number and applying the filter are left to the service; a null
            // practitioner_id is passed through unchanged.
            Page<Fees> feesPage = feesService.getAllFees(page, size, practitioner_id);

            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring Data page numbers start at zero, so +1 reports the page in the same 1-based
            // form the request uses.
            pagination.put("current_page", feesPage.getNumber() + 1);
            pagination.put("per_page", feesPage.getSize());
            pagination.put("total", feesPage.getTotalElements());
            pagination.put("last_page", feesPage.getTotalPages());
            // Navigation URLs are built from the requested page and size, not from the Page
            // object, and repeat the practitioner filter only when one was given. For example,
            // page=2, size=10, practitioner=7 gives next "/api/fees?page=3&size=10&practitioner=7"
            // and prev "/api/fees?page=1&size=10&practitioner=7".
            String practitionerParam = practitioner_id != null ? "&practitioner=" + practitioner_id : "";
            pagination.put("next_page_url",
                    feesPage.hasNext() ? "/api/fees?page=" + (page + 1) + "&size=" + size + practitionerParam : null);
            pagination.put("prev_page_url",
                    feesPage.hasPrevious() ? "/api/fees?page=" + (page - 1) + "&size=" + size + practitionerParam : null);

            // Labels follow the key order that prepareFeesResponse writes, since both maps keep
            // insertion order. A new item field needs a matching entry here to get a label. The
            // tax columns are listed even for rows that carry no tax keys.
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("practitioner_id", "PRACTITIONER ID");
            columns.put("practitioner_name", "PRACTITIONER NAME");
            columns.put("speciality", "SPECIALITY");
            columns.put("location_id", "LOCATION ID");
            columns.put("location_name", "LOCATION NAME");
            columns.put("fees_type_id", "FEES TYPE ID");
            columns.put("fees_type_name", "FEES TYPE NAME");
            columns.put("service_category", "SERVICE CATEGORY");
            columns.put("measurement", "MEASUREMENT");
            columns.put("tax_id", "TAX ID");
            columns.put("tax_type", "TAX TYPE");
            columns.put("tax_rate", "TAX RATE");
            columns.put("rate", "RATE");
            columns.put("description", "DESCRIPTION");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");
            columns.put("updated_at", "UPDATED AT");

            // Each item triggers two remote lookups, practitioner and location, made one after
            // another on this thread, so a page of 10 costs 20 HTTP calls.
            List<Map<String, Object>> feesResponses = feesPage.getContent().stream()
                    .map(this::prepareFeesResponse)
                    .collect(Collectors.toList());

            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", feesResponses);
            data.put("columns", columns);

            ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(),
                    "Fees retrieved successfully", data);
            createLogger.createLogger("application", path, "GET", "Fees retrieved successfully", "");
            return ResponseEntity.ok(response);

        } catch (Exception e) {
            // Any failure, including a service error, becomes 400 with the exception message,
            // which may be null.
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @FeesSwagger.CreateFeesOperation
    @PostMapping
    public ResponseEntity<ApiResponse<Fees>> createFees(@ModelAttribute FeesRequest feesRequest) {
        try {
            if (!permissionHelper.hasPermission("create-product")) {
                createLogger.createLogger("error", path, "POST",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }
            // Validation and persistence happen in the service; any error it throws is returned as
            // 400 with its message.
            Fees newFees = feesService.createFees(feesRequest);
            ApiResponse<Fees> apiResponse = new ApiResponse<>("success", HttpStatus.CREATED.value(),
                    "Fees created successfully", newFees);
            createLogger.createLogger("application", path, "POST", "Fees created successfully", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Returns one fee as an ordered map with the list item's keys, except that created_by is
     * resolved to the creator's name. An id the service does not find gives 404.
     */
    @FeesSwagger.GetFeesByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<Map<String, Object>>> getFeesById(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }
            // Besides the repository read, building the response makes three outbound lookups:
            // practitioner, location and creator.
            Optional<Fees> fessResponse = feesService.getFees(id);
            if (fessResponse.isPresent()) {
                Fees feesData = fessResponse.get();

                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", feesData.getId());
                data.put("practitioner_id", feesData.getPractitioner_id());
                String practitionerName = fetchPractitionerDetails(feesData.getPractitioner_id());
                data.put("practitioner_name", practitionerName);
                data.put("speciality", feesData.getSpeciality());
                data.put("location_id", feesData.getLocation_id());
                String locationName = fetchLocationDetails(feesData.getLocation_id());
                data.put("location_name", locationName);
                data.put("fees_type_id", feesData.getFees_type_id());
                data.put("fees_type_name", feesData.getFees_type_name());
                data.put("service_category", feesData.getService_category());
                data.put("measurement", feesData.getMeasurement());
                // When no tax is linked, the tax_* keys are left out rather than set to null.
                if (feesData.getTax() != null) {
                data.put("tax_id", feesData.getTax().getId());
                data.put("tax_type", feesData.getTax().getType());
                data.put("tax_rate", feesData.getTax().getRate());
                
                }
                data.put("rate", feesData.getRate());
                data.put("description", feesData.getDescription());
                data.put("created_by", feesData.getCreated_by());
                // The raw id written above is overwritten with the looked-up name. A failed lookup
                // keeps the raw id, because fetchUserDetails returns "" rather than null.
                String userDetails = fetchUserDetails(feesData.getCreated_by());
                if (userDetails != null && !userDetails.isEmpty()) {
                    data.put("created_by", userDetails);
                } else {
                    data.put("created_by", feesData.getCreated_by());
                }
                data.put("created_at", feesData.getCreated_at());
                data.put("updated_at", feesData.getUpdated_at());

                ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(),
                        "Fees retrieved successfully",
                        data);
                createLogger.createLogger("application", path, "GET", "Fees retrieved successfully", "");
                return ResponseEntity.ok(response);
            }
            // Reached only when the service returned an empty Optional.
            createLogger.createLogger("error", path, "GET", "Fees not found", "runtime");
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiResponse<>("error",
                    HttpStatus.NOT_FOUND.value(),
                    "Fees not found", null));

        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Updates the fee with the path id from bound request parameters, after checking
     * update-product permission, and returns the service's result with 200. Any exception the
     * service raises, whatever its cause, is reported as 400.
     */
    @FeesSwagger.UpdateFeesOperation
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<Fees>> updateFees(@PathVariable Long id,
            @ModelAttribute FeesRequest feesRequest) {
        try {
            if (!permissionHelper.hasPermission("update-product")) {
                createLogger.createLogger("error", path, "PUT",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }
            Fees updatedFees = feesService.updateFees(id, feesRequest);
            ApiResponse<Fees> apiResponse = new ApiResponse<>("success", HttpStatus.OK.value(),
                    "Fees updated successfully", updatedFees);
            createLogger.createLogger("application", path, "PUT", "Fees updated successfully", "");
            return ResponseEntity.ok(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Builds one list item in the same key order as the columns map. Unlike getFeesById,
     * created_by stays the stored value and is not resolved to a name, so each row costs two
     * lookups instead of three.
     */
    private Map<String, Object> prepareFeesResponse(Fees feesData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", feesData.getId());
        data.put("practitioner_id", feesData.getPractitioner_id());
        String practitionerName = fetchPractitionerDetails(feesData.getPractitioner_id());
        data.put("practitioner_name", practitionerName);
        data.put("speciality", feesData.getSpeciality());
        data.put("location_id", feesData.getLocation_id());
        String locationName = fetchLocationDetails(feesData.getLocation_id());
        data.put("location_name", locationName);
        data.put("fees_type_id", feesData.getFees_type_id());
        data.put("fees_type_name", feesData.getFees_type_name());
        data.put("service_category", feesData.getService_category());
        data.put("measurement", feesData.getMeasurement());
        if (feesData.getTax() != null) {
        data.put("tax_id", feesData.getTax().getId());
        data.put("tax_type", feesData.getTax().getType());
        data.put("tax_rate", feesData.getTax().getRate());
        }
        data.put("rate", feesData.getRate());
        data.put("description", feesData.getDescription());
         data.put("created_by", feesData.getCreated_by());
        data.put("created_at", feesData.getCreated_at());
        data.put("updated_at", feesData.getUpdated_at());
        return data;
    }
}
