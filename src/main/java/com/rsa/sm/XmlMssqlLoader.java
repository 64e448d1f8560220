/*
 * Loads XML data into SQL Server with checks suspended. Over a DBA connection it runs a T-SQL
 * batch that marks every foreign key NOCHECK. When disableTriggers is set, it also runs a batch
 * that disables all triggers on tables outside the enabled-trigger list. It then loads with the
 * user credentials and reruns both batches with the opposite flag over a fresh DBA connection.
 * Each batch comes from one template, filled in by formatString.
 */
package com.rsa.sm;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;

public class XmlMssqlLoader extends BaseXmlDbLoader {

    private static final String CONSTRAINTS_SKELETON = "DECLARE "
            + "       @sql VARCHAR(500), "
            + "       @tableName VARCHAR(128), "
            + "       @foreignKeyName VARCHAR(128), "
            + "   @disable int "
            + "    SET @disable = {0} "
            + "   DECLARE foreignKeyCursor CURSOR "
            + "   FOR SELECT "
            + "       ref.constraint_name AS FK_Name, "
            + "       fk.table_name AS FK_Table "
            + "   FROM "
            + "       INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS ref "
            + "       INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS fk "
            + "    ON ref.constraint_name = fk.constraint_name "
            + "   ORDER BY "
            + "       fk.table_name, "
            + "       ref.constraint_name "
            + "    OPEN foreignKeyCursor "
            + "   FETCH NEXT FROM foreignKeyCursor "
            + "    INTO @foreignKeyName, @tableName "
            + "   WHILE ( @@FETCH_STATUS = 0 ) "
            + "       BEGIN "
            + "           IF @disable = 1 "
            + "               SET @sql = ''ALTER TABLE ['' "
            + "                    + @tableName + ''] NOCHECK CONSTRAINT ['' "
            + "                    + @foreignKeyName + '']'' "
            + "           ELSE "
            + "               SET @sql = ''ALTER TABLE ['' "
            + "                   + @tableName + ''] CHECK CONSTRAINT ['' "
            + "                   + @foreignKeyName + '']'' "
            + "       EXECUTE(@sql) "
            + "       FETCH NEXT FROM foreignKeyCursor "
            + "        INTO @foreignKeyName, @tableName "
            + "   END "
            + "   CLOSE foreignKeyCursor "
            + "   DEALLOCATE foreignKeyCursor";
    /**
     * Same shape as the constraint batch, but it walks INFORMATION_SCHEMA.TABLES, skips tables
     * named in {1}, and disables or enables all triggers per table, addressed as schema.[table].
     * Tables in the enabled-trigger list keep their triggers throughout.
     */
    private static final String TRIGGER_SKELETON = "DECLARE "
            + "       @sql VARCHAR(500), "
            + "       @tableName VARCHAR(128), "
            + "       @tableSchema VARCHAR(128), "
            + "       @disable int "
            + "    SET @disable = {0} "
            + "   DECLARE triggerCursor CURSOR "
            + "       FOR "
            + "   SELECT "
            + "       t.TABLE_NAME AS TableName, "
            + "       t.TABLE_SCHEMA AS TableSchema "
            + "   FROM "
            + "       INFORMATION_SCHEMA.TABLES t "
            + "      WHERE t.TABLE_NAME NOT IN (''{1}'') "
            + "   ORDER BY "
            + "       t.TABLE_NAME, "
            + "       t.TABLE_SCHEMA "
            + "    OPEN triggerCursor "
            + "   FETCH NEXT FROM triggerCursor "
            + "    INTO @tableName, @tableSchema "
            + "   WHILE ( @@FETCH_STATUS = 0 ) "
            + "       BEGIN "
            + "           IF @disable = 1 "
            + "                SET @sql = ''ALTER TABLE '' + @tableSchema "
            + "                    + ''.['' + @tableName + ''] DISABLE TRIGGER ALL'' "
            + "            ELSE "
            + "                SET @sql = ''ALTER TABLE '' + @tableSchema "
            + "                    + ''.['' + @tableName + ''] ENABLE TRIGGER ALL'' "
            + "            EXECUTE ( @sql ) "
            + "           FETCH NEXT FROM triggerCursor "
            + "           INTO @tableName, @tableSchema "
            + "       END "
            + "   CLOSE triggerCursor "
            + "   DEALLOCATE triggerCursor ";

    @Override
    public void loadXmlToDb(Reader xmlData, String serverName, String portNumber,
            String instance, String rsaDbaName, String rsaDbaPassword,
            String rsaUserName, String rsaUserPassword, boolean update) throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException {

        String newConstStatement;

        Connection procConnection = this.getConnection(serverName, portNumber, instance,
                rsaDbaName, rsaDbaPassword);
        // Example: "A,B" becomes "A','B", which inside the quotes of NOT IN (''{1}'') gives NOT IN
        // ('A','B'); a single name "A" gives ('A').
        final String tempEnabledTriggerTables = this.enabledTriggerTables.replaceAll(",", "','");
        try {
            // Flag "1" selects NOCHECK; constraints go first and triggers second, both on the same
            // DBA connection.
            newConstStatement = this.formatString(XmlMssqlLoader.CONSTRAINTS_SKELETON, new String[]{"1"});
            this.executeStatement(procConnection, newConstStatement);

            if (this.disableTriggers) {
                final String newTriggerStatement = this.formatString(XmlMssqlLoader.TRIGGER_SKELETON, new String[]{"1", tempEnabledTriggerTables});
                this.executeStatement(procConnection, newTriggerStatement);
            }
        } finally {
            procConnection.close();
        }

        // The constraints and triggers are restored even if the load throws.
        try {
            // The load runs as the ordinary user, after the DBA connection has been closed.
            this.loadWithDbunit(xmlData, serverName, portNumber, instance, rsaUserName, rsaUserPassword, update);
        } finally {

        procConnection = this.getConnection(serverName, portNumber, instance,
                rsaDbaName, rsaDbaPassword);
        try {
            // Flag "-1" takes the ELSE branch of both batches, restoring CHECK CONSTRAINT and
            // ENABLE TRIGGER ALL.
            newConstStatement = this.formatString(XmlMssqlLoader.CONSTRAINTS_SKELETON, new String[]{"-1"});
            this.executeStatement(procConnection, newConstStatement);

            // Triggers are re-enabled only if this same disableTriggers field caused them to be
            // disabled before the load.
            if (this.disableTriggers) {
                final String newTriggerStatement = this.formatString(XmlMssqlLoader.TRIGGER_SKELETON, new String[]{"-1", tempEnabledTriggerTables});
                this.executeStatement(procConnection, newTriggerStatement);
            }
        } finally {
            procConnection.close();
        }
        }
    }
}
