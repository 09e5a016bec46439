/*
 * Brand and category endpoints are driven end to end with multipart requests, covering how images
 * are stored, served, replaced, cleared and deleted, how search and paging work, and how a GIF
 * upload is refused before anything is saved. Each test runs under its own tenant, so totals count
 * only its own rows.
 */
package com.prilelor.erp.product;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/** Brands and categories, and the uploaded images their lists point at. */
class CatalogueApiTest extends ApiTestBase {
    /**
     * List items carry image URLs with this prefix; tests cut them at "/api/images" to fetch the
     * file through MockMvc.
     */
    static final String IMAGES = "http://localhost:8085/api/images/";

    @Test
    void brandIsCreatedListedFetchedUpdatedAndDeleted() throws Exception {
        // The tenant in the response must equal the one in the token, showing the tenant is taken
        // from the JWT.
        ResultActions created = mvc.perform(auth(multipart("/api/brands").file(png("image", "logo.png"))
                .param("name", "Acme").param("description", "Pharma")))
                .andExpect(status().isCreated()).andExpect(jsonPath("$.data.tenant").value(tenant));
        long id = id(created);
        // The create response gives the image as a file path that the test later checks on disk,
        // unlike list items, which carry a full URL.
        String stored = read(created, "$.data.image");

        // "ACM" finds "Acme", so the search is partial and ignores case.
        String url = read(mvc.perform(auth(get("/api/brands").param("search", "ACM")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.pagination.total").value(1))
                .andExpect(jsonPath("$.data.items[0].image", startsWith(IMAGES + "uploads/"))), "$.data.items[0].image");
        // E.g. IMAGES plus "uploads/x.png" becomes "/api/images/uploads/x.png"; that path is
        // served without the auth header and returns the uploaded bytes.
        mvc.perform(get(url.substring(url.indexOf("/api/images"))))
                .andExpect(status().isOk()).andExpect(content().contentType(MediaType.IMAGE_PNG))
                .andExpect(content().bytes("png-logo.png".getBytes()));
        mvc.perform(auth(get("/api/brands/{id}", id))).andExpect(status().isOk()).andExpect(jsonPath("$.data.name").value("Acme"));

        // A new file replaces the old one, no image keeps it, an empty value clears it.
        String replaced = read(mvc.perform(auth(multipart(HttpMethod.PUT, "/api/brands/{id}", id).file(png("image", "new.png"))
                .param("name", "Acme 2"))).andExpect(status().isOk()), "$.data.image");
        // The new stored path differs from the old one and ends with the new file's name.
        assertThat(replaced).isNotEqualTo(stored).endsWith("new.png");
        // Replacing the image removes the old file from disk.
        assertThat(new File(stored)).doesNotExist();
        // A PUT with no image part and no image field keeps the current image.
        mvc.perform(auth(multipart(HttpMethod.PUT, "/api/brands/{id}", id).param("name", "Acme 3")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.image").value(replaced));
        // An empty image field clears the image; the next line checks that its file is deleted
        // too.
        mvc.perform(auth(multipart(HttpMethod.PUT, "/api/brands/{id}", id).param("name", "Acme 3").param("image", "")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.image").doesNotExist());
        assertThat(new File(replaced)).doesNotExist();

        mvc.perform(auth(delete("/api/brands/{id}", id))).andExpect(status().isOk());
        // After a delete the record is gone for this tenant and a fetch gives 404.
        mvc.perform(auth(get("/api/brands/{id}", id))).andExpect(status().isNotFound());
    }

    @Test
    void categoryWithParentIsCreatedListedFetchedUpdatedAndDeleted() throws Exception {
        long parent = id(mvc.perform(auth(multipart("/api/categories").param("name", "Medicines"))).andExpect(status().isCreated()));
        // parent_id links the child to the category created above.
        long child = id(mvc.perform(auth(multipart("/api/categories").file(png("image", "cat.png"))
                .param("name", "Tablets").param("parent_id", String.valueOf(parent)))).andExpect(status().isCreated()));

        // "medicines" matches the parent by name and the child through its parent's name, so total
        // is 2; with size 1 the next page is page 2.
        mvc.perform(auth(get("/api/categories").param("search", "medicines").param("size", "1")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.pagination.total").value(2))
                .andExpect(jsonPath("$.data.pagination.next_page_url").value("/api/categories?page=2&size=1&search=medicines"));
        // The detail view gives parent_id as a plain number with parent_name beside it.
        mvc.perform(auth(get("/api/categories/{id}", child))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.parent_id").value(parent)).andExpect(jsonPath("$.data.parent_name").value("Medicines"))
                .andExpect(jsonPath("$.data.image", startsWith(IMAGES + "uploads/")));
        // Omitting parent_id keeps the parent, and the update response nests it as an object
        // holding an id, unlike the detail view.
        mvc.perform(auth(multipart(HttpMethod.PUT, "/api/categories/{id}", child).param("name", "Capsules")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.name").value("Capsules"))
                .andExpect(jsonPath("$.data.parent_id.id").value(parent));

        mvc.perform(auth(delete("/api/categories/{id}", child))).andExpect(status().isOk());
        mvc.perform(auth(get("/api/categories/{id}", child))).andExpect(status().isNotFound());
    }

    @Test
    void missingImageIsNotFound() throws Exception {
        // Image fetches need no token; a missing file gives 404 with this message in meta.details.
        mvc.perform(get("/api/images/uploads/none.png")).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.meta.details").value("Image not found"));
    }

    @Test
    void wrongImageTypeIsRefused() throws Exception {
        mvc.perform(auth(multipart("/api/brands").file(new org.springframework.mock.web.MockMultipartFile("image", "a.gif", "image/gif", new byte[] {1}))
                .param("name", "Gif"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.meta.details").value("Invalid image format. Only JPEG, PNG are allowed."));
        // A total of 0 shows the refused brand was never saved.
        mvc.perform(auth(get("/api/brands"))).andExpect(jsonPath("$.data.pagination.total").value(0));
    }
}
