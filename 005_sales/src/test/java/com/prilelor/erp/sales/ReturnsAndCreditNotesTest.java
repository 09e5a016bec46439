/*
 * Exercises sales returns and credit notes over MockMvc. Most tests first make a fully paid
 * pharmacy sale of two units of product 17 through SalesTestBase, then post returns against it. A
 * stock-back expectation requires inventory to be asked exactly once to add the returned quantity
 * of batch B1, and server.verify at the end fails a test if a registered once-only call was not
 * made. Credit notes are posted against a return to check that the refunds together cannot exceed
 * the return's total.
 */
package com.prilelor.erp.sales;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.ExpectedCount;

class ReturnsAndCreditNotesTest extends SalesTestBase {

    /** Inventory must be asked once to take back exactly this quantity of batch B1. */
    private void expectStockBack(int quantity) {
        // ExpectedCount.once makes the add call mandatory and single. The jsonPath checks require
        // the body to carry the quantity, batch B1 and reason SALES_RETURN.
        server.expect(ExpectedCount.once(), requestTo(ADD)).andExpect(jsonPath("$.quantity").value(quantity))
                .andExpect(jsonPath("$.batch_code").value("B1")).andExpect(jsonPath("$.reason").value("SALES_RETURN"))
                .andRespond(withSuccess("{\"status\":\"success\",\"data\":null}", MediaType.APPLICATION_JSON));
    }

    /**
     * Posts a return of the given quantity of product 17, batch B1, with reason "Damaged strip"
     * against the sale. It expects the given status and returns the whole response, so callers can
     * read either data or meta.
     */
    private JsonNode returnOne(long saleId, int quantity, int expectedStatus) throws Exception {
        return call(post("/api/sales-return").content("{\"sales_id\":" + saleId + ",\"date\":\"2025-01-11T10:00:00Z\","
                + "\"reason\":\"Damaged strip\",\"return_items\":[{\"product_id\":\"17\",\"quantity\":" + quantity
                + ",\"batch_code\":\"B1\",\"type\":\"product\"}]}"), expectedStatus);
    }

    @Test
    void returnAddsStockBackAndIsListedAndFound() throws Exception {
        outside("view-sales", "create-sales");
        expectStockBack(1);
        long saleId = pharmacySale("P1", 2, "");

        JsonNode created = returnOne(saleId, 1, 201).get("data");
        // 1 unit x 10.00 plus 5% tax = 10.50.
        assertThat(created.get("total_amount").asDouble()).isEqualTo(10.5);
        long returnId = created.get("id").asLong();

        JsonNode view = call(get("/api/sales-return/" + returnId), 200).get("data");
        assertThat(view.get("sale_id").asLong()).isEqualTo(saleId);
        // The product name is filled from the product answer, not from the posted return line.
        assertThat(view.at("/return_items/0/product_name").asText()).isEqualTo("Paracetamol");
        assertThat(call(get("/api/sales-return"), 200).at("/data/items/0/id").asLong()).isEqualTo(returnId);
        // Searching "damaged" finds the "Damaged strip" reason despite the case difference, and
        // searching by the sale id finds the return too.
        assertThat(call(get("/api/sales-return?search=damaged"), 200).at("/data/items/0/id").asLong()).isEqualTo(returnId);
        assertThat(call(get("/api/sales-return?search=" + saleId), 200).at("/data/pagination/total").asInt()).isEqualTo(1);
        server.verify();
    }

    @Test
    void returnBeyondWhatWasSoldIsRefused() throws Exception {
        outside("view-sales", "create-sales");
        // Only one stock-back is expected, so the refused second return must not call inventory's
        // add endpoint.
        expectStockBack(1);
        long saleId = pharmacySale("P1", 2, "");
        returnOne(saleId, 1, 201);

        // 1 of 2 already returned: 2 more is too many, and no stock goes back
        assertThat(returnOne(saleId, 2, 400).at("/meta/details").asText())
                .isEqualTo("Return item quantity should not exceed Sale item quantity for Product ID: 17");
        // The refused return is not saved: only the first return remains.
        assertThat(salesReturnRepository.count()).isEqualTo(1);
        server.verify();
    }

    @Test
    void oneProductOnTwoReturnLinesIsCheckedAsAWhole() throws Exception {
        outside("view-sales", "create-sales");
        // No stock-back expectation is registered here, so the refused return has to be rejected
        // without asking inventory to add stock.
        long saleId = pharmacySale("P1", 2, "");
        // 1 + 2 of the 2 sold: refused, and no stock goes back
        call(post("/api/sales-return").content("{\"sales_id\":" + saleId + ",\"date\":\"2025-01-11T10:00:00Z\",\"return_items\":["
                + "{\"product_id\":\"17\",\"quantity\":1,\"batch_code\":\"B1\",\"type\":\"product\"},"
                + "{\"product_id\":\"17\",\"quantity\":2,\"batch_code\":\"B2\",\"type\":\"product\"}]}"), 400);
        // Neither line is saved: the whole return is refused, not just the line that goes over.
        assertThat(salesReturnRepository.count()).isZero();
        server.verify();
    }

    /**
     * Posts credit note CN-1 for invoice SR-1 against the sale and return, with the given refund,
     * a zero discount and cash. The date has no zone offset, matching CreditRequest's
     * LocalDateTime. It expects the given status and returns the response.
     */
    private JsonNode creditNote(long saleId, long returnId, double refund, int expectedStatus) throws Exception {
        return call(post("/api/credit-notes").content("{\"credit_note_id\":\"CN-1\",\"invoice_id\":\"SR-1\",\"date\":\"2025-01-12T10:00:00\","
                + "\"sales_id\":" + saleId + ",\"sales_return_id\":" + returnId + ",\"reason\":\"refund\",\"refund_amount\":" + refund
                + ",\"discount_amount\":0,\"payment_method\":\"cash\"}"), expectedStatus);
    }

    @Test
    void creditNoteIsCreatedFoundAndListedByReturn() throws Exception {
        outside("view-sales", "create-sales");
        expectStockBack(1);
        long saleId = pharmacySale("P1", 2, "");
        long returnId = returnOne(saleId, 1, 201).at("/data/id").asLong();

        JsonNode note = creditNote(saleId, returnId, 10.0, 201).get("data");
        // The credit amount is the return's total of 10.50, not the 10.00 refunded.
        assertThat(note.get("credit_amount").asDouble()).isEqualTo(10.5);
        long noteId = note.get("id").asLong();

        JsonNode view = call(get("/api/credit-notes/" + noteId), 200).get("data");
        assertThat(view.get("refund_amount").asDouble()).isEqualTo(10.0);
        // The view gives the stored date back as 2025-01-12T10:00, with no seconds part.
        assertThat(view.get("date").asText()).isEqualTo("2025-01-12T10:00");
        // An id 1000 past the created one does not exist and yields 404 with this message.
        assertThat(call(get("/api/credit-notes/" + (noteId + 1000)), 404).at("/meta/details").asText()).isEqualTo("Credit note not found");

        assertThat(call(get("/api/credit-notes?sales_return_id=" + returnId), 200).at("/data/items/0/id").asLong()).isEqualTo(noteId);
        // The list filters by sales_return_id, so an unknown return id gives a total of zero.
        assertThat(call(get("/api/credit-notes?sales_return_id=" + (returnId + 1000)), 200).at("/data/pagination/total").asInt()).isZero();
    }

    @Test
    void refundsBeyondTheReturnTotalAreRefused() throws Exception {
        outside("view-sales", "create-sales");
        expectStockBack(1);
        long saleId = pharmacySale("P1", 2, "");
        long returnId = returnOne(saleId, 1, 201).at("/data/id").asLong();
        creditNote(saleId, returnId, 10.0, 201);

        // 10.00 of the return's 10.50 is refunded already
        assertThat(creditNote(saleId, returnId, 1.0, 400).at("/meta/details").asText())
                .isEqualTo("Credit amount is already refunded. Not able to create credit note!");
        // 10.00 + 0.50 reaches the 10.50 total exactly and is accepted, so the cap allows refunds
        // equal to the return total; the earlier 1.00 would have made 11.00.
        creditNote(saleId, returnId, 0.5, 201);
    }
}
