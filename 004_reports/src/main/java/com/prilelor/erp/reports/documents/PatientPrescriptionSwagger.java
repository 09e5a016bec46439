/*
 * Supplies OpenAPI documentation for a patient prescription report endpoint. It is built from
 * compile-time string constants and two annotation types that fold those constants into Swagger
 * @ApiResponse and @Operation declarations. A controller class or method can then carry the whole
 * block by naming one annotation. Both annotation types keep runtime retention, so tooling that
 * reads annotations by reflection can see them. No report logic runs here; editing a constant
 * changes only the generated API description.
 */
package com.prilelor.erp.reports.documents;

import com.prilelor.erp.reports.requestmodel.SalesRequest;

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
 * Holds only constants and nested annotation types, with no instance state or methods.
 */
public class PatientPrescriptionSwagger {
    /**
     * Annotation element values must be constant expressions, which is why this summary and the
     * texts below are static final String literals.
     */
    public static final String GET_PATIENT_PRESCRIPTION_SUMMARY = "Retrieve Patient Prescription Report";
    public static final String GET_PATIENT_PRESCRIPTION_DESCRIPTION =
            "Generates a report based on patient prescriptions, filtered by the specified report type.";

    /**
     * Example request shown beside the body schema; nothing here parses or validates it. As a text
     * block, it loses the common indentation set by the closing delimiter and keeps a trailing
     * newline, and JSON readers ignore both. It asks for page 0 with ten rows between the two
     * dates and no conditions.
     */
    public static final String GET_PATIENT_PRESCRIPTION_REQUEST_EXAMPLE = """
                {
                            "startDate": "2025-01-01",
                            "endDate": "2025-12-31",
                            "conditions": [],
                            "page": 0,
                            "size": 10
                 }
            """;

    /**
     * Sample 200 body showing the envelope: status, meta with code and timestamp, then data with
     * rows, a column map from row keys to display headers, pagination and summary. Rows nest their
     * items under prescriptions_items, while the column map lists item fields flat beside the
     * prescription fields. With pageSize 10 and totalRecords 8, totalPages is 1. The item shown
     * has null product, category and brand details.
     */
    public static final String GET_PATIENT_PRESCRIPTION_RESPONSE_EXAMPLE = """
               {
                             "status": "Success",
                             "meta": {
                                 "code": 200,
                                 "details": "Data retrieved.",
                                 "timestamp": "2025-01-28T20:20:06.0692687"
                             },
                             "data": {
                                 "module": "sales",
                                 "reportType": "patientPrescriptionHistory",
                                 "startDate": "2025-01-01",
                                 "endDate": "2025-12-31",
                                 "reportData": [
                                     {
                                         "prescription_id": 30,
                                         "patient_id": "113f899e-2997-428b-bd43-35669301775b",
                                         "doctor_id": "3ea5b334-050d-47c2-8647-24380557243d",
                                         "encounter_id": "ff525c2a-a80c-4f09-8939-f312a73908a2",
                                         "patient_name": "-",
                                         "class_name": "-",
                                         "prescription_date": "2025-01-12T11:28:20.687+00:00",
                                         "prescriptions_items": [
                                             {
                                                 "product_id": 20,
                                                 "product_name": null,
                                                 "category_id": null,
                                                 "category_name": null,
                                                 "brand_id": null,
                                                 "brand_name": null,
                                                 "quantity_prescribed": 2
                                             }
                                         ]
                                     }
                                 ],
                                 "column": {
                                     "prescription_id": "PRESCRIPTION ID",
                                     "patient_id": "PATIENT ID",
                                     "patient_name": "PATIENT NAME",
                                     "doctor_id": "DOCTOR ID",
                                     "doctor_name": "DOCTOR ID",
                                     "encounter_id": "ENCOUNTER ID",
                                     "class_name": "CLASS NAME",
                                     "prescription_date": "PRESCRIPTION DATE",
                                     "product_id": "PRODUCT ID",
                                     "product_name": "PRODUCT NAME",
                                     "category_id": "CATEGORY ID",
                                     "category_name": "CATEGORY NAME",
                                     "brand_id": "BRAND ID",
                                     "brand_name": "BRAND NAME",
                                     "quantity_prescribed": "QUANTITY PRESCRIBED"
                                 },
                                 "pagination": {
                                     "currentPage": 1,
                                     "totalPages": 1,
                                     "pageSize": 10,
                                     "totalRecords": 8
                                 },
                                 "summary": {
                                     "totalPatients": 0,
                                     "totalPrescriptionsIssued": 8,
                                     "topPrescribedProduct": "Creatine"
                                 }
                             }
                         }
            """;

    /**
     * In this 500 body, meta carries a message instead of the details and timestamp of the success
     * example.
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
     * Targets types only, so it goes on a controller class to document the 500 response at class
     * level. Each documentation class in this package nests a GlobalErrorResponse with the same
     * simple name, so the import or enclosing class decides which one is applied.
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @ApiResponse(responseCode = "500", description = "Internal Server Error",
            content = @Content(mediaType = "application/json",
                    examples = @ExampleObject(INTERNAL_SERVER_ERROR_RESPONSE)
            )
    )
    public @interface GlobalErrorResponse {

    }

    /**
     * Bundles the full operation so a controller method needs only this annotation. The
     * RequestBody is Swagger's documentation annotation and does not bind the payload; it names
     * SalesRequest as the schema, with the example above. Only the 200 response is listed here;
     * the 500 case comes from GlobalErrorResponse on the class.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @Operation(summary = GET_PATIENT_PRESCRIPTION_SUMMARY, description = GET_PATIENT_PRESCRIPTION_DESCRIPTION,
            requestBody = @RequestBody(
                    content = @Content(mediaType = "application/json",
                            schema = @Schema(implementation = SalesRequest.class),
                            examples = @ExampleObject(value = GET_PATIENT_PRESCRIPTION_REQUEST_EXAMPLE))
            ),
            responses = {
                    @io.swagger.v3.oas.annotations.responses.ApiResponse(responseCode = "200",
                            description = "Patient Prescription report generated successfully",
                            content = @Content(mediaType = "application/json",
                                    examples = @ExampleObject(value = GET_PATIENT_PRESCRIPTION_RESPONSE_EXAMPLE))
                    )
            })
    public @interface GetPatientPrescriptionReportOperation {
    }
}
