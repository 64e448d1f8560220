/*
 * Identifies the relational database behind a DataSource, or from a type name, and turns that type
 * into vendor-specific settings: a JDBC driver class name, a connection validation query, and a
 * connection URL with driver properties. Either constructor fixes databaseType and then hands this
 * instance to DatabaseMetadata and TimestampHelper, so the bean should be built before those
 * helpers are used. The public methods switch on databaseType or on a type given as an enum, an
 * upper-cased name or the numeric code held in Type. Each overload funnels into its Type-based
 * version.
 */
package com.rsa.ims.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

import javax.sql.DataSource;

public final class DatabaseMetadataBean
{
  public static final String ORACLE_JDBC_CLASS = "oracle.jdbc.OracleDriver";

  public static final String SYBASE_JDBC_CLASS = "com.sybase.jdbc3.jdbc.SybDriver";

  public static final String JNET_MSSQL_JDBC_CLASS = "com.jnetdirect.jsql.JSQLDriver";

  public static final String JTDS_MSSQL_JDBC_CLASS = "net.sourceforge.jtds.jdbc.Driver";

  public static final String HSQLDB_JDBC_CLASS = "org.hsqldb.jdbcDriver";

  public static final String DB2_JDBC_CLASS = "com.ibm.db2.jcc.DB2Driver";

  public static final String POSTGRES_JDBC_CLASS = "org.postgresql.Driver";

  private String url;

  public static final String BEAN_NAME = "DatabaseMetadataBean";

  /**
   * Each constant carries its own numeric code (0, then 10 to 16 with 13 skipped) that is separate
   * from Enum.ordinal(); the int overloads look types up by this code, not by declaration
   * position.
   */
  public enum Type
  {
    UNSUPPORTED (0),
    ORACLE      (10),
    SYBASE      (11),
    MSSQL       (12),
    POSTGRES    (14),
    HSQLDB      (15),
    DB2         (16);

    private int ordinal;
    Type(final int ordinal)
    {
      this.ordinal = ordinal;
    }

    public int getOrdinal()
    {
      return ordinal;
    }
  }

  /**
   * The DataSource constructor either replaces this default or throws, while the String
   * constructor and setType accept the name UNSUPPORTED and can leave it in place.
   */
  public Type databaseType = Type.UNSUPPORTED;

  public DatabaseMetadataBean(final DataSource dataSource) throws SQLException
  {
    final Connection connection = dataSource.getConnection();
    try
    {
      final DatabaseMetaData md = connection.getMetaData();
      // Upper-casing with Locale.ENGLISH keeps the match independent of the default locale; the
      // checks below run in order and the first substring found wins, e.g. Microsoft SQL Server
      // becomes MICROSOFT SQL SERVER and selects MSSQL.
      final String type = md.getDatabaseProductName().toUpperCase( Locale.ENGLISH );
      url = md.getURL();
      if( type.indexOf( "ORACLE" ) > -1 )
        databaseType = Type.ORACLE;
      else if( type.indexOf( "HSQL" ) > -1)
        databaseType = Type.HSQLDB;
      else if( type.indexOf( "MICROSOFT SQL SERVER" ) > -1)
        databaseType = Type.MSSQL;
      else if( type.indexOf( "DB2" ) > -1)
        databaseType = Type.DB2;
      else if( type.indexOf( "SYBASE" ) > -1)
        databaseType = Type.SYBASE;
      else if( type.indexOf( "POSTGRES" ) > -1)
        databaseType = Type.POSTGRES;
      else
        throw new IllegalArgumentException( "Database type " + type + " is not supported." );
    }
    finally
    {
      // Closing in finally releases the connection even when the product is unsupported; in that
      // case the exception escapes before the helpers below receive this bean.
      connection.close();
    }

    // make sure both DatabaseMetadata and TimestampHelper are initialized.
    DatabaseMetadata.setDatabaseMetadataBean( this );
    TimestampHelper.setDatabaseMetadataBean( this );
  }

  /**
   * Skips any database access, so url stays null; the name must match a Type constant ignoring
   * case, e.g. postgres gives POSTGRES, while an unknown name makes Enum.valueOf throw
   * IllegalArgumentException.
   */
  public DatabaseMetadataBean(final String dbType )
  {
    this.databaseType = Enum.valueOf( Type.class, dbType.toUpperCase( Locale.ENGLISH ) );

    // make sure both DatabaseMetadata and TimestampHelper are initialized.
    DatabaseMetadata.setDatabaseMetadataBean( this );
    TimestampHelper.setDatabaseMetadataBean( this );
  }


  /**
   * @param type the type of the database to set
   */
  @Deprecated
  public void setType( final String type )
  {
    // Changes only databaseType; unlike the constructors it makes no call to DatabaseMetadata or
    // TimestampHelper and leaves url as it was.
    databaseType = Enum.valueOf( Type.class, type.toUpperCase( Locale.ENGLISH ) );
  }


  public boolean isMsSql()
  {
    return databaseType == Type.MSSQL;
  }

  public boolean isHsql()
  {
    return databaseType == Type.HSQLDB;
  }

  public boolean isOracle()
  {
    return databaseType == Type.ORACLE;
  }

  public boolean isDb2()
  {
    return databaseType == Type.DB2;
  }

  public boolean isSybase()
  {
    return databaseType == Type.SYBASE;
  }

  public boolean isPostgres()
  {
    return databaseType == Type.POSTGRES;
  }

  public boolean isUnsupported()
  {
    return databaseType == Type.UNSUPPORTED;
  }

  /**
   * Returns a cheap statement for checking that a connection still answers; UNSUPPORTED falls to
   * the default branch and throws.
   */
  public String getValidationQuery()
  {
    switch ( databaseType )
    {
      case ORACLE:
        return "select count(*) from dual";
      case MSSQL:
        return "select 1";
      case SYBASE:
        return "select 1";
      case DB2:
        return "select count(*) from sysibm.sysdummy1";
      case POSTGRES:
        return "select 1";
      case HSQLDB:
        return "select count(*) from information_schema.system_users where admin=true";
      default:
        throw new IllegalArgumentException( "Database type " + databaseType +
                                            " has no defined validation query");
    }
  }

  /**
   * Holds the URL the driver metadata reported in the DataSource constructor; null when the bean
   * was built from a type name.
   */
  public String getURL()
  {
    return url;
  }

  public String getJdbcDriver()
  {
    return getJdbcDriver( this.databaseType );
  }

  public String getJdbcDriver(final int ordinal)
  {
    final Type dbType = this.getDbType( ordinal );
    return this.getJdbcDriver( dbType );
  }

  public String getJdbcDriver(final String dbType)
  {
    return getJdbcDriver( Type.valueOf( dbType.toUpperCase( Locale.ENGLISH ) ) );
  }

  /**
   * UNSUPPORTED yields null here instead of throwing, unlike getValidationQuery.
   */
  public String getJdbcDriver(final Type dbType)
  {
    switch ( dbType )
    {
      case ORACLE:
        return ORACLE_JDBC_CLASS;
      case MSSQL:
        // Probing with Class.forName also loads and initializes the jTDS class when it is on the
        // classpath.
        try
       {
        // prefer the jTDS driver when it can be loaded
        Class.forName(JTDS_MSSQL_JDBC_CLASS);
        return JTDS_MSSQL_JDBC_CLASS;
       }
       catch (Exception e)
       {
         // otherwise fall back to the JNetDirect driver
         return JNET_MSSQL_JDBC_CLASS;
       }
      case SYBASE:
        return SYBASE_JDBC_CLASS;
      case DB2:
        return DB2_JDBC_CLASS;
      case POSTGRES:
        return POSTGRES_JDBC_CLASS;
      case HSQLDB:
        return HSQLDB_JDBC_CLASS;
      default:
        return null;
    }
  }

  /**
   * Loading the class lets the JDBC driver register itself with DriverManager; a missing class
   * surfaces as ClassNotFoundException.
   */
  public void loadJDBCDriver() throws ClassNotFoundException
  {
    Class.forName( getJdbcDriver() );
  }

  public void loadJDBCDriver(final Type dbType) throws ClassNotFoundException
  {
    Class.forName( getJdbcDriver( dbType ) );
  }

  /**
   * Passes an empty instance name, which is only used for MSSQL on port 0.
   */
  public DatabaseConnectionParameters getConnectionParameters(final String dbHost,
                                                              final String dbPort,
                                                              final String dbSid,
                                                              final String dbDomain )
  {
    return getConnectionParameters( databaseType, dbHost, dbPort, dbSid, dbDomain, "" );
  }

  public DatabaseConnectionParameters getConnectionParameters(final String dbHost,
                                                              final String dbPort,
                                                              final String dbSid,
                                                              final String dbDomain,
                                                              final String msServerInstance)
  {
    return getConnectionParameters( databaseType, dbHost, dbPort, dbSid, dbDomain,
        msServerInstance );
  }

  /**
   * Resolves the numeric code through getDbType, so an unknown code throws instead of returning
   * null.
   */
  public DatabaseConnectionParameters getConnectionParameters(final int ordinal,
                                                              final String dbHost,
                                                              final String dbPort,
                                                              final String dbSid,
                                                              final String dbDomain )
  {
    final Type dbType = this.getDbType( ordinal );
    return getConnectionParameters( dbType, dbHost, dbPort, dbSid, dbDomain, "" );
  }

  public DatabaseConnectionParameters getConnectionParameters(final String dbType,
                                                              final String dbHost,
                                                              final String dbPort,
                                                              final String dbSid,
                                                              final String dbDomain,
                                                              final String serverInstanceName )
  {
    return getConnectionParameters( Type.valueOf( dbType.toUpperCase( Locale.ENGLISH ) ),
        dbHost, dbPort, dbSid, dbDomain, serverInstanceName );
  }

  /**
   * Builds the URL per vendor from host, port and database name; only MSSQL puts entries into the
   * properties. Sybase leaves dbSid out of its URL, and UNSUPPORTED returns null instead of
   * parameters.
   */
  public DatabaseConnectionParameters getConnectionParameters(final Type dbType,
                                           final String dbHost,
                                           final String dbPort,
                                           final String dbSid,
                                           final String dbDomain,
                                           final String serverInstanceName )
  {
    final Properties properties = new Properties();
    String URL = null;

    switch ( dbType )
    {
      case ORACLE:
      {
        URL = "jdbc:oracle:thin:@//" + dbHost + ":" + dbPort + "/" + dbSid;
        break;
      }

      case MSSQL:
      {
        if ( dbPort.equalsIgnoreCase( "0" ) )
        {
          URL = "jdbc:jtds:sqlserver://" + dbHost + "/" + dbSid;
          properties.setProperty( "instance", serverInstanceName );
        }
        else
        {
          URL = "jdbc:jtds:sqlserver://:" + dbPort + "/" + dbSid;
        }

        // A non-empty domain switches jTDS to Windows domain authentication using NTLMv2.
        if(org.apache.commons.lang.StringUtils.isNotEmpty(dbDomain))
        {
          properties.setProperty("domain", dbDomain);
          properties.setProperty("useNTLMv2", "true");
        }

        properties.setProperty( "appName", "RSA" );
        // Brackets are stripped so SERVERNAME holds the bare address, e.g. [::1] becomes ::1.
        if (dbHost.startsWith("[") && dbHost.endsWith("]"))// dbhost is IPv6 address enclosed in '[]'
          properties.setProperty("SERVERNAME", dbHost.substring(1, dbHost.length() - 1));
        else
          properties.setProperty("SERVERNAME", dbHost);
        break;
      }

      case SYBASE:
      {
        URL = "jdbc:sybase:Tds:" + dbHost + ":" + dbPort;
        break;
      }

      case DB2:
      {
        URL = "jdbc:db2://" + dbHost + ":" + dbPort + "/" + dbSid;
        break;
      }

      case POSTGRES:
      {
        URL = "jdbc:postgresql://" + dbHost + ":" + dbPort + "/" + dbSid;
        break;
      }

      case HSQLDB:
      {
        URL = "jdbc:hsqldb:hsql://" + dbHost + ":" + dbPort + "/" + dbSid;
        break;
      }

      default:
      {
        return null;
      }
    }

    return new DatabaseConnectionParameters( URL, properties );
  }

  /**
   * Linear search over the declared codes, e.g. 14 returns POSTGRES and 0 returns UNSUPPORTED,
   * while 13 matches nothing and throws.
   */
  private DatabaseMetadataBean.Type getDbType(final int ordinal)
  {
    for(final DatabaseMetadataBean.Type type : DatabaseMetadataBean.Type.values())
      if(type.getOrdinal() == ordinal)
        return type;

    throw new IllegalArgumentException( "Ordinal " + ordinal +
        " does not match a supported database type" );
  }
}
