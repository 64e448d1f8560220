/*
 * Bulk-loads XML data into Oracle schemas while foreign-key constraints, and optionally triggers,
 * are switched off. Two PL/SQL bodies are built from templates using the schema prefix, a suffix
 * pattern and the list of trigger-exempt tables. A short DECLARE header is prepended to each body
 * to fix the starting status, and that header alone decides whether the same body disables or
 * enables. Disabling and enabling each run on their own DBA connection, while the load itself runs
 * through loadWithDbunit as the RSA user.
 */
package com.rsa.sm;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;

/**
 * Loader for xml data to Oracle instance.
 * Extends the base xml loader; constraints and triggers are disabled before the load and enabled again
 * afterwards by PL/SQL blocks that enumerate them on the database side.
 */
public class XmlOracleLoader extends BaseXmlDbLoader {

  /**
   * Disables foreign-key constraints, and triggers when disableTriggers is set, for schemas owned
   * by the RSA user. It runs the dbunit load, then enables them again, also when the load or a
   * disabling step throws.
   */
  @Override
  protected void loadXmlToDb(Reader xmlData, String serverName, String portNumber, String instance,
      String rsaDbaName, String rsaDbaPassword,
      String rsaUserName, String rsaUserPassword, boolean update)
      throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException {

    final String schemaPrefix = getPrefixSchema(rsaUserName);
    String schemaSubfix = getSubfixSchema(rsaUserName);
    if (0 < schemaSubfix.length()) {
      // The suffix becomes a regex tail for the owner filter: with prefix ABC and suffix X the
      // pattern reads ^ABC[[:alpha:]]*[X]{1}$, meaning ABC, any letters, then one X at the end.
      // With an empty suffix, ^ABC[[:alpha:]] needs only one letter after the prefix and has no
      // end anchor. A multi-character suffix sits inside a bracket class, so any one of its
      // characters matches.
      schemaSubfix = "*[" + schemaSubfix + "]{1}$";
    }

    // The same body serves both directions; only the header prepended at execution changes which
    // status is searched for.
    final String newConstStatement = formatString(CONSTRAINTS_SKELETON, schemaPrefix.toUpperCase(),
        schemaSubfix);
    final String newTriggerStatement = formatString(TRIGGER_SKELETON, schemaPrefix.toUpperCase(),
        enabledTriggerTables);

    Connection procConnection = getConnection(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword);
    try {
    try {
      executeProc(procConnection, DISABLE_CONSTRAINTS_SKELETON + newConstStatement);
      if (disableTriggers) {
        executeProc(procConnection, DISABLE_TRIGGER_SKELETON + newTriggerStatement);
      }
    } finally {
      // The first DBA connection is closed before the load, so it is not held open during the
      // dbunit run; a fresh one is opened for re-enabling.
      procConnection.close();
    }

    // insert all the data; constraints and triggers are switched back on even if it or a
    // disabling step fails
    loadWithDbunit(xmlData, serverName, portNumber, instance, rsaUserName, rsaUserPassword, update);
    } finally {

    procConnection = getConnection(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword);
    try {
      try {
      // Oracle's ENABLE validates existing rows by default, so loaded rows that break a foreign
      // key make this throw; the inner finally still restores triggers before the exception
      // propagates.
      executeProc(procConnection, ENABLE_CONSTRAINTS_SKELETON + newConstStatement);
      } finally {
      if (disableTriggers) {
        // Guarded by the same flag as the disable step, so triggers are enabled only when this
        // method disabled them.
        executeProc(procConnection, ENABLE_TRIGGER_SKELETON + newTriggerStatement);
      }
      }
    } finally {
      procConnection.close();
    }
    }
  }

  /**
   * The status value selects the direction: the body acts on objects currently in this status and
   * applies the opposite operation, so ENABLED here means disable.
   */
  private static final String DISABLE_CONSTRAINTS_SKELETON = "DECLARE\n"
      + "  lvs_current_status VARCHAR2(20) := 'ENABLED';\n";

  private static final String ENABLE_CONSTRAINTS_SKELETON = "DECLARE\n"
      + "  lvs_current_status VARCHAR2(20) := 'DISABLED';\n";

  /**
   * Doubled quotes and the {0} slot are filled in by formatString. The procedure opens a dynamic
   * cursor on dba_constraints limited to foreign keys (type R) with the given status and a
   * matching owner regex, then issues one ALTER TABLE per row. It is called with TRUE, so other
   * constraint types are never touched.
   */
  private static final String CONSTRAINTS_SKELETON = "  PROCEDURE change_constraints(pvb_foreign_key IN BOOLEAN,\n"
      + "                               pvs_status      IN VARCHAR2) IS\n"
      + "    lvc_constraints     SYS_REFCURSOR;\n"
      + "    lvs_owner           VARCHAR2(50);\n"
      + "    lvs_table_name      VARCHAR2(50);\n"
      + "    lvs_constraint_name VARCHAR2(50);\n"
      + "    lvs_filter          VARCHAR2(100);\n"
      + "    lvs_opertion        VARCHAR2(50);\n"
      + "  BEGIN\n"
      + "    IF pvs_status = ''DISABLED'' THEN\n"
      + "      lvs_opertion := ''enable'';\n"
      + "    ELSE\n"
      + "      lvs_opertion := ''disable'';    \n"
      + "    END IF;\n"
      + "    IF pvb_foreign_key THEN    \n"
      + "      lvs_filter := '' AND constraint_type = ''''R'''''';\n"
      + "    ELSE\n"
      + "      lvs_filter := '''';    \n"
      + "    END IF;\n"
      + "  \n"
      + "    -- Open the cursor\n"
      + "    OPEN lvc_constraints FOR --\n"
      + "     ''SELECT owner, table_name, constraint_name '' || --\n"
      + "     ''  FROM dba_constraints'' || '' WHERE status = '''''' || pvs_status || '''''''' || --\n"
      + "    lvs_filter || '' AND regexp_like(owner, ''''^{0}[[:alpha:]]{1}'''')'';\n"
      + "  \n"
      + "    LOOP\n"
      + "      -- Fetch from the cursor\n"
      + "      FETCH lvc_constraints\n"
      + "        INTO lvs_owner, lvs_table_name, lvs_constraint_name;\n"
      + "    \n"
      + "      -- Exit if EORS\n"
      + "      EXIT WHEN lvc_constraints%NOTFOUND;\n"
      + "    \n"
      + "      EXECUTE IMMEDIATE ''alter table '' || lvs_owner || ''.'' ||\n"
      + "                        lvs_table_name || '' '' || lvs_opertion ||\n"
      + "                        '' constraint '' || lvs_constraint_name;\n"
      + "                        \n"
      + "      --LGU.LOG(lvs_opertion || '' => '' || lvs_table_name);\n"
      + "    \n"
      + "    END LOOP;\n"
      + "  \n"
      + "    -- Close the cursor\n"
      + "    CLOSE lvc_constraints;\n"
      + "  END;\n"
      + "\n"
      + "BEGIN\n"
      + "\n"
      + "     change_constraints(pvb_foreign_key => TRUE,\n"
      + "                       pvs_status      => lvs_current_status);\n"
      + "END;\n";

  private static final String ENABLE_TRIGGER_SKELETON = "DECLARE\n"
      + "  lvs_current_status VARCHAR2(20) := 'DISABLED';\n";

  private static final String DISABLE_TRIGGER_SKELETON = "DECLARE\n"
      + "  lvs_current_status VARCHAR2(20) := 'ENABLED';\n";

  /**
   * The owner filter here is a LIKE on the prefix only, not the suffix regex. The {1} list, such
   * as a,b, is uppercased and split into A','B, so the cursor excludes tables A and B and their
   * triggers stay as they are. When the bound list is NULL, no table is excluded. Every remaining
   * table gets enable or disable all triggers.
   */
  private static final String TRIGGER_SKELETON = "  lvc_tables                SYS_REFCURSOR;\n"
      + "  lvs_owner                 VARCHAR2(50);\n"
      + "  lvs_table_name            VARCHAR2(50);\n"
      + "  lvs_opertion              VARCHAR2(50);\n"
      + "  lvs_enabledtriggertables VARCHAR2(800);\n"
      + "BEGIN\n"
      + "\n"
      + "  IF lvs_current_status = ''DISABLED'' THEN\n"
      + "    lvs_opertion := ''enable'';\n"
      + "  ELSE\n"
      + "    lvs_opertion := ''disable'';\n"
      + "  END IF;\n"
      + "\n"
      + "  lvs_enabledtriggertables := ''{1}'';\n"
      + "\n"
      + "  lvs_enabledtriggertables := upper(REPLACE(lvs_enabledtriggertables,\n"
      + "                                             '','',\n"
      + "                                             '''''',''''''));\n"
      + "\n"
      + "  -- Open the cursor\n"
      + "  OPEN lvc_tables FOR --\n"
      + "   ''SELECT owner, table_name\n"
      + "              FROM dba_tables\n"
      + "             WHERE owner LIKE ''''{0}%''''\n"
      + "             AND (:1 IS NULL OR table_name NOT IN\n"
      + "             ('''''' || lvs_enabledtriggertables || ''''''))'' USING lvs_enabledtriggertables;\n"
      + "\n"
      + "  LOOP\n"
      + "    -- Fetch from the cursor\n"
      + "    FETCH lvc_tables\n"
      + "      INTO lvs_owner, lvs_table_name;\n"
      + "  \n"
      + "    -- Exit if EORS\n"
      + "    EXIT WHEN lvc_tables%NOTFOUND;\n"
      + "  \n"
      + "    EXECUTE IMMEDIATE ''alter table '' || lvs_owner || ''.'' || "
      + "lvs_table_name || '' '' ||\n"
      + "                      lvs_opertion || '' all triggers'';\n"
      + "    \n"
      + "  END LOOP;\n"
      + "\n"
      + "  -- Close the cursor\n"
      + "  CLOSE lvc_tables;\n"
      + "\n"
      + "END;\n";

}
