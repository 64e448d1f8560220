package com.rsa.ims.session;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.StringSearchType;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * This interface allows IMS consumers to administer server level configuration
 * such as known {@link ResourceClassConfig}.
 * 
 * @published 
 */
public interface ConfigAdministration
{
	/** Component id for ConfigAdministration. */
	public static final String COMPONENT_ID = "SessionConfigAdministration";
	
	/**
	 * Adds {@link ResourceClassConfig}.
	 * @param config  Resource class to add.
	 * @return GUID for new {@link ResourceClassConfig}.
	 * @throws InvalidConfigurationException if {@link ResourceClassConfig} is incomplete or invalid.
	 * @throws InsufficientPrivilegeException  If used does not have rights to operation.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 */
	public GUID addResourceClassConfig(ResourceClassConfig config)
		throws InvalidConfigurationException, InsufficientPrivilegeException, 
			InvalidArgumentException, DuplicateDataException, UnexpectedDataStoreException, DataNotFoundException;
	
	/**
	 * Deletes {@link ResourceClassConfig} matching id.
	 * @param id  GUID of {@link ResourceClassConfig} to delete.
	 * @throws InsufficientPrivilegeException   If caller does not have rights to delete {@link ResourceClassConfig}.
	 * @throws DataNotFoundException  If {@link ResourceClassConfig} cannot be located or does not exist.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 */
	public void deleteResourceClassConfigs(GUID[] id)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Locates specified {@link ResourceClassConfig}.
	 * @param id  GUID of {@link ResourceClassConfig}.
	 * @return A {@link ResourceClassConfig}.
	 * @throws InsufficientPrivilegeException  If caller does not have read rights to {@link ResourceClassConfig}
	 * @throws DataNotFoundException  If {@link ResourceClassConfig} does not exist.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 */
	public ResourceClassConfig lookupResourceClassConfig(GUID id)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Seachers for all {@link ResourceClassConfig} whose name matches specified criteria.
	 * @param columnType  Search type to perform.
	 * @param attribute  Attribute to match.
	 * @param sortAttributeName  Name of attribute used for sorting.
	 * @return  List of {@link ResourceClassConfig} matching criteria.
	 * @throws InsufficientPrivilegeException  If caller has insufficient rights to search.
	 * @throws InvalidArgumentException  If any parameter is invalid.
	 * @throws UnexpectedDataStoreException  If exception thrown in data store.
	 * @throws DataNotFoundException  If no {@link ResourceClassConfig} match search.
	 */
	public ResourceClassConfig[] searchResourceClassConfigs(StringSearchType columnType,
	                                             int attribute, String sortAttributeName)
	  throws InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException;
	
	/**
	 * Updates existing ResourceClass with new values.  Throws exception if ResourceClassConfig does not
	 * exist.
	 * @param config  ResourceClassConfig instance to update.
	 * @throws InsufficientPrivilegeException If caller has insufficient rights to update ResourceClassConfig.
	 * @throws UnexpectedDataStoreException  If exception thrown in data store.
	 * @throws DataNotFoundException If ResourceClassConfig does not exist.
	 * @throws InvalidArgumentException If any parameter is invalid.
	 */
	public void updateResourceClassConfig(ResourceClassConfig config)
		throws InvalidConfigurationException, InsufficientPrivilegeException, 
		InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException, DuplicateDataException;
	
	
	/**
	 * Adds a new {@link ResourceClassConfig} to list of {@link ResourceClassConfig}.
	 * @param name  Name of new resource class.
	 * @param guid  Typed guid of new resource class.
	 * @param isDefault  If true resource class is used for all created sessions unless one is
	 * explicitly specified for session.
	 * @param timeToLive  Maximum allowed life of session created for resource class.
	 * @param inactivity  Maximum inactivity time for session.
	 * @param notes  Notes associated with resource class.
	 * @return New {@link ResourceClassConfig}.
	 * @throws GUID.UnknownGUIDTypeException  If typed guid does not match known assignement
	 * for resource class.
	 */
	public ResourceClassConfig newResourceClassConfig(String name, String guid, boolean isDefault, int timeToLive, int inactivity, String notes)
		throws GUID.UnknownGUIDTypeException, InvalidConfigurationException;
	
	
	/**
	 * Adds new IMSSessionConfig to known configurations.  Throws exception if session configuration
	 * or session configuration for vfm are duplicates.
	 * @param context  Context within which new {@link SessionConfig} is added.
	 * @param config  {@link SessionConfig} to add.
	 * @return GUID for new {@link SessionConfig}, this has same name as original but a
	 * different GUID.
	 * @throws InvalidConfigurationException  If {@link SessionConfig} is invalid.
	 * @throws InsufficientPrivilegeException   If caller does not have rights to add {@link SessionConfig}.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 * @throws DuplicateDataException   If a {@link SessionConfig} with that guid exists.
	 */
	public GUID add(GUID context, SessionConfig config)
		throws InvalidConfigurationException, InsufficientPrivilegeException, 
			InvalidArgumentException, DuplicateDataException, UnexpectedDataStoreException, DataNotFoundException;
	
	/**
	 * Deletes IMSSessionConfig matching criteria.
	 * @param context  Context within which operation is performed.
	 * @param id  GUID of IMSSessionConfig to delete.
	 * @throws InsufficientPrivilegeException  If caller does not have rights to delete {@link SessionConfig}.
	 * @throws DataNotFoundException  If {@link SessionConfig} cannot be located or does not exist.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 */
	public void delete(GUID context, GUID id)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Locates specified {@link SessionConfig}.
	 * @param context  Context within which operation is performed.
	 * @param id  GUID of {@link SessionConfig}.
	 * @return A {@link SessionConfig}.
	 * @throws InsufficientPrivilegeException  If caller does not have read rights to {@link SessionConfig}
	 * @throws DataNotFoundException  If {@link SessionConfig} is not located.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 */
	public SessionConfig lookup(GUID context, GUID id)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Searches for all IMSSessionConfig matching search parameters.
	 * @param context  Context within which operation is performed.
	 * @param timeoutSecs  Timeout for search request.
	 * @return List of IMSSessionConfig matching criteria or an empty array
	 * if no IMSSessionConfig match criteria.
	 * @throws InsufficientPrivilegeException  If caller has insufficient rights to search.
	 * @throws InvalidArgumentException  If any parameter is not valid.
	 * @throws UnexpectedDataStoreException  If exception thrown in data store.
	 * @throws DataNotFoundException  If no IMSSessionConfig match search.
	 */
	public SessionConfig[] search(GUID context, int timeoutSecs)
	  	throws InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException;
		
	/** 
	 * Updates specified {@link SessionConfig}.
	 * @param context  Context in which operation is performed.
	 * @param config  SessionConfig instance to update.
	 * @throws InvalidConfigurationException  If session configuration is malformed.
	 * @throws InsufficientPrivilegeException If caller has insufficient rights to update SessionConfig.
	 * @throws UnexpectedDataStoreException  If an unexpected exception thrown in data store.
	 * @throws DataNotFoundException If SessionConfig does not exist.
	 * @throws InvalidArgumentException If any parameter is invalid.
	 */
	public void update(GUID context, SessionConfig config)
	throws InvalidConfigurationException, InsufficientPrivilegeException, 
		InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException, DuplicateDataException;
	
	
	/**
	 * Creates a new session configuration definition.  No values are expected but null can
	 * be passed in to indicated omitted values.  In general omitted or zero valued properties
	 * are not used.
	 * @param name  Name of session configuration definition.
	 * @param concUserSessionLimit  Limit on number of allowed concurrent sessions for a user connecting 
	 * over an interface utilizing session configuration definition.
	 * @param concDupUserSessionLimit  Limit on number of allowed concurrent sessions for a user from
	 * duplicate IP connecting over an interface utilizing session configuration definition.
	 * @param singleUserSessionControl  Type of new user session control applied when a new session is
	 * detected.  If set to NEW_USER_SESSION_PREVAILS then new user session prevails over old.  If set
	 * to NEW_USER_SESSION_DENIED then new user session denied.  If set to NEW_USER_SESSION_CHOICE then
	 * implementor is given choice to do either action.  If omitted then property has no value. 
	 * @param notes  Textual notes connected to configuration object.  Can be omitted.
	 * @return New session configuration definition.
	 * @throws GUID.UnknownGUIDTypeException  If specified typed reference does not match a known type.
	 */
	public SessionConfig newSessionConfig(String name, int concUserSessionLimit, int concDupUserSessionLimit, 
										  int singleUserSessionControl, String notes) 
		throws GUID.UnknownGUIDTypeException, InvalidConfigurationException;
	


}
