package com.rsa.sm;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;

/**
 * Loader for xml data to Postgresql instance.
 * extending the base xml loader and just adding the search path setting to the connection.
 *
 */
public class XmlPostgresLoader extends BaseXmlDbLoader {

  /**
   * Extends the base xml loader to add search path to the connection
   * @param serverName The name of the database server
   * @param portNumber The port number used to configure database connection.
   * @param dbName - Name of the database that the selected user will connect to.
   * @param username - The user to connect as.
   * @param password -The password for the user.
   * @return a Connection object to the database using the given parameters.
   * @throws SQLException if the values are not valid.
   */
  @Override
  protected Connection getConnection(String serverName, String portNumber, String dbName,
      String username, String password) throws SQLException {
    // Every connection, DBA or user, gets the search path, so unqualified table names resolve in
    // the RSA schemas.
    Connection conn = super.getConnection(serverName, portNumber, dbName, username, password);
    // The statement is not closed here. It stays open for as long as the returned connection does.
    PreparedStatement pstmt = conn.prepareStatement(RSA_IMS_POSTGRES_SEARCH_PATH);
    pstmt.execute();
    return conn;
  }

  /**
   * Loads the xml data into the postgresql database using dbunit.
   * @param xmlData - Reader for the XML data to load into the db.
   * @param serverName - Name of the database server.
   * @param portNumber - Port number used to configure database connection.
   * @param dbName - Name of the database that the selected user will connect to.
   * @param rsaDbaName - The user with privileges to perform database actions.
   * @param rsaDbaPassword - The password for the user with database privileges.
   * @param rsaUserName - RSA IMS user that will own the tables and other objects that we
   *                              wish to load.
   * @param rsaUserPassword - The password for the user who will own the imported data
   * @param update should perform an update rather than an insert
   */
  @Override
  protected void loadXmlToDb(Reader xmlData, String serverName, String portNumber, String dbName,
      String rsaDbaName, String rsaDbaPassword,
      String rsaUserName,	String rsaUserPassword, boolean update)
      throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException {
    // Unlike the Oracle loader, no constraints or triggers are changed here. The data is loaded
    // directly by the RSA user.
    loadWithDbunit(xmlData, serverName, portNumber, dbName, rsaUserName, rsaUserPassword, update);
  }

  /**
   * The search path set on every connection.
   */
  public static final String RSA_IMS_POSTGRES_SEARCH_PATH =
      "SET search_path TO \"$user\", RSA_REP, RSA_NOREP, "
          + "RSA_LOGREP, RSA_BATCHREP, RSA_USER, public;";
}
