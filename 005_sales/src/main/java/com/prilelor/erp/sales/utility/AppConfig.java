/*
 * Registers a single plain RestTemplate bean, which CreateLogger and PermissionHelper receive by
 * injection for their outbound HTTP calls.
 */
package com.prilelor.erp.sales.utility;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class AppConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
    
}
