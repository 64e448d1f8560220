/*
 * Stores captured replication transactions and failed replication attempts in two SQL tables
 * through the JdbcTemplate inherited from JdbcDaoSupport, so a data source or template must be set
 * before any method runs. Captured transactions are serialized action lists inserted into
 * RIAT_REPLICATION_TRANS without an ID, so the database supplies the id. They are then loaded
 * singly, streamed from a start id to a callback, listed by id, and pruned either below an id or
 * by a size budget counted from the newest row. Failed transactions are keyed by original index
 * plus replica id in RIAT_REPLICATION_FAIL, with the serialized failure cause kept beside the
 * actions. Most data access errors surface as PersistenceFailureException, while the two
 * single-row loads wrap any exception in SystemException.
 */
package com.rsa.riat.replication.internal.dal.sql;

import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaId;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicatedTransactionConflictDTO;
import com.rsa.riat.replication.internal.dal.PersistenceAccess;
import com.rsa.riat.replication.internal.exceptions.PersistenceFailureException;
import com.rsa.riat.replication.internal.utils.ObjectSerializationUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class PersistenceAccessSQL extends JdbcDaoSupport implements PersistenceAccess {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PersistenceAccessSQL.class);

	// insert transaction
	private static final String ADD_SQL = "INSERT INTO RIAT_REPLICATION_TRANS (OBJECT, OBJECT_SIZE, TIME_STAMP) VALUES (?,?,?)";
	/**
	 * Each int[] lists the JDBC types of the placeholders in the same order as the Object[] passed
	 * with it, so reordering a column in the SQL means reordering both arrays.
	 */
	private static final int[] ADD_ARGS = { Types.BINARY, Types.BIGINT, Types.BIGINT };

	// delete transaction data
	private static final String DELETE_SQL = "DELETE FROM RIAT_REPLICATION_TRANS WHERE ID < ?";
	private static final int[] DELETE_ARGS = { Types.BIGINT };
	
	private static final String DELETE_SQL_ALL = "DELETE FROM RIAT_REPLICATION_TRANS";

    /**
     * Newest-first ordering is what lets SizeCounter keep the most recent rows and pick the
     * cut-off id.
     */
    private static final String SELECT_FOR_DELETE_SQL = "SELECT ID, OBJECT_SIZE FROM RIAT_REPLICATION_TRANS ORDER BY ID DESC";

	// select transactions
	private static final String GET_ALL_SQL = "SELECT ID, OBJECT, TIME_STAMP FROM RIAT_REPLICATION_TRANS WHERE ID >= ? ORDER BY ID";
	private static final int[] GET_ALL_ARGS = { Types.BIGINT };

	// load transaction
	private static final String LOAD_SQL = "SELECT ID, OBJECT, TIME_STAMP FROM RIAT_REPLICATION_TRANS WHERE ID = ?";
	private static final int[] LOAD_ARGS = { Types.BIGINT };

	// sql to find the first and last transaction index
	private static final String SELECT_MIN_INDEX = "SELECT MIN(ID) FROM RIAT_REPLICATION_TRANS";
	private static final String SELECT_MAX_INDEX = "SELECT MAX(ID) FROM RIAT_REPLICATION_TRANS";
	
	// insert failed transaction
	private static final String ADD_SQL_FAILED = "INSERT INTO RIAT_REPLICATION_FAIL (ID, OBJECT, OBJECT_SIZE, FAILURE, TIME_STAMP, REPLICA_ID) VALUES (?,?,?,?,?,?)";
	private static final int[] ADD_ARGS_FAILED = { Types.BIGINT, Types.BINARY, Types.BIGINT, Types.BINARY, Types.BIGINT, Types.VARCHAR };

	// delete failed transaction
	private static final String DELETE_SQL_FAILED = "DELETE FROM RIAT_REPLICATION_FAIL WHERE ID = ? AND REPLICA_ID = ?";
	private static final int[] DELETE_ARGS_FAILED = { Types.BIGINT, Types.VARCHAR };
	
	// delete all failed transaction
	private static final String DELETE_SQL_ALL_FAILED = "DELETE FROM RIAT_REPLICATION_FAIL WHERE REPLICA_ID = ?";
	private static final int[] DELETE_SQL_ALL_ARGS_FAILED = { Types.VARCHAR };

	// load failed transaction
	private static final String LOAD_SQL_FAIL = "SELECT ID, OBJECT, FAILURE, REPLICA_ID, TIME_STAMP FROM RIAT_REPLICATION_FAIL WHERE ID = ? AND REPLICA_ID = ?";
	private static final int[] LOAD_ARGS_FAIL = { Types.BIGINT, Types.VARCHAR };
	
	// SQL get existing
	private static final String GET_SQL_EXISTING_COUNT = "SELECT COUNT(*) FROM RIAT_REPLICATION_FAIL WHERE ID = ? AND REPLICA_ID = ?";
	private static final int[] GET_ARGS_EXISTING_COUNT = { Types.BIGINT, Types.VARCHAR };

	// SQL update
	private static final String UPDATE_SQL_FAILED = "UPDATE RIAT_REPLICATION_FAIL SET OBJECT = ?, OBJECT_SIZE = ?, FAILURE = ? WHERE ID = ? AND REPLICA_ID = ?";
	private static final int[] UPDATE_ARGS_FAILED = { Types.BINARY, Types.BIGINT, Types.BINARY, Types.BIGINT, Types.VARCHAR };

	// select all failed transactions
	private static final String GET_ALL_SQL_FAILED = "SELECT ID, OBJECT, REPLICA_ID, TIME_STAMP FROM RIAT_REPLICATION_FAIL ORDER BY ID";

	private static final String GET_ALL_SQL_FAILED_ID_ONLY = "SELECT ID, REPLICA_ID FROM RIAT_REPLICATION_FAIL ORDER BY ID";
	
	// select all originated transaction index
	private static final String GET_ALL_SQL_ORIGINATED = "SELECT ID FROM RIAT_REPLICATION_TRANS ORDER BY ID";
	
	@Override
	public void clearPersistence() throws PersistenceFailureException {
		try {
			// Empties only the transaction table; rows in RIAT_REPLICATION_FAIL are left in place.
			getJdbcTemplate().update(DELETE_SQL_ALL);
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Could not clear persistence", dae);
		}
	}
	
	@Override
	public long getFirstAvailableIndex() {
		// Not wrapped in a try block, so a DataAccessException reaches the caller unchecked
		// instead of as PersistenceFailureException.
		return getJdbcTemplate().queryForLong(SELECT_MIN_INDEX);
	}
	
	@Override
	public long getLastAvailableIndex() {
		return getJdbcTemplate().queryForLong(SELECT_MAX_INDEX);
	}
	
	@Override
	public ReplicatedTransactionDTO loadTransaction(long startIndex) throws PersistenceFailureException {
		try {
			
			RowMapper<ReplicatedTransactionDTO> handler = new RowMapper<ReplicatedTransactionDTO>() {

				@Override
				public ReplicatedTransactionDTO mapRow(ResultSet resultSet,
						int rowNum) throws SQLException {
					// Columns are read by position and must follow the column order of LOAD_SQL.
					long index = resultSet.getLong(1);
					byte[] data = resultSet.getBytes(2);
					long timeStamp = resultSet.getLong(3);
					
					// A locally captured transaction has no replica id, hence the null.
					return new ReplicatedTransactionDTO(index, data, null, timeStamp);
				}
			};
			
			List<ReplicatedTransactionDTO> result = getJdbcTemplate().query(LOAD_SQL,
					new Object[] { startIndex }, LOAD_ARGS, handler);

			// ID is the lookup key, so zero rows means the id is absent; that case is logged and
			// answered with null rather than an exception.
			if (result.size() == 1) {
				return result.get(0);
			}

			TRACE_LOG.log(Level.WARN, "Failed to load persisted event at index " + startIndex);

			return null;
		}
		catch(Exception e) {
			// Any failure, including one from the mapper, becomes an unchecked SystemException
			// even though the method declares PersistenceFailureException.
			throw new SystemException("Unexpected exception loading transaction data: ", e);
		}
    }


	@Override
	public void persistFailedTransaction(Id replicaId, long index, LinkedList<ReplicatedAction> actions, ReplicationFailureException cause,
			long timeStamp) throws PersistenceFailureException {
		try {

			byte[] data = ObjectSerializationUtil.serialize(actions);
			byte[] failure = ObjectSerializationUtil.serialize(cause);
			// OBJECT_SIZE records only the length of the serialized actions; the serialized
			// failure is not counted.
			Long dataSize = new Long(data.length);
			
			// The existence check and the following write are separate statements, each issued
			// through the template.
			int existingCount = getJdbcTemplate().queryForInt(
					GET_SQL_EXISTING_COUNT,
					new Object[] { new Long(index), replicaId }, 
					GET_ARGS_EXISTING_COUNT);
			
			int rowsUpdated = 0;
			
			if (existingCount != 0) {
				rowsUpdated = getJdbcTemplate().update(
						UPDATE_SQL_FAILED,
						new Object[] { data, dataSize, failure, new Long(index), replicaId }, 
						UPDATE_ARGS_FAILED);
			} else {
				rowsUpdated = getJdbcTemplate().update(
						ADD_SQL_FAILED,
						new Object[] { new Long(index), data, dataSize, failure, new Long(timeStamp), replicaId },
						ADD_ARGS_FAILED);
			}

			// A write that touches no row is only logged; the caller gets no exception.
			if (rowsUpdated != 1) {
				TRACE_LOG.log(Level.WARN, "Failed to persist failed replicated transaction, no data stored");
			}
		}
		catch (Exception e) {
			// Serialization errors and data access errors alike are wrapped here.
			throw new PersistenceFailureException(e);
		}
	}

	@Override
	public void persistTransaction(LinkedList<ReplicatedAction> actions) throws PersistenceFailureException {
		try {
			byte[] data = ObjectSerializationUtil.serialize(actions);
			Long dataSize = new Long(data.length);
			// The stored time is the wall clock in milliseconds at the moment of persisting, not
			// supplied by the caller.
			Long timeStamp = new Long(System.currentTimeMillis());

			int rows = getJdbcTemplate().update(
					ADD_SQL,	
					new Object[] { data, dataSize, timeStamp }, 
					ADD_ARGS);

			if (rows != 1) {
				TRACE_LOG.log(Level.WARN, "Failed to persist captured transaction, no data stored");
			}
		}
		catch (Exception e) {
			throw new PersistenceFailureException(e);
		}
	}

	@Override
	public void processTransactions(long startIndex,
			final IMSCallback<ReplicatedTransactionDTO> callback)
			throws PersistenceFailureException {

		try {
			// Each row is decoded and handed to the callback as it is read, so the whole result is
			// never held in a list.
			RowCallbackHandler handler = new RowCallbackHandler() {

				@Override
				public void processRow(ResultSet resultSet) throws SQLException,
						DataAccessException {
					long index = resultSet.getLong(1);
					byte[] data = resultSet.getBytes(2);
					long timeStamp = resultSet.getLong(3);
					
					callback.perform(new ReplicatedTransactionDTO(index, data, null, timeStamp));
				}
			};

			getJdbcTemplate().query(GET_ALL_SQL, new Object[] { startIndex }, GET_ALL_ARGS, handler);
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error fetching all replication status from the database", dae);
		}
	}

	@Override
	public void deleteFailedTransaction(Id replicaId, long index) throws PersistenceFailureException {
		try {
			// Removes the single failure row for this index and replica; rows counts zero when
			// nothing matched.
			int rows = getJdbcTemplate().update(DELETE_SQL_FAILED, 
					new Object[] { index, replicaId },
					DELETE_ARGS_FAILED);

			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Deleted " + rows + " failed transactions from " + replicaId);
			}
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error deleting failed replication transaction until: " + index, dae);
		}
	}

	@Override
	public void deletePersistedTransactions(long stopIndex) throws PersistenceFailureException {
		try {
			// Rows with ID below stopIndex are deleted, so stopIndex itself is the oldest row
			// kept.
			int rows = getJdbcTemplate().update(DELETE_SQL, new Object[] { stopIndex }, DELETE_ARGS);

			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Deleted " + rows + " replicated transactions");
			}
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error deleting replication transaction until: " + stopIndex, dae);
		}
	}

	/**
	 * Sums OBJECT_SIZE over rows read newest first and records the id of the row at which the
	 * running total first reaches retentionSize. Example with retention 100 and rows id 5 size 40,
	 * id 4 size 30, id 3 size 50, id 2 size 20: the totals are 40, 70, then 120 at id 3, so
	 * deleteIndex becomes 3 and only id 2 and older are removed.
	 */
	class SizeCounter implements RowCallbackHandler {
		
		private final long retentionSize;
		private long currentSize;
		/**
		 * Stays 0 when the total of all rows never reaches the retention size, which the caller
		 * treats as nothing to delete.
		 */
		private long deleteIndex;

		public SizeCounter(long retentionSize) {
			this.retentionSize = retentionSize;
			currentSize = 0;
			deleteIndex = 0;
		}
		
		public long getDeleteIndex() {
			return this.deleteIndex;
		}
		
		public long getCurrentSize() {
			return currentSize;
		}
		
		@Override
		public void processRow(ResultSet resultSet) throws SQLException,
				DataAccessException {
			
			// Once the limit is reached the total stops growing, so later, older rows are read but
			// ignored.
			if (currentSize < retentionSize) {
				currentSize += resultSet.getLong(2);
				
				if (currentSize >= retentionSize) {
					deleteIndex = resultSet.getLong(1);
				}
			}
		}
	}

	@Override
	public void deletePersistedTransactionsOverLimit(long retentionSize) throws PersistenceFailureException {
		
		try {
			SizeCounter counter = new SizeCounter(retentionSize);
			getJdbcTemplate().query(SELECT_FOR_DELETE_SQL, counter);

			// A positive cut-off means the limit was reached; the row at that id is kept even
			// though it pushed the total over the limit.
			if (counter.getDeleteIndex() > 0) {
				deletePersistedTransactions(counter.getDeleteIndex());
			}
			else {
				if (TRACE_LOG.isEnabled(Level.INFO)) {
					// In this branch the counter has added up every row, so the logged size is the
					// full stored total.
					TRACE_LOG.log(Level.INFO, "Cumulative size of replicated transactions " + counter.getCurrentSize() + " is less than configured retention size " + retentionSize);
				}
			}
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error fetching all replication status from the database", dae);
		}
	}
	

	@Override
	public void processAllFailedTransactions(
			final IMSCallback<ReplicatedTransactionDTO> callback)
			throws PersistenceFailureException {
		try {
			RowCallbackHandler handler = new RowCallbackHandler() {

				@Override
				public void processRow(ResultSet resultSet) throws SQLException,
						DataAccessException {
					long index = resultSet.getLong(1);
					byte[] data = resultSet.getBytes(2);
					// The stored replica id text is wrapped in a ReplicaId, so callbacks here
					// receive a non-null replica id, unlike processTransactions.
					Id replicaId = new ReplicaId(resultSet.getString(3));
					long timeStamp = resultSet.getLong(4);
					
					callback.perform(new ReplicatedTransactionDTO(index, data, replicaId, timeStamp));
				}
			};

			getJdbcTemplate().query(GET_ALL_SQL_FAILED, handler);
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error fetching all replication status from the database", dae);
		}
	}
	
	@Override
	public void clearFailedPersistence(Id replicaId) throws PersistenceFailureException {
		try {
			
			// Only the rows of the given replica are removed; other replicas' failures remain.
			int rows = getJdbcTemplate().update(DELETE_SQL_ALL_FAILED,
					new Object[] { replicaId }, 
					DELETE_SQL_ALL_ARGS_FAILED);
			
			if (TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Deleted " + rows + " of failed replicated transactions from " + replicaId);
			}
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Could not clear failed persisted transactions", dae);
		}
	}
	
	@Override
	public ReplicatedTransactionConflictDTO loadFailedTransaction(long startIndex, Id replicaId) {
		try {
			
			RowMapper<ReplicatedTransactionConflictDTO> handler = new RowMapper<ReplicatedTransactionConflictDTO>() {

				@Override
				public ReplicatedTransactionConflictDTO mapRow(
						ResultSet resultSet, int rowNum) throws SQLException {
					long index = resultSet.getLong(1);
					byte[] data = resultSet.getBytes(2);
					byte[] failure = resultSet.getBytes(3);
					Id id = new ReplicaId(resultSet.getString(4));
					long timeStamp = resultSet.getLong(5);
					
					ReplicationFailureException rfe;
					try {
						// The failure column holds a serialized ReplicationFailureException, which
						// must be deserializable for the row to load.
						rfe = (ReplicationFailureException) ObjectSerializationUtil.deserialize(failure);
					} catch (Exception e) {
						// Thrown inside the mapper without the original cause, then wrapped again
						// by the outer catch below.
						throw new SystemException("Unexpected exception deserializing failure cause from failed replicated transaction");
					}
					
					return new ReplicatedTransactionConflictDTO(index, data, id, timeStamp, rfe);
				}
			};
			
			List<ReplicatedTransactionConflictDTO> result = getJdbcTemplate().query(LOAD_SQL_FAIL,
					new Object[] { startIndex, replicaId }, LOAD_ARGS_FAIL, handler);

			// Index and replica id together select at most one row; no match is logged and returns
			// null.
			if (result.size() == 1) {
				return result.get(0);
			}

			TRACE_LOG.log(Level.WARN, "Failed to load persisted failed transaction event at index " + startIndex);

			return null;
		}
		catch(Exception e) {
			throw new SystemException("Unexpected exception loading transaction data: ", e);
		}
    }

	@Override
	public String[] getAllFailedTransactions() throws PersistenceFailureException {
		try {
			
			List<String> list = getJdbcTemplate().query(GET_ALL_SQL_FAILED_ID_ONLY, 
					(Object[]) null, 
					new ParameterizedRowMapper<String>() {

						@Override
						public String mapRow(ResultSet resultSet, int rowNum)
								throws SQLException {
							// Each key joins index and replica id with a colon, for example index
							// 42 of replica r1 gives "42:r1".
							String transactionKey = Long.toString(resultSet.getLong(1)) + ":" + resultSet.getString(2);
							return transactionKey;
						}
				
			});

			// An empty table yields an empty array, not null.
			return list.toArray(new String[0]);
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error fetching all failed replication transaction from the database", dae);
		}
	}

	@Override
	public String[] getAllOriginatedTransactions() throws PersistenceFailureException {
		try {
			
			List<String> list = getJdbcTemplate().query(GET_ALL_SQL_ORIGINATED, 
					(Object[]) null, 
					new ParameterizedRowMapper<String>() {

						@Override
						public String mapRow(ResultSet resultSet, int rowNum)
								throws SQLException {
							long index = resultSet.getLong(1);
							
							// Keys are the bare ids in ascending order, with no replica part since
							// captured transactions carry none.
							String transactionKey = Long.toString(index);
							return transactionKey;
						}
				
			});

			return list.toArray(new String[0]);
		}
		catch (DataAccessException dae) {
			throw new PersistenceFailureException("Unexpected error fetching all replicated transactions from the database", dae);
		}
	}
}
