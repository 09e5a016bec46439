/*
 * Drives the add and reduce endpoints end to end and checks the database afterwards. The cases
 * cover how totals, batches and movement rows change, which refusals leave everything untouched,
 * and that a caller without view-inventory is turned away from every endpoint except the public
 * totals.
 */
package com.prilelor.erp.inventory;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.prilelor.erp.inventory.model.Batch;
import com.prilelor.erp.inventory.model.Stock;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/** The write jobs, add and reduce, with their refusals, and the permission guard. */
class StockJobsTest extends InventoryTestBase {

    private ResultActions send(String path, String token, String json) throws Exception {
        // Posts JSON to /api/stock/add or /api/stock/reduce with the given token.
        return mvc.perform(post("/api/stock/" + path).header("Authorization", token)
                .contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void addCreatesThenTopsUpInventoryAndBatchWithInRows() throws Exception {
        // purchase's GRN body, then sales' return body (product_id as a string, no dates)
        send("add", ADMIN, "{\"product_id\":1,\"quantity\":5,\"batch_code\":\"B1\",\"expiry_date\":\"2026-05-01\","
                + "\"manufacture_date\":\"2024-05-01\",\"grn_item_id\":7,\"reason\":\"PURCHASE\"}")
                .andExpect(status().isOk());
        send("add", ADMIN, "{\"product_id\":\"1\",\"quantity\":2,\"batch_code\":\"B1\",\"reason\":\"SALES_RETURN\"}")
                .andExpect(status().isOk());

        // 5 from the first add plus 2 from the second gives 7.
        assertThat(totalOf(1)).isEqualTo(7);
        assertThat(inventoryRepository.findAll().get(0).getCreated_at()).isNotNull();
        List<Batch> batches = batchRepository.findAll();
        // A single batch means the second add found B1 by its code and topped it up to 7; the
        // expiry and goods-received item from the first add survive a body that omits them.
        assertThat(batches).singleElement().satisfies(b -> {
            assertThat(b.getQuantity()).isEqualTo(7);
            assertThat(b.getExpiry_date()).isEqualTo(LocalDate.parse("2026-05-01"));
            assertThat(b.getGrn_item_id()).isEqualTo(7L);
            assertThat(b.getTenant()).isEqualTo("t1");
        });
        // Each add writes one IN row pointing at that batch.
        assertThat(stockRepository.findAll()).hasSize(2).allSatisfy(s -> {
            assertThat(s.getType()).isEqualTo("IN");
            assertThat(s.getBatch_id()).isEqualTo(batches.get(0).getId());
            assertThat(s.getCreated_at()).isNotNull();
        });
    }

    @Test
    void salesReduceTakesEarliestExpiringBatchesFirst() throws Exception {
        // The total of 9 equals the batches' 5 + 3 + 0.
        inventory(1, 9, "t1");
        Batch late = batch(1, "LATE", LocalDate.parse("2027-01-01"), 5);
        Batch early = batch(1, "EARLY", LocalDate.parse("2026-01-01"), 3);
        // This batch expires earliest but is empty, so it gives nothing and does not appear in the
        // response.
        batch(1, "EMPTY", LocalDate.parse("2025-06-01"), 0);

        // A reduce of 6 with no batch code: EARLY gives all 3, then LATE gives the remaining 3,
        // and the response lists each batch taken from.
        send("reduce", ADMIN, "{\"product_id\":\"1\",\"quantity\":6,\"reason\":\"SALES\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[0].batch_code").value("EARLY"))
                .andExpect(jsonPath("$.data[0].quantity").value(3))
                .andExpect(jsonPath("$.data[1].batch_code").value("LATE"))
                .andExpect(jsonPath("$.data[1].quantity").value(3))
                .andExpect(jsonPath("$.data.length()").value(2));

        // EARLY 3 - 3 = 0, LATE 5 - 3 = 2, total 9 - 6 = 3, with one OUT row per batch touched.
        assertThat(quantityOf(early)).isZero();
        assertThat(quantityOf(late)).isEqualTo(2);
        assertThat(totalOf(1)).isEqualTo(3);
        assertThat(stockRepository.findAll()).extracting(Stock::getType).containsExactly("OUT", "OUT");
    }

    @Test
    void namedReasonReducesOnlyTheNamedBatch() throws Exception {
        inventory(1, 9, "t1");
        Batch early = batch(1, "EARLY", LocalDate.parse("2026-01-01"), 3);
        Batch late = batch(1, "LATE", LocalDate.parse("2027-01-01"), 6);

        // PURCHASE_RETURN with a batch code takes all 4 from LATE even though EARLY expires
        // sooner; this path returns an empty list.
        send("reduce", ADMIN, "{\"product_id\":1,\"quantity\":4,\"batch_code\":\"LATE\",\"reason\":\"PURCHASE_RETURN\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.length()").value(0));

        // LATE 6 - 4 = 2, EARLY stays at 3, total 9 - 4 = 5.
        assertThat(quantityOf(late)).isEqualTo(2);
        assertThat(quantityOf(early)).isEqualTo(3);
        assertThat(totalOf(1)).isEqualTo(5);
        assertThat(stockRepository.findAll()).singleElement().satisfies(s -> {
            assertThat(s.getType()).isEqualTo("OUT");
            assertThat(s.getBatch_id()).isEqualTo(late.getId());
        });
    }

    @Test
    void reduceRefusesTooLittleStockAndChangesNothing() throws Exception {
        // The total of 10 exceeds what the batches hold (2 + 2 = 4), so each check can fail on its
        // own.
        inventory(1, 10, "t1");
        Batch a = batch(1, "A", LocalDate.parse("2026-01-01"), 2);
        Batch b = batch(1, "B", LocalDate.parse("2027-01-01"), 2);

        // 6 fits within the total of 10 but not within the 4 held in batches.
        send("reduce", ADMIN, "{\"product_id\":1,\"quantity\":6,\"reason\":\"SALES\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Not enough stock available across all batches!"));
        // Batch A holds 2, fewer than the 3 asked for.
        send("reduce", ADMIN, "{\"product_id\":1,\"quantity\":3,\"batch_code\":\"A\",\"reason\":\"PURCHASE_RETURN\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Insufficient stock in batch for product ID: 1"));
        // 11 exceeds the total of 10; the batches could not cover it either, so getting the
        // total-check message shows that check runs first.
        send("reduce", ADMIN, "{\"product_id\":1,\"quantity\":11,\"reason\":\"SALES\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Insufficient stock for product ID: 1"));

        // None of the three refusals changes the quantities, the total or the movement table.
        assertThat(quantityOf(a)).isEqualTo(2);
        assertThat(quantityOf(b)).isEqualTo(2);
        assertThat(totalOf(1)).isEqualTo(10);
        assertThat(stockRepository.count()).isZero();
    }

    @Test
    void callerWithoutViewInventoryIsRefusedEverywhereButPublic() throws Exception {
        inventory(1, 10, "t1");
        String body = "{\"product_id\":1,\"quantity\":1,\"batch_code\":\"A\",\"reason\":\"PURCHASE\"}";

        // VIEWER lacks view-inventory, so list, detail, add and reduce all answer 403.
        mvc.perform(get("/api/inventories").header("Authorization", VIEWER)).andExpect(status().isForbidden());
        mvc.perform(get("/api/inventories/1").header("Authorization", VIEWER)).andExpect(status().isForbidden());
        send("add", VIEWER, body).andExpect(status().isForbidden());
        send("reduce", VIEWER, body).andExpect(status().isForbidden());
        // With the same token, the public endpoint still answers 200.
        mvc.perform(get("/api/public/inventories").param("tenant", "t1").header("Authorization", VIEWER))
                .andExpect(status().isOk());

        assertThat(totalOf(1)).isEqualTo(10);
        // No batch exists, so the refused add created nothing.
        assertThat(batchRepository.count()).isZero();
    }
}
