/*
 * Maps a supplier record in table supplier: contact and address details plus the owning tenant,
 * with no links of its own; Purchase and GRN point at it through their supplier_id columns.
 */
package com.prilelor.erp.purchase.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "supplier")
@NoArgsConstructor
@Data
public class Supplier {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A business code kept apart from the generated id, built in the tests as "SUP-" plus the
     * name; no mapping here makes it unique.
     */
    private String supplier_id;
    private String supplier_name;
    private String contact_person;
    private String phone_number;
    private String email_address;
    private String address;
    private String city;
    private String state_province;
    private String zip_postal_code;
    private String country;
    private String website;
    private String supplier_type;
    private String notes;
    private String created_by;
    private String tenant;

    private LocalDateTime created_at = LocalDateTime.now();
    private LocalDateTime updated_at = LocalDateTime.now();
    private LocalDateTime deleted_at = null;
}
