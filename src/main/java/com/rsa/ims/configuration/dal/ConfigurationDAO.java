package com.rsa.ims.configuration.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.configuration.impl.MetaDataEntry;

import java.util.Map;

/**
 * This interface defined interaction with backend storage (usually DB)
 */
public interface ConfigurationDAO {

	/**
	 * It loads Metadata for application configuration(e.g. what parameters are in every section of the config file and 
	 * what records are expected inside of described parameter)
	 * @param instanceID We need to distinguish data belongs to different instances of the application
	 * @param data raw md for insert
	 * @throws UnexpectedDataStoreException
	 * @throws DuplicateDataException someone writes md first.
	 */
	void setMetaData(String instanceID, Map<String, MetaDataEntry> data)
			throws UnexpectedDataStoreException, DuplicateDataException;

	/**
	 * It updates existed md for application configuration(e.g. what parameters are in every section of the config file and 
	 * what records are expected inside of described parameter)
	 * @param instanceID instance2query
	 * @param data new metadata
	 * @throws UnexpectedDataStoreException
	 */
	void updateMetaData(String instanceID, Map<String, MetaDataEntry> data)
			throws UnexpectedDataStoreException;

	/**
	 * Removes all metadata belonging to instance
	 * @param instanceID which instance2query
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	void removeMetaData(String instanceID) throws DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Removes specific metadata for instance
	 * @param instanceID which instance2query
	 * @param pattern what section of md we have to remove
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	void removeMetaData(String instanceID, String pattern)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Loads all metadata for instace 
	 * @param instanceID which instance2query
	 * @return raw metadata
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	Map<String, MetaDataEntry> getMetaData(String instanceID)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Loads specific section of metadata for instace 
	 * @param instanceID wich instance2query
	 * @param pattern what section of md we want to get
	 * @return raw metadata
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	Map<String, MetaDataEntry> getMetaData(String instanceID, String pattern)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * It updates the sections of config data and returns the number
	 * @param instanceID which instance2query
	 * @param data raw config data including section
	 * @return the number of updated sections
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	int setConfigData(String instanceID, Map<String, Object> data)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Method provides setting of the application configuration in the DB. It allows to make batch update for each section
	 * @param instanceID
	 * @param data
	 * @param inserted
	 * @param deleted
	 * @param updated
	 * @return the number of updated records
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	int setConfigData(String instanceID, Map<String, Object> data,
			Map<String, Object> inserted,
			Map<String, Object> deleted, Map<String, Object> updated)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Method provide retrival of the application configuration from the DB.
	 * @param instanceID whose config data we need
	 * @return raw config data 
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	Map<String, Object> getConfigData(String instanceID)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Method provide loading of the one or more sections of the config file from the DB.
	 * @param instanceID whose config data we need
	 * @param pattern what specific section of config we want to get
	 * @return raw config data for specific or configs for specific subsections
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	Map<String, Object> getConfigData(String instanceID, String pattern)
			throws DataNotFoundException, UnexpectedDataStoreException;

}
