/*
 * Supplies the OpenAPI documentation for the sales return endpoints: string constants hold
 * summaries, descriptions and JSON example bodies, and nested annotation types bundle them into
 * Swagger @Operation and @ApiResponse metadata. A controller puts one of the method-level
 * annotations on an endpoint, or the type-level error annotation on a class, and the documentation
 * generator reads that metadata at runtime to render the endpoint's summary, request schema and
 * sample responses. The constants must stay compile-time constant strings, because annotation
 * attributes accept only constant expressions, so building them at runtime would not compile.
 * Nothing here takes part in handling requests.
 */
package com.prilelor.erp.sales.document;

import com.prilelor.erp.sales.requestmodel.SalesReturnRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import org.springframework.http.MediaType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Serves only as a namespace: it has no instance state or methods, and its nested annotation types
 * are implicitly static, so callers write SalesReturnSwagger.CreateSalesReturnOperation and the
 * like without an instance. Keeping the constants in the same class lets the annotations below
 * refer to them by simple name. Every annotation here has RUNTIME retention so the documentation
 * scanner can still see it through reflection.
 */
public class SalesReturnSwagger {

    /**
     * Each summary and description pair feeds one operation annotation below: the create pair goes
     * to CreateSalesReturnOperation, the by-ID pair to GetSalesReturnByIdOperation and the list
     * pair to GetAllSalesReturnsOperation. Editing a string here changes the text shown for every
     * endpoint that carries the matching annotation.
     */
    public static final String CREATE_SALES_RETURN_SUMMARY = "Create a new sales return";
    public static final String CREATE_SALES_RETURN_DESCRIPTION = "API to create a new sales return, including return items and reason.";
    public static final String GET_SALES_RETURN_BY_ID_SUMMARY = "Retrieve sales return by ID";
    public static final String GET_SALES_RETURN_BY_ID_DESCRIPTION = "API to retrieve a specific sales return by its unique ID.";
    /**
     * The list description promises pagination, and the list example below matches it: total 6 at
     * per_page 10 fits on one page, so last_page is 1 and both next_page_url and prev_page_url are
     * null.
     */
    public static final String GET_ALL_SALES_RETURNS_SUMMARY = "Retrieve all sales returns";
    public static final String GET_ALL_SALES_RETURNS_DESCRIPTION = "API to retrieve a paginated list of all sales returns, including return items.";

    // Example data for sales return
    public static final String CREATE_SALES_RETURN_REQUEST_EXAMPLE = """
            {
                "sales_id": 39,
                "date": "2024-08-31T10:00:00",
                "reason": "expired",
                "return_items": [
                    {
                        "product_id": 12,
                        "quantity": 1,
                        "batch_code": 987,
                        "type":"product"
                    }
                ]
            }
            """;

    /**
     * Shown as the 201 sample in CreateSalesReturnOperation, while the request example above is
     * shown as the request body; the two are separate literals, so renaming a field in one leaves
     * the other unchanged. The reply wraps the created record in a status, meta and data envelope,
     * with created_by, tenant, created_at, updated_at and deleted_at on both the return and each
     * return item. The text block strips the indentation common to all its lines, so the rendered
     * JSON starts at column zero.
     */
    public static final String CREAT_SALES_RETURN_EXAMPLE="""
            {
                "status": "success",
                "meta": {
                    "code": 201,
                    "details": "Sales return created successfully",
                    "timestamp": "2025-01-28T10:22:47.7990309"
                },
                "data": {
                    "id": 28,
                    "date": "2025-01-27T18:30:00",
                    "sales_id": 43,
                    "reason": "something fishy",
                    "total_amount": 0.0,
                    "return_items": [
                        {
                            "id": 28,
                            "product_id": 17,
                            "quantity": 0,
                            "total_price": 0.0,
                            "batch_code": "123",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "tenant": "Demo_Org",
                            "created_at": "2025-01-28T10:22:47.6424596",
                            "updated_at": "2025-01-28T10:22:47.6424596",
                            "deleted_at": null
                        }
                    ],
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Demo_Org",
                    "created_at": "2025-01-28T10:22:47.6424596",
                    "updated_at": "2025-01-28T10:22:47.6424596",
                    "deleted_at": null
                }
            }
            """;

    /**
     * Attached to the 200 response of GetSalesReturnByIdOperation. Its body repeats the list
     * example below except for indentation, so edits to one do not carry over to the other. The
     * compiler treats the block as plain text, so a syntax error in the JSON is not caught at
     * build time and shows up only in the rendered documentation.
     */
    public static final String GET_SALES_RETURN_BY_ID_EXAMPLE = """
            {
                  "status": "success",
                  "meta": {
                      "code": 200,
                      "details": "Sales return retrieved successfully",
                      "timestamp": "2025-01-28T10:18:17.2962463"
                  },
                  "data": {
                      "pagination": {
                          "current_page": 1,
                          "per_page": 10,
                          "total": 6,
                          "last_page": 1,
                          "next_page_url": null,
                          "prev_page_url": null
                      },
                      "items": [
                          {
                              "id": 12,
                              "sale_id": 43,
                              "date": "2025-01-21T18:30:00",
                              "total_amount": 1770.0,
                              "reason": "test",
                              "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                              "created_at": "2025-01-17T09:20:31.958499",
                              "return_items": [
                                  {
                                      "id": 12,
                                      "product_id": 17,
                                      "product_name": "Creatine",
                                      "brand_id": 55,
                                      "brand_name": "ON ",
                                      "category_id": 31,
                                      "category_name": "Tablet",
                                      "tax_id": 13,
                                      "tax_rate": 18.0,
                                      "quantity": 10,
                                      "batch_code": "123",
                                      "total_price": 1770.0,
                                      "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
                                  }
                              ]
                          }
                      ],
                      "columns": {
                          "id": "ID",
                          "sale_id": "SALE ID",
                          "date": "DATE",
                          "total_amount": "TOTAL AMOUNT",
                          "reason": "REASON",
                          "created_by": "CREATED BY",
                          "created_at": "CREATED AT"
                      }
                  }
              }
            """;

    /**
     * Attached to the 200 response of GetAllSalesReturnsOperation. Besides items, data carries a
     * columns map from field key to display label, for example sale_id to SALE ID. The sample
     * return items carry product, brand, category and tax names and rates next to the IDs that the
     * request example sends. Here the only item has quantity 10 and total_price 1770.0, and the
     * parent total_amount of 1770.0 equals that item's total_price.
     */
    public static final String GET_ALL_SALES_RETURNS_EXAMPLE = """
            {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Sales return retrieved successfully",
                    "timestamp": "2025-01-28T10:18:17.2962463"
                },
                "data": {
                    "pagination": {
                        "current_page": 1,
                        "per_page": 10,
                        "total": 6,
                        "last_page": 1,
                        "next_page_url": null,
                        "prev_page_url": null
                    },
                    "items": [
                        {
                            "id": 12,
                            "sale_id": 43,
                            "date": "2025-01-21T18:30:00",
                            "total_amount": 1770.0,
                            "reason": "test",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "created_at": "2025-01-17T09:20:31.958499",
                            "return_items": [
                                {
                                    "id": 12,
                                    "product_id": 17,
                                    "product_name": "Creatine",
                                    "brand_id": 55,
                                    "brand_name": "ON ",
                                    "category_id": 31,
                                    "category_name": "Tablet",
                                    "tax_id": 13,
                                    "tax_rate": 18.0,
                                    "quantity": 10,
                                    "batch_code": "123",
                                    "total_price": 1770.0,
                                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
                                }
                            ]
                        }
                    ],
                    "columns": {
                        "id": "ID",
                        "sale_id": "SALE ID",
                        "date": "DATE",
                        "total_amount": "TOTAL AMOUNT",
                        "reason": "REASON",
                        "created_by": "CREATED BY",
                        "created_at": "CREATED AT"
                    }
                }
            }
            """;

    /**
     * Used only by GlobalErrorResponse, whose target is TYPE, so that annotation goes on a
     * controller class to document a 500 reply for the class rather than on a single method.
     * Unlike the success samples, its meta holds a message instead of details and timestamp, and
     * it has no data field.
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

    // Global Error Response
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(
                    mediaType = MediaType.APPLICATION_JSON_VALUE,
                    examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_EXAMPLE)
            )
    )
    public @interface GlobalErrorResponse {}

    // Create Sales Return Operation
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_SALES_RETURN_SUMMARY,
            description = CREATE_SALES_RETURN_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = MediaType.APPLICATION_JSON_VALUE,
                            schema = @Schema(implementation = SalesReturnRequest.class),
                            examples = @ExampleObject(value = CREATE_SALES_RETURN_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Sales return created successfully",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON_VALUE,
                                    examples = @ExampleObject(
                                            value = CREAT_SALES_RETURN_EXAMPLE
                                    )
                            )
                    )
            }
    )
    public @interface CreateSalesReturnOperation {}

    // Get Sales Return by ID Operation
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_SALES_RETURN_BY_ID_SUMMARY,
            description = GET_SALES_RETURN_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Sales return retrieved successfully",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON_VALUE,
                                    examples = @ExampleObject(
                                            value = GET_SALES_RETURN_BY_ID_EXAMPLE
                                    )
                            )
                    )
            }
    )
    public @interface GetSalesReturnByIdOperation {}

    // Get All Sales Returns Operation
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_SALES_RETURNS_SUMMARY,
            description = GET_ALL_SALES_RETURNS_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Sales returns retrieved successfully",
                            content = @Content(
                                    mediaType = MediaType.APPLICATION_JSON_VALUE,
                                    examples = @ExampleObject(
                                            value = GET_ALL_SALES_RETURNS_EXAMPLE
                                    )
                            )
                    )
            }
    )
    public @interface GetAllSalesReturnsOperation {}

}
