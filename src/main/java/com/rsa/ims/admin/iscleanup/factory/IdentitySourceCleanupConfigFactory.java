package com.rsa.ims.admin.iscleanup.factory;

import com.rsa.admin.data.IdentitySourceSystemCleanupDTO;
import com.rsa.batchjob.common.Schedule;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.iscleanup.data.IdentitySourceCleanupConfig;

import java.util.Map;

/**
 * Converts cleanup configuration between the external DTO, a map of values and the internal config
 * object; the implementation is looked up under BEAN_NAME.
 */
public interface IdentitySourceCleanupConfigFactory {
	
	/**
	 * Lookup name for the implementation; it must match the name the implementation is registered
	 * under.
	 */
	public static final String BEAN_NAME = "IdentitySourceCleanupConfigFactory";
	
	/**
	 * Constructs an IdentitySourceCleanupConfig from the IdentitySourceSystemCleanupDTO
	 * object.  The IdentitySourceSystemCleanupDTO value must be valid.
	 * @param value
	 */
	public IdentitySourceCleanupConfig buildInternalDto(IdentitySourceSystemCleanupDTO value);
	
	/**
	 * Constructs a new IdentitySourceCleanupConfig DTO with the specified values.
	 * @param enabled Whether the cleanup is enable or not.
	 * @param schedule The schedule for the job.
	 * @param maxPrincipals Max Principals before Cleanup is aborted.
	 * @param gracePeriod The grace period to wait before cleanup.
	 */
	public IdentitySourceCleanupConfig buildInternalDto(
			boolean enabled, Schedule schedule, int maxPrincipals, int gracePeriod);
	
	/**
	 * Constructs a un-initialized IdentitySourceCleanup DTO
	 */
	public IdentitySourceCleanupConfig buildInternalDto();
	
	/**
	 * Constructs a new IdentitySourceCleanupConfig object from a set of values.
	 * The values must contain all of the required fields and they must contain
	 * valid values.
	 * 
	 * @param values A map of values used to construct the internal object.
	 * @return A valid, normalized internal object with non-null values
	 * @throws InvalidArgumentException Invalid Arguments were specified or required
	 * values are missing or the wrong type
	 * @throws InsufficientPrivilegeException 
	 * @throws UnexpectedDataStoreException 
	 */
	public IdentitySourceCleanupConfig buildInternalDto(Map<String,Object> values)
	throws InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;
	
	
	
	/**
	 * Constructs an external dto object from an internal dto object
	 * 
	 * @param value
	 * @return the external dto object from the internal dto object
	 */
	
    public IdentitySourceSystemCleanupDTO buildExternalDto(IdentitySourceCleanupConfig value);
    
}
