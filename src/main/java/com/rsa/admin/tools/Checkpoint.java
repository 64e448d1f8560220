/*
 * Runs the SQL commands "checkpoint defrag" and "shutdown" against the database through a
 * JdbcTemplate. init builds its own connection manager from the settings and shutdown reuses it,
 * so shutdown relies on connMgr having been set by init or setDbInit first.
 */
package com.rsa.admin.tools;

import com.rsa.tools.common.ConnectionManager4CLI;

import org.springframework.jdbc.core.JdbcTemplate;

public class Checkpoint extends AbstractInstaller {
	public void init() throws Exception {
		System.out.println("Checkpoint and defrag the database");
		final long start = System.currentTimeMillis();
		// A fresh connection manager replaces any one received through setDbInit.
		connMgr = new ConnectionManager4CLI(dbType, dbHost, dbPort, dbInstance, dbUser, dbPassword);
		final JdbcTemplate jdbc = connMgr.getJdbcTemplate();
		jdbc.execute("checkpoint defrag");

		System.out.println("Checkpoint and defrag the database done in: " + (System.currentTimeMillis() - start) + " ms");
	}
	
	public void shutdown() throws Exception {
		System.out.println("Shutting down the database");
		final long start = System.currentTimeMillis();
		final JdbcTemplate jdbc = connMgr.getJdbcTemplate();
		jdbc.execute("shutdown");

		System.out.println("Shut down of the database done in: " + (System.currentTimeMillis() - start) + " ms");
    }
}
