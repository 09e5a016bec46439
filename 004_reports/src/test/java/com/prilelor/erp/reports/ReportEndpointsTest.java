/*
 * Runs each report endpoint for every report type it handles, then checks selected figures,
 * pagination and condition filters against the fixture rows. allSucceed checks only that a type
 * answers Success and echoes its name. The other calls compare numbers, so a change to a query or
 * a fixture shows up as a changed figure. Calls with a trailing 1 get a one-row page, and the
 * record count and summary must still cover the whole range.
 */
package com.prilelor.erp.reports;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

/**
 * One test per report endpoint: every report type it handles answers Success over the rows in
 * sql/*.sql, and the figures below are computed from those rows (January 2025, tenant t1).
 */
class ReportEndpointsTest extends ReportsTestBase {

    /**
     * Sends an empty condition list for each type in turn and checks only the status and the
     * echoed reportType; figures are asserted separately.
     */
    private void allSucceed(String path, String... reportTypes) throws Exception {
        for (String reportType : reportTypes) {
            report(path, reportType, "[]").andExpect(status().isOk()).andExpect(jsonPath("$.status").value("Success"))
                    .andExpect(jsonPath("$.data.reportType").value(reportType));
        }
    }

    @Test
    void salesReport() throws Exception {
        // These types get only the Success check; byProduct and salesReturn are checked with
        // figures below.
        allSucceed("sales", "byCategory", "byBrand", "daily", "monthly", "annual", "topSellingProducts");
        // Paracetamol sells 4 + 4 on two lines, Amoxicillin 6 on one; the March sale is outside.
        report("sales", "byProduct", "[]").andExpect(jsonPath("$.data.reportData", hasSize(2)))
                .andExpect(jsonPath("$.data.summary.topSellingProduct").value("Paracetamol"))
                .andExpect(jsonPath("$.data.summary.totalItemsSold").value(14))
                .andExpect(jsonPath("$.data.summary.totalRevenue").value(260.0));
        // One group a page; the count and the totals still cover the whole range.
        report("sales", "byProduct", "[]", 1).andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.pagination.totalRecords").value(2))
                .andExpect(jsonPath("$.data.summary.totalItemsSold").value(14));
        // Category paging behaves like product paging: two groups, one per page, with revenue of
        // 260 over both.
        report("sales", "byCategory", "[]", 1).andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.pagination.totalRecords").value(2))
                .andExpect(jsonPath("$.data.summary.totalRevenue").value(260.0));
        // The condition applies to lines before grouping. Paracetamol's two lines of 4 each fail
        // quantity > 5 even though they sum to 8, so only Amoxicillin's line of 6 remains.
        report("sales", "byProduct", "[{\"field\":\"quantity\",\"operator\":\"greaterThan\",\"value\":5}]")
                .andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.reportData[0].product_name").value("Amoxicillin"));
        report("sales", "salesReturn", "[]").andExpect(jsonPath("$.data.summary.totalItemsReturned").value(2))
                .andExpect(jsonPath("$.data.summary.topReturnedProduct").value("Paracetamol"));
    }

    @Test
    void purchaseReport() throws Exception {
        // Only bySupplier and purchaseReturns get figure checks.
        allSucceed("purchase", "byCategory", "byProduct", "daily", "monthly", "annual");
        // totalRevenue and totalItemsSold reuse the sales summary keys but hold the purchase value
        // of 540 and the same 75 as the purchase KPI's received quantity.
        report("purchase", "bySupplier", "[]").andExpect(jsonPath("$.data.summary.totalRevenue").value(540.0))
                .andExpect(jsonPath("$.data.summary.totalItemsSold").value(75));
        // With one supplier per page, the summary still sums both suppliers.
        report("purchase", "bySupplier", "[]", 1).andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.pagination.totalRecords").value(2))
                .andExpect(jsonPath("$.data.summary.totalItemsSold").value(75));
        // 3 returned at the purchase price 5.00
        report("purchase", "purchaseReturns", "[]").andExpect(jsonPath("$.data.summary.totalReturnAmount").value(15.0))
                .andExpect(jsonPath("$.data.summary.mostReturnedProduct").value("Paracetamol"));
    }

    /**
     * On-time is 66.67 here against 50% in the supplier KPI. GRN 1's two lines both arrive on the
     * order day, giving 2 on time out of 3, while the KPI counts 1 of 2 GRNs.
     */
    @Test
    void supplierReport() throws Exception {
        // GRN 1 arrives the day of its order (two lines), GRN 2 three days after its order.
        report("supplier", "byPerformance", "[]").andExpect(jsonPath("$.data.summary.totalSuppliers").value(2))
                .andExpect(jsonPath("$.data.summary.onTimeDeliveryRate").value(66.67));
        // The first supplier's first purchase lists both of its GRNs, and the history total equals
        // the purchase report's 540.
        report("supplier", "purchaseHistory", "[]").andExpect(jsonPath("$.data.reportData[0].purchases[0].grns", hasSize(2)))
                .andExpect(jsonPath("$.data.summary.totalRevenue").value(540.0));
        report("supplier", "byPerformance", "[]", 1).andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.pagination.totalRecords").value(2));
        // Paging the history down to one supplier leaves the 540 total unchanged.
        report("supplier", "purchaseHistory", "[]", 1).andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.summary.totalRevenue").value(540.0));
    }

    @Test
    void revenueReport() throws Exception {
        allSucceed("revenue", "brandBasedReport", "categoryBasedReport");
        // sold 8, received 50 + 15, stock moved +50 +15 -8
        report("revenue", "productBasedReport", "[]").andExpect(jsonPath("$.data.reportData[0].productName").value("Paracetamol"))
                .andExpect(jsonPath("$.data.reportData[0].totalSales").value(8))
                .andExpect(jsonPath("$.data.reportData[0].totalPurchases").value(65))
                .andExpect(jsonPath("$.data.reportData[0].totalStock").value(57));
        // The condition compares product_id with the string "2" and keeps only Amoxicillin.
        report("revenue", "productBasedReport", "[{\"field\":\"product_id\",\"operator\":\"equals\",\"value\":\"2\"}]")
                .andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.reportData[0].productName").value("Amoxicillin"));
        report("revenue", "doctorBasedReport", "[]").andExpect(jsonPath("$.data.reportData[0].doctorName").value("John Smith"))
                .andExpect(jsonPath("$.data.reportData[0].totalSales").value(11));
    }

    /**
     * The valuation of 300 here differs from the 520 total_stock_value in the inventory KPI, so
     * the two are not computed the same way.
     */
    @Test
    void inventoryReport() throws Exception {
        allSucceed("inventory", "lowStock");
        // 40 Paracetamol plus 4 units of the second product make 44, the same as the inventory
        // KPI.
        report("inventory", "stockLevel", "[]").andExpect(jsonPath("$.data.summary.totalQuantity").value(44))
                .andExpect(jsonPath("$.data.summary.lowStockAlerts").value(1));
        // 40 at the average GRN price (5 + 6) / 2 plus 4 at 20
        report("inventory", "inventoryValuation", "[]").andExpect(jsonPath("$.data.summary.totalStockValue").value(300.0));
    }

    @Test
    void patientPrescriptionReport() throws Exception {
        allSucceed("patient-prescription", "prescriptionSummaryByDoctor");
        // Each history row carries its prescription's items, two here. The top product follows the
        // same quantity ranking as the prescription KPI, 6 against 5.
        report("patient-prescription", "patientPrescriptionHistory", "[]")
                .andExpect(jsonPath("$.data.reportData[0].patient_name").value("Asha Rao"))
                .andExpect(jsonPath("$.data.reportData[0].doctor_name").value("Dr John Smith"))
                .andExpect(jsonPath("$.data.reportData[0].prescriptions_items", hasSize(2)))
                .andExpect(jsonPath("$.data.summary.topPrescribedProduct").value("Amoxicillin"));
        // Both sales come back, each with its two lines, and their totals add up to the 760 of the
        // sales KPI.
        report("patient-prescription", "patientSales", "[]").andExpect(jsonPath("$.data.reportData", hasSize(2)))
                .andExpect(jsonPath("$.data.reportData[0].sales_items", hasSize(2)))
                .andExpect(jsonPath("$.data.summary.totalSales").value(760.0));
    }

    @Test
    void taxReport() throws Exception {
        // The total equals GST of 14.4 plus VAT of 25.0, which the next call checks by category.
        report("tax", "gstVatSummary", "[]").andExpect(jsonPath("$.data.summary.totalTaxesCollected").value(39.4));
        report("tax", "taxByProductCategory", "[]").andExpect(jsonPath("$.data.summary.gstCollected").value(14.4))
                .andExpect(jsonPath("$.data.summary.vatCollected").value(25.0));
        // The first healthcare row's 25.0 equals the VAT total.
        report("tax", "byHealthcareCategory", "[]").andExpect(jsonPath("$.data.reportData[0].item_name").value("General Consultation"))
                .andExpect(jsonPath("$.data.reportData[0].tax_collected").value(25.0));
    }

    @Test
    void financialReport() throws Exception {
        // Each listed type must answer Success; taxCollectionReport is checked only through its
        // figures below.
        allSucceed("financial", "revenueReport", "paymentsReceivedReport", "profitabilityReport");
        // every January line counts, with or without a tax, and each sale's payment once: 220 + 540
        report("financial", "revenueReport", "[]").andExpect(jsonPath("$.data.summary.totalRevenue").value(760.0))
                .andExpect(jsonPath("$.data.summary.totalPaymentsReceived").value(760.0));
        // The report's 760 of payments differs from the 720 in the financial KPI, so the two are
        // not computed the same way.
        report("financial", "paymentsReceivedReport", "[]").andExpect(jsonPath("$.data.summary.totalPaymentsReceived").value(760.0));
        report("financial", "profitabilityReport", "[]").andExpect(jsonPath("$.data.summary.totalRevenue").value(760.0))
                .andExpect(jsonPath("$.data.summary.totalPaymentsReceived").value(760.0));
        // These figures must match the tax report's 39.4 and 14.4.
        report("financial", "taxCollectionReport", "[]").andExpect(jsonPath("$.data.summary.totalTaxesCollected").value(39.4))
                .andExpect(jsonPath("$.data.summary.gstCollected").value(14.4));
    }

    /**
     * Only products whose stock disagrees appear, so Amoxicillin gives no row. The discrepancy is
     * stock minus expected: 40 - 57 = -17.
     */
    @Test
    void auditComplianceReport() throws Exception {
        // Paracetamol: 40 in stock against 50 + 15 received - 8 sold; Amoxicillin matches.
        report("audit-compliance", "inventoryAudit", "[]").andExpect(jsonPath("$.data.reportData", hasSize(1)))
                .andExpect(jsonPath("$.data.reportData[0].discrepancy").value(-17));
        // Three purchase lines fall in the range, ordered by line id. The third received 15, less
        // than it ordered, so it is Non-Compliant.
        report("audit-compliance", "purchaseOrderCompliance", "[]").andExpect(jsonPath("$.data.reportData", hasSize(3)))
                .andExpect(jsonPath("$.data.reportData[2].received_quantity").value(15))
                .andExpect(jsonPath("$.data.reportData[2].compliance_status").value("Non-Compliant"));
        // prescription 1 asks 5 Paracetamol and 6 Amoxicillin; its sale holds 4 and 6
        report("audit-compliance", "prescriptionCompliance", "[]")
                .andExpect(jsonPath("$.data.reportData[0].sale_quantity").value(4))
                .andExpect(jsonPath("$.data.reportData[0].compliance_status").value("Non-Compliant"))
                .andExpect(jsonPath("$.data.reportData[1].compliance_status").value("Compliant"));
    }
}
