/*
 * Loads XML data into DB2 with foreign keys switched off. loadXmlToDb sets every foreign key in
 * the RSA_DATA and RSA_LOG schemas to NOT ENFORCED over a DBA connection, runs loadWithDbunit with
 * the user credentials, then sets the keys back to ENFORCED. Each toggle opens and closes its own
 * connection.
 */
package com.rsa.sm;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;

public class XmlDb2Loader extends BaseXmlDbLoader {

    @Override
    public void loadXmlToDb(Reader xmlData, String serverName, String portNumber, String instance, String rsaDbaName,
            String rsaDbaPassword, String rsaUserName, String rsaUserPassword,
            boolean update) throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException {

        // If disabling throws, the load is not attempted and nothing is re-enabled.
        this.toogleConstraints(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword, false);

        // The constraints are switched back on even if the load throws.
        try {
            this.loadWithDbunit(xmlData, serverName, portNumber, instance, rsaUserName, rsaUserPassword, update);
        } finally {
            this.toogleConstraints(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword, true);
        }
    }

    private void toogleConstraints(String serverName, String portNumber,
            String instance, String rsaDbaName, String rsaDbaPassword, boolean enable) throws SQLException {

        final Connection conn = this.getConnection(serverName, portNumber, instance, rsaDbaName, rsaDbaPassword);

        try {

            // syscat.references lists foreign keys; the ORDER BY fixes the order in which they are
            // altered.
            final PreparedStatement ps = conn.prepareStatement("SELECT tabschema, tabname, constname FROM syscat.references WHERE tabschema = 'RSA_DATA' OR tabschema = 'RSA_LOG' ORDER BY constname, tabname, reftabname");

            try {

                final ResultSet rs = ps.executeQuery();
                try {
                    while (rs.next()) {
                        final String tabSchema = rs.getString(1);
                        final String tableName = rs.getString(2);
                        final String constName = rs.getString(3);

                        // Example: row (RSA_DATA, ORDERS, FK1) with enable false yields "ALTER
                        // TABLE RSA_DATA.ORDERS ALTER FOREIGN KEY FK1 NOT ENFORCED".
                        final PreparedStatement ps1 = conn.prepareStatement("ALTER TABLE " + tabSchema + "." + tableName + " ALTER FOREIGN KEY " + constName + (enable ? " ENFORCED" : " NOT ENFORCED"));

                        // The nested finally blocks close this statement, the result set, the
                        // query and the connection in reverse order, even when an ALTER throws and
                        // ends the loop.
                        try {
                            ps1.execute();
                        } finally {
                            ps1.close();
                        }
                    }

                } finally {
                    rs.close();
                }

            } finally {
                ps.close();
            }

        } finally {
            conn.close();
        }
    }
}
