-- Configuration of the background services (issue 14), read only by them: the batch job processor
-- and its engine (ims.batchjob.*: job ages in minutes, transaction timeout in seconds; the identity
-- source cleanup schedule off), the logging configurator (ims.logging.*: levels 0 fatal .. 4 verbose;
-- the system and audit logs go to the IMS_LOG_* tables), the SNMP agent (ims.instrumentation.*) and
-- the registry (ims.deployment.uuid). Types: 500 boolean, 501 integer, 503 string. Scopes: this node's
-- instance (the installer's id 000000000000000000001000c0011000, which the loader replaces by the
-- node's, as in data/bootstrap/*.xml) and the deployment.

INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.batchjob.identitySrcOrphanedEntityCleanup.enabled', 500, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-01', '000000000000000000001000c0011000', 'ims.batchjob.identitySrcOrphanedEntityCleanup.enabled', 'false');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('0000-Global-0000', 'ims.batchjob.age.default', 501, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-02', '0000-Global-0000', 'ims.batchjob.age.default', '2880');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('0000-Global-0000', 'ims.batchjob.transaction.timeout', 501, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-03', '0000-Global-0000', 'ims.batchjob.transaction.timeout', '600');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.logging.level.system', 501, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-04', '000000000000000000001000c0011000', 'ims.logging.level.system', '2');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.logging.system.datastore', 503, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-05', '000000000000000000001000c0011000', 'ims.logging.system.datastore', 'database');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.logging.level.audit.admin', 501, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-06', '000000000000000000001000c0011000', 'ims.logging.level.audit.admin', '3');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.logging.audit.admin.datastore', 503, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-07', '000000000000000000001000c0011000', 'ims.logging.audit.admin.datastore', 'database');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.logging.level.audit.runtime', 501, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-08', '000000000000000000001000c0011000', 'ims.logging.level.audit.runtime', '3');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.logging.audit.runtime.datastore', 503, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-09', '000000000000000000001000c0011000', 'ims.logging.audit.runtime.datastore', 'database');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.instrumentation.snmpEnabled', 500, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-10', '000000000000000000001000c0011000', 'ims.instrumentation.snmpEnabled', 'true');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.instrumentation.snmpAgentLogging', 500, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-11', '000000000000000000001000c0011000', 'ims.instrumentation.snmpAgentLogging', 'false');
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.instrumentation.readCommunityString', 503, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-12', '000000000000000000001000c0011000', 'ims.instrumentation.readCommunityString', 'public');
-- The deployment's UUID, which the registry (RegistrationServiceImpl) creates at the first start.
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('0000-Global-0000', 'ims.deployment.uuid', 503, FALSE, FALSE);
-- The classes the batch jobs' XML serializer (XMLSerializerDeserializerImpl) has met: none yet; it keeps the list.
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('0000-Global-0000', 'ims.xml.serializable.class_list', 503, FALSE, TRUE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('0000-Config-bg-13', '0000-Global-0000', 'ims.xml.serializable.class_list', NULL);
