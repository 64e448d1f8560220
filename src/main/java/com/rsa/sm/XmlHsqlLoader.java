/*
 * Loads XML data into HSQLDB with referential integrity off. One DBA connection runs SET
 * REFERENTIAL_INTEGRITY FALSE and is closed, loadWithDbunit runs with the user credentials, and a
 * second DBA connection turns integrity back on.
 */
package com.rsa.sm;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;

public class XmlHsqlLoader extends BaseXmlDbLoader {

    @Override
    protected void loadXmlToDb(Reader xmlData, String serverName, String portNumber,
            String instance, String rsaDbaName, String rsaDbaPassword,
            String rsaUserName, String rsaUserPassword, boolean update) throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException {

        final StringBuilder statement = new StringBuilder();

        // The setting is issued on a connection that is closed before the load, so the load relies
        // on it outlasting that connection.
        Connection procConnection = this.getConnection(serverName, portNumber, instance,
                rsaDbaName, rsaDbaPassword);
        try {
            statement.append("SET REFERENTIAL_INTEGRITY FALSE;");
            this.executeStatement(procConnection, statement.toString());
        } finally {
            procConnection.close();
        }

        // Integrity is switched back on even if the load throws.
        try {
            this.loadWithDbunit(xmlData, serverName, portNumber, instance, rsaUserName, rsaUserPassword, update);
        } finally {

        procConnection = this.getConnection(serverName, portNumber, instance,
                rsaDbaName, rsaDbaPassword);
        try {
            // The builder is cleared so that only the TRUE statement is sent.
            statement.setLength(0);
            statement.append("SET REFERENTIAL_INTEGRITY TRUE;");
            this.executeStatement(procConnection, statement.toString());
        } finally {
            procConnection.close();
        }
        }
    }

}
