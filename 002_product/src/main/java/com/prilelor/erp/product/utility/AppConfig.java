/*
 * Registers a default RestTemplate bean, which the logging and permission helpers inject for
 * outbound HTTP calls.
 */
package com.prilelor.erp.product.utility;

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
