package com.rsa.ims.common.jdbc;

/**
 * This is the list of supported databases.
 */
public enum DatabaseType
{
    /**
     * DatasourceUtils.getDatabaseType matches these constant names against upper-cased input, so
     * renaming one changes the accepted configuration values. Templates take {0} host, {1} port,
     * {2} database name or SID.
     */
    POSTGRES ("PostgresSQL", "org.postgresql.Driver", "jdbc:postgresql://{0}:{1}/{2}"),
    ORACLE ("Oracle", "oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@{0}:{1}:{2}"),
    /**
     * This template puts nothing between {1} and {2}, so any separator must come with the value
     * passed in.
     */
    SYBASE ("Sybase", "com.sybase.jdbc3.jdbc.SybDriver", "jdbc:sybase:Tds:{0}:{1}{2}"),
    MSSQL ("MS Sql Server", "net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://{0}:{1}/{2}"),
    HSQLDB ("HyperSQL", "org.hsqldb.jdbcDriver", "jdbc:hsqldb:hsql://{0}:{1}/{2}"),
    DB2 ("DB2", "com.ibm.db2.jcc.DB2Driver", "jdbc:db2://{0}:{1}/{2}");

    /* Drop down short name for database type */
    private final String typeShort;
    /* Class name for specific jdbc driver */
    private final String driverClassName;
    /* Template for jdbc connect URL. This is expanded using java.text.MessageFormat */
    private final String jdbcConnectURLTemplate;

    DatabaseType(String typeName, String driverName, String jdbcConnectUrl)
    {
        typeShort = typeName;
        driverClassName = driverName;
        jdbcConnectURLTemplate = jdbcConnectUrl;
    }

    public String getShortName()
    {
        return typeShort;
    }

    public String getJdbcDriver()
    {
        return driverClassName;
    }

    public String getJdbcConnectTemplate()
    {
        return jdbcConnectURLTemplate;
    }
}
