/*
 * Persists configuration metadata and values per scope in two tables through Spring's
 * JdbcTemplate, reading them back by name prefix. Values for one name may span several rows;
 * addResultRow collapses them into a String for one row or a List for several. setConfigData
 * compares the incoming map with the stored rows and splits the work into update, insert and
 * delete batches, reporting each change in optional caller maps. Other methods restore rows from
 * backup tables, clear metadata for other instances, and rewrite console-integration entries with
 * Oracle SQL functions. Spring DataAccessExceptions are rethrown as the store's own exception
 * types.
 */
package com.rsa.ims.configuration.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.configuration.impl.MetaDataEntry;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class ConfigurationSqlImpl extends JdbcDaoSupport implements
        ConfigurationDAO {

    /**
     * Shared by every instance; most calls check isEnabled first so the message strings are only
     * built when that level is on.
     */
    private static TraceLog traceLog = TraceLog
            .getTraceLogger(ConfigurationSqlImpl.class);

    /**
     * Receives failure events from the traceLog helper and from the methods that open their own
     * connection.
     */
    private static AuditLog auditLog = AuditLogFactory
            .getLog(ConfigurationSqlImpl.class);

    /**
     * Callers replace the first three characters of a scope with this prefix to reach its paired
     * scope, e.g. "abc-42" becomes "CI-42".
     */
    private static final String CI_PREFIX="CI-";

    private static final String CONFIG_NAME_INSTALLED_COMPONENTS="ims.console-integration.installedConsoleComponents";

    /**
     * Filled once by the static block and only read afterwards; replaceUrlInConsoleMetaData
     * rewrites host names in the values of exactly these names.
     */
    private static List<String> CONFIG_NAMES_URL_INCLUDED=new LinkedList<String>();

	private static final String CONFIG_NAME_SSO_IDENTITY_PROVIDERS="ims.sso.metadata.identity_providers";

	private static final String CONFIG_NAME_SSO_SERVICE_PROVIDERS="ims.sso.metadata.service_providers";

    static {
    	CONFIG_NAMES_URL_INCLUDED.add(CONFIG_NAME_SSO_IDENTITY_PROVIDERS);
    	CONFIG_NAMES_URL_INCLUDED.add(CONFIG_NAME_SSO_SERVICE_PROVIDERS);
    	CONFIG_NAMES_URL_INCLUDED.add(CONFIG_NAME_INSTALLED_COMPONENTS);
    }

    /**
     * Writes the message at SYSTEM level when enabled, and when a throwable is given also records
     * a failed CONSOLE_INTEGRATION_INIT audit event, so passing null means a trace line only.
     */
    private void traceLog(String message, Throwable e){
        if (traceLog.isEnabled(Level.SYSTEM))
            traceLog.log(Level.SYSTEM, message);
        if(e != null)
        {
            auditLog.logSystemEvent(SystemActionKey.CONSOLE_INTEGRATION_INIT,
                    Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, message);
        }

    }

    /**
     * Inserts one metadata row per map entry, using the entry's own name for NAME; the map keys
     * themselves are never bound.
     */
    public void setMetaData(final String scope,
            final Map<String, MetaDataEntry> data)
            throws DuplicateDataException, UnexpectedDataStoreException {
        try {
            String sql = "INSERT INTO IMS_CONFIG_METADATA (INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) "
                    + " VALUES (?, ?, ?, ?, ?)";

            getJdbcTemplate().batchUpdate(sql,
                    new BatchPreparedStatementSetter() {
                        // Advanced once per setValues call, which lines up with index i only
                        // because the batch binds rows 0 to size-1 in order, once each;
                        // getBatchSize returns the same size, so next() never runs past the end.
                        Iterator<MetaDataEntry> iterator = data.values()
                                .iterator();

                        public void setValues(PreparedStatement ps, int i)
                                throws SQLException {
                            MetaDataEntry entry = iterator.next();

                            ps.setString(1, scope);
                            ps.setString(2, entry.getName());
                            ps.setInt(3, entry.getType());
                            ps.setBoolean(4, entry.isSensitive());
                            ps.setBoolean(5, entry.isMulti());
                        }

                        public int getBatchSize() {
                            return data.size();
                        }
                    });

        } catch (DataAccessException e) {
            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(Level.VERBOSE,
                        "Unable to install metadata for scope " + scope
                                + " and keys " + data.keySet(), e);
            // Any DataAccessException, not only a key clash, is reported as duplicate data
            // carrying the scope.
            throw new DuplicateDataException("Unable to install metadata for "
                    + "scope " + scope + " and keys " + data.keySet(),
                    "DUPLICATE_CONFIGURATION_DATA", new Object[] { scope }, e);
        }
    }

    /**
     * Matches rows on scope and entry name; the per-row counts are discarded, so an entry with no
     * stored row is skipped without an error.
     */
    public void updateMetaData(final String scope,
            final Map<String, MetaDataEntry> data)
            throws UnexpectedDataStoreException {
        try {
            String sql = "UPDATE IMS_CONFIG_METADATA SET "
                    + " DATA_TYPE = ?, SENSITIVE = ?, MULTI_VALUE =? "
                    + " WHERE INSTANCE_ID = ? AND NAME=?";

            // Uses the same ordered-iterator binding as setMetaData; parameter positions follow
            // the SET columns first and the WHERE keys last.
            getJdbcTemplate().batchUpdate(sql,
                    new BatchPreparedStatementSetter() {
                        Iterator<MetaDataEntry> iterator = data.values()
                                .iterator();

                        public void setValues(PreparedStatement ps, int i)
                                throws SQLException {
                            MetaDataEntry entry = iterator.next();

                            ps.setInt(1, entry.getType());
                            ps.setBoolean(2, entry.isSensitive());
                            ps.setBoolean(3, entry.isMulti());
                            ps.setString(4, scope);
                            ps.setString(5, entry.getName());
                        }

                        public int getBatchSize() {
                            return data.size();
                        }
                    });

        } catch (DataAccessException e) {
            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(Level.VERBOSE,
                        "Unable to update metadata for keys " + data.keySet(), e);
            throw new UnexpectedDataStoreException(
                    "Unable to update metadata", e);
        }
    }

    /**
     * Clears the scope and then its prefixed twin. If the first call throws DataNotFoundException
     * the second never runs, and a scope shorter than three characters makes substring throw.
     */
    public void removeMetaData(final String scope)
            throws DataNotFoundException {
    	removeMetaData(scope,null);
    	removeMetaData(CI_PREFIX+scope.substring(CI_PREFIX.length()),null);
    }

    public void removeMetaData(final String scope, String section_name)
            throws DataNotFoundException {
        // Turns the section into a LIKE prefix; "_" and "%" inside the section act as wildcards.
        String section = normalizeSection(section_name);

        // Values go before metadata. Only the metadata delete count decides whether anything was
        // found, so a scope with values but no metadata loses its values and still reports not
        // found.
        try {
            // remove values from config value table
            getJdbcTemplate().update(
                    "DELETE FROM IMS_CONFIG_VALUE"
                            + " WHERE INSTANCE_ID=? and NAME LIKE ?",
                    new Object[] { scope, section });
            int modified = getJdbcTemplate()
                    .update(
                            "DELETE FROM IMS_CONFIG_METADATA"
                                    + " WHERE INSTANCE_ID=?" + " AND NAME LIKE ?",
                            new Object[] { scope, section });

            if (modified == 0) {
                // no metadata
                throw new DataNotFoundException("Metadata not found",
                        "CONFIGURATION_DATA_NOT_FOUND_1", new Object[] {
                                scope, section });
            }
        } catch (DataAccessException e) {
            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(Level.VERBOSE,
                        "Unable to remove metadata for scope "
                                + scope + " and section " + section, e);
            throw new UnexpectedDataStoreException(
                    "Unable to remove metadata for scope "
                            + scope + " and section " + section, e);
        }
    }

    /**
     * A null section matches every name in the scope.
     */
    public Map<String, MetaDataEntry> getMetaData(final String scope)
            throws DataNotFoundException {
        return getMetaData(scope, null);
    }

    public Map<String, MetaDataEntry> getMetaData(final String scope,
            String section_name) throws DataNotFoundException {
        String section = normalizeSection(section_name);

        try {
            // Later rows with the same NAME replace earlier ones in the map.
            Map<String, MetaDataEntry> metaData = (Map<String, MetaDataEntry>) getJdbcTemplate()
                    .query(
                            "SELECT NAME,DATA_TYPE,SENSITIVE,MULTI_VALUE"
                                    + " FROM IMS_CONFIG_METADATA"
                                    + " WHERE INSTANCE_ID=?" + " AND NAME LIKE ?",
                            new Object[] { scope, section },
                            new ResultSetExtractor() {
                                public Object extractData(ResultSet rs)
                                        throws SQLException, DataAccessException {
                                    Map<String, MetaDataEntry> data = new HashMap<String, MetaDataEntry>();

                                    while (rs.next()) {
                                        MetaDataEntry entry = new MetaDataEntry();

                                        entry.setName(rs.getString(1));
                                        entry.setType(rs.getInt(2));
                                        entry.setSensitive(rs.getBoolean(3));
                                        entry.setMulti(rs.getBoolean(4));

                                        data.put(entry.getName(), entry);
                                    }

                                    return data;
                                }
                            });

            // Empty results become DataNotFoundException, so callers never receive an empty map.
            if (metaData.isEmpty()) {
                if (traceLog.isEnabled(Level.VERBOSE))
                    traceLog.log(Level.VERBOSE,
                            "No metadata found for scope " + scope
                                    + " and section " + section);
                throw new DataNotFoundException("No metadata found for scope "
                        + scope + " and section " + section,
                        "CONFIGURATION_DATA_NOT_FOUND", new Object[] { scope });
            }
            return metaData;
        } catch (DataAccessException e) {
            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(Level.VERBOSE,
                        "Unable to fetch metadata for scope " + scope
                                + " and section " + section, e);
            throw new UnexpectedDataStoreException(
                    "Unable to fetch metadata for scope " + scope + " and section "
                            + section, e);
        }
    }

    public int setConfigData(String scope, Map<String, Object> data)
            throws DataNotFoundException {
        // Passes null tracking maps, so no per-change reporting is done.
        return setConfigData(scope, data, null, null, null);
    }

    /**
     * Returns a count of changed rows. The inserted, removed and updated maps may be null; when
     * given, they gain name-to-value entries, via addResultRow, for each change made.
     */
    public int setConfigData(final String scope, final Map<String, Object> data,
            final Map<String, Object> inserted, final Map<String, Object> removed,
            final Map<String, Object> updated) throws DataNotFoundException {
        try {
            StringBuilder sql = new StringBuilder(128);

            sql.append("SELECT NAME,ID,VALUE FROM IMS_CONFIG_VALUE"
                    + " WHERE INSTANCE_ID=? AND NAME IN (");

            // The scope is followed by one argument per key, in keySet order, which is also the
            // order the placeholders are appended.
            String args[] = new String[1 + data.size()];
            int idx = 0;

            args[idx++] = scope;

            for (String key : data.keySet()) {
                sql.append("?,");
                args[idx++] = key;
            }

            // Replaces the trailing comma; with keys a and b the clause ends "IN (?,?)" and args
            // are [scope, a, b].
            sql.setCharAt(sql.length() - 1, ')');

            // idToName and idToValue are keyed by row ID for reporting updates and removals.
            // nameToId and oldValues hold a String for a name with one row and a List for several.
            final Map<String, String> idToName = new HashMap<String, String>();
            final Map<String, String> idToValue = new HashMap<String, String>();
            final Map<String, Object> nameToId = new HashMap<String, Object>();
            final Map<String, Object> oldValues = new HashMap<String, Object>();

            // fetch any existing value rows
            getJdbcTemplate().query(sql.toString(), args,
                    new RowCallbackHandler() {
                        public void processRow(ResultSet rs) throws SQLException {
                            String name = rs.getString(1);
                            String id = rs.getString(2);
                            String value = rs.getString(3);

                            idToName.put(id, name);
                            idToValue.put(id, value);
                            addResultRow(nameToId, name, id);
                            addResultRow(oldValues, name, value);
                        }
                    });

            // toUpdate holds {rowId, value}, toInsert holds {name, value}, and toRemove holds row
            // IDs.
            final List<Object[]> toUpdate = new ArrayList<Object[]>();
            List<Object> toRemove = new ArrayList<Object>();
            final List<Object[]> toInsert = new ArrayList<Object[]>();

            for (Map.Entry<String, Object> entry : data.entrySet()) {
                final String name = entry.getKey();
                final Object value = entry.getValue();
                Object oldValue = oldValues.get(name);

                if (value == null) {
                    // Skips only a name that already has one stored row whose value is null; a
                    // null for a name with no rows still falls through and inserts a null row.
                    if (oldValue == null && oldValues.containsKey(name)) {
                        if (traceLog.isEnabled(Level.VERBOSE))
                            traceLog.log(Level.VERBOSE,
                                    "Not setting unchanged null value for " + name);
                        continue;
                    }
                } else if (oldValue != null) {
                    // Sorting in place makes the comparison ignore order; both lists stay sorted
                    // afterwards.
                    if (value instanceof List
                            && (oldValue instanceof List)) {
                        // sort both lists
                        Collections.sort((List)value);
                        Collections.sort((List)oldValue);
                    }
                    // A stored single String never equals a new List, so a one-element list for a
                    // single-row name is always rewritten.
                    if (value.equals(oldValue)) {
                        if (traceLog.isEnabled(Level.VERBOSE))
                            traceLog.log(Level.VERBOSE,
                                    "Not setting unchanged value for " + name);
                        continue;
                    }
                }

                Object ids = nameToId.get(name);

                if (value instanceof Collection) {
                    // An empty collection is stored as one row with a null value, replacing any
                    // earlier rows.
                    if (((Collection<?>) value).isEmpty()) {
                        if (ids == null) {
                            toInsert.add(new Object[] { name, null });
                        } else if (ids instanceof List) {
                            List<?> idList = (List<?>) ids;

                            toInsert.add(new Object[] { name, null });

                            for (int i = 0; i < idList.size(); i++)
                                toRemove.add(idList.get(i));
                        } else
                            toUpdate.add(new Object[] { ids, null });
                    } else if (ids == null) {
                        for (Object v : (Collection<?>) value) {
                            toInsert.add(new Object[] { name, v });
                        }
                    } else if (ids instanceof List) {
                        // Reuses stored rows in order and inserts or deletes the difference: ids
                        // [a,b,c] with values [x,y] give updates a=x and b=y and remove c.
                        List<?> idList = (List<?>) ids;
                        Iterator<?> iter = idList.iterator();

                        for (Object v : (Collection<?>) value) {
                            if (iter.hasNext()) {
                                toUpdate.add(new Object[] { iter.next(), v });
                            } else {
                                toInsert.add(new Object[] { name, v });
                            }
                        }
                        while (iter.hasNext()) {
                            toRemove.add(iter.next());
                        }
                    } else {
                        // A single stored row takes the first element and the rest are inserted:
                        // id s with [x,y,z] updates s=x and inserts y and z.
                        Iterator<?> iter = ((Collection<?>) value).iterator();

                        if (iter.hasNext()) {
                            toUpdate.add(new Object[] { ids, iter.next() });
                        }

                        while (iter.hasNext()) {
                            toInsert.add(new Object[] { name, iter.next() });
                        }
                    }
                } else if (ids == null) {
                    // A scalar with no stored rows becomes one new row.
                    toInsert.add(new Object[] { name, value });
                } else if (ids instanceof List) {
                    List<?> idList = (List<?>) ids;
                    Iterator<?> iter = idList.iterator();

                    // A scalar replacing several rows gets a fresh row while every old row ID is
                    // queued for deletion.
                    toInsert.add(new Object[] { name, value });

                    while (iter.hasNext()) {
                        toRemove.add(iter.next());
                    }
                } else {
                    // A scalar replacing one row is updated in place, keeping that row's ID.
                    toUpdate.add(new Object[] { ids, value });
                }
            }

            int modified = 0;

            if (!toUpdate.isEmpty()) {
                // The casts require every value and collection element to be a String or null, or
                // setValues throws ClassCastException.
                int[] counts = getJdbcTemplate().batchUpdate(
                        "UPDATE IMS_CONFIG_VALUE SET VALUE=? WHERE ID=?",
                        new BatchPreparedStatementSetter() {
                            public void setValues(PreparedStatement ps, int i)
                                    throws SQLException {
                                Object pair[] = toUpdate.get(i);
                                ps.setString(1, (String) pair[1]);
                                ps.setString(2, (String) pair[0]);

                                if (updated != null) {
                                    // The name is looked up from the row ID because update pairs
                                    // carry only the ID.
                                    String name = idToName.get(pair[0]);

                                    addResultRow(updated, name, (String) pair[1]);
                                }
                            }

                            public int getBatchSize() {
                                return toUpdate.size();
                            }
                        });

                // Counts batch entries with a non-zero result, so two updates that each changed a
                // row add 2; a driver's SUCCESS_NO_INFO of -2 also counts.
                for (int c : counts)
                    if (c != 0)
                        modified++;
            } else {
                if (traceLog.isEnabled(Level.VERBOSE))
                    traceLog.log(Level.VERBOSE, "No modified values to update");
            }

            if (!toInsert.isEmpty()) {
                int[] counts = getJdbcTemplate()
                        .batchUpdate(
                                "INSERT INTO IMS_CONFIG_VALUE (ID, INSTANCE_ID, NAME, VALUE)"
                                        + " VALUES( ?, ?, ?, ?)",
                                new BatchPreparedStatementSetter() {
                                    public void setValues(PreparedStatement ps,
                                            int i) throws SQLException {
                                        Object pair[] = toInsert.get(i);

                                        // Each inserted row gets a newly generated ID, so even
                                        // repeated inserts of the same name and value never share
                                        // one.
                                        ps.setString(1, new IMSGUID().toString());
                                        ps.setString(2, scope);
                                        ps.setString(3, (String) pair[0]);
                                        ps.setString(4, (String) pair[1]);

                                        if (inserted != null) {
                                            // Recorded as each row's parameters are bound, before
                                            // the batch has run.
                                            addResultRow(inserted, (String) pair[0],
                                                    (String) pair[1]);
                                        }
                                    }

                                    public int getBatchSize() {
                                        return toInsert.size();
                                    }
                                });

                for (int c : counts)
                    if (c != 0)
                        modified++;
            } else {
                if (traceLog.isEnabled(Level.VERBOSE))
                    traceLog.log(Level.VERBOSE, "No new values to insert");
            }

            if (!toRemove.isEmpty()) {
                sql.setLength(0);

                sql.append("DELETE FROM IMS_CONFIG_VALUE WHERE ID IN (");

                for (int i = 0; i < toRemove.size(); i++) {
                    // One placeholder per queued ID; the IDs are passed in the same order through
                    // toArray.
                    sql.append("?,");

                    if (removed != null) {
                        final String id = (String) toRemove.get(i);

                        // The removed map gets the old name and value for each deleted ID, taken
                        // from the rows read at the start.
                        addResultRow(removed, idToName.get(id), idToValue
                                .get(id));
                    }
                }

                sql.setCharAt(sql.length() - 1, ')');

                int count = getJdbcTemplate().update(sql.toString(),
                        toRemove.toArray());

                // Adds the number of queued IDs whenever any row was deleted: three IDs with two
                // actually deleted still add 3.
                if (count != 0)
                    modified += toRemove.size();
            } else {
                if (traceLog.isEnabled(Level.VERBOSE))
                    traceLog.log(Level.VERBOSE, "No removed values to delete");
            }

            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(Level.VERBOSE, "Modified " + modified + " rows");

            return modified;
        } catch (DataAccessException e) {
            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(Level.VERBOSE,
                        "Unable to set configuration data for scope " + scope
                                + " and keys " + data.keySet(), e);
            // Any Spring data access failure reaches the caller as UnexpectedDataStoreException,
            // with the scope and requested keys in the message.
            throw new UnexpectedDataStoreException(
                    "Unable to set configuration data for scope " + scope
                            + " and keys " + data.keySet(), e);
        }
    }

    public Map<String, Object> getConfigData(String scope)
            throws DataNotFoundException, UnexpectedDataStoreException {
        return getConfigData(scope, null);
    }

    public Map<String, Object> getConfigData(final String scope,
            String section_name) throws DataNotFoundException,
            UnexpectedDataStoreException {
        // The section acts as a name prefix; null or empty matches all names.
        String section = normalizeSection(section_name);

        try {
            Map<String, Object> data = (Map<String, Object>) getJdbcTemplate()
                    .query(
                            "SELECT NAME, VALUE FROM IMS_CONFIG_VALUE"
                                    + " WHERE INSTANCE_ID=? AND NAME LIKE ?",
                            new Object[] { scope, section },
                            new ResultSetExtractor() {
                                public Object extractData(ResultSet rs)
                                        throws SQLException, DataAccessException {
                                    Map<String, Object> data = new HashMap<String, Object>();

                                    while (rs.next()) {
                                        // Rows sharing a NAME merge into a List in result-set
                                        // order, so multi-valued names come back as lists.
                                        addResultRow(data, rs.getString(1), rs
                                                .getString(2));
                                    }

                                    return data;
                                }
                            });

            // An empty result is reported as not found rather than returned.
            if (data.isEmpty()) {
                if (traceLog.isEnabled(Level.VERBOSE))
                    traceLog.log(Level.VERBOSE,
                    		"No configuration data found for scope " + scope
                                    + " and section " + section);
                throw new DataNotFoundException(
                        "No configuration data found for scope " + scope
                                + " and section " + section,
                        "CONFIGURATION_DATA_NOT_FOUND", new Object[] { scope });
            }

            return data;
        } catch (DataAccessException e) {
            if (traceLog.isEnabled(Level.VERBOSE))
                traceLog.log(
                        Level.VERBOSE,
                        "Unable to get configuration data found for scope "
                                + scope + " and section " + section);
            // The cause is kept on the thrown exception even though the trace line above omits it.
            throw new UnexpectedDataStoreException(
                    "Unable to get configuration data for scope " + scope
                            + " and section " + section, e);
        }
    }

    /**
     * Adds the first value for a name as a plain String and converts to a List on the second: a,
     * then b, then c give "a", then ["a","b"], then ["a","b","c"].
     */
    final protected void addResultRow(Map<String, Object> data, String name,
            String value) {
        Object orig = data.get(name);

        if (orig != null) {
            if (orig instanceof List) {
                ((List<String>) orig).add(value);
            } else {
                List<String> tmp = new ArrayList<String>();

                tmp.add((String) orig);
                tmp.add(value);
                data.put(name, tmp);
            }
        } else {
            data.put(name, value);
        }
    }

    /**
     * Null or empty gives "%", matching all names; "ims.sso" gives "ims.sso%", matching every name
     * starting with it.
     */
    private String normalizeSection(String section) {
        if (section == null || section.length() == 0) {
            return "%";
        }

        return section + '%';
    }

/**
 * Compares host and database names case-insensitively by upper-casing both sides. Spring's
 * queryForObject throws when no row or more than one row matches, so the null check only catches a
 * row whose instance_id is null.
 */
public String getInstanceIDFromBackup(String hostName, String databaseName) throws DataNotFoundException {
    String result = (String) getJdbcTemplate().queryForObject(
            "SELECT instance_id FROM ims_replication_sites_backup " +
                    "WHERE upper(host_name) = ? and upper(database_name) = ?",
                    new Object[] { hostName.toUpperCase(),databaseName.toUpperCase() }, new SingleColumnRowMapper(String.class) );

    if (result == null) {
        throw new DataNotFoundException("Unable to locate instance_id for host " +
                hostName, "CONFIGURATION_DATA_NOT_FOUND", new Object[]{hostName});
    } else {
        return result;
    }
}

/**
 * Get the backup table name based on the suffix and the length limit.
 *
 * @param instanceTable
 *            The instance table name
 * @param suffix
 *            The table name suffix
 * @return Backup table name.
 */
private String getBackupTableName(String instanceTable, String suffix) {
    // let's try the simple one first
    String newTable = instanceTable + suffix;
    // The combined name must stay within 30 characters: IMS_CONFIG_VALUE plus _BACKUP is 23 and
    // IMS_CONFIG_METADATA plus _BACKUP is 26, so both tables here take this branch.
    if (newTable.length() < 31) {
        return newTable;
    } else {
        // try with a single X as suffix
        newTable = instanceTable + 'X';
        if (newTable.length() < 31) {
            return newTable;
        } else {
            // last resort, drop the first and last characters and append X
            String base = instanceTable.substring(1, instanceTable.length() - 1);
            return base + 'X';
        }
    }
}

/**
 * Tests for the backup values table by running a query against it on a connection taken from the
 * DAO support class and released in the finally block.
 */
public boolean isBackupTableExisted() throws DataNotFoundException {

    PreparedStatement pstmt = null;
    boolean exist = false;
    Connection connection = this.getConnection();

    //find the table name
    String backupTable = getBackupTableName("IMS_CONFIG_VALUE", "_BACKUP");


    // The always-false condition returns no rows, so the statement only succeeds or fails on
    // whether the table is there.
    String sq = "SELECT * FROM " + backupTable + " where 1=2";

    try {
        pstmt = connection.prepareStatement(sq);
        pstmt.execute();
        exist = true;
    } catch (SQLException e) {
        if (e.getErrorCode() == 942) {
            // ORA-00942: table or view does not exist.
            exist = false;
        } else {
            // Any other error is audited as a failed deregistration and rethrown, so only the
            // not-found code yields false.
            auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new UnexpectedDataStoreException(e);
        }
    } finally {
        try {
            if (pstmt != null)
                pstmt.close();
        } catch (Exception e) {
            traceLog.log(Level.VERBOSE, "Unexpected exception from Statement.close", e);
        }
        // Pairs with getConnection above and runs on every path, including the rethrow.
        releaseConnection(connection);
    }

    return exist;
}

/**
 * Copies backup value rows, then backup metadata rows, into the live tables under instanceid,
 * keeping each value row's original ID.
 */
public void restoreMetaDataFromBackup(String instanceid,
            String backupInstanceId) throws DataNotFoundException
{
	String backupTable = getBackupTableName("IMS_CONFIG_VALUE", "_BACKUP");
    String sql=  "INSERT INTO IMS_CONFIG_VALUE " +
    		"(INSTANCE_ID, ID, NAME, VALUE) " +
              "SELECT ?, ID, NAME, VALUE FROM "
              + backupTable + " WHERE INSTANCE_ID=?";

    // The backup rows are selected by backupInstanceId while instanceid is written in their place.
    int rc = getJdbcTemplate().update(sql,
            new Object[]{instanceid, backupInstanceId});

    // No value rows makes it throw before any metadata is copied.
    if(rc==0) {
        throw new DataNotFoundException("Config value not found",
            "CONFIGURATION_DATA_NOT_FOUND_1", new Object[]{instanceid, backupInstanceId});
    }

    // Metadata is copied only after the value copy has inserted at least one row.
    backupTable = getBackupTableName("IMS_CONFIG_METADATA", "_BACKUP");

    sql=
    	"INSERT INTO IMS_CONFIG_METADATA " +
    	"(INSTANCE_ID, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE) " +
        "SELECT ?, NAME, DATA_TYPE, SENSITIVE, MULTI_VALUE FROM " +
        backupTable + " WHERE INSTANCE_ID=?";

    rc = getJdbcTemplate().update(sql,
            new Object[]{instanceid, backupInstanceId});

    if(rc==0) {
        throw new DataNotFoundException("Config metadata not found",
            "CONFIGURATION_DATA_NOT_FOUND_1", new Object[]{instanceid, backupInstanceId});
    }
}

/**
 * Iterates every IMS_INSTANCE ID other than goodInstanceId on a connection of its own while each
 * removal runs through JdbcTemplate.
 */
public void removeOtherMetaData(String goodInstanceId) throws DataNotFoundException {
    Connection conn = this.getConnection();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
        pstmt = conn.prepareStatement("SELECT ID FROM IMS_INSTANCE WHERE ID <> ?");
        pstmt.setString(1, goodInstanceId);
        rs = pstmt.executeQuery();
        while (rs.next()) {
            String instanceId = rs.getString(1);
            try {
                // Not-found is ignored for each scope so one empty instance does not stop the
                // loop.
                removeMetaData(instanceId, null);
            } catch (DataNotFoundException e) {
                // do nothing
            }
            try {
            	// The prefixed twin is cleared separately, so a failure on the first scope does
            	// not skip it.
            	removeMetaData(CI_PREFIX+instanceId.substring(CI_PREFIX.length()), null);
            } catch (DataNotFoundException e) {
                // do nothing
            }
        }
    } catch (SQLException e) {
        // Only SQLExceptions from the ID query land here; data access failures inside
        // removeMetaData propagate unchanged.
        auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, Result.FAIL,
                ReasonKey.UNEXPECTED_EXCEPTION, e, goodInstanceId);
        throw new UnexpectedDataStoreException(e);
    } finally {
        try {
            if (rs != null)
                rs.close();
        } catch (Exception e) {
            traceLog.log(Level.ERROR, "Unexpected exception from ResultSet.close", e);
        }
        try {
            if (pstmt != null)
                pstmt.close();
        } catch (Exception e) {
            traceLog.log(Level.ERROR, "Unexpected exception from Statement.close", e);
        }
        releaseConnection(conn);
    }
}

private void replaceUrlInConsoleMetaData(String instanceId,String hostname) throws Exception {
    try {
    	// A value containing "://oldhost:8443" becomes "://" plus hostname plus ":8443", so the
    	// port and path are kept.
    	String newHostPort = "://"+hostname+":";
        for(int i=0;i<CONFIG_NAMES_URL_INCLUDED.size();++i){
            // A null instanceId updates these names in every instance; otherwise only that
            // instance's rows change.
            if(instanceId == null)
                getJdbcTemplate().update("UPDATE IMS_CONFIG_VALUE SET VALUE = regexp_replace(to_char(VALUE), "
                    + "'(://)+([^:])+(:)', ?)WHERE NAME =?",//regex to match "://[^:]+:"
                    new Object[]{newHostPort,CONFIG_NAMES_URL_INCLUDED.get(i)},
                    new int[]{Types.VARCHAR,Types.VARCHAR});
            else
            	getJdbcTemplate().update("UPDATE IMS_CONFIG_VALUE SET VALUE = regexp_replace(to_char(VALUE), "
                    + "'(://)+([^:])+(:)', ?)WHERE INSTANCE_ID = ? AND NAME =?",//regex to match "://[^:]+:"
                    new Object[]{newHostPort,instanceId, CONFIG_NAMES_URL_INCLUDED.get(i)},
                    new int[]{Types.VARCHAR, Types.VARCHAR,Types.VARCHAR});
        }
        // Success is trace-logged only, with no audit event, because the throwable is null.
        traceLog("update the console URL to "+hostname+" for instance "+
            instanceId,null);
    } catch (Exception e) {
        // Failures are audited by the helper and rethrown unchanged.
        traceLog("Can't change configuration data.", e);
        throw e;
    }
}

/**
 * Rewrites every ",," followed by one digit to ",,0" in the installed-components value, e.g.
 * "a,,1,b,,2" becomes "a,,0,b,,0".
 */
private void resetConsoleInstalledComponents(String instanceId) throws Exception{
    try {
        // A null instanceId applies the reset to every instance.
        if(instanceId == null)
            getJdbcTemplate().update("UPDATE IMS_CONFIG_VALUE SET VALUE = regexp_replace(to_char(VALUE), "
                + "',,[[:digit:]]{1}',',,0')"//set to ',,0'
                + "WHERE NAME =?",
                new Object[]{CONFIG_NAME_INSTALLED_COMPONENTS},
                new int[]{Types.VARCHAR});
        else
            getJdbcTemplate().update("UPDATE IMS_CONFIG_VALUE SET VALUE = regexp_replace(to_char(VALUE), "
                + "',,[[:digit:]]{1}',',,0')"//set to ',,0'
                + "WHERE INSTANCE_ID = ? AND NAME =?",
                new Object[]{instanceId,CONFIG_NAME_INSTALLED_COMPONENTS},
                new int[]{Types.VARCHAR, Types.VARCHAR});
        traceLog("reset the console installed components for instance "+
            instanceId,null);
    } catch (Exception e) {
        traceLog("Can't change console configuration data.", e);
        throw e;
    }
}

/**
 * Deletes the menus entry's value and metadata rows, for every scope when instanceId is null,
 * otherwise for its prefixed twin only.
 */
private void removeConsoleMetaData(String instanceId) throws Exception{
    try {
        final String MENUS_CONFIG_NAME="ims.console-integration.menus";
        if(instanceId == null)
        {
            // Values are deleted before metadata, in the same order removeMetaData uses.
            getJdbcTemplate().update(
                    "DELETE FROM IMS_CONFIG_VALUE"
                            + " WHERE NAME = ?",
                    new Object[] { MENUS_CONFIG_NAME });
            getJdbcTemplate().update(
                    "DELETE FROM IMS_CONFIG_METADATA"
                            + " WHERE NAME = ?",
                    new Object[] { MENUS_CONFIG_NAME });
        }
        else
        {
            // The first three characters of instanceId are replaced with the prefix, so the twin
            // scope is cleared, not instanceId itself.
            getJdbcTemplate().update(
                    "DELETE FROM IMS_CONFIG_VALUE"
                            + " WHERE INSTANCE_ID = ? AND NAME = ?",
                    new Object[] { CI_PREFIX+instanceId.substring(CI_PREFIX.length()), MENUS_CONFIG_NAME });
            getJdbcTemplate().update(
                    "DELETE FROM IMS_CONFIG_METADATA"
                            + " WHERE INSTANCE_ID = ? AND NAME = ?",
                    new Object[] { CI_PREFIX+instanceId.substring(CI_PREFIX.length()), MENUS_CONFIG_NAME });

        }
        traceLog("remove the console integration meta data for instance "+
            instanceId,null);
    } catch (Exception e) {
        traceLog("Can't remove console configuration data.", e);
        throw e;
    }
}

/**
 * Runs the steps in order, and an exception from any step stops the later ones. The URL rewrite is
 * skipped when hostname is null.
 */
public void resetConsoleMetaData(String instanceId,String hostname) throws Exception{

    removeConsoleMetaData(instanceId);

    resetConsoleInstalledComponents(instanceId);

    if(hostname!=null)
        replaceUrlInConsoleMetaData(instanceId,hostname);
}

public List<String> getUnregisteredInstanceIdList() throws Exception {
	// Lists metadata scopes whose suffix after the first three characters is not in
	// ims_replication_sites, excluding the global scope and CI- scopes. The MINUS removes the
	// ims_instance ID only when that table holds exactly one row.
	String sql="SELECT instance_id "+
				" FROM (SELECT DISTINCT instance_id "+
				" 		FROM ims_config_metadata "+
				" 		WHERE substr(instance_id, 4) "+
				" 		NOT IN (SELECT DISTINCT substr(irs.instance_id, 4) "+
				"     		        FROM ims_replication_sites irs) "+
				" 			AND instance_id <> '0000-Global-0000') "+
				" WHERE substr(instance_id, 1, 3) <> 'CI-' "+
				" MINUS "+
				" SELECT id "+
				" FROM ims_instance "+
				" WHERE 1 = (SELECT COUNT(*) "+
                    	  		" FROM ims_instance)";
	// Each row maps to its INSTANCE_ID string, in the order the database returns.
	return getJdbcTemplate().query(sql,new RowMapper() {
		public Object mapRow(ResultSet rs, int row) throws SQLException {
			return rs.getString("INSTANCE_ID");
		}
	});
}


}
