/*
 * Defines the OpenAPI documentation for the product endpoints as reusable marker annotations, so a
 * controller method can carry one short annotation instead of a long inline @Operation block.
 * String constants supply the summaries, descriptions and JSON sample bodies. Each nested
 * annotation type wires those constants into a swagger @Operation or @ApiResponse that is placed
 * on it as a meta-annotation. Nothing here has behaviour; it is metadata read by reflection when
 * the API documentation is built. The sample bodies are plain literals tied to nothing else, so a
 * change to a product field needs matching edits to these strings by hand.
 */
package com.prilelor.erp.product.document;

import com.prilelor.erp.product.requestmodel.ProductRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Acts only as a namespace for the constants and nested annotation types; it declares no instance
 * fields and no methods, so an instance would carry nothing.
 */
public class ProductSwagger {

    /**
     * Every value here has to stay a compile-time constant, a static final String set from a
     * literal or text block, because Java accepts only constant expressions as annotation
     * attribute values; replacing one with a computed value would stop the annotations below from
     * compiling.
     */
    public static final String GET_ALL_PRODUCTS_SUMMARY = "Retrieve all products";
    /**
     * This text only describes the filters in the generated docs; which query parameters are
     * really accepted is decided by the controller method that carries GetAllProductsOperation,
     * not by this string.
     */
    public static final String GET_ALL_PRODUCTS_DESCRIPTION = "Fetch a paginated list of all products with optional filters like name, product ID, brand ID, and category ID.";
    public static final String CREATE_PRODUCT_SUMMARY = "Create a new product";
    public static final String CREATE_PRODUCT_DESCRIPTION = "Add a new product to the inventory, including optional images.";
    /**
     * Summary and description pair for the single-product lookup, used below by
     * GetProductOperation.
     */
    public static final String GET_PRODUCT_SUMMARY = "Retrieve product by ID";
    public static final String GET_PRODUCT_DESCRIPTION = "Fetch details of a specific product by its unique ID.";
    /**
     * Summary and description pair for the update endpoint, used below by UpdateProductOperation.
     */
    public static final String UPDATE_PRODUCT_SUMMARY = "Update a product";
    public static final String UPDATE_PRODUCT_DESCRIPTION = "Update product details, including its images.";
    /**
     * Sample create request with "id" set to null, unlike the numeric id in the update sample. The
     * closing delimiter sits at the same indentation as the braces, so that indentation is
     * stripped from every line. The blank line before the delimiter survives as an extra newline
     * after the closing brace, with its trailing spaces removed, and JSON parsers read it as
     * ignorable whitespace.
     */
    public static final String CREATE_PRODUCT_REQUEST_EXAMPLE = """
            {
               "id": null,
               "name": "deprIC",
               "code": "DC-01",
               "brand_id": 74,
               "form": "tablet",
               "dosage": 10,
               "unit_of_measurement": "mg",
               "category_id": 31,
               "purchase_price": 2000,
               "selling_price": 2100,
               "mrp": 2100,
               "min_stock": 400,
               "tax_id": 13,
               "images": null,
               "description": "tests",
               "remarks": "test",
               "tenant": "Sample_Tenant",
               "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
            }
            
            """;
    /**
     * Has the same keys and values as the create sample field for field, except that "id" holds a
     * number identifying the product and the "images" key is left out entirely.
     */
    public static final String UPDATE_PRODUCT_REQUEST_EXAMPLE = """
            {
               "id": 39,
               "name": "deprIC",
               "code": "DC-01",
               "brand_id": 74,
               "form": "tablet",
               "dosage": 10,
               "unit_of_measurement": "mg",
               "category_id": 31,
               "purchase_price": 2000,
               "selling_price": 2100,
               "mrp": 2100,
               "min_stock": 400,
               "tax_id": 13,
               "description": "tests",
               "remarks": "test",
               "tenant": "Sample_Tenant",
               "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
            }
            
            """;
    /**
     * Response sample for the list endpoint: under "data" sit a "pagination" block, an "items"
     * array of flat product rows, and a "columns" map from item keys to display header labels. In
     * these rows brand, category and tax appear as separate id, name, type and rate fields rather
     * than nested objects.
     */
    public static final String GET_ALL_PRODUCTS_EXAMPLE = """
            {
                "status": "Success",
                "meta": {
                    "code": 200,
                    "details": "Medications retrieved successfully.",
                    "timestamp": "2025-01-22T18:07:05.2883398"
                },
                "data": {
                    "pagination": {
                        "current_page": 1,
                        "per_page": 10,
                        "total": 3,
                        "last_page": 1,
                        "next_page_url": null,
                        "prev_page_url": null
                    },
                    "items": [
                        {
                            "id": 17,
                            "code": "1111",
                            "name": "Creatine",
                            "description": "",
                            "form": "tablet",
                            "dosage": "1",
                            "unit_of_measurement": "g",
                            "quantity": null,
                            "purchase_price": 100.00,
                            "selling_price": 150.00,
                            "mrp": 200.00,
                            "min_stock": 100,
                            "tax_id": 13,
                            "tax_type": "GST",
                            "tax_rate": 18.00,
                            "brand_id": 55,
                            "brand_name": "ON ",
                            "category_id": 31,
                            "category_name": "Tablet",
                            "images": [],
                            "remarks": "",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "created_at": "2025-01-11T16:07:08.06884",
                            "updated_at": "2025-01-11T16:07:08.06884"
                        }
                    ],
                    "columns": {
                        "id": "PRODUCT ID",
                        "code": "PRODUCT CODE",
                        "name": "PRODUCT NAME",
                        "brand_id": "BRAND ID",
                        "brand_name": "BRAND NAME",
                        "category_id": "CATEGORY ID",
                        "category_name": "CATEGORY NAME",
                        "created_at": "CREATED AT",
                        "updated_at": "UPDATED AT"
                    }
                }
            }
            """;
    /**
     * Response sample for creation, where brand, category and tax are nested as full objects
     * rather than the flat id and name fields of the list and single-get samples. The four
     * backslashes in the image path are text-block escaping: each pair becomes one backslash, so
     * the string holds two, which JSON then reads as one escaped backslash.
     */
    public static final String CREATE_PRODUCT_EXAMPLE = """
            {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Medication created successfully",
                    "timestamp": "2025-01-22T18:03:30.0818679"
                },
                "data": {
                    "id": 32,
                    "code": "PH-01",
                    "name": "PharmT",
                    "description": "paracitamol tablets",
                    "brand": {
                        "id": 70,
                        "name": "PharmC",
                        "description": "PharmaC is a medical products company",
                        "image": "uploads\\\\3df7ce2f-a094-4b55-b4f7-3f2a68c34c6f_Screenshot_13-1-2025_105944_203.0.113.145.jpeg",
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "tenant": "Sample_Tenant",
                        "created_at": "2025-01-22T15:58:36.734098",
                        "updated_at": "2025-01-22T15:58:36.734098",
                        "deleted_at": "2025-01-22T15:58:36.734098"
                    },
                    "category": {
                        "id": 31,
                        "name": "Tablet",
                        "description": "",
                        "image": null,
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "tenant": "Sample_Tenant",
                        "created_at": "2025-01-11T13:09:05.652727",
                        "updated_at": "2025-01-11T13:09:05.652727",
                        "deleted_at": "2025-01-11T13:09:05.652727"
                    },
                    "form": "tablet",
                    "dosage": "10",
                    "unit_of_measurement": "mg",
                    "quantity": null,
                    "purchase_price": 7000,
                    "selling_price": 7900,
                    "mrp": 7900,
                    "min_stock": 500,
                    "tax": {
                        "id": 13,
                        "type": "GST",
                        "rate": 18.00,
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "tenant": "Sample_Tenant",
                        "created_at": "2025-01-02T11:14:48.636206",
                        "updated_at": "2025-01-02T11:14:48.636206",
                        "deleted_at": "2025-01-02T11:14:48.636206"
                    },
                    "remarks": "no",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Sample_Tenant",
                    "created_at": "2025-01-22T18:03:30.0508804",
                    "updated_at": "2025-01-22T18:03:30.0508804",
                    "deleted_at": "2025-01-22T18:03:30.0508804"
                }
            }
            """;
    /**
     * Single-product sample in the same flat layout as a list row, plus a trailing "tenant" key
     * that the list rows lack; prices are written with two decimal places.
     */
    public static final String GET_PRODUCT_EXAMPLE = """
            {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Medication retrieved successfully",
                    "timestamp": "2025-01-22T17:59:04.5250057"
                },
                "data": {
                    "id": 30,
                    "code": "DL-01",
                    "name": "DOLO",
                    "description": "paracitamol tablet",
                    "form": "tablet",
                    "dosage": "10",
                    "unit_of_measurement": "mg",
                    "quantity": null,
                    "purchase_price": 10000.00,
                    "selling_price": 11000.00,
                    "mrp": 11100.00,
                    "min_stock": 500,
                    "tax_id": 13,
                    "tax_type": "GST",
                    "tax_rate": 18.00,
                    "brand_id": 55,
                    "brand_name": "ON ",
                    "category_id": 31,
                    "category_name": "Tablet",
                    "images": [],
                    "remarks": "null",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "created_at": "2025-01-22T13:04:47.215535",
                    "updated_at": "2025-01-22T13:04:47.215535",
                    "tenant": "Sample_Tenant"
                }
            }
            """;
    /**
     * Update response sample with the same nested brand, category and tax layout as the create
     * response sample; it differs only in the meta text and in the timestamp values. The same
     * backslash escaping applies to the image path.
     */
    public static final String UPDATE_PRODUCT_EXAMPLE = """
            {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Medication updated successfully",
                    "timestamp": "2025-01-22T18:09:05.4733146"
                },
                "data": {
                    "id": 32,
                    "code": "PH-01",
                    "name": "PharmT",
                    "description": "paracitamol tablets",
                    "brand": {
                        "id": 70,
                        "name": "PharmC",
                        "description": "PharmaC is a medical products company",
                        "image": "uploads\\\\3df7ce2f-a094-4b55-b4f7-3f2a68c34c6f_Screenshot_13-1-2025_105944_203.0.113.145.jpeg",
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "tenant": "Sample_Tenant",
                        "created_at": "2025-01-22T15:58:36.734098",
                        "updated_at": "2025-01-22T15:58:36.734098",
                        "deleted_at": "2025-01-22T15:58:36.734098"
                    },
                    "category": {
                        "id": 31,
                        "name": "Tablet",
                        "description": "",
                        "image": null,
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "tenant": "Sample_Tenant",
                        "created_at": "2025-01-11T13:09:05.652727",
                        "updated_at": "2025-01-11T13:09:05.652727",
                        "deleted_at": "2025-01-11T13:09:05.652727"
                    },
                    "form": "tablet",
                    "dosage": "10",
                    "unit_of_measurement": "mg",
                    "quantity": null,
                    "purchase_price": 7000,
                    "selling_price": 7900,
                    "mrp": 7900,
                    "min_stock": 500,
                    "tax": {
                        "id": 13,
                        "type": "GST",
                        "rate": 18.00,
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "tenant": "Sample_Tenant",
                        "created_at": "2025-01-02T11:14:48.636206",
                        "updated_at": "2025-01-02T11:14:48.636206",
                        "deleted_at": "2025-01-02T11:14:48.636206"
                    },
                    "remarks": "no",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Sample_Tenant",
                    "created_at": "2025-01-22T18:03:30.05088",
                    "updated_at": "2025-01-22T18:03:30.05088",
                    "deleted_at": "2025-01-22T18:03:30.05088"
                }
            }
            """;
    /**
     * Here the closing delimiter is indented four columns less than the JSON lines, and a text
     * block strips only the smallest common indentation, counting the delimiter line. Each line of
     * the resulting string therefore keeps four leading spaces: the opening brace, at 16 columns
     * in source, ends up after 4 spaces. The "meta" block carries a "message" key where the
     * success samples use "details".
     */
    public static final String INTERNAL_SERVER_ERROR_EXAMPLE = """
                {
                    "status": "error",
                    "meta": {
                        "code": 500,
                        "message": "An internal server error occurred."
                    }
                }
            """;

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(mediaType = "application/json",
                    examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_EXAMPLE)))
    public @interface GlobalErrorResponse {}

    /**
     * Method-level marker for the list endpoint that documents only a 200 response. The schema
     * names the project's own ApiResponse class by its fully qualified name because the simple
     * name ApiResponse in this file already refers to the imported swagger annotation.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_PRODUCTS_SUMMARY,
            description = GET_ALL_PRODUCTS_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Products retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = GET_ALL_PRODUCTS_EXAMPLE))
                    )
            }
    )
    public @interface GetAllProductsOperation {}


    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_PRODUCT_SUMMARY,
            description = CREATE_PRODUCT_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = ProductRequest.class),
                            examples = @ExampleObject(value = CREATE_PRODUCT_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Product created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = CREATE_PRODUCT_EXAMPLE)
                            )
                    ),
            }
    )
    public @interface CreateProductOperation {}

    /**
     * Marker for get-by-ID; it declares no requestBody and documents only a 200 response with the
     * flat single-product sample.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_PRODUCT_SUMMARY,
            description = GET_PRODUCT_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Product retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = GET_PRODUCT_EXAMPLE)
                            )
                    ),
            }
    )
    public @interface GetProductOperation {}

    /**
     * Marker for update with the same structure as CreateProductOperation, but it uses the update
     * request and response samples and documents a 200 response code where create documents 201.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_PRODUCT_SUMMARY,
            description = UPDATE_PRODUCT_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = ProductRequest.class),
                            examples = @ExampleObject(value = UPDATE_PRODUCT_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Product updated successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = UPDATE_PRODUCT_EXAMPLE)
                            )
                    ),
            }
    )
    public @interface UpdateProductOperation {}
}
