/*
 * Boots the sales service either standalone through main or as a WAR deployed in an external
 * servlet container, with both routes using SalesApplication as the Spring configuration source.
 */
package com.prilelor.erp.sales;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class SalesApplication extends SpringBootServletInitializer {

    protected SpringApplicationBuilder configure(SpringApplicationBuilder application){
        return application.sources(SalesApplication.class);
    }

    public static void main(String[] args) {
        SpringApplication.run(SalesApplication.class, args);
    }
}
