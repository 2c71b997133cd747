-- IWAP schema for MariaDB: the tables the framework's own SQL uses, the tables the shipped
-- transactions read, and a little seed data. Load with:
--   mysql -h 127.0.0.1 -u root test < src/main/resources/sql/schema.sql

DROP TABLE IF EXISTS SYS_NO;
CREATE TABLE SYS_NO (
  NO_ID       VARCHAR(64) NOT NULL PRIMARY KEY,
  NO_NAME     VARCHAR(128),
  NO_LENGTH   INT,
  NEXT_ID     BIGINT,
  PREFIX      VARCHAR(32),
  POSTFIX     VARCHAR(32),
  YEAR_RESET  CHAR(1),
  MONTH_RESET CHAR(1),
  DAY_RESET   CHAR(1),
  CACHE_SIZE  INT
);

DROP TABLE IF EXISTS SYS_TX_INFO;
CREATE TABLE SYS_TX_INFO (
  TX_ID    VARCHAR(32) NOT NULL PRIMARY KEY,
  TX_CD    VARCHAR(64),
  TX_RMK   VARCHAR(512),
  TX_DT    DATE,
  TX_FLAG  VARCHAR(8),
  ACCT_ID  VARCHAR(64),
  REQ_TM   VARCHAR(32),
  RESP_TM  TIME
);

DROP TABLE IF EXISTS cli_nonce;
CREATE TABLE cli_nonce (
  USR_ID     VARCHAR(64),
  JSESSIONID VARCHAR(128) NOT NULL PRIMARY KEY,
  NONCE      VARCHAR(128)
);

DROP TABLE IF EXISTS sys_tx_conf;
CREATE TABLE sys_tx_conf (
  tx_cd        VARCHAR(64) NOT NULL,
  tx_nm        VARCHAR(128),
  flow_num     VARCHAR(8),
  param_opcode VARCHAR(64),
  op_code      VARCHAR(64),
  login_flag   CHAR(1),
  token_flag   CHAR(1),
  log_flag     CHAR(1),
  disest_flag  CHAR(1),
  disest_clazz VARCHAR(256)
);

DROP TABLE IF EXISTS eb_sys_sequencedef;
CREATE TABLE eb_sys_sequencedef (
  id        VARCHAR(32) NOT NULL PRIMARY KEY,
  name      VARCHAR(64),
  length    INT,
  type      CHAR(1),
  prefix    VARCHAR(32),
  postfix   VARCHAR(32),
  classname VARCHAR(256)
);

DROP TABLE IF EXISTS eb_sys_sequence;
CREATE TABLE eb_sys_sequence (
  defid     VARCHAR(32) NOT NULL PRIMARY KEY,
  currentno INT,
  year      VARCHAR(4),
  month     VARCHAR(2),
  day       VARCHAR(2)
);

-- tables of the shipped transactions, data dictionary and application parameters
DROP TABLE IF EXISTS sys_oper;
CREATE TABLE sys_oper (
  oper_id   VARCHAR(32) NOT NULL PRIMARY KEY,
  oper_name VARCHAR(64),
  dept_id   VARCHAR(32),
  password  VARCHAR(64)
);

DROP TABLE IF EXISTS acct_info;
CREATE TABLE acct_info (
  acct_id   VARCHAR(32) NOT NULL PRIMARY KEY,
  acct_name VARCHAR(64),
  acct_type VARCHAR(8),
  balance   DECIMAL(16,2),
  open_date VARCHAR(8),
  open_time VARCHAR(16)
);

DROP TABLE IF EXISTS sys_dict;
CREATE TABLE sys_dict (
  dict_key   VARCHAR(32) NOT NULL PRIMARY KEY,
  dict_value VARCHAR(64)
);

DROP TABLE IF EXISTS sys_param;
CREATE TABLE sys_param (
  param_name  VARCHAR(64) NOT NULL PRIMARY KEY,
  param_value VARCHAR(256)
);

INSERT INTO sys_oper VALUES ('admin', 'Administrator', 'D001', 'admin123');
INSERT INTO acct_info VALUES
  ('6222000000000001', 'Zhang San', '1', 1200.50, '20240105', '1704412800000'),
  ('6222000000000002', 'Li Si',     '2',   88.00, '20240312', '1710201600000'),
  ('6222000000000003', 'Wang Wu',   '1', 5000.00, '20250620', '1750377600000');
INSERT INTO sys_dict VALUES ('1', 'Savings'), ('2', 'Current');
INSERT INTO sys_param VALUES ('bankName', 'IWAP Bank'), ('serviceTel', '95500');
INSERT INTO sys_tx_conf VALUES ('AcctQuery', 'Account query', '1', '', '', '1', '0', '1', '0', '');
INSERT INTO eb_sys_sequencedef VALUES
  ('1', 'plain',   8, '1', 'P', '',  'com.solvodor.iwap.common.sequence.DefaultSequenceGeneratorImpl'),
  ('2', 'yearly',  4, '2', 'Y', '',  'com.solvodor.iwap.common.sequence.DefaultSequenceGeneratorImpl'),
  ('3', 'monthly', 4, '3', 'M', '',  'com.solvodor.iwap.common.sequence.DefaultSequenceGeneratorImpl'),
  ('4', 'daily',   4, '4', 'D', 'Z', 'com.solvodor.iwap.common.sequence.DefaultSequenceGeneratorImpl');
