/*
 * JPA entity for the debit_note table; Lombok generates accessors, equals, hashCode and toString,
 * and the no-argument constructor lets JPA build instances.
 */
package com.prilelor.erp.purchase.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "debit_note")
@NoArgsConstructor
@Data
public class DebitNote {

  /**
   * The database assigns the id on insert, so it is null until the note is saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(nullable = false)
  private String debit_note_id;

  @Column(nullable = false)
  private String invoice_id;  
  
  /**
   * Supplier, GRN and purchase return are stored as plain ids, with no JPA relation or join mapped
   * here.
   */
  @Column(nullable = false)
  private Long supplier_id;
  
  @Column(nullable = false)
  private Instant date;
  
  @Column(nullable = false)
  private Long grn_id;

  @Column(nullable = false)
  private Long purchase_return_id;

  /**
   * Amounts are binary Double values, so sums over them may differ from exact decimal totals.
   */
  @Column(nullable = false)
  private Double debit_amount;  
  
  @Column(nullable = false)
  private Double refund_amount;

  @Column(nullable = false)
  private Double discount_amount;

  @Column(nullable = false)
  private String reason;

  @Column(nullable = false)
  private String payment_method;

  @Column(nullable = false)
  private String created_by;

  @Column(nullable = false)
  private String tenant;

  /**
   * Both timestamps are taken when the object is constructed, in the JVM's default time zone.
   */
  private LocalDateTime created_at = LocalDateTime.now();
  private LocalDateTime updated_at = LocalDateTime.now();
  /**
   * New notes start with no deletion timestamp.
   */
  private LocalDateTime deleted_at = null;

}
