/*
 * Serves create, list, read, update and delete requests for product categories under
 * /api/categories. Each handler first asks PermissionHelper for a named permission and, if it is
 * missing, logs a "validation" error and answers 403. Otherwise it delegates to CategoryService,
 * logs the outcome through CreateLogger and wraps the result in an ApiResponse; any exception
 * thrown along the way becomes a 400 carrying the exception message. The read endpoints turn
 * Category entities into ordered maps through prepareCategoryresponse, which rewrites image paths
 * when images are stored locally. fetchUserDetails separately resolves a user id to a display name
 * by calling the users API with the caller's authorization headers.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.CategorySwagger;
import com.prilelor.erp.product.model.Category;
import com.prilelor.erp.product.requestmodel.CategoryRequest;
import com.prilelor.erp.product.service.CategoryService;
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

@RestController
@RequestMapping("/api/categories")
@Tag(name = "Category APIs", description = "Endpoints for managing categories")
@CategorySwagger.GlobalErrorResponse
public class CategoryController {

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base address of the users API; fetchUserDetails appends the user id directly with no
     * separator, so any trailing slash must be part of this value.
     */
    @Value("${users.api}")
    private String userApiUrl;

    /**
     * Public prefix put in front of locally stored image paths by prepareCategoryresponse.
     */
    @Value("${images.url}")
    private String imagesUrl;

    /**
     * Selects how prepareCategoryresponse renders image values; it is compared case-insensitively
     * against "local" and "aws".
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
     * Route label passed to every CreateLogger call; it is only used for logging, not for request
     * mapping.
     */
    private final static String path = "/categories";

    /**
     * Returns "firstName lastName" from the users API, for example "Ana Ruiz". It returns "" on
     * any failure, including transport errors, a null body, a status other than "Success" or a
     * missing data map, because the catch below absorbs all of them.
     */
    public String fetchUserDetails(String userId) {
        // The caller's authorization headers are forwarded so the users API sees the same identity
        // as this request.
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);
        try {
            String fullName = "";
            ResponseEntity<Map> response = restTemplate.exchange(userApiUrl + userId, HttpMethod.GET, requestEntity, Map.class);
            Map<String, Object> userDetails = response.getBody();

            // Throwing here only routes control into the catch below, which turns it into an empty
            // name.
            if (userDetails == null || !"Success".equals(userDetails.get("status"))) {
                throw new IllegalArgumentException("Error getting user details!!");
            }
            // Unchecked cast: if "data" is absent the next line throws a NullPointerException, and
            // if it is not a map the cast throws; both are caught and give "".
            Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");
            fullName = userItem.get("firstName") + " " + userItem.get("lastName");

            return fullName;
        }catch (Exception e){
            return "";
        }

    }

    /**
     * Create a new category.
     *
     * @param categoryRequest The category data to be created.
     * @param categoryImage Optional image for the category.
     * @return The created category.
     */
    @CategorySwagger.CreateCategoryOperation
    @PostMapping
    public ResponseEntity<ApiResponse<Category>> createCategory(@ModelAttribute CategoryRequest categoryRequest,
                                                                @RequestParam(value = "image", required = false) MultipartFile categoryImage) {
        try {
            //Check permission
            if (!permissionHelper.hasPermission("create-product")) {
                // The same permission failure is both logged with category "validation" and
                // returned to the client as a 403, so nothing reaches the service.
                createLogger.createLogger("error", path, "POST", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // The image is optional (required = false), so the service may receive null here.
            Category newCategory = categoryService.createCategory(categoryRequest, categoryImage);
            ApiResponse<Category> apiResponse = new ApiResponse<>("success", HttpStatus.CREATED.value(), "Category created successfully", newCategory);
            createLogger.createLogger("application", path, "POST", "Category created successfully", "");
            return ResponseEntity.status(HttpStatus.CREATED).body(apiResponse);

        } catch (Exception e) {
            // Any exception, including validation errors raised inside the service, is logged as
            // "runtime" and reported as 400 with its message.
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            // Handle any exceptions and return an error response
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Get all categories with optional pagination and filtering.
     *
     * @param page 1-based page number
     * @param size page size
     * @param search optional search term
     * @return paginated categories
     */
    @CategorySwagger.GetAllCategoriesOperation
    @GetMapping
    public ResponseEntity<ApiResponse<Map<String, Object>>> getAllCategories(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "search", required = false) String search) {
        try {
            //Check permission
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // page is passed on exactly as the client sent it (1-based), along with size and the
            // optional search term.
            Page<Category> categoryPage = categoryService.getAllCategories(page, size, search);

            Map<String, Object> pagination = new LinkedHashMap<>();
            // Page.getNumber is zero-based, so a returned page numbered 1 is reported as
            // current_page 2.
            pagination.put("current_page", categoryPage.getNumber() + 1);
            pagination.put("per_page", categoryPage.getSize());
            pagination.put("total", categoryPage.getTotalElements());
            pagination.put("last_page", categoryPage.getTotalPages());
            // The search term is URL-encoded so the links stay valid; "red shoes" becomes
            // "red+shoes". With no search term nothing is appended.
            String filters = search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "";
            // The links are built from the requested page rather than from categoryPage. For
            // page=2, size=10 and 25 categories, next_page_url is "/api/categories?page=3&size=10"
            // and prev_page_url uses page=1. On the last or first page the link is null.
            pagination.put("next_page_url", categoryPage.hasNext() ? "/api/categories?page=" + (page + 1) + "&size=" + size + filters : null);
            pagination.put("prev_page_url", categoryPage.hasPrevious() ? "/api/categories?page=" + (page - 1) + "&size=" + size + filters : null);

            // Define columns metadata
            Map<String, String> columns = new LinkedHashMap<>();
            columns.put("id", "ID");
            columns.put("name", "NAME");
            columns.put("description", "DESCRIPTION");
            columns.put("image", "IMAGE");
            columns.put("parent_id", "PARENT ID");
            columns.put("parent_name", "PARENT NAME");
            columns.put("created_by", "CREATED BY");
            columns.put("created_at", "CREATED AT");
            columns.put("updated_at", "UPDATED AT");

            // Each entity goes through the same mapping as the single-item endpoint; an empty page
            // yields an empty items list.
            List<Map<String, Object>> categoryResponses = categoryPage.getContent().stream()
                    .map(this::prepareCategoryresponse)
                    .collect(Collectors.toList());

            // Insertion order fixes the response layout as pagination, then items, then columns.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pagination", pagination);
            data.put("items", categoryResponses);
            data.put("columns", columns);

            ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(), "Categories retrieved successfully", data);
            createLogger.createLogger("application", path, "GET", "Categories retrieved successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }
    /**
     * Get a category by its ID.
     *
     * @param id The ID of the category to retrieve.
     * @return The category data associated with the provided ID, if found.
     */
    @CategorySwagger.GetCategoryByIdOperation
    @GetMapping("/{id}")
    public ResponseEntity<ApiResponse<Map<String, Object>>> getCategoryById(@PathVariable Long id) {
        try {
            //Check permission
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // An empty Optional is the not-found case and is handled separately from exceptions so
            // that it returns 404 rather than 400.
            Optional<Category> categoryOptional = categoryService.getCategory(id);

            if (categoryOptional.isPresent()) {
                Category categoryData = categoryOptional.get();
                Map<String, Object> data = prepareCategoryresponse(categoryData);
                ApiResponse<Map<String, Object>> response = new ApiResponse<>("success", HttpStatus.OK.value(), "Category retrieved successfully", data);
                createLogger.createLogger("application", path, "GET", "Category retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                // A missing category is logged at error level with category "runtime", the same as
                // exceptions.
                createLogger.createLogger("error", path, "GET", "Category not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(new ApiResponse<>("error", HttpStatus.NOT_FOUND.value(), "Category not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Updates a category after checking "update-product" and returns the entity from the service
     * with 200. The image parameter is declared as Object rather than MultipartFile, so whatever
     * Spring binds for "image" reaches categoryService.updateCategory without a type check here,
     * and the service decides how to treat it.
     */
    @CategorySwagger.UpdateCategoryOperation
    @PutMapping("/{id}")
    public ResponseEntity<ApiResponse<Category>> updateCategory(
            @PathVariable Long id,
            @ModelAttribute CategoryRequest categoryRequest,
            @RequestParam(value = "image", required = false) Object categoryImage) {
        try {
            //Check permission
            if (!permissionHelper.hasPermission("update-product")) {
                createLogger.createLogger("error", path, "PUT", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // Failures inside the service, such as an unknown id if the service throws for it,
            // become 400 in the catch below, not 404.
            Category updatedCategory = categoryService.updateCategory(id, categoryRequest, categoryImage);
            ApiResponse<Category> apiResponse = new ApiResponse<>("success", HttpStatus.OK.value(), "Category updated successfully", updatedCategory);
            createLogger.createLogger("application", path, "PUT", "Category updated successfully", "");
            return ResponseEntity.ok(apiResponse);

        } catch (Exception e) {
            createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Delete an category by its ID.
     *
     * @param id The ID of the category to delete.
     * @return A success response if the category was deleted.
     */
    @CategorySwagger.DeleteCategoryOperation
    @DeleteMapping("/{id}")
    public ResponseEntity<ApiResponse<Void>> deleteCategory(@PathVariable Long id) {
        try {
            //Check permission
            if (!permissionHelper.hasPermission("delete-product")) {
                createLogger.createLogger("error", path, "DELETE", "Forbidden: You do not have the required permission. Please contact the administration.", "validation");

                return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                        new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(), "Forbidden: You do not have the required permission. Please contact the administration.", null)
                );
            }
            // The response carries no data; success is signalled only by the service returning
            // without an exception.
            categoryService.deleteCategory(id);
            ApiResponse<Void> response = new ApiResponse<>("success", HttpStatus.OK.value(), "Category deleted successfully", null);
            createLogger.createLogger("application", path, "DELETE", "Category deleted successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "DELETE", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Builds the client-facing view of a category as an ordered map: id, name, description, an
     * image value adjusted to the storage mode, the parent's id and name, the creator, and the
     * creation time as text.
     */
    private Map<String, Object> prepareCategoryresponse(Category categoryData) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", categoryData.getId());
        data.put("name", categoryData.getName());
        data.put("description", categoryData.getDescription());
        // In local mode a non-empty stored path is cut at the first "uploads" and prefixed with
        // imagesUrl. For example "/var/app/uploads/cat/a.png" becomes imagesUrl +
        // "/uploads/cat/a.png". The path must contain "uploads"; otherwise indexOf returns -1,
        // substring throws, and the calling handler answers 400.
        if ("local".equalsIgnoreCase(imageStorageLocation)) {
            if (categoryData.getImage() != null && !categoryData.getImage().isEmpty()) {
                data.put("image", imagesUrl + "/" + categoryData.getImage().substring(categoryData.getImage().indexOf("uploads")));
            } else {
                // Null or empty image values are passed through unchanged, so clients see null or
                // "".
                data.put("image", categoryData.getImage());
            }
        } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
            // In "aws" mode the stored value is returned as is, with no prefix added.
            data.put("image", categoryData.getImage());
        } else {
            // Handle other cases or fallback
            data.put("image", categoryData.getImage());
        }

        // getParent_id returns the parent Category itself, so its id and name are read from that
        // object.
        if (categoryData.getParent_id() != null) {
            data.put("parent_id", categoryData.getParent_id().getId());
            data.put("parent_name", categoryData.getParent_id().getName());
        } else {
            // Top-level categories still get both parent keys, set to null, so every item has the
            // same set of keys.
            data.put("parent_id", null);
            data.put("parent_name", null);
        }
        data.put("created_by", categoryData.getCreated_by());
        // String.valueOf turns a null timestamp into the text "null" rather than omitting the
        // field.
        data.put("created_at", String.valueOf(categoryData.getCreated_at()));
        return data;
    }

}
