/*
 * Runs purchase-service tests with the real web, service and data layers, while every call through
 * the shared RestTemplate is stubbed. Before each test, outsideServices binds a fresh mock server
 * and registers one reusable answer per URL prefix. The answers are fixed JSON, a product built
 * from the requested id, recorders for stock bodies, and forwarders that replay the service's
 * calls to itself through MockMvc. Tests build requests with as or authed, run them on mvc and
 * read the replies with body.
 */
package com.prilelor.erp.purchase;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseCreator;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * Real controllers, services and repositories against MariaDB (erp_purchase_test). Every outside
 * call of the shared RestTemplate is answered here; the self-calls (grn.api, purchase.get.api) are
 * answered by this service's own endpoints through MockMvc.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class PurchaseTestBase {

    /** u1 of tenant t1 holds every purchase permission; u2 only view-product. */
    static final String TOKEN = token("u1", "t1");
    /**
     * Same tenant as TOKEN, so a test using it differs only in the permissions that the u2 answer
     * in outsideServices returns.
     */
    static final String WEAK_TOKEN = token("u2", "t1");

    @Autowired MockMvc mvc;
    @Autowired RestTemplate restTemplate;
    @Autowired ObjectMapper json;

    /** Bodies posted to inventory's add.stock.api and reduce.stock.api. */
    final List<Map<String, Object>> addedStock = new CopyOnWriteArrayList<>();
    /**
     * Both lists start empty in each test, since JUnit creates a new test instance for each test
     * method by default, and recordInto appends bodies in the order they arrive.
     */
    final List<Map<String, Object>> reducedStock = new CopyOnWriteArrayList<>();

    /**
     * Joins three dot-separated parts: the unpadded URL-safe Base64 of a fixed HS256 header, the
     * same encoding of a payload with user_id and tenant_name, and the literal sig. For
     * token("u1","t1") the payload is {"user_id":"u1","tenant_name":"t1"}.
     */
    static String token(String user, String tenant) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"user_id\":\"" + user + "\",\"tenant_name\":\"" + tenant + "\"}";
        return b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    @BeforeEach
    void outsideServices() {
        // Order is ignored so the service may call these endpoints in any sequence, and building a
        // new server for each test drops the previous test's expectations.
        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        answer(server, HttpMethod.GET, "http://localhost:8090/api/user-permissions/u1", json(
                "{\"data\":[{\"roleName\":\"buyer\",\"permissions\":[\"view-purchase\",\"create-purchase\","
                        + "\"update-purchase\",\"delete-purchase\",\"view-sales\"]}]}"));
        answer(server, HttpMethod.GET, "http://localhost:8090/api/user-permissions/u2",
                json("{\"data\":[{\"roleName\":\"clerk\",\"permissions\":[\"view-product\"]}]}"));
        answer(server, HttpMethod.POST, "http://localhost:8090/api/logs", json("{}"));
        answer(server, HttpMethod.GET, "http://localhost:8090/api/organization",
                json("{\"status\":\"Success\",\"data\":{\"organization_name\":\"Demo Pharmacy\"}}"));
        // Takes the product id from the query, so a request with product_id=7 gets an item named
        // Product 7, with tax rate 12, purchase price 10 and selling price 15.
        answer(server, HttpMethod.GET, "http://localhost:8085/api/products?product_id=", request -> {
            String id = request.getURI().getQuery().replace("product_id=", "");
            return json("{\"data\":{\"items\":[{\"name\":\"Product " + id + "\",\"brand_name\":\"B\",\"tax_rate\":12.0,"
                    + "\"purchase_price\":10.0,\"selling_price\":15.0,\"hsn_code\":\"3004\"}]}}").createResponse(request);
        });
        answer(server, HttpMethod.POST, "http://localhost:8081/api/stock/add", recordInto(addedStock));
        answer(server, HttpMethod.POST, "http://localhost:8081/api/stock/reduce", recordInto(reducedStock));
        answer(server, HttpMethod.GET, "http://localhost:8086/api/grn?purchase_order_id=", selfCall());
        answer(server, HttpMethod.GET, "http://localhost:8086/api/purchases/", selfCall());
    }

    private static void answer(MockRestServiceServer server, HttpMethod httpMethod, String url, ResponseCreator creator) {
        // Prefix matching with manyTimes lets one expectation answer every call to that path
        // during a test, including calls with different ids or query values.
        server.expect(ExpectedCount.manyTimes(), requestTo(startsWith(url))).andExpect(method(httpMethod)).andRespond(creator);
    }

    private static ResponseCreator json(String body) {
        return withSuccess(body, MediaType.APPLICATION_JSON);
    }

    private ResponseCreator recordInto(List<Map<String, Object>> bodies) {
        return request -> {
            // The cast holds because the mock server hands its own request type to response
            // creators; the JSON body is parsed into a Map and stored before the fixed success
            // reply is built.
            bodies.add(json.readValue(((MockClientHttpRequest) request).getBodyAsString(), Map.class));
            return json("{\"status\":\"success\"}").createResponse(request);
        };
    }

    /** Forwards a call this service makes to itself to its own endpoint, with the same token. */
    private ResponseCreator selfCall() {
        return request -> {
            try {
                // Passes the full URI, query included, and copies the caller's Authorization
                // header so the endpoint checks the same user. The caller always receives a 200
                // JSON response carrying that body, whatever status the endpoint set.
                String body = mvc.perform(get(request.getURI())
                                .header(HttpHeaders.AUTHORIZATION, request.getHeaders().getFirst(HttpHeaders.AUTHORIZATION)))
                        .andReturn().getResponse().getContentAsString();
                return json(body).createResponse(request);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    MockHttpServletRequestBuilder as(String token, MockHttpServletRequestBuilder builder) {
        return builder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token).contentType(MediaType.APPLICATION_JSON);
    }

    MockHttpServletRequestBuilder authed(MockHttpServletRequestBuilder builder) {
        return as(TOKEN, builder);
    }

    JsonNode body(org.springframework.test.web.servlet.ResultActions result) throws Exception {
        return json.readTree(result.andReturn().getResponse().getContentAsString());
    }
}
