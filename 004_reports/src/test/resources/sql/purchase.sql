DROP TABLE IF EXISTS grn_item;
DROP TABLE IF EXISTS grn;
DROP TABLE IF EXISTS purchase_item;
DROP TABLE IF EXISTS purchase;
DROP TABLE IF EXISTS supplier;
DROP TABLE IF EXISTS purchase_return_item;
DROP TABLE IF EXISTS purchase_return;
CREATE TABLE supplier (id BIGINT AUTO_INCREMENT PRIMARY KEY, supplier_name VARCHAR(255), tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE purchase (id BIGINT AUTO_INCREMENT PRIMARY KEY, supplier_id BIGINT, date DATETIME(6), status VARCHAR(255),
  tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE purchase_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, purchase_order_id BIGINT, product_id BIGINT, quantity INT,
  tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE grn (id BIGINT AUTO_INCREMENT PRIMARY KEY, purchase_order_id BIGINT NOT NULL, supplier_id BIGINT NOT NULL,
  date DATETIME(6) NOT NULL, invoice_number VARCHAR(255) NOT NULL, created_by VARCHAR(255) NOT NULL, tenant VARCHAR(255) NOT NULL,
  created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE grn_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, grn_id BIGINT, product_id BIGINT, quantity INT, unit_price DOUBLE,
  total_price DOUBLE, tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE purchase_return (id BIGINT AUTO_INCREMENT PRIMARY KEY, tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE purchase_return_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, purchase_return_id BIGINT, product_id BIGINT, quantity INT,
  tenant VARCHAR(255), created_at DATETIME(6));
INSERT INTO supplier (id, supplier_name, tenant, created_at) VALUES
  (1, 'MedSupply', 't1', '2025-01-02 09:00:00'), (2, 'PharmaDist', 't1', '2025-01-03 09:00:00');
-- order 1 is received the same day (on time), order 2 three days later
INSERT INTO purchase (id, supplier_id, date, status, tenant, created_at) VALUES
  (1, 1, '2025-01-05 10:00:00', 'completed', 't1', '2025-01-05 10:00:00'),
  (2, 2, '2025-01-06 09:00:00', 'partially_received', 't1', '2025-01-06 09:00:00');
INSERT INTO purchase_item (id, purchase_order_id, product_id, quantity, tenant, created_at) VALUES
  (1, 1, 1, 50, 't1', '2025-01-05 10:00:00'), (2, 1, 2, 10, 't1', '2025-01-05 10:00:00'), (3, 2, 1, 20, 't1', '2025-01-06 09:00:00');
INSERT INTO grn (id, purchase_order_id, supplier_id, date, invoice_number, created_by, tenant, created_at) VALUES
  (1, 1, 1, '2025-01-05 18:00:00', 'INV-1', 'u1', 't1', '2025-01-05 18:00:00'),
  (2, 2, 2, '2025-01-09 09:00:00', 'INV-2', 'u1', 't1', '2025-01-09 09:00:00');
INSERT INTO grn_item (id, grn_id, product_id, quantity, unit_price, total_price, tenant, created_at) VALUES
  (1, 1, 1, 50, 5.0, 250.0, 't1', '2025-01-05 18:00:00'), (2, 1, 2, 10, 20.0, 200.0, 't1', '2025-01-05 18:00:00'),
  (3, 2, 1, 15, 6.0, 90.0, 't1', '2025-01-09 09:00:00');
INSERT INTO purchase_return (id, tenant, created_at) VALUES (1, 't1', '2025-01-10 09:00:00');
INSERT INTO purchase_return_item (id, purchase_return_id, product_id, quantity, tenant, created_at) VALUES
  (1, 1, 1, 3, 't1', '2025-01-10 09:00:00');
