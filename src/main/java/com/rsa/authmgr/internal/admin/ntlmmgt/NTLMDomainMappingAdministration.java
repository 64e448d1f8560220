package com.rsa.authmgr.internal.admin.ntlmmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;

import java.util.Map;

public interface NTLMDomainMappingAdministration 
{
	public static final String BEAN_NAME = "NTLMDomainMappingAdministration";
	public static final String NTLM_MAPPINGS="auth_manager.agent_protocol.ntlm2upn.mappings";
	public static final String NTLM2UPN_DELIMITER = "=";
	
	
	
	/**
	 * Collect and return the stored NTLM to UPN mappings.
	 * 
	 * @return Map with the NTLM Domain Name as the Key and the corresponding UPN Suffix as the Value
	 */
	public abstract Map<String, String> listAllNTLMMappings()
			throws UnexpectedDataStoreException,
			InsufficientPrivilegeException, DataNotFoundException;


	/**
	 * Replace all stored NTLM mappings with the ones provided.
	 * 
	 * @param updatedMappingList NTLM Domain Name as the Key and the corresponding UPN Suffix as the Value
	 * @return true once the mappings have been stored
	 */
	public abstract boolean updateNTLMMappings(Map<String,String> updatedMappingList)
			throws InvalidConfigurationException,
			UnexpectedDataStoreException, InsufficientPrivilegeException,
			DataNotFoundException;

}
