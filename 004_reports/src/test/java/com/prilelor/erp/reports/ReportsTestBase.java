/*
 * Builds a shared fixture for report and KPI endpoint tests. A small HTTP server is started while
 * test properties are resolved. The four test databases are seeded once, behind a static flag.
 * Before each test, a fresh MockRestServiceServer is bound to the RestTemplate bean and grants
 * both report permissions. Subclasses send requests through report or kpi, which attach TOKEN so
 * its user and tenant match what the mocked permission and log calls check.
 */
package com.prilelor.erp.reports;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.client.RestTemplate;

/**
 * Loads sql/*.sql into reports' four test databases once, answers the permission, logger and
 * encounter calls through the RestTemplate bean, and serves one FHIR practitioner (D1) for the
 * revenue report's own RestTemplate.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ReportsTestBase {

    /**
     * The middle segment is the base64url form of a JSON payload with user_id u1 and tenant_name
     * t1, built at class load; the first segment is fixed and the last is the literal "sig".
     */
    static final String TOKEN = "Bearer eyJhbGciOiJIUzI1NiJ9."
            + Base64.getUrlEncoder().withoutPadding().encodeToString(
                    "{\"user_id\":\"u1\",\"tenant_name\":\"t1\"}".getBytes(StandardCharsets.UTF_8)) + ".sig";

    /**
     * Static, so it is shared by every subclass and the scripts run before the first test only.
     */
    private static boolean loaded;

    @Autowired
    MockMvc mockMvc;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    ApplicationContext context;

    /**
     * Runs before the application context is created, so the server is started here, where its
     * chosen port can still be fed into the properties.
     */
    @DynamicPropertySource
    static void fhirServer(DynamicPropertyRegistry registry) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // HttpServer matches contexts by path prefix; the path carries tenant t1, the tenant in
        // TOKEN.
        server.createContext("/fhir/t1/Practitioner/D1", exchange -> {
            byte[] body = "{\"resourceType\":\"Practitioner\",\"id\":\"D1\",\"name\":[{\"given\":[\"John\"],\"family\":\"Smith\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Headers must be sent before the body is written; body.length fixes the
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With the trailing slash, this base URL plus t1/Practitioner/D1 reaches the handler
        // above.
        registry.add("ehr.host.api", () -> "http://localhost:" + server.getAddress().getPort() + "/fhir/");
    }

    @BeforeEach
    void loadDataAndMockServices() {
        // If a script throws, loaded stays false and the next test runs all four again.
        if (!loaded) {
            for (String db : new String[] {"inventory", "product", "purchase", "sales"}) {
                // Each script pairs with a bean by name, for example sql/sales.sql runs against
                // salesDataSource.
                new ResourceDatabasePopulator(new ClassPathResource("sql/" + db + ".sql"))
                        .execute(context.getBean(db + "DataSource", DataSource.class));
            }
            loaded = true;
        }
        // A test needing fewer permissions can call mockServices again, which rebinds the
        // RestTemplate and drops these expectations.
        mockServices("create-report", "view-report");
    }

    void mockServices(String... permissions) {
        // bindTo swaps the RestTemplate's request factory, so each call replaces the previous mock
        // server; ignoreExpectOrder lets the three kinds of call arrive in any order.
        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        // For ("create-report", "view-report") this gives one role r with those two permissions;
        // with no arguments the list is [""], a single empty permission.
        String roles = "{\"data\":[{\"roleName\":\"r\",\"permissions\":[\"" + String.join("\",\"", permissions) + "\"]}]}";
        // Nothing here calls verify, so an unused expectation does not fail a test, but a
        // permission call without exactly TOKEN does.
        server.expect(ExpectedCount.manyTimes(), requestTo("http://localhost:8090/api/user-permissions/u1"))
                .andExpect(method(HttpMethod.GET)).andExpect(header("Authorization", TOKEN)).andRespond(withSuccess(roles, MediaType.APPLICATION_JSON));
        // Log posts must name service reports and tenant t1 in their JSON body or the mock rejects
        // them.
        server.expect(ExpectedCount.manyTimes(), requestTo("http://localhost:8090/api/logs"))
                .andExpect(method(HttpMethod.POST)).andExpect(jsonPath("$.service").value("reports"))
                .andExpect(jsonPath("$.tenant").value("t1")).andRespond(withStatus(HttpStatus.CREATED));
        server.expect(ExpectedCount.manyTimes(), requestTo(startsWith("http://localhost:8090/api/encounters/")))
                .andRespond(withSuccess("{\"status\":\"Success\",\"data\":{\"patient_name\":\"Asha Rao\",\"class_name\":\"OPD\","
                        + "\"practitioner_name\":\"Dr John Smith\"}}", MediaType.APPLICATION_JSON));
    }

    /** A report for January 2025 with the given conditions (JSON array), page 0 of 20. */
    ResultActions report(String path, String reportType, String conditions) throws Exception {
        return report(path, reportType, conditions, 20);
    }

    ResultActions report(String path, String reportType, String conditions, int size) throws Exception {
        // conditions is pasted in unquoted, so it must already be JSON array text such as "[]".
        String body = "{\"startDate\":\"2025-01-01\",\"endDate\":\"2025-01-31\",\"page\":0,\"size\":" + size + ",\"conditions\":" + conditions + "}";
        return mockMvc.perform(post("/api/reports/" + path).param("reportType", reportType).header("Authorization", TOKEN)
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    ResultActions kpi(String path) throws Exception {
        // KPI ranges travel as hyphenated query parameters, not a JSON body, over the same January
        // 2025 range.
        return mockMvc.perform(get("/api/kpi/" + path).param("start-date", "2025-01-01").param("end-date", "2025-01-31")
                .header("Authorization", TOKEN));
    }
}
