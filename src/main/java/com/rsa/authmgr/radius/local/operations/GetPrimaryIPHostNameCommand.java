/*
 * Static helpers that return the primary server's host name and IP address, and the replica's own
 * host name and admin IP. The two primary lookups open a new ConnectionManager4CLI from the given
 * ServerAccessInfo on each call and query am_host for the row flagged is_primary_server = 1. The
 * two replica lookups read properties from the same ServerAccessInfo without touching the
 * database. A failed connection setup or a missing primary row is reported as SystemException.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.common.SystemException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.tools.common.ConnectionManager4CLI;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class GetPrimaryIPHostNameCommand {
	private static final String SELECT_SERVER_HOST = "select name from am_host where is_primary_server = 1";
	private static final String SELECT_SERVER_IP = "select primary_ip from am_host where is_primary_server = 1";
	private static final String SELECT_REP_SERVER_HOST = "SELECT host_name FROM rsa_rep.ims_replication_sites WHERE database_name like (SELECT lower(sys_context('USERENV', 'DB_NAME')) FROM dual)";

	public static String RadiusPrimaryHost(ServerAccessInfo aServerAccessInfo) throws Exception {
		ConnectionManager4CLI connectionManager = null;

		String hostname = null;
		try {
			connectionManager = new ConnectionManager4CLI(aServerAccessInfo);
		} catch (Exception anyExp) {
			throw new SystemException("Could not create ConnectionManager4CLI", anyExp);
		}

		JdbcTemplate jt = connectionManager.getJdbcTemplate();
		// Spring returns one Map per row, keyed by column name. If several hosts are flagged
		// primary, only the first row is used; an empty list means no primary is recorded.
		List host = jt.queryForList(SELECT_SERVER_HOST);

		if (host.size() > 0) {
			Map<String, String> hostmap = (Map<String, String>) host.get(0);
			// The key matches the selected column. Spring's row maps look up columns without
			// regard to case, so the lower-case key works even if the database reports upper-case
			// names.
			hostname = hostmap.get("name");
			return hostname;
		} else {
			throw new SystemException("Could not find  Primary Hostname");
		}
	}

	public static String RadiusPrimaryIP(ServerAccessInfo aServerAccessInfo) throws Exception {
		ConnectionManager4CLI connectionManager = null;
		String IP = null;

		try {
			connectionManager = new ConnectionManager4CLI(aServerAccessInfo);
		} catch (Exception anyExp) {
			throw new SystemException("Could not create ConnectionManager4CLI", anyExp);
		}

		JdbcTemplate jt = connectionManager.getJdbcTemplate();
		List Host = jt.queryForList(SELECT_SERVER_IP);

		if (Host.size() > 0) {
			Map<String, String> IPmap = (Map<String, String>) Host.get(0);
			IP = IPmap.get("primary_ip");
			return IP;
		} else {
			throw new SystemException("Could not find  Primary IPAddress");
		}
	}

	public static String RadiusReplicaHost(ServerAccessInfo aServerAccessInfo) throws Exception {

		String hostname = null;
		try {
			// Reads the replica's host name from the com.rsa.appserver.hostname property of the
			// access info instead of querying am_host.
			hostname = aServerAccessInfo.getStringValue("com.rsa.appserver.hostname");
			return hostname;
		} catch (Exception anyExp) {
			throw new SystemException("Could not create ConnectionManager4CLI", anyExp);
		}

	}

	public static String RadiusReplicaIP(ServerAccessInfo aServerAccessInfo) throws Exception {
		String IP = null;

		try {
			IP = aServerAccessInfo.getStringValue("com.rsa.appserver.adminip");
			return IP;
		} catch (Exception exp) {
			throw new SystemException("Could not find Replica IP Address", exp);
		}
	}
}
