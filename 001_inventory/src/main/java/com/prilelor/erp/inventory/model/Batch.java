/*
 * Stores how much of one product a tenant holds under one batch code, with optional manufacture
 * and expiry dates and the goods-received item the stock came from. The two lifecycle callbacks
 * stamp the timestamps, so code that saves a batch need not set them.
 */
package com.prilelor.erp.inventory.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Quantity of one product held under one batch code for one tenant.
 */
@Entity
@Data
@NoArgsConstructor
@Table(name = "batch")
public class Batch {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long product_id;

	private String batch_code;

	private LocalDate manufacture_date;

	private LocalDate expiry_date;

	@Column(nullable = false)
	private Integer quantity;

	private Long grn_item_id;

	@Column(nullable = false)
	private String tenant;

	/**
	 * updatable = false keeps this column out of UPDATE statements, so the insert-time value
	 * stays.
	 */
	@Column(nullable = false, updatable = false)
	private Instant created_at;

	private Instant updated_at;

	@PrePersist
	protected void onCreate() {
		// Both fields get the same Instant, so a new row's two timestamps are equal.
		Instant now = Instant.now();
		this.created_at = now;
		this.updated_at = now;
	}

	@PreUpdate
	protected void onUpdate() {
		this.updated_at = Instant.now();
	}
}
