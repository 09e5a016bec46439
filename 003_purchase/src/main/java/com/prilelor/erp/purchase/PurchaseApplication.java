/*
 * Starts the purchase service with Spring Boot, either on its own through main or as a WAR inside
 * a servlet container through SpringBootServletInitializer.
 */
package com.prilelor.erp.purchase;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication

public class PurchaseApplication extends SpringBootServletInitializer {

	/**
	 * Used only when deployed to an external servlet container; it registers this class as the
	 * configuration source, as main does for run.
	 */
	@Override
	 protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
	  return application.sources(PurchaseApplication.class);
	 }
	
	public static void main(String[] args) {
		SpringApplication.run(PurchaseApplication.class, args);
	}
	
}
