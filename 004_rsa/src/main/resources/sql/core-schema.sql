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
