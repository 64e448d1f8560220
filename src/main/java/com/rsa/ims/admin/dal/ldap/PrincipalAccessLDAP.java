/*
 * Creates, updates, deletes, looks up and searches principal (user) entries in an LDAP directory
 * for one identity source. It translates the source's logical attribute mappings and account flags
 * into the physical attributes of Active Directory, ADAM, Sun ONE or OpenLDAP. Writes take a write
 * connection from getUserConnection(source, true) and report a read-only directory as
 * InvalidArgumentException; reads ask for a read connection. addPrincipal returns a DNGUID built
 * from the new entry's DN, and update, delete and lookup parse the GUID's id back into a Name.
 * Enable and lockout flags are written only after the current state is read through a private
 * get...AttrVal helper on its own context, and on AD addPrincipal reaches this path by calling
 * updatePrincipal once the entry exists. Search setup and result loading go to the injected
 * PrincipalAccessHelper, so setPrincipalAccessHelper must be called before any search, lookup or
 * AD flag update.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Class to provide access methods to a principal datastore configured in LDAP.
 *
 */
public class PrincipalAccessLDAP extends BaseAccessLDAP implements PrincipalAccess {

	/**
	 * Name of the multi-valued attribute holding an entry's object classes; addPrincipal fills it
	 * from the configured comma list and checkPrincipalObjectClass reads it back.
	 */
	private static final String PRINCIPAL_OC_ATTR = "objectclass";

	// Bit of the AD attribute userAccountControl that marks an account as disabled.
	private static final int AD_USER_ACCOUNT_CONTROL_DISABLE_VAL = 0x0002;
	// Bit of the AD account control value that marks an account as locked out.
	private static final int AD_USER_ACCOUNT_CONTROL_LOCKOUT_VAL = 0x0010;

    /**
     * Value written to pwdAccountLockedTime when an OpenLDAP principal with native lockout is
     * locked; unlocking removes the attribute instead.
     */
    private static final String OPENLDAP_PASSWORD_LOCKOUT_VAL = "000001010000Z"; 
	/**
	 * Byte values sent for Boolean extended-attribute values on AD sources (TRUE uses this array,
	 * anything else uses byteArrayFalse), both in addPrincipal and in updatePrincipal's generic
	 * branch.
	 */
	private static byte[] byteArrayTrue = new byte[] {84 /*T*/,82/*R*/,85/*U*/,69/*E*/};
	private static byte[] byteArrayFalse = new byte[] {70 /*F*/,65/*A*/,76/*L*/,83/*S*/,69/*E*/};

	/**
	 * Injected collaborator that builds search controls, runs searches, loads lookup results and
	 * decodes AD control bits; it is null until setPrincipalAccessHelper is called.
	 */
	private  PrincipalAccessHelper principalAccessHelper;
	
	/**
	 * Returns "" at once unless the message contains CONSTRAINT_ATT_TYPE. Otherwise it splits the
	 * message on whitespace and returns the first token that wholly matches "(" + at least one
	 * char + "):len", stripped of the leading "(" and everything from "):len" on. For example, the
	 * token "(sAMAccountName):len" yields "sAMAccountName". If no token matches, the result is "".
	 * analyzeNamingException maps the result to a logical name.
	 */
	public static String getAttrPhysicalNameInADErrorMsg(String adErrorMessage ) {
		/**
		 * Retrieve physical attribute name from the AD error message
		 * <p>
		 *  This method parses AD error message, and returns the attribute name in the error message<br>
		 *  @param adErrorMessage AD error message.<br>
		 *  @return	Physical attribute name
		 */
		String attrConstraintFlag = "CONSTRAINT_ATT_TYPE";
		String  endPattern = "):len";
		// Builds the regex \(.*.\):len. Because matches() is used below, the whole token must
		// start with "(", so substring(1, ...) drops exactly that parenthesis.
		String attrPattern = "\\(.*.\\"+endPattern;
		if( adErrorMessage.indexOf(attrConstraintFlag ) == -1) {
			return "";
		}
		Pattern pat = Pattern.compile(attrPattern ,Pattern.CASE_INSENSITIVE);
		Matcher matcher = null;

		String wordInString = null;
		// The default StringTokenizer delimiters are whitespace, so an attribute name is found
		// only if it sits in a token with no spaces inside the parentheses.
		StringTokenizer parser = new StringTokenizer(adErrorMessage);
		while(parser.hasMoreTokens()) {

			wordInString = parser.nextToken();
			
			matcher = pat.matcher(wordInString);
			
			if (matcher.matches()  ) {
			
				return wordInString.substring(1,wordInString.indexOf(endPattern));
			}
		}

		return "";
	}

	/**
	 * Builds a BasicAttributes set from the DTO and the identity source's configuration, derives
	 * the DN from the configured RDN attribute and base DN, and creates the entry with
	 * createSubcontext. On AD it then sets the enabled state through updatePrincipal. The returned
	 * DNGUID wraps the DN string. A null or empty user ID fails before any connection is opened,
	 * and a missing RDN value fails with PRINCIPAL_RDN_NOT_SET.
	 */
	public GUID addPrincipal(IdentitySource identitySource, PrincipalAccessDTO principal) throws DuplicateDataException,
			UnexpectedDataStoreException, InvalidArgumentException {

		// Each comma-separated token of the configured object class list becomes one value, taken
		// as-is, so "top,person" gives two values and "top, person" keeps the leading space on the
		// second.
		BasicAttribute objclassSet=new BasicAttribute(PRINCIPAL_OC_ATTR);
		StringTokenizer st = new StringTokenizer(identitySource.getPrincipalObjectclass(),",");

		 while (st.hasMoreTokens()) {
			 objclassSet.add(st.nextToken());
		 }
		 // Case-insensitive attribute IDs, so later puts under "CN" and "cn" replace each other,
		 // and the attrs.get("cn") check below also finds a mapped "CN".
		 BasicAttributes attrs = new BasicAttributes(true);
		 attrs.put(objclassSet);

		// The login user ID is the only mandatory DTO field; its absence is reported as
		// UnexpectedDataStoreException, not InvalidArgumentException.
		if (principal.getUserID() == null || principal.getUserID().equals("") ) {
				throw new UnexpectedDataStoreException("PRINCIPAL_LOGINUID_REQUIRED");
		}

		// Each DTO field is stored under its mapped physical attribute name. Optional fields are
		// skipped when null or empty, so no empty-valued attributes reach the directory.
		attrs.put(principal.getUserIDMap(), principal.getUserID());

		if (principal.getFirstName() != null && !principal.getFirstName().equals("") ) {
			attrs.put(principal.getFirstNameMap(), principal.getFirstName());
		}
		if (principal.getMiddleName() != null && !principal.getMiddleName().equals("") ) {
			attrs.put(principal.getMiddleNameMap(), principal.getMiddleName());
		}
		if (principal.getLastName() != null && !principal.getLastName().equals("") ) {
			attrs.put(principal.getLastNameMap(), principal.getLastName());
		}
		if (principal.getEmail() != null && !principal.getEmail().equals("") ) {
			attrs.put(principal.getEmailMap(), principal.getEmail());
		}

		// AD takes the password as quoted UTF-16LE bytes; every other directory type receives the
		// plain string value.
		if (principal.getPassword() != null && !principal.getPassword().equals("") ) {
			if(identitySource.isAD() ) {

				try {
					String pwd = new String("\"" + principal.getPassword() +"\"" );
					// UnicodeLittleUnmarked is Java's UTF-16 little-endian charset without a
					// byte-order mark. The surrounding double quotes are part of the encoded value
					// AD expects for unicodePwd.
					byte [] bytes = pwd.getBytes("UnicodeLittleUnmarked");
					attrs.put(principal.getPasswordMap(), bytes);
				} catch (UnsupportedEncodingException e) {
					AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
             				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), principal.getUserID());
					throw new UnexpectedDataStoreException("PRINCIPAL_PASSWORD_ENCODING"+ e );
				}
			} else {
				attrs.put(principal.getPasswordMap(), principal.getPassword());
			}
		}

		// Extended attributes go in under their own names. Null values and empty strings are
		// dropped, and an attribute is added only if at least one value is left, so an attribute
		// whose values are all empty never reaches attrs.
		Attribute[] extendedAttributes = principal.getExtendedAttributes();
		if (null != extendedAttributes) {
			for (Attribute attr : extendedAttributes) {
				if (attr.getValues() != null) {
					Object[] vals = attr.getValues();
					BasicAttribute extAttr = new BasicAttribute(attr.getName());
					for (int j = 0; j < vals.length; j++) {
						if (vals[j] != null) {
							if (vals[j] instanceof String ) {
								if (!vals[j].equals("") ) {
									extAttr.add(vals[j]);
								}
							} else {
								if((vals[j] instanceof Boolean) && identitySource.isAD() ) {
									// Boolean values on AD become the byte arrays from the static
									// fields. Non-string values on other sources, and non-Boolean
									// values on AD, go through typedValToString.
									extAttr.add( vals[j].equals(Boolean.TRUE) ? byteArrayTrue : byteArrayFalse );
								} else {
									extAttr.add(typedValToString(vals[j]));
								}
							}
						}
					}
					// Guards against putting an attribute with zero values, which a directory
					// would reject on add.
					if (extAttr.size() > 0 ) {
						attrs.put(extAttr);
					}
				}
			}
		}

		// Add REQUIRED user attributes from configuration.
		if (identitySource.getPrincipalRequiredAttribute() != null && identitySource.getPrincipalRequiredAttributeValue() != null) {
			Object val;
			try {
				// The configured "value" is the name of another attribute already in attrs, and
				// its first value is copied. For example, required attribute samaccountname with
				// value uid gives samaccountname the uid value just mapped.
				val = attrs.get(identitySource.getPrincipalRequiredAttributeValue()).get();
			} catch (NamingException ne) {
				throw new UnexpectedDataStoreException(ne);
			}
			// AD-only validation of samaccountname: at most 20 characters, and none of / \ [ ] : ;
			// | = , + * ? < > @. The same checks are repeated in updatePrincipal's generic branch.
			if (identitySource.isAD() &&  identitySource.getPrincipalRequiredAttribute().equalsIgnoreCase("samaccountname") ) {
				if ( ((String) val).length() > 20 ) {
					throw new InvalidArgumentException("samaccountname attribute limited to 20 characters",
							"PRINCIPAL_SAMACCOUNTNAME_LENGTH", new Object[]{ val });
				}
				if  (((String) val).matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>@].*") ) {
					throw new InvalidArgumentException("Principal samaccountname attribute cannot contain these chars: /++ [ ] : ; | = , + * ? < > @",
							"PRINCIPAL_SAMACCOUNTNAME_BADCHARS", new Object[]{ val });
				}
			}

			// put replaces any value already stored under this name, so the derived value
			// overrides a mapped one.
			attrs.put(identitySource.getPrincipalRequiredAttribute(), val);
		}

		// Add FIXED user attributes from configuration.
		if (identitySource.getPrincipalFixedAttribute() != null && identitySource.getPrincipalFixedAttributeValue() != null) {
			// The fixed attribute and value both come from configuration and override any value
			// mapped earlier under the same name.
			attrs.put(identitySource.getPrincipalFixedAttribute(), identitySource.getPrincipalFixedAttributeValue() );
		}

		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			// Keep the password value out of the trace log.
			Attributes loggedAttrs = (Attributes) attrs.clone();
			if (principal.getPasswordMap() != null) {
				loggedAttrs.remove(principal.getPasswordMap());
			}
			TRACE_LOG.log(Level.VERBOSE, "add principal attrs: " + loggedAttrs.toString());
		}		
		// On Sun ONE with native enable, a principal created disabled gets nsaccountlock=true.
		// ADAM sources with native enable always start with msDS-UserAccountDisabled=FALSE.
		if (identitySource.isNativeEnable() && identitySource.isSunOne() && !principal.isNativeEnabled())
			attrs.put("nsaccountlock", "true");
		if (identitySource.isNativeEnable() && identitySource.isADAM())
			attrs.put("msDS-UserAccountDisabled", "FALSE");

		// in case there's no CN mapped, build it by concatenating first, middle, and last name elements
		if (attrs.get("cn") == null) {
			// Only runs when no mapping produced a cn. For first "Ann", middle "B", last "Lee" the
			// value is "Ann B. Lee". For first "Ann" alone it is "Ann " with a trailing space, and
			// with no names it is the empty string.
			StringBuffer cnBuff = new StringBuffer(80);
			if (principal.getFirstName() != null && !principal.getFirstName().equals("") ) {
				cnBuff.append(principal.getFirstName()).append(" ");
			}
			if (principal.getMiddleName() != null && !principal.getMiddleName().equals("") ) {
				cnBuff.append(principal.getMiddleName()).append(". ");
			}
			if (principal.getLastName() != null && !principal.getLastName().equals("") ) {
				cnBuff.append(principal.getLastName());
			}
			BasicAttribute cnSet=new BasicAttribute("cn");
			cnSet.add(cnBuff.toString());
			attrs.put(cnSet);
		}

		String dnString = null;
		
		String rdnValue = null;
		
		// The RDN value must already be in attrs, either from a mapping, the required or fixed
		// attribute, or the cn built above. Otherwise the check below fails.
		javax.naming.directory.Attribute rdnAttr = attrs.get(identitySource.getPrincipalMapRDN());
		
		LdapConnection ldapConn;
		try {
			// rdnAttr.get() can throw NamingException, which the catch below wraps as
			// UnexpectedDataStoreException. The missing-RDN case is audited before it is thrown.
			if (rdnAttr == null || rdnAttr.get() == null || rdnAttr.get().toString() == null ) {
					AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
							ReasonKey.UNEXPECTED_LDAP_EXCEPTION, "RDN not set. Likely an invalid ldap configuration.",
							identitySource.getName(), principal.getUserID());
				throw new InvalidArgumentException("RDN not set: bad configuration or input values.",
						"PRINCIPAL_RDN_NOT_SET", new Object[] { identitySource.getPrincipalMapRDN() });
			}
			rdnValue = rdnAttr.get().toString();
			// With RDN attribute cn and base DN ou=people,o=corp, the DN is "cn=" + the escaped
			// RDN value + ",ou=people,o=corp". This string is also the id of the returned DNGUID.
			dnString = identitySource.getPrincipalMapRDN() + "=" + DNHelper.escapeDNAttributeValue(rdnValue) + "," + identitySource.getPrincipalBaseDN();
			ldapConn = null;

		} catch (NamingException ne) {
			throw new UnexpectedDataStoreException(ne);
		}
		try {
			// Requests a write connection. A read-only source surfaces as InvalidArgumentException
			// with READ_ONLY_IDENTITY_SOURCE before anything is written.
			ldapConn = getUserConnection(identitySource, true);
		} catch (ReadOnlyConnectionException e) {
			throw new InvalidArgumentException("Read Only Directory.", "READ_ONLY_IDENTITY_SOURCE", new Object[] {identitySource.getName()});
		}
		DirContext ctx = ldapConn.getDirContext();
	   	DirContext prnCtx = null;
		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(dnString);
			// createSubcontext sends the add with every attribute collected above in one request.
			// The returned context is only closed, never used.
			prnCtx = ctx.createSubcontext(dn, attrs);
		} catch (NameAlreadyBoundException e) {
			// An existing DN becomes DuplicateDataException. AD uses the key DUPLICATE_USER_DN and
			// other directories use DUPLICATE_PRINCIPAL.
			if( identitySource.isAD()) {
				throw new DuplicateDataException("duplicate principal: " + dnString, "DUPLICATE_USER_DN",  principal.getGuid());
			}
			throw new DuplicateDataException("duplicate principal: " + dnString, "DUPLICATE_PRINCIPAL",  principal.getGuid());
		} catch (NamingException ne) {

			 // analyzeNamingException throws a more specific InvalidArgumentException for known
			 // directory error codes. If it returns, the failure is audited and reported as a bad
			 // attribute mapping.
			 analyzeNamingException( identitySource, SystemActionKey.CREATE_PRINCIPAL, ne, identitySource.getName(), principal.getUserID() );

			 AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getUserID());
			throw new InvalidArgumentException(ne.getMessage(), "PRINCIPAL_BAD_ATTRIBUTE_MAPPING" );
		} finally {
			try {
				// The new entry's context is closed before the parent context. A failure to close
				// it is only audited, so it does not mask the add's outcome.
				if (prnCtx != null) {
					prnCtx.close();
				}
			} catch (NamingException ne) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
		          ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne);
			}
			getAccessUtils().closeContext(ctx);
		}

		// For AD the enabled state is set with a follow-up modify once the entry exists.
		if (identitySource.isAD()) {
			// The follow-up enabledFlag replace runs through updatePrincipal's AD branch, which
			// reads userAccountControl and writes it only if the enabled state differs. The
			// account is enabled unless native enable is configured and the DTO says disabled.
			Modification[] mods = new Modification[1];

			Boolean acctVal = Boolean.TRUE;
			if( identitySource.isNativeEnable() && !principal.isNativeEnabled() )
				acctVal = Boolean.FALSE;

			mods[0] = Modification.replace( "enabledFlag", acctVal );

			try {
				// The entry now exists, so its DN string is wrapped as the GUID. Invalid-argument
				// and concurrent-update failures here are audited and rethrown as
				// UnexpectedDataStoreException, even though the entry has already been created.
				updatePrincipal(identitySource, new DNGUID(dnString), mods, null, new Date(), false ); 
			} catch (InvalidArgumentException e) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
		          	ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), principal.getUserID());
				throw new UnexpectedDataStoreException(e);
			} catch (ConcurrentUpdateException e) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
		          	ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), principal.getUserID());
				throw new UnexpectedDataStoreException(e);
			}
		}

		return (new DNGUID(dnString));
	}

	/**
	 * Translates each logical Modification into a JNDI ModificationItem and sends all items that
	 * survive in a single modifyAttributes call on the entry named by principal.getId(). Account
	 * flags are mapped per directory type and may be dropped when the state already matches. The
	 * extended, date and useRowVersion parameters are not read here. Changes to dn or to the
	 * configured RDN attribute are rejected before anything is sent.
	 */
	public void updatePrincipal(IdentitySource identitySource, GUID principal, 	Modification[] mods, 
			Modification[] extended, Date date, boolean useRowVersion) 
			throws InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException {

		// An empty array is rejected with PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET before a
		// connection is taken.
		if (mods.length == 0) {
			throw new InvalidArgumentException("principal update requires at least one modification",
					"PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET");
		}
		ModificationItem[] ldapMods = new ModificationItem[mods.length];

		LdapConnection ldapConn = null;
		
		try {
			// Requests a write connection; a read-only source is reported as
			// InvalidArgumentException with READ_ONLY_IDENTITY_SOURCE.
			ldapConn = getUserConnection(identitySource, true);
		} catch (ReadOnlyConnectionException e) {
			throw new InvalidArgumentException("Read Only Directory.", "READ_ONLY_IDENTITY_SOURCE", new Object[] {identitySource.getName()});
		}

		DirContext ctx = ldapConn.getDirContext();
		try {
			int ldapModCount = 0;

			for (int i = 0; i < mods.length; i++) {
				// These checks throw from inside the loop, so one bad modification aborts the
				// whole update before anything is sent.
				if (mods[i].getName().equals("dn")) {
					throw new InvalidArgumentException("Can't update distinguished name. Map certdn to another attribute.", "PRINCIPAL_CANT_UPDATE_DN");
				}

				// The principal's RDN attribute cannot be modified.
				String rdnAttr = identitySource.getPrincipalMapRDN();
				// The RDN comparison ignores case, so with RDN "cn" a modification named "CN" is
				// also refused.
				if(mods[i].getName().toLowerCase().equals( rdnAttr.toLowerCase() ) ) {
					throw new InvalidArgumentException( "The value of attribute " + rdnAttr + " is the principal's RDN and cannot be modified",
							 "PRINCIPAL_CANT_UPDATE_RDN", new Object[] {rdnAttr} );
				}

				Object[] vals = mods[i].getValues();
				
				// A modification with an unset value is skipped unless the attribute is being removed.
				// An empty value array is passed on, so a REPLACE with it clears the attribute.
				if ((null == vals || (vals.length > 0 && null == vals[0])) && mods[i].getOperation() != DirContext.REMOVE_ATTRIBUTE ) {
					continue;
				}

				// Holds the values for this item. The flag branches below may replace it with an
				// attribute under a different physical name, and the final ModificationItem uses
				// whichever object attrs then points to.
				BasicAttribute attrs = new BasicAttribute(mods[i].getName());

				// AD requires special handling since the interface uses an unusual encoding scheme.
				if (identitySource.isAD() && mods[i].getName().toLowerCase().equals("unicodepwd" ) ) {
					byte[] bytes = null;
					try {
						String pwd=new String("\"" + mods[i].getValue() +"\"" );
						// Same quoted UTF-16LE encoding as addPrincipal uses for AD passwords.
						bytes = pwd.getBytes("UTF-16LE");
					} catch (UnsupportedEncodingException e) {
						AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
				          		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), principal.getId());
						throw new UnexpectedDataStoreException("PRINCIPAL_PASSWORD_ENCODING", e );
					}
					attrs.add(bytes);
				} else if (identitySource.isAD() && mods[i].getName().toLowerCase().equalsIgnoreCase("enabledFlag") ) {
		    		// The logical enabledFlag has no attribute of its own on AD. The current
		    		// userAccountControl is read on a separate context, and 0 comes back when it
		    		// cannot be read.
		    		int attrVal =  getAccountControlADAttrVal(  identitySource, principal, "userAccountControl" );
						   
					// A request that already matches the current state is skipped, so nothing is
					// written for it.
					if(principalAccessHelper.isADUserEnabled( attrVal ) == ((Boolean) mods[i].getValue()).booleanValue() )
						continue; 

					String acctControlVal;
					if(  mods[i].getValue().equals( Boolean.TRUE )) {
						// Enabling flips the disable bit; for example, 514 (bits 512 and 2) XOR 2
						// gives 512.
						acctControlVal =  new Integer(attrVal ^ AD_USER_ACCOUNT_CONTROL_DISABLE_VAL ).toString();
					} else {
						acctControlVal =  new Integer(attrVal - AD_USER_ACCOUNT_CONTROL_DISABLE_VAL ).toString();
					} 
					
					attrs=null;
					// The written attribute is the physical userAccountControl, not the logical
					// enabledFlag; the operation still comes from the caller's Modification.
					attrs=new BasicAttribute("userAccountControl");

					// If the computed value equals the current one, no item is queued.
					if( acctControlVal.equals(  Integer.toString(attrVal)) ) {
						// no change so move on.
						continue;
					}

					attrs.add(acctControlVal);

		    	} else if (identitySource.isAD() && mods[i].getName().toLowerCase().equalsIgnoreCase("lockoutFlag") ) {
		    		// Lockout on AD is read from msds-user-account-control-computed, with 0 as the
		    		// fallback.
		    		int attrVal =  getAccountControlADAttrVal(  identitySource, principal, "msds-user-account-control-computed" );

					if(principalAccessHelper.isADUserLockout( attrVal ) == ((Boolean) mods[i].getValue()).booleanValue() )
						continue; // no change to save some ops

					String acctControlVal;
					if(  mods[i].getValue().equals( Boolean.TRUE) ) {
						// Lockout uses bit 0x0010 the same way; for example, a current value of 16
						// XOR 16 gives 0.
						acctControlVal =  new Integer(attrVal ^ AD_USER_ACCOUNT_CONTROL_LOCKOUT_VAL ).toString();
					} else {
						acctControlVal =  new Integer( attrVal - AD_USER_ACCOUNT_CONTROL_LOCKOUT_VAL ).toString();
					}

					attrs=null;
					attrs=new BasicAttribute("msds-user-account-control-computed");

					if( acctControlVal.equals(  Integer.toString(attrVal)) ) {
						// no change so move on.
						continue;
					}
					attrs.add(acctControlVal );

				} else if (identitySource.isSunOne() && mods[i].getName().toLowerCase().equalsIgnoreCase("enabledFlag") ) {
					String acctControlVal = "true";
				   	
					// getSunAccountControlAttrVal returns true unless nsaccountlock holds "true",
					// so its result means "enabled". A request equal to it is skipped.
					boolean isEnabled =  getSunAccountControlAttrVal(  identitySource, principal, "nsaccountlock" );
					if(((Boolean)mods[i].getValue()).booleanValue() == isEnabled)
						continue; 
					if(  mods[i].getValue().equals( Boolean.TRUE ) ) {
						acctControlVal =  "true";
						// Enabling on Sun ONE replaces the caller's modification with a REMOVE of
						// nsaccountlock. The item built below then uses REMOVE with a value-less
						// attribute, which deletes the attribute. Disabling writes "true" with the
						// caller's operation.
						Modification modItem = new Modification(DirContext.REMOVE_ATTRIBUTE, new Attribute("nsaccountlock"));
						mods[i] = modItem;
						attrs=null;
						attrs = new BasicAttribute("nsaccountlock");
					} else {
						attrs=null;
						attrs=new BasicAttribute("nsaccountlock");
						acctControlVal =  "true";
						attrs.add( acctControlVal );
					}
				} else if (identitySource.isSunOne() && mods[i].getName().toLowerCase().equalsIgnoreCase("lockoutFlag") ) {
					String acctControlVal = "true";
					
					// Reads passwordLockout with the same helper, whose result is true unless the
					// attribute holds "true".
					boolean isLockout =  getSunAccountControlAttrVal(  identitySource, principal, "passwordLockout" );
					if(((Boolean)mods[i].getValue()).booleanValue() == isLockout)
						continue; 
					if(  mods[i].getValue().equals( Boolean.TRUE ) ) {
						acctControlVal =  "true";
						Modification modItem = new Modification(DirContext.REMOVE_ATTRIBUTE, new Attribute("passwordLockout"));
						mods[i] = modItem;
						attrs=null;
						attrs=new BasicAttribute("passwordLockout");
					} else { 
						attrs=null;
						attrs=new BasicAttribute("passwordLockout");
						acctControlVal =  "true";
						attrs.add( acctControlVal );
					}
				} else if (identitySource.isOpenLDAP() && identitySource.isNativeLockout() &&  mods[i].getName().toLowerCase().equalsIgnoreCase("lockoutFlag") ) {
					String acctControlVal = null;
					
					// True only when pwdAccountLockedTime exists with at least one value. Read
					// failures count as not locked out.
					boolean isLDAPLockedout =  getOpenLDAPPasswordLockoutAttrVal(  identitySource, principal);
					if(((Boolean)mods[i].getValue()).booleanValue() == isLDAPLockedout)
						continue; 

					if(  mods[i].getValue().equals( Boolean.FALSE) ) {
						// Unlocking rewrites the modification as a REMOVE of pwdAccountLockedTime;
						// locking writes OPENLDAP_PASSWORD_LOCKOUT_VAL with the caller's
						// operation.
						Modification modItem = new Modification(DirContext.REMOVE_ATTRIBUTE, new Attribute("pwdAccountLockedTime"));
						mods[i] = modItem;
						attrs=null;
						attrs = new BasicAttribute("pwdAccountLockedTime");
					} else {
						attrs=null;
						attrs=new BasicAttribute("pwdAccountLockedTime");
						acctControlVal =  OPENLDAP_PASSWORD_LOCKOUT_VAL;
						attrs.add( acctControlVal );
					}
				} else {
					if (vals != null) {
						// On AD, samaccountname gets the same length and character checks as in
						// addPrincipal.
						if (identitySource.isAD() &&  mods[i].getName().toLowerCase().equalsIgnoreCase("samaccountname") ) {
							if ( ((String) mods[i].getValue()).length() > 20 ) {
								throw new InvalidArgumentException("samaccountname attribute limited to 20 characters",
										"PRINCIPAL_SAMACCOUNTNAME_LENGTH", new Object[]{ mods[i].getValue() });
							}
							if  (((String) mods[i].getValue()).matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>@].*") ) {
								throw new InvalidArgumentException("Principal samaccountname attribute cannot contain these chars: /++ [ ] : ; | = , + * ? < > @",
										"PRINCIPAL_SAMACCOUNTNAME_BADCHARS", new Object[]{ mods[i].getValue() });
							}

						}
						// Values are filtered as in addPrincipal: nulls and empty strings are
						// dropped, Booleans on AD become byte arrays, and other types go through
						// typedValToString. A REPLACE whose values are all empty strings therefore
						// ends up with an empty attribute and clears it.
						for (int j = 0; j < vals.length; j++) {
							if (vals[j] != null) {
								if (vals[j] instanceof String) {
									if (!vals[j].equals("") ) {
										attrs.add(vals[j]);
									}
								} else {
	               						if((vals[j] instanceof Boolean) && identitySource.isAD() ) {
	               							attrs.add( vals[j].equals( Boolean.TRUE ) ? byteArrayTrue : byteArrayFalse );
	               						} else {
	               							attrs.add(typedValToString(vals[j]));
	               						}
								}
							}
						}
					}
	
				}			

				// ldapMods is sized to mods.length. Skipped (continue) entries leave null slots after
				// ldapModCount; only the first ldapModCount entries go to modifyAttributes.
				ldapMods[ldapModCount++] = new ModificationItem(mods[i].getOperation(), attrs);
				
				if (vals != null && vals.length > 1) {
		    			
					for (int j = 0; j > vals.length; j++ ) {
						attrs.clear();
					}
				}
			}
			
	
			// When every modification was skipped, no request is sent at all. This is the normal
			// outcome when a flag already has the requested state.
			if (ldapModCount > 0) {
				NameParser parser = ctx.getNameParser("");
				Name dn = parser.parse(principal.getId());

				// Only the filled prefix of ldapMods is passed, so no null item reaches the
				// directory.
				ctx.modifyAttributes(dn, Arrays.copyOf(ldapMods, ldapModCount));
			}
			
		} catch (IllegalArgumentException iae) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             			ReasonKey.UNEXPECTED_LDAP_EXCEPTION, iae, identitySource.getName(), principal.getId());
			throw new UnexpectedDataStoreException(iae);
		
		} catch (NamingException e) {
			
	    		// Known directory error codes become specific InvalidArgumentExceptions. Otherwise
	    		// the failure is audited and reported as PRINCIPAL_BAD_ATTRIBUTE_MAPPING.
	    		analyzeNamingException( identitySource, SystemActionKey.UPDATE_PRINCIPAL, e, identitySource.getName(),principal.getId() );
			
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), principal.getId());
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_BAD_ATTRIBUTE_MAPPING");
			
		} finally {
			// Closes only this write context; the flag readers above open and close their own read
			// contexts.
			getAccessUtils().closeContext(ctx);
		}

	}


	/**
	 * Matches substrings of the exception's explanation against known codes for the directory type
	 * and throws an InvalidArgumentException with a specific message key. Each match is audited
	 * first. When nothing matches, it returns normally and the caller applies its generic
	 * handling. The checks run in order: Sun ONE "19" anywhere, then AD "error code 53", then AD
	 * "error code 19".
	 */
	private void analyzeNamingException( IdentitySource idsrc, SystemActionKey action, NamingException e, String ...params ) throws InvalidArgumentException {

		// For Sun ONE, any explanation containing "19" is reported as a bad password.
		if( idsrc.isSunOne() && e.getExplanation().contains( "19" ) ) {
			AUDIT_LOG.logSystemEvent(action, Result.FAIL,  ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, params );
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_BAD_LDAP_PASSWORD");
		}


		// AD code 53 is reported as either a read-only attribute or a bad password, since the two
		// are not told apart here.
		if( idsrc.isAD() && e.getExplanation().contains( "error code 53" ) ) {
			AUDIT_LOG.logSystemEvent(action, Result.FAIL,  ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, params );
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_READONLY_LDAP_ATTRIBUTE_OR_BAD_LDAP_PASSWORD" );
		}

		// AD code 19 is reported with the logical name of the offending attribute, parsed from the
		// message and mapped back through the source's reverse mappings.
		if( idsrc.isAD() && e.getExplanation().contains( "error code 19" ) ) {
			AUDIT_LOG.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, params );

			String errorMessage = e.getMessage();
			String attrPhysicalName = getAttrPhysicalNameInADErrorMsg( errorMessage );

			String attrLogicalName = null;
			
			// An empty parse result becomes the placeholder "UNKNOWN_ATTRIBUTE".
			if( attrPhysicalName.length() == 0 ) {
				attrLogicalName = "UNKNOWN_ATTRIBUTE";
			} else {
				Map<String,String> physicalToLogical = idsrc.getPrincipalReverseMappings();
				// The reverse map is looked up by the lower-cased physical name. A name with no
				// mapping yields null as the message argument.
				attrLogicalName = physicalToLogical.get( attrPhysicalName.toLowerCase() );
			}
			throw new InvalidArgumentException(errorMessage, "PRINCIPAL_BAD_ATTRIBUTE_VALUE", new Object[]{attrLogicalName} );
		}

	}
	
	/**
	 * Delegates with includeExtendedAttrs set to false.
	 */
	public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource,
			Filter filter, int limit, PrincipalAccessAttributeMask mask,
			PrincipalConverter converter) throws InvalidArgumentException, UnexpectedDataStoreException {
		return searchPrincipal( identitySource, filter,  limit, false, mask, converter );
	}

	/**
	 * Builds a working attribute map for the source, puts in the directory-specific flag
	 * attributes and the EXUID mapping, asks the helper for SearchControls, and lets the helper
	 * run the search on a read context. The helper appends results to the returned list. The
	 * systemFilter parameter is not passed on by this overload.
	 */
	public List<PrincipalAccessDTO> searchPrincipal(IdentitySource identitySource, 
			boolean includeExtendedAttrs, Filter filter, Filter systemFilter, 
			int limit, PrincipalAccessAttributeMask mask) throws InvalidArgumentException, UnexpectedDataStoreException {

		List<PrincipalAccessDTO> principals = new ArrayList<PrincipalAccessDTO>();

		// The flag overrides below are put into the map from copyPrincipalMappings after
		// injectISSpecificMappingsForSearch, so for AD, Sun ONE and OpenLDAP they win over any
		// configured value for the same keys.
		Map<String,String> mappings = copyPrincipalMappings(identitySource);
		injectISSpecificMappingsForSearch( identitySource, mappings );

		// Following are default settings overriding any specified in the configuration.
		if (identitySource.isAD()) {
			mappings.put("ENABLED_FLAG", "userAccountControl");
			mappings.put("LOCKOUT_FLAG", "msds-user-account-control-computed");
			mappings.put("EXPIRED_FLAG", "accountExpires");
		} else if (identitySource.isSunOne()) {
			mappings.put("ENABLED_FLAG", "nsaccountlock");
			mappings.put("LOCKOUT_FLAG", "passwordLockout");
		} else if (identitySource.isOpenLDAP() ) {
                    mappings.put("ENABLED_FLAG", "shadowExpire");
                    mappings.put("LOCKOUT_FLAG", "pwdAccountLockedTime");
                }
		// Map EXUID when one is configured.
		if (identitySource.getPrincipalMapExuid() != null)
			mappings.put("EXUID", identitySource.getPrincipalMapExuid());

		// The mapping must be complete before this call, because the controls are built from it.
		SearchControls sc = principalAccessHelper.setupPrincipalSearchControls(identitySource, includeExtendedAttrs, mask, mappings);

		// Read connection. The context is handed to performPrincipalSearch and is not closed in
		// this method.
		LdapConnection ldapConn = getUserConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();

		principalAccessHelper.performPrincipalSearch(identitySource, filter, limit, includeExtendedAttrs, principals, mappings, sc, ctx, getNameHelper() );

		return principals;
	}
	
	public Map<GUID, Principal> searchPrincipal(IdentitySource identitySource, Filter filter, int limit, 
			boolean includeExtendedAttrs, PrincipalAccessAttributeMask mask, PrincipalConverter converter )
			throws InvalidArgumentException, UnexpectedDataStoreException {

		// Delegates with an empty system filter, excludeRegistered false and no instance filter.
		return searchPrincipal(identitySource, filter, Filter.empty(), limit, 
				includeExtendedAttrs, false, null, mask, converter );
	}

	/**
	 * Same mapping preparation as the list-returning search. Results go into a map keyed by GUID,
	 * with each Principal produced through the given converter by the helper. The system filter,
	 * instance filter and excludeRegistered flag are passed to the helper unchanged.
	 */
	public Map<GUID, Principal> searchPrincipal(
			IdentitySource identitySource, Filter filter, Filter systemFilter, int limit, boolean includeExtendedAttrs, 
			boolean excludeRegistered, InstanceFilter instanceFilter, 
			PrincipalAccessAttributeMask mask, PrincipalConverter converter) 
			throws InvalidArgumentException, UnexpectedDataStoreException {

		Map<GUID, Principal> principals = new HashMap<GUID, Principal>();

		Map<String,String> mappings = copyPrincipalMappings(identitySource);
		injectISSpecificMappingsForSearch( identitySource, mappings );
		
		// Following are default settings overriding any specified in the configuration.
		if (identitySource.isAD()) {
			mappings.put("ENABLED_FLAG", "userAccountControl");
			mappings.put("LOCKOUT_FLAG", "msds-user-account-control-computed");
			mappings.put("EXPIRED_FLAG", "accountExpires");
		} else if (identitySource.isSunOne()) {
			mappings.put("ENABLED_FLAG", "nsaccountlock");
			mappings.put("LOCKOUT_FLAG", "passwordLockout");
		} else if (identitySource.isOpenLDAP() ) {
                    mappings.put("ENABLED_FLAG", "shadowExpire");
                    mappings.put("LOCKOUT_FLAG", "pwdAccountLockedTime");
                }
		// Map EXUID when one is configured.
                if (identitySource.getPrincipalMapExuid() != null)
			mappings.put("EXUID", identitySource.getPrincipalMapExuid());

		SearchControls sc = principalAccessHelper.setupPrincipalSearchControls(identitySource, includeExtendedAttrs, mask, mappings);

		LdapConnection ldapConn = getUserConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();

		// Unlike the list overload, this call also passes systemFilter, excludeRegistered,
		// instanceFilter and converter.
		principalAccessHelper.performPrincipalSearch(identitySource, filter, systemFilter, limit, includeExtendedAttrs, excludeRegistered, 
				instanceFilter, principals, mappings, sc, ctx, getNameHelper(), converter);

		return principals;
	}

	/**
	 * Parses the GUID's id as a DN and deletes that entry with destroySubcontext. A missing entry
	 * becomes DataNotFoundException with PRINCIPAL_NOT_FOUND_LDAP; any other naming failure is
	 * audited and wrapped as UnexpectedDataStoreException.
	 */
	public void deletePrincipal(IdentitySource identitySource, GUID principal) throws DataNotFoundException,
			UnexpectedDataStoreException, InvalidArgumentException {

		LdapConnection ldapConn = null;
		try {
			// Write connection; a read-only source is reported as InvalidArgumentException.
			ldapConn = getUserConnection(identitySource, true);
		} catch (ReadOnlyConnectionException e) {
			throw new InvalidArgumentException("Read Only Directory.", "READ_ONLY_IDENTITY_SOURCE", 
					new Object[] {identitySource.getName()});
		}
		DirContext ctx = ldapConn.getDirContext();

		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(principal.getId());
			// destroySubcontext removes only this entry, so the call fails with a naming error if
			// the directory holds entries below it.
			ctx.destroySubcontext(dn);

		} catch (NameNotFoundException nfe) {
			throw new DataNotFoundException("",	"PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principal.toString()} ); 
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_PRINCIPAL, Result.FAIL,
          				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), principal.getId());
			throw new UnexpectedDataStoreException(e);
		} finally {
			getAccessUtils().closeContext(ctx);
		}

	}

	/**
	 * Fills the given DTO from the entry named by its GUID and returns the same object. The method
	 * requests every mapped physical attribute plus flag attributes, checks the entry's object
	 * class, and passes the attributes to the helper with the reverse mappings and the types of
	 * the requested extended attributes. Missing, unreachable or invalid entries all surface as
	 * DataNotFoundException.
	 */
	public PrincipalAccessDTO lookupPrincipal(IdentitySource identitySource, PrincipalAccessDTO principal)
	throws DataNotFoundException, UnexpectedDataStoreException {

		// Physical-to-logical names the helper uses to place each returned attribute into the DTO.
		Map<String,String> attrMaps = identitySource.getPrincipalReverseMappings();

		// The DTO's extended attributes name which attribute types to look up; their values here
		// are not used.
		Attribute[] getTheseAttrs = principal.getExtendedAttributes();

		Map<String,Object> attrTypes = new HashMap<String,Object>();

		Map<String,String> mappings = copyPrincipalMappings(identitySource);
		// Flag attributes depend on the directory type. The plain-AD branch excludes ADAM, so an
		// ADAM source reads msDS-UserAccountDisabled even when isAD() is also true for it.
		if (identitySource.isAD() && !identitySource.isADAM()) {
			mappings.put("enabledFlag", "userAccountControl");
			mappings.put("lockoutFlag", "msds-user-account-control-computed");
			mappings.put("EXPIRED_FLAG", "accountExpires");
		} else if ( identitySource.isADAM()) {
			mappings.put("enabledFlag", "msDS-UserAccountDisabled");
			mappings.put("lockoutFlag", "msds-user-account-control-computed");
		} else if (identitySource.isSunOne()) {
			mappings.put("enabledFlag", "nsaccountlock");
			mappings.put("lockoutFlag", "passwordLockout");
		} else if (identitySource.isOpenLDAP() ) {
                    mappings.put("enabledFlag", "shadowExpire");
                    mappings.put("lockoutFlag", "pwdAccountLockedTime");
                }
		// objectclass is always requested because checkPrincipalObjectClass needs it.
		mappings.put("objectclass", "objectclass");
		
		if (identitySource.getPrincipalMapExuid() != null)
			mappings.put("EXUID", identitySource.getPrincipalMapExuid());

		// Set data type for each attribute to load:
		Map<String,Object> typeMap = identitySource.getPrincipalTypes();
		// Types are keyed by lower-cased name. An attribute with no configured type gets a null
		// entry.
		for (Attribute attr : getTheseAttrs) {
			attrTypes.put(attr.getName().toLowerCase(), typeMap.get(attr.getName().toLowerCase()));
		}
		
		LdapConnection ldapConn = getUserConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();

		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(principal.getGuid().getId());

			// Only the mapped physical names are requested, so attributes with no mapping are
			// never returned.
			Attributes attrs=ctx.getAttributes(dn, collectionToStrings(mappings.values()));
			// Runs before loading, so an entry of the wrong class is refused before the DTO is
			// changed.
			checkPrincipalObjectClass(identitySource, principal.getGuid(), attrs);
			// The helper writes into the caller's DTO in place, and that same object is returned.
			principalAccessHelper.loadPrincipalAccessDTO(principal, attrs, identitySource, attrMaps, attrTypes);

		} catch (PartialResultException prex) {
			// When following referrals and some servers aren't available, a partial result
			// exception can be thrown.  Since our ldap attribute querys are by unique DN,
			// treat this as the search was executed in an search scope queue local to an
			// unavailable server--effectively leaving the result set empty.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
          			ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, identitySource.getName(), principal.toString());
			// A partial result here is audited as a warning and then treated as not found.
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principal.toString()} );
		} catch (NameNotFoundException nfe) {
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principal.toString()} );
		} catch (InvalidNameException ne) {
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principal.toString()} );
		} catch (NamingException ne) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
           			ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getGuid().getId());
			throw new UnexpectedDataStoreException(ne);
		} catch (InvalidAttributeValueException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
      				ReasonKey.INVALID_ATTRIBUTE_VALUE, e, identitySource.getName(), principal.getGuid().getId(),principal.getUserID());
			// A value the helper cannot load is audited with INVALID_ATTRIBUTE_VALUE but reported
			// to the caller as not found.
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principal.toString()} );
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return principal;
	}
	
	/**
	 * Checks that the entry carries the first configured principal object class.
	 *
	 * @throws DataNotFoundException if the entry is not a user object.
	 * @throws UnexpectedDataStoreException
	 */
	private void checkPrincipalObjectClass(IdentitySource identitySource, GUID userId, Attributes attrs) 
	throws DataNotFoundException, UnexpectedDataStoreException { 
		javax.naming.directory.Attribute oc=attrs.get(PRINCIPAL_OC_ATTR);
		StringTokenizer st = new StringTokenizer(identitySource.getPrincipalObjectclass(),",");
		// Only the first comma-separated class is checked, case-insensitively. With
		// "inetOrgPerson,person", an entry carrying person but not inetOrgPerson is refused.
		String targetID=(String)st.nextElement();
		boolean foundID=false;
		NamingEnumeration<String> namIDs=null;
		try {
			namIDs=(NamingEnumeration<String>)oc.getAll();
			while (namIDs.hasMoreElements()) {
				String attrId=namIDs.nextElement();
				if (attrId.equalsIgnoreCase(targetID)) {
					foundID=true;
					break;
				}
			}
		} catch ( NamingException e ) {
			throw new UnexpectedDataStoreException("Naming exception:"+e.getLocalizedMessage());
		} finally {
			if (null != namIDs)
				try {
					namIDs.close();
				} catch (NamingException e) {
					throw new UnexpectedDataStoreException("Naming exception:"+e.getLocalizedMessage());
				}
		}
		// The not-found exception carries the entry's DN id as its second argument.
		if (!foundID) {
			 throw new DataNotFoundException("Not a user object", userId.getId());
		}		
	}

	/**
	 * Reads one numeric account-control attribute on its own read context and returns its first
	 * value parsed as a decimal int. It returns 0 when the attribute is absent, has another ID,
	 * has no value, or the entry or DN is missing or invalid. Other naming failures are audited
	 * and rethrown as UnexpectedDataStoreException.
	 */
	private int getAccountControlADAttrVal(IdentitySource identitySource, GUID principal, String accountControlAttr ) {
			
		// read the current attribute value
		LdapConnection ldapConn = getUserConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		
		try {
			String retrieveAttrs[] = {accountControlAttr};
				
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(principal.getId());
			Attributes attrs = ctx.getAttributes(dn, retrieveAttrs);


			// Only the requested attribute can come back, so the first enumerated attribute is the
			// only one examined.
			NamingEnumeration<? extends javax.naming.directory.Attribute> ne = attrs.getAll();
			if (!ne.hasMoreElements())
				return 0;
			javax.naming.directory.Attribute attr = (javax.naming.directory.Attribute)ne.nextElement();
			String attributeLower = attr.getID().toLowerCase();
			if (!attributeLower.equalsIgnoreCase(accountControlAttr ))
				return 0;
			NamingEnumeration<?> attrne = attr.getAll();
			if (!attrne.hasMoreElements())
				return 0;

			String controlBits;
			controlBits = (String)attrne.nextElement();
			// The directory returns the control bits as a decimal string, for example "514".
			return Integer.parseInt(controlBits);
			
		} catch (NameNotFoundException nfe) {
			// Entry does not exist, fall back to 0.
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, identitySource.getName(), principal.getId());
			// A missing entry is audited, and the caller then computes from 0.
			return 0;
		} catch (InvalidNameException ne) {
			// invalid DN, fall back to 0.
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getId());
			return 0;
		} catch (NamingException ne) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getId());
			throw new UnexpectedDataStoreException(ne);
		} finally {
			getAccessUtils().closeContext(ctx);
		}
			   	
	}
	
	/**
	 * Reads a Sun ONE lock attribute and returns true when the account is not locked by it.
	 * Absence, no value, or any value other than "true" (case-insensitive, per Boolean.valueOf)
	 * all return true. Every naming failure is audited and also returns true, so unreadable state
	 * counts as enabled or unlocked.
	 */
	private boolean getSunAccountControlAttrVal(IdentitySource identitySource, GUID principal, String accountControlAttr ) {
				
		// read the current attribute value
		LdapConnection ldapConn = getUserConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		
		try {
			String retrieveAttrs[] = {accountControlAttr};
				
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(principal.getId());
			Attributes attrs = ctx.getAttributes(dn, retrieveAttrs);

			NamingEnumeration<? extends javax.naming.directory.Attribute> ne = attrs.getAll();
			// no account lock attribute means enabled
			if (!ne.hasMoreElements())
				return true;
			javax.naming.directory.Attribute attr =  (javax.naming.directory.Attribute)ne.nextElement();
			String attributeLower = attr.getID().toLowerCase();
			if (!attributeLower.equalsIgnoreCase(accountControlAttr ))
				return true;
			NamingEnumeration<?> attrne = attr.getAll();
			// account lock not present if enabled, value if disabled
			if (!attrne.hasMoreElements())
				return true;
			String enabled;
			enabled = (String)attrne.nextElement();
			// Example: "true" or "TRUE" gives false; "false" or any other text gives true.
			return !Boolean.valueOf(enabled);
		} catch (NameNotFoundException nfe) {
			// Entry does not exist, fall back to true.
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, identitySource.getName(), principal.getId());
			return true;
		} catch (InvalidNameException ne) {
			// invalid DN, fall back to true.
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getId());
			return true;
		} catch (NamingException ne) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getId());
			return true;
		} finally {
			getAccessUtils().closeContext(ctx);
		}

	}

    /**
     * Reports whether pwdAccountLockedTime currently holds a value. Absence, an empty attribute
     * and every naming failure return false, with failures audited.
     */
    private boolean getOpenLDAPPasswordLockoutAttrVal(IdentitySource identitySource, GUID principal) {
	 
        LdapConnection ldapConn = getUserConnection(identitySource, false);
        DirContext ctx = ldapConn.getDirContext();

        try {
            String retrieveAttrs[] = {
                "pwdAccountLockedTime"
            };

            NameParser parser = ctx.getNameParser("");
            Name dn = parser.parse(principal.getId());
            Attributes attrs = ctx.getAttributes(dn, retrieveAttrs);

            javax.naming.directory.Attribute attr = attrs.get("pwdAccountLockedTime");
            if (attr == null)
                return false;

            NamingEnumeration<?> attributeValues = attr.getAll();

            // locked out only when the attribute has a value
            if (!attributeValues.hasMoreElements()) {
                return false;
            }

            // Any value at all counts as locked; the value itself is not examined.
            return true;
        } catch (NameNotFoundException nfe) {
            // Entry does not exist, fall back to false.
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, identitySource.getName(), principal.getId());
            return false;
        } catch (InvalidNameException ne) {
            // invalid DN, fall back to false.
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getId());
            return false;
        } catch (NamingException ne) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
             		ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), principal.getId());
            return false;
        } finally {
            getAccessUtils().closeContext(ctx);
        }
    }



	/**
	 * Collects the paged-results cookie from the response controls, keeping the last
	 * PagedResultsResponseControl if several are present. It returns an empty array instead of
	 * null when there are no controls, no such control, or a null cookie, so callers can test
	 * length alone.
	 */
	byte[] parseControls(Control[] controls) {

		byte[] cookie = null;

		if (controls != null) {
			for (Control ctrl : controls) {
				if (ctrl instanceof PagedResultsResponseControl) {
					PagedResultsResponseControl prrc =  (PagedResultsResponseControl) ctrl;
					cookie = prrc.getCookie();
				}
			}
		}
		return (cookie == null) ? new byte[0] : cookie;

	}

	/**
	 * Injection point for the helper that every search, lookup and AD flag update depends on.
	 */
	public void setPrincipalAccessHelper(
			PrincipalAccessHelper principalAccessHelper) {
		this.principalAccessHelper = principalAccessHelper;
	}

	/**
	 * Delegates to the list search with an empty system filter.
	 */
	public List<PrincipalAccessDTO> searchPrincipal(
			IdentitySource identitySource, boolean includeExtendedAttrs,
			Filter filter, int limit, PrincipalAccessAttributeMask mask)
			throws InvalidArgumentException, UnexpectedDataStoreException {
		return searchPrincipal(identitySource, includeExtendedAttrs, filter, Filter.empty(), limit, mask);
	}

}
