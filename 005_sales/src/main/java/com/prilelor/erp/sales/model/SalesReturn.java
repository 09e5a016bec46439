package com.prilelor.erp.sales.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * sales_id is a plain value with no mapped relation. Cascade ALL saves the return_items with the
 * return; each item's salesReturn must point back for the link to be stored.
 */
@Entity
@Table(name = "sales_return")
@Data
@NoArgsConstructor
public class SalesReturn {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private Instant date;

    @Column(nullable = false)
    private Long sales_id;

    private String reason;

    @Column(nullable = false)
    private Double total_amount;

    @OneToMany(mappedBy = "salesReturn", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonManagedReference
    private List<SalesReturnItem> return_items;

    @Column(nullable = false)
    private String created_by;

    @Column(nullable = false)
    private String tenant;

    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
