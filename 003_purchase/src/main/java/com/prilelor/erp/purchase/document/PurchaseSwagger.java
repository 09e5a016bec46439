/*
 * Holds the OpenAPI documentation for the purchase endpoints: short summaries, longer descriptions
 * and sample JSON bodies as string constants, plus annotation types that bundle them. Each nested
 * annotation carries a Swagger @Operation, or for the error type an @ApiResponse, as a
 * meta-annotation. A handler method marked with one of them can therefore pick up its summary,
 * request body schema and response examples without repeating them. Every constant is referenced
 * by one of the annotations below, which is why all of them are compile-time constants: annotation
 * attributes accept nothing else. No method runs here; all behaviour comes from whatever reads the
 * annotations at run time.
 */
package com.prilelor.erp.purchase.document;

import com.prilelor.erp.purchase.requestmodel.PurchaseRequest;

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
 * Serves only as a namespace, with no instance state or methods. The nested annotation types are
 * implicitly static members, so callers name them as PurchaseSwagger.CreatePurchaseOperation and
 * so on, with no instance needed.
 */
public class PurchaseSwagger {

    public static final String CREATE_PURCHASE_SUMMARY = "Create a new purchase";

    public static final String CREATE_PURCHASE_DESCRIPTION = "Creates a new purchase record including supplier ID, date, status, remarks, and related purchase items.";

    public static final String GET_PURCHASE_BY_ID_SUMMARY = "Retrieve purchase by ID";

    /**
     * Used by GetPurchaseByIdOperation, which also documents a 404 for an id that matches no
     * purchase.
     */
    public static final String GET_PURCHASE_BY_ID_DESCRIPTION = "Fetches the details of a purchase by its unique ID.";

    public static final String GET_ALL_PURCHASES_SUMMARY = "Retrieve all purchases";

    /**
     * The pagination mentioned here is shown by the pagination block in
     * GET_ALL_PURCHASES_RESPONSE_EXAMPLE, not by any declared parameter.
     */
    public static final String GET_ALL_PURCHASES_DESCRIPTION = "Retrieves all purchase records with pagination support.";

    public static final String UPDATE_PURCHASE_SUMMARY = "Update purchase by ID";

    /**
     * Paired with UpdatePurchaseOperation, which takes the same request schema as create but a
     * richer sample body.
     */
    public static final String UPDATE_PURCHASE_DESCRIPTION = "Updates the details of a purchase record by its unique ID.";

    public static final String DELETE_PURCHASE_SUMMARY = "Delete purchase by ID";

    /**
     * Paired with DeletePurchaseOperation, which, like the by-id operation, also documents a 404.
     */
    public static final String DELETE_PURCHASE_DESCRIPTION = "Deletes a purchase record by its unique ID.";

    public static final String  EXPORT_PURCHASE_BY_ID_SUMMARY = "Export purchase order by ID";

    /**
     * Paired with ExportPurchaseByIdOperation, whose sample body repeats the by-id data shape.
     */
    public static final String EXPORT_PURCHASE_BY_ID_DESCRIPTION = "Export details of a specific purchase order by its unique ID.";

    /**
     * Text block: the compiler strips the indentation common to all lines, counted here against
     * the closing delimiter. With the delimiter at 12 spaces and the opening brace at 16, each
     * line loses 12 spaces, so the brace keeps 4; the string also ends with a newline. JSON
     * ignores this whitespace. The sample holds only fields a client sends on create: supplier id,
     * date, status, remarks and one item with a product id and quantity, with no ids or audit
     * fields.
     */
    public static final String CREATE_PURCHASE_REQUEST_EXAMPLE = """
                {
                            "supplier_id": 1,
                            "date": "2024-08-31T10:00:00",
                            "status": "pending",
                            "remarks": "N/A",
                            "purchase_items": [
                                {
                                    "product_id": 1,
                                    "quantity": 100
                                }
                            ]
                        }
            """;

    /**
     * Unlike the create sample, this one also sends created_by and tenant on the purchase and on
     * each item. It lists two items, product 1 with quantity 11 and product 2 with quantity 10;
     * the update response sample below echoes those two quantities.
     */
    public static final String UPDATE_PURCHASE_REQUEST_EXAMPLE = """
                {
                            "supplier_id": 1,
                            "date": "2024-08-31T10:00:00",
                            "status": "pending",
                            "remarks": "N/A",
                            "created_by": "admin",
                            "tenant": "Tenant_01",
                            "purchase_items": [
                                {
                                    "product_id": 1,
                                    "quantity": 11,
                                    "created_by": "admin",
                                    "tenant": "Tenant_01"
                                },
                                {
                                    "product_id": 2,
                                    "quantity": 10,
                                    "created_by": "admin",
                                    "tenant": "Tenant_01"
                                }
                            ]
                        }
            """;

    /**
     * Wrapper shape shared by the success samples: a status string, a meta block with the HTTP
     * code, a details message and a timestamp, and the payload under data. Here code is 201,
     * matching the responseCode in CreatePurchaseOperation. The payload adds fields the request
     * lacked: ids for the purchase and its item, created_by, tenant, created_at and updated_at,
     * and deleted_at set to null.
     */
    public static final String CREATE_PURCHASE_RESPONSE_EXAMPLE = """
                {
                            "status": "success",
                            "meta": {
                                "code": 201,
                                "details": "Purchase created successfully",
                                "timestamp": "2025-01-28T14:41:10.5777658"
                            },
                            "data": {
                                "id": 70,
                                "date": "2024-08-31T10:00:00",
                                "status": "pending",
                                "remarks": "N/A",
                                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                "tenant": "Demo_Tenant",
                                "purchase_items": [
                                    {
                                        "id": 84,
                                        "product_id": 1,
                                        "quantity": 100,
                                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                        "tenant": "Demo_Tenant",
                                        "created_at": "2025-01-28T14:41:10.53116",
                                        "updated_at": "2025-01-28T14:41:10.53116",
                                        "deleted_at": null
                                    }
                                ],
                                "created_at": "2025-01-28T14:41:10.53116",
                                "updated_at": "2025-01-28T14:41:10.53116",
                                "deleted_at": null
                            }
                        }
            """;

    /**
     * The by-id payload is richer than the create one. Next to supplier_id it shows supplier_name,
     * and each item carries product, brand, category and tax fields alongside their ids. A columns
     * map pairs item field keys with upper-case display labels, covering the id, product, brand
     * and category fields, quantity and the audit fields.
     */
    public static final String GET_PURCHASE_BY_ID_RESPONSE_EXAMPLE = """
                {
                             "status": "success",
                             "meta": {
                                 "code": 200,
                                 "details": "Purchase retrieved successfully",
                                 "timestamp": "2025-01-28T14:45:22.0660442"
                             },
                             "data": {
                                 "id": 54,
                                 "supplier_id": 14,
                                 "supplier_name": "MediSupply Co.",
                                 "date": "2025-01-18T18:30:00",
                                 "status": "pending",
                                 "remarks": "",
                                 "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                 "tenant": "Demo_Tenant",
                                 "created_at": "2025-01-17T09:04:13.399337",
                                 "updated_at": "2025-01-17T09:04:13.399337",
                                 "purchase_items": [
                                     {
                                         "id": 67,
                                         "product_id": 17,
                                         "product_name": "Creatine",
                                         "brand_id": 55,
                                         "brand_name": "ON ",
                                         "category_id": 31,
                                         "category_name": "Tablet",
                                         "tax_id": 13,
                                         "tax_type": "GST",
                                         "tax_rate": 18.0,
                                         "quantity": 100,
                                         "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                         "tenant": "Demo_Tenant",
                                         "created_at": "2025-01-17T09:04:13.399337",
                                         "updated_at": "2025-01-17T09:04:13.399337"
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
                                     "quantity": "QUANTITY",
                                     "created_by": "CREATED BY",
                                     "tenant": "TENANT",
                                     "created_at": "CREATED AT",
                                     "updated_at": "UPDATED AT"
                                 }
                             }
                         }
            """;

    /**
     * List responses put the rows under data.items, next to a pagination block and a columns map
     * for the purchase-level fields. The sample's numbers agree: 6 records at 10 per page fit on
     * one page, so current_page and last_page are both 1 and the next and previous page URLs are
     * null. The sample rows carry no purchase_items; item lines appear in the by-id sample.
     */
    public static final String GET_ALL_PURCHASES_RESPONSE_EXAMPLE = """
               {
                           "status": "success",
                           "meta": {
                               "code": 200,
                               "details": "Purchases retrieved successfully",
                               "timestamp": "2025-01-28T14:43:23.4328099"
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
                                       "id": 54,
                                       "supplier_id": 14,
                                       "supplier_name": "MediSupply Co.",
                                       "date": "2025-01-18T18:30:00",
                                       "status": "pending",
                                       "remarks": "",
                                       "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                       "tenant": "Demo_Tenant",
                                       "created_at": "2025-01-17T09:04:13.399337",
                                       "updated_at": "2025-01-17T09:04:13.399337"
                                   }
                               ],
                               "columns": {
                                   "id": "ID",
                                   "supplier_id": "SUPPLIER ID",
                                   "supplier_name": "SUPPLIER NAME",
                                   "date": "DATE",
                                   "status": "STATUS",
                                   "remarks": "REMARKS",
                                   "created_by": "CREATED BY",
                                   "tenant": "TENANT",
                                   "created_at": "CREATED AT",
                                   "updated_at": "UPDATED AT"
                               }
                           }
                       }
            """;

    /**
     * Code 200, as in UpdatePurchaseOperation. The sample shows the purchase keeping its original
     * created_at while updated_at moves to the update time. The two items appear with ids 85 and
     * 86 and fresh created_at values, holding the quantities 11 and 10 from the update request
     * sample.
     */
    public static final String UPDATE_PURCHASE_RESPONSE_EXAMPLE = """
                {
                                     "status": "success",
                                     "meta": {
                                         "code": 200,
                                         "details": "Purchase updated successfully",
                                         "timestamp": "2025-01-28T14:45:57.8941162"
                                     },
                                     "data": {
                                         "id": 54,
                                         "date": "2024-08-31T10:00:00",
                                         "status": "pending",
                                         "remarks": "N/A",
                                         "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                         "tenant": "Demo_Tenant",
                                         "purchase_items": [
                                             {
                                                 "id": 85,
                                                 "product_id": 1,
                                                 "quantity": 11,
                                                 "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                                 "tenant": "Demo_Tenant",
                                                 "created_at": "2025-01-28T14:45:57.8631058",
                                                 "updated_at": "2025-01-28T14:45:57.8631058",
                                                 "deleted_at": null
                                             },
                                             {
                                                 "id": 86,
                                                 "product_id": 2,
                                                 "quantity": 10,
                                                 "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                                 "tenant": "Demo_Tenant",
                                                 "created_at": "2025-01-28T14:45:57.8631058",
                                                 "updated_at": "2025-01-28T14:45:57.8631058",
                                                 "deleted_at": null
                                             }
                                         ],
                                         "created_at": "2025-01-17T09:04:13.399337",
                                         "updated_at": "2025-01-28T14:45:57.8631058",
                                         "deleted_at": null
                                     }
                                 }
            """;

    /**
     * Uses a shorter wrapper than the success samples above: meta holds code and a message key
     * rather than details and timestamp, and there is no data block.
     */
    public static final String DELETE_PURCHASE_RESPONSE_EXAMPLE = """
                {
                    "status": "success",
                    "meta": {
                        "code": 200,
                        "message": "Purchase order deleted successfully"
                    }
                }
            """;

    /**
     * Same short wrapper, with status error and code 500. GlobalErrorResponse below attaches it to
     * the 500 response of any class that carries that annotation.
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

    /**
     * The data block has the same fields and values as the by-id sample, including the columns
     * map. The two strings thus describe one payload shape and must be edited together to stay
     * consistent.
     */
    public static final String EXPORT_PURCHASE_BY_ID_EXAMPLE = """
                    {
                        "status": "success",
                        "meta": {
                            "code": 200,
                            "details": "Purchase order exported successfully",
                            "timestamp": "2025-01-28T09:30:25.685057"
                        },
                        "data": {
                             "id": 54,
                             "supplier_id": 14,
                             "supplier_name": "MediSupply Co.",
                             "date": "2025-01-18T18:30:00",
                             "status": "pending",
                             "remarks": "",
                             "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                             "tenant": "Demo_Tenant",
                             "created_at": "2025-01-17T09:04:13.399337",
                             "updated_at": "2025-01-17T09:04:13.399337",
                             "purchase_items": [
                                 {
                                     "id": 67,
                                     "product_id": 17,
                                     "product_name": "Creatine",
                                     "brand_id": 55,
                                     "brand_name": "ON ",
                                     "category_id": 31,
                                     "category_name": "Tablet",
                                     "tax_id": 13,
                                     "tax_type": "GST",
                                     "tax_rate": 18.0,
                                     "quantity": 100,
                                     "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                     "tenant": "Demo_Tenant",
                                     "created_at": "2025-01-17T09:04:13.399337",
                                     "updated_at": "2025-01-17T09:04:13.399337"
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
                                 "quantity": "QUANTITY",
                                 "created_by": "CREATED BY",
                                 "tenant": "TENANT",
                                 "created_at": "CREATED AT",
                                 "updated_at": "UPDATED AT"
                             }
                        }
                    }
            """;

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_PURCHASE_SUMMARY,
            description = CREATE_PURCHASE_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = PurchaseRequest.class),
                            examples = @ExampleObject(value = CREATE_PURCHASE_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Purchase order created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = CREATE_PURCHASE_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface CreatePurchaseOperation {}

    /**
     * Documents two outcomes: 200 with the by-id sample, and 404 with a JSON media type but no
     * example or schema, so that status shows no body shape. No requestBody is declared.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_PURCHASE_BY_ID_SUMMARY,
            description = GET_PURCHASE_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase order retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_PURCHASE_BY_ID_RESPONSE_EXAMPLE)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Purchase order not found",
                            content = @Content(
                                    mediaType = "application/json"
                            )
                    )
            }
    )
    public @interface GetPurchaseByIdOperation {}

    /**
     * Adds only the summary, description and one 200 response with the paginated sample. The
     * annotation declares no parameters and no requestBody.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_PURCHASES_SUMMARY,
            description = GET_ALL_PURCHASES_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase orders retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_ALL_PURCHASES_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetAllPurchasesOperation {}


    /**
     * Same request-body pattern as the create operation, reusing PurchaseRequest as the schema but
     * pairing it with the update sample, which adds created_by and tenant fields. Only a 200
     * response is listed, with the update response sample.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_PURCHASE_SUMMARY,
            description = UPDATE_PURCHASE_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = PurchaseRequest.class),
                            examples = @ExampleObject(value = UPDATE_PURCHASE_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase order updated successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = UPDATE_PURCHASE_RESPONSE_EXAMPLE)
                            )
                    )
            }
    )
    public @interface UpdatePurchaseOperation {}

    /**
     * Lists 200 with the short delete sample and a 404 with no body example, following the same
     * two-response pattern as GetPurchaseByIdOperation.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = DELETE_PURCHASE_SUMMARY,
            description = DELETE_PURCHASE_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase order deleted successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = DELETE_PURCHASE_RESPONSE_EXAMPLE)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Purchase order not found",
                            content = @Content(
                                    mediaType = "application/json"
                            )
                    )
            }
    )
    public @interface DeletePurchaseOperation {}

    /**
     * Declares only a 200 response and no requestBody. Its content is documented as
     * application/json with the export sample, the same media type as the other operations.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = EXPORT_PURCHASE_BY_ID_SUMMARY,
            description = EXPORT_PURCHASE_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Purchase order exported successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = EXPORT_PURCHASE_BY_ID_EXAMPLE)
                            )
                    )
            }
    )
    public @interface ExportPurchaseByIdOperation {}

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
    public @interface GlobalErrorResponse {}

}
