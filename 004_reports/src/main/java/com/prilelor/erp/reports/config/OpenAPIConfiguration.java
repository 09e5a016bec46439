/*
 * Defines the OpenAPI document that springdoc publishes for the reports service: a title, two
 * server entries, the tag list and a bearer-token scheme that is required globally. A customizer
 * then removes from the generated path list every path that is not a report or KPI endpoint. The
 * tag names here match the @Tag names on the controllers, so keep both identical for operations to
 * group under these entries.
 */
package com.prilelor.erp.reports.config;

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
        // Both servers are localhost and differ only by port; Swagger UI offers them as targets
        // for try-it-out calls. The global security item refers to the scheme by the key
        // bearerAuth, which must equal the key registered under components. The scheme tells
        // clients to send a JWT as Authorization: Bearer followed by the token.
        return new OpenAPI()
                .info(new Info()
                        .title("Nebula ERP Reports API")
                        .description("APIs for managing All Reports"))
                .servers(List.of(
                        new Server().url("http://localhost:8082").description("local"),
                        new Server().url("http://localhost:8084").description("live")
                ))
                .tags(Arrays.asList(
                        new Tag().name("Revenue Reports APIs"),
                        new Tag().name("Sales Reports APIs"),
                        new Tag().name("Inventory Reports APIs"),
                        new Tag().name("Supplier Reports APIs"),
                        new Tag().name("Purchase Reports APIs"),
                        new Tag().name("Patient and Prescription Reports APIs"),
                        new Tag().name("Tax Reports APIs"),
                        new Tag().name("Financial Reports APIs"),
                        new Tag().name("Audit and Compliance APIs"),
                        new Tag().name("KPI Reports APIs")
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

    /**
     * Runs after springdoc has generated the paths, so it filters the final document rather than
     * controller scanning.
     */
    @Bean
    public OpenApiCustomizer openApiCustomizer() {
        return openApi -> {
            // A path survives if it starts with any listed prefix, so /api/reports/sales is kept
            // and /actuator/health is dropped. Matching is plain string prefixing, so
            // /api/reports/taxes would also be kept through /api/reports/tax. A new controller
            // base path must be added here, or its operations vanish from the docs.
            openApi.getPaths().entrySet().removeIf(entry ->
                    !entry.getKey().startsWith("/api/reports/revenue")
                            && !entry.getKey().startsWith("/api/reports/sales")
                            && !entry.getKey().startsWith("/api/reports/inventory")
                            && !entry.getKey().startsWith("/api/reports/supplier")
                            && !entry.getKey().startsWith("/api/reports/purchase")
                            && !entry.getKey().startsWith("/api/reports/patient-prescription")
                            && !entry.getKey().startsWith("/api/reports/tax")
                            && !entry.getKey().startsWith("/api/reports/financial")
                            && !entry.getKey().startsWith("/api/reports/audit-compliance")
                            && !entry.getKey().startsWith("/api/kpi")
            );
        };
    }
}
