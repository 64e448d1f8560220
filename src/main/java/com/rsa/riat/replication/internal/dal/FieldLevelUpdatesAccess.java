package com.rsa.riat.replication.internal.dal;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.exceptions.FieldLevelUpdatesAccessException;

import java.util.Map;

/**
 * This interface provides access to Field level updates data stored in the persistence.
 */
public interface FieldLevelUpdatesAccess {
	/**
	 * Returns the field level update data of all fields of an entity.
	 * @param tableName The name of the table.
	 * @param guid The guid of the entity.
	 * @return The field level updates of all fields.
	 * @throws FieldLevelUpdatesAccessException If the lookup fails.
	 */
	Map<String, FieldLevelUpdateDTO> lookupFieldLevelUpdate(String tableName, GUID guid) throws FieldLevelUpdatesAccessException;

	/**
	 * This operation will update the timestamp of the FieldLevelUpdate record.
	 * @param tableName The name of the table that holds the field level update.
	 * @param fieldLevelUpdateDTO The FieldLevelUpdateDTO of the corresponding update.
	 * @throws FieldLevelUpdatesAccessException For any data store exception.
	 */
	void updateFieldLevelUpdate(String tableName, FieldLevelUpdateDTO fieldLevelUpdateDTO) throws FieldLevelUpdatesAccessException;

	/**
	 * This operation will delete a FieldLevelUpdate record.
	 * @param tableName The name of the table from which record is being deleted.
	 * @param fieldLevelUpdateDTO the FieldLevelUpdateDTO of the record.
	 * @throws FieldLevelUpdatesAccessException if any exception occurs.
	 */
	void deleteFieldLevelUpdate(String tableName, FieldLevelUpdateDTO fieldLevelUpdateDTO) throws FieldLevelUpdatesAccessException;

	/**
	 * Processes all field level update records of a table using the call back.
	 * @param callback The call back to provide the loaded records to.
	 * @param tableName The name of the table.
	 */
	void processAllFieldLevelUpdates(IMSCallback<FieldLevelUpdateDTO> callback, String tableName);
}
