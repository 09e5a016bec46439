/*
 * JPA entity for one row of the sales table, holding patient and customer details, amounts,
 * payment status and tenant for a single sale. It owns its sale items and payment record through
 * cascaded lazy relations whose child side holds the link in a field named sales. JSON output
 * writes those children from this side. Lifecycle callbacks stamp the creation and update times.
 */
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
import jakarta.persistence.OneToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@NoArgsConstructor
@Table(name = "sales")
public class Sales{

	/**
	 * Filled by the database identity column on insert, so it stays null on a new instance until
	 * it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Instant date;

	private String prescription_id;

	@Column(nullable = false)
	private String encounter_id;

	@Column(name = "custom_encounter_id")
	private String customEncounterId;

	@Column(name = "mrn_no")
	private String mrn_no;

	@Column(nullable = false)
	private String patient_id;

	@Column(name = "prescription_total_amount")
	private Double prescriptionTotalAmount; 

	private String patient_name;

	private String customer_name;
	private String customer_mobile;
	private String customer_email;
	private String customer_dob;
	private String customer_gender;
	private String customer_address;
	@Column(nullable = false)
	private Double total_amount;
	private Double discount;
	private String coupon_code;
	private Double coupon_amount;
	@Column(nullable = false)
	private String payment_status;
	
	@Column(name = "payment_method")
	private String payment_method;
	
	@Column(name = "payment_sub_method")
	private String payment_sub_method;
	
	@Column(nullable = false)
	private String created_by;

	@Column(nullable = false)
	private String tenant;

	/**
	 * The 0.0 initializers also apply through the no-args constructor, so a new sale stores zeros
	 * rather than nulls for these balances unless a caller sets them.
	 */
	@Column(name = "total_debit_amount")
	private Double total_debit_amount = 0.0;

	@Column(name = "total_paid_for_sale")
	private Double total_paid_for_sale = 0.0;

	@Column(name = "previous_due_paid")
	private Double previous_due_paid = 0.0;

	@Column(name = "remaining_due_amount")
	private Double remaining_due_amount = 0.0;

	@Column(name = "refund_amount")
	private Double refund_amount = 0.0;

	/**
	 * mappedBy puts the foreign key on SalesItem, so each item's sales field must point here for
	 * the link to be stored. Cascade ALL saves and removes items together with the sale.
	 */
	@OneToMany(mappedBy = "sales", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JsonManagedReference
	private List<SalesItem> sales_items;

	@OneToOne(mappedBy = "sales", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JsonManagedReference
	private Payments payments;

	/**
	 * updatable=false keeps the insert timestamp unchanged on later updates.
	 */
	@Column(nullable = false, updatable = false)
	private Instant created_at;

	@Column(nullable = false)
	private Instant updated_at;

	private Instant deleted_at;

	/**
	 * Runs before the first insert, so both non-null timestamp columns are set without the caller
	 * doing it.
	 */
	@PrePersist
	protected void onCreate() {
		Instant now = Instant.now();
		this.created_at = now;
		this.updated_at = now;
	}

	/**
	 * Runs before a changed entity is flushed as an update.
	 */
	@PreUpdate
	protected void onUpdate() {
		this.updated_at = Instant.now();
	}
}
