/*
 * Keeps one index number per replication status ID in the RIAT_REPLICATION_STATUS table, using the
 * JdbcTemplate that JdbcDaoSupport supplies, so a DataSource or template must be set before any
 * call. Each single-row method rejects a null ID, binds the ID as its toString() text, and turns
 * Spring DataAccessException failures into the checked exceptions of the access interface. getAll
 * reads every row back into a map keyed by ReplicaId.
 */
package com.rsa.riat.replication.internal.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaId;
import com.rsa.riat.replication.internal.dal.ReplicationStatusAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * implements ReplicationStatusAccess by using JDBC/SQL to manage the underlying ReplicationStatus object.
 * 
 * 
 *@see com.rsa.riat.replication.internal.dal.ReplicationStatusAccess
 */

public class ReplicationStatusAccessSql extends JdbcDaoSupport implements ReplicationStatusAccess {

    private static final String ADD_SQL = "INSERT INTO RIAT_REPLICATION_STATUS (ID, INDEX_NUMBER) VALUES (?,?)";
    /**
     * The type codes pair with ADD_SQL's placeholders by position: ID as VARCHAR, then
     * INDEX_NUMBER as BIGINT.
     */
    private static final int[] ADD_ARGS = { Types.VARCHAR, Types.BIGINT };

    private static final String DELETE_SQL = "DELETE FROM RIAT_REPLICATION_STATUS WHERE ID = ?";
    private static final String LOOKUP_SQL = "SELECT INDEX_NUMBER FROM RIAT_REPLICATION_STATUS WHERE ID = ?";
    private static final String UPDATE_SQL = "UPDATE RIAT_REPLICATION_STATUS SET INDEX_NUMBER = ? WHERE ID = ?";
    private static final String GET_ALL_SQL = "SELECT * FROM RIAT_REPLICATION_STATUS ";

    private static final int[] DELETE_ARGS = { Types.VARCHAR };
    /**
     * The order is reversed from ADD_ARGS because UPDATE_SQL binds the new index before the ID in
     * its WHERE clause.
     */
    private static final int[] UPDATE_ARGS = { Types.BIGINT, Types.VARCHAR };

 

    @Override
    public void add(Id id, final long indexNumber) throws DuplicateDataException, InvalidArgumentException,
            UnexpectedDataStoreException {

        if (id == null) {
            throw new InvalidArgumentException("Invalid replication status ID", "INVALID_ARGUMENT");
        }
        try {
            getJdbcTemplate().update(ADD_SQL, new Object[] { id.toString(), indexNumber }, ADD_ARGS);
        } catch (DataAccessException dae) {
            // Any integrity violation, such as a repeated ID, is reported as a duplicate. Every
            // other data access failure is wrapped on the next line.
            if (dae instanceof DataIntegrityViolationException) {
                throw new DuplicateDataException("A replication status with same id already exists: " + id.toString(),
                        "MessageKey.REPLICATIONSTATUS_DUP", id.toString());
            }
            throw new UnexpectedDataStoreException("Unexpected error adding replication status: " + id, dae);
        }
    }

 

    @Override
    public void delete(Id id) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException {

        if (id == null) {
            throw new InvalidArgumentException("Invalid replication status ID", "INVALID_ARGUMENT");
        }

        try {
            int deleted = getJdbcTemplate()
                    .update(DELETE_SQL, new Object[] { id.toString() }, DELETE_ARGS);
            // A count of zero means no row had this ID. A count above one also takes this path.
            if (deleted != 1) {
                throw new DataNotFoundException("Replication Status to delete not found: " + id.toString(),
                        "DATA_NOT_FOUND", new Object[] { id.toString() });
            }
        } catch (DataAccessException dae) {
            throw new UnexpectedDataStoreException("Unexpected error deleting replication status: " + id.toString(), dae);
        }
    }

 

    @Override
    public long lookup(Id id) throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {

        if (id == null) {
            throw new InvalidArgumentException("Invalid replication status ID", "INVALID_ARGUMENT");
        }

        try {
            // queryForLong needs exactly one row. No row raises EmptyResultDataAccessException,
            // which becomes a not-found error. Several rows raise the wider
            // IncorrectResultSizeDataAccessException, which is wrapped as an unexpected failure.
            return getJdbcTemplate().queryForLong(LOOKUP_SQL, new Object[] { id.toString() });
        } catch (EmptyResultDataAccessException dae) {
            throw new DataNotFoundException("replication status not found: " + id.toString(), "DATA_NOT_FOUND",
                    new Object[] { id.toString() });
        } catch (DataAccessException dae) {
            throw new UnexpectedDataStoreException("Unexpected error looking up replication status: " + id.toString(), dae);
        }
    }

 

    @Override
    public void update(Id id, final long indexNumber) throws DataNotFoundException, InvalidArgumentException,
            UnexpectedDataStoreException {

        if (id == null) {
            throw new InvalidArgumentException("Invalid replication status ID", "INVALID_ARGUMENT");
        }

        try {

            // The bound values go index first, then ID, to match UPDATE_SQL and UPDATE_ARGS. A
            // swap would bind the ID into the BIGINT slot.
            int updated = getJdbcTemplate().update(UPDATE_SQL,
                    new Object[] { indexNumber, id.toString() }, UPDATE_ARGS);

            // Zero affected rows means the ID is absent, so the update is reported as not found
            // rather than silently ignored.
            if (updated != 1) {

                throw new DataNotFoundException("replicationstatus to update not found: " + id.toString(),
                        "DATA_NOT_FOUND", new Object[] { id.toString() });
            }
        } catch (DataAccessException dae) {

            throw new UnexpectedDataStoreException("Unexpected error updating replication status: " + id.toString(),
                    dae);
        }
    }

 
    /**
     * Returns every ID with its index number. An empty table is treated as an error, not as an
     * empty map.
     */
    public Map<Id, Long> getAll() throws DataNotFoundException, UnexpectedDataStoreException {
        Map<Id, Long> allRepStatus;

        try {
            allRepStatus = getJdbcTemplate().query(GET_ALL_SQL, new ResultSetExtractor<Map<Id, Long>>() {

                public Map<Id, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
                    Map<Id, Long> repStatusMap = new HashMap<Id, Long>();
                    while (rs.next()) {
                        // SELECT * is read by position, so the table's column order must be ID
                        // first and INDEX_NUMBER second. getLong yields 0 for a SQL NULL, and a
                        // repeated ID keeps the last row read.
                        repStatusMap.put(new ReplicaId(rs.getString(1)), new Long(rs.getLong(2)));
                    }
                    return repStatusMap;
                }
            });

            // Callers therefore get a DataNotFoundException, never an empty map, when the table
            // holds no rows.
            if (allRepStatus.isEmpty()) {
                throw new DataNotFoundException("No replication status record in the datastore",
                        "DATA_NOT_FOUND");
            }

        } catch (DataAccessException dae) {
            throw new UnexpectedDataStoreException("Unexpected error fetching all replication status in the database", dae);
        }

        return allRepStatus;
    }
}
