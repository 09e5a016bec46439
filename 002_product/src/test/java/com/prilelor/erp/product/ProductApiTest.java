/*
 * Product endpoints are tested on top of a brand, category and tax that catalogue creates first,
 * so each test must call it before building a product. The tests cover filters and search, image
 * replacement, the tenant count and the public list, refused deletes of a brand, category or tax
 * still used by a product, refused GIF uploads, and refused callers. The last test rebinds the
 * permission stub to view-product only and checks that reads pass while writes get 403 and save
 * nothing.
 */
package com.prilelor.erp.product;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/** Products, the public list, the count, refused deletes and refused callers. */
class ProductApiTest extends ApiTestBase {
    /**
     * These ids stay zero until catalogue runs, and product reads them, so the order of the two
     * calls matters.
     */
    long brand;
    long category;
    long tax;

    /**
     * Statuses are not checked here; id fails only if the response has no data.id.
     */
    void catalogue() throws Exception {
        brand = id(mvc.perform(auth(multipart("/api/brands").param("name", "Acme"))));
        category = id(mvc.perform(auth(multipart("/api/categories").param("name", "Tablets"))));
        // A GST tax of 12 without a split.
        tax = id(mvc.perform(auth(post("/api/tax").param("type", "GST").param("rate", "12"))));
    }

    /**
     * Images go under the multipart part "images"; the code is "C-" plus the name, e.g.
     * "C-Paracetamol", so products with different names get different codes.
     */
    MockMultipartHttpServletRequestBuilder product(String name, MockMultipartFile... images) {
        MockMultipartHttpServletRequestBuilder request = multipart("/api/products");
        for (MockMultipartFile image : images) {
            request.file(image);
        }
        request.param("name", name).param("code", "C-" + name).param("brand_id", String.valueOf(brand))
                .param("category_id", String.valueOf(category)).param("tax_id", String.valueOf(tax))
                .param("purchase_price", "80").param("selling_price", "100").param("hsn_code", "3004");
        return request;
    }

    @Test
    void productIsCreatedListedFetchedUpdatedCountedAndListedPublicly() throws Exception {
        catalogue();
        // Product create answers 200, not the 201 of brands, and both uploaded images are kept.
        long first = id(mvc.perform(auth(product("Paracetamol", png("images", "a.png"), png("images", "b.png"))))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.images", hasSize(2))));
        long second = id(mvc.perform(auth(product("Ibuprofen"))).andExpect(status().isOk()));

        // Purchase and sales take items[0] of ?product_id= as the product and cast prices and rates to Double.
        mvc.perform(auth(get("/api/products").param("product_id", String.valueOf(first)))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items", hasSize(1))).andExpect(jsonPath("$.data.items[0].id").value(first))
                .andExpect(jsonPath("$.data.items[0].brand_name").value("Acme"))
                .andExpect(jsonPath("$.data.items[0].category_name").value("Tablets"))
                .andExpect(jsonPath("$.data.items[0].tax_type").value("GST"))
                .andExpect(jsonPath("$.data.items[0].hsn_code").value("3004"))
                .andExpect(jsonPath("$.data.items[0].tax_rate", instanceOf(Double.class)))
                .andExpect(jsonPath("$.data.items[0].selling_price", instanceOf(Double.class)))
                .andExpect(jsonPath("$.data.items[0].purchase_price", instanceOf(Double.class)));
        // "ibu" finds only Ibuprofen, so the name filter is partial and ignores case.
        mvc.perform(auth(get("/api/products").param("name", "ibu")))
                .andExpect(jsonPath("$.data.items", hasSize(1))).andExpect(jsonPath("$.data.items[0].id").value(second));
        // The brand and category filters together match both products.
        mvc.perform(auth(get("/api/products").param("brand_id", String.valueOf(brand)).param("category_id", String.valueOf(category))))
                .andExpect(jsonPath("$.data.pagination.total").value(2));
        // "acme" matches neither product name, so a total of 2 shows the search also looks at the
        // brand name.
        mvc.perform(auth(get("/api/products").param("search", "acme"))).andExpect(jsonPath("$.data.pagination.total").value(2));

        String oldImage = read(mvc.perform(auth(get("/api/products/{id}", first))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.images[0].url", startsWith("http://localhost:8085/api/images/uploads/"))), "$.data.images[0].url");
        // The update sends one new image and a new name; no brand, category or tax is sent.
        mvc.perform(auth(multipart(HttpMethod.PUT, "/api/products/{id}", first).file(png("images", "c.png")).param("name", "Paracetamol 650")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.name").value("Paracetamol 650"));
        // Two images became one, so new images replace all old ones, and the brand is kept.
        mvc.perform(auth(get("/api/products/{id}", first))).andExpect(jsonPath("$.data.images", hasSize(1)))
                .andExpect(jsonPath("$.data.images[0].url", startsWith("http://localhost:8085/api/images/uploads/")))
                .andExpect(jsonPath("$.data.brand_name").value("Acme"));
        // The old image's URL now gives 404, so its file was removed.
        mvc.perform(get(oldImage.substring(oldImage.indexOf("/api/images")))).andExpect(status().isNotFound());

        // The count takes the tenant as a parameter; the two products created above give 2.
        mvc.perform(auth(get("/api/products/count").param("tenant", tenant))).andExpect(jsonPath("$.data").value(2));
        // The public list is called without a token and takes the tenant as a parameter.
        mvc.perform(get("/api/public/products").param("tenant", tenant)).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.items", hasSize(2))).andExpect(jsonPath("$.data.items[0].brand_name").value("Acme"));
    }

    @Test
    void brandCategoryAndTaxInUseAreNotDeleted() throws Exception {
        catalogue();
        mvc.perform(auth(product("Paracetamol"))).andExpect(status().isOk());
        // Each in-use record is refused with 400 and a message starting "Cannot delete".
        for (String path : new String[] {"/api/brands/" + brand, "/api/categories/" + category, "/api/tax/" + tax}) {
            mvc.perform(auth(delete(path))).andExpect(status().isBadRequest())
                    .andExpect(jsonPath("$.meta.details", startsWith("Cannot delete")));
        }
        // The tax can still be fetched, so the refused delete removed nothing.
        mvc.perform(auth(get("/api/tax/{id}", tax))).andExpect(status().isOk());
    }

    @Test
    void productWithAWrongImageTypeIsNotCreated() throws Exception {
        catalogue();
        // One valid PNG and one GIF: the whole product is refused.
        mvc.perform(auth(product("Paracetamol", png("images", "a.png"), new MockMultipartFile("images", "b.gif", "image/gif", new byte[] {1}))))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Invalid image format. Only JPEG, PNG are allowed."));
        // A total of 0 shows nothing was saved, not even with the valid image.
        mvc.perform(auth(get("/api/products"))).andExpect(jsonPath("$.data.pagination.total").value(0));
    }

    @Test
    void callerWithoutThePermissionIsRefused() throws Exception {
        // Rebinds the stub so u1 holds only view-product for the rest of this test.
        outsideServices("\"view-product\"");
        mvc.perform(auth(get("/api/products"))).andExpect(status().isOk());
        mvc.perform(auth(multipart("/api/brands").param("name", "Acme"))).andExpect(status().isForbidden());
        mvc.perform(auth(product("Paracetamol"))).andExpect(status().isForbidden());
        // 403 comes back even for an id that may not exist, so the permission check runs before
        // any lookup.
        mvc.perform(auth(delete("/api/coupons/1"))).andExpect(status().isForbidden());
        // The refused brand create left no row behind.
        mvc.perform(auth(get("/api/brands"))).andExpect(jsonPath("$.data.pagination.total").value(0));
    }
}
