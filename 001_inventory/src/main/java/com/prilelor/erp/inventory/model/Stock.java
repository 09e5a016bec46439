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
 * One stock movement: type "IN" or "OUT", with the reason sent by the caller. Reports reads this
 * table directly by created_at.
 */
@Entity
@Data
@NoArgsConstructor
@Table(name = "stock")
public class Stock {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long product_id;

	private Long batch_id;

	@Column(nullable = false)
	private String type;

	@Column(nullable = false)
	private Integer quantity;

	private String reason;

	@Column(nullable = false)
	private String tenant;

	@Column(nullable = false, updatable = false)
	private Instant created_at;

	@PrePersist
	protected void onCreate() {
		this.created_at = Instant.now();
	}
}
