/*
 * Maps one row of the payments table to a JPA entity tied one-to-one to a sale through the sale_id
 * column. Lombok supplies the accessors, equals, hashCode and toString, and the no-argument
 * constructor that JPA uses to build instances.
 */
package com.prilelor.erp.reports.model.sales;

import com.fasterxml.jackson.annotation.JsonBackReference;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@Entity
@Table(name = "payments")
public class Payments {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Jackson skips the sale when it writes out a payment, and the generated toString, equals and
     * hashCode ignore it.
     */
    @OneToOne
    @JoinColumn(name = "sale_id", referencedColumnName = "id")
    @JsonBackReference
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private Sales sales;

    @Column(nullable = false)
    private Double amount_paid;

    @Column(nullable = false)
    private LocalDateTime date;

    @Column(nullable = false)
    private String payment_method;

    private String created_by;
    private String tenant;
    /**
     * Both stamps take the clock time when the object is built, and values loaded from the
     * database replace them.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
