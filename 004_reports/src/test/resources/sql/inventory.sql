DROP TABLE IF EXISTS inventory;
DROP TABLE IF EXISTS stock;
CREATE TABLE inventory (id BIGINT AUTO_INCREMENT PRIMARY KEY, product_id BIGINT, total_quantity INT, tenant VARCHAR(255),
  created_at DATETIME(6), updated_at DATETIME(6));
CREATE TABLE stock (id BIGINT AUTO_INCREMENT PRIMARY KEY, product_id BIGINT, batch_id BIGINT, type VARCHAR(255), quantity INT,
  reason VARCHAR(255), tenant VARCHAR(255), created_at DATETIME(6));
INSERT INTO inventory (id, product_id, total_quantity, tenant, created_at) VALUES
  (1, 1, 40, 't1', '2025-01-05 18:00:00'), (2, 2, 4, 't1', '2025-01-05 18:00:00'), (3, 1, 99, 't2', '2025-01-05 18:00:00');
INSERT INTO stock (product_id, type, quantity, tenant, created_at) VALUES
  (1, 'IN', 50, 't1', '2025-01-05 18:00:00'), (2, 'IN', 10, 't1', '2025-01-05 18:00:00'), (1, 'IN', 15, 't1', '2025-01-09 09:00:00'),
  (1, 'OUT', 8, 't1', '2025-01-15 10:00:00'), (2, 'OUT', 6, 't1', '2025-01-15 10:00:00');
