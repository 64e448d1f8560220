/*
 * Stores and reads component registry records over JDBC: one main row per component in
 * IMS_COMPONENT_REGISTRY, plus dependency, extension-attribute and patch rows in three subsidiary
 * tables keyed by the main row's ID. Writes handle the main row first, then clear and refill the
 * subsidiary rows. Reads build Components from the main row with extractComponent, then load
 * subsidiary rows through fillInSubsidiaries. Methods that address an existing component by
 * instance ID and code first resolve it to the main row's ID with getPrimaryKey. Each data method
 * takes its own connection and releases it in a finally block, and SQL errors are either mapped to
 * domain exceptions through the shared SQLErrorHelper or audited and wrapped as
 * UnexpectedDataStoreException.
 */
package com.rsa.ims.registry.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.SQLTricks;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.registry.dal.ComponentAccess;
import com.rsa.ims.registry.data.Component;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public final class ComponentAccessSQL extends JdbcDaoSupport implements ComponentAccess {

	/**
	 * Audit sink for every failure logged here, both through logUnexpectedSQLException and the
	 * direct calls in the bulk deregistration and count methods.
	 */
	private AuditLog auditLog = AuditLogFactory.getLog(ComponentAccessSQL.class);

	/**
	 * Classifies SQLExceptions into integer codes that the catch blocks switch on; it must be set
	 * before any data method runs, since every error path dereferences it.
	 */
	private SQLErrorHelper errorHelper;

	/**
	 * Constructor.
	 */
	public ComponentAccessSQL() {
	}

	/**
	 * Sets the SQL error helper.
	 * 
	 * @param errorHelper
	 *            errorHelper.
	 */
	public void setErrorHelper(final SQLErrorHelper errorHelper) {
		this.errorHelper = errorHelper;
	}

	/**
	 * JdbcDaoSupport calls this during bean initialisation, so the helper built here from a live
	 * connection replaces any value given earlier through setErrorHelper.
	 */
	@Override
	protected void initDao() throws Exception {

		Connection con = getConnection();
		try {
			this.errorHelper = new SQLErrorHelper(con);
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Inserts the main row under a freshly generated ID, then writes the subsidiary rows under
	 * that same ID, and only after both steps succeed stamps the component with its new GUID and
	 * registration date. Non-SQL exceptions from the subsidiary step, such as an unregistered
	 * dependency, pass through without the mapping below.
	 */
	public void registerComponent(Component component) throws DataNotFoundException, DuplicateDataException,
			UnexpectedDataStoreException, InvalidArgumentException {

		// Starts as null because prepareStatement runs inside the inner try, so the finally block
		// must guard the close.
		PreparedStatement stmt = null;
		int col = 0;
		int rowCount;
		Date date = new Date();
		Connection con;
		IMSGUID imsguid = new IMSGUID();

		con = getConnection();
		try {
			String sql = "INSERT INTO IMS_COMPONENT_REGISTRY "
					+ "(ID, INSTANCE_ID, COMPONENT_CODE, NAME, VERSION, TYPE, REGISTERED_ON) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?)";

			try {
				stmt = con.prepareStatement(sql);
				stmt.setString(++col, imsguid.getId());
				stmt.setString(++col, component.getInstanceGuid().getId());
				stmt.setString(++col, component.getCode());
				stmt.setString(++col, component.getName());
				stmt.setString(++col, component.getVersion());
				stmt.setInt(++col, component.getType());
				// The registration time is taken once in date so that the stored timestamp and the
				// value later set on the component come from the same instant.
				stmt.setTimestamp(++col, TimestampHelper.normalize(date));

				rowCount = stmt.executeUpdate();
			} finally {
				if (stmt != null)
					stmt.close();
			}

			if (rowCount != 1)
				throw new UnexpectedDataStoreException("Unable to insert a row to IMS_COMPONENT_REGISTRY.");

			// OK. Main insert is successful. Now handling subsidary tables.
			updateSubsidiaryTables(con, component, imsguid.getId());

			component.setRegistrationDate(date);
			component.setGuid(imsguid);
		} catch (SQLException ex) {
			// SQLExceptions raised by the subsidiary inserts and rethrown there also land here.
			// Code 1 becomes a duplicate-component error, code 2 an unknown-instance error, and
			// any other code is audited and wrapped.
			switch (this.errorHelper.analyzeSQLException(ex)) {
			case 1:
				throw new DuplicateDataException("Component already registered.", "REGISTRY_DUPLICATE_COMPONENT",
						component.getInstanceGuid(), component.getCode());

			case 2:
				throw new DataNotFoundException("Unable to register a Component to an unknown instance.",
						"REGISTRY_INSTANCE_FOR_COMPONENT_NOT_FOUND", component.getInstanceGuid(), component.getCode());

			default:
				logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_REGISTRATION);
				throw new UnexpectedDataStoreException(ex);
			}
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Rewrites name, version, type and registration time on the existing main row, then replaces
	 * all subsidiary rows with those carried by the component. A component whose dependsOn,
	 * attributes or patches is null ends up with no rows of that kind, because the clear step runs
	 * regardless. The component's GUID is not read; the row is found by instance ID and code.
	 */
	public void updateComponent(Component component) throws DataNotFoundException, UnexpectedDataStoreException,
			InvalidArgumentException {

		PreparedStatement stmt;
		int col = 0;
		int rowCount;
		Date date = new Date();
		Connection con;
		String primaryKey;

		con = getConnection();
		try {
			primaryKey = getPrimaryKey(con, component.getInstanceGuid(), component.getCode());

			String sql = "UPDATE IMS_COMPONENT_REGISTRY SET "
					+ "NAME = ?, VERSION = ?, TYPE = ?, REGISTERED_ON = ? WHERE ID = ?";

			stmt = con.prepareStatement(sql);
			try {
				col = 0;
				stmt.setString(++col, component.getName());
				stmt.setString(++col, component.getVersion());
				stmt.setInt(++col, component.getType());
				stmt.setTimestamp(++col, TimestampHelper.normalize(date));
				stmt.setString(++col, primaryKey);

				rowCount = stmt.executeUpdate();
			} finally {
				stmt.close();
			}

			if (rowCount != 1)
				throw new UnexpectedDataStoreException("Unable to update a row on IMS_COMPONENT_REGISTRY.");

			// OK. Main update is successful. Now handling subsidary tables.
			clearSubsidaries(con, primaryKey);
			updateSubsidiaryTables(con, component, primaryKey);

			component.setRegistrationDate(date);
		} catch (SQLException ex) {
			logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_UPDATE);
			throw new UnexpectedDataStoreException(ex);
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Looks up one component by instance ID and code. The DataNotFoundException thrown on an empty
	 * result is not an SQLException, so it bypasses the catch and reaches the caller unlogged.
	 */
	public Component lookupComponent(GUID instanceId, String componentCode) throws DataNotFoundException,
			UnexpectedDataStoreException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Component component = null;
		Connection con;

		con = getConnection();

		try {
			try {
				String sql = "SELECT ID, INSTANCE_ID, COMPONENT_CODE, NAME, VERSION, TYPE, REGISTERED_ON "
						+ "FROM IMS_COMPONENT_REGISTRY WHERE INSTANCE_ID = ? AND COMPONENT_CODE = ?";

				stmt = con.prepareStatement(sql);
				try {
					stmt.setString(1, instanceId.getId());
					stmt.setString(2, componentCode);

					rs = stmt.executeQuery();
					try {
						if (rs.next())
							component = extractComponent(rs);
						else {
							throw new DataNotFoundException("Component not found.", "REGISTRY_COMPONENT_NOT_FOUND",
									instanceId, componentCode);
						}
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}

				// Wrapped in a one-element array only to reuse the batch loader that
				// searchComponents also uses.
				Component[] components = { component };
				fillInSubsidiaries(con, components);
			} catch (SQLException ex) {
				logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_LOOKUP);
				throw new UnexpectedDataStoreException(ex);
			}
		} finally {
			releaseConnection(con);
		}

		return component;
	}

	/**
	 * Same as the lookup above but keyed by the main row's own ID; it reports a miss with a
	 * different message key.
	 */
	public Component lookupComponent(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Component component = null;
		Connection con;

		con = getConnection();

		try {
			try {
				String sql = "SELECT ID, INSTANCE_ID, COMPONENT_CODE, NAME, VERSION, TYPE, REGISTERED_ON "
						+ "FROM IMS_COMPONENT_REGISTRY WHERE ID = ?";

				stmt = con.prepareStatement(sql);
				try {
					stmt.setString(1, guid.getId());

					rs = stmt.executeQuery();
					try {
						if (rs.next())
							component = extractComponent(rs);
						else {
							throw new DataNotFoundException("Component not found.", "DATA_NOT_FOUND_1", guid.getId());
						}
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}

				Component[] components = { component };
				fillInSubsidiaries(con, components);
			} catch (SQLException ex) {
				logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_LOOKUP);
				throw new UnexpectedDataStoreException(ex);
			}
		} finally {
			releaseConnection(con);
		}

		return component;
	}

	/**
	 * Reads columns by position, so every SELECT feeding it must list ID, INSTANCE_ID,
	 * COMPONENT_CODE, NAME, VERSION, TYPE and REGISTERED_ON in exactly that order.
	 */
	private static Component extractComponent(final ResultSet rs) throws SQLException {
		Component component;
		int col = 1;

		component = new Component();
		component.setGuid(new IMSGUID(rs.getString(col++)));
		component.setInstanceGuid(new IMSGUID(rs.getString(col++)));
		component.setCode(rs.getString(col++));
		component.setName(rs.getString(col++));
		component.setVersion(rs.getString(col++));
		component.setType(rs.getInt(col++));
		component.setRegistrationDate(TimestampHelper.denormalize(rs.getTimestamp(col++)));

		return component;

	}

	/**
	 * Runs three passes (attributes, patches, dependencies), each with one prepared statement
	 * reused for every component in the array. When a component has no rows in a table, its setter
	 * is not called and that field keeps whatever value the new Component had.
	 */
	private void fillInSubsidiaries(final Connection conn, final Component[] components) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		// Attributes
		stmt = conn.prepareStatement("SELECT NAME, VALUE FROM IMS_COMPONENT_EXTENSION WHERE REGISTRY_ID = ?");

		try {
			for (int i = 0; i < components.length; i++) {
				stmt.setString(1, components[i].getGuid().getId());
				rs = stmt.executeQuery();
				try {
					// The cursor is advanced here to test for any rows, which is why the fill
					// helpers use do-while loops that start on the current row.
					if (rs.next()) {
						components[i].setAttributes(fillInAttriubtes(rs));
					}
				} finally {
					rs.close();
				}
			}
		} finally {
			stmt.close();
		}

		// Patches
		stmt = conn.prepareStatement("SELECT NAME, APPLIED_ON FROM IMS_COMPONENT_PATCH WHERE REGISTRY_ID = ?");

		try {
			for (int i = 0; i < components.length; i++) {
				stmt.setString(1, components[i].getGuid().getId());
				rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						components[i].setPatches(fillInPatches(rs));
					}
				} finally {
					rs.close();
				}
			}
		} finally {
			stmt.close();
		}

		// Depends On
		stmt = conn
				.prepareStatement("SELECT C.COMPONENT_CODE FROM IMS_COMPONENT_REGISTRY C, IMS_COMPONENT_DEPENDENCY D "
						+ "WHERE D.REGISTRY_ID = ? AND C.ID = D.DEPENDS_ON_ID");

		try {
			for (int i = 0; i < components.length; i++) {
				stmt.setString(1, components[i].getGuid().getId());
				rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						components[i].setDependsOn(fillInDependsOn(rs));
					}
				} finally {
					rs.close();
				}
			}
		} finally {
			stmt.close();
		}

	}

	/**
	 * Expects the cursor already on the first row. If a name repeats, the later row's value
	 * replaces the earlier one in the map.
	 */
	private static Map<String, String> fillInAttriubtes(final ResultSet rs) throws SQLException {
		HashMap<String, String> map = new HashMap<String, String>();
		do {
			map.put(rs.getString(1), rs.getString(2));
		} while (rs.next());
		return map;
	}

	/**
	 * Same contract as fillInAttriubtes: the cursor starts on a valid row, and a repeated patch
	 * name keeps the last date read.
	 */
	private static Map<String, Date> fillInPatches(final ResultSet rs) throws SQLException {
		HashMap<String, Date> map = new HashMap<String, Date>();
		do {
			map.put(rs.getString(1), TimestampHelper.denormalize(rs.getTimestamp(2)));
		} while (rs.next());
		return map;
	}

	/**
	 * Collects dependency codes into a set, so two targets with the same code yield one entry.
	 */
	private static Set<String> fillInDependsOn(final ResultSet rs) throws SQLException {
		HashSet<String> set = new HashSet<String>();
		do {
			set.add(rs.getString(1));
		} while (rs.next());
		return set;
	}

	/**
	 * Each non-null argument adds one condition, ANDed together; with all four null there is no
	 * WHERE clause and every registered component is returned. An empty result gives a zero-length
	 * array, never null.
	 */
	public Component[] searchComponents(GUID instanceId, String componentCode, String componentName,
			String componentVersion) throws UnexpectedDataStoreException {

		PreparedStatement stmt = null;
		int col = 0;
		ResultSet rs = null;
		Component[] components = null;

		boolean specifiedInstanceId = (instanceId != null);
		boolean specifiedComponentCode = (componentCode != null);
		boolean specifiedComponentName = (componentName != null);
		boolean specifiedComponentVersion = (componentVersion != null);

		List<Component> list = new ArrayList<Component>();
		StringBuilder builder = new StringBuilder("SELECT ID, INSTANCE_ID, COMPONENT_CODE, NAME, VERSION, TYPE, REGISTERED_ON FROM IMS_COMPONENT_REGISTRY");
		Connection con;

		// Clauses must appear in the same order as the binding below: instance, code, name,
		// version. For example, with only name and version given, the SQL ends in "WHERE NAME LIKE
		// ? AND VERSION LIKE ?", and those values bind to parameters 1 and 2.
		if (specifiedInstanceId || specifiedComponentCode || specifiedComponentName || specifiedComponentVersion) {
			builder.append(" WHERE ");
			// The INSTANCE_ID needs to be put in the first
			// If INSTANCE_ID is not specified, use the COMPONENT_CODE
			if (specifiedInstanceId) {
				builder.append("INSTANCE_ID = ?");
				if (specifiedComponentCode)
					builder.append(" AND COMPONENT_CODE = ?");
			} else if (specifiedComponentCode) {
				builder.append("COMPONENT_CODE = ?");
			}

			if (specifiedComponentName) {
				// The AND separator is needed only when an earlier clause was written, which is
				// what these checks test.
				if (specifiedInstanceId || specifiedComponentCode)
					builder.append(" AND ");
				builder.append("NAME LIKE ?");
			}

			if (specifiedComponentVersion) {
				if (specifiedInstanceId || specifiedComponentCode || specifiedComponentName)
					builder.append(" AND ");
				builder.append("VERSION LIKE ?");
			}
		}

		String sql = builder.toString();
		con = getConnection();

		try {
			stmt = con.prepareStatement(sql);

			try {
				col = 0;
				if (specifiedInstanceId)
					stmt.setString(++col, instanceId.getId());
				if (specifiedComponentCode)
					stmt.setString(++col, componentCode);

				if (specifiedComponentName) {
					// Name and version are matched with LIKE, so they pass through
					// SQLTricks.fixWildcards first, whereas instance and code are compared by
					// equality as given.
					stmt.setString(++col, SQLTricks.fixWildcards(componentName));
				}
				if (specifiedComponentVersion) {
					stmt.setString(++col, SQLTricks.fixWildcards(componentVersion));
				}

				rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						list.add(extractComponent(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}

			components = new Component[list.size()];
			if (list.size() > 0) {
				list.toArray(components);
				fillInSubsidiaries(con, components);
			}
		} catch (SQLException ex) {
			logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_LOOKUP);
			throw new UnexpectedDataStoreException(ex);
		} finally {
			releaseConnection(con);
		}

		return components;

	}

	/**
	 * Returns the components that have dependency rows pointing at the named component, which is
	 * the reverse of what fillInSubsidiaries loads as dependsOn. The target must exist, or
	 * getPrimaryKey throws DataNotFoundException.
	 */
	public Component[] getDependentComponents(GUID instanceId, String componentCode) throws DataNotFoundException,
			UnexpectedDataStoreException {

		String primaryKey;
		PreparedStatement stmt;
		ResultSet rs;
		Component[] components = null;
		Connection con;

		List<Component> list = new ArrayList<Component>();
		// The columns are unqualified across the join, and the result feeds extractComponent, so
		// their order must stay as listed.
		String sql = "SELECT ID, INSTANCE_ID, COMPONENT_CODE, NAME, VERSION, TYPE, REGISTERED_ON "
				+ "FROM IMS_COMPONENT_REGISTRY C, IMS_COMPONENT_DEPENDENCY D "
				+ "WHERE D.DEPENDS_ON_ID = ? AND D.REGISTRY_ID = C.ID";

		con = getConnection();
		try {
			primaryKey = getPrimaryKey(con, instanceId, componentCode);

			stmt = con.prepareStatement(sql);

			try {
				stmt.setString(1, primaryKey);

				rs = stmt.executeQuery();
				while (rs.next())
					list.add(extractComponent(rs));
			} finally {
				stmt.close();
			}

			components = new Component[list.size()];
			if (list.size() > 0) {
				list.toArray(components);
				fillInSubsidiaries(con, components);
			}
		} catch (SQLException ex) {
			logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_LOOKUP);
			throw new UnexpectedDataStoreException(ex);
		} finally {
			releaseConnection(con);
		}

		return components;

	}

	/**
	 * Refuses removal while another component still depends on this one, then deletes the
	 * subsidiary rows and finally the main row.
	 */
	public void deregisterComponent(GUID instanceId, String componentCode) throws DataNotFoundException,
			ObjectInUseException, UnexpectedDataStoreException {

		String primaryKey;
		PreparedStatement stmt;
		Connection con;

		con = getConnection();

		try {
			primaryKey = getPrimaryKey(con, instanceId, componentCode);

			// The REGISTRY_ID <> ? condition ignores a component's dependency on itself, so only
			// other components block the removal.
			stmt = con.prepareStatement("SELECT REGISTRY_ID FROM IMS_COMPONENT_DEPENDENCY WHERE DEPENDS_ON_ID = ? AND REGISTRY_ID <> ?");
			try {
				stmt.setString(1, primaryKey);
				stmt.setString(2, primaryKey);
				ResultSet rs = stmt.executeQuery();
				try {
					// The ObjectInUseException thrown here is not an SQLException, so it skips the
					// catch below and goes straight to the caller.
					if (rs.next())
						throw new ObjectInUseException("Cannot deregister a component that another component depends upon.",
								"REGISTRY_DEPENDENCY_VIOLATION", new Object[] { instanceId, componentCode });
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}

			// Removing subsidary
			clearSubsidaries(con, primaryKey);

			String sql = "DELETE FROM IMS_COMPONENT_REGISTRY WHERE ID = ?";

			stmt = con.prepareStatement(sql);
			try {
				stmt.setString(1, primaryKey);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} catch (SQLException ex) {
			// Code 2 is read here as a dependency row that still points at this component.
			switch (this.errorHelper.analyzeSQLException(ex)) {

			case 2:
				throw new ObjectInUseException("Cannot deregister a component that another component depends upon.",
						"REGISTRY_DEPENDENCY_VIOLATION", new Object[] { instanceId, componentCode });

			default:
				logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_COMPONENT_DEREGISTER);
				throw new UnexpectedDataStoreException(ex);
			}
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Removes the given component code from every instance except the one passed in. Each
	 * deregisterComponent call takes its own connection while this method keeps its cursor over
	 * instance IDs open.
	 */
	public void deregisterOtherComponents(GUID instanceId, String componentCode) throws DataNotFoundException,
			UnexpectedDataStoreException, ObjectInUseException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con;

		con = getConnection();
		try {
			String sql = "SELECT ID FROM IMS_INSTANCE WHERE ID <> ?";
			stmt = con.prepareStatement(sql);
			try {
				stmt.setString(1, instanceId.getId());

				rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						String imsguid = rs.getString(1);
						try {
							deregisterComponent(new IMSGUID(imsguid), componentCode);
						} catch (DataNotFoundException ex) {
							// not registered so we continue
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { instanceId.getId() });
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Walks the distinct component codes and, for each, removes that code from every instance
	 * except the given one, so the given instance ends up as the only one holding components. The
	 * codes come in no set order, so an ObjectInUseException from a component that others still
	 * depend on stops the sweep partway.
	 */
	public void deregisterAllOtherComponents(GUID instanceId) throws DataNotFoundException,
			UnexpectedDataStoreException, ObjectInUseException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = null;
		con = getConnection();

		String sql = "SELECT COMPONENT_CODE FROM IMS_COMPONENT_REGISTRY GROUP BY COMPONENT_CODE";
		try {
			stmt = con.prepareStatement(sql);
			try {
				rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						String componentCode = rs.getString(1);
						deregisterOtherComponents(instanceId, componentCode);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { instanceId.getId() });
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Counts distinct component codes rather than rows: a code registered on two instances counts
	 * once. The aggregate returns a single row, so the loop assigns exactly once.
	 */
	public int getComponentCount() throws UnexpectedDataStoreException {
		PreparedStatement stmt;
		ResultSet rs;
		int componentCount = 0;
		Connection con;

		String sql = "SELECT COUNT(DISTINCT COMPONENT_CODE) FROM IMS_COMPONENT_REGISTRY";

		con = getConnection();
		try {
			stmt = con.prepareStatement(sql);
			try {
				rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						componentCount = rs.getInt(1);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			auditLog.logSystemEvent(SystemActionKey.REGISTRY_COMPONENT_LOOKUP, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e, (String[]) null);
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseConnection(con);
		}

		return componentCount;

	}

	/**
	 * Records a patch against an existing component with the current time as its applied date.
	 * Error code 1 is reported as a duplicate patch; every other SQL error is audited and wrapped.
	 */
	public void addPatch(GUID instanceId, String componentCode, String patchName) throws DataNotFoundException,
			DuplicateDataException, UnexpectedDataStoreException {

		String primaryKey;
		PreparedStatement stmt;
		int col;
		Connection con;

		con = getConnection();
		try {
			primaryKey = getPrimaryKey(con, instanceId, componentCode);

			String sql = "INSERT INTO IMS_COMPONENT_PATCH (REGISTRY_ID, NAME, APPLIED_ON) " + "VALUES (?, ?, ?)";

			stmt = con.prepareStatement(sql);
			try {
				col = 0;
				stmt.setString(++col, primaryKey);
				stmt.setString(++col, patchName);
				stmt.setTimestamp(++col, TimestampHelper.normalize(new Date()));

				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} catch (SQLException ex) {
			switch (this.errorHelper.analyzeSQLException(ex)) {
			case 1:
				throw new DuplicateDataException("Patch already registered.", "REGISTRY_DUPLICATE_PATCH",
						instanceId, componentCode, patchName);
			default:
				logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_PATCH_ADD);
				throw new UnexpectedDataStoreException(ex);
			}
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Deletes one named patch; when no row matched, the call reports DataNotFoundException instead
	 * of completing silently.
	 */
	public void removePatch(GUID instanceId, String componentCode, String patchName) throws DataNotFoundException,
			UnexpectedDataStoreException {

		PreparedStatement stmt;
		int col;
		String primaryKey;
		int rowCount;
		Connection con;

		con = getConnection();
		try {
			primaryKey = getPrimaryKey(con, instanceId, componentCode);

			String sql = "DELETE FROM IMS_COMPONENT_PATCH WHERE REGISTRY_ID = ? AND NAME = ?";

			stmt = con.prepareStatement(sql);
			try {
				col = 0;
				stmt.setString(++col, primaryKey);
				stmt.setString(++col, patchName);

				rowCount = stmt.executeUpdate();
			} finally {
				stmt.close();
			}
			if (rowCount == 0)
				throw new DataNotFoundException("Patch not found!", "REGISTRY_PATCH_NOT_FOUND", instanceId,
						componentCode, patchName);
		} catch (SQLException ex) {
			logUnexpectedSQLException(ex, SystemActionKey.REGISTRY_PATCH_REMOVE);
			throw new UnexpectedDataStoreException(ex);
		} finally {
			releaseConnection(con);
		}

	}

	/**
	 * Writes dependency, attribute and patch rows for the given main-row ID, skipping any
	 * collection that is null. Callers must clear old rows first when the ID already has
	 * subsidiaries.
	 */
	private void updateSubsidiaryTables(Connection con, final Component component, final String primaryKey)
			throws SQLException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {

		PreparedStatement stmt;
		int rowCount;

		// Need to insert dependence?
		if (component.getDependsOn() != null) {
			// INSERT ... SELECT resolves each dependency code to a registry ID within the same
			// instance only. A code not registered on that instance inserts zero rows, and the
			// rowCount check turns that into DataNotFoundException.
			stmt = con
					.prepareStatement("INSERT INTO IMS_COMPONENT_DEPENDENCY (REGISTRY_ID, DEPENDS_ON_ID) "
							+ "SELECT ?, C.ID FROM IMS_COMPONENT_REGISTRY C WHERE C.INSTANCE_ID = ? AND C.COMPONENT_CODE = ?");
			try {
				// Parameters 1 and 2 are set once outside the loop; JDBC keeps bound values
				// between executions, so only the code changes per row.
				stmt.setString(1, primaryKey);
				stmt.setString(2, component.getInstanceGuid().getId());
				for (String dependsOnCode : component.getDependsOn()) {
					stmt.setString(3, dependsOnCode);
					rowCount = stmt.executeUpdate();
					if (rowCount != 1)
						throw new DataNotFoundException("Cannot depend on an unregistered component.",
								"REGISTRY_UNREGISTERED_DEPENDENCY", component.getInstanceGuid(), dependsOnCode);
				}
			} finally {
				stmt.close();
			}

		}

		// Need to insert attributes?
		if (component.getAttributes() != null) {
			stmt = con
					.prepareStatement("INSERT INTO IMS_COMPONENT_EXTENSION (REGISTRY_ID, NAME, VALUE) "
							+ "VALUES (?, ?, ?)");
			try {
				stmt.setString(1, primaryKey);
				for (Entry<String, String> e : component.getAttributes().entrySet()) {
					stmt.setString(2, e.getKey());
					stmt.setString(3, e.getValue());
					rowCount = stmt.executeUpdate();
					if (rowCount != 1)
						throw new UnexpectedDataStoreException("Unable to insert a row to IMS_COMPONENT_EXTENSION.");
				}
			} catch (SQLException e) {
				// Only error code 5 becomes InvalidArgumentException; any other SQLException is
				// rethrown for the caller's own mapping.
				if (this.errorHelper.analyzeSQLException(e) == 5) {
					throw new InvalidArgumentException("Attribute name and value should not be null.",
							"REGISTRY_ATTRIBUTE_NULL");
				}
				throw e;
			} finally {
				stmt.close();
			}

		}

		// Need to insert patches?
		if (component.getPatches() != null) {
			stmt = con
					.prepareStatement("INSERT INTO IMS_COMPONENT_PATCH " + "(REGISTRY_ID, NAME, APPLIED_ON) "
							+ "VALUES (?, ?, ?)");
			try {
				stmt.setString(1, primaryKey);
				for (Entry<String, Date> e : component.getPatches().entrySet()) {
					stmt.setString(2, e.getKey());
					// Unlike addPatch, patches supplied here keep the caller's dates instead of
					// the current time.
					stmt.setTimestamp(3, TimestampHelper.normalize(e.getValue()));
					rowCount = stmt.executeUpdate();
					if (rowCount != 1)
						throw new UnexpectedDataStoreException("Unable to insert a row to IMS_COMPONENT_PATCH.");
				}
			} catch (SQLException e) {
				if (this.errorHelper.analyzeSQLException(e) == 5) {
					throw new InvalidArgumentException("Patch name and date should not be null.",
							"REGISTRY_PATCH_NAME_REQUIRED");
				}
				throw e;
			} finally {
				stmt.close();
			}
		}

	}

	/**
	 * Deletes the dependency, patch and attribute rows owned by one registry ID; deleting zero
	 * rows is not an error. Rows in which other components depend on this ID are not touched.
	 */
	private void clearSubsidaries(Connection con, final String primaryKey) throws SQLException {

		PreparedStatement stmt;
		String[] statements = {
				"DELETE FROM IMS_COMPONENT_DEPENDENCY WHERE REGISTRY_ID = ?",
				"DELETE FROM IMS_COMPONENT_PATCH WHERE REGISTRY_ID = ?",
				"DELETE FROM IMS_COMPONENT_EXTENSION WHERE REGISTRY_ID = ?",
		};

		for (int i = 0; i < statements.length; i++) {
			stmt = con.prepareStatement(statements[i]);
			try {
				stmt.setString(1, primaryKey);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		}

	}

	/**
	 * Resolves an instance ID and component code to the main row's ID, using the first row
	 * returned and throwing DataNotFoundException when none matches.
	 */
	private String getPrimaryKey(Connection con, GUID instanceId, String componentCode) throws DataNotFoundException,
			SQLException {
		PreparedStatement stmt;
		ResultSet rs;
		String key;

		String sql = "SELECT ID FROM IMS_COMPONENT_REGISTRY WHERE INSTANCE_ID = ? AND COMPONENT_CODE = ?";

		stmt = con.prepareStatement(sql);

		try {
			stmt.setString(1, instanceId.getId());
			stmt.setString(2, componentCode);

			rs = stmt.executeQuery();
			try {
				if (rs.next()) {
					key = rs.getString(1);
				} else {
					throw new DataNotFoundException("Component not registered.", "REGISTRY_COMPONENT_NOT_FOUND",
							instanceId, componentCode);
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}

		return key;
	}

	/**
	 * Records a failed system event for the given action, with the exception as the reason.
	 */
	private void logUnexpectedSQLException(final SQLException ex, final SystemActionKey action) {
		this.auditLog.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, ex);
	}

}
