/*
 * Drives the purchase HTTP API end to end through MockMvc in four flows: suppliers, purchase
 * orders, goods receipts, and returns with debit notes, plus a check that requests made with
 * WEAK_TOKEN are refused. Each flow builds its own data through createSupplier, createPurchase and
 * receive, using unique names and invoice numbers so that flows sharing one tenant do not disturb
 * each other's searches and counts. Responses are read as JSON through body and jsonPath, and
 * stock movements are checked in the addedStock and reducedStock lists.
 */
package com.prilelor.erp.purchase;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PurchaseJobsTest extends PurchaseTestBase {

    /**
     * Posts a supplier with code "SUP-" plus the name and city Pune, requires 201 Created and
     * returns the new id from /data/id.
     */
    private long createSupplier(String name) throws Exception {
        String body = json.writeValueAsString(Map.of("supplier_id", "SUP-" + name, "supplier_name", name, "city", "Pune"));
        return body(mvc.perform(authed(post("/api/suppliers")).content(body)).andExpect(status().isCreated()))
                .at("/data/id").asLong();
    }

    /**
     * Orders quantity 10 of every given product id; a call with no ids sends an empty item list.
     */
    private long createPurchase(long supplierId, long... productIds) throws Exception {
        List<Map<String, Object>> items = java.util.Arrays.stream(productIds)
                .mapToObj(id -> Map.<String, Object>of("product_id", id, "quantity", 10)).toList();
        String body = json.writeValueAsString(Map.of("supplier_id", supplierId, "date", "2025-01-10T10:00:00Z",
                "status", "pending", "remarks", "monthly order", "purchase_items", items));
        return body(mvc.perform(authed(post("/api/purchases")).content(body)).andExpect(status().isCreated()))
                .at("/data/id").asLong();
    }

    /** lines: product id, quantity, unit price. */
    private org.springframework.test.web.servlet.ResultActions receive(long purchaseId, long supplierId, String invoice,
            Object[]... lines) throws Exception {
        // Each line gets batch code "B-" plus its product id, so product 31 is received as batch
        // B-31, the batch the return test later names.
        List<Map<String, Object>> items = java.util.Arrays.stream(lines).map(l -> Map.<String, Object>of(
                "product_id", l[0], "quantity", l[1], "unit_price", l[2], "batch_code", "B-" + l[0],
                "expiration_date", "2027-01-31", "manufacture_date", "2025-01-01")).toList();
        String body = json.writeValueAsString(Map.of("purchase_order_id", purchaseId, "supplier_id", supplierId,
                "date", "2025-01-12T09:00:00Z", "invoice_number", invoice, "grn_items", items));
        // Returned unchecked, so each caller asserts the status, including the refusals.
        return mvc.perform(authed(post("/api/grn")).content(body));
    }

    /**
     * The first 8 characters of a random UUID, enough to keep names and invoice numbers apart
     * across flows and runs.
     */
    private static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    void suppliers() throws Exception {
        String name = unique("Acme");
        long id = createSupplier(name);

        mvc.perform(authed(get("/api/suppliers/" + id)))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.supplier_name").value(name));
        // Padded with spaces and uppercased, the term must still find exactly this supplier, so
        // the lookup ignores surrounding spaces and case.
        mvc.perform(authed(get("/api/suppliers?search=  " + name.toUpperCase() + " ")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.items.length()").value(1))
                .andExpect(jsonPath("$.data.items[0].id").value(id));
        mvc.perform(authed(get("/api/suppliers?page=1&size=100"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items[0].id").value(id)); // newest first

        String update = json.writeValueAsString(Map.of("supplier_id", "SUP-9", "supplier_name", name + " Ltd"));
        mvc.perform(authed(put("/api/suppliers/" + id)).content(update))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.supplier_name").value(name + " Ltd"));

        // Reads the count first and then expects exactly one more after a new supplier, so the
        // check holds whatever rows the tenant already has.
        int count = body(mvc.perform(authed(get("/api/suppliers/count?tenant=t1"))).andExpect(status().isOk()))
                .at("/data").asInt();
        long other = createSupplier(unique("Beta"));
        mvc.perform(authed(get("/api/suppliers/count?tenant=t1"))).andExpect(jsonPath("$.data").value(count + 1));

        mvc.perform(authed(delete("/api/suppliers/" + other))).andExpect(status().isOk());
        mvc.perform(authed(get("/api/suppliers/" + other))).andExpect(status().isNotFound());

        // refused while an order uses the supplier
        createPurchase(id, 1);
        // 409 Conflict here, whereas deleting an order that has a GRN gives 400 Bad Request.
        mvc.perform(authed(delete("/api/suppliers/" + id))).andExpect(status().isConflict());
    }

    @Test
    void purchaseOrders() throws Exception {
        long supplier = createSupplier(unique("Orders"));
        long id = createPurchase(supplier, 11, 12);

        // Neither supplier_name nor product_name is stored on the order or its items, so the
        // response adds them; product names are expected as "Product " plus the id.
        mvc.perform(authed(get("/api/purchases/" + id))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.supplier_name").exists())
                .andExpect(jsonPath("$.data.purchase_items.length()").value(2))
                .andExpect(jsonPath("$.data.purchase_items[0].product_name").value("Product 11"));

        // A new order has no GRN yet, so it must appear with grn=false and be absent with
        // grn=true.
        JsonNode withoutGrn = body(mvc.perform(authed(get("/api/purchases?grn=false&size=100"))).andExpect(status().isOk()));
        assertThat(withoutGrn.at("/data/items").findValuesAsText("id")).contains(String.valueOf(id));
        JsonNode withGrn = body(mvc.perform(authed(get("/api/purchases?grn=true&size=100"))).andExpect(status().isOk()));
        assertThat(withGrn.at("/data/items").findValues("id")).noneMatch(n -> n.asLong() == id);
        // Uppercase MONTHLY must match the remarks "monthly order"; every order made by
        // createPurchase has those remarks, so any first hit passes.
        mvc.perform(authed(get("/api/purchases?search=MONTHLY&size=100"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items[0].remarks").value("monthly order"));

        // the items are replaced in place: one item left, with its new quantity
        String update = json.writeValueAsString(Map.of("supplier_id", supplier, "date", "2025-01-11T10:00:00Z",
                "status", "pending", "purchase_items", List.of(Map.of("product_id", 12, "quantity", 7))));
        mvc.perform(authed(put("/api/purchases/" + id)).content(update)).andExpect(status().isOk());
        mvc.perform(authed(get("/api/purchases/" + id)))
                .andExpect(jsonPath("$.data.purchase_items.length()").value(1))
                .andExpect(jsonPath("$.data.purchase_items[0].quantity").value(7));

        // The export reflects the update: a total of 70.0 for the single remaining item of
        // quantity 7.
        mvc.perform(authed(get("/api/purchases/export/" + id))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.organization.organization_name").value("Demo Pharmacy"))
                .andExpect(jsonPath("$.data.total_amount").value(70.0))
                .andExpect(jsonPath("$.data.supplier.id").value(supplier));

        mvc.perform(authed(get("/api/purchases/count?tenant=t1"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data").isNumber());

        // an order without a GRN is deleted although other orders of the tenant have GRNs
        long received = createPurchase(supplier, 13);
        receive(received, supplier, unique("INV-"), new Object[]{13, 10, 5.0}).andExpect(status().isCreated());
        mvc.perform(authed(delete("/api/purchases/" + id))).andExpect(status().isOk());
        mvc.perform(authed(get("/api/purchases/" + id))).andExpect(status().isNotFound());
        // refused once a GRN exists for it
        mvc.perform(authed(delete("/api/purchases/" + received))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Unable to delete. Purchase is associated to a GRN."));
    }

    @Test
    void goodsReceipt() throws Exception {
        // Product 22 ends with 2 free plus 5 paid of the 10 ordered, yet the order is expected as
        // completed, so completion is not reached by counting quantities.
        long supplier = createSupplier(unique("Grn"));
        long order = createPurchase(supplier, 21, 22);
        String invoice = unique("INV-");

        // a paid line and a free (BONUS) line: the order is only partially received
        JsonNode grn = body(receive(order, supplier, invoice, new Object[]{21, 10, 10.0}, new Object[]{22, 2, 0.0})
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.data.purchase.status").value("partially_received"))
                .andExpect(jsonPath("$.data.grn_items[0].total_price").value(112.0)));
        // The first line is 10 units at 10.0, yet its expected total_price is 112.0, so line
        // totals are not just quantity times price.
        long grnId = grn.at("/data/id").asLong();
        // The paid line is expected as a PURCHASE addition and the zero-price line as BONUS, each
        // keyed by product id.
        assertThat(addedStock).extracting(m -> m.get("product_id") + ":" + m.get("reason"))
                .contains("21:PURCHASE", "22:BONUS");
        // Only product 21's line has 10 units, so this demands an addition for that line carrying
        // its GRN line id.
        assertThat(addedStock).anyMatch(m -> m.get("grn_item_id") != null && m.get("quantity").equals(10));

        mvc.perform(authed(get("/api/grn/" + grnId))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.purchase_status").value("partially_received"))
                .andExpect(jsonPath("$.data.grn_items[0].product_name").value("Product 21"));
        // Only one GRN exists for this order at this point, so the list has one entry.
        mvc.perform(authed(get("/api/grn?purchase_order_id=" + order))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items.length()").value(1))
                .andExpect(jsonPath("$.data.items[0].id").value(grnId));
        // No return has been made against this GRN, so it is listed under purchase_return=false
        // and found by its lowercased invoice number.
        mvc.perform(authed(get("/api/grn?purchase_return=false&search=" + invoice.toLowerCase())))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.items[0].id").value(grnId));
        // The export total of 112.0 equals the paid line alone, so the zero-price line is expected
        // to add nothing to it.
        mvc.perform(authed(get("/api/grn/export/" + grnId))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.total_amount").value(112.0))
                .andExpect(jsonPath("$.data.organization.organization_name").value("Demo Pharmacy"));

        // the same invoice number again is refused
        receive(order, supplier, invoice, new Object[]{22, 5, 4.0}).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Invoice number already exists"));
        // the paid remainder completes the order
        receive(order, supplier, unique("INV-"), new Object[]{22, 5, 4.0}).andExpect(status().isCreated())
                .andExpect(jsonPath("$.data.purchase.status").value("completed"));
    }

    @Test
    void purchaseReturnsAndDebitNotes() throws Exception {
        long supplier = createSupplier(unique("Ret"));
        long order = createPurchase(supplier, 31);
        // One line of 10 units at 10.0 for product 31, stored, as the receipt test shows, with a
        // total of 112.0, or 11.2 per unit.
        long grnId = body(receive(order, supplier, unique("INV-"), new Object[]{31, 10, 10.0})
                .andExpect(status().isCreated())).at("/data/id").asLong();

        String returnBody = json.writeValueAsString(Map.of("grn_id", grnId, "supplier_id", supplier,
                "date", "2025-01-15T09:00:00Z", "reason", "damaged",
                "return_items", List.of(Map.of("product_id", 31, "quantity", 4, "batch_code", "B-31"))));
        // 4 units at 11.2 each give the expected total_return_amount of 44.8.
        long returnId = body(mvc.perform(authed(post("/api/purchase-return")).content(returnBody))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.data.total_return_amount").value(44.8))).at("/data/id").asLong();
        assertThat(reducedStock).singleElement().satisfies(m -> assertThat(m)
                .containsEntry("product_id", 31).containsEntry("quantity", 4).containsEntry("reason", "PURCHASE_RETURN"));

        mvc.perform(authed(get("/api/purchase-return/" + returnId))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.grn_id").value(grnId))
                .andExpect(jsonPath("$.data.return_items[0].product_name").value("Product 31"));
        mvc.perform(authed(get("/api/purchase-return?search=DAMAGED&size=100"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items[0].id").value(returnId));
        // Now that a return exists, the GRN must appear in the purchase_return=true list.
        mvc.perform(authed(get("/api/grn?purchase_return=true&size=100"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items[0].id").value(grnId));

        // 4 returned before, 7 more exceed the 10 received; no stock is touched
        String tooMany = returnBody.replace("\"quantity\":4", "\"quantity\":7");
        // tooMany relies on writeValueAsString writing no spaces, so the text replace finds
        // "quantity":4 in the item.
        mvc.perform(authed(post("/api/purchase-return")).content(tooMany)).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value(
                        "Return item quantity should not exceed Grn item quantity for Product ID: 31"));
        assertThat(reducedStock).hasSize(1);

        String debit = json.writeValueAsString(Map.of("debit_note_id", "DN-1", "invoice_id", "PR-1",
                "supplier_id", supplier, "date", "2025-01-16T09:00:00Z", "grn_id", grnId, "purchase_return_id", returnId,
                "reason", "refund", "refund_amount", 40.0, "discount_amount", 0.0, "payment_method", "Cash"));
        // debit_amount is expected as the return's 44.8, not the 40.0 refund, so it follows the
        // return total.
        long debitId = body(mvc.perform(authed(post("/api/debit-notes")).content(debit)).andExpect(status().isCreated())
                .andExpect(jsonPath("$.data.debit_amount").value(44.8))).at("/data/id").asLong();
        mvc.perform(authed(get("/api/debit-notes/" + debitId))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.refund_amount").value(40.0));
        mvc.perform(authed(get("/api/debit-notes?purchase_return_id=" + returnId))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items.length()").value(1))
                .andExpect(jsonPath("$.data.items[0].id").value(debitId));
        // An id 1000 past the new note's id is taken to be absent.
        mvc.perform(authed(get("/api/debit-notes/" + (debitId + 1000)))).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.meta.details").value("Debit note not found"));

        // 40 refunded already; 10 more exceed the return's 44.8
        mvc.perform(authed(post("/api/debit-notes")).content(debit.replace("40.0", "10.0")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Debit amount is already refunded. Not able to create debit note!"));
    }

    @Test
    void missingPermissionIsRefused() throws Exception {
        mvc.perform(as(WEAK_TOKEN, post("/api/suppliers")).content("{\"supplier_name\":\"X\"}"))
                .andExpect(status().isForbidden());
        mvc.perform(as(WEAK_TOKEN, get("/api/grn"))).andExpect(status().isForbidden());
        // Forbidden is expected whatever order 1 is, so the permission check must come before the
        // order is looked up.
        mvc.perform(as(WEAK_TOKEN, delete("/api/purchases/1"))).andExpect(status().isForbidden());
    }
}
