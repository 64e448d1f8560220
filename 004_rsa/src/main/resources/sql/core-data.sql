-- Identity core bootstrap data: this node's instance, found by HomeInstanceID under the name that
-- jndi.properties gives com.rsa.instanceName ("localhost").
INSERT INTO IMS_INSTANCE (ID, NAME, CPU_COUNT, DESCRIPTION) VALUES ('0000-Instance-localhost-0000', 'localhost', 1, 'localhost');
