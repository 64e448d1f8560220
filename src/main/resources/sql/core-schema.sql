-- Tables of the identity core's own data access: the replication sites that the topology code
-- (com.rsa.ims.topology.dal.sql.TopologyAccessSQL, ...database.replication.status, the CLI's
-- ReplicationUtil) reads, and the queue of domain object events of the distributed publisher
-- (com.rsa.ims.messaging.publisher.distributed). Columns as those classes name them; flags are
-- CHAR(1) holding '0' or '1'; the event time stamp is kept as the text the publisher writes.

CREATE TABLE IMS_REPLICATION_SITES (
    SITE_NAME VARCHAR(255) NOT NULL PRIMARY KEY,
    DATABASE_NAME VARCHAR(255) NOT NULL,
    HOST_NAME VARCHAR(255),
    PORT_NUMBER VARCHAR(16),
    INSTANCE_ID VARCHAR(64),
    IS_PRIMARY CHAR(1) DEFAULT '0' NOT NULL,
    ATTACHMENT_MODE CHAR(1)
);

CREATE TABLE IMS_MESSAGING (
    DOMAIN_OBJECT_ID VARCHAR(64) NOT NULL,
    TIME_STAMP VARCHAR(64) NOT NULL,
    DOMAIN_OBJECT_NAME VARCHAR(255),
    OP_TYPE INTEGER,
    PRIMARY KEY (DOMAIN_OBJECT_ID, TIME_STAMP)
);

-- Rows that the servers update to lock shared work; row '2' guards IMS_MESSAGING
-- (EventPublisherTimer).
CREATE TABLE IMS_CONTROL (
    ID VARCHAR(16) NOT NULL PRIMARY KEY,
    DESCRIPTION VARCHAR(255)
);

INSERT INTO IMS_CONTROL (ID, DESCRIPTION) VALUES ('2', 'lock IMS_MESSAGING');

-- The registered server instances (com.rsa.ims.registry.dal.sql.InstanceAccessSQL); NAME is the
-- value of com.rsa.instanceName by which HomeInstanceID finds this node.
CREATE TABLE IMS_INSTANCE (
    ID VARCHAR(64) NOT NULL PRIMARY KEY,
    NAME VARCHAR(255) NOT NULL,
    CPU_COUNT INTEGER,
    DESCRIPTION VARCHAR(255)
);

-- Configuration of each scope (instance id or deployment id) and its metadata
-- (com.rsa.ims.configuration.dal.sql.ConfigurationSqlImpl); a multi-valued name has one row per value.
CREATE TABLE IMS_CONFIG_METADATA (
    INSTANCE_ID VARCHAR(64) NOT NULL,
    NAME VARCHAR(255) NOT NULL,
    DATA_TYPE INTEGER NOT NULL,
    SENSITIVE BOOLEAN NOT NULL,
    MULTI_VALUE BOOLEAN NOT NULL,
    PRIMARY KEY (INSTANCE_ID, NAME)
);

CREATE TABLE IMS_CONFIG_VALUE (
    ID VARCHAR(64) NOT NULL PRIMARY KEY,
    INSTANCE_ID VARCHAR(64) NOT NULL,
    NAME VARCHAR(255) NOT NULL,
    VALUE VARCHAR(4000)
);
