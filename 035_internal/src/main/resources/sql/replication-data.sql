-- Replication data of this node, read only by replication: its own row of the replication status
-- (the index of the last transaction it persisted, which PersistenceImpl updates) and the first
-- full update flag (DataTransferHelper: true makes the node take the full state from the first peer
-- it meets, as the installer sets it for a node that joins an existing cluster). Type 500 boolean.
-- Keyed by the installer's instance id, which the loader replaces by this node's (as in data/bootstrap).
INSERT INTO RIAT_REPLICATION_STATUS (ID, INDEX_NUMBER) VALUES ('000000000000000000001000c0011000', 0);
INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) VALUES ('000000000000000000001000c0011000', 'ims.riat.replication.instance.first.full.update', 500, FALSE, FALSE);
INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE) VALUES ('repl-01-000000000000000000001000c0011000', '000000000000000000001000c0011000', 'ims.riat.replication.instance.first.full.update', 'false');
