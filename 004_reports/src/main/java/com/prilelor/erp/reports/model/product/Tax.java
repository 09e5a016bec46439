package com.prilelor.erp.reports.model.product;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tax")
@Getter 
@Setter
public class Tax{

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private String type;

    @Column(nullable = false)
    private BigDecimal rate;

    /**
     * New instances start unsplit. Rows loaded with a null column keep null here.
     */
    @Column(name = "is_split")
    private Boolean isSplit = false;

    @Column(name = "cgst_rate")
    private BigDecimal cgstRate;

    @Column(name = "sgst_rate")
    private BigDecimal sgstRate;

    private String created_by;
    private String tenant;
    /**
     * The created and updated timestamps take the clock time when the object is constructed, and
     * deleted_at starts null. JPA overwrites them with the column values on load.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at;

}
