/*
 * Holds the OpenAPI documentation for nine KPI report endpoints in one class. Each report gets a
 * summary string, a description string and a sample JSON response body, and a composed annotation
 * bundles them into @Operation and @ApiResponse metadata. A controller method that carries one
 * Get...KPIOperation annotation picks up all three at once, and GlobalErrorResponse on a type adds
 * a shared 500 example. Every value is a compile-time constant, because annotation attributes
 * accept only constant expressions. So the strings reach the annotations at compile time, with no
 * runtime state and no call order to respect.
 */
package com.prilelor.erp.reports.documents;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import org.springframework.http.MediaType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class KPISwagger {
    /**
     * Summary and description constants come in pairs per report, and each pair feeds exactly one
     * Operation annotation further down. They must stay static final String literals: a
     * non-constant expression here would stop the annotations that reference them from compiling.
     */
    public static final String GET_SALES_KPI_SUMMARY = "Retrieve Sales KPI";
    /**
     * All nine descriptions mention a date range, but nothing in this class declares parameters.
     * Any from/to inputs appear in the docs only through the controller method signatures or their
     * own annotations.
     */
    public static final String GET_SALES_KPI_DESCRIPTION = "Generates a KPI report for sales within the specified date range.";
    public static final String GET_PURCHASE_KPI_SUMMARY = "Retrieve Purchase KPI";
    public static final String GET_PURCHASE_KPI_DESCRIPTION = "Generates a KPI report for purchases within the specified date range.";
    public static final String GET_SUPPLIER_KPI_SUMMARY = "Retrieve Supplier KPI";
    public static final String GET_SUPPLIER_KPI_DESCRIPTION = "Generates a KPI report for suppliers within the specified date range.";
    public static final String GET_TAX_KPI_SUMMARY = "Retrieve Tax KPI";
    public static final String GET_TAX_KPI_DESCRIPTION = "Generates a KPI report for taxes within the specified date range.";
    public static final String GET_PATIENT_PRESCRIPTION_KPI_SUMMARY = "Retrieve Patient Prescription KPI";
    public static final String GET_PATIENT_PRESCRIPTION_KPI_DESCRIPTION = "Generates a KPI report for patient prescriptions within the specified date range.";
    public static final String GET_FINANCIAL_KPI_SUMMARY = "Retrieve Financial KPI";
    public static final String GET_FINANCIAL_KPI_DESCRIPTION = "Generates a KPI report for financials within the specified date range.";
    public static final String GET_INVENTORY_KPI_SUMMARY = "Retrieve Inventory KPI";
    public static final String GET_INVENTORY_KPI_DESCRIPTION = "Generates a KPI report for inventory within the specified date range.";
    public static final String GET_AUDIT_COMPLIANCE_KPI_SUMMARY = "Retrieve Audit Compliance KPI";
    public static final String GET_AUDIT_COMPLIANCE_KPI_DESCRIPTION = "Generates a KPI report for audit compliance within the specified date range.";
    public static final String GET_REVENUE_KPI_SUMMARY = "Retrieve Revenue KPI";
    public static final String GET_REVENUE_KPI_DESCRIPTION = "Generates a KPI report for revenue within the specified date range.";

    /**
     * Sample success body shown in the generated docs for the sales report. All examples share the
     * status/meta/data envelope, with the report-specific figures under data. Within the sample,
     * average_order_value is total_sales_amount divided by total_orders: 114873.0 / 25 = 4594.92.
     * Text-block indentation is stripped only down to the least-indented line, but JSON parsers
     * ignore the leftover leading spaces.
     */
    public static final String GET_SALES_KPI_EXAMPLE =
            """
               {
                           "status": "Success",
                           "meta": {
                               "code": 200,
                               "details": "Data retrieved.",
                               "timestamp": "2025-01-28T22:28:38.45759"
                           },
                           "data": {
                               "total_sales_amount": 114873.0,
                               "total_quantity_sold": 634,
                               "top_product": "Creatine",
                               "average_order_value": 4594.92,
                               "total_orders": 25
                           }
                       }
            """;
    /**
     * Sample purchase report body. The long average_purchase_value of 3363.9439999999995 is how a
     * Java double prints when the value has no exact binary form. Rounding it in the example would
     * change only the documentation, not any real response.
     */
    public static final String GET_PURCHASE_KPI_EXAMPLE =
            """
                {
                            "status": "Success",
                            "meta": {
                                "code": 200,
                                "details": "Data retrieved.",
                                "timestamp": "2025-01-28T22:29:38.6820321"
                            },
                            "data": {
                                "total_purchase_order": 7,
                                "total_received_quantity": 1289,
                                "top_supplier_by_orders": "MediSupply Co.",
                                "average_purchase_value": 3363.9439999999995,
                                "total_suppliers": 1
                            }
                        }
            """;
    /**
     * Sample supplier report body. Here on_time_delivery_rate and average_delivery_time are
     * strings carrying their units ("0.00%", "67.38 hours"), not numbers. Clients reading the
     * schema from this example will see them as text fields.
     */
    public static final String GET_SUPPLIER_KPI_EXAMPLE =
            """
                {
                            "status": "Success",
                            "meta": {
                                "code": 200,
                                "details": "Data retrieved.",
                                "timestamp": "2025-01-28T22:29:57.8423777"
                            },
                            "data": {
                                "total_suppliers": 1,
                                "top_supplier_by_orders": "MediSupply Co.",
                                "on_time_delivery_rate": "0.00%",
                                "total_returns": 3,
                                "average_delivery_time": "67.38 hours"
                            }
                        }
            """;
    /**
     * Sample tax report body, with three figures. In the sample, total_sales_with_tax equals the
     * sales total from the sales example plus the tax: 114873.0 + 20677.140 = 135550.140. Here
     * gst_collected equals total_taxes_collected, since that is the only tax shown.
     */
    public static final String GET_TAX_KPI_EXAMPLE =
    """
        {
                    "status": "Success",
                    "meta": {
                        "code": 200,
                        "details": "Data retrieved.",
                        "timestamp": "2025-01-28T22:30:15.8722037"
                    },
                    "data": {
                        "total_taxes_collected": 20677.140,
                        "gst_collected": 20677.140,
                        "total_sales_with_tax": 135550.140
                    }
                }
    """;
    /**
     * Sample patient prescription report body. The example shows zero patients and zero doctors
     * alongside eight prescriptions, so the documented counts are independent fields rather than
     * derived from one another.
     */
    public static final String GET_PATIENT_PRESCRIPTION_KPI_EXAMPLE =
    """
        {
                    "status": "Success",
                    "meta": {
                        "code": 200,
                        "details": "Data retrieved.",
                        "timestamp": "2025-01-28T22:30:31.0003847"
                    },
                    "data": {
                        "total_patients": 0,
                        "total_prescriptions": 8,
                        "top_prescribed_product": "Creatine",
                        "average_prescription_value": 2400.53,
                        "total_doctors": 0
                    }
                }
    """;
    /**
     * Sample financial report body. It reuses the sales and tax totals from the sales and tax
     * examples, 114873.0 and 20677.140. Its total_orders of 49 differs from the 25 in the sales
     * example; the examples are independent literals and are not cross-checked anywhere in this
     * class.
     */
    public static final String GET_FINANCIAL_KPI_EXAMPLE =
            """
                {
                            "status": "Success",
                            "meta": {
                                "code": 200,
                                "details": "Data retrieved.",
                                "timestamp": "2025-01-28T22:30:55.024044"
                            },
                            "data": {
                                "total_revenue": 114873.0,
                                "total_tax_collected": 20677.140,
                                "total_payments_received": 114873.0,
                                "profit_margin": 20.0,
                                "total_orders": 49
                            }
                        }
            """;
    /**
     * Sample inventory report body. In the sample, average_stock_value_per_product is
     * total_stock_value over total_products: 20250.00 / 10 = 2025.00.
     */
    public static final String GET_INVENTORY_KPI_EXAMPLE =
            """
               {
                           "status": "Success",
                           "meta": {
                               "code": 200,
                               "details": "Data retrieved.",
                               "timestamp": "2025-01-28T22:31:18.6571368"
                           },
                           "data": {
                               "total_stock_value": 20250.00,
                               "total_quantity_in_stock": 135,
                               "low_stock_alerts": 0,
                               "total_products": 10,
                               "average_stock_value_per_product": 2025.00
                           }
                       }
            """;
    /**
     * Sample audit-compliance report body. Its total_purchase_order_compliance of
     * 57.14285714285714 is 4 / 7 × 100. That pairs fulfilled_purchase_orders here with the 7
     * purchase orders in the purchase example, printed at full double precision.
     */
    public static final String GET_AUDIT_COMPLIANCE_KPI_EXAMPLE =
            """
               {
                           "status": "Success",
                           "meta": {
                               "code": 200,
                               "details": "Data retrieved.",
                               "timestamp": "2025-01-28T22:31:38.0993912"
                           },
                           "data": {
                               "total_inventory_discrepancies": 2,
                               "fulfilled_purchase_orders": 4,
                               "total_purchase_order_compliance": 57.14285714285714,
                               "total_prescription_compliance": 25.0
                           }
                       }
            """;
        /**
         * Sample revenue report body, combining the tax example's three fields with sales totals.
         * In the sample, average_sales_amount_per_item is 114873.0 / 49 ≈ 2344.35, shown truncated
         * to 2344.3. Indentation differs from the fields above, but text-block stripping makes
         * that irrelevant to the resulting string.
         */
        public static final String GET_REVENUE_KPI_EXAMPLE =
                """
                    {
                                "status": "Success",
                                "meta": {
                                    "code": 200,
                                    "details": "Data retrieved successfully.",
                                    "timestamp": "2025-01-28T22:32:04.1603609"
                                },
                                "data": {
                                    "total_taxes_collected": 20677.140,
                                    "gst_collected": 20677.140,
                                    "total_sales_with_tax": 135550.140,
                                    "total_sales_amount": 114873.0,
                                    "total_items_sold": 49,
                                    "average_sales_amount_per_item": 2344.3
                                }
                            }
                """;

        /**
         * Shared 500 body, used only by GlobalErrorResponse. Its envelope differs from the success
         * examples: status is lowercase "error", meta carries a message key instead of details,
         * and there is no data field. Because the closing delimiter sits on its own line, the
         * string ends with a newline, which JSON parsing ignores.
         */
        public static final String INTERNAL_SERVER_ERROR_RESPONSE =
                """
                            {
                                "status": "error",
                                "meta": {
                                    "code": 500,
                                    "message": "Internal Server Error"
                                }
                            }
                        """;

        /**
         * Meta-annotation for controller classes: TYPE targeting allows it only on classes,
         * interfaces and the like, not on methods. Putting it on a controller documents a 500
         * response with the shared JSON example. RUNTIME retention keeps it visible to
         * reflection-based documentation scanning.
         */
        @Target(ElementType.TYPE)
        @Retention(RetentionPolicy.RUNTIME)
        @ApiResponse(responseCode = "500", description = "Internal Server Error",
                content = @Content(mediaType = MediaType.APPLICATION_JSON_VALUE,
                examples = @ExampleObject(value = INTERNAL_SERVER_ERROR_RESPONSE)))
        public @interface GlobalErrorResponse {}

        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_SALES_KPI_SUMMARY,
                description = GET_SALES_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_SALES_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetSalesKPIOperation {
        }

        /**
         * Same shape as the sales annotation but wired to the financial constants. Swapping a
         * summary or example constant between these near-identical blocks compiles without error,
         * so each block should be checked against its own name when edited.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_FINANCIAL_KPI_SUMMARY,
                description = GET_FINANCIAL_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_FINANCIAL_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetFinancialKPIOperation {
        }

        /**
         * Documents the audit-compliance endpoint. METHOD targeting means the compiler rejects it
         * on a class, which keeps operation-level metadata separate from the type-level
         * GlobalErrorResponse.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_AUDIT_COMPLIANCE_KPI_SUMMARY,
                description = GET_AUDIT_COMPLIANCE_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_AUDIT_COMPLIANCE_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetAuditComplianceKPIOperation {
        }

        /**
         * Documents the inventory endpoint with the inventory summary, description and 200
         * example.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_INVENTORY_KPI_SUMMARY,
                description = GET_INVENTORY_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_INVENTORY_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetInventoryKPIOperation {
        }

        /**
         * Documents the patient prescription endpoint. Its summary, description and example
         * constants all use the PATIENT_PRESCRIPTION prefix, so renaming one of them means
         * updating this block too.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_PATIENT_PRESCRIPTION_KPI_SUMMARY,
                description = GET_PATIENT_PRESCRIPTION_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_PATIENT_PRESCRIPTION_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetPatientPrescriptionKPIOperation {
        }

        /**
         * Documents the purchase endpoint with the purchase summary, description and 200 example
         * defined above.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_PURCHASE_KPI_SUMMARY,
                description = GET_PURCHASE_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_PURCHASE_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetPurchaseKPIOperation {
        }

        /**
         * Documents the revenue endpoint. Its example is the only one whose meta.details reads
         * "Data retrieved successfully." rather than "Data retrieved.", and that wording shows up
         * as-is in the generated docs.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_REVENUE_KPI_SUMMARY,
                description = GET_REVENUE_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_REVENUE_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetRevenueKPIOperation {
        }

        /**
         * Documents the supplier endpoint, whose example is the one with unit-bearing string
         * fields for the delivery rate and time.
         */
        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_SUPPLIER_KPI_SUMMARY,
                description = GET_SUPPLIER_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_SUPPLIER_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetSupplierKPIOperation {
        }

        @Target(value = java.lang.annotation.ElementType.METHOD)
        @Retention(RetentionPolicy.RUNTIME)
        @Operation(
                summary = GET_TAX_KPI_SUMMARY,
                description = GET_TAX_KPI_DESCRIPTION,
                responses = {
                        @ApiResponse(responseCode = "200", description = "KPI data retrieved successfully",
                                content = @Content(
                                        mediaType = MediaType.APPLICATION_JSON_VALUE,
                                        examples = @ExampleObject(value = GET_TAX_KPI_EXAMPLE)
                                )
                        )
                }
        )
        public @interface GetTaxKPIOperation {
        }
}
