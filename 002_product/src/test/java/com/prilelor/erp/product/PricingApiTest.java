/*
 * Tax, fee and coupon endpoints are tested through create, list, fetch, update and delete, each
 * under the test's own tenant. Duplicate fees and duplicate coupon codes are refused with 400 and
 * a message in meta.details. Fee lists and details are filled in from the stubbed user,
 * practitioner and location services, and tax and coupon numbers must come back as decimals,
 * because other services read them as Double.
 */
package com.prilelor.erp.product;

import static org.hamcrest.Matchers.instanceOf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/** Tax, fees and coupons. */
class PricingApiTest extends ApiTestBase {

    @Test
    void taxIsSplitListedFetchedUpdatedAndDeleted() throws Exception {
        // A GST rate of 18 split in two gives 18 / 2 = 9.0 each for CGST and SGST.
        long id = id(mvc.perform(auth(post("/api/tax").param("type", "GST").param("rate", "18").param("isSplit", "true")))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.data.gst_breakdown.cgst_rate").value(9.0))
                .andExpect(jsonPath("$.data.gst_breakdown.sgst_rate").value(9.0)));

        // The rate must come back as a decimal so JsonPath yields a Double; the lower-case "gst"
        // still finds "GST".
        mvc.perform(auth(get("/api/tax").param("search", "gst"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items[0].rate", instanceOf(Double.class)));
        mvc.perform(auth(get("/api/tax/{id}", id))).andExpect(status().isOk())
                .andExpect(jsonPath("$.meta.details").value("Tax retrieved successfully"));
        // Updating the rate to 12 recomputes the split to 12 / 2 = 6.0.
        mvc.perform(auth(put("/api/tax/{id}", id).param("type", "GST").param("rate", "12").param("isSplit", "true")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.gst_breakdown.sgst_rate").value(6.0));

        mvc.perform(auth(delete("/api/tax/{id}", id))).andExpect(status().isOk());
        mvc.perform(auth(get("/api/tax/{id}", id))).andExpect(status().isNotFound());
    }

    @Test
    void feeIsCreatedListedFetchedAndUpdatedAndAnIdenticalFeeIsRefused() throws Exception {
        // A VAT tax without isSplit, used only as the fee's tax; its status is not checked.
        long tax = id(mvc.perform(auth(post("/api/tax").param("type", "VAT").param("rate", "5"))));
        // Field names and values alternate and the loop below reads them in pairs; the speciality
        // carries the tenant.
        String[] fee = {"practitioner_id", "p1", "speciality", "ENT-" + tenant, "location_id", "l1", "fees_type_id", "f1",
                "fees_type_name", "Consultation", "service_category", "OPD", "measurement", "visit", "rate", "500.00"};
        // The same builder is sent twice, so the second request carries identical values.
        var create = post("/api/fees").param("tax_id", String.valueOf(tax));
        for (int i = 0; i < fee.length; i += 2) {
            create.param(fee[i], fee[i + 1]);
        }
        // The fee response nests the tax as an object with its id.
        long id = id(mvc.perform(auth(create)).andExpect(status().isCreated()).andExpect(jsonPath("$.data.tax.id").value(tax)));
        // An identical second fee is refused with 400.
        mvc.perform(auth(create)).andExpect(status().isBadRequest()).andExpect(jsonPath("$.meta.details").value("Fees already exist"));

        // Practitioner and location names come from the p1 and l1 stubs, and tax_rate from the 5
        // percent VAT tax.
        mvc.perform(auth(get("/api/fees").param("practitioner", "p1"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.pagination.total").value(1))
                .andExpect(jsonPath("$.data.items[0].practitioner_name").value("Dr A B"))
                .andExpect(jsonPath("$.data.items[0].location_name").value("R1"))
                .andExpect(jsonPath("$.data.items[0].tax_rate").value(5.0));
        mvc.perform(auth(get("/api/fees/{id}", id))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.created_by").value("A B"));
        // Only the practitioner and rate are sent; the rate of 650 comes back as given.
        mvc.perform(auth(put("/api/fees/{id}", id).param("practitioner_id", "p1").param("rate", "650")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.rate").value(650));
    }

    @Test
    void couponIsCreatedListedByCodeFetchedUpdatedAndDeletedAndItsCodeIsUniquePerTenant() throws Exception {
        String body = "{\"name\":\"Winter\",\"code\":\"WIN10\",\"start_date\":\"2025-01-01\",\"end_date\":\"2025-12-31\",\"percentage\":10}";
        // The coupon is sent as a JSON body rather than as form parameters.
        long id = id(mvc.perform(auth(post("/api/coupons").contentType(MediaType.APPLICATION_JSON).content(body)))
                .andExpect(status().isCreated()));
        // A second coupon with the same code in the same tenant is refused.
        mvc.perform(auth(post("/api/coupons").contentType(MediaType.APPLICATION_JSON).content(body)))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.meta.details").value("Coupon code already exist"));

        // Sales reads items[0] of this call: dates as yyyy-MM-dd strings, the percentage as a decimal.
        mvc.perform(auth(get("/api/coupons").param("coupon_code", "WIN10"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.pagination.total").value(1))
                .andExpect(jsonPath("$.data.items[0].start_date").value("2025-01-01"))
                .andExpect(jsonPath("$.data.items[0].percentage", instanceOf(Double.class)));
        // A lower-case partial search finds the coupon by "win".
        mvc.perform(auth(get("/api/coupons").param("search", "win"))).andExpect(jsonPath("$.data.items[0].id").value(id));
        mvc.perform(auth(get("/api/coupons/{id}", id))).andExpect(status().isOk()).andExpect(jsonPath("$.data.code").value("WIN10"));
        // Only the name changes; the code stays WIN10, so the coupon's own code does not trip the
        // duplicate check.
        mvc.perform(auth(put("/api/coupons/{id}", id).contentType(MediaType.APPLICATION_JSON).content(body.replace("Winter", "Spring"))))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.name").value("Spring"));

        mvc.perform(auth(delete("/api/coupons/{id}", id))).andExpect(status().isOk());
        // After the delete the coupon can no longer be fetched.
        mvc.perform(auth(get("/api/coupons/{id}", id))).andExpect(status().isNotFound());
    }
}
