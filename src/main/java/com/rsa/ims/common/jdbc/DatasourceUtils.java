package com.rsa.ims.common.jdbc;

import com.rsa.common.SystemException;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Datasource utilities class - provides convenience functions for retrieving jdbc datasource
 * information
 * 
 */
public class DatasourceUtils
{
    private static Logger logger = Logger.getLogger(DatasourceUtils.class);

    /**
     * Load jdbc class for the specified databse type
     * 
     * @param dbType
     */
    public static void loadJDBCDriver(DatabaseType dbType)
    {
        // Class.forName loads and initialises the driver class. A missing class is logged as fatal
        // and rethrown as an unchecked SystemException.
        String driver = null;
        try
        {
            driver = dbType.getJdbcDriver();

            logger.info("Attempting to load jdbc driver " + driver);
            Class.forName(driver);
            logger.info("Jdbc driver " + driver + " loaded successfully");
        }
        catch (ClassNotFoundException e)
        {
            String message = "Unable to load JDBC driver " + driver + ". Class not found";
            logger.fatal(message);
            throw new SystemException(message, e);
        }
    }

    /**
     * Get enum value for and throw a fatal error / SystemException if type is invalid
     * 
     * @param type
     * @return
     * @throws SystemException
     */
    public static DatabaseType getDatabaseType(String type)
    {
        // Null or unknown input always ends in SystemException, so this method never returns null.
        DatabaseType result = null;
        if (type == null)
        {
            throwSystemException("Null database type passed to DatasourceUtils.getDatabaseType()");
        }
        else
        {
            try
            {
                // Input is upper-cased with the default locale before matching, so "oracle" and
                // "Oracle" both give ORACLE.
                result = DatabaseType.valueOf(type.toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                throwSystemException("Invalid database enum type '" + type
                        + "' passed to DatasourceUtils.getDatabaseType()");
            }
        }

        return result;
    }

    /**
     * Log fatal message and throw a SystemException
     * 
     * @param message
     */
    private static void throwSystemException(String message)
    {
        logger.fatal(message);
        throw new SystemException(message);
    }

    /**
     * Construct JDBC url based on database type and connection information
     * 
     * @param dbType
     * @param dbHost
     * @param dbPort
     * @param dbSid
     * @return
     */
    public static String constructURL(DatabaseType dbType, String dbHost, String dbPort, String dbSid)
    {
        return MessageFormat.format(dbType.getJdbcConnectTemplate(), dbHost, dbPort, dbSid);

    }
}
