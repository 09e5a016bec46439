/*
 * Supplies the OpenAPI text for the supplier endpoints: short summaries, longer descriptions and
 * JSON example bodies, bundled into one nested annotation per endpoint that wraps a Swagger
 * @Operation. A controller method carries one of these annotations in place of a long inline
 * @Operation, and a nested annotation restricted to types adds a shared 500 response. Every string
 * is a static final constant made only from literals, because Java allows only constant
 * expressions as annotation attribute values; a value computed at runtime would not compile here.
 * Nothing is called at runtime; a documentation scanner reads the annotations by reflection when
 * it builds the spec.
 */
package com.prilelor.erp.purchase.document;

import com.prilelor.erp.purchase.requestmodel.SupplierRequest;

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
 * Holds only static constants and nested annotation types, so callers reach members as
 * SupplierSwagger.NAME and no instance is needed. The constants come in pairs, each consumed by
 * exactly one operation annotation, so renaming a constant means updating its annotation in the
 * same class.
 */
public class SupplierSwagger {
    /**
     * The summary becomes the short title of the create operation in the generated spec. The
     * description below it becomes the longer text, and CreateSupplierOperation reads both.
     */
    public static final String CREATE_SUPPLIER_SUMMARY = "Create a new supplier";
    /**
     * The description lists the supplier ID among the created fields, matching the supplier_id key
     * in the create request example, while the numeric id appears only in responses.
     */
    public static final String CREATE_SUPPLIER_DESCRIPTION = "Creates a new supplier record including supplier ID, supplier name, contact, address and related supplier details.";

    /**
     * Read only by GetSupplierByIdOperation. The ID named here is the record ID that a path or
     * query parameter carries, not a field of a request body, which is why that annotation
     * declares no requestBody.
     */
    public static final String GET_SUPPLIER_BY_ID_SUMMARY = "Retrieve supplier by ID";
    public static final String GET_SUPPLIER_BY_ID_DESCRIPTION = "Fetches the details of a supplier by its unique ID.";

    /**
     * Read only by GetAllSuppliersOperation. The pagination named in the description is
     * illustrated by the pagination block in GET_ALL_SUPPLIERS_RESPONSE_EXAMPLE.
     */
    public static final String GET_ALL_SUPPLIERS_SUMMARY = "Retrieve all suppliers";
    public static final String GET_ALL_SUPPLIERS_DESCRIPTION = "Retrieves all supplier records with pagination support.";

    /**
     * Read only by UpdateSupplierOperation, whose request body reuses the SupplierRequest schema
     * that the create operation also uses.
     */
    public static final String UPDATE_SUPPLIER_SUMMARY = "Update supplier by ID";
    public static final String UPDATE_SUPPLIER_DESCRIPTION = "Updates the details of a supplier record by its unique ID.";

    /**
     * Read only by DeleteSupplierOperation, which pairs this text with a 200 example whose data is
     * null and with a body-less 404.
     */
    public static final String DELETE_SUPPLIER_SUMMARY = "Delete supplier by ID";
    public static final String DELETE_SUPPLIER_DESCRIPTION = "Deletes a supplier record by its unique ID.";

    // Request examples
    public static final String CREATE_SUPPLIER_REQUEST_EXAMPLE = """
    {
                "supplier_id": "SUP-6789",
                "supplier_name": "J&J Supplies",
                "contact_person": "John Doe",
                "phone_number": "+1-800-123-4567",
                "email_address": "john.doe@acmesupplies.com",
                "address": "123 Elm Street",
                "city": "Metropolis",
                "state_province": "New York",
                "zip_postal_code": "10001",
                "country": "USA",
                "website": "https://www.acmesupplies.com",
                "supplier_type": "Distributor",
                "notes": "Preferred supplier for office supplies"
            }

""";
    /**
     * The update example adds created_by and tenant, which the create example lacks, yet both
     * examples are shown against the same SupplierRequest schema. The closing delimiter sits in
     * column zero, so the text block strips no indentation and every leading space stays in the
     * string. JSON parsers ignore whitespace between tokens, so the indentation does not change
     * what the example parses to. The trailing blank line inside the block likewise stays as part
     * of the value.
     */
    public static final String UPDATE_SUPPLIER_REQUEST_EXAMPLE = """
    {
                "supplier_id": "SUP-12345",
                "supplier_name": "Acme Supplies",
                "contact_person": "John Doe",
                "phone_number": "+1-800-123-4567",
                "email_address": "john.doe@acmesupplies.com",
                "address": "123 Elm Street",
                "city": "Metropolis",
                "state_province": "New York",
                "zip_postal_code": "10001",
                "country": "USA",
                "website": "https://www.acmesupplies.com",
                "supplier_type": "Distributor",
                "notes": "Preferred supplier for office supplies",
                "created_by": "admin",
                "tenant": "Tenant_02"
            }

""";

    // Success Responses

    public static final String CREATE_SUPPLIER_RESPONSE_EXAMPLE = """
    {
                "status": "success",
                "meta": {
                    "code": 201,
                    "details": "Supplier created successfully",
                    "timestamp": "2025-01-28T14:25:49.7237055"
                },
                "data": {
                    "id": 26,
                    "supplier_id": "SUP-6789",
                    "supplier_name": "J&J Supplies",
                    "contact_person": "John Doe",
                    "phone_number": "+1-800-123-4567",
                    "email_address": "john.doe@acmesupplies.com",
                    "address": "123 Elm Street",
                    "city": "Metropolis",
                    "state_province": "New York",
                    "zip_postal_code": "10001",
                    "country": "USA",
                    "website": "https://www.acmesupplies.com",
                    "supplier_type": "Distributor",
                    "notes": "Preferred supplier for office supplies",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Sample_Tenant",
                    "created_at": "2025-01-28T14:25:49.6926561",
                    "updated_at": "2025-01-28T14:25:49.6926561",
                    "deleted_at": null
                }
    }
""";

    /**
     * Uses the same envelope as the create response: status, a meta object with code, details and
     * timestamp, and a data object. The data repeats id 26 and the fields from the create example,
     * so the create, fetch and list examples describe one record. The meta code 200 agrees with
     * the responseCode "200" declared in GetSupplierByIdOperation.
     */
    public static final String GET_SUPPLIER_BY_ID_RESPONSE_EXAMPLE = """
    {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Supplier retrieved successfully",
                    "timestamp": "2025-01-28T14:30:55.5232768"
                },
                "data": {
                    "id": 26,
                    "supplier_id": "SUP-6789",
                    "supplier_name": "J&J Supplies",
                    "contact_person": "John Doe",
                    "phone_number": "+1-800-123-4567",
                    "email_address": "john.doe@acmesupplies.com",
                    "address": "123 Elm Street",
                    "city": "Metropolis",
                    "state_province": "New York",
                    "zip_postal_code": "10001",
                    "country": "USA",
                    "website": "https://www.acmesupplies.com",
                    "supplier_type": "Distributor",
                    "notes": "Preferred supplier for office supplies",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Sample_Tenant",
                    "created_at": "2025-01-28T14:25:49.692656",
                    "updated_at": "2025-01-28T14:25:49.692656",
                    "deleted_at": null
                }
            }
""";

    /**
     * Here data holds three parts instead of a single record: pagination, an items array of
     * records and a columns map. The pagination numbers follow a ceiling division: total 2 at
     * per_page 10 gives last_page 1. With current_page equal to last_page, both next_page_url and
     * prev_page_url are null. The columns map pairs each of the 19 record keys with an upper-case
     * display label, one entry per key used in items. A field added to the record shape therefore
     * needs an entry in both places for the example to stay consistent.
     */
    public static final String GET_ALL_SUPPLIERS_RESPONSE_EXAMPLE = """
    {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Suppliers retrieved successfully",
                    "timestamp": "2025-01-28T14:31:15.8419634"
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
                            "id": 26,
                            "supplier_id": "SUP-6789",
                            "supplier_name": "J&J Supplies",
                            "contact_person": "John Doe",
                            "phone_number": "+1-800-123-4567",
                            "email_address": "john.doe@acmesupplies.com",
                            "address": "123 Elm Street",
                            "city": "Metropolis",
                            "state_province": "New York",
                            "zip_postal_code": "10001",
                            "country": "USA",
                            "website": "https://www.acmesupplies.com",
                            "supplier_type": "Distributor",
                            "notes": "Preferred supplier for office supplies",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "tenant": "Sample_Tenant",
                            "created_at": "2025-01-28T14:25:49.692656",
                            "updated_at": "2025-01-28T14:25:49.692656",
                            "deleted_at": null
                        }
                    ],
                    "columns": {
                        "id": "ID",
                        "supplier_id": "SUPPLIER ID",
                        "supplier_name": "SUPPLIER NAME",
                        "contact_person": "CONTACT PERSON",
                        "phone_number": "PHONE NUMBER",
                        "email_address": "EMAIL ADDRESS",
                        "address": "ADDRESS",
                        "city": "CITY",
                        "state_province": "STATE/PROVINCE",
                        "zip_postal_code": "ZIP/POSTAL CODE",
                        "country": "COUNTRY",
                        "website": "WEBSITE",
                        "supplier_type": "SUPPLIER TYPE",
                        "notes": "NOTES",
                        "created_by": "CREATED BY",
                        "tenant": "TENANT",
                        "created_at": "CREATED AT",
                        "updated_at": "UPDATED AT",
                        "deleted_at": "DELETED AT"
                    }
                }
            }
""";
    // ========================= Supplier Response Examples =========================
    public static final String UPDATE_SUPLIER_RESPONSE_EXAMPLE = """
            {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Supplier updated successfully",
                    "timestamp": "2025-01-28T14:34:22.4994933"
                },
                "data": {
                    "id": 26,
                    "supplier_id": "SUP-12345",
                    "supplier_name": "Acme Supplies",
                    "contact_person": "John Doe",
                    "phone_number": "+1-800-123-4567",
                    "email_address": "john.doe@acmesupplies.com",
                    "address": "123 Elm Street",
                    "city": "Metropolis",
                    "state_province": "New York",
                    "zip_postal_code": "10001",
                    "country": "USA",
                    "website": "https://www.acmesupplies.com",
                    "supplier_type": "Distributor",
                    "notes": "Preferred supplier for office supplies",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Sample_Tenant",
                    "created_at": "2025-01-28T14:25:49.692656",
                    "updated_at": "2025-01-28T14:25:49.692656",
                    "deleted_at": null
                }
            }
            """;
    /**
     * Unlike the other success examples, data is null and only meta carries information. Its code
     * 200 matches the responseCode in DeleteSupplierOperation, so both places need changing
     * together if the delete endpoint's status changes.
     */
    public static final String DELETE_SUPPLIER_RESPONSE_EXAMPLE = """
    {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Supplier deleted successfully",
                    "timestamp": "2025-01-28T14:36:24.9817032"
                },
                "data": null
            }
""";
    // ========================= Supplier Error Examples =========================
    public static final String INTERNAL_SERVER_ERROR_RESPONSE = """
                {
                    "status": "error",
                    "meta": {
                        "code": 500,
                        "message": "Internal Server Error"
                    }
                }
            """;

    // Annotations
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_SUPPLIER_SUMMARY,
            description = CREATE_SUPPLIER_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = SupplierRequest.class),
                            examples = @ExampleObject(value = CREATE_SUPPLIER_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Supplier created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = {
                                            @ExampleObject(value = CREATE_SUPPLIER_RESPONSE_EXAMPLE),
                                    }
                            )
                    ),

            }
    )
    public @interface CreateSupplierOperation {
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_SUPPLIER_BY_ID_SUMMARY,
            description = GET_SUPPLIER_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Supplier retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = {
                                            @ExampleObject(value = GET_SUPPLIER_BY_ID_RESPONSE_EXAMPLE),
                                    }
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Supplier not found",
                            content = @Content(mediaType = "application/json")
                    ),

            }
    )
    public @interface GetSupplierByIdOperation {
    }

    /**
     * Declares only the 200 response, with the paginated example and no request body. A 500 entry
     * appears for this endpoint only if the controller type also carries GlobalErrorResponse.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_SUPPLIERS_SUMMARY,
            description = GET_ALL_SUPPLIERS_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Suppliers retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = {
                                            @ExampleObject(value = GET_ALL_SUPPLIERS_RESPONSE_EXAMPLE),
                                    }
                            )
                    ),
            }
    )
    public @interface GetAllSuppliersOperation {
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_SUPPLIER_SUMMARY,
            description = UPDATE_SUPPLIER_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = SupplierRequest.class),
                            examples = @ExampleObject(value = UPDATE_SUPPLIER_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Supplier updated successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = {
                                            @ExampleObject(value = UPDATE_SUPLIER_RESPONSE_EXAMPLE),
                                    }
                            )
                    ),
            }
    )
    public @interface UpdateSupplierOperation {
    }

    /**
     * Pairs the null-data success example with a 404 that, like the one in
     * GetSupplierByIdOperation, has only a media type and no example body. Both annotations hold a
     * copy of that 404 block, so changing how not-found is documented means editing both.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = DELETE_SUPPLIER_SUMMARY,
            description = DELETE_SUPPLIER_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Supplier deleted successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = {
                                            @ExampleObject(value = DELETE_SUPPLIER_RESPONSE_EXAMPLE),
                                    }
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Supplier not found",
                            content = @Content(mediaType = "application/json")
                    ),

            }
    )
    public @interface DeleteSupplierOperation {
    }

    // Global annotations
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(mediaType = "application/json", examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_RESPONSE))
    )
    public @interface GlobalErrorResponse {
    }
}
