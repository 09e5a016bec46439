package com.prilelor.erp.sales;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withBadRequest;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.prilelor.erp.sales.model.PaymentHistory;
import com.prilelor.erp.sales.model.Sales;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.ExpectedCount;

class SalesApiTest extends SalesTestBase {

    /**
     * The permission strings granted by most tests; the refusal test grants none of them.
     */
    static final String[] SALES_PERMISSIONS = {"view-sales", "create-sales", "update-sales"};

    /**
     * Entry types of the ledger rows for one sale under tenant t1; containsExactly on the result
     * checks their order as well as their values.
     */
    private List<String> ledger(long saleId) {
        return paymentHistoryRepository.findBySalesIdAndTenant(saleId, "t1").stream().map(PaymentHistory::getEntry_type).toList();
    }

    @Test
    void pharmacySaleTakesPriceTaxAndCouponReducesStockAndWritesLedger() throws Exception {
        outside(SALES_PERMISSIONS);
        // Ten units in stock pass the local check; expectReduce(2) then requires exactly one
        // reduce call for two units, confirmed by server.verify.
        stock(10);
        expectReduce(2);
        // 2 x 10.00 + 5% tax = 21.00, less the 10% coupon = 18.90
        JsonNode sale = call(post("/api/sales").content("{\"patient_id\":\"P1\",\"encounter_id\":\"E1\","
                + "\"date\":\"2025-01-10T10:00:00Z\",\"payment_status\":\"PAID\",\"payment_method\":\"cash\",\"coupon_code\":\"SAVE10\","
                + "\"amount_paid\":18.9,\"sales_items\":[{\"type\":\"product\",\"product_id\":\"17\",\"quantity\":2}]}"), 201).get("data");

        assertThat(sale.get("total_amount").asDouble()).isEqualTo(18.9);
        // The coupon takes 10% of 21.00 = 2.10. The line's total_price stays at the pre-coupon
        // 21.00, and batch B1 comes from the reduce answer.
        assertThat(sale.get("coupon_amount").asDouble()).isEqualTo(2.1);
        assertThat(sale.get("payment_status").asText()).isEqualTo("PAID");
        assertThat(sale.at("/sales_items/0/batch_code").asText()).isEqualTo("B1");
        assertThat(sale.at("/sales_items/0/total_price").asDouble()).isEqualTo(21.0);
        assertThat(ledger(sale.get("id").asLong())).containsExactly("DEBIT", "PAYMENT");
        server.verify();
    }

    @Test
    void hospitalSaleUsesTheAdvanceAndPricesServicePackageAndBed() throws Exception {
        outside(SALES_PERMISSIONS);
        // An advance of 100 for P2 and encounter E2, the same patient and encounter the sale below
        // uses.
        call(post("/api/payment-history/credit").content("{\"patient_id\":\"P2\",\"encounter_id\":\"E2\",\"amount\":100}"), 200);
        // service 50 + 10% = 55, package 30, bed 2 days x 20 = 40: 125; advance 100, cash 10
        JsonNode sale = call(post("/api/sales").content("{\"patient_id\":\"P2\",\"encounter_id\":\"E2\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"UNPAID\",\"payment_method\":\"cash\",\"amount_paid\":10,\"sales_items\":["
                + "{\"type\":\"service\",\"product_id\":\"9\",\"quantity\":1},{\"type\":\"package\",\"product_id\":\"4\",\"quantity\":1},"
                + "{\"type\":\"bed\",\"product_id\":\"L1\",\"quantity\":2}]}"), 201).get("data");

        assertThat(sale.get("total_amount").asDouble()).isEqualTo(125.0);
        // Paid so far is the 100 advance plus 10 cash = 110, leaving 125 - 110 = 15 due, hence
        // PARTIAL. The ledger shows the advance use between the sale's debit and the cash payment.
        assertThat(sale.get("total_paid_for_sale").asDouble()).isEqualTo(110.0);
        assertThat(sale.get("remaining_due_amount").asDouble()).isEqualTo(15.0);
        assertThat(sale.get("payment_status").asText()).isEqualTo("PARTIAL");
        // The bed line's room_id 5 comes from the rooms answer whose location_id L1 matches the
        // line's product_id.
        assertThat(sale.at("/sales_items/2/room_id").asLong()).isEqualTo(5);
        assertThat(ledger(sale.get("id").asLong())).containsExactly("DEBIT", "ADVANCE_USED", "PAYMENT");

        // paying the 15.00 still due settles the sale, the advance counted as paid
        JsonNode edited = call(put("/api/sales/" + sale.get("id").asLong()).content("{\"amount_paid\":15}"), 200).get("data");
        assertThat(edited.get("payment_status").asText()).isEqualTo("PAID");
        // 100 advance + 10 cash + 15 now = 125, the full sale total.
        assertThat(edited.get("total_paid_for_sale").asDouble()).isEqualTo(125.0);
    }

    @Test
    void viewListSearchTotalsByPatientByPrescriptionAndCount() throws Exception {
        outside(SALES_PERMISSIONS);
        // The extra fragment is spliced into the sale body, so it starts with a comma; this sale
        // links to prescription RX1.
        long pharmacy = pharmacySale("P1", 2, ",\"prescription_id\":\"RX1\"");
        long hospital = serviceSale("P3", ",\"customer_name\":\"Meena Shah\"");

        JsonNode view = call(get("/api/sales/" + pharmacy), 200).get("data");
        assertThat(view.at("/sales_items/0/product_name").asText()).isEqualTo("Paracetamol");
        // Stock comes from the inventory answer registered by pharmacySale, and the tax is 5% of 2
        // x 10.00 = 1.00.
        assertThat(view.at("/sales_items/0/stock_quantity").asInt()).isEqualTo(10);
        assertThat(view.at("/sales_items/0/tax_amount").asDouble()).isEqualTo(1.0);

        JsonNode products = call(get("/api/sales?type=product"), 200).get("data");
        assertThat(products.at("/items/0/id").asLong()).isEqualTo(pharmacy);
        // The type filter narrows the items to the one pharmacy sale, but the totals cover both
        // kinds: 21.00 pharmacy + 55.00 hospital = 76.00.
        assertThat(products.at("/pagination/total").asInt()).isEqualTo(1);
        assertThat(products.at("/totals/total_pharmacy_sales_amount").asDouble()).isEqualTo(21.0);
        assertThat(products.at("/totals/total_hospital_sales_amount").asDouble()).isEqualTo(55.0);
        assertThat(products.at("/totals/total_sales_amount").asDouble()).isEqualTo(76.0);
        // The search matches the customer name "Meena Shah" regardless of case.
        assertThat(call(get("/api/sales?type=combined&search=meena"), 200).at("/data/items/0/id").asLong()).isEqualTo(hospital);
        assertThat(call(get("/api/sales?search=" + hospital), 200).at("/data/pagination/total").asInt()).isEqualTo(1);
        // In the unfiltered list the first item is the hospital sale, the later of the two
        // created.
        assertThat(call(get("/api/sales"), 200).at("/data/items/0/id").asLong()).isEqualTo(hospital);

        assertThat(call(get("/api/sales/by-patient/P3"), 200).at("/data/0/id").asLong()).isEqualTo(hospital);
        assertThat(call(get("/api/sales/by-prescription/RX1"), 200).at("/data/id").asLong()).isEqualTo(pharmacy);
        // A prescription id with no sale gives 404.
        call(get("/api/sales/by-prescription/RX404"), 404);
        // The count endpoint takes the tenant as a query parameter and counts the two sales
        // created for t1.
        assertThat(call(get("/api/sales/count?tenant=t1"), 200).get("data").asInt()).isEqualTo(2);
    }

    @Test
    void payADueThenEditWithAFurtherPayment() throws Exception {
        outside(SALES_PERMISSIONS);
        // The unpaid consultation sale totals 55.00; paying 20 leaves 35.00 due and marks it
        // PARTIAL.
        long id = serviceSale("P4", "");
        call(post("/api/sales/" + id + "/pay").content("{\"amount\":20,\"payment_method\":\"cash\"}"), 200);
        Sales paid = salesRepository.findById(id).orElseThrow();
        assertThat(paid.getPayment_status()).isEqualTo("PARTIAL");
        assertThat(paid.getRemaining_due_amount()).isEqualTo(35.0);

        // the further payment is capped at the 35.00 still due
        JsonNode edited = call(put("/api/sales/" + id).content("{\"amount_paid\":50,\"customer_name\":\"Anil\"}"), 200).get("data");
        assertThat(edited.get("payment_status").asText()).isEqualTo("PAID");
        assertThat(edited.get("total_paid_for_sale").asDouble()).isEqualTo(55.0);
        assertThat(edited.get("customer_name").asText()).isEqualTo("Anil");
        // The ledger's paid total for the sale is 20 + 35 = 55, so the excess of the 50 offered
        // was not recorded.
        assertThat(paymentHistoryRepository.findTotalPaidForSale(id)).isEqualTo(55.0);
    }

    @Test
    void exportInvoiceWithPatientOrganizationAndTax() throws Exception {
        outside(SALES_PERMISSIONS);
        long id = pharmacySale("P1", 2, "");
        // The invoice takes mrn_no from the patient answer and the organization from the
        // organization answer. Paid is 10.5 x 2 = 21.00 from pharmacySale, so nothing remains due.
        JsonNode invoice = call(get("/api/sales/export/" + id), 200).get("data");
        assertThat(invoice.get("mrn_no").asText()).isEqualTo("MRN-1");
        assertThat(invoice.at("/organization/organization_name").asText()).isEqualTo("City Hospital");
        assertThat(invoice.get("total_tax_amount").asDouble()).isEqualTo(1.0);
        assertThat(invoice.get("total_paid_for_sale").asDouble()).isEqualTo(21.0);
        assertThat(invoice.get("remaining_due_amount").asDouble()).isEqualTo(0.0);
    }

    @Test
    void onlinePaymentIsConfirmedWithoutLogin() throws Exception {
        outside(SALES_PERMISSIONS);
        stock(10);
        expectReduce(2);
        // No amount_paid is sent with the razorpay sale, so it stays UNPAID until confirmed.
        long id = call(post("/api/sales").content("{\"patient_id\":\"P5\",\"encounter_id\":\"E5\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"UNPAID\",\"payment_method\":\"razorpay\","
                + "\"sales_items\":[{\"type\":\"product\",\"product_id\":\"17\",\"quantity\":2}]}"), 201).at("/data/id").asLong();
        assertThat(salesRepository.findById(id).orElseThrow().getPayment_status()).isEqualTo("UNPAID");

        // Sent through mvc directly, without the token that call adds. The amount 21.0 is the full
        // 2 x 10.50, after which the sale is PAID with a DEBIT then a PAYMENT entry.
        mvc.perform(post("/api/public/confirm-payment").contentType(MediaType.APPLICATION_JSON)
                .content("{\"sale_id\":" + id + ",\"amount\":21.0}")).andExpect(status().isOk());
        assertThat(salesRepository.findById(id).orElseThrow().getPayment_status()).isEqualTo("PAID");
        assertThat(ledger(id)).containsExactly("DEBIT", "PAYMENT");
    }

    @Test
    void tooLittleStockIsRefusedBeforeOrByInventory() throws Exception {
        outside(SALES_PERMISSIONS);
        // One unit in stock against five asked. The reduce expectation below is once-only and
        // checked by verify, so the first sale must be refused before inventory is asked, and the
        // second sale must make that single call.
        stock(1);
        // inventory refuses to take stock it does not hold
        server.expect(ExpectedCount.once(), requestTo(REDUCE)).andRespond(withBadRequest()
                .contentType(MediaType.APPLICATION_JSON).body("{\"status\":\"error\",\"meta\":{\"details\":\"Insufficient stock for product ID: 17\"}}"));
        // 52.5 = 5 x 10.50. The refusal names the product from the local stock check, not
        // inventory's message.
        JsonNode refused = call(post("/api/sales").content("{\"patient_id\":\"P6\",\"encounter_id\":\"E6\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"PAID\",\"payment_method\":\"cash\",\"amount_paid\":52.5,"
                + "\"sales_items\":[{\"type\":\"product\",\"product_id\":\"17\",\"quantity\":5}]}"), 400);
        assertThat(refused.at("/meta/details").asText()).isEqualTo("Insufficient stock for: Paracetamol");

        // a prescription line skips the local check; inventory's refusal is passed on
        long itemId = call(post("/api/prescriptions").content("{\"patient_id\":\"P6\",\"doctor_id\":\"D1\",\"encounter_id\":\"E6\","
                + "\"custom_encounter_id\":\"CE6\",\"date\":\"2025-01-10T10:00:00Z\",\"prescription_items\":[{\"type\":\"product\","
                + "\"product_id\":\"17\",\"product_name\":\"Paracetamol\",\"product_price\":10.0,\"quantity\":5}]}"), 201)
                .at("/data/prescription_items/0/id").asLong();
        refused = call(post("/api/sales").content("{\"patient_id\":\"P6\",\"encounter_id\":\"E6\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"PAID\",\"payment_method\":\"cash\",\"amount_paid\":52.5,\"sales_items\":[{\"type\":\"product\","
                + "\"product_id\":\"17\",\"quantity\":5,\"prescription_item_id\":" + itemId + "}]}"), 400);
        // Inventory's 400 becomes this refusal naming the requested and available quantities.
        assertThat(refused.at("/meta/details").asText()).isEqualTo("Insufficient stock for \"Paracetamol\": requested 5, available 1");
        // Neither refused sale is saved.
        assertThat(salesRepository.count()).isZero();
        server.verify();
    }

    @Test
    void callerWithoutTheSalesPermissionIsRefused() throws Exception {
        // The caller holds only view-product. Creating, editing, paying, the prescription lookup
        // and the credit-note list each answer 403, and no sale is saved.
        outside("view-product");
        call(post("/api/sales").content("{\"patient_id\":\"P7\",\"sales_items\":[{\"type\":\"product\",\"product_id\":\"17\",\"quantity\":1}]}"), 403);
        call(put("/api/sales/1").content("{\"amount_paid\":10}"), 403);
        call(post("/api/sales/1/pay").content("{\"amount\":10}"), 403);
        call(get("/api/sales/by-prescription/RX1"), 403);
        call(get("/api/credit-notes"), 403);
        assertThat(salesRepository.count()).isZero();
    }
}
