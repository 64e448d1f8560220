/*
 * Loads XML dataset files into a database through DbUnit. load hands every argument to the
 * protected loadXmlToDb hook, which has an empty body here, so subclasses supply the steps and use
 * the helpers: getConnection opens an auto-commit JDBC connection for dbType, executeStatement and
 * executeProc run single statements, and loadWithDbunit applies the configured replacements while
 * reading the file. setDbType must be called before any connection is opened, because the driver
 * and URL are chosen from it.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.xmldb.XmlDbLoader;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.CachedDataSet;
import org.dbunit.operation.DatabaseOperation;
import org.xml.sax.InputSource;

public class BaseXmlDbLoader implements XmlDbLoader {
    /**
     * Read once per instance from the ims.xmldbloader.debug system property; any value other than
     * true (case ignored) keeps SQL echoing off.
     */
    private boolean debug=("true".equalsIgnoreCase(System.getProperty("ims.xmldbloader.debug","false")));
    private void debug(String message) {
        if (debug) {
            System.out.println(message);
        }
    }

    protected List replacements;
    /**
     * Stays empty until setDbType is called; the Datastore code recognises only oracle, sybase and
     * mssql.
     */
    private String dbType = "";
    protected boolean disableTriggers = false;
    protected String enabledTriggerTables = "";
    protected boolean disableConstraints = true;

    public void setReplacements(List replacements) {
        this.replacements = replacements;
    }

    /**
     * Fills {0}, {1}, ... placeholders in order, e.g. "DROP TABLE {0}" with "T1" gives "DROP TABLE
     * T1"; MessageFormat treats single quotes as escapes, so a literal quote in the pattern must
     * be doubled.
     */
    protected String formatString(String pattern, String... arguments)
    {
        MessageFormat formatter = new MessageFormat(pattern);
        return formatter.format(arguments);
    }

    protected void executeStatement(Connection conn, String sql)
    throws SQLException
    {
        debug(sql);
        Statement statement = conn.createStatement();
        statement.executeUpdate(sql);
    }

    protected void executeProc(Connection conn, String sql)
    throws SQLException
    {
        debug(sql);
        CallableStatement statement = conn.prepareCall(sql);
        statement.execute();
    }

    protected Connection getConnection(
        String dbServer,
        String dbServerPort,
        String database,
        String dbUser,
        String dbPass
    )
    throws ClassNotFoundException, SQLException
    {
        // Loading the driver also sets Datastore's static database type, which constructURL reads,
        // so this order is required; for any other type constructURL returns null.
        Datastore.loadJDBCDriver(dbType);
        String url = Datastore.constructURL(dbServer, dbServerPort, database);

        Connection connection = DriverManager.getConnection(url, dbUser, dbPass);
        connection.setAutoCommit(true);
        return connection;
    }

    /**
     * Keeps everything up to and including the first underscore, e.g. "IMS_OWNER" gives "IMS_";
     * with no underscore indexOf returns -1 and the result is an empty string.
     */
    protected String getPrefixSchema(String schema) {
        return schema.substring(0, schema.indexOf("_")+1);
    }

    protected String getPrefixRsaUser(String schema) {
        return schema;
    }

    protected void loadXmlToDb(String xmlDatasetFile, String dbServer,
            String dbServerPort, String database, String dbUser,
            String dbPass, String caKey, String caKeyPassword, String ottOwner)
    throws IOException, SQLException, ClassNotFoundException, DatabaseUnitException
    {

    }

    protected void loadWithDbunit(
        String xmlDatasetFile,
        String dbServer,
        String dbServerPort,
        String database,
        String username,
        String password
    )
        throws ClassNotFoundException, SQLException, DatabaseUnitException
    {
        Connection connection = getConnection(dbServer, dbServerPort, database, username, password);
        IDatabaseConnection databaseConnection = new DatabaseConnection( connection );
        XmlReplaceProducer xmlProducer = new XmlReplaceProducer( new InputSource(xmlDatasetFile) );
        xmlProducer.setReplacements(replacements);
        CachedDataSet cachedDataSet = new CachedDataSet( xmlProducer );

        try {
            // A name containing ".UPDATE." (any case) at index 2 or later runs UPDATE, otherwise
            // INSERT; "data/x.update.xml" updates, while "x.xml" and a name starting with
            // ".update." insert.
            if (xmlDatasetFile.toUpperCase().indexOf(".UPDATE.")>1)
              DatabaseOperation.UPDATE.execute( databaseConnection, cachedDataSet );
            else
              DatabaseOperation.INSERT.execute( databaseConnection, cachedDataSet );
        } finally {
              // Runs whether or not the operation throws, and detaches the replacements list from
              // the producer.
              databaseConnection.close();
              connection = null;
              xmlProducer.setReplacements(null);
              xmlProducer = null;
        }
    }

    public void load(String xmlDatasetFile, String dbServer, String dbServerPort, String database,
            String dbUser, String dbPass, String caKey, String caKeyPassword,
            String ottOwner)
            throws Exception {
        loadXmlToDb(xmlDatasetFile, dbServer, dbServerPort, database, dbUser, dbPass, caKey, caKeyPassword, ottOwner);
    }

    public void setDbType(String dbType){
        this.dbType=dbType;
    }

    public String getDbType(){
        return dbType;
    }

    public String getEnabledTriggerTables() {
        return enabledTriggerTables;
    }

    public void setEnabledTriggerTables(String enabledTriggerTables) {
        this.enabledTriggerTables = enabledTriggerTables;
    }

    public boolean isDisableTriggers() {
        return disableTriggers;
    }

    public void setDisableTriggers(boolean disableTriggers) {
        this.disableTriggers = disableTriggers;
    }

    public boolean isDisableConstraints() {
        return disableConstraints;
    }

    public void setDisableConstraints(boolean disableConstraints) {
        this.disableConstraints = disableConstraints;
    }

}
