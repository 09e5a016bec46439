/*
 * Checks the KPI endpoints' figures over the shared fixture rows, how bad requests are answered,
 * and which permission each endpoint family needs. The expected values follow from the fixture
 * data, so changing one fixture row can change several assertions at once. Input errors come back
 * in two shapes: a missing date or an unknown report type gives HTTP 200 with code 400 in meta,
 * while a missing reportType parameter gives a real HTTP 400.
 */
package com.prilelor.erp.reports;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class KpiAndErrorsTest extends ReportsTestBase {

    @Test
    void kpis() throws Exception {
        // Pharmacy sales of 260 plus hospital sales of 500 give the 760 total, and the top product
        // is checked by name.
        kpi("sales").andExpect(jsonPath("$.data.total_sales_amount").value(760.0))
                .andExpect(jsonPath("$.data.total_quantity_sold").value(15))
                .andExpect(jsonPath("$.data.top_product").value("Paracetamol"))
                .andExpect(jsonPath("$.data.totals.total_pharmacy_sales_amount").value(260.0))
                .andExpect(jsonPath("$.data.totals.total_hospital_sales_amount").value(500.0));
        // Of the 75 received, 65 are Paracetamol (50 + 15), as the revenue report shows.
        kpi("purchase").andExpect(jsonPath("$.data.total_purchase_order").value(2))
                .andExpect(jsonPath("$.data.total_received_quantity").value(75))
                .andExpect(jsonPath("$.data.average_purchase_value").value(180.0))
                .andExpect(jsonPath("$.data.total_suppliers").value(2));
        // GRNs 8 hours and 72 hours after their orders
        kpi("supplier").andExpect(jsonPath("$.data.on_time_delivery_rate").value("50.00%"))
                .andExpect(jsonPath("$.data.average_delivery_time").value("40.00 hours"))
                .andExpect(jsonPath("$.data.total_returns").value(1));
        // GST of 14.4 plus VAT of 25.0 makes the 39.4 total, the same figure the financial KPI
        // gives as tax collected.
        kpi("tax").andExpect(jsonPath("$.data.total_taxes_collected").value(39.4))
                .andExpect(jsonPath("$.data.gst_collected").value(14.4));
        // Amoxicillin comes out on top because its prescribed 6 beats Paracetamol's 5. With only
        // one prescription in range, the average value is that prescription's own item total.
        kpi("patient-prescription").andExpect(jsonPath("$.data.total_prescriptions").value(1))
                .andExpect(jsonPath("$.data.top_prescribed_product").value("Amoxicillin"))
                .andExpect(jsonPath("$.data.average_prescription_value").value(230.0));
        // two sales of two lines each are two orders
        kpi("financial").andExpect(jsonPath("$.data.total_payments_received").value(720.0))
                .andExpect(jsonPath("$.data.total_orders").value(2))
                .andExpect(jsonPath("$.data.total_tax_collected").value(39.4));
        kpi("inventory").andExpect(jsonPath("$.data.total_stock_value").value(520.0))
                .andExpect(jsonPath("$.data.total_quantity_in_stock").value(44))
                .andExpect(jsonPath("$.data.low_stock_alerts").value(1))
                .andExpect(jsonPath("$.data.total_products").value(2));
        // The single discrepancy is Paracetamol's, the -17 shown by the audit report.
        kpi("audit-compliance").andExpect(jsonPath("$.data.total_inventory_discrepancies").value(1))
                .andExpect(jsonPath("$.data.fulfilled_purchase_orders").value(1))
                .andExpect(jsonPath("$.data.total_purchase_order_compliance").value(50.0));
        // Items sold is 4 here, while the sales KPI gives a quantity sold of 15, so the two KPIs
        // do not measure items the same way.
        kpi("revenue").andExpect(jsonPath("$.data.total_sales_amount").value(760.0))
                .andExpect(jsonPath("$.data.total_items_sold").value(4));
    }

    /**
     * A report given only a start date is refused inside the response body with status Error. The
     * KPI calls with no dates are refused the same way but with status Failure.
     */
    @Test
    void missingDatesAreRefusedInTheBody() throws Exception {
        mockMvc.perform(post("/api/reports/sales").param("reportType", "byProduct").header("Authorization", TOKEN)
                        .contentType(MediaType.APPLICATION_JSON).content("{\"startDate\":\"2025-01-01\"}"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("Error"))
                .andExpect(jsonPath("$.meta.code").value(400))
                .andExpect(jsonPath("$.meta.details").value("Both 'startDate' and 'endDate' must be provided."));
        // With no date parameters, the sales KPI still answers HTTP 200 and carries the 400 only
        // in meta.
        mockMvc.perform(get("/api/kpi/sales").header("Authorization", TOKEN))
                .andExpect(status().isOk()).andExpect(jsonPath("$.status").value("Failure"))
                .andExpect(jsonPath("$.meta.code").value(400));
        mockMvc.perform(get("/api/kpi/revenue").header("Authorization", TOKEN))
                .andExpect(jsonPath("$.status").value("Failure")).andExpect(jsonPath("$.meta.code").value(400));
    }

    @Test
    void unknownOrMissingReportType() throws Exception {
        // An unknown reportType is an error inside the body with HTTP 200. A missing reportType
        // parameter, in the next call, gets HTTP 400 itself.
        report("financial", "byWeather", "[]").andExpect(status().isOk()).andExpect(jsonPath("$.status").value("Error"))
                .andExpect(jsonPath("$.meta.code").value(400))
                .andExpect(jsonPath("$.meta.details").value("Invalid report type provided."));
        mockMvc.perform(post("/api/reports/tax").header("Authorization", TOKEN).contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("The required parameter reportType is missing."));
    }

    /**
     * Each endpoint family is tried with one permission granted and then with the other, so both a
     * grant and a refusal are checked for reports and for KPIs.
     */
    @Test
    void reportsNeedCreateReportAndKpisViewReport() throws Exception {
        mockServices("view-report");
        // A refused report still returns a JSON body, with empty data, alongside the 403.
        report("inventory", "stockLevel", "[]").andExpect(status().isForbidden()).andExpect(jsonPath("$.data").isEmpty());
        kpi("inventory").andExpect(status().isOk());
        mockServices("create-report");
        kpi("supplier").andExpect(status().isForbidden());
        report("supplier", "byPerformance", "[]").andExpect(status().isOk());
    }
}
