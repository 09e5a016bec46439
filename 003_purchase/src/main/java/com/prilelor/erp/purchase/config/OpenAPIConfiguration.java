/*
 * Builds the springdoc OpenAPI document for the purchase service. It sets the title and
 * description, two server entries, five tags and a bearer JWT security scheme that applies to
 * every operation. A customizer then trims the generated paths so only the five purchase-area URL
 * prefixes stay in the document.
 */
package com.prilelor.erp.purchase.config;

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

	// Create OpenAPI bean for a specific API group
    @Bean
    public OpenAPI customOpenAPI() {
        // The security item name "bearerAuth" must match the key registered in components below,
        // or the requirement points at no scheme. The scheme tells Swagger UI to send the token as
        // an HTTP bearer credential in the Authorization header.
        return new OpenAPI()
                .info(new Info().title("Nebula ERP Purchase API")
                        .description("APIs for managing Purchase and Purchase Returns"))
                .servers(List.of(new io.swagger.v3.oas.models.servers.Server()
                		     .url("http://localhost:8086")
                		     .description("local"),
                		     new io.swagger.v3.oas.models.servers.Server()
                		     .url("http://localhost:8084")
                		     .description("live")))
                .tags(Arrays.asList(
                        new io.swagger.v3.oas.models.tags.Tag()
                        .name("Supplier APIs"),
                        new io.swagger.v3.oas.models.tags.Tag()
                        .name("Purchase APIs"),
                        new io.swagger.v3.oas.models.tags.Tag()
                        .name("GRN APIs"),
                        new io.swagger.v3.oas.models.tags.Tag()
                        .name("Purchase Return APIs"),
                        new io.swagger.v3.oas.models.tags.Tag()
                        .name("Debit Note APIs")
                ))
                .addSecurityItem(new SecurityRequirement().addList("bearerAuth"))
                .components(new io.swagger.v3.oas.models.Components()
                        .addSecuritySchemes("bearerAuth",new SecurityScheme()
                                .type(SecurityScheme.Type.HTTP)
                                .scheme("bearer")
                                .bearerFormat("JWT")
                                .in(SecurityScheme.In.HEADER)
                                .name("Authorization")));
    }
    
    @Bean
    public OpenApiCustomizer openApiCustomizer() {
        // Runs on the generated paths and removes an entry only when its key starts with none of
        // the five prefixes. The checks are plain prefix matches, so "/api/debit-notes/7" and
        // "/api/purchase-returns" are kept, while "/api/users" is dropped. A new controller prefix
        // must be added here or its routes vanish from the docs.
        return openApi -> 
            // Remove paths that should not be documented in this Swagger
            openApi.getPaths().entrySet().removeIf(entry -> 
                !entry.getKey().startsWith("/api/suppliers") 
                && !entry.getKey().startsWith("/api/purchases")
                && !entry.getKey().startsWith("/api/grn")
                && !entry.getKey().startsWith("/api/purchase-return")
                && !entry.getKey().startsWith("/api/debit-notes")
            );
    }
}
