-- Tables of the platform services (HSQLDB), as their data access code reads and writes them.

-- Key manager (com.rsa.ims.security.keymanager.dal.sql.KeyManagerDAL): one row per managed key;
-- the key parameters are written as character streams, REPLACEMENT_KEY_ID holds the string
-- NULL for a current key, KEY_ROTATION_STATUS the string true or false.
CREATE TABLE IMS_KEY_STORE (
    ID VARCHAR(64) NOT NULL PRIMARY KEY,
    KEY_NAME VARCHAR(255) NOT NULL,
    KEY_TYPE VARCHAR(255),
    KEY_PARAMS LONGVARCHAR,
    KEY_PARAMS_EXT LONGVARCHAR,
    KEY_PARAMS_EXT1 LONGVARCHAR,
    REPLACEMENT_KEY_ID VARCHAR(64),
    KEY_PWD_HASH VARCHAR(255),
    KEY_ROTATION_STATUS VARCHAR(8)
);

-- Certificate manager (com.rsa.ims.security.certmanager.dal.sql.CertificateManagerAccessSql):
-- DATA holds the Base64 certificate; a name stands once per purpose.
CREATE TABLE IMS_CERTIFICATES (
    ID VARCHAR(64) NOT NULL PRIMARY KEY,
    ROW_VERSION INTEGER NOT NULL,
    NAME VARCHAR(255) NOT NULL,
    DESCRIPTION VARCHAR(1024),
    PURPOSE VARCHAR(64) NOT NULL,
    DATA LONGVARCHAR NOT NULL,
    REF_ID VARCHAR(64),
    LAST_UPDATED_BY VARCHAR(255),
    LAST_UPDATED_ON TIMESTAMP,
    UNIQUE (NAME, PURPOSE)
);

-- Log signing keys (com.rsa.ims.logging.tamper.dal.sql.LogKeyManagerSQL).
CREATE TABLE IMS_LOG_KEYS (
    ID VARCHAR(64) NOT NULL PRIMARY KEY,
    START_TIME TIMESTAMP NOT NULL,
    START_SERIAL BIGINT NOT NULL,
    END_SERIAL BIGINT NOT NULL,
    LOG_TYPE INTEGER NOT NULL,
    SERVER_NODE_IP VARCHAR(96),
    INSTANCE_ID VARCHAR(64),
    SEED_DATA LONGVARCHAR
);
