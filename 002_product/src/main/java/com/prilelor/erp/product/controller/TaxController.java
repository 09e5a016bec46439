/*
 * Serves tax records under /api/tax: a paged list, plus create, read by id, update and delete.
 * Each endpoint checks a named permission through PermissionHelper and answers 403 if it is
 * missing. It then passes the work to TaxService, turns each Tax into an ordered map with
 * prepareTaxResponse, wraps that map in an ApiResponse and logs the outcome through CreateLogger.
 * Any exception thrown inside an endpoint's try block becomes a 400 whose message is the
 * exception's message.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.TaxSwagger;
import com.prilelor.erp.product.model.Tax;
import com.prilelor.erp.product.requestmodel.TaxRequest;
import com.prilelor.erp.product.service.TaxService;
import com.prilelor.erp.product.utility.ApiResponse;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;
import com.prilelor.erp.product.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import org.springframework.web.bind.annotation.DeleteMapping;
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
@RequestMapping(value = "/api/tax")
@Tag(name = "Tax APIs", description = "Endpoints for managing Tax")
@TaxSwagger.GlobalErrorResponse
public class TaxController {

    @Autowired
    private TaxService taxService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * fetchUserDetails appends the user id straight onto this value, so any separator the user URL
     * needs must already be at the end of the property.
     */
    @Value("${users.api}")
    private String userApiUrl;

    @Value("${images.url}")
    private String imagesUrl;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Used as the route label in every CreateLogger entry. It is not the mapped URL, which is
     * /api/tax.
     */
    private static final String path = "/tax";


    /**
     * Looks up a user through the users API and returns "firstName lastName". It sends a GET to
     * userApiUrl + userId using the authorization headers from JwtRequestUtils. Every failure
     * returns an empty string instead of throwing: a body without status "Success", a missing data
     * map (null pointer), or an HTTP or network error from RestTemplate. A name field that is
     * present but null still prints as the text "null".
     */
    public String fetchUserDetails(String userId) {
        // Create the headers
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();

        // Create the request entity
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);
        try {
            String create_by = "";
            // The body is read as a raw Map because the user service's response is not bound to a
            // type here. By default, RestTemplate throws on 4xx and 5xx replies, and the catch
            // below absorbs that.
            ResponseEntity<Map> response = restTemplate.exchange(userApiUrl + userId, HttpMethod.GET, requestEntity, Map.class);
            Map<String, Object> userDetails = response.getBody();
            if (userDetails != null && "Success".equals(userDetails.get("status"))) {
                Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");
                create_by = userItem.get("firstName") + " " + userItem.get("lastName");
            }else {
                // The local catch takes this exception at once, so callers only ever see the empty
                // string.
                throw new IllegalArgumentException("Error getting user details!!");
            }
            return create_by;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Returns one page of taxes with pagination links, the matching tax items and a column header
     * map. The page parameter counts from 1 and is passed to the service unchanged. Search is
     * optional and is carried into the next and previous links.
     */
    @TaxSwagger.GetAllTaxesOperation
    @GetMapping
    public ResponseEntity<ApiResponse<Map<String, Object>>> getAllTax(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "search", required = false) String search) {
        try {
            // The permission check sits inside the try block, so an exception from the helper
            // itself is reported as a 400, not a 403.
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }

            Page<Tax> taxPage = taxService.getAllTax(page, size, search);

            // Prepare response data
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Spring's Page.getNumber counts from zero, so 1 is added to report a page number that
            // counts from 1, like the request's page parameter.
            pagination.put("current_page", taxPage.getNumber() + 1);
            pagination.put("per_page", taxPage.getSize());
            pagination.put("total", taxPage.getTotalElements());
            pagination.put("last_page", taxPage.getTotalPages());
            // The search text is URL-encoded so that it survives in a query string. For example,
            // "gst 18" becomes "&search=gst+18". A null search adds nothing, but an empty string
            // still adds "&search=".
            String filters = search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "";
            // The links are built from the requested page, not from taxPage. For example, page=2
            // and size=10 with a next page give "/api/tax?page=3&size=10". hasNext and hasPrevious
            // decide whether a link is null.
            pagination.put("next_page_url", taxPage.hasNext() ? "/api/tax?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", taxPage.hasPrevious() ? "/api/tax?page=" + (page - 1) + "&size=" + size + filters : null);

            // LinkedHashMap keeps the insertion order, so clients get the header labels in this
            // exact column order.
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("type", "TYPE");
            columns.put("rate", "RATE");
            columns.put("is_split", "GST SPLIT");
            columns.put("cgst_rate", "CGST (50%)");
            columns.put("sgst_rate", "SGST (50%)");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");
            columns.put("updated_at", "UPDATED AT");

            // Map the content to the desired structure
            List<Map<String, Object>> taxResponses = taxPage.getContent().stream()
                    .map(this::prepareTaxResponse)
                    .collect(Collectors.toList());

            // Prepare final response
            Map<String, Object> data = new LinkedHashMap<>();
            // The data map is also a LinkedHashMap, so the keys come out in the order pagination,
            // items, columns.
            data.put("pagination", pagination);
            data.put("items", taxResponses);
            data.put("columns",columns);

            ApiResponse<Map<String, Object>> response = new ApiResponse<>(
                    "success",
                    HttpStatus.OK.value(),
                    "Tax retrieved successfully",
                    data
            );
            createLogger.createLogger("application", path, "GET", "Tax retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // e.getMessage() may be null, and in that case both the log entry and the response
            // carry a null message.
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
                    new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null)
            );
        }
    }

    @TaxSwagger.CreateTaxOperation
    @PostMapping
    public ResponseEntity<ApiResponse<Map<String, Object>>> createTax(@ModelAttribute TaxRequest taxRequest) {
        try {
            if (!permissionHelper.hasPermission("create-product")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // Validation and persistence belong to TaxService. Any exception it throws reaches the
            // catch below and becomes a 400.
            Tax newTax = taxService.createTax(taxRequest);

            // Prepare response
            Map<String, Object> taxResponse = prepareTaxResponse(newTax);

            ApiResponse<Map<String, Object>> apiResponse = new ApiResponse<>(
                    "success",
                    HttpStatus.CREATED.value(),
                    "Tax created successfully",
                    taxResponse
            );
            createLogger.createLogger("application", path, "POST", "Tax created successfully", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
                    new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null)
            );
        }
    }

    /**
     * A missing id is the only case reported as 404. That happens when the service returns an
     * empty Optional. Update and delete report any service exception as 400.
     */
    @TaxSwagger.GetTaxByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<Map<String, Object>>> getTaxById(@PathVariable Long id) {
        try {

            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }

            Optional<Tax> taxResponse = taxService.getTax(id);

            if (taxResponse.isPresent()) {
                Tax taxData = taxResponse.get();

                // Prepare the response data
                Map<String, Object> data = prepareTaxResponse(taxData);

                // Prepare the final API response
                ApiResponse<Map<String, Object>> response = new ApiResponse<>(
                        "success",
                        HttpStatus.OK.value(),
                        "Tax retrieved successfully",
                        data
                );
                createLogger.createLogger("application", path, "GET", "Tax retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                createLogger.createLogger("error", path, "GET", "Tax not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(
                        new ApiResponse<>("error", HttpStatus.NOT_FOUND.value(), "Tax not found", null)
                );
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
                    new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null)
            );
        }
    }

    /**
     * Needs the update-product permission, then lets TaxService apply the bound request to the
     * given id. The response is 200 with the tax as returned by the service.
     */
    @TaxSwagger.UpdateTaxOperation
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<Map<String, Object>>> updateTax(
            @PathVariable Long id,
            @ModelAttribute TaxRequest taxRequest) {
        try {
            if (!permissionHelper.hasPermission("update-product")) {
                createLogger.createLogger("error", path, "PUT", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // If the service throws, for example for an unknown id or bad input, the caller gets a
            // 400 with that exception's message.
            Tax updatedTax = taxService.updateTax(id, taxRequest);

            // Prepare response
            Map<String, Object> taxResponse = prepareTaxResponse(updatedTax);

            ApiResponse<Map<String, Object>> apiResponse = new ApiResponse<>(
                    "success",
                    HttpStatus.OK.value(),
                    "Tax updated successfully",
                    taxResponse
            );
            createLogger.createLogger("application", path, "PUT", "Tax updated successfully", "");
            return ResponseEntity.ok(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
                    new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null)
            );
        }
    }

    /**
     * Needs the delete-product permission. On success it returns 200 with null data, so the
     * response type is ApiResponse<Void>.
     */
    @TaxSwagger.DeleteTaxOperation
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponse<Void>> deleteTax(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("delete-product")) {
                createLogger.createLogger("error", path, "DELETE", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // No existence check is made here; whether an unknown id fails is up to TaxService,
            // and any exception it throws becomes a 400.
            taxService.deleteTax(id);
            ApiResponse<Void> response = new ApiResponse<>(
                    "success",
                    HttpStatus.OK.value(),
                    "Tax deleted successfully",
                    null
            );
            createLogger.createLogger("application", path, "DELETE", "Tax deleted successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "DELETE", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(
                    new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null)
            );
        }
    }

    /**
     * Turns a Tax into the ordered response map shared by every endpoint: id, type, rate and
     * is_split, then gst_breakdown only for split taxes, then created_by and created_at. The CGST
     * and SGST rates are read from the entity, not computed here. The labels are fixed strings.
     */
    private Map<String, Object> prepareTaxResponse(Tax taxData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", taxData.getId());
        data.put("type", taxData.getType());
        data.put("rate", taxData.getRate());
        data.put("is_split", taxData.getIsSplit());
        // Boolean.TRUE.equals lets a null isSplit leave out the breakdown without unboxing, which
        // would throw a NullPointerException. A false or null flag therefore leaves the
        // gst_breakdown key absent, rather than present as null.
        if (Boolean.TRUE.equals(taxData.getIsSplit())) {
            Map<String, Object> breakdown = new LinkedHashMap<>();
            breakdown.put("cgst_rate", taxData.getCgstRate());
            breakdown.put("cgst_label", "CGST (50%)");
            breakdown.put("sgst_rate", taxData.getSgstRate());
            breakdown.put("sgst_label", "SGST (50%)");
            data.put("gst_breakdown", breakdown);
        }
        data.put("created_by", taxData.getCreated_by());
        // String.valueOf turns a null timestamp into the text "null", not a JSON null. A non-null
        // value goes out in its toString form.
        data.put("created_at", String.valueOf(taxData.getCreated_at()));
        return data;
    }
}
