/*
 * Starts the inventory service, either as a standalone Spring Boot process through main or, via
 * configure, as a WAR inside an external servlet container.
 */
package com.prilelor.erp.inventory;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class InventoryApplication extends SpringBootServletInitializer{

    
    /**
     * Called by the servlet container at deployment, where main is not invoked.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(InventoryApplication.class);
    }
	public static void main(String[] args) {
		SpringApplication.run(InventoryApplication.class, args);
	}

}
