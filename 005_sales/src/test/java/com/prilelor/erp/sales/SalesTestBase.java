package com.prilelor.erp.sales;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilelor.erp.sales.repository.CreditRepository;
import com.prilelor.erp.sales.repository.PaymentHistoryRepository;
import com.prilelor.erp.sales.repository.PrescriptionsRepository;
import com.prilelor.erp.sales.repository.SalesRepository;
import com.prilelor.erp.sales.repository.SalesReturnRepository;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * Runs the application against erp_sales_test; every outside call goes to a MockRestServiceServer
 * bound to the RestTemplate bean. The outside answers may be called any number of times.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class SalesTestBase {

    /**
     * Three dot-separated parts: a fixed header, a URL-safe Base64 payload without padding naming
     * user u1 and tenant t1, and a literal signature. JwtUtils reads user and tenant from the
     * payload part.
     */
    static final String TOKEN = "Bearer eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding()
            .encodeToString("{\"user_id\":\"u1\",\"tenant_name\":\"t1\"}".getBytes(StandardCharsets.UTF_8)) + ".sig";

    /**
     * answer matches these as prefixes with startsWith, so any query value appended after "="
     * still matches. REDUCE and ADD are matched exactly by the expectations that use them.
     */
    static final String PRODUCT = "http://localhost:8085/api/products?product_id=";
    static final String COUPON = "http://localhost:8085/api/coupons?coupon_code=";
    static final String INVENTORY = "http://localhost:8081/api/inventories?product_id=";
    static final String REDUCE = "http://localhost:8081/api/stock/reduce";
    static final String ADD = "http://localhost:8081/api/stock/add";
    static final String STANDIN = "http://localhost:8090/api/";

    @Autowired
    MockMvc mvc;
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    SalesRepository salesRepository;
    @Autowired
    PaymentHistoryRepository paymentHistoryRepository;
    @Autowired
    SalesReturnRepository salesReturnRepository;
    @Autowired
    CreditRepository creditRepository;
    @Autowired
    PrescriptionsRepository prescriptionsRepository;

    final ObjectMapper json = new ObjectMapper();
    /**
     * Rebuilt before each test, so expectations registered in one test do not carry into the next.
     */
    MockRestServiceServer server;

    /**
     * Credit notes and returns are deleted before ledger entries and sales, and prescriptions
     * last. ignoreExpectOrder lets the registered answers and expectations match in whatever order
     * the application makes its calls.
     */
    @BeforeEach
    void resetState() {
        creditRepository.deleteAll();
        salesReturnRepository.deleteAll();
        paymentHistoryRepository.deleteAll();
        salesRepository.deleteAll();
        prescriptionsRepository.deleteAll();
        server = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
    }

    void answer(String urlPrefix, String body) {
        // between(0, 1000) makes the answer optional and repeatable, so an unused answer does not
        // fail server.verify.
        server.expect(ExpectedCount.between(0, 1000), requestTo(startsWith(urlPrefix)))
                .andRespond(withSuccess(body, MediaType.APPLICATION_JSON));
    }

    /**
     * Permission answer with the given strings, the logger (for entries labelled "sales"), and the
     * product, coupon and EHR answers.
     */
    void outside(String... permissions) throws Exception {
        // The permissions are written as a JSON array under one role; outside() with no arguments
        // yields an empty array.
        answer(STANDIN + "user-permissions/u1", "{\"data\":[{\"roleName\":\"staff\",\"permissions\":"
                + json.writeValueAsString(permissions) + "}]}");
        // A log post matches only if its service field is "sales", and it is answered with 201 and
        // an empty object.
        server.expect(ExpectedCount.between(0, 1000), requestTo(STANDIN + "logs")).andExpect(jsonPath("$.service").value("sales"))
                .andRespond(withStatus(HttpStatus.CREATED).contentType(MediaType.APPLICATION_JSON).body("{}"));
        // Price 10.00 with 5% tax gives 10.50 a unit, the figure behind most pharmacy totals.
        answer(PRODUCT, "{\"data\":{\"items\":[{\"name\":\"Paracetamol\",\"brand_id\":1,\"brand_name\":\"Acme\","
                + "\"category_id\":2,\"category_name\":\"Tablets\",\"selling_price\":10.0,\"tax_id\":1,\"tax_rate\":5.0}]}}");
        // The coupon runs from yesterday to tomorrow relative to the run date, so SAVE10 is always
        // current during a test.
        answer(COUPON, "{\"data\":{\"items\":[{\"coupon_code\":\"SAVE10\",\"start_date\":\"" + LocalDate.now().minusDays(1)
                + "\",\"end_date\":\"" + LocalDate.now().plusDays(1) + "\",\"percentage\":10.0}]}}");
        // Service rate 50 + 10% tax = 55; the package's final amount is 30 with no tax given.
        answer(STANDIN + "services/", "{\"status\":\"Success\",\"data\":{\"service_name\":\"Consultation\",\"rate\":50,\"tax_id\":3,\"tax_rate\":10}}");
        answer(STANDIN + "packages/", "{\"status\":\"Success\",\"data\":{\"package_name\":\"Checkup\",\"final_amount\":30}}");
        // The single room has id 5 at location L1 with a bed rate of 20 and 0% tax, so two days
        // cost 40.
        answer(STANDIN + "rooms", "{\"status\":\"Success\",\"data\":{\"items\":[{\"id\":5,\"location_id\":\"L1\","
                + "\"room_name\":\"General Ward\",\"room_number\":\"101\",\"bed_rate\":20,\"tax_id\":2,\"tax_rate\":0}]}}");
        // These patient fields are the ones invoices and receipts read, such as mrn_no, name and
        // mobile.
        answer(STANDIN + "patients/", "{\"status\":\"Success\",\"data\":{\"mrn_no\":\"MRN-1\",\"name\":\"Ravi Kumar\","
                + "\"patient_name\":\"Ravi Kumar\",\"mobile\":\"9876543210\",\"gender\":\"male\",\"contact_city\":\"Pune\"}}");
        answer(STANDIN + "encounters/", "{\"status\":\"Success\",\"data\":{\"patient_name\":\"Ravi Kumar\",\"practitioner_name\":\"Dr Rao\"}}");
        answer(STANDIN + "organization", "{\"status\":\"Success\",\"data\":{\"organization_name\":\"City Hospital\",\"tenant_name\":\"t1\"}}");
    }

    /**
     * Any inventory lookup, whatever the product id, answers product 17 with the given total
     * quantity and 10.00 at 5% tax.
     */
    void stock(int available) {
        answer(INVENTORY, "{\"data\":{\"items\":[{\"product_id\":17,\"total_quantity\":" + available
                + ",\"product_name\":\"Paracetamol\",\"unit_price\":10.0,\"tax_rate\":5.0,\"tax_id\":1}]}}");
    }

    /** Inventory must be asked once to take exactly this quantity for a sale; it answers one batch B1. */
    void expectReduce(int quantity) {
        // Exactly one POST to REDUCE is required, with product 17, the given quantity and reason
        // SALES. It answers a single batch B1 holding the whole quantity.
        server.expect(ExpectedCount.once(), requestTo(REDUCE)).andExpect(method(HttpMethod.POST))
                .andExpect(jsonPath("$.product_id").value("17")).andExpect(jsonPath("$.quantity").value(quantity))
                .andExpect(jsonPath("$.reason").value("SALES"))
                .andRespond(withSuccess("{\"status\":\"success\",\"data\":[{\"product_id\":17,\"quantity\":" + quantity
                        + ",\"batch_code\":\"B1\"}]}", MediaType.APPLICATION_JSON));
    }

    MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder request) {
        return request.header(HttpHeaders.AUTHORIZATION, TOKEN).contentType(MediaType.APPLICATION_JSON);
    }

    JsonNode call(MockHttpServletRequestBuilder request, int expectedStatus) throws Exception {
        // The status check runs before parsing, so a wrong status fails the test with the actual
        // status rather than a parse error.
        String body = mvc.perform(auth(request)).andExpect(status().is(expectedStatus)).andReturn().getResponse()
                .getContentAsString();
        return json.readTree(body);
    }

    /** A cash pharmacy sale of product 17 (10.00 + 5% tax a unit), fully paid. */
    long pharmacySale(String patientId, int quantity, String extra) throws Exception {
        // Registers stock and a reduce of the given quantity, so each call needs one reduce call
        // to happen. amount_paid is 10.5 x quantity, e.g. 21.0 for two. extra is spliced after
        // amount_paid and must start with a comma.
        stock(10);
        expectReduce(quantity);
        String body = "{\"patient_id\":\"" + patientId + "\",\"encounter_id\":\"E1\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"PAID\",\"payment_method\":\"cash\",\"amount_paid\":" + (10.5 * quantity) + extra
                + ",\"sales_items\":[{\"type\":\"product\",\"product_id\":\"17\",\"quantity\":" + quantity + "}]}";
        return call(post("/api/sales").content(body), 201).at("/data/id").asLong();
    }

    /** An unpaid hospital sale with one consultation (50.00 + 10% tax). */
    long serviceSale(String patientId, String extra) throws Exception {
        // Registers nothing with the mock server: service prices come from the answers set by
        // outside(). extra must start with a comma, and the sale totals 55.00, all due.
        String body = "{\"patient_id\":\"" + patientId + "\",\"encounter_id\":\"E2\",\"date\":\"2025-01-10T10:00:00Z\","
                + "\"payment_status\":\"UNPAID\",\"payment_method\":\"cash\"" + extra
                + ",\"sales_items\":[{\"type\":\"service\",\"product_id\":\"9\",\"quantity\":1}]}";
        return call(post("/api/sales").content(body), 201).at("/data/id").asLong();
    }
}
