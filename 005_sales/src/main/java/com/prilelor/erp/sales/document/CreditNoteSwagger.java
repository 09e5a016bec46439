/*
 * Holds the OpenAPI titles, descriptions and example JSON for the credit note endpoints, and
 * bundles them into annotation types so a controller needs one marker per method. The strings are
 * compile-time constants, which lets them be used as annotation attribute values in @Operation,
 * @ApiResponse and @ExampleObject. GlobalErrorResponse targets classes and adds a shared 500
 * reply; the three operation annotations target methods. All use runtime retention, so they stay
 * visible through reflection.
 */
package com.prilelor.erp.sales.document;

import com.prilelor.erp.sales.requestmodel.CreditRequest;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Acts as a namespace: its members are static constants and nested annotation types.
 */
public class CreditNoteSwagger {


    /**
     * Each SUMMARY is the short title of an operation and each DESCRIPTION is its longer text; the
     * two are paired by name in the annotations below.
     */
    public static final String CREATE_CREDIT_NOTE_SUMMARY = "Create a new credit note";
    public static final String CREATE_CREDIT_NOTE_DESCRIPTION =
            "API to create a new credit note, including refund details and reasons for the credit.";

    public static final String GET_CREDIT_NOTE_BY_ID_SUMMARY = "Retrieve credit note by ID";
    public static final String GET_CREDIT_NOTE_BY_ID_DESCRIPTION =
            "API to retrieve a specific credit note by its unique ID.";

    public static final String GET_ALL_CREDIT_NOTES_SUMMARY = "Retrieve all credit notes";
    public static final String GET_ALL_CREDIT_NOTES_DESCRIPTION =
            "API to retrieve a paginated list of all credit notes, with optional filters by sales return ID.";

    /**
     * Field names are snake_case, as in the JSON body. The body schema comes from CreditRequest,
     * so this hand-written example has to be kept in step with that class.
     */
    public static final String CREATE_CREDIT_NOTE_REQUEST_EXAMPLE = """
                {
                            "credit_note_id":"CN-1",
                            "invoice_id":"SR-1",
                            "date": "2024-08-31T10:00:00",
                            "sales_id":22,
                            "sales_return_id":22,
                            "reason":"test",
                            "refund_amount":1.00,
                            "discount_amount":0.00,
                            "payment_method":"Cash"
                        }
            """;

    /**
     * Each response example wraps its payload as status, a meta block with code and message, and
     * data. credit_amount appears only in responses; the request example sends refund_amount and
     * discount_amount instead.
     */
    public static final String CREATE_CREDIT_NOTE_RESPONSE_EXAMPLE = """
                {
                    "status": "success",
                    "meta": {
                        "code": 201,
                        "message": "Credit note created successfully"
                    },
                    "data": {
                        "id": 1,
                        "credit_note_id": "CR12345",
                        "invoice_id": "INV789",
                        "sales_id": 101,
                        "sales_return_id": 301,
                        "credit_amount": 1000.00,
                        "refund_amount": 200.00,
                        "discount_amount": 50.00,
                        "payment_method": "Cash",
                        "reason": "Damaged product return",
                        "created_at": "2025-01-28T12:00:00Z",
                        "created_by": "admin"
                    }
                }
            """;

    /**
     * Same data shape as the create example, but with code 200 and a retrieval message.
     */
    public static final String GET_CREDIT_NOTE_RESPONSE_EXAMPLE = """
                {
                    "status": "success",
                    "meta": {
                        "code": 200,
                        "message": "Credit note retrieved successfully"
                    },
                    "data": {
                        "id": 1,
                        "credit_note_id": "CR12345",
                        "invoice_id": "INV789",
                        "sales_id": 101,
                        "sales_return_id": 301,
                        "credit_amount": 1000.00,
                        "refund_amount": 200.00,
                        "discount_amount": 50.00,
                        "payment_method": "Cash",
                        "reason": "Damaged product return",
                        "created_at": "2025-01-28T12:00:00Z",
                        "created_by": "admin"
                    }
                }
            """;

    /**
     * Items sit in a list under data next to a pagination block. A total of 50 at 10 per page
     * gives last_page 5.
     */
    public static final String GET_ALL_CREDIT_NOTES_RESPONSE_EXAMPLE = """
                {
                    "status": "success",
                    "meta": {
                        "code": 200,
                        "message": "Credit notes retrieved successfully"
                    },
                    "data": {
                        "pagination": {
                            "current_page": 1,
                            "per_page": 10,
                            "total": 50,
                            "last_page": 5
                        },
                        "items": [
                            {
                                "id": 1,
                                "credit_note_id": "CR12345",
                                "invoice_id": "INV789",
                                "sales_id": 101,
                                "sales_return_id": 301,
                                "credit_amount": 1000.00,
                                "refund_amount": 200.00,
                                "discount_amount": 50.00,
                                "payment_method": "Cash",
                                "reason": "Damaged product return",
                                "created_at": "2025-01-28T12:00:00Z",
                                "created_by": "admin"
                            }
                        ]
                    }
                }
            """;

    /**
     * Shared body for the class-level 500 reply; it has no data field.
     */
    public static final String INTERNAL_SERVER_ERROR_EXAMPLE = """
                {
                    "status": "error",
                    "meta": {
                        "code": 500,
                        "message": "Internal Server Error"
                    }
                }
            """;

    /**
     * Placed on a controller class to document a 500 reply for the operations in it.
     * ElementType.TYPE means it cannot be put on a method.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(
                    mediaType = "application/json",
                    examples = @ExampleObject(INTERNAL_SERVER_ERROR_EXAMPLE)
            )
    )
    public @interface GlobalErrorResponse {
    }

    /**
     * Documents the create endpoint. The body schema is generated from CreditRequest and
     * illustrated by the request example, and only the 201 reply is declared here.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @io.swagger.v3.oas.annotations.Operation(
            summary = CREATE_CREDIT_NOTE_SUMMARY,
            description = CREATE_CREDIT_NOTE_DESCRIPTION,
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = CreditRequest.class),
                            examples = @ExampleObject(CREATE_CREDIT_NOTE_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Credit note created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(CREATE_CREDIT_NOTE_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface CreateCreditNoteOperation {
    }

    /**
     * Declares 200 with an example, and 404 with a media type but no example or schema.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @io.swagger.v3.oas.annotations.Operation(
            summary = GET_CREDIT_NOTE_BY_ID_SUMMARY,
            description = GET_CREDIT_NOTE_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Credit note retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(GET_CREDIT_NOTE_RESPONSE_EXAMPLE)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Credit note not found",
                            content = @Content(
                                    mediaType = "application/json"
                            )
                    )
            }
    )
    public @interface GetCreditNoteByIdOperation {
    }

    /**
     * Declares only the 200 reply with the list example. The description mentions a filter by
     * sales return ID, but this annotation declares no parameters.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @io.swagger.v3.oas.annotations.Operation(
            summary = GET_ALL_CREDIT_NOTES_SUMMARY,
            description = GET_ALL_CREDIT_NOTES_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Credit notes retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(GET_ALL_CREDIT_NOTES_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetAllCreditNotesOperation {
    }
}
