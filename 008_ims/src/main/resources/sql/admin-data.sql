-- Identity administration bootstrap data: the default realm, the top-level security domain named
-- "SystemDomain" to which AddIdentitySourceCommandExecutive links each new identity source. As
-- SecurityDomainAccessSQL.add stores a top-level domain: parent "SYSTEM", its own top-level id.
INSERT INTO IMS_SECURITY_DOMAIN (ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, NAME, PARENT_ID, DESCRIPTION, TOPLEVEL_ID) VALUES ('0000-SystemDomain-0000', 1, 'SYSTEM', CURRENT_TIMESTAMP, 'SystemDomain', 'SYSTEM', NULL, '0000-SystemDomain-0000');
