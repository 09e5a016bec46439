/*
 * Maps one row of the prescriptions table to a JPA entity that holds patient, doctor and encounter
 * identifiers, a date and its items. Saving or deleting a prescription cascades to every item in
 * prescription_items, and an item removed from that list is deleted as an orphan.
 */
package com.prilelor.erp.reports.model.sales;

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
import lombok.NoArgsConstructor;

@Entity
@Table(name = "prescriptions")
@NoArgsConstructor
@Data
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

    /**
     * This uses java.util.Date, unlike the LocalDateTime audit stamps below.
     */
    @Column(nullable = false)
    private Date date;

    // audit
    private String created_by;
    private String tenant;

    /**
     * Items are written out under this list while each item's back-pointer is skipped, so the JSON
     * has no cycle. The items' prescription field holds the foreign key.
     */
    @OneToMany(mappedBy = "prescription", cascade = CascadeType.ALL, orphanRemoval = true)
    @JsonManagedReference
    private List<PrescriptionItem> prescription_items;

    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
