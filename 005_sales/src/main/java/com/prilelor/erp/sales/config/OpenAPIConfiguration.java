/*
 * Supplies the springdoc OpenAPI document for the sales service, with a fixed title, two server
 * entries, a tag list and a bearer JWT security scheme applied to every operation. A second bean,
 * a customizer, prunes the scanned path map so that only the sales-related prefixes remain in the
 * published document. The tag names listed here are the same strings that controllers use in their
 * own @Tag annotations, for example "Credit Notes APIs" in CreditController.
 */
package com.prilelor.erp.sales.config;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.oas.models.tags.Tag;

import java.util.Arrays;
import java.util.List;

import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@Configuration
@EnableWebMvc
public class OpenAPIConfiguration {

    @Bean
    public OpenAPI customOpenAPI() {
        // The document-level security requirement refers to the scheme by the key "bearerAuth", so
        // the key passed to addList and the one passed to addSecuritySchemes must stay identical
        // for the requirement to resolve.
        return new OpenAPI()
                .info(new Info()
                        .title("Nebula ERP Sales API")
                        .description("APIs for managing Sales and Sales Return"))
                .servers(List.of(
                        new Server().url("http://localhost:8083").description("local"),
                        new Server().url("http://localhost:8084").description("live")))
                .tags(Arrays.asList(
                        new Tag().name("Sales APIs"),
                        new Tag().name("Sales Returns APIs"),
                        new Tag().name("Credit Notes APIs"),
                        new Tag().name("Prescriptions APIs"),
                        new Tag().name("Prescription Item APIs")
                ))
                .addSecurityItem(new SecurityRequirement().addList("bearerAuth"))
                .components(new Components()
                        .addSecuritySchemes("bearerAuth", new SecurityScheme()
                                .type(SecurityScheme.Type.HTTP)
                                .scheme("bearer")
                                .bearerFormat("JWT")
                                .in(SecurityScheme.In.HEADER)
                                .name("Authorization")));
    }

    @Bean
    public OpenApiCustomizer openApiCustomizer() {
        return openApi -> {
            // A path is kept only if it starts with one of the listed prefixes. Any other path,
            // for example /api/payment-history/credit, is removed from the document, although the
            // endpoint still serves requests. Matching is a plain string prefix, so /api/sales
            // alone already keeps any path that begins with those characters, such as
            // /api/sales-return/5.
            openApi.getPaths().entrySet().removeIf(entry ->
                    !entry.getKey().startsWith("/api/sales") &&
                            !entry.getKey().startsWith("/api/prescriptions") &&
                            !entry.getKey().startsWith("/api/prescription-items") &&
                            !entry.getKey().startsWith("/api/sales-return") &&
                            !entry.getKey().startsWith("/api/credit-notes")
            );
        };
    }
}
