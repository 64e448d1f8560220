-- The users of the installer's HSQLDB database (CreateDBUsers, run as the database's own "sa"):
-- RSA_DBA creates the schema, RSA_USER is the server's login. CreateDBUsers puts the chosen names
-- in place of RSA_DBA and RSA_USER and their passwords in place of rsa_dba and rsa_user.
-- HSQLDB grants table rights only table by table, so both are administrators of this
-- development-mode database.
CREATE USER RSA_DBA PASSWORD 'rsa_dba' ADMIN;
CREATE USER RSA_USER PASSWORD 'rsa_user' ADMIN;
