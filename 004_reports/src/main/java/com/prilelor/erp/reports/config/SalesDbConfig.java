/*
 * Builds a separate JPA stack for the sales database: a Hikari pool bound to
 * spring.database.sales, an entity manager factory scanning the sales model package, and a
 * transaction manager over it. The repository package for sales is linked to these beans by the
 * names in @EnableJpaRepositories, so those strings must match the bean names. The three beans
 * depend on each other in order and are picked by qualifier, since other configurations register
 * beans of the same types.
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
        basePackages = "com.prilelor.erp.reports.repository.sales",
        entityManagerFactoryRef = "salesEntityManager",
        transactionManagerRef = "salesTransactionManager"
)
public class SalesDbConfig {

    /**
     * Pool settings come only from the spring.database.sales properties, which are bound after
     * construction.
     */
    @Bean(name = "salesDataSource")
    @ConfigurationProperties(prefix = "spring.database.sales")
    public DataSource salesDataSource() {
        return new HikariDataSource();
    }

    @Bean(name = "salesEntityManager")
    public LocalContainerEntityManagerFactoryBean salesEntityManager(@Qualifier("salesDataSource") DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setDataSource(dataSource);
        // Only classes in the sales model package become entities of this unit.
        em.setPackagesToScan("com.prilelor.erp.reports.model.sales");
        em.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return em;
    }

    @Bean(name = "salesTransactionManager")
    public PlatformTransactionManager salesTransactionManager(@Qualifier("salesEntityManager") LocalContainerEntityManagerFactoryBean salesEntityManager) {
        // Transactions from this manager run against the sales factory alone.
        return new JpaTransactionManager(salesEntityManager.getObject());
    }
}
