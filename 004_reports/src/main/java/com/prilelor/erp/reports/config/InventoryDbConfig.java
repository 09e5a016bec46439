/*
 * Builds a separate JPA stack for the inventory database: a Hikari pool bound to properties under
 * spring.database.inventory, an entity manager factory that scans the inventory model package, and
 * a transaction manager over that factory. The @EnableJpaRepositories block points repositories in
 * the inventory repository package at these beans by name, so the names must match exactly. The
 * beans form a chain from data source to entity manager to transaction manager, and each takes the
 * previous one by qualifier because the application has several DataSource beans.
 */
package com.prilelor.erp.reports.config;

import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@EnableJpaRepositories(
        basePackages = "com.prilelor.erp.reports.repository.inventories",
        entityManagerFactoryRef = "inventoryEntityManager",
        transactionManagerRef = "inventoryTransactionManager"
)
public class InventoryDbConfig {

    /**
     * Returns an empty pool; Spring binds the prefixed properties onto it afterwards, so URL,
     * credentials and pool size come only from configuration.
     */
    @Bean(name = "inventoryDataSource")
    @ConfigurationProperties(prefix = "spring.database.inventory")
    public DataSource inventoryDataSource() {
        return new HikariDataSource();
    }

    @Bean(name = "inventoryEntityManager")
    public LocalContainerEntityManagerFactoryBean inventoryEntityManager(@Qualifier("inventoryDataSource") DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setDataSource(dataSource);
        em.setPackagesToScan("com.prilelor.erp.reports.model.inventories");
        // Hibernate is the JPA provider, and no dialect or schema settings are given in code.
        em.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return em;
    }

    @Bean(name = "inventoryTransactionManager")
    public PlatformTransactionManager inventoryTransactionManager(@Qualifier("inventoryEntityManager") LocalContainerEntityManagerFactoryBean inventoryEntityManager) {
        // getObject() returns the EntityManagerFactory that the factory bean built, so
        // transactions opened by this manager touch only the inventory database.
        return new JpaTransactionManager(inventoryEntityManager.getObject());
    }
}
