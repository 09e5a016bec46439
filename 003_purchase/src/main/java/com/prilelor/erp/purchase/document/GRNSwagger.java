/*
 * Gathers the OpenAPI documentation for the GRN endpoints in one place. String constants hold each
 * endpoint's summary, description and JSON example bodies, and nested annotation types bundle
 * those constants into Swagger Operation and ApiResponse metadata. A controller method marked with
 * CreateGRNOperation, GetGRNByIdOperation or GetAllGRNsOperation picks up that endpoint's
 * documented request and replies. A controller class marked with GlobalErrorResponse picks up the
 * shared 500 reply. Editing the text here changes the published API docs without touching
 * controller logic, and the class holds no state and needs no call order.
 */
package com.prilelor.erp.purchase.document;

import com.prilelor.erp.purchase.requestmodel.GRNRequest;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Acts as a namespace only: it has no instance fields or methods, and every member is either a
 * String constant or a nested annotation type.
 */
public class GRNSwagger {
    /**
     * Annotation attributes accept only constant expressions, so these fields must stay static
     * final with literal initializers; building one at runtime, for example from a method call or
     * a non-final field, would stop the annotations below from compiling.
     */
    public static final String CREATE_GRN_SUMMARY = "Create a new GRN (Goods Received Note)";
    /**
     * Shown under the summary for the create operation; it is plain prose and nothing checks that
     * it matches the fields GRNRequest really accepts.
     */
    public static final String CREATE_GRN_DESCRIPTION = "Create a new GRN including items received, quantities, and supplier information.";
    /**
     * Sample request body with one entry in grn_items and dates written as ISO local date-times
     * without a zone. The schema shown beside this example comes from GRNRequest, while this text
     * is a free-form literal, so nothing keeps the two in step; a field renamed in GRNRequest
     * needs a matching edit here or the docs will show an example that no longer fits the schema.
     */
    public static final String CREATE_GRN_REQUEST_EXAMPLE = "   {\n               \"purchase_order_id\":61,\n               \"supplier_id\": 1,\n               \"date\": \"2024-08-31T10:00:00\",\n               \"invoice_number\": \"CBS-123456\",\n               \"grn_items\": [\n                   {\n                       \"product_id\": 20,\n                       \"quantity\": 10,\n                       \"unit_price\": 10,\n                       \"expiration_date\": \"2024-08-31T10:00:00\",\n                       \"manufacture_date\":\"2024-08-31T10:00:00\",\n                       \"batch_code\":\"1235\",\n                       \"tax_id\": 5\n                   }\n               ]\n           }\n";
    /**
     * Documented 201 reply, wrapped in a status, meta and data envelope like every example in this
     * class. Here data echoes the saved GRN with its items and nests the linked purchase as an
     * object with its own purchase_items, whereas the lookup and list replies below flatten the
     * purchase into purchase_* fields beside the GRN. Keep that difference in mind when editing
     * one example from another.
     */
    public static final String CREATE_GRN_RESPONSE_EXAMPLE = "    {\n                \"status\": \"success\",\n                \"meta\": {\n                    \"code\": 201,\n                    \"details\": \"GRN created successfully\",\n                    \"timestamp\": \"2025-01-28T15:06:08.7164862\"\n                },\n                \"data\": {\n                    \"id\": 82,\n                    \"date\": \"2025-01-27T18:30:00\",\n                    \"invoice_number\": \"BK0006776\",\n                    \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                    \"tenant\": \"Example_Tenant\",\n                    \"grn_items\": [\n                        {\n                            \"id\": 78,\n                            \"product_id\": 17,\n                            \"quantity\": 11,\n                            \"unit_price\": 20.0,\n                            \"total_price\": 259.6,\n                            \"expiration_date\": \"2025-04-27\",\n                            \"manufacture_date\": \"2025-01-27\",\n                            \"batch_code\": \"test\",\n                            \"tax_id\": \"18\",\n                            \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                            \"tenant\": \"Example_Tenant\",\n                            \"created_at\": \"2025-01-28T15:06:08.293039\",\n                            \"updated_at\": \"2025-01-28T15:06:08.293039\",\n                            \"deleted_at\": null\n                        }\n                    ],\n                    \"created_at\": \"2025-01-28T15:06:08.1682923\",\n                    \"updated_at\": \"2025-01-28T15:06:08.1682923\",\n                    \"deleted_at\": null,\n                    \"purchase\": {\n                        \"id\": 67,\n                        \"date\": \"2025-01-19T13:00:00\",\n                        \"status\": \"pending\",\n                        \"remarks\": \"test\",\n                        \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                        \"tenant\": \"Example_Tenant\",\n                        \"purchase_items\": [\n                            {\n                                \"id\": 83,\n                                \"product_id\": 17,\n                                \"quantity\": 11,\n                                \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                                \"tenant\": \"Example_Tenant\",\n                                \"created_at\": \"2025-01-28T11:41:57.039709\",\n                                \"updated_at\": \"2025-01-28T11:41:57.039709\",\n                                \"deleted_at\": null\n                            }\n                        ],\n                        \"created_at\": \"2025-01-20T22:39:49.368066\",\n                        \"updated_at\": \"2025-01-28T11:41:57.039709\",\n                        \"deleted_at\": null\n                    }\n                }\n            }\n";


    /**
     * Summary line for the single-GRN lookup, used by GetGRNByIdOperation.
     */
    public static final String GET_GRN_BY_ID_SUMMARY = "Retrieve GRN by ID";
    /**
     * Longer description for the lookup; like the summary it is free text and does not name the
     * path parameter.
     */
    public static final String GET_GRN_BY_ID_DESCRIPTION = "Retrieve a specific GRN by its unique ID.";
    /**
     * Sample 200 reply for one GRN. Supplier and purchase fields sit flat beside the GRN's own
     * fields, and each item carries product, brand, category and tax_rate details. The sample is
     * internally consistent: quantity 100 × unit_price 6.0 = 600.0, plus tax_rate 18.0 percent of
     * that (108.0), gives the total_price 708.0. The columns map sits inside data and pairs each
     * item key with an upper-case display label.
     */
    public static final String GET_GRN_BY_ID_RESPONSE_EXAMPLE = "    {\n                 \"status\": \"success\",\n                 \"meta\": {\n                     \"code\": 200,\n                     \"details\": \"GRN retrieved successfully\",\n                     \"timestamp\": \"2025-01-28T15:14:18.940803\"\n                 },\n                 \"data\": {\n                     \"id\": 62,\n                     \"purchase_order_id\": 54,\n                     \"purchase_date\": \"2024-08-31T10:00:00\",\n                     \"purchase_status\": \"pending\",\n                     \"purchase_remarks\": \"N/A\",\n                     \"purchase_created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                     \"purchase_created_at\": \"2025-01-17T09:04:13.399337\",\n                     \"purchase_updated_at\": \"2025-01-28T14:45:57.863106\",\n                     \"supplier_id\": 14,\n                     \"supplier_name\": \"MediSupply Co.\",\n                     \"date\": \"2025-01-19T18:30:00\",\n                     \"invoice_number\": \"BK0006711\",\n                     \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                     \"created_at\": \"2025-01-17T09:06:16.137555\",\n                     \"grn_items\": [\n                         {\n                             \"id\": 62,\n                             \"product_id\": 17,\n                             \"product_name\": \"Creatine\",\n                             \"brand_id\": 55,\n                             \"brand_name\": \"ON \",\n                             \"category_id\": 31,\n                             \"category_name\": \"Tablet\",\n                             \"unit_price\": 6.0,\n                             \"tax_id\": \"18\",\n                             \"tax_rate\": 18.0,\n                             \"quantity\": 100,\n                             \"total_price\": 708.0,\n                             \"manufacture_date\": \"2025-01-12\",\n                             \"expiration_date\": \"2025-04-28\",\n                             \"batch_code\": \"123\"\n                         }\n                     ],\n                     \"columns\": {\n                         \"id\": \"ID\",\n                         \"product_id\": \"PRODUCT ID\",\n                         \"product_name\": \"PRODUCT NAME\",\n                         \"brand_id\": \"BRAND ID\",\n                         \"brand_name\": \"BRAND NAME\",\n                         \"category_id\": \"CATEGORY ID\",\n                         \"category_name\": \"CATEGORY NAME\",\n                         \"tax_rate\": \"TAX RATE\",\n                         \"quantity\": \"QUANTITY\",\n                         \"unit_price\": \"UNIT PRICE\",\n                         \"total_price\": \"TOTAL PRICE\",\n                         \"manufacture_date\": \"MANUFACTURE DATE\",\n                         \"expiration_date\": \"EXPIRATION DATE\",\n                         \"batch_code\": \"BATCH CODE\",\n                         \"tax_id\": \"TAX ID\"\n                     }\n                 }\n             }\n";


    /**
     * Summary line for the list endpoint, used by GetAllGRNsOperation.
     */
    public static final String GET_ALL_GRNS_SUMMARY = "Retrieve all GRNs";
    /**
     * GetAllGRNsOperation lists no parameters of its own, so this sentence is the only place in
     * this class that mentions pagination and filters.
     */
    public static final String GET_ALL_GRNS_DESCRIPTION = "Retrieve a paginated list of all GRNs with optional filters.";
    /**
     * Sample paginated reply. Here data holds a pagination block and an items array whose entries
     * have the same flattened shape as the single-GRN reply, and the columns map sits beside items
     * instead of inside each entry, with labels for GRN-level keys as well as item keys. The
     * pagination numbers agree with each other: total 4 at per_page 10 needs one page, so
     * last_page is 1 and both page URLs are null.
     */
    public static final String GET_ALL_GRNS_RESPONSE_EXAMPLE = "    {\n                \"status\": \"success\",\n                \"meta\": {\n                    \"code\": 200,\n                    \"details\": \"GRN retrieved successfully\",\n                    \"timestamp\": \"2025-01-28T14:51:23.1501817\"\n                },\n                \"data\": {\n                    \"pagination\": {\n                        \"current_page\": 1,\n                        \"per_page\": 10,\n                        \"total\": 4,\n                        \"last_page\": 1,\n                        \"next_page_url\": null,\n                        \"prev_page_url\": null\n                    },\n                    \"items\": [\n                        {\n                            \"id\": 62,\n                            \"purchase_order_id\": 54,\n                            \"purchase_date\": \"2024-08-31T10:00:00\",\n                            \"purchase_status\": \"pending\",\n                            \"purchase_remarks\": \"N/A\",\n                            \"purchase_created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                            \"purchase_created_at\": \"2025-01-17T09:04:13.399337\",\n                            \"purchase_updated_at\": \"2025-01-28T14:45:57.863106\",\n                            \"supplier_id\": 14,\n                            \"supplier_name\": \"MediSupply Co.\",\n                            \"date\": \"2025-01-19T18:30:00\",\n                            \"invoice_number\": \"BK0006711\",\n                            \"created_by\": \"0d5d2ca9-87ac-4a06-afde-d6f665a23be8\",\n                            \"created_at\": \"2025-01-17T09:06:16.137555\",\n                            \"grn_items\": [\n                                {\n                                    \"id\": 62,\n                                    \"product_id\": 17,\n                                    \"product_name\": \"Creatine\",\n                                    \"brand_id\": 55,\n                                    \"brand_name\": \"ON \",\n                                    \"category_id\": 31,\n                                    \"category_name\": \"Tablet\",\n                                    \"unit_price\": 6.0,\n                                    \"tax_id\": \"18\",\n                                    \"tax_rate\": 18.0,\n                                    \"quantity\": 100,\n                                    \"total_price\": 708.0,\n                                    \"manufacture_date\": \"2025-01-12\",\n                                    \"expiration_date\": \"2025-04-28\",\n                                    \"batch_code\": \"123\"\n                                }\n                            ]\n                        }\n                    ],\n                    \"columns\": {\n                        \"id\": \"ID\",\n                        \"purchase_order_id\": \"PURCHASE ORDER ID\",\n                        \"supplier_id\": \"SUPPLIER ID\",\n                        \"supplier_name\": \"SUPPLIER NAME\",\n                        \"date\": \"DATE\",\n                        \"invoice_number\": \"INVOICE NUMBER\",\n                        \"product_id\": \"PRODUCT ID\",\n                        \"quantity\": \"QUANTITY\",\n                        \"unit_price\": \"UNIT PRICE\",\n                        \"total_price\": \"TOTAL PRICE\",\n                        \"expiration_date\": \"EXPIRATION DATE\",\n                        \"tax_id\": \"TAX ID\",\n                        \"created_by\": \"CREATED BY\",\n                        \"created_at\": \"CREATED AT\"\n                    }\n                }\n            }\n";


/**
 * Body for the shared 500 reply used by GlobalErrorResponse. Its meta carries a message key
 * instead of the details key used in the success examples, and it has no data field, so clients
 * reading the docs should not expect the success envelope on errors.
 */
public static final String INTERNAL_SERVER_ERROR_RESPONSE = "    {\n        \"status\": \"error\",\n        \"meta\": {\n            \"code\": 500,\n            \"message\": \"Internal Server Error\"\n        }\n    }\n";

    /**
     * Composed annotation for the create endpoint: putting it on a controller method applies the
     * Operation below, which pairs the request example with GRNRequest's schema and lists only a
     * 201 reply. Other status codes have to come from elsewhere, such as the class-level
     * GlobalErrorResponse, or they stay undocumented for this operation.
     */
    @Retention(RetentionPolicy.RUNTIME) // Makes this annotation available at runtime for reflection
    @Target(ElementType.METHOD) // Specifies that this annotation can be used on methods
    @io.swagger.v3.oas.annotations.Operation(
            summary = CREATE_GRN_SUMMARY,
            description = CREATE_GRN_DESCRIPTION,
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(
                    content = @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = GRNRequest.class),
                            examples = @io.swagger.v3.oas.annotations.media.ExampleObject(
                                    value = CREATE_GRN_REQUEST_EXAMPLE
                            )
                    )
            ),
            responses = @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "201",
                    description = "GRN created successfully",
                    content = @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = "application/json",
                            examples = @io.swagger.v3.oas.annotations.media.ExampleObject(
                                    value = CREATE_GRN_RESPONSE_EXAMPLE
                            )
                    )
            )
    )
    public @interface CreateGRNOperation {
    }

    /**
     * Composed annotation for the lookup endpoint. Unlike the create annotation it declares no
     * requestBody and no parameters, only the 200 reply with the single-GRN example, so a
     * not-found case has no documented response here.
     */
    @Retention(RetentionPolicy.RUNTIME) // Makes this annotation available at runtime for reflection
    @Target(ElementType.METHOD) // Specifies that this annotation can be used on methods
    @io.swagger.v3.oas.annotations.Operation(
            summary = GET_GRN_BY_ID_SUMMARY,
            description = GET_GRN_BY_ID_DESCRIPTION,
            responses = @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "GRN retrieved successfully",
                    content = @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = "application/json",
                            examples = @io.swagger.v3.oas.annotations.media.ExampleObject(
                                    value = GET_GRN_BY_ID_RESPONSE_EXAMPLE
                            )
                    )
            )
    )
    public @interface GetGRNByIdOperation {
    }


    /**
     * Composed annotation for the list endpoint, built the same way as the lookup one but pointing
     * at the paginated example. Its response description says GRNs in the plural while the
     * example's meta details text says GRN; the two are separate literals, so changing one does
     * not change the other.
     */
    @Retention(RetentionPolicy.RUNTIME) // Makes this annotation available at runtime for reflection
    @Target(ElementType.METHOD) // Specifies that this annotation can be used on methods
    @io.swagger.v3.oas.annotations.Operation(
            summary = GET_ALL_GRNS_SUMMARY,
            description = GET_ALL_GRNS_DESCRIPTION,
            responses = @io.swagger.v3.oas.annotations.responses.ApiResponse(
                    responseCode = "200",
                    description = "GRNs retrieved successfully",
                    content = @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = "application/json",
                            examples = @io.swagger.v3.oas.annotations.media.ExampleObject(
                                    value = GET_ALL_GRNS_RESPONSE_EXAMPLE
                            )
                    )
            )
    )
    public @interface GetAllGRNsOperation {
    }

    // Shared 500 response for controller classes
    @Retention(RetentionPolicy.RUNTIME) // Makes this annotation available at runtime for reflection
    @Target(ElementType.TYPE) // Specifies that this annotation can be used on classes
    @io.swagger.v3.oas.annotations.responses.ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @io.swagger.v3.oas.annotations.media.Content(
                    mediaType = "application/json",
                    examples = @io.swagger.v3.oas.annotations.media.ExampleObject(
                            value = INTERNAL_SERVER_ERROR_RESPONSE
                    )
            )
    )
    public @interface GlobalErrorResponse {
    }
}
