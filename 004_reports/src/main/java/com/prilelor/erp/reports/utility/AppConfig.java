/*
 * Registers one shared RestTemplate bean, which the logging and permission helpers inject for
 * their outgoing HTTP calls.
 */
package com.prilelor.erp.reports.utility;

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
