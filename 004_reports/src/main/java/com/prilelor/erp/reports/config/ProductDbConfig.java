/*
 * Builds a separate JPA stack for the product database: a Hikari pool configured from
 * spring.database.product, an entity manager factory over the product model package, and a JPA
 * transaction manager. @EnableJpaRepositories ties repositories in the product repository package
 * to these beans by name, so renaming a bean without updating the annotation breaks startup. Each
 * bean gets its predecessor through @Qualifier, because several data sources and entity managers
 * coexist in the context.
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
        basePackages = "com.prilelor.erp.reports.repository.product",
        entityManagerFactoryRef = "productEntityManager",
        transactionManagerRef = "productTransactionManager"
)
public class ProductDbConfig {

    /**
     * An unconfigured Hikari pool; connection settings are bound from the spring.database.product
     * properties after the method returns.
     */
    @Bean(name = "productDataSource")
    @ConfigurationProperties(prefix = "spring.database.product")
    public DataSource productDataSource() {
        return new HikariDataSource();
    }

    @Bean(name = "productEntityManager")
    public LocalContainerEntityManagerFactoryBean productEntityManager(@Qualifier("productDataSource") DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setDataSource(dataSource);
        // Only entities in this package map to the product database; an entity placed elsewhere is
        // not managed here.
        em.setPackagesToScan("com.prilelor.erp.reports.model.product");
        em.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return em;
    }

    @Bean(name = "productTransactionManager")
    public PlatformTransactionManager productTransactionManager(@Qualifier("productEntityManager") LocalContainerEntityManagerFactoryBean productEntityManager) {
        // Wraps the factory produced by productEntityManager, so transactions using this manager
        // stay on the product connection pool.
        return new JpaTransactionManager(productEntityManager.getObject());
    }
}
