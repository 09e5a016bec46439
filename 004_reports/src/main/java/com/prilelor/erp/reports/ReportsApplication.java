/*
 * Starts the reports service from main or, when deployed as a WAR to a servlet container, through
 * configure, which registers this class as the source of the application context.
 */
package com.prilelor.erp.reports;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class ReportsApplication extends SpringBootServletInitializer {

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(ReportsApplication.class);
	}

	public static void main(String[] args) {
		SpringApplication.run(ReportsApplication.class, args);
	}

}
