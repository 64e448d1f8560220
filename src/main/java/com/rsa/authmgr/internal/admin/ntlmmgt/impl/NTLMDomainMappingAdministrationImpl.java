/*
 * Lets a system or super administrator read and replace the mappings from NTLM domain name to UPN
 * suffix, which are kept as one configuration value in the deployment scope. Both public
 * operations first call checkAdminPrivilege. That method writes an audit entry and throws when the
 * caller lacks the role. A read fetches a collection of strings from the ConfigurationService and
 * turns each string into a key and a value in toMap. A write joins each map entry with joinEntry
 * through toCollection and stores the whole collection under the same key. setConfigurationService
 * must be called before either operation runs.
 */
package com.rsa.authmgr.internal.admin.ntlmmgt.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.ntlmmgt.NTLMDomainMappingAdministration;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NTLMDomainMappingAdministrationImpl extends AdministrationBase implements NTLMDomainMappingAdministration
{

	/**
	 * Injected through the setter. It stays null until then, so either public operation called
	 * before injection throws a NullPointerException.
	 */
	private ConfigurationService configurationService = null;
	
	/**
	 * One logger shared by all instances. getAuditLogger returns it, and checkAdminPrivilege
	 * writes the failure audit entry to it.
	 */
	private static final AuditLog auditLog = AuditLogFactory.getLog(NTLMDomainMappingAdministrationImpl.class);
	
	@Override
	public Map<String,String> listAllNTLMMappings() throws UnexpectedDataStoreException, InsufficientPrivilegeException,
			DataNotFoundException
	{
		// The check runs before the read, so a caller without the role gets an exception and no
		// data.
		checkAdminPrivilege();
		// The generic return type is cast unchecked. If the stored value is not a Collection, this
		// assignment throws a ClassCastException.
		Collection<String> mappingsCollection = getConfigValue(
				IMSGUID.DEPLOYMENT_ID.toString(),
				stringTable[2]);
		return toMap(mappingsCollection);
	}
	
	private void checkAdminPrivilege() throws InsufficientPrivilegeException
	{
		boolean permission = authorization.isSystemOrSuperAdmin();
		// The failure is audited before the throw. The current principal's name is passed as the
		// exception's message argument.
		if(permission != true)
		{
			auditLog.logAdminEvent(AMAdminActionKey.MANAGE_NTLM2UPN_MAPPINGS, Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE, null, null);
			throw new InsufficientPrivilegeException(stringTable[0], stringTable[1], 
					new Object[]{SecurityContext.getCurrentPrincipal().getName()});
		}
	}
	
	
	/**
	 * Each stored string must split into at least two pieces, or an UnexpectedDataStoreException
	 * naming that entry is thrown. Only the first two pieces are kept. If two entries share a key,
	 * the later one overwrites the earlier.
	 */
	private Map<String, String> toMap(Collection<String> mappingsCollection)
			throws UnexpectedDataStoreException
	{
		Map<String, String> map = new HashMap<String, String>(
				mappingsCollection.size());
		for (String entry : mappingsCollection)
		{
			String[] values = entry.split("");
			if(values.length < 2)
			{
				throw new UnexpectedDataStoreException(new StringBuilder(
				stringTable[3]).append(entry).toString());
			}
			else
			{
				map.put(values[0], values[1]);
			}
		}

		return map;
	}

	
	/**
	 * Builds a new list with one joined string per entry, in the map's iteration order. An empty
	 * map gives an empty list.
	 */
	private Collection<String> toCollection(Map<String,String> map)
	{
		Collection<String> rCollection = new ArrayList<String>();
		for(Map.Entry<String,String> entry : map.entrySet())
		{
			rCollection.add(joinEntry(entry.getKey(), entry.getValue()));
		}
		return rCollection;
	}
	
	/**
	 * Reads a single configuration value from the given scope.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getConfigValue(String scopeId, String confKey) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException
	{
		// Fetches the configuration map for the scope and returns only the entry stored under
		// confKey.
		return (T) configurationService.getConfiguration(scopeId, confKey).get(confKey);
	}
	
	
	/**
	 * Format an NTLM mapping such that it may be written to/parsed from storage
	 */
	private String joinEntry(String key, String value)
	{
		// String.valueOf turns a null key into "null", and append does the same for a null value.
		return new StringBuilder(String.valueOf(key)).append("").append(value).toString();
	}
	
	
	

	@Override
	public boolean updateNTLMMappings(Map<String,String> updatedMappingsList)
			throws InvalidConfigurationException,
			UnexpectedDataStoreException, InsufficientPrivilegeException,
			DataNotFoundException
	{
		// The privilege check comes before anything is converted or written.
		checkAdminPrivilege();
		Collection<String> mappings = toCollection(updatedMappingsList);
	 	
		// This map holds a single entry, so sizing it by the mapping count only sets its initial
		// capacity.
		Map<String,Object> configs = new HashMap<String,Object>(updatedMappingsList.size());
		configs.put(stringTable[2], mappings);
		// Stores the collection under the same key that listAllNTLMMappings reads.
		configurationService.setConfiguration(
				IMSGUID.DEPLOYMENT_ID.getId(), configs);
		
		// Returns true whenever setConfiguration returns without throwing.
		return true;
	}

	public ConfigurationService getConfigurationService()
	{
		return configurationService;
	}

	public void setConfigurationService(
			ConfigurationService configurationService)
	{
		this.configurationService = configurationService;
	}

	@Override
	protected String getAdminResource() {
		return null;
	}

	@Override
	protected AuditLog getAuditLogger() {
		return auditLog;
	}

	
	public static boolean bypassFlag = false;
	/**
	 * Built once when the class is initialized. Entries 0 and 1 are the privilege exception's
	 * message parameters, entry 2 is the configuration key, and entry 3 is the prefix of the
	 * malformed-entry message.
	 */
	private static final String[] stringTable = 
		{
			NTLMDomainMappingAdministrationImpl.fromXorChars(NTLMDomainMappingAdministrationImpl.toXorChars("")),
			NTLMDomainMappingAdministrationImpl.fromXorChars(NTLMDomainMappingAdministrationImpl.toXorChars("")), 
			NTLMDomainMappingAdministrationImpl.fromXorChars(NTLMDomainMappingAdministrationImpl.toXorChars("")), 
			NTLMDomainMappingAdministrationImpl.fromXorChars(NTLMDomainMappingAdministrationImpl.toXorChars("")),
		};
	
	
	/**
	 * Single-character strings get an extra XOR before the main decoding pass.
	 */
	private static char[] toXorChars(String plainText)
	{
		char[] out = plainText.toCharArray();
		// Only single-character input gets this first-character change before fromXorChars runs.
		if (out.length < 2) {
			out[0] = (char)(out[0] ^ 0x68);
		}
		return out;
	}
	
	
	/**
	 * XORs each character in place with one of five constants, chosen by index modulo 5, and
	 * returns the result interned. Case 4 falls through to an empty default, so the fall-through
	 * adds nothing.
	 */
	private static String fromXorChars(char[] xorText)
	{
		int mod = 0;
		for (int i = 0, len = xorText.length; i < len; i++) 
		{
			switch (mod) {
			case 0:
				xorText[i] = (char)(xorText[i] ^ 0x51);
				break;
			case 1:
				xorText[i] = (char)(xorText[i] ^ 0x65);
				break;
			case 2:
				xorText[i] = (char)(xorText[i] ^ 0x2C);
				break;
			case 3:
				xorText[i] = (char)(xorText[i] ^ 0x5C);
				break;
			case 4:
				xorText[i] = (char)(xorText[i] ^ 0x68);
			default:
				break;
			}
			mod = (mod + 1) % 5;
		}
		
		return new String(xorText).intern();
	}
	
}
