package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.SqlConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class represents an SQL connection
 *
 */
public class SqlConnectionImpl implements SqlConnection
{
   
   private Connection conn = null;
   
   /**
    * Constructor
    *
    */
   public SqlConnectionImpl(Connection connIn)
   {
      conn = connIn;
   }
   
   /**
    * Get the SQL Connection object
    *
    */
   public Connection getConnection()
   {
      return (conn);
   }
   
   /**
    * boolean flag indicating whether connection pools is read-only or not
    *
    * @return boolean
    */
   public boolean isReadOnly()
   {
      // Defaults to false, so a failed check reports the connection as writable.
      boolean readOnly = false;

      try
      {
         // Throws NullPointerException if the constructor was given null, as that is not caught
         // here.
         readOnly = conn.isReadOnly();
      }
      catch (SQLException e)
      {
         // If the check fails, assume the connection possesses read and write privileges.
         System.err.println("SQLException on isReadOnly() check?");
      }
      
      return readOnly;
   }
   
   /**
    * boolean flag indicating whether connection pools is secured or not
    *
    * @return boolean
    */
   public boolean isSsl()
   {
      return false;
   }
}
