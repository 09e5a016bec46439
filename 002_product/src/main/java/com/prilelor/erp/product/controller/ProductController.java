/*
 * Serves the product REST endpoints under /api/products: a per-tenant count, a filtered paged
 * list, creation, a single read and an update. Every endpoint first asks PermissionHelper for a
 * named permission. If that check fails, it logs a "validation" entry through CreateLogger and
 * returns 403 without calling ProductService. Reads turn each Product into an ordered map with
 * prepareProductResponse, and image URLs depend on the configured storage location. Failures in
 * most endpoints are logged and returned as 400 with the exception message. fetchUserDetails
 * separately calls a user API with authorization headers from JwtRequestUtils and turns the reply
 * into a display name.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.ProductSwagger;
import com.prilelor.erp.product.model.Image;
import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.requestmodel.ProductRequest;
import com.prilelor.erp.product.service.ProductService;
import com.prilelor.erp.product.utility.ApiResponse;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;
import com.prilelor.erp.product.utility.PermissionHelper;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/products")
@Tag(name = "Product APIs", description = "Endpoints for managing products")
@ProductSwagger.GlobalErrorResponse
public class ProductController {

    @Autowired
    private ProductService productService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base address of the user API; fetchUserDetails appends the user id directly, with no
     * separator added.
     */
    @Value("${users.api}")
    private String userApiUrl;

    /**
     * Prefix for image URLs when images are stored locally; prepareProductResponse joins it to the
     * stored path with "/".
     */
    @Value("${images.url}")
    private String imagesUrl;

    /**
     * Chooses how prepareProductResponse builds image URLs: "local" (any case) rewrites the stored
     * path, and any other value returns the stored value as is.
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
     * Resource tag passed to every CreateLogger call in this controller; it is not used for
     * request mapping.
     */
    private static final String path = "/products";

    /**
     * Looks up a user by id and returns "firstName lastName", or an empty string on any failure,
     * so callers cannot tell an unknown user from a network error.
     */
    public String fetchUserDetails(String userId) {
        // Set headers
        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();

        // Create the request entity with the headers
        HttpEntity<String> requestEntity = new HttpEntity<>(headers);

        try {
            String create_by = "";
            // Sends a GET to userApiUrl + userId with the auth headers; for userId "42" the target
            // is userApiUrl followed directly by "42".
            ResponseEntity<Map> response = restTemplate.exchange(
                    userApiUrl + userId,
                    HttpMethod.GET,
                    requestEntity,
                    Map.class);

            Map<String, Object> userDetails = response.getBody();
            // The reply's status must equal "Success" exactly, case included; anything else
            // throws, and the catch below turns that into "".
            if (userDetails == null || !"Success".equals(userDetails.get("status"))) {
                throw new IllegalArgumentException("Error getting user details!!");
            }
            Map<String, Object> userItem = (Map<String, Object>) userDetails.get("data");
            // A missing name field is joined as the text "null", so firstName "X" with no lastName
            // gives "X null".
            create_by = userItem.get("firstName") + " " + userItem.get("lastName");
            return create_by;
        } catch (Exception e) {
            // Every exception ends here, including a missing "data" map, a wrong cast or an HTTP
            // error from RestTemplate.
            return "";
        }
    }

    /**
     * Returns how many products the given tenant has; the tenant parameter is mandatory, so Spring
     * rejects requests that lack it.
     */
    @GetMapping("/count")
    public ResponseEntity<ApiResponse<Integer>> getProductsCount(
            @RequestParam(value = "tenant", required = true) String tenant_name) {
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

            // The tenant name is passed unchanged to the service, which does the counting.
            Integer productsCount = productService.getProductsCount(tenant_name);

            ApiResponse<Integer> response = new ApiResponse<>("success", HttpStatus.OK.value(),
                    "Products count retrieved successfully", productsCount);
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // Unlike the other endpoints, this one builds no 400 body; any exception is wrapped
            // and rethrown to whatever handles uncaught exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists products page by page, with optional filters. page is 1-based (default 1), size
     * defaults to 10, and every filter left out stays null.
     */
    @GetMapping
    @ProductSwagger.GetAllProductsOperation
    public ResponseEntity<ApiResponse<Map<String, Object>>> getAllProducts(
            @RequestParam(value = "page", defaultValue = "1") int page,
            @RequestParam(value = "size", defaultValue = "10") int size,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "product_id", required = false) Integer productId,
            @RequestParam(value = "brand_id", required = false) Integer brandId,
            @RequestParam(value = "category_id", required = false) Integer categoryId,
            @RequestParam(value = "search", required = false) String search) {
        try {

            // The check comes before any service call, so a caller without view-product never
            // reaches product data.
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // All filters go to the service, which decides how they combine; only the page's
            // content is mapped below.
            Page<Product> productPage = productService.getAllProducts(page, size, name, productId, brandId,
                    categoryId, search);

            // Prepare the list of products
            List<Map<String, Object>> products = productPage.getContent().stream()
                    .map(this::prepareProductResponse) // Using helper method to map each product
                    .collect(Collectors.toList());

            // Pagination details
            Map<String, Object> pagination = new LinkedHashMap<>();
            // getNumber() is 0-based, so adding 1 reports the same 1-based page the client asked
            // for. For page=2, size=10 and 25 products, this gives current_page 2, total 25 and
            // last_page 3.
            pagination.put("current_page", productPage.getNumber() + 1);
            pagination.put("per_page", productPage.getSize());
            pagination.put("total", productPage.getTotalElements());
            pagination.put("last_page", productPage.getTotalPages());
            // Only filters that were supplied are added to the paging links, so a link repeats the
            // current filter. Text values are URL-encoded and numbers are appended as they are.
            // For name "blue pen" and brand_id 3 the suffix is "&name=blue+pen&brand_id=3".
            String filters = (name != null ? "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8) : "")
                    + (productId != null ? "&product_id=" + productId : "")
                    + (brandId != null ? "&brand_id=" + brandId : "")
                    + (categoryId != null ? "&category_id=" + categoryId : "")
                    + (search != null ? "&search=" + URLEncoder.encode(search, StandardCharsets.UTF_8) : "");
            // Built from the requested page, not the page returned. In the example above, page=2
            // yields next_page_url "/api/products?page=3&size=10" plus the filters.
            pagination.put("next_page_url",
                    productPage.hasNext() ? "/api/products?page=" + (page + 1) + "&size=" + size + filters : null);
            // Null on the first page; otherwise it points to page - 1 with the same size and
            // filters.
            pagination.put("prev_page_url",
                    productPage.hasPrevious() ? "/api/products?page=" + (page - 1) + "&size=" + size + filters : null);

            // Columns metadata
            Map<String, String> columns = new LinkedHashMap<>();
            // Column header labels for a table view. LinkedHashMap keeps them in this order in the
            // JSON.
            columns.put("id", "PRODUCT ID");
            columns.put("code", "PRODUCT CODE");
            columns.put("name", "PRODUCT NAME");
            columns.put("brand_id", "BRAND ID");
            columns.put("brand_name", "BRAND NAME");
            columns.put("category_id", "CATEGORY ID");
            columns.put("category_name", "CATEGORY NAME");
            columns.put("hsn_code", "HSN CODE");
            columns.put("created_at", "CREATED AT");
            columns.put("updated_at", "UPDATED AT");

            // Final data structure
            Map<String, Object> data = new LinkedHashMap<>();
            // The response data holds three ordered keys: pagination, items, then columns.
            data.put("pagination", pagination);
            data.put("items", products);
            data.put("columns", columns);

            // ApiResponse with the products data
            ApiResponse<Map<String, Object>> response = new ApiResponse<>("Success", HttpStatus.OK.value(),
                    "Medications retrieved successfully.", data);
            createLogger.createLogger("application", path, "GET", "Medications retrieved successfully.", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            // Handle errors
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            // Any failure, including a failing prepareProductResponse on a single item, turns the
            // whole list into a 400 with the exception message.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("Error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Binds product fields from form data, and images from the optional "images" parts; when no
     * images are sent, productImages is null.
     */
    @PostMapping
    @ProductSwagger.CreateProductOperation
    public ResponseEntity<ApiResponse<Product>> createProduct(@ModelAttribute ProductRequest productRequest,
            @RequestParam(value = "images", required = false) List<MultipartFile> productImages) {
        try {
            // Check if the logged user has the required permission
            if (!permissionHelper.hasPermission("create-product")) {
                createLogger.createLogger("error", path, "POST",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));

            }

            // Create the product with images
            Product product = productService.createProductWithImages(productRequest, productImages);
            // Returns the saved Product entity directly rather than a prepared map, so its JSON
            // follows the entity's own serialization. The status is 200, not 201.
            ApiResponse<Product> apiResponse = new ApiResponse<>("success", HttpStatus.OK.value(),
                    "Medication created successfully", product);
            createLogger.createLogger("application", path, "POST", "Medication created successfully", "");
            return ResponseEntity.ok(apiResponse);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "POST", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Reads one product by id and returns the same map shape used for list items.
     */
    @GetMapping("/{id}")
    @ProductSwagger.GetProductOperation
    public ResponseEntity<ApiResponse<Map<String, Object>>> getProduct(@PathVariable Long id) {
        try {
            // Check if the logged-in user has the required permission
            if (!permissionHelper.hasPermission("view-product")) {
                createLogger.createLogger("error", path, "GET",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));
            }

            // Fetch the product by its ID
            Optional<Product> productOptional = productService.getProduct(id);

            // An empty Optional means no product has that id; this is logged as a runtime error
            // and answered with 404, not 400.
            if (productOptional.isPresent()) {
                Product productData = productOptional.get();

                // Prepare the response data in the specified format
                Map<String, Object> data = prepareProductResponse(productData);

                // Wrap the data in the standard API response format
                ApiResponse<Map<String, Object>> response = new ApiResponse<>("success",
                        HttpStatus.OK.value(), "Medication retrieved successfully", data);
                createLogger.createLogger("application", path, "GET", "Medication retrieved successfully", "");
                return ResponseEntity.ok(response);
            } else {
                createLogger.createLogger("error", path, "GET", "Medication not found", "runtime");
                return ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body(new ApiResponse<>("error", HttpStatus.NOT_FOUND.value(), "Medication not found", null));
            }
        } catch (Exception e) {
            createLogger.createLogger("error", path, "GET", e.getMessage(), "runtime");
            // Exceptions thrown while mapping, such as image path handling, end up here as 400.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Replaces a product's data from form fields. Any images sent are passed to the service
     * together with the request.
     */
    @PutMapping("/{id}")
    @ProductSwagger.UpdateProductOperation
    public ResponseEntity<ApiResponse<Product>> updateProduct(@PathVariable Long id,
            @ModelAttribute ProductRequest productRequest,
            @RequestParam(value = "images", required = false) List<MultipartFile> productImages) {
        try {

            // Updating needs its own update-product permission, separate from view-product and
            // create-product.
            if (!permissionHelper.hasPermission("update-product")) {
                createLogger.createLogger("error", path, "PUT",
                        "Forbidden: You do not have the required permission. Please contact the administration.",
                        "validation");
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                        .body(new ApiResponse<>("error", HttpStatus.FORBIDDEN.value(),
                                "Forbidden: You do not have the required permission. Please contact the administration.",
                                null));

            }

            // Update the product with new images (if any)
            Product updatedProduct = productService.updateProduct(id, productRequest, productImages);

            // As with create, the response carries the updated entity itself.
            ApiResponse<Product> response = new ApiResponse<>("success",
                    HttpStatus.OK.value(), "Medication updated successfully", updatedProduct);
            createLogger.createLogger("application", path, "PUT", "Medication updated successfully", "");
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            createLogger.createLogger("error", path, "PUT", e.getMessage(), "runtime");
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .body(new ApiResponse<>("error", HttpStatus.BAD_REQUEST.value(), e.getMessage(), null));
        }
    }

    /**
     * Helper method to prepare product response data.
     *
     * @param productData The product entity.
     * @return A map containing product details.
     */
    private Map<String, Object> prepareProductResponse(Product productData) {
        // LinkedHashMap keeps keys in insertion order, so clients see fields in exactly the order
        // they are put here.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", productData.getId());
        data.put("code", productData.getCode());
        data.put("name", productData.getName());
        data.put("description", productData.getDescription());
        data.put("form", productData.getForm());
        data.put("dosage", productData.getDosage());
        data.put("unit_of_measurement", productData.getUnit_of_measurement());
        data.put("quantity", productData.getQuantity());
        data.put("purchase_price", productData.getPurchase_price());
        data.put("selling_price", productData.getSelling_price());
        data.put("mrp", productData.getMrp());
        data.put("min_stock", productData.getMin_stock());
        data.put("hsn_code", productData.getHsn_code());

        // Add tax details
        if (productData.getTax() != null) {
            // Tax keys appear only when a tax is linked; with no tax they are left out entirely
            // rather than set to null.
            data.put("tax_id", productData.getTax().getId());
            data.put("tax_type", productData.getTax().getType());
            data.put("tax_rate", productData.getTax().getRate());
        }

        // Add brand details
        if (productData.getBrand() != null) {
            // Brand keys follow the same rule: they are left out when the product has no brand.
            data.put("brand_id", productData.getBrand().getId());
            data.put("brand_name", productData.getBrand().getName());
        }

        // Add category details
        if (productData.getCategory() != null) {
            // Category keys are likewise left out when there is no category.
            data.put("category_id", productData.getCategory().getId());
            data.put("category_name", productData.getCategory().getName());
        }

        // Add images details
        List<Map<String, Object>> imageList = new ArrayList<>();
        // The "images" key is always present; a null or empty image collection gives an empty
        // list.
        if (productData.getImages() != null && !productData.getImages().isEmpty()) {
            for (Image image : productData.getImages()) {
                Map<String, Object> imageData = new LinkedHashMap<>();
                imageData.put("id", image.getId());

                // Construct the image URL based on storage location
                if ("local".equalsIgnoreCase(imageStorageLocation)) {
                    // Keeps the stored path from its "uploads" segment onward. For a stored path
                    // ".../data/uploads/p1.jpg", the URL becomes imagesUrl + "/uploads/p1.jpg", so
                    // local paths must contain "uploads".
                    imageData.put("url",
                            imagesUrl + "/" + image.getImage().substring(image.getImage().indexOf("uploads")));
                } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                    // For "aws", the stored value is returned as the URL without changes.
                    imageData.put("url", image.getImage());
                } else {
                    imageData.put("url", image.getImage()); // Default fallback
                }

                imageList.add(imageData);
            }
        }
        data.put("images", imageList);

        data.put("remarks", productData.getRemarks());
        data.put("created_by", productData.getCreated_by());
        // String.valueOf turns a null timestamp into the text "null"; otherwise it uses the
        // value's toString form.
        data.put("created_at", String.valueOf(productData.getCreated_at()));

        return data;
    }

}
