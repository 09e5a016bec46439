/*
 * Collects the OpenAPI documentation for the prescription endpoints in one place so that
 * controllers can carry it as short custom annotations. The string constants hold summaries,
 * descriptions and JSON example bodies. Each nested annotation type is itself annotated with
 * Swagger's @Operation or @ApiResponse, which refer to those constants. Runtime retention keeps
 * these meta-annotations visible to reflection-based OpenAPI scanners. Nothing here runs at
 * request time, so editing a constant only changes the generated API documentation, for every
 * annotation that refers to it.
 */
package com.prilelor.erp.sales.document;

import com.prilelor.erp.sales.requestmodel.PrescriptionsRequest;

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
 * Holds only public static constants and nested annotation types, so it is never instantiated; the
 * constants are public, so other classes can reuse the same texts.
 */
public class PrescriptionSwagger {

    /**
     * ElementType.TYPE means this can be placed only on a class or interface, never on a method;
     * it documents a 500 response whose example is INTERNAL_SERVER_ERROR_EXAMPLE, declared further
     * down, which Java permits because annotation values are resolved as compile-time constants.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(
            responseCode = "500",
            description = "Internal Server Error",
            content = @Content(mediaType = "application/json", examples = @ExampleObject(INTERNAL_SERVER_ERROR_EXAMPLE))
    )
    public @interface GlobalErrorResponse {
    }

    // Constants for Prescription Endpoints
    public static final String CREATE_PRESCRIPTION_SUMMARY = "Create a new prescription";
    /**
     * Summaries and descriptions come in pairs, one pair per endpoint. Annotation attributes
     * accept only compile-time constants, so these must stay static final String literals or
     * constant expressions. Building them at runtime, for example from a properties file, would
     * stop the annotations below from compiling.
     */
    public static final String CREATE_PRESCRIPTION_DESCRIPTION = "Creates a new prescription record including patient ID, doctor ID, and associated prescription items.";
    public static final String GET_PRESCRIPTION_BY_ID_SUMMARY = "Retrieve prescription by ID";
    public static final String GET_PRESCRIPTION_BY_ID_DESCRIPTION = "Fetches the details of a prescription and its items by its unique ID.";
    public static final String GET_ALL_PRESCRIPTIONS_SUMMARY = "Retrieve all prescriptions";
    public static final String GET_ALL_PRESCRIPTIONS_DESCRIPTION = "Retrieves all prescription records with pagination support.";
    /**
     * Sample request body shown next to the PrescriptionsRequest schema. Its items use "type"
     * values of "service" and "product", and the third item names the product through product_name
     * instead of product_id. The text block strips the indentation common to all its lines and
     * ends with a newline, because the closing delimiter sits on its own line.
     */
    public static final String CREATE_PRESCRIPTION_REQUEST_EXAMPLE = """
        {
             "patient_id": "28e8f085-991e-494d-81c8-3c969e9d4b60",
             "doctor_id": "5bf365b0-c49d-453c-8400-1c963bec1376",
             "encounter_id": "647888bd-1194-4380-b376-a8075a8a2359",
             "date": "2024-12-14",
             "prescription_items":[
                 {
                     "type": "service",
                     "product_id": 1,
                     "quantity":1
                 },
                 {
                     "type": "product",
                     "product_id":1,
                     "quantity":10
                 },
                 {
                     "type": "product",
                     "product_name":"Crocin",
                     "quantity":10
                 }
             ]
         }
        """;

    /**
     * Sample body attached to the 201 response of CreatePrescriptionOperation; it wraps the
     * created record in the status, meta and data envelope that the other examples also use, with
     * nested prescription_items repeated under data.
     */
    public static final String CREATE_PRESCRIPTION_EXAMPLE = """
        {
            "status": "success",
            "meta": {
                "code": 200,
                "details": "Prescription created successfully",
                "timestamp": "2024-09-20T14:14:43.6263149"
            },
            "data": {
                "id": 12345,
                "patient_id": 98765,
                "doctor_id": 54321,
                "encounter_id": 1234,
                "date": "2024-09-20T09:50:02.656Z",
                "created_by": "john.doe@example.com",
                "tenant": "Tenant_A",
                "created_at": "2024-09-20T09:50:02.656Z",
                "updated_at": "2024-09-21T10:00:00.000Z",
                "deleted_at": null,
                "prescription_items": [
                    {
                        "id": 1,
                        "prescription_id": 12345,
                        "product_id": 55555,
                        "quantity": 2,
                        "created_by": "john.doe@example.com",
                        "tenant": "Tenant_A",
                        "created_at": "2024-09-20T09:50:02.656Z",
                        "updated_at": "2024-09-21T10:00:00.000Z",
                        "deleted_at": null
                    }
                ]
            }
        }
        """;



    // Constants for Get All Prescriptions Endpoint
    public static final String GET_ALL_PRESCRIPTIONS_EXAMPLE = """
        {
             "status": "success",
             "meta": {
                 "code": 200,
                 "details": "Prescriptions retrieved successfully",
                 "timestamp": "2025-01-28T10:37:56.0389674"
             },
             "data": {
                 "pagination": {
                     "current_page": 1,
                     "per_page": 10,
                     "total": 8,
                     "last_page": 1,
                     "next_page_url": null,
                     "prev_page_url": null
                 },
                 "items": [
                     {
                         "id": 30,
                         "patient_id": "113f899e-2997-428b-bd43-35669301775b",
                         "doctor_id": "3ea5b334-050d-47c2-8647-24380557243d",
                         "encounter_id": "ff525c2a-a80c-4f09-8939-f312a73908a2",
                         "patient_name": "-",
                         "practitioner_name": "-",
                         "customer_name": "Mr. Sample Customer",
                         "customer_mobile": "9000000000",
                         "customer_email": "customer@example.com",
                         "customer_dob": "1998-05-28T18:30:00.000Z",
                         "customer_address": "1 Example Street, Sample Town, Sample District, Sample State, Country - 000000",
                         "date": "2025-01-12T11:28:20.687+00:00",
                         "created_by": "8cd84ff6-acd7-45b7-8760-b63debd87d1f",
                         "tenant": "Demo_Tenant",
                         "created_at": "2025-01-12T16:58:21.379779",
                         "updated_at": "2025-01-12T16:58:21.379779",
                         "prescriptions_items": [
                             {
                                 "id": 265,
                                 "type": "service",
                                 "product_id": 20,
                                 "fees_type": null,
                                 "tax_id": 13,
                                 "tax_rate": 18.0,
                                 "rate": 350.0,
                                 "measurement": "hourly",
                                 "quantity": 2,
                                 "created_by": "8cd84ff6-acd7-45b7-8760-b63debd87d1f",
                                 "tenant": "Demo_Tenant",
                                 "created_at": "2025-01-12T16:58:21.379779",
                                 "updated_at": "2025-01-12T16:58:21.379779"
                             }
                         ]
                     }
                 ],
                 "columns": {
                     "id": "ID",
                     "patient_id": "PATIENT ID",
                     "doctor_id": "DOCTOR ID",
                     "encounter_id": "ENCOUNTER ID",
                     "date": "DATE",
                     "created_by": "CREATED BY",
                     "tenant": "TENANT",
                     "created_at": "CREATED AT",
                     "updated_at": "UPDATED AT"
                 }
             }
         }
        """;



    /**
     * Attached to the 200 response of GetPrescriptionByIdOperation. It has the same structure as
     * GET_ALL_PRESCRIPTIONS_EXAMPLE, including the pagination, items and columns blocks, and
     * differs only in the meta details text. The two are separate literals, so a change to the
     * response shape has to be made in both.
     */
    public static final String GET_PRESCRIPTON_BY_ID_EXAMPLE = """
        {
             "status": "success",
             "meta": {
                 "code": 200,
                 "details": "Prescription retrieved successfully",
                 "timestamp": "2025-01-28T10:37:56.0389674"
             },
             "data": {
                 "pagination": {
                     "current_page": 1,
                     "per_page": 10,
                     "total": 8,
                     "last_page": 1,
                     "next_page_url": null,
                     "prev_page_url": null
                 },
                 "items": [
                     {
                         "id": 30,
                         "patient_id": "113f899e-2997-428b-bd43-35669301775b",
                         "doctor_id": "3ea5b334-050d-47c2-8647-24380557243d",
                         "encounter_id": "ff525c2a-a80c-4f09-8939-f312a73908a2",
                         "patient_name": "-",
                         "practitioner_name": "-",
                         "customer_name": "Mr. Sample Customer",
                         "customer_mobile": "9000000000",
                         "customer_email": "customer@example.com",
                         "customer_dob": "1998-05-28T18:30:00.000Z",
                         "customer_address": "1 Example Street, Sample Town, Sample District, Sample State, Country - 000000",
                         "date": "2025-01-12T11:28:20.687+00:00",
                         "created_by": "8cd84ff6-acd7-45b7-8760-b63debd87d1f",
                         "tenant": "Demo_Tenant",
                         "created_at": "2025-01-12T16:58:21.379779",
                         "updated_at": "2025-01-12T16:58:21.379779",
                         "prescriptions_items": [
                             {
                                 "id": 265,
                                 "type": "service",
                                 "product_id": 20,
                                 "fees_type": null,
                                 "tax_id": 13,
                                 "tax_rate": 18.0,
                                 "rate": 350.0,
                                 "measurement": "hourly",
                                 "quantity": 2,
                                 "created_by": "8cd84ff6-acd7-45b7-8760-b63debd87d1f",
                                 "tenant": "Demo_Tenant",
                                 "created_at": "2025-01-12T16:58:21.379779",
                                 "updated_at": "2025-01-12T16:58:21.379779"
                             }
                         ]
                     }
                 ],
                 "columns": {
                     "id": "ID",
                     "patient_id": "PATIENT ID",
                     "doctor_id": "DOCTOR ID",
                     "encounter_id": "ENCOUNTER ID",
                     "date": "DATE",
                     "created_by": "CREATED BY",
                     "tenant": "TENANT",
                     "created_at": "CREATED AT",
                     "updated_at": "UPDATED AT"
                 }
             }
         }
        """;


    /**
     * Error body for GlobalErrorResponse; its meta carries "message" where the success examples
     * carry "details" and "timestamp". The closing delimiter is indented less than the content, so
     * each JSON line keeps four leading spaces after indentation stripping, which JSON ignores.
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
     * Place on the create handler method. The request body documentation combines a schema
     * generated from PrescriptionsRequest with the sample JSON above. Only a 201 response is
     * declared here; a 500 response comes only from GlobalErrorResponse where that is applied.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = CREATE_PRESCRIPTION_SUMMARY,
            description = CREATE_PRESCRIPTION_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(
                            mediaType = "application/json",
                            schema = @Schema(implementation = PrescriptionsRequest.class),
                            examples = @ExampleObject(CREATE_PRESCRIPTION_REQUEST_EXAMPLE)
                    )
            ),
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Prescription created successfully",
                            content = @Content(mediaType = "application/json", examples = @ExampleObject(CREATE_PRESCRIPTION_EXAMPLE))
                    )

            }
    )
    public @interface CreatePrescriptionOperation {
    }

    /**
     * Declares two responses: 200 with the sample body, and 404 with a JSON media type but no
     * example or schema, so the generated documentation shows no body for the not-found case. No
     * path parameter is described here, so any description of the ID has to come from the handler
     * method itself.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_PRESCRIPTION_BY_ID_SUMMARY,
            description = GET_PRESCRIPTION_BY_ID_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Prescription retrieved successfully",
                            content = @Content(mediaType = "application/json", examples = @ExampleObject(GET_PRESCRIPTON_BY_ID_EXAMPLE))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Prescription not found",
                            content = @Content(mediaType = "application/json")
                    )
            }
    )
    public @interface GetPrescriptionByIdOperation {
    }

    /**
     * Only a 200 response is declared. The description mentions pagination, but no page or size
     * parameters are listed in this annotation, so they appear in the documentation only as far as
     * the handler's own parameter declarations supply them.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(
            summary = GET_ALL_PRESCRIPTIONS_SUMMARY,
            description = GET_ALL_PRESCRIPTIONS_DESCRIPTION,
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Prescriptions retrieved successfully",
                            content = @Content(mediaType = "application/json", examples = @ExampleObject(GET_ALL_PRESCRIPTIONS_EXAMPLE))
                    )
            }
    )
    public @interface GetAllPrescriptionsOperation {
    }
}
