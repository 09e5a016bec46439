/*
 * Supplies the springdoc API document for the product service. One bean sets the title, a local
 * server entry, six tags and a bearer-token scheme. A customiser then trims the generated paths to
 * the service's own prefixes.
 */
package com.prilelor.erp.product.config;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

import java.util.Arrays;
import java.util.List;

import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OpenAPIConfiguration {

    /**
     * The security item is added at the top level, so bearerAuth applies to every operation and
     * the UI sends the Authorization header on each try-out once a token is entered; the JWT
     * bearer format is only a display hint.
     */
    @Bean
    public OpenAPI customOpenAPI() {
        return new OpenAPI()
                .info(new Info().title("Nebula ERP Product API")
                        .description("APIs for managing Products, Brands, Categories, Tax, Fees and Coupons"))
                .servers(List.of(new io.swagger.v3.oas.models.servers.Server()
                             .url("http://localhost:8085")
                             .description("local")))
                .tags(Arrays.asList(
                        new io.swagger.v3.oas.models.tags.Tag().name("Product APIs"),
                        new io.swagger.v3.oas.models.tags.Tag().name("Brand APIs"),
                        new io.swagger.v3.oas.models.tags.Tag().name("Category APIs"),
                        new io.swagger.v3.oas.models.tags.Tag().name("Tax APIs"),
                        new io.swagger.v3.oas.models.tags.Tag().name("Fees APIs"),
                        new io.swagger.v3.oas.models.tags.Tag().name("Coupon APIs")
                ))
                .addSecurityItem(new SecurityRequirement().addList("bearerAuth"))
                .components(new io.swagger.v3.oas.models.Components()
                        .addSecuritySchemes("bearerAuth", new SecurityScheme()
                                .type(SecurityScheme.Type.HTTP)
                                .scheme("bearer")
                                .bearerFormat("JWT")
                                .in(SecurityScheme.In.HEADER)
                                .name("Authorization")));
    }

    /**
     * Runs after springdoc builds the path map and removes, in place, every entry that matches
     * none of the seven prefixes. /api/images is among them although it has no tag, and prefix
     * matching also keeps nested paths such as /api/products/{id}.
     */
    @Bean
    public OpenApiCustomizer openApiCustomizer() {
        // Only product's own /api prefixes are documented; "/api/tax" is listed alone, so no other
        // path starting with those letters slips in.
        return openApi ->
            openApi.getPaths().entrySet().removeIf(entry ->
                !entry.getKey().startsWith("/api/products")
                && !entry.getKey().startsWith("/api/brands")
                && !entry.getKey().startsWith("/api/categories")
                && !entry.getKey().startsWith("/api/tax")
                && !entry.getKey().startsWith("/api/fees")
                && !entry.getKey().startsWith("/api/coupons")
                && !entry.getKey().startsWith("/api/images")
            );
    }
}
