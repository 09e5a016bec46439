/*
 * Holds the OpenAPI documentation for the sales endpoints as reusable pieces: string constants for
 * summaries, descriptions and sample JSON bodies, and nested annotation types that bundle those
 * strings into Swagger @Operation and @ApiResponse declarations. A controller method marked with
 * one of the method-level annotations carries the whole documented operation through that single
 * marker, so the long text stays out of the handler. Each annotation reads its constants from this
 * class at compile time. Nothing here holds state at run time, so editing a constant changes only
 * the generated documentation, never how a request is handled.
 */
package com.prilelor.erp.sales.document;

import com.prilelor.erp.sales.requestmodel.SalesRequest;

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
 * Contains only static constants and nested annotation types, and nothing shown creates an
 * instance of it. Every string is used inside an annotation attribute, and Java accepts only
 * compile-time constant expressions there. Each one must therefore stay a static final String
 * initialised by a literal or a text block. Making one computed, such as built by concatenation
 * with a method call or loaded from a file, would stop the annotations below from compiling.
 */
public class SalesSwagger {

    public static final String CREATE_SALES_SUMMARY = "Create a new sale";
    public static final String CREATE_SALES_DESCRIPTION = "Create a new sale, including sales items and payment information.";
    public static final String GET_SALES_BY_ID_SUMMARY = "Retrieve sales by ID";
    public static final String GET_SALES_BY_ID_DESCRIPTION = "Retrieve a specific sale by its unique ID, including sales items and payment details.";
    /**
     * The list description promises pagination, and GET_ALL_SALES_EXAMPLE shows the page envelope
     * a client should expect, with a pagination block beside the items array.
     */
    public static final String GET_ALL_SALES_SUMMARY = "Retrieve all sales with pagination";
    public static final String GET_ALL_SALES_DESCRIPTION = "Retrieve a paginated list of all sales, including sales items and payment details.";
    /**
     * Export looks up a sale by ID just as GetSalesByIdOperation does. Its sample response differs
     * from the plain retrieval only by adding a total tax figure and an organization block.
     */
    public static final String EXPORT_SALES_BY_ID_SUMMARY = "Export sales by ID";
    public static final String EXPORT_SALES_BY_ID_DESCRIPTION = "Export details of a specific sale by its unique ID.";

    /**
     * Sample request body attached to CreateSalesOperation next to the SalesRequest schema. The
     * schema describes the accepted fields, while this text only fills the example box in the
     * documentation UI, and the compiler treats it as an ordinary string without checking it
     * against the schema. Keys are snake_case, and each sales_items entry carries product_id,
     * quantity and a type. The closing delimiter sits four columns left of the JSON, so text-block
     * indentation stripping leaves four leading spaces on every line. JSON parsers ignore that
     * whitespace.
     */
    public static final String CREATE_SALES_REQUEST_EXAMPLE = """
                {
                    "prescription_id": "8984612321",
                    "encounter_id": "65321546546",
                    "patient_id": "8984612321",
                    "patient_name": "jordan",
                    "customer_name": "jordan",
                    "customer_mobile": "9874563210",
                    "customer_email": "jordan@mail.example",
                    "customer_dob": "01-01-2024",
                    "customer_address": "some street name, some area, some city, some state, some country, 97865",
                    "payment_status": "completed",
                    "sales_items": [
                        {
                            "product_id": 12,
                            "quantity": 50,
                            "type":"product"
                        }
                    ],
                    "amount_paid": 1.00,
                    "date": "2024-08-31T10:00:00",
                    "payment_method": "cash"
                }
            """;

    /**
     * Sample 201 body for create, showing the success envelope all these examples share: status, a
     * meta block with code, details and timestamp, and the record under data. The created sale
     * comes back with server-filled fields such as id, total_amount, created_by, tenant and the
     * created, updated and deleted timestamps, none of which appear in the request example. In the
     * line item, 3 units at 150.0 give 450.0. Tax at the 18 percent rate that the other examples
     * give for tax_id 13 adds 81.0, which yields total_price 531.0. Here payments is null.
     */
    public static final String CREATE_SALES_EXAMPLE = """
            {
                "status": "success",
                "meta": {
                    "code": 201,
                    "details": "Sales created successfully",
                    "timestamp": "2025-01-28T09:17:44.3719169"
                },
                "data": {
                    "id": 81,
                    "date": "2025-01-27T18:30:00",
                    "prescription_id": "31",
                    "encounter_id": "2ab4e6ef-cf8f-4ee5-be47-a9d1c48be2d5-1",
                    "patient_id": "70ec91a2-f743-416a-854e-69ef14302bb4",
                    "patient_name": "Mr. Jordan Lee",
                    "customer_name": "Sam",
                    "customer_mobile": "5550100001",
                    "customer_email": "sam@mail.example",
                    "customer_dob": "2025-01-27T18:30:00.000Z",
                    "customer_address": "tests",
                    "total_amount": 3363.0,
                    "payment_status": "paid",
                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                    "tenant": "Demo_Tenant",
                    "sales_items": [
                        {
                            "id": 113,
                            "product_id": 17,
                            "quantity": 3,
                            "unit_price": 150.0,
                            "total_price": 531.0,
                            "batch_code": "123",
                            "type": "product",
                            "tax_id": 13,
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "tenant": "Demo_Tenant",
                            "created_at": "2025-01-28T09:17:43.7495425",
                            "updated_at": "2025-01-28T09:17:43.7495425",
                            "deleted_at": null
                        }
                    ],
                    "payments": null,
                    "created_at": "2025-01-28T09:17:42.7124213",
                    "updated_at": "2025-01-28T09:17:42.7124213",
                    "deleted_at": null
                }
            }
            """;

    /**
     * Sample 200 body for retrieval by ID. Each item is enriched with product, brand and category
     * names and IDs, plus tax_rate and stock_quantity, which the create response does not carry.
     * Payments is a single object rather than a list. The columns map pairs each item field key
     * with an upper-case header label, which a client can use to title a table of the items.
     * Totals: 2 units at 150.0 give 300.0, and 18 percent tax brings this to 354.0, which equals
     * total_amount because the sale has one item.
     */
    public static final String GET_SALES_BY_ID_EXAMPLE = """
                {
                    "status": "success",
                    "meta": {
                        "code": 200,
                        "details": "Sales retrieved successfully",
                        "timestamp": "2025-01-28T09:28:58.0655913"
                    },
                    "data": {
                        "id": 58,
                        "prescription_id": "35",
                        "encounter_id": "2ab4e6ef-cf8f-4ee5-be47-a9d1c48be2d5-2",
                        "patient_id": "113f899e-2997-428b-bd43-35669301775b",
                        "patient_name": "Mr. Jordan Lee",
                        "customer_name": "Mr. Jordan Lee",
                        "customer_mobile": "5550100002",
                        "customer_email": "jordan@mail.example",
                        "customer_dob": "2025-01-20T18:30:00.000Z",
                        "customer_address": "12 Sample Street, Sample Area, Sample City, Sample State, Sample Country - 000000",
                        "total_amount": 354.0,
                        "payment_status": "paid",
                        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                        "created_at": "2025-01-21T11:56:52.905239",
                        "sales_items": [
                            {
                                "id": 72,
                                "type": "product",
                                "product_id": 17,
                                "product_name": "Creatine",
                                "brand_id": 55,
                                "brand_name": "ON ",
                                "category_id": 31,
                                "category_name": "Tablet",
                                "unit_price": 150.0,
                                "tax_id": 13,
                                "tax_rate": 18.0,
                                "stock_quantity": 125,
                                "quantity": 2,
                                "batch_code": "123",
                                "total_price": 354.0,
                                "tax_amount": 204.00,
                                "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                "created_at": "2025-01-21T11:56:53.233748"
                            }
                        ],
                        "payments": {
                            "amount_paid": 354.0,
                            "payment_method": "debit_card",
                            "date": "2025-01-20T18:30:00"
                        },
                        "columns": {
                            "id": "ID",
                            "product_id": "PRODUCT ID",
                            "product_name": "PRODUCT NAME",
                            "brand_id": "BRAND ID",
                            "brand_name": "BRAND NAME",
                            "category_id": "CATEGORY ID",
                            "category_name": "CATEGORY NAME",
                            "quantity": "QUANTITY",
                            "batch_code": "BATCH CODE",
                            "unit_price": "UNIT PRICE",
                            "total_price": "TOTAL PRICE",
                            "tax_id": "TAX ID",
                            "tax_amount": "TAX AMOUNT",
                            "tax_rate": "TAX RATE",
                            "created_by": "CREATED BY",
                            "created_at": "CREATED AT"
                        }
                    }
                }
            """;

    /**
     * Sample 200 body for the paginated list. With per_page 10 and total 25, last_page is 3,
     * because 25 divided by 10 rounds up to 3. Here columns sits at list level beside items and
     * labels sale-level fields such as customer and payment status, not item fields. The single
     * service item has a measurement, a null product_name and a null batch_code. Its price works
     * out as 350.0 for one hour plus 63.00 tax at 18 percent, giving 413.0. The example returns
     * empty strings rather than null for the customer fields.
     */
    public static final String GET_ALL_SALES_EXAMPLE = """
                {
                         "status": "success",
                         "meta": {
                             "code": 200,
                             "details": "Sales retrieved successfully",
                             "timestamp": "2025-01-28T09:17:48.5291577"
                         },
                         "data": {
                             "pagination": {
                                 "current_page": 1,
                                 "per_page": 10,
                                 "total": 25,
                                 "last_page": 3,
                                 "next_page_url": "/api/sales?page=1&size=10",
                                 "prev_page_url": null
                             },
                             "items": [
                                 {
                                     "id": 38,
                                     "prescription_id": null,
                                     "encounter_id": "ff525c2a-a80c-4f09-8939-f312a73908a2",
                                     "patient_id": "113f899e-2997-428b-bd43-35669301775b",
                                     "patient_name": "",
                                     "customer_name": "",
                                     "customer_mobile": "",
                                     "customer_email": "",
                                     "customer_dob": "",
                                     "customer_address": "",
                                     "total_amount": 413.0,
                                     "payment_status": "paid",
                                     "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                     "created_at": "2025-01-12T16:06:17.296751",
                                     "sales_items": [
                                         {
                                             "id": 44,
                                             "type": "service",
                                             "product_id": 20,
                                             "product_name": null,
                                             "tax_id": 13,
                                             "tax_rate": 18.0,
                                             "unit_price": 350.0,
                                             "measurement": "hourly",
                                             "quantity": 1,
                                             "batch_code": null,
                                             "total_price": 413.0,
                                             "tax_amount": 63.00,
                                             "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                             "created_at": "2025-01-12T16:06:17.296751"
                                         }
                                     ],
                                     "payments": {
                                         "amount_paid": 413.0,
                                         "payment_method": "debit_card",
                                         "date": "2025-01-11T18:30:00"
                                     }
                                 }
                             ],
                             "columns": {
                                 "id": "ID",
                                 "encounter_id": "ENCOUNTER ID",
                                 "patient_id": "PATIENT ID",
                                 "patient_name": "PATIENT NAME",
                                 "customer_name": "CUSTOMER NAME",
                                 "customer_mobile": "CUSTOMER MOBILE",
                                 "total_amount": "TOTAL AMOUNT",
                                 "payment_status": "PAYMENT STATUS",
                                 "created_by": "CREATED BY",
                                 "created_at": "CREATED AT"
                             }
                         }
                     }
            """;

    /**
     * Sample 200 body for export. It repeats the by-ID sale and adds total_tax_amount and an
     * organization block with name, type, code, address, contact, parent and tenant fields.
     * total_tax_amount is 54.0, which matches the sum of the item tax_amount values: a single item
     * of 2 units at 150.0, or 300.0, taxed at 18 percent. The item columns map is the same as in
     * the by-ID example, so a client can build the item table from either response the same way.
     */
    public static final String EXPORT_SALES_BY_ID_EXAMPLE = """
                    {
                        "status": "success",
                        "meta": {
                            "code": 200,
                            "details": "Sales retrieved successfully",
                            "timestamp": "2025-01-28T09:30:25.685057"
                        },
                        "data": {
                            "id": 58,
                            "prescription_id": "35",
                            "encounter_id": "2ab4e6ef-cf8f-4ee5-be47-a9d1c48be2d5-2",
                            "patient_id": "113f899e-2997-428b-bd43-35669301775b",
                            "patient_name": "Mr. Jordan Lee",
                            "customer_name": "Mr. Jordan Lee",
                            "customer_mobile": "5550100002",
                            "customer_email": "jordan@mail.example",
                            "customer_dob": "2025-01-20T18:30:00.000Z",
                            "customer_address": "12 Sample Street, Sample Area, Sample City, Sample State, Sample Country - 000000",
                            "total_amount": 354.0,
                            "payment_status": "paid",
                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                            "created_at": "2025-01-21T11:56:52.905239",
                            "total_tax_amount": 54.0,
                            "sales_items": [
                                {
                                    "id": 72,
                                    "type": "product",
                                    "product_id": 17,
                                    "product_name": "Creatine",
                                    "brand_id": 55,
                                    "brand_name": "ON ",
                                    "category_id": 31,
                                    "category_name": "Tablet",
                                    "unit_price": 150.0,
                                    "tax_id": 13,
                                    "tax_rate": 18.0,
                                    "stock_quantity": 125,
                                    "quantity": 2,
                                    "batch_code": "123",
                                    "total_price": 354.0,
                                    "tax_amount": 54.00,
                                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
                                    "created_at": "2025-01-21T11:56:53.233748"
                                }
                            ],
                            "payments": {
                                "amount_paid": 354.0,
                                "payment_method": "debit_card",
                                "date": "2025-01-20T18:30:00"
                            },
                            "organization": {
                                "id": "4b24f4f6-b417-4610-949d-8af433332b01",
                                "organization_name": "Demo-Branch",
                                "organization_type": "Healthcare Provider",
                                "organization_code": "prov",
                                "address": "Sample City",
                                "city": "Sample City",
                                "district": "Sample District",
                                "state": "Sample State",
                                "country": "Sample Country",
                                "postal_code": "000000",
                                "organization_phone": "5550100003",
                                "organization_email": "jordan@mail.example",
                                "orgId": "681648ff-cec7-4d23-8ff4-2a74bd14db25",
                                "parent_id": "ff3cca54-b84e-4f6a-9723-3750b234e61b",
                                "parent_name": "Demo",
                                "tenant_name": "Demo_Tenant"
                            },
                            "columns": {
                                "id": "ID",
                                "product_id": "PRODUCT ID",
                                "product_name": "PRODUCT NAME",
                                "brand_id": "BRAND ID",
                                "brand_name": "BRAND NAME",
                                "category_id": "CATEGORY ID",
                                "category_name": "CATEGORY NAME",
                                "quantity": "QUANTITY",
                                "batch_code": "BATCH CODE",
                                "unit_price": "UNIT PRICE",
                                "total_price": "TOTAL PRICE",
                                "tax_id": "TAX ID",
                                "tax_amount": "TAX AMOUNT",
                                "tax_rate": "TAX RATE",
                                "created_by": "CREATED BY",
                                "created_at": "CREATED AT"
                            }
                        }
                    }
            """;

    /**
     * Error body for 500 responses, used only by GlobalErrorResponse. Unlike the success envelope,
     * its meta carries message instead of details and timestamp, and there is no data field. A
     * client parsing both shapes must not assume data or details exists.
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

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_SALES_SUMMARY,
            description = CREATE_SALES_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = SalesRequest.class),
                            examples = @ExampleObject(value = CREATE_SALES_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Sales created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = CREATE_SALES_EXAMPLE)
                            )
                    )
            }
    )
    public @interface CreateSalesOperation {}


    /**
     * Method-level marker for retrieval by ID. It documents two outcomes: 200 with the full
     * example and 404 with a JSON media type but no schema or example. The documentation therefore
     * shows that a missing sale yields 404 without describing that response's body. Adding an
     * example would need another text-block constant above, because annotation values must be
     * constants.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_SALES_BY_ID_SUMMARY,
            description = GET_SALES_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Sales retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_SALES_BY_ID_EXAMPLE)
                            )
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Sales not found",
                            content = @Content(
                                    mediaType = "application/json"
                            )
                    )
            }
    )
    public @interface GetSalesByIdOperation {}

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_SALES_SUMMARY,
            description = GET_ALL_SALES_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Sales retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_ALL_SALES_EXAMPLE)
                            )
                    )
            }
    )
    public @interface GetAllSalesOperation {}


    /**
     * Method-level marker for export. Like the list marker, it declares only a 200 response, here
     * with the export example. It documents no 404 even though it also looks up a single sale by
     * ID. The response is documented as JSON, the same media type as the other success responses.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = EXPORT_SALES_BY_ID_SUMMARY,
            description = EXPORT_SALES_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Sales exported successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(value = EXPORT_SALES_BY_ID_EXAMPLE)
                            )
                    )
            }
    )
    public @interface ExportSalesByIdOperation {}

    /**
     * Type-level annotation, restricted by its TYPE target to classes, interfaces and similar
     * declarations, with RUNTIME retention so a reflective scanner can see it. It declares the 500
     * response with the error example once for the annotated type. None of the four method markers
     * above declares a 500 itself, so this is the only place that status and its body shape are
     * described.
     */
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
