package com.prilelor.erp.sales;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

class PrescriptionsAndLedgerTest extends SalesTestBase {

    /**
     * Posts a prescription for patient P8 and encounter E8 with the given item objects spliced
     * into the items array, expects 201 and returns the data node. Every call shares that patient
     * and encounter, so calls made with the default token land on one prescription.
     */
    private JsonNode prescribe(String items) throws Exception {
        return call(post("/api/prescriptions").content("{\"patient_id\":\"P8\",\"doctor_id\":\"D1\",\"encounter_id\":\"E8\","
                + "\"custom_encounter_id\":\"CE8\",\"date\":\"2025-01-10T10:00:00Z\",\"prescription_items\":[" + items + "]}"), 201)
                .get("data");
    }

    @Test
    void prescriptionIsCreatedAddedToListedAndLosesItsSoldAndDeletedLines() throws Exception {
        // The caller holds view-sales and create-sales. The inventory answer of ten units of
        // product 17 is what the view later shows as the product line's stock_quantity.
        outside("view-sales", "create-sales");
        stock(10);
        JsonNode first = prescribe("{\"type\":\"product\",\"product_id\":\"17\",\"product_name\":\"Paracetamol\",\"product_price\":10.0,"
                + "\"quantity\":2},{\"type\":\"service\",\"product_id\":\"9\",\"product_name\":\"Consultation\",\"product_price\":50.0,\"quantity\":1}");
        // Line ids follow the posted order: index 0 is the product line and index 1 the service
        // line; the sale below consumes the service line and the delete removes the product line.
        long id = first.get("id").asLong();
        long productLine = first.at("/prescription_items/0/id").asLong();
        long serviceLine = first.at("/prescription_items/1/id").asLong();
        // the same patient and encounter: added to the same prescription
        JsonNode second = prescribe("{\"type\":\"product\",\"product_id\":\"17\",\"product_name\":\"Paracetamol\",\"product_price\":10.0,\"quantity\":1}");
        // A second post for the same patient and encounter returns the first prescription's id,
        // and the table still holds a single prescription.
        assertThat(second.get("id").asLong()).isEqualTo(id);
        assertThat(prescriptionsRepository.count()).isEqualTo(1);

        // The practitioner name comes from the encounter answer and the customer name from the
        // patient answer. The three items are the two from the first post plus one from the
        // second, and the view lists them under prescriptions_items.
        JsonNode view = call(get("/api/prescriptions/" + id), 200).get("data");
        assertThat(view.get("practitioner_name").asText()).isEqualTo("Dr Rao");
        assertThat(view.get("customer_name").asText()).isEqualTo("Ravi Kumar");
        assertThat(view.at("/prescriptions_items").size()).isEqualTo(3);
        assertThat(view.at("/prescriptions_items/0/stock_quantity").asInt()).isEqualTo(10);
        assertThat(view.at("/prescriptions_items/1/product_name").asText()).isEqualTo("Consultation");

        // selling the service line takes it off the open items
        call(post("/api/sales").content("{\"patient_id\":\"P8\",\"encounter_id\":\"E8\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"UNPAID\",\"payment_method\":\"cash\",\"prescription_id\":\"" + id + "\",\"sales_items\":"
                + "[{\"type\":\"service\",\"product_id\":\"9\",\"quantity\":1,\"prescription_item_id\":" + serviceLine + "}]}"), 201);
        // After the service line is sold and the first product line deleted, 3 - 1 - 1 = 1 open
        // line remains: the single Paracetamol from the second post.
        call(delete("/api/prescriptions/item/" + productLine), 200);
        JsonNode list = call(get("/api/prescriptions?patient_id=P8"), 200).get("data");
        assertThat(list.at("/items/0/prescriptions_items").size()).isEqualTo(1);
        // The list is filtered by patient_id, so P9, who has no prescription, gets an empty items
        // array.
        assertThat(call(get("/api/prescriptions?patient_id=P9"), 200).at("/data/items").size()).isZero();

        // another tenant's prescription for the same patient and encounter is its own
        String otherTenant = "Bearer eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"user_id\":\"u1\",\"tenant_name\":\"t2\"}".getBytes(StandardCharsets.UTF_8)) + ".sig";
        // Sent through mvc directly because call always adds the t1 token. The token's payload
        // names tenant t2 but keeps user u1, so the same permission answer still matches.
        mvc.perform(post("/api/prescriptions").header(HttpHeaders.AUTHORIZATION, otherTenant).contentType(MediaType.APPLICATION_JSON)
                .content("{\"patient_id\":\"P8\",\"doctor_id\":\"D2\",\"encounter_id\":\"E8\",\"custom_encounter_id\":\"CE8\",\"date\":\"2025-01-10T10:00:00Z\","
                        + "\"prescription_items\":[{\"type\":\"service\",\"product_id\":\"9\",\"product_price\":50.0,\"quantity\":1}]}"))
                .andExpect(status().isCreated());
        // A t1 post for the same patient and encounter still returns the original id, and the
        // count of two shows that each tenant keeps its own prescription.
        assertThat(prescribe("{\"type\":\"service\",\"product_id\":\"9\",\"product_price\":50.0,\"quantity\":1}").get("id").asLong()).isEqualTo(id);
        assertThat(prescriptionsRepository.count()).isEqualTo(2);
    }

    @Test
    void ledgerRecordsAdvancePaymentDebitAndRefundIntoTheBalance() throws Exception {
        // No permission strings are granted; the ledger endpoints still answer 200 in this test.
        outside();
        // A credit without sales_id is recorded as an advance, so its entry type is ADVANCE_ADDED.
        JsonNode advance = call(post("/api/payment-history/credit").content("{\"patient_id\":\"P9\",\"encounter_id\":\"E9\","
                + "\"amount\":100,\"payment_method\":\"cash\"}"), 200).get("data");
        assertThat(advance.get("entry_type").asText()).isEqualTo("ADVANCE_ADDED");
        String debit = "{\"patient_id\":\"P9\",\"encounter_id\":\"E9\",\"sales_id\":4242,\"amount\":50}";
        long debitId = call(post("/api/payment-history/debit").content(debit), 200).at("/data/id").asLong();
        // Posting the identical debit for sale 4242 a second time returns the first entry's id
        // rather than a new one. Sale 4242 exists only as ledger entries, not in the sales table.
        assertThat(call(post("/api/payment-history/debit").content(debit), 200).at("/data/id").asLong()).isEqualTo(debitId);
        // With sales_id present, this credit of 20 counts as a payment towards sale 4242, not as
        // an advance.
        call(post("/api/payment-history/credit").content("{\"patient_id\":\"P9\",\"sales_id\":4242,\"amount\":20}"), 200);
        JsonNode refund = call(post("/api/payment-history/refund").content("{\"patient_id\":\"P9\",\"encounter_id\":\"E9\",\"amount\":30}"), 200)
                .get("data");
        // A refund is stored as a negative credit: the 30 refunded appears as -30.
        assertThat(refund.get("credit").asDouble()).isEqualTo(-30.0);
        // A refund of zero is refused with 400.
        call(post("/api/payment-history/refund").content("{\"patient_id\":\"P9\",\"amount\":0}"), 400);

        JsonNode balance = call(get("/api/payment-history/balance/P9"), 200).get("data");
        // The figures fit the 100 advance less the 30 refund for the advance balance (70), and the
        // 50 debit less the 20 payment for the total balance (30 still due).
        assertThat(balance.get("advance_balance_value").asDouble()).isEqualTo(70.0);
        assertThat(balance.get("total_balance_value").asDouble()).isEqualTo(30.0);
        assertThat(balance.get("total_balance_type").asText()).isEqualTo("DUE");
    }

    @Test
    void advanceAndRefundReceiptsCarryPatientAndOrganization() throws Exception {
        outside();
        // The advance is paid by upi, which the advance receipt's first item must echo.
        call(post("/api/payment-history/credit").content("{\"patient_id\":\"P9\",\"encounter_id\":\"E9\",\"amount\":100,\"payment_method\":\"upi\"}"), 200);
        call(post("/api/payment-history/refund").content("{\"patient_id\":\"P9\",\"encounter_id\":\"E9\",\"amount\":30}"), 200);

        // The advance receipt is looked up by encounter E9. It totals the advances and takes the
        // patient name from the patient answer and the organization name from the organization
        // answer.
        JsonNode advance = call(get("/api/payment-history/export/advance-added/encounter/E9"), 200).get("data");
        assertThat(advance.get("total_advance_amount").asDouble()).isEqualTo(100.0);
        assertThat(advance.get("patient_name").asText()).isEqualTo("Ravi Kumar");
        assertThat(advance.at("/items/0/payment_method").asText()).isEqualTo("upi");
        assertThat(advance.at("/organization/organization_name").asText()).isEqualTo("City Hospital");

        // The refund receipt totals the 30 refunded and carries the mobile number from the patient
        // answer.
        JsonNode refund = call(get("/api/payment-history/export/refund/E9"), 200).get("data");
        assertThat(refund.get("total_refund_amount").asDouble()).isEqualTo(30.0);
        assertThat(refund.get("customer_mobile").asText()).isEqualTo("9876543210");
    }
}
