/*
 * Gives every test the same starting point: emptied repositories, a mock server bound to the
 * application's RestTemplate that answers the permission, log and catalogue calls, and two login
 * tokens for tenant t1. Tests seed rows through the inventory and batch helpers and read results
 * back through quantityOf and totalOf, which query the database rather than entities held in
 * memory.
 */
package com.prilelor.erp.inventory;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.prilelor.erp.inventory.model.Batch;
import com.prilelor.erp.inventory.model.Inventory;
import com.prilelor.erp.inventory.repository.BatchRepository;
import com.prilelor.erp.inventory.repository.InventoryRepository;
import com.prilelor.erp.inventory.repository.StockRepository;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.client.RestTemplate;

/** Shared set-up: empty tables, outside calls answered by a mock server, login tokens. */
@SpringBootTest
@AutoConfigureMockMvc
abstract class InventoryTestBase {

    /**
     * Both users belong to t1. The permission answers below give u1 view-inventory and u2 only
     * view-product, so VIEWER is the caller that gets refused.
     */
    static final String ADMIN = token("u1", "t1");
    static final String VIEWER = token("u2", "t1");

    @Autowired MockMvc mvc;
    @Autowired RestTemplate restTemplate;
    @Autowired InventoryRepository inventoryRepository;
    @Autowired BatchRepository batchRepository;
    @Autowired StockRepository stockRepository;

    MockRestServiceServer server;

    /**
     * Builds a three-part token whose second part is the claims JSON in unpadded base64url;
     * JwtUtils decodes only that part, and Java's URL decoder accepts it without padding.
     */
    static String token(String userId, String tenant) {
        String payload = "{\"user_id\":\"" + userId + "\",\"tenant_name\":\"" + tenant + "\"}";
        return "Bearer eyJhbGciOiJIUzI1NiJ9."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + ".sig";
    }

    @BeforeEach
    void resetDataAndMocks() {
        // Movement rows are deleted first, then batches, then totals, so each test starts with
        // empty tables.
        stockRepository.deleteAll();
        batchRepository.deleteAll();
        inventoryRepository.deleteAll();
        // Binding replaces the RestTemplate's request factory, so every outgoing call reaches this
        // mock; ignoreExpectOrder lets the calls arrive in any order.
        server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        answer(HttpMethod.GET, "http://localhost:8090/api/user-permissions/u1",
                "{\"data\":[{\"roleName\":\"admin\",\"permissions\":[\"view-product\",\"view-inventory\"]}]}");
        answer(HttpMethod.GET, "http://localhost:8090/api/user-permissions/u2",
                "{\"data\":[{\"roleName\":\"viewer\",\"permissions\":[\"view-product\"]}]}");
        // Log posts also have their body checked, so a post whose service field is not inventory
        // fails the request match.
        server.expect(ExpectedCount.manyTimes(), requestTo("http://localhost:8090/api/logs"))
                .andExpect(method(HttpMethod.POST)).andExpect(jsonPath("$.service").value("inventory"))
                .andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
        // Catalogue page 1 holds products 1 and 2, with brands 10 and 11: two items, well under
        // the page size of 1000.
        answer(HttpMethod.GET, "http://localhost:8085/api/products?page=1&size=1000", "{\"data\":{\"items\":["
                + "{\"id\":1,\"name\":\"Paracetamol\",\"brand_id\":10,\"brand_name\":\"Acme\",\"category_id\":5,"
                + "\"category_name\":\"Tablets\",\"selling_price\":2.5,\"tax_id\":1,\"tax_rate\":5.0,\"hsn_code\":\"3004\"},"
                + "{\"id\":2,\"name\":\"Ibuprofen\",\"brand_id\":11,\"brand_name\":\"Bolt\",\"category_id\":5,"
                + "\"category_name\":\"Tablets\",\"selling_price\":3.0,\"tax_id\":1,\"tax_rate\":5.0,\"hsn_code\":\"3004\"}]}}");
        // Single-product lookup that serves product 1's detail request.
        answer(HttpMethod.GET, "http://localhost:8085/api/products/1", "{\"data\":{\"name\":\"Paracetamol\","
                + "\"brand_id\":10,\"brand_name\":\"Acme\",\"category_id\":5,\"category_name\":\"Tablets\","
                + "\"selling_price\":2.5,\"tax_id\":1,\"tax_rate\":5.0,\"hsn_code\":\"3004\"}}");
    }

    void answer(HttpMethod httpMethod, String url, String json) {
        // manyTimes lets the same URL be answered on every call instead of only once.
        server.expect(ExpectedCount.manyTimes(), requestTo(url)).andExpect(method(httpMethod))
                .andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
    }

    /**
     * Saves a total row straight to the repository for the given tenant, without going through the
     * endpoints.
     */
    Inventory inventory(long productId, int total, String tenant) {
        Inventory inventory = new Inventory();
        inventory.setProduct_id(productId);
        inventory.setTotal_quantity(total);
        inventory.setTenant(tenant);
        return inventoryRepository.save(inventory);
    }

    /**
     * Every batch goes to tenant t1 with no manufacture date; only the expiry order matters to the
     * reduce tests.
     */
    Batch batch(long productId, String code, LocalDate expiry, int quantity) {
        Batch batch = new Batch();
        batch.setProduct_id(productId);
        batch.setBatch_code(code);
        batch.setExpiry_date(expiry);
        batch.setQuantity(quantity);
        batch.setTenant("t1");
        return batchRepository.save(batch);
    }

    int quantityOf(Batch batch) {
        // Reloads by id, so the value reflects what the request wrote; orElseThrow fails the test
        // if the row is gone.
        return batchRepository.findById(batch.getId()).orElseThrow().getQuantity();
    }

    int totalOf(long productId) {
        // Looks only at t1; a missing row throws and fails the test.
        return inventoryRepository.findByProductIdAndTenant(productId, "t1").orElseThrow().getTotal_quantity();
    }
}
