/*
 * Connection type that hands out a JDBC Connection for SQL stores.
 */
package com.rsa.ims.connectionpool.manager;

import java.sql.Connection;

public interface SqlConnection extends IMSConnection {
    Connection getConnection();
}
