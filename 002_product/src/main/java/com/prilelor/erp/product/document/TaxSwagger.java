/*
 * Holds the OpenAPI documentation for the tax endpoints as compile-time text plus annotation types
 * that bundle summary, description, request body and response details. The string constants are
 * used only inside the annotation attributes below. This is legal Java because annotation element
 * values must be constant expressions, and static final String literals qualify. Each operation
 * annotation links a summary and description pair, a request schema where a body is sent, and one
 * success response with a JSON example. A controller can then carry one short annotation per
 * method instead of repeating the whole block.
 */
package com.prilelor.erp.product.document;

import com.prilelor.erp.product.requestmodel.TaxRequest;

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
 * Acts only as a namespace: it has no instance state or behaviour, and every member is either a
 * constant or a nested annotation type.
 */
public class TaxSwagger {

    /**
     * Summary and description pairs, one per endpoint; the constant prefix shows which operation
     * annotation below uses each pair.
     */
    public static final String CREATE_TAX_SUMMARY = "Create a new tax";
    public static final String CREATE_TAX_DESCRIPTION = "Create a new tax with its type and rate.";
    public static final String GET_ALL_TAX_SUMMARY = "Retrieve all taxes";
    public static final String GET_ALL_TAX_DESCRIPTION = "Fetch a paginated list of all tax records.";
    public static final String GET_TAX_BY_ID_SUMMARY = "Retrieve tax by ID";
    public static final String GET_TAX_BY_ID_DESCRIPTION = "Fetch the details of a specific tax record by its unique ID.";
    public static final String UPDATE_TAX_SUMMARY = "Update a tax";
    public static final String UPDATE_TAX_DESCRIPTION = "Update the details of an existing tax record, including its type and rate.";
    public static final String DELETE_TAX_SUMMARY = "Delete a tax";
    public static final String DELETE_TAX_DESCRIPTION = "Delete a specific tax record by its unique ID.";

    /**
     * Example body for the create call. Its id is null because the record does not exist yet. The
     * backslash-escaped quotes are valid in a text block and yield plain quote characters. The
     * closing delimiter's indentation sets how much leading whitespace is stripped from each line.
     */
    public static final String CREATE_TAX_REQUEST_EXAMPLE = """
            {
               \"id\": null,
               \"type\": \"CGT\",
               \"rate\": 10,
               \"tenant\": \"Example_Tenant\",
               \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\"
            }
            """;
    /**
     * Example body for the update call, carrying the id of the existing record. The blank line
     * before the closing delimiter adds one extra trailing newline to the string, which does not
     * change the JSON it holds.
     */
    public static final String UPDATE_TAX_REQUEST_EXAMPLE = """
            {
               \"id\": 13,
               \"type\": \"CGT\",
               \"rate\": 10,
               \"tenant\": \"Example_Tenant\",
               \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\"
            }
            
            """;

    /**
     * Example envelope returned on creation. It has a status string, a meta block whose code
     * matches the 201 response declared in CreateTaxOperation, and the stored record under data.
     */
    public static final String CREATE_TAX_EXAMPLE = """
                {
                            \"status\": \"success\",
                            \"meta\": {
                                \"code\": 201,
                                \"details\": \"Tax created successfully\",
                                \"timestamp\": \"2025-01-22T18:58:14.1796583\"
                            },
                            \"data\": {
                                \"id\": 35,
                                \"type\": \"CGT\",
                                \"rate\": 10,
                                \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",
                                \"tenant\": \"Example_Tenant\",
                                \"created_at\": \"2025-01-22T18:58:14.1638799\",
                                \"updated_at\": \"2025-01-22T18:58:14.1638799\",
                                \"deleted_at\": \"2025-01-22T18:58:14.1638799\"
                            }
                        }
            """;

    /**
     * Example paged listing. Data holds a pagination block, the items array and a columns map from
     * each field key to a header label. With a total of 1 at 10 per page there is one page, so
     * last_page is 1 and both page URLs are null.
     */
    public static final String GET_ALL_TAX_EXAMPLE = """
                {
                            \"status\": \"success\",
                            \"meta\": {
                                \"code\": 200,
                                \"details\": \"Tax retrieved successfully\",
                                \"timestamp\": \"2025-01-22T18:56:34.7536651\"
                            },
                            \"data\": {
                                \"pagination\": {
                                    \"current_page\": 1,
                                    \"per_page\": 10,
                                    \"total\": 1,
                                    \"last_page\": 1,
                                    \"next_page_url\": null,
                                    \"prev_page_url\": null
                                },
                                \"items\": [
                                    {
                                        \"id\": 13,
                                        \"type\": \"GST\",
                                        \"rate\": 18.00,
                                        \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",
                                        \"created_at\": \"2025-01-02T11:14:48.636206\",
                                        \"updated_at\": \"2025-01-02T11:14:48.636206\"
                                    }
                                ],
                                \"columns\": {
                                    \"id\": \"ID\",
                                    \"type\": \"TYPE\",
                                    \"rate\": \"RATE\",
                                    \"created_by\": \"CREATED BY\",
                                    \"created_at\": \"CREATED AT\",
                                    \"updated_at\": \"UPDATED AT\"
                                }
                            }
                        }
            """;

    /**
     * Example single-record response for lookup by id, using the same status, meta and data
     * envelope as the other success examples.
     */
    public static final String GET_TAX_BY_ID_EXAMPLE = """
                {
                            \"status\": \"success\",
                            \"meta\": {
                                \"code\": 200,
                                \"details\": \"Tax retrieved successfully\",
                                \"timestamp\": \"2025-01-22T18:57:16.003723\"
                            },
                            \"data\": {
                                \"id\": 13,
                                \"type\": \"GST\",
                                \"rate\": 18.00,
                                \"created_by\": \"Jordan Miller\",
                                \"created_at\": \"2025-01-02T11:14:48.636206\",
                                \"updated_at\": \"2025-01-02T11:14:48.636206\"
                            }
                        }
            """;

    /**
     * Example response after an update. Its meta code of 200 matches the response code declared in
     * UpdateTaxOperation.
     */
    public static final String UPDATE_TAX_EXAMPLE = """
                {
                            \"status\": \"success\",
                            \"meta\": {
                                \"code\": 200,
                                \"details\": \"Tax updated successfully\",
                                \"timestamp\": \"2025-01-22T18:57:38.8342642\"
                            },
                            \"data\": {
                                \"id\": 13,
                                \"type\": \"GST\",
                                \"rate\": 18,
                                \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",
                                \"tenant\": \"Example_Tenant\",
                                \"created_at\": \"2025-01-02T11:14:48.636206\",
                                \"updated_at\": \"2025-01-02T11:14:48.636206\",
                                \"deleted_at\": \"2025-01-02T11:14:48.636206\"
                            }
                        }
            """;

    /**
     * Example delete response. Data is null because no record body is sent back, and only the
     * envelope confirms the deletion.
     */
    public static final String DELETE_TAX_EXAMPLE = """
                {
                            \"status\": \"success\",
                            \"meta\": {
                                \"code\": 200,
                                \"details\": \"Tax deleted successfully\",
                                \"timestamp\": \"2025-01-22T18:58:59.7107236\"
                            },
                            \"data\": null
                        }
            """;
    /**
     * Error envelope shared by GlobalErrorResponse. Unlike the success examples, it uses a message
     * key in meta and carries no data field.
     */
    public static final String INTERNAL_SERVER_ERROR_EXAMPLE = """
                {
                    \"status\": \"error\",
                    \"meta\": {
                        \"code\": 500,
                        \"message\": \"Internal Server Error\"
                    }
                }
            """;

    /**
     * Targets types rather than methods, so it is placed on a class. It declares a single 500
     * response that has only an example and no schema. RUNTIME retention keeps it readable through
     * reflection, which a documentation scanner needs when it inspects classes while the
     * application runs.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(
                    mediaType = "application/json",
                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(
                            INTERNAL_SERVER_ERROR_EXAMPLE
                    )
            )
    )
    public @interface GlobalErrorResponse {
    }

    /**
     * Documents the create endpoint. The request schema is generated from TaxRequest, and the 201
     * response uses the project's own ApiResponse envelope class. That class is written with its
     * full package name because the simple name ApiResponse already refers to the imported Swagger
     * annotation in this file. The positional argument to ExampleObject sets its value element.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_TAX_SUMMARY,
            description = CREATE_TAX_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = TaxRequest.class),
                            examples = @io.swagger.v3.oas.annotations.media.ExampleObject(CREATE_TAX_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Tax created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(CREATE_TAX_EXAMPLE)
                            )
                    )
            }
    )
    public @interface CreateTaxOperation {
    }

    /**
     * Documents the list endpoint. It declares no request body, only a 200 response whose schema
     * is the project's envelope class, with the paged example attached.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)

    @Operation(
            summary = GET_ALL_TAX_SUMMARY,
            description = GET_ALL_TAX_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Taxes retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(GET_ALL_TAX_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetAllTaxesOperation {
    }

    /**
     * Documents lookup by id. The id path parameter is not described here, so whatever documents
     * it must come from the annotated method itself.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_TAX_BY_ID_SUMMARY,
            description = GET_TAX_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Tax retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(GET_TAX_BY_ID_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetTaxByIdOperation {
    }

    /**
     * Documents the update endpoint. It mirrors CreateTaxOperation, using TaxRequest as the body
     * schema, but pairs it with the update examples and a 200 response code.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_TAX_SUMMARY,
            description = UPDATE_TAX_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = TaxRequest.class),
                            examples = @io.swagger.v3.oas.annotations.media.ExampleObject(UPDATE_TAX_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Tax updated successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(UPDATE_TAX_EXAMPLE)
                            )
                    )
            }
    )
    public @interface UpdateTaxOperation {
    }

    /**
     * Documents deletion with a 200 response. Its content gives only an example and no schema
     * implementation, since the response data is null.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = DELETE_TAX_SUMMARY,
            description = DELETE_TAX_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Tax deleted successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(DELETE_TAX_EXAMPLE)
                            )
                    )
            }

    )
    public @interface DeleteTaxOperation {
    }
}
