/*
 * Administers the stored values of remote principal attributes: it replaces an attribute's whole
 * set of values, and it looks up or searches single values. Each public operation checks
 * permissions through authorizeValues, which groups the values by security domain and makes one
 * access check for all of them. A denial is written to the audit log and then thrown as
 * InsufficientPrivilegeException. The data store object must be injected through setAccess before
 * any operation runs, because every operation reads or writes through it. Message keys, operation
 * names and the resource name all come from the static lookupStrings table at the end of the
 * class.
 */
package com.rsa.authmgr.internal.admin.attributemgt.impl;

import com.rsa.authmgr.internal.admin.attributemgt.RemotePrincipalAttributeValueAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValue;
import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValueAccess;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemotePrincipalAttributeValueAdministrationImpl extends
		AdministrationBase implements
		RemotePrincipalAttributeValueAdministration {

	
	/**
	 * Stays null until setAccess is called, so lookup, search and update each need it to be set
	 * first.
	 */
	private RemotePrincipalAttributeValueAccess access = null;

	private static TraceLog traceLogger = 
		TraceLog.getTraceLogger(RemotePrincipalAttributeValueAdministration.class);
	
	private static AuditLog auditLogger =
		AuditLogFactory.getLog(RemotePrincipalAttributeValueAdministration.class);

	// Adds the new values, updates the existing ones and deletes the previous values no longer present.
	@Override
	public void update( GUID remotePrincipalAttrId, Collection<RemotePrincipalAttributeValue> values )
				throws ConcurrentUpdateException, DuplicateDataException, 
				InvalidArgumentException, DataNotFoundException,ObjectInUseException,
					InsufficientPrivilegeException {

		if( traceLogger.isEnabled( Level.VERBOSE ) ) {
			traceLogger.traceEnter();
		}
		
		// Only the incoming values are checked here, with the operation entry at index 3, and this
		// happens before any read or write; an empty collection skips the check entirely.
		authorizeValues(values.toArray(new RemotePrincipalAttributeValue[0]),lookupStrings[3]);
		
		// Get the previous set. 
		Filter filter = Filter.equal( lookupStrings[1], remotePrincipalAttrId.getId() );
		// Matching between old and new values below uses contains, so it relies on how
		// RemotePrincipalAttributeValue defines equality.
		Collection<RemotePrincipalAttributeValue> previousValues = access.search( filter, 0 );
		
		RemotePrincipalAttributeValue currentValue;
		for ( Iterator<RemotePrincipalAttributeValue> i = values.iterator(); i.hasNext(); ) {

			currentValue = i.next();
			// A value already stored is updated and a new one is added; for example, previous
			// {A,B} and new {B,C} gives update B, add C, then delete A in the second loop.
			if( previousValues.contains( currentValue ) ) {
				
				try {
					access.update( currentValue );
				} catch ( ConcurrentUpdateException ce ) {
					// Each store exception is rethrown as the same type, with a message key and
					// the value's id as its argument, so the caller can tell which value failed.
					throw new ConcurrentUpdateException ( ce.getMessage( ), lookupStrings[6], 
							new Object[] { currentValue.getId( ).toString( ) } );	
                } catch ( DuplicateDataException de ) {
					throw new DuplicateDataException ( de.getMessage( ), lookupStrings[7], 
							new Object[] { currentValue.getId( ).toString( ) } );	
                } catch ( InvalidArgumentException dnf ) {
					throw new InvalidArgumentException ( dnf.getMessage( ), lookupStrings[5], 
							new Object[] { currentValue.getId( ).toString( ) } );	
			    } catch ( DataNotFoundException dnf ) {
					throw new DataNotFoundException( dnf.getMessage( ), lookupStrings[2], new Object[] { currentValue.getId( ).toString( ) } );
                }
			}
			else {
				
				try {
					access.add( currentValue );
				} catch ( DuplicateDataException de ) {
					throw new DuplicateDataException( de.getMessage( ), lookupStrings[7], new Object[] { currentValue.getId( ).toString( ) } );
				} catch ( InvalidArgumentException de ) {
					throw new InvalidArgumentException( de.getMessage( ), lookupStrings[5], new Object[] { currentValue.getId( ).toString( ) } );
				}
			}
		}

		// Remove the previous values that are not in the new set.
		Iterator<RemotePrincipalAttributeValue> j = previousValues.iterator();
		// Deletion runs only after all adds and updates have finished, and it removes only the
		// previous values that are absent from the new collection.
		while ( j.hasNext( ) ) {

			RemotePrincipalAttributeValue val = j.next( );
			if ( values.contains( val ) == false ) {

				try {
				access.delete( val );
				} catch ( ObjectInUseException e ) {
					throw new ObjectInUseException( e.getMessage( ), 
							lookupStrings[4], 
							new Object[] { val.getId( ).toString( ) } );
				}
			}
		}
		if( traceLogger.isEnabled( Level.VERBOSE ) ) 
			traceLogger.traceExit( );
	}
	
	@Override
	public RemotePrincipalAttributeValue lookup( GUID remotePrincValId )
			throws InsufficientPrivilegeException, 
				DataNotFoundException {
		
		if( traceLogger.isEnabled( Level.VERBOSE ) ) {
			traceLogger.traceEnter( new Object[] { remotePrincValId } );
		}

		RemotePrincipalAttributeValue targetAttrValue = null;
		try {
			// The value is fetched before the access check, so a missing id reports
			// DataNotFoundException even to a caller who lacks read permission.
			targetAttrValue = access.lookup( remotePrincValId );
		} catch ( DataNotFoundException e ) {
			throw new DataNotFoundException( e.getMessage( ),
					lookupStrings[2] );
		}

		// The check uses the security domain of the fetched value, with the read operation entry
		// at index 8.
		authorizeValues(new RemotePrincipalAttributeValue[] { targetAttrValue }, 
				lookupStrings[8]);

		if( traceLogger.isEnabled( Level.VERBOSE ) ){
			traceLogger.traceExit( targetAttrValue );
		}

		return targetAttrValue;
	}

	@Override
	public void setSecurityDomainAdministration(
			SecurityDomainAdministration securityDomainAdministration) {
		this.securityDomainAdministration = securityDomainAdministration;
	}

	@Override
	public void setAccess( RemotePrincipalAttributeValueAccess access ) {
		this.access = access;
	}


	@Override
	public Collection<RemotePrincipalAttributeValue> search( Filter filter, int maxCount )
			throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
			DataNotFoundException, InvalidArgumentException {

		if( traceLogger.isEnabled( Level.VERBOSE ) ) {
			traceLogger.traceEnter( );
		}

		Collection<RemotePrincipalAttributeValue> remotePrincValAttrList = new ArrayList<RemotePrincipalAttributeValue>();

		// A negative maxCount returns an empty list without querying the store.
		if( maxCount < 0 ){
			return remotePrincValAttrList;
		}

		// Search the data store with the given filter
		Collection<RemotePrincipalAttributeValue> remotePrincAttrValueList = access.search( filter, maxCount );
		// If the store returns null, the caller gets an empty list instead of null.
		if( remotePrincAttrValueList == null ){
			return remotePrincValAttrList;
		}

		// Every returned value is authorized, and a single denial throws, so a caller never
		// receives a partial list.
		authorizeValues(remotePrincAttrValueList.toArray( new RemotePrincipalAttributeValue[0] ),
				lookupStrings[8]);

	

		// Truncate the search results.
		if( maxCount != 0 && maxCount < remotePrincAttrValueList.size( ) ) {

			RemotePrincipalAttributeValue[] trunArray = remotePrincAttrValueList.toArray( new RemotePrincipalAttributeValue[0] );
			remotePrincAttrValueList.clear( );
			for( int i = 0; i < maxCount; ++i ) {
				remotePrincAttrValueList.add( trunArray[i] );
			}
		}
		
		remotePrincValAttrList = remotePrincAttrValueList;
		
		if( traceLogger.isEnabled( Level.VERBOSE ) ){
			traceLogger.traceExit( );
		}
		return remotePrincValAttrList;
	}
	
	@Override
	protected String getAdminResource( ) {
		// Returns the same resource name that authorizeValues puts on each ResourceData.
		return lookupStrings[0];
	}

	@Override
	protected AuditLog getAuditLogger( ) {
		return auditLogger;
	}
	
	private void authorizeValues(RemotePrincipalAttributeValue[] remotePrincipalAttributeValues, String operationName) throws InsufficientPrivilegeException
	{

		// Null or empty input returns without calling the authorization check.
		if(remotePrincipalAttributeValues == null || remotePrincipalAttributeValues.length<=0){
			return;
		}
		// Build resource list so we can authorize in one call
		Map<GUID, ResourceData> resourceMap = new HashMap<GUID, ResourceData>(remotePrincipalAttributeValues.length);

		GUID securityDomainId;
		for (RemotePrincipalAttributeValue remotePrincipalAttributeValue : remotePrincipalAttributeValues) {

			securityDomainId = remotePrincipalAttributeValue.getSecurityDomainId();
			if (resourceMap.containsKey(securityDomainId) == false)
			{
				ResourceData resourceData = new ResourceData();
				resourceData.setAdminResource(lookupStrings[0]);
				resourceData.setSecurityDomain(remotePrincipalAttributeValue.getSecurityDomainId());
				resourceMap.put(securityDomainId, resourceData);
			}
		}

		ResourceData[] resourceDataList = resourceMap.values().toArray(new ResourceData[resourceMap.values().size()]);

		boolean authorized = authorization.checkAccess(operationName, resourceDataList);
		if(false == authorized)
		{

			// auditDenied always throws, so a denial ends the calling operation at this point.
			auditDenied((DomainObjectDetails)null,operationName);
		}
	}

	private void auditDenied(DomainObjectDetails objectDetails, String action ) throws InsufficientPrivilegeException
	{
		AdminActionKey task;
		// compareTo equal to 0 acts as string equality here. The operation name picks the matching
		// create, delete, update or read audit action, and any other name falls back to the
		// generic insufficient-privilege action.
		if( action.compareTo( lookupStrings[13] ) == 0 ) {
			task = AMAdminActionKey.REMOTE_PRINCIPAL_ATTR_VALUE_CREATE;
		}
		else if( action.compareTo( lookupStrings[12] ) == 0 ) {
			task = AMAdminActionKey.REMOTE_PRINCIPAL_ATTR_VALUE_DELETE;
		}
		else if( action.compareTo( lookupStrings[9] ) == 0 ) {
			task = AMAdminActionKey.REMOTE_PRINCIPAL_ATTR_VALUE_UPDATE;
		}
		else if( action.compareTo( lookupStrings[8] ) == 0 ) {
			task = AMAdminActionKey.REMOTE_PRINCIPAL_ATTR_VALUE_READ;
		}
		else {
			task = AMAdminActionKey.INSUFFICIENT_PRIVILEGE;
		}
		String principal = getPrincipalInSession();
		// The event is logged as a failure with null object details; the session principal appears
		// only as the exception's message argument.
		auditLogger.logAdminEvent(task, Result.FAIL, 
				ReasonKey.INSUFFICIENT_PRIVILEGE, objectDetails, null);

		throw new InsufficientPrivilegeException( lookupStrings[10], lookupStrings[11],
				new Object[] { principal } );
	}



	public static int flagState = 0;
	/**
	 * Each entry is produced when the class loads, by passing a literal through toCharBuffer and
	 * then decrypt.
	 */
	private static final String lookupStrings[] = 
	        {
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer("")),
			    decrypt(toCharBuffer(""))
			    
			};
	
	/**
	 * Each char is XORed with a key that cycles every five positions, so index 5 uses the same key
	 * as index 0. The array is changed in place, and the result is interned.
	 */
	private static String decrypt(char[] input) {
		int encryptInt = 0;
		int length = input.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
				case 0:
					encryptInt = 0x69;
					break;
				case 1:
					encryptInt = 0x7b;
					break;
				case 2:
					encryptInt = 0x08;
					break;
				case 3:
					encryptInt = 0x40;
					break;
				default:
					encryptInt = 0x12;
					break;
			}
			input[i] = (char) (input[i] ^ encryptInt);
		}
		return new String(input).intern();
	}
	/**
	 * An array of two or more chars is returned unchanged; a one-char array has its first char
	 * XORed with 0x12 before decrypt applies its own key.
	 */
	private static char[] toCharBuffer(String id) {
		char[] value = id.toCharArray();
		if (value.length < 2) {
			value[0] = (char) (value[0] ^ 0x12);
		}
		return value;
	}	
}
