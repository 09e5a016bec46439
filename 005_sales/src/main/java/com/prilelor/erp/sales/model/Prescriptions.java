/*
 * A JPA entity for the prescriptions table: a header tying a patient, doctor and encounter to a
 * date, with its item list. The item side owns the foreign key, so each item's prescription field
 * must be set, not only added here, for the link to be stored.
 */
package com.prilelor.erp.sales.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
@Entity
@Table(name = "prescriptions")
public class Prescriptions {
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private String patient_id;

    @Column(nullable = false)
    private String doctor_id;

    @Column(nullable = false)
    private String encounter_id;

    @Column(nullable = false)
    private String custom_encounter_id;

    @Column(nullable = false)
    private Date date;
    private String created_by;
    private String tenant;

    /**
     * Cascade ALL saves and deletes items with the header, and orphan removal deletes any item
     * taken out of this list.
     */
    @OneToMany(mappedBy = "prescription", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonManagedReference
    private List<PrescriptionItem> prescription_items;
    /**
     * These default to construction time.
     */
    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
