/*
 * Holds the OpenAPI documentation for the brand endpoints in one place. String constants supply
 * the summaries, descriptions and JSON example bodies, and nested annotation types bundle them
 * into Swagger @Operation and @ApiResponse declarations. A controller method carrying one of the
 * nested annotations gets the whole operation description, because each nested annotation is
 * itself annotated with @Operation and kept at runtime for the scanner to read by reflection. The
 * constants must stay compile-time constants (static final literals or text blocks), since
 * annotation attributes accept nothing else. GlobalErrorResponse adds a 500 response at type
 * level.
 */
package com.prilelor.erp.product.document;

import com.prilelor.erp.product.requestmodel.BrandRequest;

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
 * Has no instance state or methods. Its members are the constants below and the annotation types
 * that read them.
 */
public class BrandSwagger {


    // Constants for descriptions
    public static final String CREATE_BRAND_SUMMARY = "Create a new brand";
    /**
     * Each SUMMARY and DESCRIPTION pair is read by exactly one of the operation annotation types
     * below, through its summary and description attributes.
     */
    public static final String CREATE_BRAND_DESCRIPTION = "Create a new brand with optional image.";
    public static final String GET_ALL_BRANDS_SUMMARY = "Retrieve all brands";
    public static final String GET_ALL_BRANDS_DESCRIPTION = "Fetch a paginated list of brands.";
    public static final String GET_BRAND_BY_ID_SUMMARY = "Retrieve brand by ID";
    public static final String GET_BRAND_BY_ID_DESCRIPTION = "Fetch brand details by its unique ID.";
    public static final String UPDATE_BRAND_SUMMARY = "Update a brand";
    public static final String UPDATE_BRAND_DESCRIPTION = "Update a brand's details, including its image.";
    public static final String DELETE_BRAND_SUMMARY = "Delete a brand";
    public static final String DELETE_BRAND_DESCRIPTION = "Delete a brand by its unique ID.";


    // Constants for examples


    public static final String UPDATE_BRAND_REQUEST_EXAMPLE = """
            {
                "id": 73,
                "name": "PharmL",
                "description": "test",
                "image": "http://203.0.113.10:8005/billing/products/uploads/3190b85b-486b-4b01-9366-129960d3872a_Screenshot_13-1-2025_105230_203.0.113.10.jpeg",
                "tenant": "Sample_Tenant",
                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
            }
        """;

    /**
     * Used as the request body example for CreateBrandOperation, next to the BrandRequest schema.
     * Its fields match the update request example and differ only in id and name.
     */
    public static final String CREATE_BRAND_REQUEST_EXAMPLE = """
            {
                "id": 1,
                "name": "CoCubes",
                "description": "test",
                "image": "http://203.0.113.10:8005/billing/products/uploads/3190b85b-486b-4b01-9366-129960d3872a_Screenshot_13-1-2025_105230_203.0.113.10.jpeg",
                "tenant": "Sample_Tenant",
                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
            }
        """;


    /**
     * A text block strips the indentation shared by all of its lines, including the line of the
     * closing delimiter. The closing quotes sit 8 spaces in, so 8 spaces are removed and the
     * opening brace keeps 4. Putting the delimiter on its own line also leaves a trailing newline.
     * The deeper indentation inside the JSON is harmless, because a JSON parser ignores whitespace
     * between tokens.
     */
    public static final String CREATE_BRAND_EXAMPLE = """
            {
                         "status": "success",
                         "meta": {
                             "code": 201,
                             "details": "Brand created successfully",
                             "timestamp": "2025-01-22T18:31:34.3281165"
                         },
                         "data": {
                             "id": 72,
                             "name": "Delite",
                             "description": "medical company",
                             "image":"http://203.0.113.10:8005/billing/products/uploads/3190b85b-486b-4b01-9366-129960d3872a_Screenshot_13-1-2025_105230_203.0.113.10.jpeg",
                             "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                             "tenant": "Sample_Tenant",
                             "created_at": "2025-01-22T18:31:34.3123422",
                             "updated_at": "2025-01-22T18:31:34.3123422",
                             "deleted_at": "2025-01-22T18:31:34.3123422"
                         }
                     }
        """;

    /**
     * Shows the list envelope. Data holds a pagination block, the items of the page, and a columns
     * map from each item key to a display heading, so created_by maps to CREATED BY. The example
     * item has no tenant or deleted_at field, which the create example does include.
     */
    public static final String GET_ALL_BRANDS_EXAMPLE = """
            {
                        "status": "success",
                        "meta": {
                            "code": 200,
                            "details": "Brands retrieved successfully",
                            "timestamp": "2025-01-22T18:22:36.9726915"
                        },
                        "data": {
                            "pagination": {
                                "current_page": 1,
                                "per_page": 10,
                                "total": 2,
                                "last_page": 1,
                                "next_page_url": null,
                                "prev_page_url": null
                            },
                            "items": [
                                {
                                    "id": 55,
                                    "name": "ON ",
                                    "description": "",
                                    "image": null,
                                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                    "created_at": "2025-01-11T16:06:49.925928",
                                    "updated_at": "2025-01-11T16:06:49.925928"
                                }
                            ],
                            "columns": {
                                "id": "ID",
                                "name": "NAME",
                                "description": "DESCRIPTION",
                                "image": "IMAGE",
                                "created_by": "CREATED BY",
                                "created_at": "CREATED AT",
                                "updated_at": "UPDATED AT"
                            }
                        }
                    }
        """;

    /**
     * Each pair of backslashes in the source becomes one backslash in the string, so the four in
     * the image path yield two. JSON then reads those two as one escaped backslash. With only two
     * in the source, the string would hold a lone backslash before a digit, which is not a valid
     * JSON escape.
     */
    public static final String GET_BRAND_BY_ID_EXAMPLE = """
            {
                        "status": "success",
                        "meta": {
                            "code": 200,
                            "details": "Brand retrieved successfully",
                            "timestamp": "2025-01-22T18:25:12.1773776"
                        },
                        "data": {
                            "id": 70,
                            "name": "PharmC",
                            "description": "PharmaC is a medical products company",
                            "image": "http://203.0.113.10:8005/billing/products/uploads\\\\3df7ce2f-a094-4b55-b4f7-3f2a68c34c6f_Screenshot_13-1-2025_105944_203.0.113.10.jpeg",
                            "created_by": "Sample User",
                            "created_at": "2025-01-22T15:58:36.734098",
                            "updated_at": "2025-01-22T15:58:36.734098"
                        }
                    }
        """;

    /**
     * Here the image holds a relative uploads path instead of the full URL in the read example. It
     * uses the same four-backslash escaping as GET_BRAND_BY_ID_EXAMPLE.
     */
    public static final String UPDATE_BRAND_EXAMPLE = """
            {
                        "status": "success",
                        "meta": {
                            "code": 200,
                            "details": "Brand updated successfully",
                            "timestamp": "2025-01-22T18:27:34.5697017"
                        },
                        "data": {
                            "id": 70,
                            "name": "PharmC",
                            "description": "PharmaC is a medical products company",
                            "image": "uploads\\\\3df7ce2f-a094-4b55-b4f7-3f2a68c34c6f_Screenshot_13-1-2025_105944_203.0.113.10.jpeg",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "tenant": "Sample_Tenant",
                            "created_at": "2025-01-22T15:58:36.734098",
                            "updated_at": "2025-01-22T15:58:36.734098",
                            "deleted_at": "2025-01-22T15:58:36.734098"
                        }
                    }
        """;

    /**
     * The delete response keeps the usual status and meta envelope, but data is null, so no brand
     * object appears in it.
     */
    public static final String DELETE_BRAND_EXAMPLE = """
            {
               "status": "success",
               "meta": {
                    "code": 200,
                    "details": "Brand deleted successfully",
                    "timestamp": "2025-01-22T18:29:03.640753"
                },
                  "data": null
                }
        """;

    /**
     * The error envelope differs from the success ones. Status is error, meta carries message in
     * place of details and timestamp, and there is no data field.
     */
    public static final String INTERNAL_SERVER_ERROR_EXAMPLE = """
            {
                "status": "error",
                "meta": {
                    "code": 500,
                    "message": "An internal server error occurred"
                }
            }
        """;


    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_BRAND_SUMMARY,
            description = CREATE_BRAND_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = BrandRequest.class),
                            examples = @ExampleObject(value = CREATE_BRAND_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(responseCode = "201", description = "Brand created successfully",
                            content = @Content(mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = CREATE_BRAND_EXAMPLE))),
            }
    )
    public @interface CreateBrandOperation {
    }

    /**
     * Declares no request body and a single 200 response with the paginated list example.
     * Retention and target work as in CreateBrandOperation.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_BRANDS_SUMMARY,
            description = GET_ALL_BRANDS_DESCRIPTION,
            responses = {
                    @ApiResponse(responseCode = "200", description = "Brands retrieved successfully",
                            content = @Content(mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = GET_ALL_BRANDS_EXAMPLE))),
            }
    )
    public @interface GetAllBrandsOperation {
    }

    /**
     * Same shape as GetAllBrandsOperation, but with the single-brand example. No path parameter
     * for the ID is described here, so any parameter docs must come from the annotated method
     * itself.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_BRAND_BY_ID_SUMMARY,
            description = GET_BRAND_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(responseCode = "200", description = "Brand retrieved successfully",
                            content = @Content(mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = GET_BRAND_BY_ID_EXAMPLE))),
            }
    )
    public @interface GetBrandByIdOperation {
    }

    /**
     * Mirrors CreateBrandOperation, but uses the update request example and answers with code 200
     * instead of 201.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_BRAND_SUMMARY,
            description = UPDATE_BRAND_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = BrandRequest.class),
                            examples = @ExampleObject(value = UPDATE_BRAND_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(responseCode = "200", description = "Brand updated successfully",
                            content = @Content(mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = UPDATE_BRAND_EXAMPLE))),
            }
    )
    public @interface UpdateBrandOperation {
    }

    /**
     * Its 200 response gives only the media type and the example. It names no schema class, unlike
     * the other operation annotations here.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = DELETE_BRAND_SUMMARY,
            description = DELETE_BRAND_DESCRIPTION,
            responses = {
                    @ApiResponse(responseCode = "200", description = "Brand deleted successfully",
                            content = @Content(mediaType = "application/json",
                                    examples = @ExampleObject(value = DELETE_BRAND_EXAMPLE))),
            }
    )
    public @interface DeleteBrandOperation {
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(
                    mediaType = "application/json",
                    examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_EXAMPLE)
            )
    )
    public @interface GlobalErrorResponse {
    }
}
