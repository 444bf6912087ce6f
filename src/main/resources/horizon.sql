CREATE TABLE IF NOT EXISTS tenants (tenantcode VARCHAR(64) PRIMARY KEY, tenantname VARCHAR(128), dbidentifierflag VARCHAR(64));
CREATE TABLE IF NOT EXISTS departments (dept_id VARCHAR(64) PRIMARY KEY, dept_name VARCHAR(128));
CREATE TABLE IF NOT EXISTS users (user_id VARCHAR(64) PRIMARY KEY, login_name VARCHAR(64) UNIQUE, password VARCHAR(128), user_name VARCHAR(128), dept_id VARCHAR(64));
MERGE INTO tenants KEY (tenantcode) VALUES ('system', 'system', 'system');
