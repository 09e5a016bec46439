// Stand-in for the outside services the ERP calls (sign-in, user permissions, users, logs, EHR, S3); not part of the ERP.
package com.prilelor.erp.stubs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class StubsApplication {

    public static void main(String[] args) {
        SpringApplication.run(StubsApplication.class, args);
    }
}
