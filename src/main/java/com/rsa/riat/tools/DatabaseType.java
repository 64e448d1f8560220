/*
 * The set of database kinds the tool can name: ORACLE, MSSQL, DB2, HSQLDB and POSTGRES.
 */
package com.rsa.riat.tools;

public enum DatabaseType {
	ORACLE, MSSQL, DB2, HSQLDB, POSTGRES;
}
