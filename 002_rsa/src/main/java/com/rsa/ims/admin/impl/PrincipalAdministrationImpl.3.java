/*
 * Administers principals: update applies a non-empty array of named modifications to one
 * principal, and the lookup methods and private helpers resolve principals, DN identifiers and
 * intrinsic attribute mappings. Update loads the principal and optionally validates the
 * modifications. It registers a DN-addressed principal that has never been updated, then walks
 * each modification, checking authorization as it goes. Each modification is either applied
 * directly to the principal's fields (keys in DATA_ATTRS_MAP) or sorted into intrinsic, core or
 * custom lists. The principal's data record is written through the SQL access object with the
 * intrinsic list, then core and custom lists go to the SQL or LDAP back end chosen by the identity
 * source. An event is then broadcast and the change audited; the two static collections are shared
 * by every instance.
 */
package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrincipalAdministrationImpl implements PrincipalAdministration {

	/**
	 * Modification names in this set are rejected by update with
	 * PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE before any other handling of the
	 * modification.
	 */
	private static final Set<String> READ_ONLY_SET = new HashSet<String>();
	/**
	 * Maps a modification name to a Principal setter; these keys change the principal object
	 * itself and reach storage only through updatePrincipalData, never through the back-end
	 * modification lists.
	 */
	private static final Map<String, Method> DATA_ATTRS_MAP = new HashMap<String, Method>();
	private SecurityDomainAdministration securityDomainAdmin;
	private AttributeDefinitionAdministration attributeDefAdmin;
	private Publisher publisher;
	/**
	 * Receives the merged core and custom modifications for identity sources that are not SQL.
	 */
	private PrincipalAccess principalLDAPDAO;
	/**
	 * Holds the principal data records searched by getIMSGUID and written by update, and also
	 * serves as the back end for SQL identity sources.
	 */
	private SystemISPrincipalAccess principalSQLDAO;
	private IdentitySourceAdministration idsrcAdmin;
	private AuthenticatorAdministration authnAdmin;
	private KeyManager keyManager;
	private PasswordHandler passwordHandler;

	private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);

	/**
	 * Used only when a SECURITY_QUES_ANSWERS modification carries values.
	 */
	private SecurityQuestionsHelper securityQuestionsHelper = null;
	
	
	/**
	 * Modifications are changed in place (setName, setValue), so the caller's array holds back-end
	 * names and hashed passwords afterwards; rowVersion is copied onto the principal just before
	 * its data record is written, and skipValidation true bypasses only the required-attribute
	 * checks.
	 */
	public void update(GUID identitySourceGuid, long rowVersion, GUID principalGuid,
			Modification[] modifications, boolean skipValidation) 
	throws InsufficientPrivilegeException, DataNotFoundException, 
	InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException {	

		// A null array fails here with a NullPointerException instead.
		if(modifications.length < 1) {
			throw new InvalidArgumentException("Principal update requires a non-empty modset",
					"PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET");
		}

		// The unchecked lookup is used because authorization is checked per modification in the
		// loop below, against the attributes seen so far.
		Principal principal = this.trustedLookup(identitySourceGuid,
				principalGuid);

		// flushEntry is called on the principal's id here and again after all writes, with the id
		// that results from any registration.
		this.flushEntry(principal.getGuid().getId());

		// Core and custom lists go to the identity source's back end, while intrinsic ones go with
		// the principal data record.
		List<Modification> coreMods = new ArrayList<Modification>();
		List<Modification> customMods = new ArrayList<Modification>();
		List<Modification> intrinsicMods = new ArrayList<Modification>();

		// Collects the GUIDs of custom attributes as they are sorted, so each later authorization
		// check covers every custom attribute met so far.
		ArrayList<GUID> attributeGuids = new ArrayList<GUID>();

		// Set by the first PASSWORD modification and never reset, so every later modification in
		// the same array takes the password authorization path.
		boolean passwordChanged = false;
		boolean setPasswordToNotAuthenticate = false;
		
		// Runtime-only identity sources are refused before any validation or registration work.
		IdentitySource identitySource = idsrcAdmin.trustedLookup(identitySourceGuid);
		if( identitySource.isRuntimeOnly() )
			throw new InvalidArgumentException("The specified identity source is runtime only : " 
					+ identitySourceGuid.getId(), "IDENTITY_SOURCE_IS_RTONLY");

		//Attribute Validation Code
		if( skipValidation == false ) {
			// Required attributes are taken from the principal's own identity source rather than
			// the one passed in.
			final String[] requiredCoreAttributes = principalSQLDAO.getRequiredAttributes(principal.getIdentitySource());
			validateAttributes( modifications,requiredCoreAttributes);
			validateAttributesForUpdate( modifications,principal,identitySource,requiredCoreAttributes );  	 
		}

		// A principal that has never been updated and is addressed by DN is registered first.
		if(principal.getLastUpdatedOn() == null  && principalGuid instanceof DNGUID) {
			try {

				// A non-null result means the normalized DN is already mapped to a principal in
				// this source.
				if( getIMSGUID( identitySourceGuid,principalGuid) != null) {
					throw new InvalidArgumentException("Error during update principal: register failed principal DN / identity source combination already exists.",
							"PRINCIPAL_UPDATE_REGISTER_FAILED",
							principal.getGuid());
				}		

				// Registration yields a new GUID, and the principal is reloaded under it so the
				// rest of the update works on the registered record.
				principal = this.trustedLookup( identitySourceGuid,
						this.trustedRegister(identitySource.getSecurityDomainGuid(),
								identitySourceGuid, 
								principalGuid) );

				// Reassigned so the audit records, the final flushEntry and the event details use
				// the registered GUID, not the DN.
				principalGuid = principal.getGuid();

			} catch(InvalidArgumentException e ) {

				// Every InvalidArgumentException from this block, including the duplicate check
				// just above, leaves with the same PRINCIPAL_UPDATE_REGISTER_FAILED code and the
				// original message appended.
				throw new InvalidArgumentException("Error during update principal: register principal failed with InvalidArgumentException. " + e.getLocalizedMessage(),
						"PRINCIPAL_UPDATE_REGISTER_FAILED",
						principal.getGuid());
			}
		}


		//Change Log Code
		StringBuilder logString = new StringBuilder();

		//iterate over mods
		for(Modification mod : modifications) {

			// The name is read once; later steps may rename the modification, but all branching
			// below uses this original key.
			String key = mod.getName();
			// Reject changes to read only attributes.
			if ( READ_ONLY_SET.contains( key ) )
			{
				throw new InvalidArgumentException
				(
						"Can't change read only attributes:" + key,
						"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE",
						key
						);
			}

			// Changing the owner requires the UPDATE right on both the principal as it would be
			// under the new domain and as it is now.
			if ( "OWNER_ID".equals( key ) ) 
			{
				IMSGUID newSecurityDomainId = new IMSGUID( (String) mod.getValues()[ 0 ] );

				//check they are not setting the owner as the current owner of the Principal
				if(principal.getSecurityDomain().equals( newSecurityDomainId ) ) {
					// Moving a principal to the domain it already belongs to is refused.
					throw new InvalidArgumentException("Target domain is same as the source domain",
							"PRINCIPAL_TRANSFER_SAME_OWNER",
							"new domain owner cannot be original owner:" + key);
				}

				//get the root security domain
				GUID securityDomainRootGuid = securityDomainAdmin.
				getSecurityDomainRootId( newSecurityDomainId );

				//the new security domain must belong to the same identity source
				if( ! identitySource.getSecurityDomainGuid().equals( securityDomainRootGuid ) ) {
					throw new InvalidArgumentException( "PRINCIPAL_BAD_PARENT", newSecurityDomainId.getId() );
				}

				// A clone carries the new domain for the first check, so the principal itself is
				// not changed before authorization succeeds.
				Principal modifiedPrincipal = (Principal) principal.clone();
				modifiedPrincipal.setSecurityDomain( newSecurityDomainId );
				authzCheck(modifiedPrincipal, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

				authzCheck(principal, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);
			}

			// This branch takes ENABLE_FLAG only under native enablement; without it the flag
			// falls through to the data-field handling below.
			if( key.equals("ENABLE_FLAG") &&  identitySource.isNativeEnable() ) {
				// With native enablement the flag goes to the back end as a core modification.
				mod.setName("enabledFlag");
				coreMods.add(mod);	
				// The common authorization step further down sits in the else branch, so this
				// lockout check is the only one for a native ENABLE_FLAG.
				authzCheckLockout(principal, "UPDATE", 
						AdminActionKey.UPDATE_PRINCIPAL, 
						attributeGuids);
			}
			else {
				// Keys found here change fields on the principal object; every other key becomes
				// an intrinsic, core or custom modification.
				if( DATA_ATTRS_MAP.containsKey(key) ) {

					Object[] values = mod.getValues();
					// Only false is accepted: it clears the lockout, resets the failure count to
					// zero and sets the lockout expiry to the current time.
					if ( key.equals("LOCKOUT_FLAG") ) {
						if ( values[0].equals(Boolean.TRUE) )
							throw new InvalidArgumentException( "Only the system can lockout principals.",
							"PRINCIPAL_CANT_LOCK_BY_UPDATE" );
						principal.setLockoutFlag( false );
						principal.setFailPasswordCount(0);
						principal.setExpireLockoutDate( new Date() );
					} else if ( key.equals("EMERGENCY_LOCKOUT_FLAG") ) {
						if ( values[0].equals(Boolean.TRUE) )
							throw new InvalidArgumentException( "Only the system can set emergency lockout.",
							"PRINCIPAL_CANT_LOCK_BY_UPDATE" );
						principal.setEmergencyLockoutFlag( false );
						principal.setFailEmergencyCount(0);
						principal.setExpireEmergencyLockoutDate( new Date() );
					}else if ( key.equals("ENABLE_FLAG") ) {
						// Records the value before the change, for example "ENABLE_FLAG=true,"
						// when an enabled principal is being disabled; the text is passed to the
						// final audit entry.
						logString.append(  "ENABLE_FLAG".toString() );
						logString.append( "=" );
						logString.append( principal.isEnabled() );
						logString.append( "," );
						principal.setEnabled( ((Boolean) values[0]).booleanValue() );
					} else if ( key.equals("OWNER_ID") ) {
						principal.setSecurityDomain( new IMSGUID( (String) values[0] ) );
					} else if ( key.equals("AUTHENTICATOR_BIT_FLAGS") ) {
						// Operation 1 adds the given bits, operation 3 removes them, anything else replaces the set.
						AuthenticatorBitSet oldAuthenticatorBitSet = principal.getAuthenticators();
						AuthenticatorBitSet newAuthenticatorBitSet = (AuthenticatorBitSet)values[0];
						AuthenticatorBitSet authenticatorBitSet = newAuthenticatorBitSet;
						// With current bits {0,2}, operation 1 with {1} gives {0,1,2}, operation 3
						// with {2} gives {0}, and any other operation with {1} gives {1}.
						switch( mod.getOperation() ) {
						case 1:
							authenticatorBitSet = oldAuthenticatorBitSet.OR( newAuthenticatorBitSet );
							break;

						case 3:
							authenticatorBitSet =  oldAuthenticatorBitSet.ANDNOT( newAuthenticatorBitSet );
							break;
						}

						principal.setAuthenticators( authenticatorBitSet );
					} else if ( key.equals("PROXIED_AUTHENTICATORS") ) {
						AuthenticatorBitSet oldAuthenticatorBitSet = principal.getAuthenticators();
						AuthenticatorBitSet newProxiedAuthenticatorBitSet = (AuthenticatorBitSet) values[0];
						// The native mask is stripped from the supplied set in every case, so a
						// caller cannot set or clear native bits through this key.
						AuthenticatorBitSet proxiedAuthenticatorMask = getNativeAuthenticatorMask();

						// Native authenticators are never taken from the proxied set.
						AuthenticatorBitSet newAuthenticatorBitSet = newProxiedAuthenticatorBitSet.ANDNOT( proxiedAuthenticatorMask );
						switch ( mod.getOperation() ) {
						case 1:
							newAuthenticatorBitSet = 
								oldAuthenticatorBitSet.OR( newProxiedAuthenticatorBitSet.ANDNOT( proxiedAuthenticatorMask ) );
							break;

						case 3:
							newAuthenticatorBitSet =
								oldAuthenticatorBitSet.ANDNOT( newProxiedAuthenticatorBitSet.ANDNOT( proxiedAuthenticatorMask ) );
							break;

						// With mask {0}, current {0,3} and supplied {0,5}: {0,5} minus the mask is
						// {5}, and the current native bit {0} is kept, giving {0,5}.
						default:
							// Retain the principal's current native authenticator flags.
							newAuthenticatorBitSet = newAuthenticatorBitSet.OR
							(
									oldAuthenticatorBitSet.AND( proxiedAuthenticatorMask )
							);
							break;
						}

						principal.setAuthenticators( newAuthenticatorBitSet );
					} 
					else if ( key.equals("SECURITY_QUES_ANSWERS") ) {
						// Null values leave the stored answers unchanged, and the authenticator
						// bit below is still toggled.
						if (values != null) {						
							// Normalize, encrypt, and encode the security question answers ...
							Map secQuestionsAnswers = NameValuePair.toMap((NameValuePair[])(NameValuePair[])values[0]);
							principal.setSecurityQuestionsAnswers
							(
									securityQuestionsHelper.normalizeEncryptAndEncode( secQuestionsAnswers )
							);
						}

						// Operation 1 enables the security questions authenticator (bit 4), operation 3 clears it.
						AuthenticatorBitSet authenticators = principal.getAuthenticators();
						// Any operation other than 1 or 3 throws an unchecked
						// IllegalArgumentException, which the declared exceptions do not cover.
						if ( mod.getOperation() ==  1 )
							authenticators.set( 4 );
						else if ( mod.getOperation() ==  3 )
							authenticators.clear( 4 );
						else
							throw new IllegalArgumentException( "Illegal modification operation specified." );

						principal.setAuthenticators( authenticators );
					} else {
						// The values array is passed as the setter's argument list, so its length
						// must match the setter's parameter count; null values become one null
						// argument.
						Method m = (Method)DATA_ATTRS_MAP.get( key );

						try {

							// Any failure of the invoke is written to the system audit log as
							// UNEXPECTED_EXCEPTION and then rethrown as InvalidArgumentException.
							if(values != null )
								m.invoke( principal, values );
							else
								m.invoke( principal, new Object[1] );

						} catch (InvocationTargetException e ) {
							this.auditLog.logSystemEvent
							(SystemActionKey.UPDATE_PRINCIPAL, 
									Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, 
									e,
									identitySourceGuid.getId(), principalGuid.getId()	);
							throw new InvalidArgumentException("Unexpected InvocationTargetException exception during method.invoke()", 
									m.toString() + values.toString(),e);
						}    
						catch (Exception e) {
							this.auditLog.logSystemEvent
							(SystemActionKey.UPDATE_PRINCIPAL, 
									Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
									identitySourceGuid.getId(), principalGuid.getId()	);
							throw new InvalidArgumentException("Unexpected update exception during method.invoke()",
									m.toString() + values.toString(),e);
						}
					}
				}

				else {
					// Password handling only prepares the value; the modification is still sorted
					// into a list by the intrinsic and attribute-definition steps that follow.
					if( "PASSWORD".equals(key) ) {

						passwordChanged = true;

						// The plaintext is kept before the SQL branch replaces the modification's
						// value with a hash, because the password history needs it.
						String plaintextPassword = (String)mod.getValue();
						// A null password is allowed only for internal identity sources and leads
						// to the default authenticator being cleared after the loop.
						if( mod.getValue() == null) {
							if( ! identitySource.isInternal() ) {
								throw new InvalidArgumentException("No password was specified when adding user to external identity source: " + 
										identitySourceGuid,
										"PRINCIPAL_BAD_LDAP_PASSWORD");
							}

							setPasswordToNotAuthenticate = true;
						} else if ( identitySource.isSQL() ) {

							// The salt of the current stored password is reused when there is one;
							// otherwise a null salt is passed to the hash.
							byte b[] = null;
							if ( principal.getPassword() != null )
								b = passwordHandler.getAlgorithmAndPassword( principal.getPassword() ).getSalt(); 

							// The hash, computed with the SSHA256 scheme and the key manager,
							// replaces the plaintext, so only the hash is sent to the SQL back
							// end.
							mod.setValue( passwordHandler.hashPassword
									( 
											(String)mod.getValue(), 
											b, 
											"SSHA256",
											keyManager
									) 
							);
						}

						// The history receives the new plaintext and the principal's current
						// stored password, before the principal's password field is changed.
						if( (String)mod.getValue() != null)
							updatePasswordHistory(identitySource, principal, plaintextPassword, principal.getPassword());
					}//end if

					// The intrinsic map is rebuilt for each non-data modification; a matching key
					// is renamed to the internal identity source's mapped name.
					Map<String, String> intrinsicAttrs = this.getIntrinsicMap(); 
					if(intrinsicAttrs.containsKey(key)) {		
						mod.setName(intrinsicAttrs.get(key));	
						intrinsicMods.add(mod);	
					} else {


						// The attribute definition decides the list: read-only or external
						// attributes are refused, and the rest are renamed through the identity
						// source's principal mappings.
						AttributeDefinition attr =  attributeDefAdmin.trustedLookup(identitySourceGuid, "PRINCIPAL", (String)key);

						if(attr.isReadOnly() || attr.isExternalAttribute()) {
							throw new InvalidArgumentException("Can't change read-only or external attribute:" + key,
									"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE",
									key);
						}

						//override Modification Name with DN Field Name
						mod.setName((String)identitySource.getPrincipalMappings().get(attr.getName()));

						// Core attributes go in the core list; others are custom, and their GUIDs
						// are added for the authorization checks.
						if(attr.isCoreAttribute()) {
							coreMods.add(mod);
						} else {
							attributeGuids.add(attr.getGuid());
							customMods.add(mod);
						}
					}
				}

				// The authorization call is chosen per modification: password keys, or any key
				// after a password change, use the password check.
				if( passwordChanged || "CHANGE_PASSWORD_FLAG".equals(key) )
					authzCheckPassword(principal, "UPDATE", 
							AdminActionKey.UPDATE_PRINCIPAL, 
							attributeGuids);
				else 	 {	 	
					// Lockout-related keys use the lockout check, and every other key uses the
					// general UPDATE check.
					if( "ENABLE_FLAG".equals(key) || "LOCKOUT_FLAG".equals(key) || "EMERGENCY_LOCKOUT_FLAG".equals(key) ) 
						authzCheckLockout(principal, "UPDATE", 
								AdminActionKey.UPDATE_PRINCIPAL, 
								attributeGuids);
					else
						authzCheck(principal, "UPDATE", 
								AdminActionKey.UPDATE_PRINCIPAL, 
								attributeGuids);
				}	
				// The login UID is also sent to the back end as a core modification.
				if( "LOGINUID".equals(key) ) {

					// LOGINUID is checked for read-only or external status again, renamed through
					// the principal mappings and added to the core list.
					AttributeDefinition attr =  attributeDefAdmin.trustedLookup(identitySourceGuid, "PRINCIPAL", (String)key);

					if(attr.isReadOnly() || attr.isExternalAttribute()) {
						throw new InvalidArgumentException("Can't change read-only or external attribute:" + key,
								"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE",
								key);
					}

					//override Modification Name with DN Field Name
					mod.setName((String)identitySource.getPrincipalMappings().get(attr.getName()));

					// The core list then holds the renamed LOGINUID modification for the back end.
					coreMods.add(mod);
				}
			}	
		}

		//fix up data attrs for password change
		if( passwordChanged ) {
			// Any password change also unlocks the principal: the failure count goes to zero and
			// the failure and lockout-expiry dates are cleared.
			principal.setChangePasswordDate(new Date());
			//unlock them
			principal.setLockoutFlag(false);
			principal.setFailPasswordCount(0);
			principal.setFailPasswordDate(null);
			principal.setExpireLockoutDate( null );
			AuthenticatorBitSet authBitSet = principal.getAuthenticators(); 

			// The default authenticator bit is cleared when a null password was given and set
			// otherwise.
			if ( setPasswordToNotAuthenticate )
				// If a password is not set for an authenticator, clear it from
				// the list of enabled authenticators.
				authBitSet.clear( authnAdmin.trustedGetDefaultAuthenticator( identitySource ).getIndex() );
			else 
				// If a password value is specified during an update operation, 
				// enable the default authenticator.
				authBitSet.set( authnAdmin.trustedGetDefaultAuthenticator( identitySource ).getIndex() );

			principal.setAuthenticators( authBitSet );
		}

		// The principal's update stamps and the caller's rowVersion are set only after every
		// modification has passed its checks.
		principal.setLastUpdatedOn(new Date());
		principal.setLastUpdatedBy(getAdminName());   
		principal.setRowVersion(rowVersion);
		Modification[] intrinsicModsArr = null;


		// The intrinsic array stays null when there are no intrinsic modifications.
		if(!intrinsicMods.isEmpty() ) {
			intrinsicModsArr =  
				new Modification[intrinsicMods.size()];

			intrinsicModsArr =  
				(Modification[])intrinsicMods.toArray(intrinsicModsArr);

		}

		// The principal data record is written before the back-end calls below, and it carries any
		// data-field and intrinsic changes.
		principalSQLDAO.updatePrincipalData((PrincipalDataAccessDTO)convertToDataAccessDTO( principal ),
				intrinsicModsArr );

		// Core and custom modifications go to the identity source's back end.
		if(!coreMods.isEmpty() || !customMods.isEmpty() ) {

			// SQL back ends get separate core and custom arrays, each null when that list is
			// empty.
			if( identitySource.isSQL() ) {

				Modification [] coreModsArr = null;
				Modification [] customModsArr = null;


				if(!coreMods.isEmpty() ) {
					coreModsArr =  
						new Modification[coreMods.size()];

					coreModsArr =  
						(Modification[])coreMods.toArray(coreModsArr);

				}

				if(!customMods.isEmpty() ) {
					customModsArr =  
						new Modification[customMods.size()];

					customModsArr =  
						(Modification[])customMods.toArray(customModsArr);

				}

				principalSQLDAO.updatePrincipal(identitySource, 
						new IMSGUID(principal.getIdentitySourceKey()), 
						coreModsArr,
						customModsArr);     	
			} else {
				// Other back ends get one merged array; the enclosing check guarantees it is
				// non-empty.
				coreMods.addAll(customMods);	
				Modification[] allModsArr = new Modification[coreMods.size()];		

				if(coreMods.size() > 0  )
					coreMods.toArray(allModsArr);

				principalLDAPDAO.updatePrincipal(identitySource, 
						new IMSGUID(principal.getIdentitySourceKey()), 
						allModsArr); 	


			}	
		}			

		// A failure to publish the event is recorded in the system audit log but not rethrown, so
		// the update still completes.
		try {
			DomainObjectEvent event = new DomainObjectEvent( 
					(byte) 12, 
					"Principal", 
					principal.getGuid().getId(), 
					System.currentTimeMillis() );
			publisher.broadcast(event);
		}catch(PublicationException pe) {

			// Logged with the principal GUID after any registration, so audit entries match the
			// stored record.
			this.auditLog.logSystemEvent
			(SystemActionKey.UPDATE_PRINCIPAL, 
					Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, 
					pe,
					identitySourceGuid.getId(), principalGuid.getId()	);

		}

		// Uses principalGuid, which after registration is the registered GUID rather than the DN
		// passed in.
		this.flushEntry(principalGuid.getId());

		// Detail text is present only when a data-field ENABLE_FLAG change was recorded above.
		if ( logString != null && logString.length() != 0 )
			this.auditLog( principal, AdminActionKey.UPDATE_PRINCIPAL, logString.toString() );
		else
			this.auditLog( principal, AdminActionKey.UPDATE_PRINCIPAL );
	}

	/**
	 * Passing a null identity source makes the lookup use the principal's own identity source for
	 * attribute filtering.
	 */
	public Principal lookup(GUID principalGuid) 
	throws InsufficientPrivilegeException, DataNotFoundException {
		return this.lookup(null, principalGuid);
	}

	/**
	 * Unlike trustedLookup, this checks the READ right and then returns the principal filtered by
	 * the visible attributes of the identity source.
	 */
	public Principal lookup(GUID identitySourceGuid, GUID principalGuid)
	throws InsufficientPrivilegeException, DataNotFoundException {

		Principal principal = this.trustedLookup(identitySourceGuid, 
				principalGuid);

		this.authzCheck(principal, "READ", AdminActionKey.READ_PRINCIPAL);

		// A given identity source takes precedence for filtering; otherwise the principal's own
		// source is used.
		GUID idsrcForFiltering = principal.getIdentitySource();		
		if( identitySourceGuid != null )
			idsrcForFiltering = identitySourceGuid;

		return this.filterVisibleAttr(principal, 
				idsrcAdmin.lookup(idsrcForFiltering));

	}

	/**
	 * Performs no authorization check and resolves with no identity source.
	 */
	public Principal trustedLookup(GUID principalGuid) 
	throws DataNotFoundException {
		return this.trustedLookup(null, principalGuid);
	}

	/**
	 * Turns a DN-based identifier into the stored principal GUID, or returns null when none is
	 * found; other identifiers are returned unchanged.
	 */
	private GUID getIMSGUID(GUID identitySourceGuid, GUID dnGuid)	throws DataNotFoundException {

		if( ! (dnGuid instanceof DNGUID) )
			return dnGuid;

		// Normalization lets differently written forms of the same DN match the stored
		// IDENTITY_SRC_KEY.
		String dnID = DNGUID.normalize(dnGuid.getId());

		// Without an identity source every stored record is searched, up to ten results, and a
		// GUID is returned only when exactly one record matches.
		if( identitySourceGuid == null ) {

			//check all identity sources...
			List<PrincipalDataAccessDTO> queryResult = 
				principalSQLDAO.searchPrincipalData(Filter.equal("IDENTITY_SRC_KEY",
						dnID ),
						10,
						null);	

			if( queryResult.size() == 1 )
				return  queryResult.get(0).getGuid();
			else
				return null;
		}

		//get identity source
		IdentitySource identitySource = 
			idsrcAdmin.trustedLookup(identitySourceGuid);

		// Starts empty so the runtime branch can build the OR filter one referral at a time.
		Filter idSrcFilter = Filter.empty();

		//build up or'd filter of recent referrals or just the identity source
		if( ! identitySource.isRuntimeOnly() ) { 

			// A source that is not runtime-only is matched by its own id alone.
			idSrcFilter = Filter.equal("IDENTITY_SRC_ID",identitySourceGuid.getId());		

		} else {

			//get the RT Identity Sources 
			try {
				// For a runtime-only source, the records of each referred identity source are
				// searched; if the referral lookup throws, the filter built so far is used.
				GUID [] idsrcGuids = idsrcAdmin.getRTIdentitySourceReferrals(identitySourceGuid);
				for(int iIdx = 0; iIdx < idsrcGuids.length;++iIdx) {
					idSrcFilter = Filter.or(idSrcFilter,
							Filter.equal("IDENTITY_SRC_ID",idsrcGuids[iIdx].getId()));	
				}
			} catch(InvalidArgumentException iae) {
				// Search with the filter built so far.
			}
		}

		//build up dnGuid filter
		Filter normalizedDNFilter = Filter.equal("IDENTITY_SRC_KEY", dnID );
		// The record must match both the identity-source condition and the normalized DN.
		Filter rtFilter =  Filter.and(idSrcFilter,normalizedDNFilter); 

		//search the db with the composite filter
		List<PrincipalDataAccessDTO> queryResult = principalSQLDAO.searchPrincipalData(rtFilter, 2, null);

		// At most two records are fetched, and the first match is returned.
		if( queryResult.size() > 0 ) {

			return  queryResult.get(0).getGuid();
		}

		return null;

	}

	/**
	 * Delegates with two fixed flags and performs no authorization check.
	 */
	public Principal trustedLookup(GUID identitySourceGuid,GUID principalGuid)
	throws DataNotFoundException {
		return this.trustedLookup(identitySourceGuid, 
				principalGuid, false, true);
	}

	/**
	 * Only LDAP identity sources mark the principal as external and copy its native enablement and
	 * expiration date; other sources leave the principal unchanged.
	 */
	private void setupExternalAccountStatus( Principal principal, IdentitySource identitySource,
			PrincipalAccessDTO principalDAO ) {
		if ( identitySource.isLDAP() ) {
			principal.setExternalAccount( true );
			// The principal's account state from the external identity source is represented in
			// the PrincipalDAO object. We set the accountInactivatedExternally attribute to true if
			// the account is not enabled.
			principal.setAccountInactivatedExternally( !principalDAO.isNativeEnabled() );

			// Retrieve the external identity source account's expiration date and prepare to
			// return it in the Principal object so that it is reported back to the client.
			principal.setNativeExpirationDate( principalDAO.getNativeExpirationDate() );
		}
	}

	/**
	 * Returns the internal identity source's principal mappings limited to intrinsic attributes
	 * that have a mapping for that source, keyed by attribute name.
	 */
	private Map<String, String> getIntrinsicMap() 
	throws DataNotFoundException {

		// Stays null when the internal identity source has no principal mappings.
		Map<String, String> intrinsicMap = null;
		IdentitySource rtIdentitySource = idsrcAdmin.trustedGetInternalIdentitySource();
		if(rtIdentitySource.getPrincipalMappings() != null) {
			Map principalMap = 
				rtIdentitySource.getPrincipalMappings(); 

			AttributeDefinition[] intrinsicAttrDefs =
				attributeDefAdmin.trustedGetIntrinsicAttributes(
						rtIdentitySource.getSecurityDomainGuid());

			Map<String, Object> attrMaps = 
				new HashMap<String, Object>(intrinsicAttrDefs.length);

			// An attribute whose mappings lack the internal source's GUID gets a null entry and is
			// dropped by the filter below.
			for( AttributeDefinition attrDef : intrinsicAttrDefs) {
				attrMaps.put(attrDef.getName(),  
						attributeDefAdmin.trustedGetMappings(attrDef.getGuid()).
						get(rtIdentitySource.getGuid()));
			}

			Iterator principalIter = 
				principalMap.entrySet().iterator();

			// For example, mappings {a=colA, b=colB} where only a is intrinsic with a mapping give
			// {a=colA}.
			intrinsicMap = new HashMap<String, String>(10);

			while(principalIter.hasNext()) {
				Map.Entry me = (Map.Entry)principalIter.next();
				if(attrMaps.get(me.getKey()) != null)
					intrinsicMap.put((String)me.getKey(), (String)me.getValue());
			}
		}

		return intrinsicMap;
	}
}
