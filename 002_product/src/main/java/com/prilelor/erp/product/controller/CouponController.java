/*
 * Exposes coupon create, read, update and delete over HTTP under /api/coupons. Each handler first
 * checks a named permission through PermissionHelper, then delegates to CouponService and wraps
 * the outcome in an ApiResponse with a matching HTTP status. Each outcome gets one CreateLogger
 * entry, tagged "validation" for permission denials and "runtime" for failures. The read endpoints
 * reshape Coupon entities through prepareCouponResponse into ordered maps, and the list endpoint
 * adds pagination data, page links and a column header map. A separate helper calls the configured
 * users API to build a display name from a user id.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.CouponSwagger;
import com.prilelor.erp.product.model.Coupon;
import com.prilelor.erp.product.requestmodel.CouponRequest;
import com.prilelor.erp.product.service.CouponService;
import com.prilelor.erp.product.utility.ApiResponse;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;
import com.prilelor.erp.product.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/api/coupons")
@Tag(name = "Coupon APIs", description = "Endpoints for managing coupons")
@CouponSwagger.GlobalErrorResponse
public class CouponController {

    @Autowired
    private CouponService couponService; 

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private PermissionHelper permissionHelper;

    @Autowired
    private CreateLogger createLogger;

    /**
     * Base URL of the users API. fetchUserDetails appends the user id to it with no separator, so
     * a base ending in a slash plus id 42 gives base/42.
     */
    @Value("${users.api}")
    private String userApiUrl;

    /**
     * Passed as the path argument of every log entry. It is only a label and is not the request
     * mapping, which is /api/coupons.
     */
    private final static String path = "/coupons";

    /**
     * Builds a user's display name by calling the users API with a GET and reading firstName and
     * lastName from the "data" map of a body whose status is "Success". Any failure yields an
     * empty string instead of an exception, including a network error, a non-Success body or a
     * missing data map. Callers therefore cannot tell a failure from a blank name.
     */
    public String fetchUserDetails(String userId) {
        // The authorization headers come from JwtRequestUtils and are sent with the downstream
        // GET.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);

        try {
            String create_by = "";
            ResponseEntity<Map> response = restTemplate.exchange(userApiUrl + userId, HttpMethod.GET,
                    requestEntity, Map.class);
            Map<String, Object> userDetails = response.getBody();

            // The equals is called on the literal, so a null status simply fails the match. A
            // missing first or last name is concatenated as the text null, for example "Ann null".
            if (userDetails != null && "Success".equals(userDetails.get("status"))) {
                Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");
                create_by = userItem.get("firstName") + " " + userItem.get("lastName");
            } else {
                // Thrown only to reach the catch below, which turns it into an empty string.
                throw new IllegalArgumentException("Error getting user details!!");
            }
            return create_by;
        } catch (Exception e) {
            return "";
        }
    }

    @CouponSwagger.GetAllCouponsOperation
    @GetMapping
    public ResponseEntity<ApiResponse<Map<String, Object>>> getAllCoupons(
        @RequestParam(value = "page", defaultValue = "1") int page,
        @RequestParam(value = "size", defaultValue = "10") int size,
        @RequestParam(value = "coupon_code", required = false) String coupon_code,
        @RequestParam(value = "search", required = false) String search
    ) {
        // The permission check sits inside the try, so an exception thrown by the check itself
        // ends as a 400 rather than a 403.
        try {
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET",
                    "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                    "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            Page<Coupon> couponsPage = couponService.getAllCoupons(page, size, coupon_code, search);

            // Pagination details
            Map<String, Object> pagination = new LinkedHashMap<>();
            // Page numbers in Page are zero-based, so one is added to report a one-based
            // current_page. For example, 25 coupons with size 10 give total 25 and last_page 3.
            pagination.put("current_page", couponsPage.getNumber() + 1);
            pagination.put("per_page", couponsPage.getSize());
            pagination.put("total", couponsPage.getTotalElements());
            pagination.put("last_page", couponsPage.getTotalPages());
            // Optional filters are URL-encoded and carried into both page links, so following a
            // link keeps the same query. A null filter adds nothing. For example, coupon_code "A
            // B" becomes "&coupon_code=A+B".
            String filters = (coupon_code != null ? "&coupon_code=" + URLEncoder.encode(coupon_code, StandardCharsets.UTF_8) : "") + (search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "");
            // Links are built from the requested page number, not from the Page's own index. With
            // page=2, size=10 and 25 coupons, next is /api/coupons?page=3&size=10 and prev uses
            // page=1. On the last page next is null, and on the first page prev is null.
            pagination.put("next_page_url", couponsPage.hasNext() ? "/api/coupons?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", couponsPage.hasPrevious() ? "/api/coupons?page=" + (page - 1) + "&size=" + size + filters : null);

            // Header labels for a table view. The keys match those written by
            // prepareCouponResponse, and LinkedHashMap keeps this column order in the JSON.
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("name", "NAME");
            columns.put("code", "CODE");
            columns.put("start_date", "START DATE");
            columns.put("end_date", "END DATE");
            columns.put("percentage", "PERCENTAGE");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");

            // Convert Coupon to required response format
            List<Map<String, Object>> couponResponses = couponsPage.getContent().stream()
                    .map(this::prepareCouponResponse)
                    .collect(Collectors.toList());

            // Final API Response
            Map<String, Object> data = new LinkedHashMap<>();
            // Insertion order fixes the JSON key order as pagination, then items, then columns.
            data.put("pagination", pagination);
            data.put("items", couponResponses);
            data.put("columns", columns);

            ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(), "Coupons retrieved successfully", data);
            createLogger.createLogger("application", path, "GET", "Coupons retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // Any exception from the service or the mapping is logged and reported as a 400
            // carrying the exception message, never as a 500.
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @CouponSwagger.CreateCouponOperation
    @PostMapping
    public ResponseEntity<ApiResponse<Coupon>> createCoupon(@Valid @RequestBody CouponRequest couponRequest) {
        try {
            if (!permissionHelper.hasPermission("create-product")) {
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // The entity returned by the service is sent back as it is, not through
            // prepareCouponResponse, so its JSON shape differs from the read endpoints.
            Coupon newCoupon = couponService.createCoupon(couponRequest);
            ApiResponse<Coupon> apiResponse = new ApiResponse<>("success", HttpStatus.CREATED.value(), "Coupon created successfully", newCoupon);
            createLogger.createLogger("application", path, "POST", "Coupon created successfully", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @CouponSwagger.GetCouponByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<Map<String, Object>>> getCouponById(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }

            // An empty Optional is the not-found case and maps to 404. Only exceptions map to 400.
            Optional<Coupon> couponOptional = couponService.getCoupon(id);
            if (couponOptional.isPresent()) {
                Coupon couponData = couponOptional.get();

                Map<String, Object> data = prepareCouponResponse(couponData);

                ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(), "Coupon retrieved successfully", data);
                createLogger.createLogger("application", path, "GET", "Coupon retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                createLogger.createLogger("error", path, "GET", "Coupon not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiResponse<>("error", HttpStatus.NOT_FOUND.value(), "Coupon not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @CouponSwagger.UpdateCouponOperation
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<Coupon>> updateCoupon(@PathVariable Long id, @Valid @RequestBody CouponRequest couponRequest) {
        try {
            if (!permissionHelper.hasPermission("update-product")) {
                createLogger.createLogger("error", path, "PUT", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // Unlike getCouponById there is no not-found branch here, so whatever the service
            // throws becomes a 400 with its message.
            Coupon updatedCoupon = couponService.updateCoupon(id, couponRequest);
            ApiResponse<Coupon> apiResponse = new ApiResponse<>("success", HttpStatus.OK.value(), "Coupon updated successfully", updatedCoupon);
            createLogger.createLogger("application", path, "PUT", "Coupon updated successfully", "");
            return ResponseEntity.ok(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    @CouponSwagger.DeleteCouponOperation
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponse<Void>> deleteCoupon(@PathVariable Long id) {
        try {
            if (!permissionHelper.hasPermission("delete-product")) {
                createLogger.createLogger("error", path, "DELETE", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null));
            }
            // A normal return from the service gives 200 with null data. Any exception it throws
            // becomes a 400.
            couponService.deleteCoupon(id);
            ApiResponse<Void> response = new ApiResponse<>("success", HttpStatus.OK.value(), "Coupon deleted successfully", null);
            createLogger.createLogger("application", path, "DELETE", "Coupon deleted successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "DELETE", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Flattens a Coupon into an ordered map whose keys match the columns map of the list endpoint.
     * Dates go through String.valueOf, so a null date becomes the text "null" rather than JSON
     * null. The id, percentage and created_by values keep their own types.
     */
    private Map<String, Object> prepareCouponResponse(Coupon couponData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", couponData.getId());
        data.put("name", couponData.getName());
        data.put("code", couponData.getCode());
        data.put("start_date", String.valueOf(couponData.getStart_date()));
        data.put("end_date", String.valueOf(couponData.getEnd_date()));
        data.put("percentage", couponData.getPercentage());
        data.put("created_by", couponData.getCreated_by());
        data.put("created_at", String.valueOf(couponData.getCreated_at()));
        return data;
    }
}
