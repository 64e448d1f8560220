/*
 * Loads an XML data set into an Oracle database through DbUnit, optionally switching off
 * foreign-key constraints and table triggers in every schema whose owner name starts with the RSA
 * user's schema prefix. loadXmlToDb fills the PL/SQL bodies once and runs each of them twice. The
 * first run uses a header that sets lvs_current_status to ENABLED, which disables; the second,
 * after the load, uses a header set to DISABLED, which enables. The disabling blocks run on one
 * connection that is closed before DbUnit is handed the connection settings, and the re-enabling
 * blocks run on a fresh connection inside a finally, so they run whether or not the load succeeds.
 */
package com.rsa.ims.common.xmldb.impl;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;

/**
 * The disableConstraints, disableTriggers and enabledTriggerTables values read below are not
 * declared in this class and come from BaseXmlDbLoader.
 */
public class XmlOracleLoader extends BaseXmlDbLoader {

    //For disabling constraints
    private static final String DISABLE_CONSTRAINTS_SKELETON = "DECLARE\n" + "  lvs_current_status VARCHAR2(20) := 'ENABLED';\n";

    //For enabling constraints
    private static final String ENABLE_CONSTRAINTS_SKELETON = "DECLARE\n" + "  lvs_current_status VARCHAR2(20) := 'DISABLED';\n";

    //Change to correct status
    //pvb_foreign_key: TRUE to disable/enable foreign keys, and false for other types
    //pvs_status: 'ENABLED'/'DISABLED'
    private static final String CONSTRAINTS_SKELETON =//
    "  PROCEDURE change_constraints(pvb_foreign_key IN BOOLEAN,\n" + "                               pvs_status      IN VARCHAR2) IS\n" +
    "    lvc_constraints     SYS_REFCURSOR;\n" + "    lvs_owner           VARCHAR2(50);\n" +
    "    lvs_table_name      VARCHAR2(50);\n" + "    lvs_constraint_name VARCHAR2(50);\n" +
    "    lvs_filter          VARCHAR2(100);\n" + "    lvs_opertion        VARCHAR2(50);\n" + "  BEGIN\n" +
    "    IF pvs_status = ''DISABLED'' THEN\n" + "      lvs_opertion := ''enable'';\n" + "    ELSE\n" +
    "      lvs_opertion := ''disable'';    \n" + "    END IF;\n" + "    IF pvb_foreign_key THEN    \n" +
    "      lvs_filter := '' AND constraint_type = ''''R'''''';\n" + "    ELSE\n" + "      lvs_filter := '''';    \n" +
    "    END IF;\n" + "  \n" + "    -- Open the cursor\n" + "    OPEN lvc_constraints FOR --\n" +
    "     ''SELECT owner, table_name, constraint_name '' || --\n" +
    "     ''  FROM dba_constraints'' || '' WHERE status = '''''' || pvs_status || '''''''' || --\n" +
    "    lvs_filter || '' AND owner LIKE ''''{0}%'''''';\n" + "  \n" + "    LOOP\n" + "      -- Fetch from the cursor\n" +
    "      FETCH lvc_constraints\n" + "        INTO lvs_owner, lvs_table_name, lvs_constraint_name;\n" +
    "    \n" + "      -- Exit if EORS\n" + "      EXIT WHEN lvc_constraints%NOTFOUND;\n" + "    \n" +
    "      EXECUTE IMMEDIATE ''alter table '' || lvs_owner || ''.'' ||\n" +
    "                        lvs_table_name || '' '' || lvs_opertion ||\n" +
    "                        '' constraint '' || lvs_constraint_name;\n" + "                        \n" +
    "      --LGU.LOG(lvs_opertion || '' => '' || lvs_table_name);\n" + "    \n" + "    END LOOP;\n" +
    "  \n" + "    -- Close the cursor\n" + "    CLOSE lvc_constraints;\n" + "  END;\n" + "\n" + "BEGIN\n" + "\n" +
    "     change_constraints(pvb_foreign_key => TRUE,\n" + "                       pvs_status      => lvs_current_status);\n" +
    "END;\n";

    private static final String ADD_GRANT_SKELETON = //
    "DECLARE\n" + "  lvn_count    INTEGER;\n" + "  lvs_owner    VARCHAR2(50);\n" + "  lvs_grantee  VARCHAR2(50);\n" +
    "  lvs_grantee2 VARCHAR2(50);\n" + "\n" + "  lvs_owner2 VARCHAR2(50);\n" + "  lvs_table  VARCHAR2(50);\n" + "\n" +
    "  lvc_missed_tables SYS_REFCURSOR;\n" + "BEGIN\n" + "\n" + "  lvs_owner    := ''''''{0}%'''''';\n" + "  lvs_grantee2 := ''{1}'';\n" +
    "  lvs_grantee  := '''''''' || lvs_grantee2 || ''%'''''';\n" + "\n" + "  SELECT COUNT(*)\n" + "    INTO lvn_count\n" +
    "    FROM user_tables\n" + "   WHERE table_name = ''MISS_DELETED_TABLES'';\n" + "\n" + "  IF lvn_count > 0 THEN\n" +
    "    EXECUTE IMMEDIATE ''drop table MISS_DELETED_TABLES purge'';\n" + "  \n" + "  END IF;\n" + "\n" +
    "  EXECUTE IMMEDIATE ''CREATE TABLE miss_deleted_tables \n" + "    AS WITH rsa_table_miss_deleted AS(\n" + "    SELECT rti.owner      AS owner,\n" +
    "           rti.table_name AS insert_table,\n" + "           rtd.table_name AS delete_table\n" +
    "      FROM (SELECT owner, table_name\n" + "              FROM dba_tab_privs\n" +
    "             WHERE owner LIKE '' || lvs_owner || ''\n" + "                   AND grantee LIKE '' || lvs_grantee || ''\n" +
    "                   AND privilege = ''''INSERT'''') rti,\n" + "           (SELECT owner, table_name\n" +
    "              FROM dba_tab_privs\n" + "             WHERE owner LIKE '' || lvs_owner || ''\n" + "                   AND grantee LIKE '' || lvs_grantee || ''\n" +
    "                   AND privilege = ''''DELETE'''') rtd\n" + "     WHERE rti.owner = rtd.owner(+)\n" +
    "           AND rti.table_name = rtd.table_name(+))\n" + "      SELECT owner, insert_table\n" +
    "        FROM (SELECT owner,\n" + "               insert_table,\n" + "               nvl(delete_table, ''''1'''') AS delete_table_null\n" +
    "          FROM rsa_table_miss_deleted)\n" + "       WHERE delete_table_null = ''''1'''''';\n" + "\n" +
    "  OPEN lvc_missed_tables FOR --\n" + "   ''SELECT owner, insert_table FROM miss_deleted_tables'';\n" +
    "\n" + "  LOOP\n" + "    FETCH lvc_missed_tables\n" + "      INTO lvs_owner2, lvs_table;\n" +
    "  \n" + "    EXIT WHEN lvc_missed_tables%NOTFOUND;\n" + "  \n" +
    "    EXECUTE IMMEDIATE ''grant delete on '' || lvs_owner2 || ''.'' || lvs_table || \n" +
    "                      '' to '' || lvs_grantee2;\n" + "  \n" + "  END LOOP;\n" + "\n" + "END;\n";

    private static final String REMOVE_GRANT_SKELETON = //
    "DECLARE\n" + "  lvn_count   NUMBER;\n" + "  lvs_grantee VARCHAR2(50);\n" + "BEGIN\n" + "\n" +
    "  lvs_grantee := ''{0}'';\n" + "\n" + "  SELECT COUNT(*)\n" + "    INTO lvn_count\n" + "    FROM user_tables\n" +
    "   WHERE table_name = ''MISS_DELETED_TABLES'';\n" + "\n" + "  IF lvn_count = 0 THEN\n" +
    "    raise_application_error(-20001,\n" + "                            ''please run rsaIMSOracleAddMissedDeletionGrants.sql first'');\n" +
    "  \n" + "  END IF;\n" + "\n" + "  FOR i IN (SELECT owner, insert_table FROM miss_deleted_tables)\n" +
    "  LOOP\n" + "  \n" + "    EXECUTE IMMEDIATE ''revoke delete on '' || i.owner || ''.'' ||\n" +
    "                      i.insert_table || '' '' || '' from '' || lvs_grantee;\n" + "  END LOOP i;\n" + "\n" +
    "  EXECUTE IMMEDIATE ''drop table MISS_DELETED_TABLES purge'';\n" + "\n" + "END;\n";

    //For enabling trigger
    private static final String ENABLE_TRIGGER_SKELETON = "DECLARE\n" + "  lvs_current_status VARCHAR2(20) := 'DISABLED';\n";

    //For disabling trigger
    private static final String DISABLE_TRIGGER_SKELETON = "DECLARE\n" + "  lvs_current_status VARCHAR2(20) := 'ENABLED';\n";

    //Change to correct status
    private static final String TRIGGER_SKELETON =//
    "  lvc_tables                SYS_REFCURSOR;\n" + "  lvs_owner                 VARCHAR2(50);\n" +
    "  lvs_table_name            VARCHAR2(50);\n" + "  lvs_opertion              VARCHAR2(50);\n" +
    "  lvs_enabledtriggertables VARCHAR2(800);\n" + "BEGIN\n" + "\n" +
    "  IF lvs_current_status = ''DISABLED'' THEN\n" + "    lvs_opertion := ''enable'';\n" + "  ELSE\n" +
    "    lvs_opertion := ''disable'';\n" + "  END IF;\n" + "\n" +
    "  lvs_enabledtriggertables := ''{1}'';\n" + "\n" + "  lvs_enabledtriggertables := upper(REPLACE(lvs_enabledtriggertables,\n" +
    "                                             '','',\n" + "                                             '''''',''''''));\n" +
    "\n" + "  -- Open the cursor\n" + "  OPEN lvc_tables FOR --\n" +
    "   ''SELECT owner, table_name\n" + "              FROM dba_tables\n" + "             WHERE owner LIKE ''''{0}%''''\n" +
    "             AND (:1 IS NULL OR table_name NOT IN\n" + "             ('''''' || lvs_enabledtriggertables || ''''''))'' USING lvs_enabledtriggertables;\n" + "\n" +
    "  LOOP\n" + "    -- Fetch from the cursor\n" + "    FETCH lvc_tables\n" + "      INTO lvs_owner, lvs_table_name;\n" +
    "  \n" + "    -- Exit if EORS\n" + "    EXIT WHEN lvc_tables%NOTFOUND;\n" + "  \n" +
    "    EXECUTE IMMEDIATE ''alter table '' || lvs_owner || ''.'' || lvs_table_name || '' '' ||\n" +
    "                      lvs_opertion || '' all triggers'';\n" + "    \n" + "  END LOOP;\n" +
    "\n" + "  -- Close the cursor\n" + "  CLOSE lvc_tables;\n" + "\n" + "END;\n";

    @Override
    protected void loadXmlToDb(String dataFilePath, String url, String user, String password, String driverClass, //
                               String connectionProperties, String rsaUser, String dataSetName, //
                               String extra) throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException {

        // Records the database type on the base loader before any of its helpers run.
        setDbType("oracle");

        getPrefixRsaUser(rsaUser);
        // The prefix is upper-cased when it is filled into the skeletons, because Oracle's
        // dictionary views store unquoted owner names in upper case; the blocks match owners with
        // LIKE prefix%, so every schema starting with the prefix is affected.
        String prefixSchema = getPrefixSchema(rsaUser);

        //Constraints proc body; the status header is prepended when executed
        final String disableConstraint =
            formatString(CONSTRAINTS_SKELETON, prefixSchema.toUpperCase());

        //Trigger proc body; the status header is prepended when executed
        final String disableTrigger =
            formatString(TRIGGER_SKELETON, prefixSchema.toUpperCase(), enabledTriggerTables);

        //Disable constraints start
        Connection con = getConnection(url, user, password, driverClass, connectionProperties);

        // If disabling constraints throws, triggers are left untouched and the connection is still
        // closed. The exception then leaves the method, so the load and the re-enable step never
        // run.
        try {
            //Disable constraints
            if (disableConstraints) {
                // The cursor selects foreign-key constraints (type R) whose status equals
                // lvs_current_status, here ENABLED. Since that status is not DISABLED, the
                // operation is disable, so each row runs, for example, alter table OWNER.T disable
                // constraint C. Only foreign keys are touched, because the block always calls
                // change_constraints with pvb_foreign_key TRUE.
                executeProc(con, DISABLE_CONSTRAINTS_SKELETON + disableConstraint);
            }

            //Disable triggers
            if (disableTriggers) {
                // Lists the tables of matching owners and issues alter table ... disable all
                // triggers on each one, except tables named in enabledTriggerTables. A list such
                // as a,b becomes 'A','B' after REPLACE and upper and feeds the NOT IN filter; when
                // the bound list is null, the :1 IS NULL test lets every table through.
                executeProc(con, DISABLE_TRIGGER_SKELETON + disableTrigger);
            }
        } finally {
            // Closed before the load, since loadWithDbunit receives the connection settings rather
            // than this connection.
            con.close();
        }

        //Run DbUnit
        try {
            // Oracle's ALTER TABLE commits implicitly, so the disabled state is already in effect
            // here. The finally below re-enables even if the load throws, and the load's exception
            // still propagates afterwards.
            loadWithDbunit(dataFilePath, url, user, password, rsaUser, dataSetName);
        } finally {

        //Re-enable constraints and triggers
        Connection con1 = getConnection(url, user, password, driverClass, connectionProperties);

        try {
            if (disableConstraints) {
                // The same constraint body runs with the DISABLED header: the cursor now picks
                // disabled foreign keys and the operation flips to enable. This enables every
                // disabled foreign key under the prefix, including any that were already disabled
                // before the load.
                executeProc(con1, ENABLE_CONSTRAINTS_SKELETON + disableConstraint);
            }
            if (disableTriggers) {
                // Selects the same tables and issues enable all triggers, so triggers that were
                // disabled before the load also end up enabled.
                executeProc(con1, ENABLE_TRIGGER_SKELETON + disableTrigger);
            }
        } finally {

            // Runs even when re-enabling throws, so this connection is not left open.
            con1.close();
        }
        }
    }
}
