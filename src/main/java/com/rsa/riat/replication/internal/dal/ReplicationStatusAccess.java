package com.rsa.riat.replication.internal.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.riat.replication.Id;

import java.util.Map;

/**
 * This interface provides access to ReplicationStatus data stored in the persistence.
 */
public interface ReplicationStatusAccess {
	/**
	 * Adds a replication status record with the lastId to the replication status table.
	 * If a record already exists, the operation will be rejected.
	 * @param destinationId The id of the destination.
	 * @param lastReplicationIndex The last replication transaction index.
	 * @throws DuplicateDataException If a record already exists.
	 * @throws InvalidArgumentException If any of the arguments are invalid.
	 * @throws UnexpectedDataStoreException If we have a store exception.
	 */
	void add(Id destinationId, long lastReplicationIndex) throws DuplicateDataException, InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * Deletes the Replication Status record of a destination member.
	 * @param destinationMemberId The id of the destination member.
	 * @throws InvalidArgumentException If we get any null or invalid arguments.
	 * @throws DataNotFoundException If record not present
	 * @throws UnexpectedDataStoreException If some other error has occurred
	 */
	void delete(Id destinationMemberId) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * This operation updates the last replication transaction index for a destination member in the
	 * replication status table.
	 * @param destinationMemberId The id of the destination member.
	 * @param lastReplicationIndex The index to be updated to.
	 * @throws DataNotFoundException If the particular record was not found.
	 * @throws InvalidArgumentException for any null or invalid arguments.
	 * @throws UnexpectedDataStoreException If we get an exception with the data store layer.
	 */
	void update(Id destinationMemberId, long lastReplicationIndex) throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * Looks up and returns the last replication index for a destination member.
	 * @param destinationMemberId The id of the destination member.
	 * @return The last replication index for this destination.
	 * @throws DataNotFoundException If the replication status does not exist for the member
	 * @throws InvalidArgumentException for any null arguments.
	 * @throws UnexpectedDataStoreException for any data store exception.
	 */
	long lookup(Id destinationMemberId) throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * Returns all replication status records.
	 * @throws DataNotFoundException If the replication status records were not found
	 * @throws UnexpectedDataStoreException if any data store failure occurs
	 * @return The map of all replication status records.
	 */
	Map<Id, Long> getAll() throws DataNotFoundException, UnexpectedDataStoreException;

}
