-- The installer's HSQLDB schema (CreateSchema, run as RSA_DBA): the schema scripts, read
-- by name in the order the embedded database runs them (embedded.db.scripts in
-- context-embedded-db-hsqldb.xml). A new schema script listed there gets its line here too.
@/sql/core-schema.sql
@/sql/authn-schema.sql
@/sql/command-schema.sql
@/sql/admin-schema.sql
@/sql/sts-schema.sql
@/sql/replication-schema.sql
@/sql/platform-schema.sql
@/sql/registry-schema.sql
@/sql/batchjob-schema.sql
@/sql/logging-schema.sql
-- Written to the database files now, as the embedded database's Checkpoint step does.
CHECKPOINT;
