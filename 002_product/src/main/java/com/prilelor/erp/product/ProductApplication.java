/*
 * Starts the product service, either on its own through main or inside an external servlet
 * container, which calls configure to register this class as the source.
 */
package com.prilelor.erp.product;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class ProductApplication extends SpringBootServletInitializer {

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(ProductApplication.class);
	}

	public static void main(String[] args) {
		SpringApplication.run(ProductApplication.class, args);
	}

}
