DROP TABLE IF EXISTS sales_item;
DROP TABLE IF EXISTS payments;
DROP TABLE IF EXISTS sales;
DROP TABLE IF EXISTS sales_return_item;
DROP TABLE IF EXISTS sales_return;
DROP TABLE IF EXISTS prescription_item;
DROP TABLE IF EXISTS prescriptions;
CREATE TABLE sales (id BIGINT AUTO_INCREMENT PRIMARY KEY, date DATETIME(6) NOT NULL, prescription_id VARCHAR(255),
  encounter_id VARCHAR(255) NOT NULL, custom_encounter_id VARCHAR(255), patient_id VARCHAR(255) NOT NULL, patient_name VARCHAR(255),
  customer_name VARCHAR(255), customer_mobile VARCHAR(255), customer_email VARCHAR(255), customer_dob VARCHAR(255),
  customer_address VARCHAR(255), total_amount DOUBLE NOT NULL, discount DOUBLE, coupon_code VARCHAR(255), coupon_amount DOUBLE,
  total_debit_amount DOUBLE, total_paid_for_sale DOUBLE, previous_due_paid DOUBLE, remaining_due_amount DOUBLE, refund_amount DOUBLE,
  payment_status VARCHAR(255) NOT NULL, payment_method VARCHAR(255), payment_sub_method VARCHAR(255),
  created_by VARCHAR(255) NOT NULL, tenant VARCHAR(255) NOT NULL, created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE sales_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, sale_id BIGINT NOT NULL, product_id VARCHAR(255), quantity INT NOT NULL,
  product_name VARCHAR(255), unit_price DOUBLE NOT NULL, total_price DOUBLE NOT NULL, batch_code VARCHAR(255), type VARCHAR(255) NOT NULL,
  tax_id BIGINT, created_by VARCHAR(255) NOT NULL, tenant VARCHAR(255) NOT NULL,
  created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE payments (id BIGINT AUTO_INCREMENT PRIMARY KEY, sale_id BIGINT, amount_paid DOUBLE NOT NULL, date DATETIME(6) NOT NULL,
  payment_method VARCHAR(255) NOT NULL, created_by VARCHAR(255), tenant VARCHAR(255),
  created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE sales_return (id BIGINT AUTO_INCREMENT PRIMARY KEY, date DATETIME(6), sales_id BIGINT, reason VARCHAR(255),
  total_amount DOUBLE, created_by VARCHAR(255), tenant VARCHAR(255), created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE sales_return_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, sales_return_id BIGINT, product_id VARCHAR(255), quantity INT,
  tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE prescriptions (id BIGINT AUTO_INCREMENT PRIMARY KEY, patient_id VARCHAR(255) NOT NULL, doctor_id VARCHAR(255) NOT NULL,
  encounter_id VARCHAR(255) NOT NULL, custom_encounter_id VARCHAR(255) NOT NULL, date DATETIME(6) NOT NULL, created_by VARCHAR(255),
  tenant VARCHAR(255), created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE prescription_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, prescription_id BIGINT NOT NULL, type VARCHAR(255),
  product_id VARCHAR(255), product_name VARCHAR(255), total_price DOUBLE, quantity INT NOT NULL, is_sale BIT, created_by VARCHAR(255),
  tenant VARCHAR(255), created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
-- sale 1 is made from prescription 1; sale 3 lies outside the reported month
INSERT INTO sales (id, date, prescription_id, encounter_id, patient_id, patient_name, total_amount, total_paid_for_sale,
  payment_status, created_by, tenant, created_at) VALUES
  (1, '2025-01-15 10:00:00', '1', 'E1', 'P1', 'Asha', 220.0, 220.0, 'paid', 'u1', 't1', '2025-01-15 10:00:00'),
  (2, '2025-01-16 10:00:00', NULL, 'E2', 'P2', 'Ravi', 540.0, 540.0, 'paid', 'u1', 't1', '2025-01-16 10:00:00'),
  (3, '2025-03-01 10:00:00', NULL, 'E2', 'P2', 'Ravi', 3000.0, 3000.0, 'paid', 'u1', 't1', '2025-03-01 10:00:00');
INSERT INTO sales_item (id, sale_id, product_id, quantity, product_name, unit_price, total_price, type, tax_id, created_by, tenant, created_at) VALUES
  (1, 1, '1', 4, 'Paracetamol', 10.0, 40.0, 'product', 1, 'u1', 't1', '2025-01-15 10:00:00'),
  (2, 1, '2', 6, 'Amoxicillin', 30.0, 180.0, 'product', NULL, 'u1', 't1', '2025-01-15 10:00:00'),
  (3, 2, '1', 4, 'Paracetamol', 10.0, 40.0, 'product', 1, 'u1', 't1', '2025-01-16 10:00:00'),
  (4, 2, '7', 1, 'General Consultation', 500.0, 500.0, 'service', 2, 'u1', 't1', '2025-01-16 10:00:00'),
  (5, 3, '2', 100, 'Amoxicillin', 30.0, 3000.0, 'product', NULL, 'u1', 't1', '2025-03-01 10:00:00');
INSERT INTO payments (id, sale_id, amount_paid, date, payment_method, tenant, created_at) VALUES
  (1, 1, 220.0, '2025-01-15 10:00:00', 'cash', 't1', '2025-01-15 10:00:00'),
  (2, 2, 500.0, '2025-01-16 10:00:00', 'cash', 't1', '2025-01-16 10:00:00');
INSERT INTO sales_return (id, date, sales_id, total_amount, tenant, created_at) VALUES (1, '2025-01-17 10:00:00', 1, 20.0, 't1', '2025-01-17 10:00:00');
INSERT INTO sales_return_item (id, sales_return_id, product_id, quantity, tenant, created_at) VALUES (1, 1, '1', 2, 't1', '2025-01-17 10:00:00');
INSERT INTO prescriptions (id, patient_id, doctor_id, encounter_id, custom_encounter_id, date, tenant, created_at) VALUES
  (1, 'P1', 'D1', 'E1', 'CE1', '2025-01-14 09:00:00', 't1', '2025-01-14 09:00:00');
INSERT INTO prescription_item (id, prescription_id, type, product_id, total_price, quantity, is_sale, tenant, created_at) VALUES
  (1, 1, 'product', '1', 50.0, 5, 1, 't1', '2025-01-14 09:00:00'), (2, 1, 'product', '2', 180.0, 6, 1, 't1', '2025-01-14 09:00:00');
