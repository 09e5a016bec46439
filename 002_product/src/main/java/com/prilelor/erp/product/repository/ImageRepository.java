/*
 * Repository for Image rows. The delete method is derived from its name and removes every Image
 * linked to the given Product.
 */
package com.prilelor.erp.product.repository;

import com.prilelor.erp.product.model.Image;
import com.prilelor.erp.product.model.Product;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ImageRepository extends JpaRepository<Image,Long> {
    void deleteByProduct(Product product);
}
