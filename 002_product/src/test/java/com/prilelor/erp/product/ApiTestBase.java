/*
 * Shared setup for the product module's API tests: a full Spring context driven through MockMvc, a
 * random tenant per test instance, and a mock server on the RestTemplate that answers the
 * permission, log, user, practitioner and location calls. Before each test the no-argument
 * outsideServices grants all four product permissions; a test can call the overload again to
 * rebind with fewer. auth adds a bearer token from which JwtUtils reads user u1 and this tenant,
 * and read and id pull values out of response JSON.
 */
package com.prilelor.erp.product;

import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * Each test runs as user u1 of its own tenant; the outside services are answered by a mock server
 * on the module's RestTemplate, and every log entry must name the product service.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ApiTestBase {
    static final String OUTSIDE = "http://localhost:8090/api/";
    /**
     * The inside of a JSON array, spliced into the role's permissions list, so every guarded
     * product call is granted; PermissionHelper matches names exactly and case-sensitively.
     */
    static final String ALL = "\"view-product\",\"create-product\",\"update-product\",\"delete-product\"";

    @Autowired
    MockMvc mvc;
    @Autowired
    RestTemplate restTemplate;

    /**
     * JUnit builds a new instance for each test method, so each test gets its own tenant and list
     * totals count only the rows that test created.
     */
    final String tenant = "t-" + UUID.randomUUID().toString().substring(0, 8);

    @BeforeEach
    void outsideServices() {
        outsideServices(ALL);
    }

    void outsideServices(String permissions) {
        // ignoreExpectOrder together with manyTimes lets each stubbed URL be called any number of
        // times in any order; binding swaps the RestTemplate's request factory, so a later call
        // rebinds it with new answers.
        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        // One role whose permissions list is the argument; PermissionHelper merges the lists of
        // all roles, so this list alone decides what u1 may do.
        server.expect(manyTimes(), requestTo(OUTSIDE + "user-permissions/u1"))
                .andRespond(withSuccess("{\"data\":[{\"roleName\":\"x\",\"permissions\":[" + permissions + "]}]}", MediaType.APPLICATION_JSON));
        // Log posts are checked as well as answered: a body whose service is not product or whose
        // tenant differs from this test's fails the expectation.
        server.expect(manyTimes(), requestTo(OUTSIDE + "logs")).andExpect(method(HttpMethod.POST))
                .andExpect(jsonPath("$.service").value("product")).andExpect(jsonPath("$.tenant").value(tenant))
                .andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
        // First and last name here become "A B" wherever the service shows who created a record.
        server.expect(manyTimes(), requestTo(OUTSIDE + "users/u1"))
                .andRespond(withSuccess("{\"status\":\"Success\",\"data\":{\"firstName\":\"A\",\"lastName\":\"B\"}}", MediaType.APPLICATION_JSON));
        // Title, first and last name are joined into "Dr A B" in fee lists.
        server.expect(manyTimes(), requestTo(OUTSIDE + "practitioners/p1"))
                .andRespond(withSuccess("{\"status\":\"Success\",\"data\":{\"title\":\"Dr\",\"first_name\":\"A\",\"last_name\":\"B\"}}", MediaType.APPLICATION_JSON));
        server.expect(manyTimes(), requestTo(OUTSIDE + "locations/l1"))
                .andRespond(withSuccess("{\"status\":\"Success\",\"data\":{\"name\":\"R1\"}}", MediaType.APPLICATION_JSON));
    }

    /** An unsigned-looking token whose payload holds user_id u1 and this test's tenant. */
    MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder request) {
        // JwtUtils only base64url-decodes the middle segment and reads user_id and tenant_name;
        // the first and last segments are never checked.
        String payload = "{\"user_id\":\"u1\",\"tenant_name\":\"" + tenant + "\"}";
        String token = "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".sig";
        // Because the header is present, the IP bypass in JwtRequestUtils never applies, so the
        // tenant always comes from this token.
        return request.header("Authorization", "Bearer " + token);
    }

    static MockMultipartFile png(String part, String name) {
        // The content is "png-" plus the file name, e.g. "png-logo.png", so a test can compare
        // downloaded bytes with the upload; part is the multipart field name.
        return new MockMultipartFile(part, name, "image/png", ("png-" + name).getBytes());
    }

    static <T> T read(ResultActions result, String path) throws Exception {
        // The result type is inferred at the call site, so a value of another JSON type fails
        // there with a ClassCastException.
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }

    static long id(ResultActions result) throws Exception {
        // JsonPath gives Integer for small numbers and Long for large ones, so the value goes
        // through Number; e.g. 7 becomes 7L.
        return ((Number) read(result, "$.data.id")).longValue();
    }
}
