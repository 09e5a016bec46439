/*
 * Holds one running stock total per product and tenant, looked up by that pair. Only the creation
 * time is stamped automatically, on first insert.
 */
package com.prilelor.erp.inventory.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import java.time.Instant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Running stock total of one product for one tenant. Reports reads this table directly.
 */
@Entity
@Data
@NoArgsConstructor
@Table(name = "inventory")
public class Inventory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long product_id;

	/**
	 * Non-null column, so a total must be set before the first save.
	 */
	@Column(nullable = false)
	private Integer total_quantity;

	@Column(nullable = false)
	private String tenant;

	@Column(nullable = false, updatable = false)
	private Instant created_at;

	private Instant updated_at;

	@PrePersist
	protected void onCreate() {
		// Runs once before the insert; with updatable = false the creation time is never rewritten
		// afterwards.
		this.created_at = Instant.now();
	}
}
