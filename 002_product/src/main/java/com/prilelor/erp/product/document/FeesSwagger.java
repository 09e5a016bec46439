/*
 * Supplies the OpenAPI documentation for the fee endpoints as reusable, composed annotations.
 * String constants hold the summaries, the descriptions and the JSON example bodies. Each nested
 * annotation type bundles one Swagger @Operation, or for errors one @ApiResponse, built from those
 * constants, so a controller method needs a single marker annotation instead of the full block.
 * The four operation markers target methods, while the error marker targets types, so the 500
 * response can be declared once per class. Nothing here holds state or runs logic; it is data that
 * is read through annotations.
 */
package com.prilelor.erp.product.document;

import com.prilelor.erp.product.requestmodel.FeesRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Serves only as a namespace for the constants and the nested annotation types; it has no instance
 * state and no methods.
 */
public class FeesSwagger {

    /**
     * Every value used inside the annotations below must be a compile-time constant, which is why
     * these are static final String literals rather than values read from a file or bundle.
     * Turning one into a computed value would stop the annotations compiling. Summaries are the
     * short titles; descriptions are the longer text.
     */
    public static final String CREATE_FEES_SUMMARY = "Create a new fee record";
    public static final String CREATE_FEES_DESCRIPTION = "Create a new fee record with details such as practitioner ID, location, tax, and rate.";
    public static final String GET_ALL_FEES_SUMMARY = "Retrieve all fee records";
    public static final String GET_ALL_FEES_DESCRIPTION = "Fetch a paginated list of all fee records, optionally filtered by practitioner ID.";
    public static final String GET_FEES_BY_ID_SUMMARY = "Retrieve fee record by ID";
    public static final String GET_FEES_BY_ID_DESCRIPTION = "Fetch details of a specific fee record by its unique ID.";

    /**
     * Update reuses the same request schema as create and differs from it only in its texts and
     * its example.
     */
    public static final String UPDATE_FEES_SUMMARY = "Update a fee record";
    public static final String UPDATE_FEES_DESCRIPTION = "Update an existing fee record with new details.";

    /**
     * Request example for creation, using snake_case keys as all the examples here do. It carries
     * ids for tax, fee type, location and practitioner, with display names beside them. The blank
     * line before the closing delimiter leaves the string ending with two line breaks after the
     * closing brace, which JSON parsing ignores.
     */
    public static final String CREATE_FEES_REQUEST_EXAMPLE = """
            {
               "rate": 200,
               "measurement": "hourly",
               "tax_id": 13,
               "fees_type_id": "5d92db02-ac11-40a6-a9f7-9c46700d0780",
               "service_category": "Aged Care Information/Referral",
               "location_id": "9a314bbc-d226-4a52-9cea-7fb5c8894ce8",
               "speciality": "Heart Specialist",
               "practitioner_id": "e5de3e7c-ee7f-4dd2-bae7-d6200ceee38d",
               "description": "TESTS",
               "practitioner_name": "Mr Alex P",
               "location_name": "Room 103",
               "fees_type_name": "Massage"
            }
            
            """;

    /**
     * Has the same shape as the create request plus an "id" field, with a different rate and
     * measurement ("per_session" instead of "hourly"), so the two examples show what an update can
     * change. This example's id is an independent sample value and is not tied to the id in
     * UPDATE_FEES_EXAMPLE.
     */
    public static final String UPDATE_FEES_REQUEST_EXAMPLE = """
            {
               "rate": 500,
               "measurement": "per_session",
               "tax_id": 13,
               "fees_type_id": "5d92db02-ac11-40a6-a9f7-9c46700d0780",
               "service_category": "Aged Care Information/Referral",
               "location_id": "9a314bbc-d226-4a52-9cea-7fb5c8894ce8",
               "speciality": "Heart Specialist",
               "practitioner_id": "f116cdb9-60d3-4c68-a2f7-346b3fd37f0e",
               "description": "test",
               "practitioner_name": "Mr Sam R",
               "location_name": "Room 103",
               "fees_type_name": "Massage",
               "id": 48
            }
            
            """;

    /**
     * Response body for creation, wrapped in the status/meta/data envelope that every success
     * example here shares; meta.code repeats the HTTP status, which is 201 here. Unlike the read
     * examples, data nests the whole tax record as an object, so a request's tax_id 13 comes back
     * as tax.id 13 with its type and its rate of 18.00 beside it. The closing delimiter is less
     * indented than the JSON, so each line keeps the leading spaces beyond that indentation.
     */
    public static final String CREATE_FEES_EXAMPLE = """
                {
                            "status": "success",
                            "meta": {
                                "code": 201,
                                "details": "Fees created successfully",
                                "timestamp": "2025-01-22T19:04:36.5703718"
                            },
                            "data": {
                                "id": 46,
                                "practitioner_id": "e5de3e7c-ee7f-4dd2-bae7-d6200ceee38d",
                                "speciality": "Heart Specialist",
                                "location_id": "1dbbf090-d4af-4846-98eb-a7cfa76eeda1",
                                "fees_type": null,
                                "service_category": "Aged Care Assessment",
                                "measurement": "hourly",
                                "tax": {
                                    "id": 13,
                                    "type": "GST",
                                    "rate": 18.00,
                                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                    "tenant": "Demo_Tenant",
                                    "created_at": "2025-01-02T11:14:48.636206",
                                    "updated_at": "2025-01-02T11:14:48.636206",
                                    "deleted_at": "2025-01-02T11:14:48.636206"
                                },
                                "rate": 200,
                                "description": "example",
                                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                "tenant": "Demo_Tenant",
                                "created_at": "2025-01-22T19:04:36.5391429",
                                "updated_at": "2025-01-22T19:04:36.5391429",
                                "deleted_at": "2025-01-22T19:04:36.5391429"
                            }
                        }
            """;

    /**
     * List response whose data holds pagination, items and a columns map. The pagination numbers
     * follow simple page arithmetic: 7 records at 10 per page give last_page 1, and because
     * current_page 1 is also the last page, both page URLs are null. Items use a flat tax layout
     * (tax_id, tax_type, tax_rate) and add practitioner_name and location_name. The columns map
     * pairs each item key with a header label made by upper-casing the key and replacing
     * underscores with spaces, so practitioner_id becomes PRACTITIONER ID.
     */
    public static final String GET_ALL_FEES_EXAMPLE = """
                {
                             "status": "success",
                             "meta": {
                                 "code": 200,
                                 "details": "Fees retrieved successfully",
                                 "timestamp": "2025-01-22T18:59:33.9243384"
                             },
                             "data": {
                                 "pagination": {
                                     "current_page": 1,
                                     "per_page": 10,
                                     "total": 7,
                                     "last_page": 1,
                                     "next_page_url": null,
                                     "prev_page_url": null
                                 },
                                 "items": [
                                     {
                                         "id": 15,
                                         "practitioner_id": "3ea5b334-050d-47c2-8647-24380557243d",
                                         "practitioner_name": "Mr Chris M",
                                         "speciality": "Heart Specialist",
                                         "location_id": "89c39e4b-ca98-4359-aedf-e5a49e19c249",
                                         "location_name": "Room 101",
                                         "fees_type": "Emergency Care",
                                         "service_category": "Aged Care Assessment",
                                         "measurement": "hourly",
                                         "tax_id": 13,
                                         "tax_type": "GST",
                                         "tax_rate": 18.00,
                                         "rate": 200.00,
                                         "description": "For Consulting",
                                         "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                         "created_at": "2025-01-02T11:16:31.522908",
                                         "updated_at": "2025-01-02T11:16:31.522908"
                                     }
                                 ],
                                 "columns": {
                                     "id": "ID",
                                     "practitioner_id": "PRACTITIONER ID",
                                     "practitioner_name": "PRACTITIONER NAME",
                                     "speciality": "SPECIALITY",
                                     "location_id": "LOCATION ID",
                                     "location_name": "LOCATION NAME",
                                     "fees_type": "FEES TYPE",
                                     "service_category": "SERVICE CATEGORY",
                                     "measurement": "MEASUREMENT",
                                     "tax_id": "TAX ID",
                                     "tax_type": "TAX TYPE",
                                     "tax_rate": "TAX RATE",
                                     "rate": "RATE",
                                     "description": "DESCRIPTION",
                                     "created_by": "CREATED BY",
                                     "created_at": "CREATED AT",
                                     "updated_at": "UPDATED AT"
                                 }
                             }
                         }
            """;

    /**
     * Single-record response whose data is one object with the same flat layout as a list item,
     * without pagination or columns around it. Its fees_type is null, which shows that this field
     * may be null in a read result.
     */
    public static final String GET_FEES_BY_ID_EXAMPLE = """
               {
                             "status": "success",
                             "meta": {
                                 "code": 200,
                                 "details": "Fees retrieved successfully",
                                 "timestamp": "2025-01-22T19:01:18.666556"
                             },
                             "data": {
                                 "id": 43,
                                 "practitioner_id": "e5de3e7c-ee7f-4dd2-bae7-d6200ceee38d",
                                 "practitioner_name": "Mr Alex p",
                                 "speciality": "Heart Specialist",
                                 "location_id": "9a314bbc-d226-4a52-9cea-7fb5c8894ce8",
                                 "location_name": "Room 103",
                                 "fees_type": null,
                                 "service_category": "Aged Care Information/Referral",
                                 "measurement": "hourly",
                                 "tax_id": 13,
                                 "tax_type": "GST",
                                 "tax_rate": 18.00,
                                 "rate": 12.00,
                                 "description": "test",
                                 "created_by": "Jane Doe",
                                 "created_at": "2025-01-21T11:33:39.482839",
                                 "updated_at": "2025-01-21T11:33:39.482839"
                             }
                         }
            """;

    /**
     * Update response that mirrors the create response's nested tax object. It reports the fee
     * type as fees_type_id and fees_type_name rather than as the single fees_type field of the
     * other examples. Its meta.code is 200, not 201.
     */
    public static final String UPDATE_FEES_EXAMPLE = """
                {
                            "status": "success",
                            "meta": {
                                "code": 200,
                                "details": "Fees updated successfully",
                                "timestamp": "2025-01-23T09:31:38.0524196"
                            },
                            "data": {
                                "id": 43,
                                "practitioner_id": "e5de3e7c-ee7f-4dd2-bae7-d6200ceee38d",
                                "speciality": "Heart Specialist",
                                "location_id": "9a314bbc-d226-4a52-9cea-7fb5c8894ce8",
                                "fees_type_id": "5d92db02-ac11-40a6-a9f7-9c46700d0780",
                                "fees_type_name": "Massage",
                                "service_category": "Aged Care Information/Referral",
                                "measurement": "hourly",
                                "tax": {
                                    "id": 13,
                                    "type": "GST",
                                    "rate": 18.00,
                                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                    "tenant": "Demo_Tenant",
                                    "created_at": "2025-01-02T11:14:48.636206",
                                    "updated_at": "2025-01-02T11:14:48.636206",
                                    "deleted_at": "2025-01-02T11:14:48.636206"
                                },
                                "rate": 12,
                                "description": "test",
                                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                "tenant": "Demo_Tenant",
                                "created_at": "2025-01-21T11:33:39.482839",
                                "updated_at": "2025-01-21T11:33:39.482839",
                                "deleted_at": "2025-01-21T11:33:39.482839"
                            }
                        }
            """;

    /**
     * Error envelope with status "error" and a meta member only; having no data member sets it
     * apart from every success example above.
     */
    public static final String INTERNAL_SERVER_ERROR_EXAMPLE = """
                {
                    "status": "error",
                    "meta": {
                        "code": 500,
                        "details": "Internal Server Error",
                        "timestamp": "2025-01-22T18:40:29.6563483"
                    }
                }
            """;
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_FEES_SUMMARY,
            description = CREATE_FEES_DESCRIPTION,
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = FeesRequest.class),
                            examples = @ExampleObject(value = CREATE_FEES_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Fee record created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = CREATE_FEES_EXAMPLE)
                            )
                    )
            }
    )
    public @interface CreateFeesOperation {
    }

    /**
     * Marker for the list endpoint. It declares no request body, no parameters and only the 200
     * response, which is documented with the paginated example. A 500 entry is added only by
     * GlobalErrorResponse, when that marker is placed on the enclosing type.
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_FEES_SUMMARY,
            description = GET_ALL_FEES_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Fees retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = GET_ALL_FEES_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetAllFeesOperation {
    }

    /**
     * Has the same structure as the list marker and differs only in its texts and its example. It
     * declares no parameters of its own, so the record id is not described by this annotation.
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_FEES_BY_ID_SUMMARY,
            description = GET_FEES_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Fee record retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = GET_FEES_BY_ID_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetFeesByIdOperation {
    }

    /**
     * Marker for the update endpoint. Like the create marker, it documents a FeesRequest body, so
     * a change to the fields of FeesRequest changes both documented request schemas. The examples
     * are fixed strings, so they must be edited by hand to stay in step with such a change.
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_FEES_SUMMARY,
            description = UPDATE_FEES_DESCRIPTION,
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = FeesRequest.class),
                            examples = @ExampleObject(value = UPDATE_FEES_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Fee record updated successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(value = UPDATE_FEES_EXAMPLE)
                            )
                    )
            }
    )
    public @interface UpdateFeesOperation {
    }

    /**
     * Class-level marker for the shared 500 response. ElementType.TYPE also permits it on
     * interfaces, enums and annotation types. Its content gives a media type and an example but no
     * schema, unlike the responses in the operation markers.
     */
    @Target({ElementType.TYPE}) // Apply to class level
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
