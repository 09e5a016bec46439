/*
 * Gathers the OpenAPI documentation for the coupon endpoints in one place. String constants hold
 * summaries, descriptions and JSON example bodies, and nested annotation types bundle those
 * constants into swagger @Operation and @ApiResponse declarations. A controller can then carry one
 * short marker annotation instead of the long inline declaration. The constants feed annotation
 * attributes when the code is compiled, and a documentation scanner reads the retained annotations
 * at runtime to build the spec. No mutable state is kept and no request logic runs here.
 */
package com.prilelor.erp.product.document;

import com.prilelor.erp.product.requestmodel.CouponRequest;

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
 * Serves only as a holder for constants and nested annotation types and is never meant to be
 * instantiated. Each constant is a public static final String built from literals, which makes it
 * a compile-time constant; Java accepts only such constants as annotation element values, so
 * turning any of them into a computed value would break compilation of the annotations below.
 */
public class CouponSwagger {

    /**
     * Each summary/description pair ends up on one operation's summary and description attributes.
     * The summary is the short title shown in the generated docs, and the description is the
     * longer text under it.
     */
    public static final String CREATE_COUPON_SUMMARY = "Create a new coupon";
    public static final String CREATE_COUPON_DESCRIPTION = "Create a new coupon.";
    public static final String GET_ALL_COUPONS_SUMMARY = "Retrieve all coupons";
    public static final String GET_ALL_COUPONS_DESCRIPTION = "Fetch a paginated list of coupons.";
    public static final String GET_COUPON_BY_ID_SUMMARY = "Retrieve coupon by ID";
    public static final String GET_COUPON_BY_ID_DESCRIPTION = "Fetch coupon details by its unique ID.";
    public static final String UPDATE_COUPON_SUMMARY = "Update a coupon";
    public static final String UPDATE_COUPON_DESCRIPTION = "Update a coupon's details.";
    public static final String DELETE_COUPON_SUMMARY = "Delete a coupon";
    public static final String DELETE_COUPON_DESCRIPTION = "Delete a coupon by its unique ID.";

    /**
     * The request body example for the update operation is written out field by field. It uses
     * snake_case keys such as start_date and created_at, so it should be kept in step with how
     * CouponRequest is serialised, or the docs will show a body the endpoint does not accept.
     */
    public static final String UPDATE_COUPON_REQUEST_EXAMPLE =
            "{\n" +
            "    \"id\": 1,\n" +
            "    \"name\": \"New year\",\n" +
            "    \"code\": \"NEW\",\n" +
            "    \"start_date\": \"2025-01-22\",\n" +
            "    \"end_date\": \"2025-01-22\",\n" +
            "    \"percentage\": 10,\n" +
            "    \"created_at\": \"2025-01-23T19:23:44.398128\"\n" +
            "}\n";

    /**
     * The request example for creation has the same text as the update example, including id and
     * created_at. Editing one does not change the other.
     */
    public static final String CREATE_COUPON_REQUEST_EXAMPLE =
            "{\n" +
            "    \"id\": 1,\n" +
            "    \"name\": \"New year\",\n" +
            "    \"code\": \"NEW\",\n" +
            "    \"start_date\": \"2025-01-22\",\n" +
            "    \"end_date\": \"2025-01-22\",\n" +
            "    \"percentage\": 10,\n" +
            "    \"created_at\": \"2025-01-23T19:23:44.398128\"\n" +
            "}\n";

    /**
     * The response examples all share an envelope of status, a meta block with code, details and
     * timestamp, and a data payload. For creation, meta.code is 201, which matches the
     * responseCode declared on CreateCouponOperation.
     */
    public static final String CREATE_COUPON_EXAMPLE =
            "{\n" +
            "     \"status\": \"success\",\n" +
            "     \"meta\": {\n" +
            "         \"code\": 201,\n" +
            "         \"details\": \"Coupon created successfully\",\n" +
            "         \"timestamp\": \"2025-01-22T18:31:34.3281165\"\n" +
            "     },\n" +
            "     \"data\": {\n" +
            "        \"id\": 1,\n" +
            "        \"name\": \"New year\",\n" +
            "        \"code\": \"NEW\",\n" +
            "        \"start_date\": \"2025-01-22\",\n" +
            "        \"end_date\": \"2025-01-22\",\n" +
            "        \"percentage\": 10,\n" +
            "        \"created_at\": \"2025-01-23T19:23:44.398128\"\n" +
            "     }\n" +
            "}\n";

    /**
     * The list response nests its payload one level deeper than the others. data.pagination holds
     * the page counters and the next and previous links, which are null here. data.items holds the
     * coupon rows, and data.columns maps each field key to a display label, for example start_date
     * to START DATE.
     */
    public static final String GET_ALL_COUPONS_EXAMPLE =
            "{\n" +
            "    \"status\": \"success\",\n" +
            "    \"meta\": {\n" +
            "        \"code\": 200,\n" +
            "        \"details\": \"Coupons retrieved successfully\",\n" +
            "        \"timestamp\": \"2025-01-22T18:22:36.9726915\"\n" +
            "    },\n" +
            "    \"data\": {\n" +
            "        \"pagination\": {\n" +
            "            \"current_page\": 1,\n" +
            "            \"per_page\": 10,\n" +
            "            \"total\": 2,\n" +
            "            \"last_page\": 1,\n" +
            "            \"next_page_url\": null,\n" +
            "            \"prev_page_url\": null\n" +
            "        },\n" +
            "        \"items\": [\n" +
            "            {\n" +
            "                \"id\": 1,\n" +
            "                \"name\": \"New year\",\n" +
            "                \"code\": \"NEW\",\n" +
            "                \"start_date\": \"2025-01-22\",\n" +
            "                \"end_date\": \"2025-01-22\",\n" +
            "                \"percentage\": 10,\n" +
            "                \"created_at\": \"2025-01-23T19:23:44.398128\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"columns\": {\n" +
            "            \"id\": \"ID\",\n" +
            "            \"name\": \"NAME\",\n" +
            "            \"code\": \"code\",\n" +
            "            \"start_date\": \"START DATE\",\n" +
            "            \"end_date\": \"END DATE\",\n" +
            "            \"percentage\": \"PERCENTAGE\",\n" +
            "            \"created_at\": \"CREATED AT\"\n" +
            "        }\n" +
            "    }\n" +
            "}\n";

    /**
     * This is the single-coupon example. Its data object has the same field set as one entry of
     * items in the list example.
     */
    public static final String GET_COUPON_BY_ID_EXAMPLE =
            "{\n" +
            "    \"status\": \"success\",\n" +
            "    \"meta\": {\n" +
            "        \"code\": 200,\n" +
            "        \"details\": \"Coupon retrieved successfully\",\n" +
            "        \"timestamp\": \"2025-01-22T18:25:12.1773776\"\n" +
            "    },\n" +
            "    \"data\": {\n" +
            "        \"id\": 1,\n" +
            "        \"name\": \"New year\",\n" +
            "        \"code\": \"NEW\",\n" +
            "        \"start_date\": \"2025-01-22\",\n" +
            "        \"end_date\": \"2025-01-22\",\n" +
            "        \"percentage\": 10,\n" +
            "        \"created_at\": \"2025-01-23T19:23:44.398128\"\n" +
            "    }\n" +
            "}\n";

    /**
     * The update response example has the same envelope and data shape as the single-coupon
     * example. Only the details text and the timestamp differ.
     */
    public static final String UPDATE_COUPON_EXAMPLE =
            "{\n" +
            "    \"status\": \"success\",\n" +
            "    \"meta\": {\n" +
            "        \"code\": 200,\n" +
            "        \"details\": \"Coupon updated successfully\",\n" +
            "        \"timestamp\": \"2025-01-22T18:27:34.5697017\"\n" +
            "    },\n" +
            "    \"data\": {\n" +
            "        \"id\": 1,\n" +
            "        \"name\": \"New year\",\n" +
            "        \"code\": \"NEW\",\n" +
            "        \"start_date\": \"2025-01-22\",\n" +
            "        \"end_date\": \"2025-01-22\",\n" +
            "        \"percentage\": 10,\n" +
            "        \"created_at\": \"2025-01-23T19:23:44.398128\"\n" +
            "    }\n" +
            "}\n";

    /**
     * In the deletion example, data is null, and no coupon body is returned in the documented
     * response.
     */
    public static final String DELETE_COUPON_EXAMPLE =
            "{\n" +
            "    \"status\": \"success\",\n" +
            "    \"meta\": {\n" +
            "        \"code\": 200,\n" +
            "        \"details\": \"Coupon deleted successfully\",\n" +
            "        \"timestamp\": \"2025-01-22T18:29:03.640753\"\n" +
            "    },\n" +
            "    \"data\": null\n" +
            "}\n";

    /**
     * The error example has a different meta shape: it carries message instead of details and
     * timestamp, and it has no data key. GlobalErrorResponse uses it for the 500 response.
     */
    public static final String INTERNAL_SERVER_ERROR_EXAMPLE =
            "{\n" +
            "    \"status\": \"error\",\n" +
            "    \"meta\": {\n" +
            "        \"code\": 500,\n" +
            "        \"message\": \"An internal server error occurred\"\n" +
            "    }\n" +
            "}\n";

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_COUPON_SUMMARY,
            description = CREATE_COUPON_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = CouponRequest.class),
                            examples = @ExampleObject(CREATE_COUPON_REQUEST_EXAMPLE)
                    )),
            responses = {
                    @ApiResponse(responseCode = "201", description = "Coupon created successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(CREATE_COUPON_EXAMPLE)
                            )
                    )
            })
    public @interface CreateCouponOperation {}

    /**
     * This annotation declares no requestBody, so no request schema is documented for it; only the
     * 200 response with the list example is described.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_COUPONS_SUMMARY,
            description = GET_ALL_COUPONS_DESCRIPTION,
            responses = {
                    @ApiResponse(responseCode = "200", description = "Coupons retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(GET_ALL_COUPONS_EXAMPLE)
                            )
                    )
            })
    public @interface GetAllCouponsOperation {}

    /**
     * This annotation documents only the 200 response. Path parameters such as the id are not
     * described here and have to come from the handler method's own signature or annotations.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_COUPON_BY_ID_SUMMARY,
            description = GET_COUPON_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(responseCode = "200", description = "Coupon retrieved successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(GET_COUPON_BY_ID_EXAMPLE)
                            )
                    )
            })
    public @interface GetCouponByIdOperation {}

    /**
     * This annotation repeats the create structure, with CouponRequest as the request schema and a
     * 200 response code in place of 201.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = UPDATE_COUPON_SUMMARY,
            description = UPDATE_COUPON_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = CouponRequest.class),
                            examples = @ExampleObject(UPDATE_COUPON_REQUEST_EXAMPLE)
                    )),
            responses = {
                    @ApiResponse(responseCode = "200", description = "Coupon updated successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class),
                                    examples = @ExampleObject(UPDATE_COUPON_EXAMPLE)
                            )
                    )
            })
    public @interface UpdateCouponOperation {}

    /**
     * Its response content names no schema, so the docs for this operation show the example body
     * without a linked model.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = DELETE_COUPON_SUMMARY,
            description = DELETE_COUPON_DESCRIPTION,
            responses = {
                    @ApiResponse(responseCode = "200", description = "Coupon deleted successfully",
                            content = @Content(
                                    mediaType = "application/json",
                                    examples = @ExampleObject(DELETE_COUPON_EXAMPLE)
                            )
                    )
            })
    public @interface DeleteCouponOperation {}

    /**
     * It targets TYPE, not METHOD, so it goes on a class such as a controller rather than on a
     * single handler. It declares only a 500 response, using the error example.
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
    public @interface GlobalErrorResponse {}
}
