/*
 * Answers replication topology questions by querying the IMS_REPLICATION_SITES table through the
 * Spring-managed DataSource. initDao builds an SQLErrorHelper from a borrowed connection to learn
 * the database vendor. isReplicationSystem and getPrimarySite check that vendor first and report
 * no replication for any other vendor, so initDao or setErrorHelper must run before them. The
 * other two methods use plain JDBC statements, log and audit any SQLException, and rethrow it as
 * UnexpectedDataStoreException.
 */
package com.rsa.ims.topology.dal.sql;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.dal.Site;
import com.rsa.ims.topology.dal.TopologyAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class TopologyAccessSQL extends JdbcDaoSupport implements
		TopologyAccess {

	private SQLErrorHelper errorHelper;
	private static TraceLog trace = TraceLog
			.getTraceLogger(TopologyAccessSQL.class);
	private static AuditLog auditLog = AuditLogFactory
			.getLog(TopologyAccessSQL.class);

	public void setErrorHelper(SQLErrorHelper helper) {
		this.errorHelper = helper;
	}

	/**
	 * Spring's JdbcDaoSupport calls this after the DataSource is set; the finally block returns
	 * the connection even if the helper constructor throws.
	 */
	protected void initDao() throws Exception {
		Connection conn = getConnection();
		try {
			errorHelper = new SQLErrorHelper(conn);
		} finally {
			releaseConnection(conn);
		}
	}

	public boolean isReplicationSystem() {
		// replication is only supported for vendor 1
		if (1 != errorHelper.getVendor()) {
			return false;
		}
		try {
			// Replication counts only when exactly one row is flagged primary; zero rows or
			// several rows both give false.
			String sql = "SELECT DATABASE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'";
			List list = getJdbcTemplate().queryForList(sql);
			return list.size() == 1;
		} catch (Exception ex) {
			throw new UnexpectedDataStoreException(ex);
		}
	}

	public Site getPrimarySite() throws UnexpectedDataStoreException {
		if (1 != errorHelper.getVendor()) {
			return null;
		}
		try {
			String sql = "SELECT HOST_NAME, INSTANCE_ID FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'";

			// queryForList yields one map per row, keyed by column name, which the casts below
			// read.
			List list = getJdbcTemplate().queryForList(sql);
			if (list.size() == 0)
				return null;

			if (list.size() > 1)
				throw new UnexpectedDataStoreException(
						"Repliation system should not have more than one primary site!");

			Site site = new Site();
			site.setDbNodeHostName((String) ((Map) list.get(0))
					.get("HOST_NAME"));
			site.setInstanceID(new IMSGUID((String) ((Map) list.get(0))
					.get("INSTANCE_ID")));
			return site;
		} catch (Exception ex) {
			throw new UnexpectedDataStoreException(ex);
		}
	}

	public String getPrimaryInstanceHostName() {
		Connection c = getConnection();
		String primaryInstance = null;
		try {
			PreparedStatement s = c
					.prepareStatement("SELECT SITE_NAME FROM IMS_REPLICATION_SITES WHERE IS_PRIMARY = '1'");
			try {
				ResultSet rs = s.executeQuery();
				try {
					// If several rows are flagged primary, the loop keeps whichever comes last;
					// with no rows the result stays null.
					while (rs.next()) {
						primaryInstance = rs.getString(1);
					}
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			trace.log(Level.ERROR,
					"Unexpected database exception while looking for primary instance",
					e);
			auditLog.logSystemEvent(
					SystemActionKey.REGISTRY_TOPOLOGY_READ, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseConnection(c);
		}
		return primaryInstance;
	}

	public boolean isRemoteDatabase(String siteName) {
		Connection c = getConnection();
		String remoteHostName = null;
		try {
			PreparedStatement s = c
					.prepareStatement("SELECT HOST_NAME FROM IMS_REPLICATION_SITES WHERE SITE_NAME = ?");
			try {
				s.setString(1, siteName);
				ResultSet rs = s.executeQuery();
				// With no matching site the host stays null, and the comparison below then yields
				// true for any non-null siteName.
				while (rs.next()) {
					remoteHostName = rs.getString(1);
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			trace.log(Level.ERROR,
					"Unexpected database exception while looking for primary instance",
					e);
			auditLog.logSystemEvent(
					SystemActionKey.REGISTRY_TOPOLOGY_READ, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new UnexpectedDataStoreException(e);
		} finally {
			// The connection is released on every path, including after the exception is rethrown.
			releaseConnection(c);
		}
		// Returns false only when the stored HOST_NAME equals the site name ignoring case; for
		// example, site "nodeA" with host "NODEA" is treated as local.
		return !StringUtils.equalsIgnoreCase(siteName, remoteHostName);
	}
}
