/*
 * Builds a separate JPA stack for the purchase database: a Hikari pool configured from
 * spring.database.purchase, an entity manager factory scanning the purchase model package, and a
 * transaction manager on that factory. @EnableJpaRepositories binds repositories in the purchase
 * repository package to these beans through their names, so both sides must stay in step. Data
 * source, entity manager and transaction manager are chained by @Qualifier, because unqualified
 * injection would be ambiguous with the other database configurations.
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
        basePackages = "com.prilelor.erp.reports.repository.purchase",
        entityManagerFactoryRef = "purchaseEntityManager",
        transactionManagerRef = "purchaseTransactionManager"
)
public class PurchaseDbConfig {

    /**
     * Returned empty; Spring binds URL, credentials and pool options from the prefixed properties
     * onto this instance.
     */
    @Bean(name = "purchaseDataSource")
    @ConfigurationProperties(prefix = "spring.database.purchase")
    public DataSource purchaseDataSource() {
        return new HikariDataSource();
    }

    @Bean(name = "purchaseEntityManager")
    public LocalContainerEntityManagerFactoryBean purchaseEntityManager(@Qualifier("purchaseDataSource") DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setDataSource(dataSource);
        // Limits this persistence unit to purchase entities, which keeps them apart from the other
        // databases' models.
        em.setPackagesToScan("com.prilelor.erp.reports.model.purchase");
        em.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return em;
    }

    @Bean(name = "purchaseTransactionManager")
    public PlatformTransactionManager purchaseTransactionManager(@Qualifier("purchaseEntityManager") LocalContainerEntityManagerFactoryBean purchaseEntityManager) {
        // getObject() gives the built EntityManagerFactory, so this manager commits and rolls back
        // only purchase-database work.
        return new JpaTransactionManager(purchaseEntityManager.getObject());
    }
}
