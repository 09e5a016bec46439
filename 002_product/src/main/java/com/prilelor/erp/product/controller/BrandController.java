/*
 * Exposes REST endpoints under /api/brands that create, list, read, update and delete brands. Each
 * endpoint first checks a permission through PermissionHelper, then delegates to BrandService,
 * wraps the result in an ApiResponse and records an entry through CreateLogger. List and
 * single-read results pass through prepareBrandResponse, which builds an ordered map and rewrites
 * local image paths into URLs; create and update return the Brand entity unchanged.
 * fetchUserDetails separately queries an external user API and turns the reply into a display
 * name.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.BrandSwagger;
import com.prilelor.erp.product.model.Brand;
import com.prilelor.erp.product.requestmodel.BrandRequest;
import com.prilelor.erp.product.service.BrandService;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * BrandController handles HTTP requests related to product brands
 * This class manages endpoints for creating, retrieving, updating, and deleting
 * brands
 * 
 */

@RestController
@RequestMapping("/api/brands")
@Tag(name = "Brand APIs", description = "Endpoints for managing brands")
@BrandSwagger.GlobalErrorResponse
public class BrandController {

	@Autowired
	private BrandService brandService;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Concatenated directly with the user id in fetchUserDetails, so any trailing separator must
	 * already be part of the configured value.
	 */
	@Value("${users.api}")
	private String userApiUrl;

	/**
	 * Base URL prefixed to local image paths in prepareBrandResponse; only read when
	 * imageStorageLocation is "local".
	 */
	@Value("${images.url}")
	private String imagesUrl;

	/**
	 * Compared case-insensitively with "local" and "aws" to decide how the image field is
	 * rendered.
	 */
	@Value("${image.storage.location}")
	private String imageStorageLocation;

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	@Autowired
	private PermissionHelper permissionHelper;

	@Autowired
	private CreateLogger createLogger;

	/**
	 * Path recorded in every log entry; it is not the request mapping, which is /api/brands.
	 */
	private static final String path = "/brands";

	/**
	 * Fetch user details
	 * 
	 * @param userId
	 * @return
	 */

	public String fetchUserDetails(String userId) {

		// The headers from JwtRequestUtils are attached to the GET so the user API receives the
		// same authorization data.
		HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
		HttpEntity<String> requestEntity = new HttpEntity<>(headers);

		try {
			String create_by = "";
			// Call external API to fetch user details
			ResponseEntity<Map> response = restTemplate.exchange(userApiUrl + userId, HttpMethod.GET, requestEntity,
					Map.class);

			// Parse response
			Map<String, Object> userDetails = response.getBody();
			// A null body or any status other than the exact string "Success" is treated as
			// failure; the exception thrown here is caught below like any other.
			if (userDetails == null || !"Success".equals(userDetails.get("status"))) {
				throw new IllegalArgumentException("Error getting user details!!");
			}
			// The "data" entry is assumed to be a map; if it is missing, the get calls below throw
			// and the catch returns an empty string.
			Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");
			// Missing name fields are formatted as the text "null"; e.g. firstName "X" and
			// lastName "Y" give "X Y".
			create_by = String.format("%s %s", userItem.get("firstName"), userItem.get("lastName"));
			return create_by;

		} catch (Exception e) {
			// Every failure, whether network, parse or status, collapses to an empty string, so
			// callers cannot tell an error from a blank name.
			return "";
		}

	}

	/**
	 * Create a new brand
	 * 
	 * @param brandRequest
	 * @param brandImage
	 * @return
	 */

	@BrandSwagger.CreateBrandOperation
	@PostMapping
	public ResponseEntity<ApiResponse<Brand>> createBrand(@ModelAttribute BrandRequest brandRequest,
                                                          @RequestParam(value = "image", required = false) MultipartFile brandImage) {
		try {

			// The permission check runs before the service call, so a forbidden request never
			// reaches BrandService; the log category "validation" separates it from "runtime"
			// errors.
			if (!permissionHelper.hasPermission("create-product")) {
				createLogger.createLogger("error", path, "POST",
						"Forbidden: You do not have the required permission. Please contact the administration.",
						"validation");
				return ResponseEntity.status(HttpStatus.FORBIDDEN)
						.body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
								"Forbidden: You do not have the required permission. Please contact the administration.",
								null));
			}

			// The image part is optional, so brandImage may be null here and the service must
			// handle that.
			Brand newBrand = brandService.createBrand(brandRequest, brandImage);

			ApiResponse<Brand> apiResponse = new ApiResponse<>("success", HttpStatus.CREATED.value(),
					"Brand created successfully", newBrand);

			createLogger.createLogger("application", path, "POST", "Brand created successfully", "");

			// Returns 201 with the saved entity itself rather than the map built by
			// prepareBrandResponse, so no image URL rewriting is applied.
			return ResponseEntity.status(HttpStatus.CREATED).body(apiResponse);
		} catch (Exception e) {
			// Any exception from the service becomes a 400 whose message is the exception's own
			// message, which may be null.
			createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
			return ResponseEntity.status(HttpStatus.BAD_REQUEST)
					.body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
		}
	}

	/**
	 * Get all brands with pagination and search functionality
	 * 
	 * @param page
	 * @param size
	 * @return
	 */

	@BrandSwagger.GetAllBrandsOperation
	@GetMapping
	public ResponseEntity<ApiResponse<Map<String, Object>>> getAllBrands(
			@RequestParam(value = "page", defaultValue = "1") int page,
			@RequestParam(value = "size", defaultValue = "10") int size,
			@RequestParam(value = "search", required = false) String search) {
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

			Page<Brand> brandPage = brandService.getAllBrand(page, size, search);

			// Prepare pagination metadata
			Map<String, Object> pagination = new LinkedHashMap<>();
			// Spring's Page numbers from zero, so one is added to report the one-based page the
			// client uses.
			pagination.put("current_page", brandPage.getNumber() + 1);
			pagination.put("per_page", brandPage.getSize());
			pagination.put("total", brandPage.getTotalElements());
			pagination.put("last_page", brandPage.getTotalPages());
			// The search term is URL-encoded so the links stay valid; e.g. "red shoes" becomes
			// "&search=red+shoes".
			String filters = search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "";
			// Links are built from the requested page, not from brandPage; with page=2, size=10
			// and 25 brands, next is "/api/brands?page=3&size=10" and prev uses page=1.
			pagination.put("next_page_url",
					brandPage.hasNext() ? "/api/brands?page=" + (page + 1) + "&size=" + size + filters : null);
			pagination.put("prev_page_url",
					brandPage.hasPrevious() ? "/api/brands?page=" + (page - 1) + "&size=" + size + filters : null);

			// Prepare columns metadata
			Map<String, String> columns = new LinkedHashMap<>();
			// Insertion order is kept by LinkedHashMap so clients receive the column labels in
			// this display order.
			columns.put("id", "ID");
			columns.put("name", "NAME");
			columns.put("description", "DESCRIPTION");
			columns.put("image", "IMAGE");
			columns.put("created_by", "CREATED BY");
			columns.put("created_at", "CREATED AT");
			columns.put("updated_at", "UPDATED AT");

			// Prepare brand data
			List<Map<String, Object>> brandResponses = brandPage.getContent().stream().map(this::prepareBrandResponse)
					.collect(Collectors.toList());

			// Construct final response
			Map<String, Object> data = new LinkedHashMap<>();
			// The keys pagination, items and columns are inserted in that order and appear in that
			// order in the serialized data object.
			data.put("pagination", pagination);
			data.put("items", brandResponses);
			data.put("columns", columns);

			ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(),
					"Brands retrieved successfully", data);

			createLogger.createLogger("application", path, "GET", "Brands retrieved successfully", "");

			return ResponseEntity.ok(response);
		} catch (Exception e) {
			createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
			return ResponseEntity.status(HttpStatus.BAD_REQUEST)
					.body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
		}
	}

	/**
	 * Get a brand by its ID
	 * 
	 * @param id
	 * @return
	 */

	@BrandSwagger.GetBrandByIdOperation
	@GetMapping("/{id}")
	public ResponseEntity<ApiResponse<Map<String, Object>>> getBrandById(@PathVariable Long id) {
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

			Optional<Brand> brandOptional = brandService.getBrand(id);

			// An empty Optional is answered with 404, while exceptions from the lookup fall
			// through to the 400 branch below.
			if (brandOptional.isPresent()) {
				Brand brandData = brandOptional.get();

				Map<String, Object> data = prepareBrandResponse(brandData);

				ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(),
						"Brand retrieved successfully", data);

				createLogger.createLogger("application", path, "GET", "Brand retrieved successfully", "");

				return ResponseEntity.ok(response);
			} else {
				// A missing brand is logged under the "runtime" category, the same as thrown
				// errors.
				createLogger.createLogger("error", path, "GET", "Brand not found", "runtime");

				return ResponseEntity.status(HttpStatus.NOT_FOUND)
						.body(new ApiResponse<>("error", HttpStatus.NOT_FOUND.value(), "Brand not found", null));
			}
		} catch (Exception e) {
			createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
			return ResponseEntity.status(HttpStatus.BAD_REQUEST)
					.body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
		}
	}

	/**
	 * Update an existing brand
	 * 
	 * @param id
	 * @param brandRequest
	 * @param brandImage
	 * @return
	 */

	@BrandSwagger.UpdateBrandOperation
	@PutMapping("/{id}")
	public ResponseEntity<ApiResponse<Brand>> updateBrand(@PathVariable Long id, @ModelAttribute BrandRequest brandRequest,
                                                          @RequestParam(value = "image", required = false) Object brandImage) {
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

			// brandImage is passed through as an Object, so whatever binding produced for the
			// "image" parameter, or null, reaches the service unchanged.
			Brand updatedBrand = brandService.updateBrand(id, brandRequest, brandImage);

			ApiResponse<Brand> apiResponse = new ApiResponse<>("success", HttpStatus.OK.value(),
					"Brand updated successfully", updatedBrand);

			createLogger.createLogger("application", path, "PUT", "Brand updated successfully", "");

			return ResponseEntity.ok(apiResponse);
		} catch (Exception e) {
			createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
			return ResponseEntity.status(HttpStatus.BAD_REQUEST)
					.body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
		}
	}

	/**
	 * Delete a brand by its ID
	 * 
	 * @param id
	 * @return
	 */

	@BrandSwagger.DeleteBrandOperation
	@DeleteMapping("/{id}")
	public ResponseEntity<ApiResponse<Void>> deleteBrand(@PathVariable Long id) {
		try {

			if (!permissionHelper.hasPermission("delete-product")) {
				createLogger.createLogger("error", path, "DELETE",
						"Forbidden: You do not have the required permission. Please contact the administration.",
						"validation");
				return ResponseEntity.status(HttpStatus.FORBIDDEN)
						.body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
								"Forbidden: You do not have the required permission. Please contact the administration.",
								null));
			}

			// No existence check happens here; any exception the service throws for an unknown id
			// is returned as 400, not 404.
			brandService.deleteBrand(id);

			ApiResponse<Void> response = new ApiResponse<>("success", HttpStatus.OK.value(),
					"Brand deleted successfully", null);

			createLogger.createLogger("application", path, "DELETE", "Brand deleted successfully", "");

			return ResponseEntity.ok(response);
		} catch (Exception e) {
			createLogger.createLogger("error", path, "DELETE", e.getMessage(), "runtime");
			return ResponseEntity.status(HttpStatus.BAD_REQUEST)
					.body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
		}
	}

	/**
	 * Helper method to prepare a response for a brand
	 * 
	 * @param brandData
	 * @return
	 */

	private Map<String, Object> prepareBrandResponse(Brand brandData) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", brandData.getId());
		data.put("name", brandData.getName());
		data.put("description", brandData.getDescription());

		// Only the "local" mode rewrites the stored path; "aws" and any other value pass the
		// stored image value through unchanged.
		if ("local".equalsIgnoreCase(imageStorageLocation)) {
			if (brandData.getImage() != null && !brandData.getImage().isEmpty()) {
				// The stored path must contain "uploads": everything before its first occurrence
				// is dropped and imagesUrl plus "/" is prefixed. If "uploads" is absent, indexOf
				// gives -1, substring throws, and the calling endpoint replies 400.
				data.put("image",
						imagesUrl + "/" + brandData.getImage().substring(brandData.getImage().indexOf("uploads")));
			} else {
				// A null or empty image value is returned as is rather than being turned into a
				// URL.
				data.put("image", brandData.getImage());
			}
		} else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
			data.put("image", brandData.getImage());
		} else {
			data.put("image", brandData.getImage());
		}

		data.put("created_by", brandData.getCreated_by());
		// String.valueOf turns a null timestamp into the text "null" instead of a JSON null.
		data.put("created_at", String.valueOf(brandData.getCreated_at()));
		return data;
	}
}
