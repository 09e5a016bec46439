/*
 * Supplies the OpenAPI documentation for the purchase-return endpoints as reusable annotations, so
 * a controller method can carry one short annotation instead of a long inline @Operation block.
 * String constants hold the summaries, descriptions and sample JSON bodies. The nested annotation
 * types are themselves annotated with Swagger's @Operation or @ApiResponse, and those annotations
 * reference the constants. The documentation generator reads these meta-annotations by reflection
 * at runtime, which is why every nested type keeps RUNTIME retention. Nothing here runs logic or
 * holds mutable state: the constants are compile-time strings, and the annotations declare no
 * members.
 */
package com.prilelor.erp.purchase.document;

import com.prilelor.erp.purchase.requestmodel.PurchaseReturnRequest;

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
 * Holder for static constants and nested annotation types only; it has no instance state, and
 * nothing here creates an instance of it.
 */
public class PurchaseReturnSwagger {

    /**
     * Each constant must stay a compile-time constant, meaning a static final String set from a
     * literal. Annotation attributes such as summary and the example value accept only constant
     * expressions, so computing one of these at runtime would stop the annotations below from
     * compiling.
     */
    public static final String CREATE_PURCHASE_RETURN_SUMMARY = "Create a new purchase return";
    /**
     * Shown under the create operation in the rendered documentation; editing it changes only that
     * text, not how requests are handled.
     */
    public static final String CREATE_PURCHASE_RETURN_DESCRIPTION = "Creates a new purchase return record including grn ID, grn item id, product id, quantity and related purchase return details.";

    /**
     * Summary and description pair consumed by GetPurchaseReturnByIdOperation.
     */
    public static final String GET_PURCHASE_RETURN_BY_ID_SUMMARY = "Retrieve purchase return by ID";
    public static final String GET_PURCHASE_RETURN_BY_ID_DESCRIPTION = "Fetches the details of a purchase return by its unique ID.";

    /**
     * Summary and description pair consumed by GetAllPurchaseReturnsOperation.
     */
    public static final String GET_ALL_PURCHASE_RETURNS_SUMMARY = "Retrieve all purchase returns";
    public static final String GET_ALL_PURCHASE_RETURNS_DESCRIPTION = "Retrieves all purchase return records with pagination support.";

    /**
     * Sample request body for the create endpoint. Java removes only the indentation that the
     * lines of a text block share, judged against the closing delimiter. That delimiter sits at
     * column zero, so the indentation is kept as written, which does not change how the JSON
     * parses. These keys are plain text: nothing checks them against PurchaseReturnRequest, so
     * renaming a field there leaves this sample unchanged.
     */
    public static final String CREATE_PURCHASE_RETURN_REQUEST_EXAMPLE = """
   {
               "id": "",
               "grn_id": 65,
               "reason": "expired",
               "date": "2025-01-12T18:30:00Z",
               "supplier_id": 1,
               "total_return_amount": 1000,
               "return_items": [
                   {
                       "grn_item_id": 53,
                       "product_id": 1,
                       "quantity": 1,
                       "batch_code": "111",
                       "total_price": 101
                   }
               ]
           }
""";

    /**
     * Sample 200 body for fetching one return. It follows a status/meta/data envelope, where data
     * holds the return header, its return_items list, and a columns map from field keys to display
     * headings.
     */
    public static final String GET_PURCHASE_RETURN_BY_ID_RESPONSE_EXAMPLE = """
    {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Purchase return retrieved successfully",
                    "timestamp": "2025-01-28T15:00:05.3318447"
                },
                "data": {
                    "id": 27,
                    "grn_id": 62,
                    "date": "2025-01-19T18:30:00",
                    "invoice_number": "BK0006711",
                    "supplier_id": 14,
                    "supplier_name": "MediSupply Co.",
                    "total_return_amount": 708.0,
                    "reason": "test",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "created_at": "2025-01-17T09:06:36.716023",
                    "return_items": [
                        {
                            "id": 18,
                            "product_id": 17,
                            "product_name": "Creatine",
                            "brand_id": 55,
                            "brand_name": "ON ",
                            "category_id": 31,
                            "category_name": "Tablet",
                            "unit_price": 150.0,
                            "tax_id": 13,
                            "tax_rate": 18.0,
                            "quantity": 100
                        }
                    ],
                    "columns": {
                        "id": "ID",
                        "product_id": "PRODUCT ID",
                        "product_name": "PRODUCT NAME",
                        "brand_id": "BRAND ID",
                        "brand_name": "BRAND NAME",
                        "category_id": "CATEGORY ID",
                        "category_name": "CATEGORY NAME",
                        "created_by": "CREATED BY",
                        "created_at": "CREATED AT"
                    }
                }
            }
""";

    /**
     * Sample list response, whose data carries a pagination block, items and columns. The
     * pagination figures agree with one another: a total of 2 with per_page 10 gives last_page
     * ceil(2/10) = 1. Because current_page 1 is both the first and the last page, next_page_url
     * and prev_page_url are null.
     */
    public static final String GET_ALL_PURCHASE_RETURNS_RESPONSE_EXAMPLE = """
    {
                "status": "success",
                "meta": {
                    "code": 200,
                    "details": "Purchase return retrieved successfully",
                    "timestamp": "2025-01-28T14:57:01.395523"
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
                            "id": 27,
                            "grn_id": 62,
                            "date": "2025-01-19T18:30:00",
                            "invoice_number": "BK0006711",
                            "supplier_id": 14,
                            "supplier_name": "MediSupply Co.",
                            "total_return_amount": 708.0,
                            "reason": "test",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "created_at": "2025-01-17T09:06:36.716023",
                            "return_items": [
                                {
                                    "id": 18,
                                    "product_id": 17,
                                    "product_name": "Creatine",
                                    "brand_id": 55,
                                    "brand_name": "ON ",
                                    "category_id": 31,
                                    "category_name": "Tablet",
                                    "unit_price": 150.0,
                                    "tax_id": 13,
                                    "tax_rate": 18.0,
                                    "quantity": 100
                                }
                            ]
                        }
                        ],
                    "columns": {
                        "id": "ID",
                        "grn_id": "GRN ID",
                        "date": "DATE",
                        "invoice_number": "INVOICE NUMBER",
                        "supplier_id": "SUPPLIER ID",
                        "supplier_name": "SUPPLIER NAME",
                        "product_id": "PRODUCT ID",
                        "product_name": "PRODUCT NAME",
                        "quantity": "QUANTITY",
                        "total_return_amount": "TOTAL RETURN AMOUNT",
                        "reason": "REASON",
                        "created_by": "CREATED BY",
                        "created_at": "CREATED AT"
                    }
                }
            }
""";

    /**
     * Sample 201 body for a newly created return. Its only item has a total_price of 14.16, which
     * equals the header's total_return_amount in this one-item case.
     */
    public static final String CREATE_PURCHASE_RETURN_EXAMPLE = """
{
    "status": "success",
    "meta": {
        "code": 201,
        "details": "Purchase return created successfully",
        "timestamp": "2025-01-28T15:08:19.3580605"
    },
    "data": {
        "id": 38,
        "supplier_id": 14,
        "date": "2025-01-27T18:30:00",
        "reason": "test",
        "total_return_amount": 14.16,
        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
        "tenant": "Demo_Org",
        "return_items": [
            {
                "id": 29,
                "product_id": 17,
                "quantity": 1,
                "total_price": 14.16,
                "batch_code": "123",
                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                "tenant": "Demo_Org",
                "created_at": "2025-01-28T15:08:19.1688909",
                "updated_at": "2025-01-28T15:08:19.1688909",
                "deleted_at": null
            }
        ],
        "created_at": "2025-01-28T15:08:19.1688909",
        "updated_at": "2025-01-28T15:08:19.1688909",
        "deleted_at": null
    }
}
""";

    /**
     * Error envelope used only by GlobalErrorResponse. Unlike the success samples it reports
     * meta.message instead of meta.details, and it has no data field.
     */
    public static final String INTERNAL_SERVER_ERROR_RESPONSE = """
    {
        "status": "error",
        "meta": {
            "code": 500,
            "message": "Internal Server Error"
        }
    }
""";

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(
                    mediaType = "application/json",
                    examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_RESPONSE)
            )
    )
    public @interface GlobalErrorResponse {
    }


    /**
     * Method-level shortcut for the create endpoint. The request body schema comes from
     * PurchaseReturnRequest, with the request sample above shown beside it. Only a 201 response is
     * declared inside this annotation; a 500 entry is documented separately through
     * GlobalErrorResponse.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_PURCHASE_RETURN_SUMMARY,
            description = CREATE_PURCHASE_RETURN_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = PurchaseReturnRequest.class),
                            examples = @ExampleObject(value = CREATE_PURCHASE_RETURN_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Purchase return created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = CREATE_PURCHASE_RETURN_EXAMPLE)
                            )
                    )
            }
    )
    public @interface CreatePurchaseReturnOperation {
    }

    /**
     * Declares only a summary, a description and a 200 response that uses the single-return
     * sample. It adds no parameter entries and no request body of its own.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_PURCHASE_RETURN_BY_ID_SUMMARY,
            description = GET_PURCHASE_RETURN_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase return retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_PURCHASE_RETURN_BY_ID_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetPurchaseReturnByIdOperation {
    }

    /**
     * Same shape as the by-id annotation, but it shows the paginated sample. Its response
     * description is a literal written inline, not one of the constants above, so editing those
     * constants leaves this text unchanged.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_PURCHASE_RETURNS_SUMMARY,
            description = GET_ALL_PURCHASE_RETURNS_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase returns retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_ALL_PURCHASE_RETURNS_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetAllPurchaseReturnsOperation {
    }
}
