DROP TABLE IF EXISTS product;
DROP TABLE IF EXISTS category;
DROP TABLE IF EXISTS brand;
DROP TABLE IF EXISTS tax;
DROP TABLE IF EXISTS fees;
CREATE TABLE category (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE brand (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE tax (id BIGINT AUTO_INCREMENT PRIMARY KEY, type VARCHAR(255) NOT NULL, rate DECIMAL(38,2) NOT NULL, is_split BIT,
  cgst_rate DECIMAL(38,2), sgst_rate DECIMAL(38,2), created_by VARCHAR(255), tenant VARCHAR(255),
  created_at DATETIME(6), updated_at DATETIME(6), deleted_at DATETIME(6));
CREATE TABLE product (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), category_id BIGINT, brand_id BIGINT,
  purchase_price DECIMAL(38,2), selling_price DECIMAL(38,2), tenant VARCHAR(255), created_at DATETIME(6));
CREATE TABLE fees (id BIGINT AUTO_INCREMENT PRIMARY KEY, tenant VARCHAR(255), created_at DATETIME(6));
INSERT INTO category (id, name, tenant) VALUES (1, 'Analgesics', 't1'), (2, 'Antibiotics', 't1');
INSERT INTO brand (id, name, tenant) VALUES (1, 'Cipla', 't1'), (2, 'Sun', 't1');
INSERT INTO tax (id, type, rate, is_split, tenant) VALUES (1, 'GST', 18.00, 0, 't1'), (2, 'VAT', 5.00, 0, 't1');
INSERT INTO product (id, name, category_id, brand_id, purchase_price, selling_price, tenant, created_at) VALUES
  (1, 'Paracetamol', 1, 1, 5.00, 10.00, 't1', '2025-01-02 09:00:00'),
  (2, 'Amoxicillin', 2, 2, 20.00, 30.00, 't1', '2025-01-02 09:00:00');
