/*
 * Tests the read endpoints against the permission, log and catalogue answers mocked in the shared
 * base. The cases cover the tenant stock list joined with catalogue details, one product's
 * batches, and the login-free tenant totals.
 */
package com.prilelor.erp.inventory;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The read jobs: stock list, one product's batches, public tenant totals. */
class InventoryJobsTest extends InventoryTestBase {

    @Test
    void listsTenantStockJoinedWithProductsFilteredAndClamped() throws Exception {
        // Two rows belong to the caller's tenant t1 and one to t2; only t1's rows may appear.
        inventory(1, 12, "t1");
        inventory(2, 7, "t1");
        inventory(1, 99, "t2");

        // brand_id 10 matches only product 1, giving one item on one page; a request for page 5
        // still reports current_page 0, and name and unit_price come from the catalogue's name and
        // selling_price.
        mvc.perform(get("/api/inventories").param("brand_id", "10").param("page", "5").header("Authorization", ADMIN))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items", hasSize(1)))
                .andExpect(jsonPath("$.data.items[0].product_id").value(1))
                .andExpect(jsonPath("$.data.items[0].total_quantity").value(12))
                .andExpect(jsonPath("$.data.items[0].product_name").value("Paracetamol"))
                .andExpect(jsonPath("$.data.items[0].unit_price").value(2.5))
                .andExpect(jsonPath("$.data.pagination.total").value(1))
                .andExpect(jsonPath("$.data.pagination.current_page").value(0));

        // The lowercase term picks out product 2 by its capitalised name, so the search does not
        // depend on case.
        mvc.perform(get("/api/inventories").param("search", "ibu").header("Authorization", ADMIN))
                .andExpect(jsonPath("$.data.items", hasSize(1)))
                .andExpect(jsonPath("$.data.items[0].product_id").value(2));
    }

    @Test
    void listsStockOfProductsBeyondTheFirstCataloguePage() throws Exception {
        inventory(1, 12, "t1");
        // Builds exactly 1000 catalogue entries, ids 2 to 1001: a full page of size 1000 that
        // lacks product 1.
        StringBuilder firstPage = new StringBuilder();
        for (int id = 2; id <= 1001; id++) {
            firstPage.append(id == 2 ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"P").append(id).append("\"}");
        }
        // reset drops the base set-up's expectations so these answers replace them; permissions
        // and logging are declared again, this time with only view-inventory for u1.
        server.reset();
        answer(HttpMethod.GET, "http://localhost:8090/api/user-permissions/u1",
                "{\"data\":[{\"roleName\":\"admin\",\"permissions\":[\"view-inventory\"]}]}");
        answer(HttpMethod.POST, "http://localhost:8090/api/logs", "{}");
        answer(HttpMethod.GET, "http://localhost:8085/api/products?page=1&size=1000", "{\"data\":{\"items\":[" + firstPage + "]}}");
        // Product 1 appears only on page 2, so the listing has to fetch the next catalogue page
        // after a full one to name it.
        answer(HttpMethod.GET, "http://localhost:8085/api/products?page=2&size=1000",
                "{\"data\":{\"items\":[{\"id\":1,\"name\":\"Paracetamol\"}]}}");

        mvc.perform(get("/api/inventories").header("Authorization", ADMIN))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items", hasSize(1)))
                .andExpect(jsonPath("$.data.items[0].product_name").value("Paracetamol"))
                .andExpect(jsonPath("$.data.pagination.total").value(1));
    }

    @Test
    void listsOneProductsBatchesWithProductDetails() throws Exception {
        // Two batches belong to product 1 and one to product 2; the detail request must return
        // only product 1's two.
        batch(1, "B1", LocalDate.parse("2026-03-01"), 4);
        batch(1, "B2", LocalDate.parse("2027-03-01"), 6);
        batch(2, "X1", LocalDate.parse("2026-01-01"), 1);

        // Each batch's own quantity comes back as total_quantity, and the product name comes from
        // the single-product catalogue call.
        mvc.perform(get("/api/inventories/1").header("Authorization", ADMIN))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items", hasSize(2)))
                .andExpect(jsonPath("$.data.items[?(@.batch_code == 'B1')].expiry_date").value("2026-03-01"))
                .andExpect(jsonPath("$.data.items[?(@.batch_code == 'B1')].total_quantity").value(4))
                .andExpect(jsonPath("$.data.items[0].product_name").value("Paracetamol"));
    }

    @Test
    void publicTotalsNeedNoLoginAndKeepToTheTenant() throws Exception {
        inventory(1, 12, "t1");
        inventory(1, 99, "t2");

        // No Authorization header is sent; the tenant parameter alone selects t1's total of 12 and
        // leaves out t2's 99.
        mvc.perform(get("/api/public/inventories").param("tenant", "t1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.items[0].product_id").value(1))
                .andExpect(jsonPath("$.data.items[0].total_quantity").value(12));
    }
}
