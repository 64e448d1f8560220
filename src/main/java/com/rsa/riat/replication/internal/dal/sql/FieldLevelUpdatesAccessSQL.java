/*
 * Stores, reads and removes per-field timestamps, kept as GUID, field key and time stamp rows, in
 * whichever table name the caller passes. Each statement template carries a placeholder that is
 * swapped for that table name on every call, and each SQL type array lists its template's
 * parameters in order. Writes try an UPDATE first and fall back to an INSERT, deletes must hit
 * exactly one row, and bulk processing counts the rows before loading them all and then hands each
 * one to a callback.
 */
package com.rsa.riat.replication.internal.dal.sql;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess;
import com.rsa.riat.replication.internal.exceptions.FieldLevelUpdatesAccessException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Uses simple JDBC to execute sql statements to access data.
 */
public class FieldLevelUpdatesAccessSQL extends JdbcDaoSupport implements FieldLevelUpdatesAccess {
	/**
	 * The name of the RIAT_REPLICATION_MP table
	 */
	public static final String RIAT_REPLICATION_PRINCIPAL_MOD = "RIAT_REPLICATION_MP";
	
	/**
	 * The name of the RIAT_REPLICATION_MPD table
	 */
	public static final String RIAT_REPLICATION_PRINCIPAL_DATA_MOD = "RIAT_REPLICATION_MPD";
	/**
	 * The name of the RIAT_REPLICATION_MG table
	 */
	public static final String RIAT_REPLICATION_GROUP_MOD = "RIAT_REPLICATION_MG";
	
	/**
	 * The name of the RIAT_REPLICATION_MGD table
	 */
	public static final String RIAT_REPLICATION_GROUP_DATA_MOD = "RIAT_REPLICATION_MGD";

	/** Placeholder replaced with the actual table name in the statements below. */
	static final private String TABLE_NAME 		= "[TABLE_NAME]";
	
	/** The INSERT statement. */
	static final private String INSERT_SQL = "INSERT INTO " + TABLE_NAME + " (GUID, FIELD_KEY, TIME_STAMP) VALUES (?,?,?)";
    /**
     * Types follow the INSERT column order, so the time stamp binds as a BIGINT after two
     * VARCHARs.
     */
    static final private int[] INSERT_ARGS   = new int[] {Types.VARCHAR, Types.VARCHAR, Types.BIGINT};
    static final private String LOAD_SQL = "SELECT GUID, FIELD_KEY, TIME_STAMP FROM " +  TABLE_NAME + " WHERE GUID=?";
    static final private int[] LOAD_ARGS   = new int[] {Types.VARCHAR};
    static final private String LOADALL_SQL = "SELECT GUID, FIELD_KEY, TIME_STAMP FROM " +  TABLE_NAME;
    /**
     * The new time stamp comes first because SET precedes WHERE, which is why UPDATE_ARGS starts
     * with BIGINT.
     */
    static final private String UPDATE_SQL = "UPDATE " + TABLE_NAME + " SET TIME_STAMP=? WHERE GUID=? AND FIELD_KEY=?";
    static final private int[] UPDATE_ARGS = new int[] {Types.BIGINT, Types.VARCHAR, Types.VARCHAR};
    static final private String DELETE_SQL = "DELETE FROM " + TABLE_NAME + " WHERE GUID=? AND FIELD_KEY=?" ;
    static final private int[] DELETE_ARGS = new int[] {Types.VARCHAR, Types.VARCHAR};
    
    /* (non-Javadoc)
     * @see com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess#lookupFieldLevelUpdate(java.lang.String, com.rsa.common.GUID)
     */
	@Override
	public Map<String, FieldLevelUpdateDTO> lookupFieldLevelUpdate(final String tableName, GUID guid) {
		// Builds a map from field key to DTO for every row of the given GUID. If no rows match,
		// the map is empty rather than null. If two rows share a field key, the later row read
		// replaces the earlier one.
		ResultSetExtractor<Map<String,FieldLevelUpdateDTO>> handler = new ResultSetExtractor<Map<String,FieldLevelUpdateDTO>>() {

			@Override
            public Map<String,FieldLevelUpdateDTO> extractData(ResultSet results) throws SQLException,
                    DataAccessException {
				HashMap<String,FieldLevelUpdateDTO> resultMap = new HashMap<String,FieldLevelUpdateDTO>();
				String dtoFieldKey;
				long timeStamp;
				GUID dtoGuid;
				while(results.next()) {
					dtoGuid = new IMSGUID(results.getString(1));
					dtoFieldKey = results.getString(2);
					timeStamp = results.getLong(3);
					FieldLevelUpdateDTO dto = new FieldLevelUpdateDTO(dtoGuid,dtoFieldKey,timeStamp);
					resultMap.put(dtoFieldKey, dto);
				}	
				return resultMap;
            }	
        };
		@SuppressWarnings("unchecked")
        Map<String,FieldLevelUpdateDTO> result = getJdbcTemplate().query(LOAD_SQL.replace(TABLE_NAME, tableName),
		                                                    new Object[] { guid }, 
		                                                    LOAD_ARGS,
		                                                    handler);
		return result;
	}
	
    /* (non-Javadoc)
     * @see com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess#updateFieldLevelUpdate(java.lang.String, com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO)
     */
	@Override
	public void updateFieldLevelUpdate(final String tableName, final FieldLevelUpdateDTO dto) throws FieldLevelUpdatesAccessException {
		// Acts as an upsert keyed on GUID plus field key: the UPDATE runs first and yields the
		// number of rows it changed.
		int result = getJdbcTemplate().update(
		        UPDATE_SQL.replace(TABLE_NAME, tableName),
		        new Object[] {
		                new Long(dto.getTimeStamp()), 
		                dto.getGuid(),
		                dto.getFieldKey()
		        },
		        UPDATE_ARGS
		);
		// no existing row was updated, so insert a new one
		if (result != 1) {
		    int updateRes = getJdbcTemplate().update(
		            INSERT_SQL.replace(TABLE_NAME, tableName),
                    new Object[] {
                            dto.getGuid(),
                            dto.getFieldKey(),
                            new Long(dto.getTimeStamp())
                    },
                    INSERT_ARGS
            );
            
            // The method reports failure only when the fallback insert does not add exactly one
            // row; a single-row update returns without an insert.
            if (updateRes != 1) {
                throw new  FieldLevelUpdatesAccessException();
            }
		}
	}
	
    /* (non-Javadoc)
     * @see com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess#deleteFieldLevelUpdate(java.lang.String, com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO)
     */
	@Override
	public void deleteFieldLevelUpdate(final String tableName, final FieldLevelUpdateDTO dto) throws FieldLevelUpdatesAccessException {
		// Deletes the one row for this GUID and field key.
		int result = getJdbcTemplate().update(
		        DELETE_SQL.replace(TABLE_NAME, tableName),
		        new Object[] { dto.getGuid(), dto.getFieldKey() },
		        DELETE_ARGS);
		// A missing row gives a count of zero, so it fails the same way as an unexpected multi-row
		// delete.
		if(result != 1 ) {
			throw new FieldLevelUpdatesAccessException();
		}

	}
	
	public void processAllFieldLevelUpdates(IMSCallback<FieldLevelUpdateDTO> callback, final String tableName){
		// The count is used both to skip the full query on an empty table and to size the list up
		// front. For example, with 3 rows the list starts with capacity 3.
		final int count = getTableCount(tableName);
		if(count < 1) return;
		ResultSetExtractor<List<FieldLevelUpdateDTO>> handler = new ResultSetExtractor<List<FieldLevelUpdateDTO>>() {

			@Override
            public List<FieldLevelUpdateDTO> extractData(ResultSet results) throws SQLException,
                    DataAccessException {
				List<FieldLevelUpdateDTO> resultDTOs = new ArrayList<FieldLevelUpdateDTO>(count);
				String dtoFieldKey;
				long timeStamp;
				GUID dtoGuid;
				while(results.next()) {
					dtoGuid = new IMSGUID(results.getString(1));
					dtoFieldKey = results.getString(2);
					timeStamp = results.getLong(3);
					FieldLevelUpdateDTO dto = new FieldLevelUpdateDTO(dtoGuid,dtoFieldKey,timeStamp);
					resultDTOs.add(dto);
				}	
				return resultDTOs;
            }	
        };
        // Passing null for both the arguments and their types runs the plain SELECT with nothing
        // to bind.
        List<FieldLevelUpdateDTO> fieldLevelUpdateDtos = getJdbcTemplate().query(LOADALL_SQL.replace(TABLE_NAME, tableName),
                                                            null, 
                                                            null,
                                                            handler);  
        // Callbacks run only after every row has been read into the list, so the result set has
        // already been handed back before any callback sees a DTO.
        for(FieldLevelUpdateDTO dto : fieldLevelUpdateDtos){
        	callback.perform(dto);
        }
	}
	
	
	/**
	 * Concatenates the table name directly and returns Spring's single-integer result of COUNT(*).
	 */
	private int getTableCount(final String table) {
		return getJdbcTemplate().queryForInt("Select count(*) from "+table);
	}
}
