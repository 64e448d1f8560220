/*
 * Loads an XML data file into an Oracle database through loadWithDbunit, wrapping the load in
 * PL/SQL blocks that switch off foreign key constraints and table triggers for every owner whose
 * name starts with the user's schema prefix, then switch them back on. Each block is a short
 * DECLARE header that sets lvs_current_status, followed by a shared body that flips whatever it
 * finds in that status to the opposite one. Disabling runs on a DBA connection that is closed
 * before the data is loaded over the user's own connection. A fresh DBA connection is then opened
 * in a finally block to re-enable, so that step also runs after failures.
 */
package com.rsa.ims.common.xmldb.impl;

import java.sql.Connection;

/**
 * Only loadXmlToDb is overridden here; getConnection, formatString, loadWithDbunit and the flags
 * that choose which steps run are all inherited.
 */
public class XmlOracleLoader extends BaseXmlDbLoader {
	
	public XmlOracleLoader() {
		super();
	}
	
	// do not format below string:
	private static final String DISABLE_CONSTRAINTS_SKELETON = new StringBuilder("DECLARE").append("\n")
			.append("  lvs_current_status VARCHAR2(20) := 'ENABLED';").append("\n").toString();
	
	/**
	 * Header for the re-enable pass: with the status set to DISABLED, the constraint body selects
	 * foreign keys that are currently DISABLED and issues enable on each. The header is prepended
	 * to text that formatString has already processed, so its quotes are written single, unlike
	 * the doubled ones in the bodies.
	 */
	private static final String ENABLE_CONSTRAINTS_SKELETON = new StringBuilder("DECLARE").append("\n")
			.append("  lvs_current_status VARCHAR2(20) := 'DISABLED';").append("\n").toString();
	
	// do not format's below string:
	private static final String CONSTRAINTS_SKELETON = new StringBuilder()
			.append("  PROCEDURE change_constraints(pvb_foreign_key IN BOOLEAN,")
			.append("\n                               pvs_status      IN VARCHAR2) IS")
			.append("\n    lvc_constraints     SYS_REFCURSOR;") //
			.append("\n    lvs_owner           VARCHAR2(50);") //
			.append("\n    lvs_table_name      VARCHAR2(50);") //
			.append("\n    lvs_constraint_name VARCHAR2(50);") //
			.append("\n    lvs_filter          VARCHAR2(100);") //
			.append("\n    lvs_opertion        VARCHAR2(50);") //
			.append("\n  BEGIN") //
			.append("\n    IF pvs_status = ''DISABLED'' THEN") //
			.append("\n      lvs_opertion := ''enable'';") //
			.append("\n    ELSE") //
			.append("\n      lvs_opertion := ''disable'';    ") //
			.append("\n    END IF;") //
			.append("\n    IF pvb_foreign_key THEN    ") //
			.append("\n      lvs_filter := '' AND constraint_type = ''''R'''''';") //
			.append("\n    ELSE") //
			.append("\n      lvs_filter := '''';    ") //
			.append("\n    END IF;") //
			.append("\n  ") //
			.append("\n    -- Open the cursor") //
			.append("\n    OPEN lvc_constraints FOR --") //
			.append("\n     ''SELECT owner, table_name, constraint_name '' || --") //
			.append("\n     ''  FROM dba_constraints'' || '' WHERE status = '''''' || pvs_status || '''''''' || --")
			.append("\n    lvs_filter || '' AND owner LIKE ''''{0}%'''''';") //
			.append("\n  ") //
			.append("\n    LOOP") //
			.append("\n      -- Fetch from the cursor") //
			.append("\n      FETCH lvc_constraints") //
			.append("\n        INTO lvs_owner, lvs_table_name, lvs_constraint_name;") //
			.append("\n    ") //
			.append("\n      -- Exit if EORS") //
			.append("\n      EXIT WHEN lvc_constraints%NOTFOUND;") //
			.append("\n    ") //
			.append("\n      EXECUTE IMMEDIATE ''alter table '' || lvs_owner || ''.'' ||") //
			.append("\n                        lvs_table_name || '' '' || lvs_opertion ||") //
			.append("\n                        '' constraint '' || lvs_constraint_name;") //
			.append("\n                        ") //
			.append("\n      --LGU.LOG(lvs_opertion || '' => '' || lvs_table_name);") //
			.append("\n    ") //
			.append("\n    END LOOP;") //
			.append("\n  ") //
			.append("\n    -- Close the cursor") //
			.append("\n    CLOSE lvc_constraints;") //
			.append("\n  END;\n") //
			.append("\nBEGIN") //
			.append("\n") //
			.append("\n     change_constraints(pvb_foreign_key => TRUE,") //
			.append("\n                       pvs_status      => lvs_current_status);") //
			.append("\nEND;\n").toString();
	
	/**
	 * Standalone block with the owner prefix as {0} and a grantee as {1}. If MISS_DELETED_TABLES
	 * exists in the current schema, it is dropped. The table is then rebuilt from dba_tab_privs
	 * with each table of a matching owner on which a matching grantee holds INSERT but not DELETE;
	 * the outer join leaves delete_table null there, and nvl turns that into '1'. DELETE is then
	 * granted on each listed table. The table is kept so the revoke block can undo exactly these
	 * grants, and that block raises -20001 if the table is absent.
	 */
	private static final String ADD_GRANT_SKELETON = new StringBuilder()
			.append("DECLARE")
			.append("\n")
			.append("  lvn_count    INTEGER;")
			.append("\n")
			.append("  lvs_owner    VARCHAR2(50);")
			.append("\n")
			.append("  lvs_grantee  VARCHAR2(50);")
			.append("\n")
			.append("  lvs_grantee2 VARCHAR2(50);")
			.append("\n")
			.append("\n")
			.append("  lvs_owner2 VARCHAR2(50);")
			.append("\n")
			.append("  lvs_table  VARCHAR2(50);")
			.append("\n")
			.append("\n")
			.append("  lvc_missed_tables SYS_REFCURSOR;")
			.append("\n")
			.append("BEGIN")
			.append("\n")
			.append("\n")
			.append("  lvs_owner    := ''''''{0}%'''''';")
			.append("\n")
			.append("  lvs_grantee2 := ''{1}'';")
			.append("\n")
			.append("  lvs_grantee  := '''''''' || lvs_grantee2 || ''%'''''';")
			.append("\n")
			.append("\n")
			.append("  SELECT COUNT(*)")
			.append("\n")
			.append("    INTO lvn_count")
			.append("\n")
			.append("    FROM user_tables")
			.append("\n")
			.append("   WHERE table_name = ''MISS_DELETED_TABLES'';")
			.append("\n")
			.append("\n")
			.append("  IF lvn_count > 0 THEN")
			.append("\n")
			.append("    EXECUTE IMMEDIATE ''drop table MISS_DELETED_TABLES purge'';")
			.append("\n")
			.append("  ")
			.append("\n")
			.append("  END IF;")
			.append("\n")
			.append("\n")
			.append("  EXECUTE IMMEDIATE ''CREATE TABLE miss_deleted_tables ")
			.append("\n")
			.append("    AS WITH rsa_table_miss_deleted AS(")
			.append("\n")
			.append("    SELECT rti.owner      AS owner,")
			.append("\n")
			.append("           rti.table_name AS insert_table,")
			.append("\n")
			.append("           rtd.table_name AS delete_table")
			.append("\n")
			.append("      FROM (SELECT owner, table_name")
			.append("\n")
			.append("              FROM dba_tab_privs")
			.append("\n")
			.append("             WHERE owner LIKE '' || lvs_owner || ''")
			.append("\n")
			.append("                   AND grantee LIKE '' || lvs_grantee || ''")
			.append("\n")
			.append("                   AND privilege = ''''INSERT'''') rti,")
			.append("\n")
			.append("           (SELECT owner, table_name")
			.append("\n")
			.append("              FROM dba_tab_privs")
			.append("\n")
			.append("             WHERE owner LIKE '' || lvs_owner || ''")
			.append("\n")
			.append("                   AND grantee LIKE '' || lvs_grantee || ''")
			.append("\n")
			.append("                   AND privilege = ''''DELETE'''') rtd")
			.append("\n")
			.append("     WHERE rti.owner = rtd.owner(+)")
			.append("\n")
			.append("           AND rti.table_name = rtd.table_name(+))")
			.append("\n")
			.append("      SELECT owner, insert_table")
			.append("\n")
			.append("        FROM (SELECT owner,")
			.append("\n")
			.append("               insert_table,")
			.append("\n")
			.append("               nvl(delete_table, ''''1'''') AS delete_table_null")
			.append("\n")
			.append("          FROM rsa_table_miss_deleted)")
			.append("\n")
			.append("       WHERE delete_table_null = ''''1'''''';")
			.append("\n")
			.append("\n")
			.append("  OPEN lvc_missed_tables FOR --")
			.append("\n")
			.append("   ''SELECT owner, insert_table FROM miss_deleted_tables'';")
			.append("\n")
			.append("\n")
			.append("  LOOP")
			.append("\n")
			.append("    FETCH lvc_missed_tables")
			.append("\n")
			.append("      INTO lvs_owner2, lvs_table;")
			.append("\n")
			.append("  ")
			.append("\n")
			.append("    EXIT WHEN lvc_missed_tables%NOTFOUND;")
			.append("\n")
			.append("  ")
			.append("\n")
			.append("    EXECUTE IMMEDIATE ''grant delete on '' || lvs_owner2 || ''.'' || lvs_table || ")
			.append("\n")
			.append("                      '' to '' || lvs_grantee2;")
			.append("\n")
			.append("  ")
			.append("\n")
			.append("  END LOOP;")
			.append("\n")
			.append("\n")
			.append("END;")
			.append("\n").toString();
	
	// do not format's below string:
	private static final String REMOVE_GRANT_SKELETON = new StringBuilder()
			.append("DECLARE")
			.append("\n")
			.append("  lvn_count   NUMBER;")
			.append("\n")
			.append("  lvs_grantee VARCHAR2(50);")
			.append("\n")
			.append("BEGIN")
			.append("\n")
			.append("\n")
			.append("  lvs_grantee := ''{0}'';")
			.append("\n")
			.append("\n")
			.append("  SELECT COUNT(*)")
			.append("\n")
			.append("    INTO lvn_count")
			.append("\n")
			.append("    FROM user_tables")
			.append("\n")
			.append("   WHERE table_name = ''MISS_DELETED_TABLES'';")
			.append("\n")
			.append("\n")
			.append("  IF lvn_count = 0 THEN")
			.append("\n")
			.append("    raise_application_error(-20001,")
			.append("\n")
			.append("                            ''please run rsaIMSOracleAddMissedDeletionGrants.sql first'');")
			.append("\n")
			.append("  ")
			.append("\n")
			.append("  END IF;")
			.append("\n")
			.append("\n")
			.append("  FOR i IN (SELECT owner, insert_table FROM miss_deleted_tables)")
			.append("\n")
			.append("  LOOP")
			.append("\n")
			.append("  ")
			.append("\n")
			.append("    EXECUTE IMMEDIATE ''revoke delete on '' || i.owner || ''.'' ||")
			.append("\n")
			.append("                      i.insert_table || '' '' || '' from '' || lvs_grantee;")
			.append("\n")
			.append("  END LOOP i;")
			.append("\n")
			.append("\n")
			.append("  EXECUTE IMMEDIATE ''drop table MISS_DELETED_TABLES purge'';")
			.append("\n")
			.append("\n")
			.append("END;\n").toString();
	
	// do not format below string:
	private static final String ENABLE_TRIGGER_SKELETON = new StringBuilder("DECLARE").append("\n")
			.append("  lvs_current_status VARCHAR2(20) := 'DISABLED';").append("\n").toString();
	
	// do not format below string:
	private static final String DISABLE_TRIGGER_SKELETON = new StringBuilder("DECLARE").append("\n")
			.append("  lvs_current_status VARCHAR2(20) := 'ENABLED';").append("\n").toString();
	
	// do not format's below string:
	private static final String TRIGGER_SKELETON = new StringBuilder()
			.append("  lvc_tables                SYS_REFCURSOR;")
			.append("\n")
			.append("  lvs_owner                 VARCHAR2(50);")
			.append("\n")
			.append("  lvs_table_name            VARCHAR2(50);") //
			.append("\n")
			.append("  lvs_opertion              VARCHAR2(50);") //
			.append("\n")
			.append("  lvs_enabledtriggertables VARCHAR2(800);")
			.append("\n")
			.append("BEGIN")
			.append("\n")
			.append("\n")
			.append("  IF lvs_current_status = ''DISABLED'' THEN") //
			.append("\n")
			.append("    lvs_opertion := ''enable'';") //
			.append("\n")
			.append("  ELSE") //
			.append("\n")
			.append("    lvs_opertion := ''disable'';") //
			.append("\n")
			.append("  END IF;") //
			.append("\n")
			.append("\n")
			.append("  lvs_enabledtriggertables := ''{1}'';") //
			.append("\n")
			.append("\n")
			.append("  lvs_enabledtriggertables := upper(REPLACE(lvs_enabledtriggertables,") //
			.append("\n")
			.append("                                             '','',") //
			.append("\n")
			.append("                                             '''''',''''''));") //
			.append("\n")
			.append("\n")
			.append("  -- Open the cursor") //
			.append("\n")
			.append("  OPEN lvc_tables FOR --") //
			.append("\n")
			.append("   ''SELECT owner, table_name") //
			.append("\n")
			.append("              FROM dba_tables") //
			.append("\n")
			.append("             WHERE owner LIKE ''''{0}%''''") //
			.append("\n")
			.append("             AND (:1 IS NULL OR table_name NOT IN") //
			.append("\n")
			.append("             ('''''' || lvs_enabledtriggertables || ''''''))'' USING lvs_enabledtriggertables;") //
			.append("\n")
			.append("\n")
			.append("  LOOP") //
			.append("\n")
			.append("    -- Fetch from the cursor") //
			.append("\n")
			.append("    FETCH lvc_tables") //
			.append("\n")
			.append("      INTO lvs_owner, lvs_table_name;") //
			.append("\n")
			.append("  ") //
			.append("\n")
			.append("    -- Exit if EORS") //
			.append("\n")
			.append("    EXIT WHEN lvc_tables%NOTFOUND;") //
			.append("\n")
			.append("  ") //
			.append("\n")
			.append("    EXECUTE IMMEDIATE ''alter table '' || lvs_owner || ''.'' " //
					+ "|| lvs_table_name || '' '' ||" //
			)
			.append("\n")
			.append("                      lvs_opertion || '' all triggers'';") //
			.append("\n")
			.append("    ") //
			.append("\n")
			.append("  END LOOP;") //
			.append("\n")
			.append("\n")
			.append("  -- Close the cursor") //
			.append("\n")
			.append("  CLOSE lvc_tables;") //
			.append("\n")
			.append("\n")
			.append("END;") //
			.append("\n").toString();
	
	/**
	 * The steps run in a fixed order: disable constraints, disable triggers, load, re-enable
	 * constraints, re-enable triggers. The DBA credentials are used only for the procedure
	 * connections, and the user credentials only for the load.
	 */
	@Override
	protected void loadXmlToDb(String xmlFile, String serverName, String portNumber, String instance, String rsaDbaName,
			String rsaDbaPassword, String rsaUserName, String rsaUserPassword, String replacement) throws Exception {
		setDbType("oracle");
		// Oracle keeps unquoted owner names in upper case in its dictionary views, so the prefix
		// is upper-cased before it becomes the LIKE pattern; if this returns abc, owners ABC and
		// ABC_DATA both match.
		String prefixSchema = getPrefixSchema(rsaUserName);

		// Formatted once and reused by both passes; only the header prepended later decides
		// whether constraints are disabled or enabled. The body passes TRUE for pvb_foreign_key,
		// so only type R constraints are touched.
		String newConstStatement = formatString(CONSTRAINTS_SKELETON, prefixSchema.toUpperCase());
		// enabledTriggerTables fills {1} and is split on commas inside the block. For example,
		// users,roles becomes the filter table_name NOT IN ('USERS','ROLES'), so those tables keep
		// their triggers in both passes. An empty value is NULL in PL/SQL, and the :1 IS NULL test
		// then selects every table of the matching owners.
		String newTriggerStatement = formatString(TRIGGER_SKELETON, prefixSchema.toUpperCase(), enabledTriggerTables);

		// Opened before the outer try, so if this fails nothing has been disabled and no re-enable
		// is attempted.
		Connection procConnection = getConnection(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword);
		try {
		// Guarantees the DBA connection is closed even when a disabling block throws; the outer
		// finally still re-enables afterward.
		try {
		if (disableConstraints) {
			// The ENABLED header makes the body disable every enabled foreign key under the
			// prefix, so rows can be inserted in any table order without key checks.
			executeProc(procConnection, new StringBuilder(DISABLE_CONSTRAINTS_SKELETON).append(newConstStatement).toString());
		}
		
		if (disableTriggers) {
			// The ENABLED header makes the body run alter table ... disable all triggers on each
			// matching table not named in enabledTriggerTables.
			executeProc(procConnection, new StringBuilder(DISABLE_TRIGGER_SKELETON).append(newTriggerStatement).toString());
		}
		}finally{
			// Closed here rather than kept open, because the re-enable pass opens its own
			// connection.
			procConnection.close();
		}
		// The DBA connection is already closed at this point, so the load runs on its own user
		// connection. Re-enabling happens after this call, also when it or a disabling step fails.
		loadWithDbunit(xmlFile, serverName, portNumber, instance, rsaUserName, rsaUserPassword);
		} finally {
		// A new DBA connection is needed because the first was closed before the load. If this
		// call throws, nothing is re-enabled, and its exception replaces any exception already
		// propagating from the load.
		procConnection = getConnection(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword);
		try {
		// The nested try lets the trigger pass run even when re-enabling constraints fails. An
		// exception thrown inside a finally block replaces the one already in flight, so if both
		// passes fail, the trigger error is the one reported.
		try {
		if (disableConstraints) {
			// With the DISABLED header, every disabled foreign key under the prefix is enabled.
			// Oracle validates existing rows by default on ENABLE, so loaded data that breaks a
			// foreign key makes this block fail.
			executeProc(procConnection, new StringBuilder(ENABLE_CONSTRAINTS_SKELETON).append(newConstStatement).toString());
		}
		} finally {
		
		if (disableTriggers) {
			// Runs alter table ... enable all triggers on the same table set that the disable pass
			// chose, since both passes use the same formatted body.
			executeProc(procConnection, new StringBuilder(ENABLE_TRIGGER_SKELETON).append(newTriggerStatement).toString());
		}
		}
		}finally{
			// Closes the second DBA connection whether or not either re-enable block threw.
			procConnection.close();
		}
		}
	}
}
