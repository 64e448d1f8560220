/*
 * Reads, creates, updates and deletes principal entries in an LDAP directory for one identity
 * source, using JNDI DirContext connections from the inherited getUserConnection. addPrincipal
 * builds an attribute set from the DTO and the source's mappings, creates the entry at
 * RDN=value,baseDN, and for AD sources then calls updatePrincipal to set the disable bit.
 * updatePrincipal turns Modification objects into ModificationItems, with separate rules for
 * passwords and the enabled flag on AD and SunOne. Both searches fetch pages of 500 with a
 * paged-results control and fill DTOs through loadPrincipalAccessDTO. searchPrincipalMatch can
 * keep its context, enumeration and cookie in a SearchContext between calls; otherwise each method
 * closes its context in a finally block.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.ldap.DN;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.common.search.FilterLDAP;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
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
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.Rdn;

/**
 * Connections, closeContext, the audit and trace logs, typedValToString, guid2String and
 * buildObjectClassFilter are inherited from BaseAccessLDAP, since none of them are declared here.
 */
public class PrincipalAccessLDAP extends BaseAccessLDAP implements PrincipalAccess {

	/**
	 * Attribute that receives the configured object classes on add, and that
	 * checkPrincipalObjectClass reads back to confirm that an entry is a principal.
	 */
	private static final String PRINCIPAL_OC_ATTR = "objectclass";
	private static final String AD_USER_ACCOUNT_CONTROL_ATTR = "userAccountControl";
	/**
	 * Bit mask inside userAccountControl: isADUserEnabled treats a set bit as disabled, and
	 * updatePrincipal sets or clears only this bit.
	 */
	private static final int AD_USER_ACCOUNT_CONTROL_DISABLE_VAL = 2;
	private static final String AD_USER_ACCOUNT_EXPIRED = "accountExpires";
	/**
	 * Equal to Long.MAX_VALUE; an accountExpires value at or above it, or at or below zero, yields
	 * no expiration date on the DTO.
	 */
	private static final long AD_NEVER_EXPIRES = 9223372036854775807l;
	//diff between win32 file time and unix timestamp in milliseconds: 11644473600000l
	private static final long EPOCH_DIFF = 11644473600000l;
	
	/**
	 * Page size sent in every PagedResultsControl; it limits entries per server round trip, while
	 * maxCount limits the total kept.
	 */
	private static final int PAGED_RESULTS_SIZE = 500; //page size

	/**
	 * On SunOne sources, an entry holding this attribute with value "true" is locked; an entry
	 * without it is loaded as enabled.
	 */
	private static final String SUNONE_USER_ACCOUNT_CONTROL_ATTR = "nsaccountlock";

	/**
	 * ASCII bytes written for Boolean extended values on AD sources; loadPrincipalAccessDTO reads
	 * them back by testing whether the first byte is 'T'.
	 */
	private static byte[] byteArrayTrue = {(byte) 'T', (byte) 'R', (byte) 'U', (byte) 'E'};
	private static byte[] byteArrayFalse = {(byte) 'F', (byte) 'A', (byte) 'L', (byte) 'S', (byte) 'E'};

	/**
	 * Creates the DTOs that both searches fill in; it must be set through setDtoFactory before
	 * either search runs.
	 */
	private PrincipalAccessDtoFactory dtoFactory;

	/**
	 * Returns the attribute name from a constraint-violation message, or "" when the message lacks
	 * CONSTRAINT_ATT_TYPE or no token has the expected form. The message is split on whitespace
	 * and each token is matched whole against the regex, so the name must sit in a single token
	 * such as "(mail):len".
	 */
	public static String getAttrPhysicalNameInADErrorMsg(String msg) {
		// 19 = constraint violation
 		String searchString = "CONSTRAINT_ATT_TYPE";
		// example:
		// add_principal caught exception: [LDAP: error code 19 -
		// 00000000: AtrErr: DSID-03190E53, #1:
		// 0: 00000000: DSID-03190E53, problem 1005 (CONSTRAINT_ATT_TYPE),
		// data 0, Att 670001 (description)]
		String endSearch = "):len";
		//Pattern to find the "(attribute):len" token:
		String regex="\\(.*.\\):len";
		
		// Cheap rejection: only messages that name CONSTRAINT_ATT_TYPE are tokenized and scanned.
		int ndx = msg.indexOf(searchString);
		if (ndx == -1)
			return "";
		else {
			Pattern modelRegex=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
			//Regex Matcher:
			Matcher matcher=null;
			//Extracted token string:
			String token;
			
			
			// The default delimiters are whitespace, so a token that carries the attribute name
			// cannot contain a space.
			StringTokenizer st = new StringTokenizer(msg);
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				matcher = modelRegex.matcher(token);
				
				// matches() needs the whole token to fit the pattern; for "(mail):len",
				// indexOf("):len") is 5, so substring(1, 5) gives "mail".
				if (matcher.matches()) {
					// strip the leading '(' and the trailing "):len"
					return token.substring(1, token.indexOf(endSearch));
				}
			}
			return "";
		}
	}

	/**
	 * Builds the attribute set, checks it, composes the DN and creates the entry; on AD sources it
	 * then sets the disable bit through updatePrincipal. The returned GUID wraps the composed DN
	 * string. If that follow-up update fails, the new entry stays in the directory while the
	 * caller receives UnexpectedDataStoreException.
	 */
	@Override
	public GUID addPrincipal(IdentitySource source, PrincipalAccessDTO principal) throws DuplicateDataException,
			UnexpectedDataStoreException, InvalidArgumentException {

		// process the additional constant attributes (object class)
		BasicAttribute oc = new BasicAttribute(PrincipalAccessLDAP.PRINCIPAL_OC_ATTR);
		// The configured object class list is comma-separated and each token becomes one value;
		// tokens are not trimmed, so spaces around commas stay in the values.
		StringTokenizer st = new StringTokenizer(source.getPrincipalObjectclass(), ",");
		while (st.hasMoreTokens()) {
			oc.add(st.nextToken());
		}

		// Passing true makes attribute IDs case-insensitive, so the later get("cn"), the RDN
		// lookup and the password removal match mapped names whatever their case.
		BasicAttributes principalAttrs = new BasicAttributes(true);
		principalAttrs.put(oc);

		// process the core attributes
		if (principal.getUserID() != null && !principal.getUserID().equals(""))
			principalAttrs.put(principal.getUserIDMap(), principal.getUserID());
		else {
			// The login ID is the only core field that must be present; every other core field is
			// simply left out when it is null or empty.
			throw new UnexpectedDataStoreException("PRINCIPAL_LOGINUID_REQUIRED");
		}
		if (principal.getFirstName() != null && !principal.getFirstName().equals("")) {
			principalAttrs.put(principal.getFirstNameMap(), principal.getFirstName());
		}
		if (principal.getMiddleName() != null && !principal.getMiddleName().equals("")) {
			principalAttrs.put(principal.getMiddleNameMap(), principal.getMiddleName());
		}
		if (principal.getLastName() != null && !principal.getLastName().equals("")) {
			principalAttrs.put(principal.getLastNameMap(), principal.getLastName());
		}
		if (principal.getEmail() != null && !principal.getEmail().equals("")) {
			principalAttrs.put(principal.getEmailMap(), principal.getEmail());
		}
		if (principal.getPassword() != null && !principal.getPassword().equals("")) {
			// For AD the password is wrapped in double quotes and encoded as little-endian UTF-16
			// without a byte-order mark, and it is stored as bytes; other directories receive the
			// plain string.
			if (source.isAD()) {
				try {
					String val = new String("\"" + principal.getPassword() + "\"");
					byte pswd[] = val.getBytes("UnicodeLittleUnmarked");
					principalAttrs.put(principal.getPasswordMap(), pswd);
				} catch (UnsupportedEncodingException e) {
					this.auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
							ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), principal.getUserID());
					throw new UnexpectedDataStoreException("PRINCIPAL_PASSWORD_ENCODING" + e);
				}
			} else
				principalAttrs.put(principal.getPasswordMap(), principal.getPassword());
		}

		// process extended attributes
		Attribute[] extendedAttrs = principal.getExtendedAttributes();
		// For each extended attribute, null values and empty strings are dropped, Booleans on AD
		// become the TRUE/FALSE byte arrays, and other non-string types go through
		// typedValToString.
		if (null != extendedAttrs) {
			for (Attribute extendedAttr : extendedAttrs) {
				if (extendedAttr.getValues() != null) {
					// The cast assumes getValues() returns an Object array; a primitive array here
					// would throw ClassCastException.
					Object[] values = (Object[]) extendedAttr.getValues();
					// Ext Attr exists... create BasicAttribute
					BasicAttribute ba = new BasicAttribute(extendedAttr.getName());

					for (int z = 0; z < values.length; z++) {
						if (values[z] != null) {
							if (values[z] instanceof String) {
								if (!values[z].equals(""))
									ba.add(values[z]);
							} else if (values[z] instanceof Boolean && source.isAD()) {
								ba.add((values[z]).equals(Boolean.TRUE) ? byteArrayTrue : byteArrayFalse);
							} else
								ba.add(typedValToString(values[z]));
						}
					}
					// An attribute whose every value was dropped is not written at all, rather
					// than being sent with no values.
					if (ba.size() > 0)
						principalAttrs.put(ba);
				}
			}
		}

		// if configured, the attribute assigned for the 'required attribute'
		// must have a non-null value
		if (source.getPrincipalRequiredAttribute() != null && source.getPrincipalRequiredAttributeValue() != null) {
			// The value is read from the attribute named by getPrincipalRequiredAttributeValue and
			// copied to the attribute named by getPrincipalRequiredAttribute, so that source
			// attribute must already be in the set built above.
			String name = source.getPrincipalRequiredAttributeValue();
			Object value = null;
			try {
				value = principalAttrs.get(name).get();
			} catch (NamingException e) {
				throw new UnexpectedDataStoreException(e);
			}
			// The samaccountname rules apply only when the copy target is samaccountname
			// (case-insensitive): at most 20 characters, and none of the listed characters, so
			// "j.smith@corp" is rejected for the '@'.
			if (source.isAD() && source.getPrincipalRequiredAttribute().equalsIgnoreCase("samaccountname")) {
				if (((String) value).length() > 20)
					throw new InvalidArgumentException("samaccountname attribute limited to 20 characters",
							"PRINCIPAL_SAMACCOUNTNAME_LENGTH", value);
				// The character class covers / \ [ ] : ; | = , + * ? < > @, and the leading ".*?"
				// and trailing ".*" let it match anywhere in the value.
				if (((String) value).matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>@].*"))
					throw new InvalidArgumentException(
							"Principal samaccountname attribute cannot contain these chars: / \\ [ ] : ; | = , + * ? < > @",
							"PRINCIPAL_SAMACCOUNTNAME_BADCHARS", value);
			}
			// Added after the mapped attributes, so it replaces any attribute of the same name
			// that was already in the set.
			principalAttrs.put(source.getPrincipalRequiredAttribute(), value);
		}
		// add any 'fixed' attributes
		if (source.getPrincipalFixedAttribute() != null && source.getPrincipalFixedAttributeValue() != null)
			principalAttrs.put(source.getPrincipalFixedAttribute(), source.getPrincipalFixedAttributeValue());

		// The password is removed only from a clone, so the set sent to the directory still
		// carries it while the trace line leaves it out.
		if (this.traceLog.isEnabled(Level.VERBOSE)) {
			// keep the password out of the trace log
			Attributes loggedAttrs = (Attributes) principalAttrs.clone();
			if (principal.getPasswordMap() != null)
				loggedAttrs.remove(principal.getPasswordMap());
			this.traceLog.log(Level.VERBOSE, "add principal attrs: " + loggedAttrs.toString());
		}

		// lock the account only if native enable is supported, the
		// platform is SunOne and the principal is not enabled
		if (source.isNativeEnable() && source.isSunOne() && !principal.isNativeEnabled()) {
			// SunOne accounts are locked when they are created; AD accounts are disabled by the
			// follow-up update once the entry exists.
			principalAttrs.put(SUNONE_USER_ACCOUNT_CONTROL_ATTR, "true");
		}

		// 'cn' is typically the rdn so build one from the name parts if we don't have one
		if (principalAttrs.get("cn") == null) {
			// Builds "First M. Last" from the parts that are present: "Ann", "B" and "Lee" give
			// "Ann B. Lee"; with only a first name the value keeps a trailing space, and with no
			// parts it is empty.
			StringBuffer fullname = new StringBuffer(80);
			if (principal.getFirstName() != null && !principal.getFirstName().equals(""))
				fullname.append(principal.getFirstName()).append(" ");
			if (principal.getMiddleName() != null && !principal.getMiddleName().equals(""))
				fullname.append(principal.getMiddleName()).append(". ");
			if (principal.getLastName() != null && !principal.getLastName().equals(""))
				fullname.append(principal.getLastName());
			BasicAttribute cn = new BasicAttribute("cn");
			cn.add(fullname.toString());
			principalAttrs.put(cn);
		}

		//Build the DN
		String principalDN = null;
		//Attribute to be assigned to principal RDN:
		javax.naming.directory.Attribute tmpAttr=null;
		//Value of 'tmpAttr':
		Object tmpAttrValue=null;
		try{
			// The RDN value is taken from the attribute set being written, so the configured RDN
			// attribute must be mapped and must have received a value above.
			tmpAttr=principalAttrs.get(source.getPrincipalMapRDN());
			
			if(tmpAttr==null||tmpAttr.get()==null||tmpAttr.get().toString()==null){
				auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, "RDN not set. Likely an invalid ldap configuration.", source.getName(), principal.getUserID());
				throw new InvalidArgumentException("RDN not set: bad configuration or input values.", 
						"PRINCIPAL_RDN_NOT_SET",source.getPrincipalMapRDN());
			}else{
				tmpAttrValue = tmpAttr.get().toString();
			}
			// The DN is the RDN attribute name, '=', the escaped value, ',', and the principal
			// base DN; this same string becomes the returned GUID and the target of the AD
			// follow-up update.
			principalDN = new StringBuilder().append(source.getPrincipalMapRDN())
					.append("=")
					.append(DNHelper.escapeDNAttributeValue(tmpAttrValue.toString(), DN.ESCAPED_CHAR_STRING))
					.append(",")
					.append(source.getPrincipalBaseDN())
					.toString();
		}catch(NamingException e){
			throw new UnexpectedDataStoreException(e);
		}

		DirContext context = null;

		// open ldap connection using admin credentials
		LdapConnection conn = null;
		try {
			// Passing true asks for a writable connection; a read-only source raises
			// ReadOnlyConnectionException, which is reported as READ_ONLY_IDENTITY_SOURCE.
			conn = this.getUserConnection(source, true);
		} catch (ReadOnlyConnectionException e1) {
			throw new InvalidArgumentException("Read Only Directory.", "READ_ONLY_IDENTITY_SOURCE", source
					.getName());
		}
		DirContext ctx = conn.getDirContext();
		try {
			// The DN string is parsed with the context's own parser so that it follows that
			// context's name syntax.
			NameParser lp = ctx.getNameParser("");

			// now create the subcontext
			context = ctx.createSubcontext(lp.parse(principalDN), principalAttrs);
		} catch (NameAlreadyBoundException e) {
			// problem - duplicate rdn
			throw new DuplicateDataException("duplicate principal: " + principalDN, "DUPLICATE_PRINCIPAL",
					principal.getGuid());
		} catch (NamingException e) {
			// analyzeNamingException throws a specific InvalidArgumentException for the error
			// codes it recognises; the generic bad-mapping error below is raised only when it
			// returns normally.
			analyzeNamingException(source, SystemActionKey.CREATE_PRINCIPAL, e, source.getName(), principal.getUserID());
			// problem creating the principal - could be that an invalid
			// attribute was configure(improperly) by user
			this.auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), principal.getUserID());
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_BAD_ATTRIBUTE_MAPPING");
		} finally {
			try {
				if (context != null)
					context.close();
			} catch (NamingException e) {
				this.auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e);
			}
			// The connection context is closed after the entry context whether creation succeeded
			// or failed.
			this.closeContext(ctx);
		}

		// for AD we always perform an update to set the enabled state of the account
		if (source.isAD()) {
			Modification m = null;
			// The principal is enabled unless native enable is configured and the DTO says it is
			// not enabled; on AD this runs even when native enable is off, so the bit is always
			// set to a known state.
			Boolean enableValue = Boolean.TRUE;// default - set to true

			if (source.isNativeEnable()) {
				if (!principal.isNativeEnabled())
					enableValue = Boolean.FALSE;
			}
			// "enabledFlag" selects the AD branch in updatePrincipal, which reads the current
			// userAccountControl and writes it only if the disable bit has to change.
			m = Modification.replace("enabledFlag", enableValue);
			Modification mlist[] = new Modification[] { m };
			try {
				this.updatePrincipal(source, new DNGUID(principalDN), mlist);
			} catch (InvalidArgumentException e) {
				this.auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), principal.getUserID());
				throw new UnexpectedDataStoreException(e);
			} catch (ConcurrentUpdateException e) {
				this.auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), principal.getUserID());
				throw new UnexpectedDataStoreException(e);
			}
		}

		// The GUID is built from the composed DN string, not from a name returned by the
		// directory.
		return new DNGUID(principalDN);
	}

	/**
	 * Applies all modifications in one modifyAttributes call on the entry whose DN is
	 * guid.getId(). Changes to "dn" or to the RDN attribute are rejected, and items with no values
	 * are skipped unless they remove an attribute. AD passwords are encoded, and enabled-flag
	 * changes become userAccountControl or nsaccountlock changes that are sent only when the state
	 * actually differs.
	 */
	@Override
	public void updatePrincipal(IdentitySource source, GUID guid, Modification[] principalMods)
			throws InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException {

		// An empty array is rejected before any connection is opened.
		if (principalMods.length == 0)
			throw new InvalidArgumentException("principal update requires at least one modification",
					"PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET");

		// mods is sized for every requested modification, but count can end up smaller because of
		// skipped or dropped items. Only the first count entries are passed to
		// modifyAttributes.
		ModificationItem[] mods = new ModificationItem[principalMods.length];
		LdapConnection conn = null;
		// open ldap connection using privileged user credentials
		try {
			// Writable connection; a read-only source is reported as READ_ONLY_IDENTITY_SOURCE, as
			// in addPrincipal.
			conn = this.getUserConnection(source, true);
		} catch (ReadOnlyConnectionException e1) {
			throw new InvalidArgumentException("Read Only Directory.", "READ_ONLY_IDENTITY_SOURCE", source
					.getName());
		}
		DirContext ctx = conn.getDirContext();

		try {
			int count = 0;
			// Every check that can throw runs inside this loop, before modifyAttributes, so a
			// rejected item means nothing in the request is sent.
			for (int i = 0; i < principalMods.length; i++) {
				// Can't change the distinguished name
				if (principalMods[i].getName().equals("dn"))
					throw new InvalidArgumentException(
							"Can't update distinguished name. Map certdn to another attribute.",
							"PRINCIPAL_CANT_UPDATE_DN");

				String rdnName = source.getPrincipalMapRDN();
				// The RDN comparison ignores case, so "CN" is refused when the RDN is mapped to
				// "cn".
				if (principalMods[i].getName().toLowerCase().equals(rdnName.toLowerCase())) {
					throw new InvalidArgumentException("The value of attribute " + rdnName
							+ " is the principal's RDN and cannot be modified", "PRINCIPAL_CANT_UPDATE_RDN",
							new String[] { rdnName });
				}

				Object[] values = (Object[]) principalMods[i].getValues();
				// A null array or null first value skips the item unless it is REMOVE_ATTRIBUTE; a
				// remove item then goes out with an empty attribute, which under JNDI removes
				// every value of that attribute.
				if ((null == values || null == values[0])
						&& (principalMods[i].getOperation() != javax.naming.directory.DirContext.REMOVE_ATTRIBUTE))
					continue;
				BasicAttribute mattrs = new BasicAttribute(principalMods[i].getName());
				// The AD password is quoted and encoded as little-endian UTF-16 as in
				// addPrincipal, but only the single getValue() is used, not the values array.
				if (source.isAD()
						&& (principalMods[i].getName().toLowerCase().equals("unicodepwd"))) {
					byte pswd[] = null;
					try {
						String passValue = new String("\"" + principalMods[i].getValue() + "\"");
						pswd = passValue.getBytes("UTF-16LE");
					} catch (UnsupportedEncodingException e) {
						this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
								ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
						throw new UnexpectedDataStoreException("PRINCIPAL_PASSWORD_ENCODING", e);
					}
					mattrs.add(pswd);
				} else if (source.isAD() && principalMods[i].getName().toLowerCase().equalsIgnoreCase("enabledFlag")) {
					// process the userAccountControl attribute separately.
					// 1) the status doesn't change
					// ACTION: don't update
					// 2) nativeEnableFlag is set to true
					// ACTION: unset disable bit only
					// 3) nativeEnableFlag is set to false
					// ACTION: set disable bit only
					int accountControl = getAccountControlADAttrVal(source, guid);

					// check if there's any change in status. Case (1)
					if (isADUserEnabled(accountControl) == ((Boolean) principalMods[i].getValue()).booleanValue())
						continue;

					// Only reached when the requested state differs from the current one, which is
					// read over a separate connection (0 if unavailable). Enabling XORs with 2,
					// which clears the bit because it must be set here, so 514 ^ 2 = 512;
					// disabling ORs it in, so 512 | 2 = 514.
					String val = null;
					if (principalMods[i].getValue().equals(Boolean.TRUE)) {
						// Case 2 enable user
						val = new Integer((AD_USER_ACCOUNT_CONTROL_DISABLE_VAL ^ accountControl)).toString();
					} else {
						// Case 3 disable user
						val = new Integer((accountControl | AD_USER_ACCOUNT_CONTROL_DISABLE_VAL)).toString();
					}

					// The item now targets userAccountControl in place of enabledFlag, while
					// keeping the operation of the original Modification, which addPrincipal makes
					// a replace.
					mattrs = new BasicAttribute(AD_USER_ACCOUNT_CONTROL_ATTR);
					// If the computed value equals the current value, no item is added for this
					// modification.
					if (val.equals(Integer.toString(accountControl))) {
						// don't update if the value isn't going to change
						continue;
					}
					mattrs.add(val);
				} else if (source.isSunOne()
						&& principalMods[i].getName().toLowerCase().equalsIgnoreCase("enabledFlag")) {

					// skip if the enabled state doesn't change
					boolean currentState = getSunOneEnabled(source, guid);
					// For SunOne, the item is skipped when getSunOneEnabled already reports the
					// requested state; otherwise enabling removes nsaccountlock and disabling
					// writes "true" to it.
					if (((Boolean) principalMods[i].getValue()).booleanValue() == currentState)
						continue;
					else {
						// if user gets enabled, remove the attribute
						if (principalMods[i].getValue().equals(Boolean.TRUE)) {
							// modify the modification for remove, enable the
							// user
							principalMods[i] = new Modification(DirContext.REMOVE_ATTRIBUTE, new Attribute(
									SUNONE_USER_ACCOUNT_CONTROL_ATTR));
							// principalMods[i] is overwritten with a REMOVE_ATTRIBUTE modification
							// so that the item built below uses that operation; this also changes
							// the caller's array. The attribute has no values, so the whole
							// attribute is removed.
							mattrs = new BasicAttribute(SUNONE_USER_ACCOUNT_CONTROL_ATTR);
						} else {
							// if user gets disabled, set the attribute value
							// to true
							mattrs = new BasicAttribute(SUNONE_USER_ACCOUNT_CONTROL_ATTR);
							// Disabling keeps the operation of the caller's Modification and
							// writes nsaccountlock as "true".
							mattrs.add("true");
						}
					}
				} else if (values != null) {
					// enforce the AD length and character rules for samaccountname
					if (source.isAD()
							&& principalMods[i].getName().toLowerCase().equalsIgnoreCase(
									"samaccountname")) {

						// The same 20-character and forbidden-character rules as in addPrincipal,
						// checked against the single getValue().
						if (((String) principalMods[i].getValue()).length() > 20)
							throw new InvalidArgumentException("samaccountname attribute limited to 20 characters",
									"PRINCIPAL_SAMACCOUNTNAME_LENGTH",principalMods[i].getValue());
						if (((String) principalMods[i].getValue()).matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>@].*"))
							throw new InvalidArgumentException(
									"Principal samaccountname attribute cannot contain these chars: / \\ [ ] : ; | = , + * ? < > @",
									"PRINCIPAL_SAMACCOUNTNAME_BADCHARS", principalMods[i]
											.getValue());
					}
					// Values are converted the same way as extended attributes in addPrincipal:
					// empty strings and nulls dropped, AD Booleans as byte arrays, other types
					// through typedValToString.
					for (int z = 0; z < values.length; z++) {
						if (values[z] != null) {
							if (values[z] instanceof String) {
								if (!values[z].equals(""))
									mattrs.add(values[z]);
							} else if (values[z] instanceof Boolean && source.isAD()) {
								mattrs.add((values[z]).equals(Boolean.TRUE) ? byteArrayTrue : byteArrayFalse);
							} else
								mattrs.add(typedValToString(values[z]));
						}
					}
				}

				// count grows only for items that reach this point, so skipped items leave no gaps
				// in the first count slots.
				mods[count++] = new ModificationItem(principalMods[i].getOperation(), mattrs);

				if (null != values && values.length > 1) {
					for (int y = 0; y > values.length; y++) {
						mattrs.clear();
					}
				}
			}

			// When every item was skipped, no request is sent and the method returns normally.
			if (count > 0) {
				NameParser lp = ctx.getNameParser("");
				// copyOf drops the unused tail of mods, so no null entries reach modifyAttributes.
				ctx.modifyAttributes(lp.parse(guid.getId()), Arrays.copyOf(mods, count));
			}

		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException raised while building or sending the items is logged and
			// returned as UnexpectedDataStoreException.
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			throw new UnexpectedDataStoreException(e);
		} catch (NamingException e) {
			// The same handling as in addPrincipal: specific codes first, then the generic
			// bad-mapping error.
			analyzeNamingException(source, SystemActionKey.UPDATE_PRINCIPAL, e, source.getName(), guid.getId());
			// problem updating the principal - could be that an invalid
			// attribute was configured by user
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_BAD_ATTRIBUTE_MAPPING");
		} finally {
			this.closeContext(ctx);
		}
	}

	/**
	 * Turns a NamingException into a specific InvalidArgumentException based on the directory kind
	 * and on text in the explanation; it returns normally when nothing matches, and the caller
	 * then applies its own handling. The checks run in order, and the SunOne check matches "19"
	 * anywhere in the explanation.
	 */
	private void analyzeNamingException(IdentitySource source, SystemActionKey action, NamingException e,
			String... values) throws InvalidArgumentException {

		if (source.isSunOne() && e.getExplanation().contains("19")) {
			// Invalid password constraint violation
			auditLog.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, values);
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_BAD_LDAP_PASSWORD");
		} else if (source.isAD() && e.getExplanation().contains("error code 53")) {
			// read-only attribute or invalid password
			auditLog.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, values);
			throw new InvalidArgumentException(e.getMessage(), "PRINCIPAL_READONLY_LDAP_ATTRIBUTE_OR_BAD_LDAP_PASSWORD");
		} else if (source.isAD() && e.getExplanation().contains("error code 19")) {
			// attribute value constraint violation
			auditLog.logSystemEvent(action, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, values);
			// For AD code 19, the attribute name pulled from the message is lowercased and mapped
			// back through the reverse mappings to a logical name; a name with no mapping passes
			// null, and an unparsable message passes UNKNOWN_ATTRIBUTE.
			String eMessage = e.getMessage();
			String attrPhysicalName = getAttrPhysicalNameInADErrorMsg(eMessage);
			String mappedPhysicalName = null;
			if (attrPhysicalName.length() == 0) {
				mappedPhysicalName = "UNKNOWN_ATTRIBUTE";
			} else {
				mappedPhysicalName = (String) source.getPrincipalReverseMappings().get(attrPhysicalName.toLowerCase());
			}
			throw new InvalidArgumentException(eMessage, "PRINCIPAL_BAD_ATTRIBUTE_VALUE", mappedPhysicalName);
		}
		return;

	}

	@Override
	public List<PrincipalAccessDTO> searchPrincipal(IdentitySource source, Filter query, int maxCount,
			PrincipalAccessAttributeMask requestedPrincipalFields) throws UnexpectedDataStoreException {

		// Core fields only, with no instance filter and no search context.
		return searchPrincipal(source, query, maxCount, false, requestedPrincipalFields);
	}

	@Override
	public List<PrincipalAccessDTO> searchPrincipal(IdentitySource source, Filter query, int maxCount,
			boolean extendedFlag, PrincipalAccessAttributeMask requestedPrincipalFields)
			throws UnexpectedDataStoreException {

		// No instance filter and no SearchContext, so the full search opens and closes its own
		// connection.
		return searchPrincipal(source, query, maxCount, extendedFlag, null, requestedPrincipalFields,null);
	}

	/**
	 * Returns up to maxCount DTOs that match the query and the optional instance filter; maxCount
	 * <= 0 means no local limit. Results are read page by page until the server returns no cookie.
	 * Errors on a single entry are logged and that entry is skipped, a size-limit stop returns
	 * what was collected, and a time limit or other naming failure throws.
	 */
	@Override
	public List<PrincipalAccessDTO> searchPrincipal(IdentitySource source, Filter query, int maxCount,
			boolean extendedFlag, InstanceFilter instanceFilter, PrincipalAccessAttributeMask requestedPrincipalFields,SearchContext context)
			throws UnexpectedDataStoreException {

		List<PrincipalAccessDTO> _accessPrincipals = new ArrayList<PrincipalAccessDTO>();

		// /////////////////////////////////////////////
		// Build the LDAP principal attribute mapping
		// /////////////////////////////////////////////
		// local and personal copy of attribute mappings
		Map<String, String> mapping1 = copyPrincipalMappings(source);

		// before calling toLDAPFilter, must ensure mapping is supplemented if
		// needed
		if (source.isAD()) {
			// These logical keys let FilterLDAP translate enabled and expired conditions into the
			// directory's native attributes.
			mapping1.put("ENABLED_FLAG", AD_USER_ACCOUNT_CONTROL_ATTR);
			mapping1.put("EXPIRED_FLAG", AD_USER_ACCOUNT_EXPIRED);
		} else if (source.isSunOne()) {
			mapping1.put("ENABLED_FLAG", SUNONE_USER_ACCOUNT_CONTROL_ATTR);
		}
		if (source.getPrincipalMapExuid() != null)
			mapping1.put("EXUID", source.getPrincipalMapExuid());

		SearchControls sc = new SearchControls();
		sc.setCountLimit(maxCount);
		// The source's search limit is in seconds, while SearchControls takes milliseconds, so 30
		// becomes 30000.
		sc.setTimeLimit(source.getSearchLimit() * 1000);
		sc.setSearchScope(source.getPrincipalSearchScope());

		// A null mask falls back to the default core fields.
		if (requestedPrincipalFields == null)
			requestedPrincipalFields = new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_CORE_FIELDS );

		// A TreeSet removes duplicate names, for example when the enabled-flag attribute also
		// appears in the mapped core mask.
		Set<String> uniqueAttributes = new TreeSet<String>();
		// build the core mask if necessary, and add all attributes requested
		if (requestedPrincipalFields.getCoreMask() != null) {
			uniqueAttributes.addAll(Arrays.asList(requestedPrincipalFields.getMappedCoreMask(mapping1)));
		}

		if (extendedFlag) {
			if (requestedPrincipalFields.getExtendedMask() != null) {
				// get the mapped extended attr mask
				uniqueAttributes.addAll(Arrays.asList(requestedPrincipalFields.getMappedExtendedMask(mapping1)));
				uniqueAttributes.add(mapping1.get("ENABLED_FLAG"));
			} else {
				// With no extended mask, every mapped physical attribute that is not a core one is
				// requested.
				Set<String> nonCoreAttributes = new TreeSet<String>();
				nonCoreAttributes.addAll(mapping1.values());
				// remove the core ones
				nonCoreAttributes.removeAll(source.getIsPrincipalCorePhysical());
				uniqueAttributes.addAll(nonCoreAttributes);
			}
		} else {
			// core attributes only, plus the enabled flag
			uniqueAttributes.add(mapping1.get("ENABLED_FLAG"));
		}

		// always return exuid
		if (mapping1.get("EXUID") != null)
			uniqueAttributes.add(mapping1.get("EXUID"));

		// Only these attributes come back, so loadPrincipalAccessDTO never sees anything outside
		// this list.
		sc.setReturningAttributes(uniqueAttributes.toArray(new String[0]));

		// open ldap connection
		LdapConnection conn = this.getUserConnection(source, false);
		// Passing false to getUserConnection asks for a read connection, unlike the writable ones
		// used for add, update and delete.
		DirContext ctx = conn.getDirContext();
		NamingEnumeration<SearchResult> results = null;
		// The type map stays empty unless extended attributes are requested, so
		// loadPrincipalAccessDTO then skips every non-core attribute.
		Map<String, ?> extendedTypes = Collections.emptyMap();
		// Physical-to-logical map used when loading DTOs, while mapping1 maps logical to physical
		// for building the filter and the attribute list.
		Map<String, String> mapping = source.getPrincipalReverseMappings();
		if (extendedFlag)
			extendedTypes = source.getPrincipalTypes();
		String objClass;

		// A null result means the configured object class string could not be turned into a
		// filter, which is raised as SystemException before any search.
		objClass = buildObjectClassFilter(source.getPrincipalObjectclass());

		if (objClass == null) {

			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.INVALID_PRINCIPAL_OBJECT_CLASSES, source.getGuid().toString(), source
							.getPrincipalObjectclass());
			throw new SystemException("Identity source " + source.getGuid().toString()
					+ " contains an invalid principal object class string");
		}
		String searchFilter  = null;
		try {
			
			NameParser lp = ctx.getNameParser("");
			// Since the base DN may be a subcontext of the name space we are
			// searching,
			// parse the base DN as a LDAP name so we can append it to ctx name.
			Name baseDnName = this.getNameFromDN(lp, source.getPrincipalBaseDN());
			// Build our search filter. Within the filter we must escape
			// reserved Ldap attribute values.
			FilterLDAP ldapFilter = new FilterLDAP(query, lp, mapping1, source.isAD(), source.isNativeEnable());

			// All three parts must hold: the configured principal filter, the object class filter
			// and the translated query.
			searchFilter = "(&" + source.getPrincipalFilter() + objClass
					+ ldapFilter.toString() + ")";		

			// perform the search
			// paged search only for LDAP contexts, otherwise a non paged search
			if (ctx instanceof LdapContext) {
				((LdapContext) ctx).setRequestControls(new Control[]{new PagedResultsControl(PAGED_RESULTS_SIZE,false)});
			}
			
			// For an LdapContext the first request carries a control without a cookie, each later
			// request carries the cookie from the previous response, and the loop ends when the
			// server returns none. Any other context makes a single pass.
			byte[] pagedCookie = null;
			do {
				PrincipalAccessDTO dto = null;
				results = ctx.search(baseDnName.toString(), searchFilter, sc);

				// Stops once maxCount DTOs are kept; with maxCount <= 0 every entry in the page is
				// read.
				while ((_accessPrincipals.size() < maxCount || maxCount <= 0) && results.hasMoreElements()) {
					try {
						SearchResult result = results.nextElement();
						Attributes attrs = result.getAttributes();

						dto = dtoFactory.createPrincipalAccessDTO();
						String dn = result.getNameInNamespace();
						dto.setGuid(new DNGUID(dn));

						loadPrincipalAccessDTO(dto, attrs, source, mapping, extendedTypes);
						
						// Entries rejected by the instance filter are not added and do not count
						// toward maxCount.
						if (instanceFilter == null ? true : instanceFilter.matches(dto)) {
							_accessPrincipals.add(dto);
						}


					} catch(NamingException e){
						// log the error - optionally add to errors array
						this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
								ReasonKey.INVALID_CONDITION_EXCEPTION, e, source.getName(), searchFilter);
						// skip forward to the next principal in the list
					}
					catch (InvalidArgumentException e) {
						// log the error - optionally add to errors array
						this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
								ReasonKey.UNEXPECTED_EXCEPTION, e, source.getName(), searchFilter);
						// skip forward to the next principal in the list
					}
					catch (InvalidAttributeValueException e){
						// Wrong attribute value Type
						this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
								ReasonKey.INVALID_ATTRIBUTE_VALUE, e, source.getName(),dto.getGuid().getId(), dto
										.getUserID(), searchFilter);
					}
				}
				// The response controls are read after the page's entries have been consumed; the
				// cookie from the last PagedResultsResponseControl is kept.
				if (ctx instanceof LdapContext) {
					Control[] controls = ((LdapContext) ctx).getResponseControls();
					if (controls != null) {
						for (Control control : controls) {
							if (control instanceof PagedResultsResponseControl) {
								pagedCookie = (((PagedResultsResponseControl) control)
										.getCookie());
							}
						}
					} else {
						// With no response controls the cookie is cleared and the loop ends.
						pagedCookie = null;
					}
					((LdapContext) ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, pagedCookie, false) });
				}
				
			}while(pagedCookie!=null);	//cookie is null, no more results available!
		} catch (SizeLimitExceededException e) {
			// log a warning and return what we got
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.SIZE_LIMIT_EXCEEDED_EXCEPTION, e, source.getName(), searchFilter);
		} catch (TimeLimitExceededException e) {
			// stop the principal search process and throw an unexpected store
			// exception with the time limit exceeded exception message
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.TIME_LIMIT_EXCEEDED_EXCEPTION, e, source.getName(), searchFilter);
			throw new UnexpectedDataStoreException("PRINCIPAL_SEARCH_TIME_EXCEEDED");
		} catch (NamingException e) {
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
			throw new UnexpectedDataStoreException("exception during principal search: " + searchFilter, e);
		} catch (IOException e) {
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
			throw new UnexpectedDataStoreException("exception during principal search: " + searchFilter, e);

		} finally {
			// Closes the context and then the enumeration, even when the search threw; a failure
			// while closing the enumeration replaces any result with an exception.
			this.closeContext(ctx);

			try {
				if (results != null)
					results.close();
			} catch (NamingException e) {
				this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
				throw new UnexpectedDataStoreException("exception during principal search - NamingEnumeration close: "
						+ searchFilter, e);
			}
		}

		// After a size-limit stop this holds only the DTOs collected before it.
		return _accessPrincipals;
	}
	
	/**
	 * Like searchPrincipal, but returns a map keyed by GUID and can resume. When a SearchContext
	 * is passed, its DirContext, enumeration and cookie are reused and updated and stay open after
	 * the call, so a later call continues where this one stopped and the context's owner must
	 * close them. Results are collected in batches, the instance filter is applied to each whole
	 * batch, and the server count limit is 0, so maxCount is enforced only here.
	 */
	@Override
	public Map<GUID, Principal> searchPrincipalMatch(IdentitySource source, Filter query, int maxCount,
			boolean extendedFlag, InstanceFilter instanceFilter, PrincipalAccessAttributeMask requestedPrincipalFields,SearchContext context)
			throws UnexpectedDataStoreException,DataNotFoundException {

		Map<GUID, Principal> _accessPrincipals = new HashMap<GUID, Principal>();

		/*
		 * Build the LDAP principal attribute mapping
		 */
		// local and personal copy of attribute mappings
		Map<String, String> mapping1 =  copyPrincipalMappings(source);

		// before calling toLDAPFilter, must ensure mapping is supplemented if needed
		if (source.isAD()) {
			mapping1.put("ENABLED_FLAG", AD_USER_ACCOUNT_CONTROL_ATTR);
			mapping1.put("EXPIRED_FLAG", AD_USER_ACCOUNT_EXPIRED);
		} else if (source.isSunOne()) {
			mapping1.put("ENABLED_FLAG", SUNONE_USER_ACCOUNT_CONTROL_ATTR);
		}

		SearchControls sc = new SearchControls();
		// A count limit of 0 means no server-side limit; maxCount is checked in the loops instead,
		// so a resumed search is not stopped early by the server.
		sc.setCountLimit(0);
		sc.setTimeLimit(source.getSearchLimit() * 1000);
		sc.setSearchScope(source.getPrincipalSearchScope());

		if (requestedPrincipalFields == null)
			requestedPrincipalFields = new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_CORE_FIELDS);
		else
			requestedPrincipalFields = new PrincipalAccessAttributeMask(requestedPrincipalFields);

		Set<String> uniqueAttributes = new TreeSet<String>();
		// build the core mask if necessary, and add all attributes requested
		if (requestedPrincipalFields.getCoreMask() != null) {
			uniqueAttributes.addAll(Arrays.asList(requestedPrincipalFields.getMappedCoreMask(mapping1)));
		}

		if (extendedFlag) {
			if (requestedPrincipalFields.getExtendedMask() != null) {
				// get the mapped extended attr mask
				uniqueAttributes.addAll(Arrays.asList(requestedPrincipalFields.getMappedExtendedMask(mapping1)));
				uniqueAttributes.add(mapping1.get("ENABLED_FLAG"));
			} else {
				// The other path is the same as in searchPrincipal: every mapped physical
				// attribute except the core ones.
				Set<String> nonCoreAttributes = new HashSet<String>();
				nonCoreAttributes.addAll(mapping1.values());
				// remove the core ones
				nonCoreAttributes.removeAll(source.getIsPrincipalCorePhysical());
				uniqueAttributes.addAll(nonCoreAttributes);
			}
		} else {
			// core attributes only, plus the enabled flag
			uniqueAttributes.add(mapping1.get("ENABLED_FLAG"));
		}

		sc.setReturningAttributes(uniqueAttributes.toArray(new String[0]));

		// open ldap connection
		DirContext ctx = null;
		NamingEnumeration<SearchResult> results = null;
		// When resuming, the stored enumeration and context are picked up before any new
		// connection is considered.
		if(context!=null){
			results = context.getLdapResults();
			ctx = context.getDirContext();			
		}
		if(ctx==null){
			LdapConnection conn = this.getUserConnection(source, false);
			ctx = conn.getDirContext();
			// A newly opened context is stored in the SearchContext so later calls reuse it and
			// the finally block leaves it open.
			if(context!=null){
				context.setDirContext(ctx);
			}
		}

		Map<String, ?> extendedTypes = Collections.emptyMap();
		Map<String, String> mapping = source.getPrincipalReverseMappings();
		if (extendedFlag)
			extendedTypes = source.getPrincipalTypes();
		String objClass = buildObjectClassFilter(source.getPrincipalObjectclass());

		if (objClass == null) {

			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.INVALID_PRINCIPAL_OBJECT_CLASSES, source.getGuid().toString(), source
					.getPrincipalObjectclass());
			throw new SystemException("Identity source "+source.getName()+" contains an invalid principal object class string");
		}

		String searchFilter  = null;
		try {
			
			NameParser lp = ctx.getNameParser("");
			// Since the base DN may be a subcontext of the name space we are searching, 
			// parse the base DN as a LDAP name so we can append it to ctx name.
			Name baseDnName = this.getNameFromDN(lp, source.getPrincipalBaseDN());
			// Starts false, so on entry a stored enumeration together with a stored cookie leads
			// to a new search for the next page, while a stored enumeration without a cookie is
			// read further.
			boolean hasMore = false;
			// Build our search filter. Within the filter we must escape reserved Ldap attribute values.
			FilterLDAP ldapFilter = new FilterLDAP(query, lp, mapping1,source.isAD(),source.isNativeEnable());

			searchFilter = "(&" + source.getPrincipalFilter() + objClass
			+ ldapFilter.toString() + ")";
			
			byte[] pagedCookie = null;
			
			// A resumed search continues from the server position saved by the previous call.
			if(context!=null){
				pagedCookie = context.getCookie();				
			}
			
			// perform the search
			if (ctx instanceof LdapContext) {
				// With a saved cookie the request asks for the next page; otherwise paging starts
				// from the first page.
				if(pagedCookie!=null){					
					((LdapContext)ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, pagedCookie, false) });
				}
				else{
					((LdapContext) ctx).setRequestControls(new Control[]{new PagedResultsControl(PAGED_RESULTS_SIZE,false)});
				}
			}

			PrincipalAccessDTO dto = null;
			// Each pass reads one page or one resumed enumeration, then refreshes the cookie; it
			// repeats while the server has more pages and maxCount is not reached.
			do{				
				if(results==null){
					results = ctx.search(baseDnName.toString(), searchFilter, sc);
					if(context!=null){
						context.setLdapResults(results);
					}			
				}else if(!hasMore && pagedCookie!=null){
					results = ctx.search(baseDnName.toString(), searchFilter, sc);
					if(context!=null){
						context.setLdapResults(results);
					}
				}
				try {
					hasMore = results.hasMoreElements();
					// The outer loop repeats batch, filter and merge until maxCount is reached or
					// the enumeration is exhausted.
					while ((_accessPrincipals.size() < maxCount || maxCount <= 0) && hasMore) {

						//generate results
						ArrayList<PrincipalAccessDTO> rawResults = new ArrayList<PrincipalAccessDTO>();
						// A batch holds at most the remaining room, maxCount minus the principals
						// already kept: with maxCount 10 and 7 kept, up to 3 entries are read;
						// with maxCount <= 0 the whole page is read.
						while ((rawResults.size() < (maxCount-_accessPrincipals.size()) || maxCount <= 0) && ( _accessPrincipals.size() < maxCount || maxCount <= 0 ) && hasMore) {
							try {
								SearchResult result = results.nextElement();
								Attributes attrs = result.getAttributes();

								dto = dtoFactory.createPrincipalAccessDTO();
								String dn = result.getNameInNamespace();
								dto.setGuid(new DNGUID(dn));

								loadPrincipalAccessDTO(dto, attrs, source, mapping, extendedTypes);
								rawResults.add(dto);
								// hasMore is refreshed after each entry so both loops stop at the
								// end of the current page.
								hasMore = results.hasMoreElements();					
							}catch(PartialResultException e){
								
							}catch(NamingException e){
								//log the error
								this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
										ReasonKey.INVALID_CONDITION_EXCEPTION, e, source.getName(), searchFilter);
								// skip forward to the next principal in the list
							}catch (InvalidAttributeValueException e){
								// Wrong attribute value Type
								this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
										ReasonKey.INVALID_ATTRIBUTE_VALUE, e, source.getName(),dto.getGuid().getId(), dto
										.getUserID(), searchFilter);
							}catch(NullPointerException e){
								//Do nothing, just check the hasMoreElements condition:
								try{
									// If hasMoreElements fails here as well, the enumeration is
									// treated as exhausted so the loops end.
									hasMore = results.hasMoreElements();					
								}catch(Exception e1){
									hasMore = false;
								}
							}					
						}			


						//apply instance filter
						Map<GUID, Principal> filterResults = null;
						try{
							// The filter returns the principals it keeps; if it throws
							// InvalidArgumentException, filterResults stays null and the whole
							// batch is dropped.
							filterResults = instanceFilter == null ? null : instanceFilter.matches(rawResults);
						}catch(InvalidArgumentException e){

						}
						// Without an instance filter every raw result is kept.
						if(instanceFilter == null){
							// Without a filter each DTO is kept, cast to Principal, under its
							// GUID.
							filterResults = new HashMap<GUID, Principal>();
							for(PrincipalAccessDTO raw : rawResults){
								filterResults.put(raw.getGuid(), (Principal) raw);
							}
						}
						if(instanceFilter == null || filterResults!=null){
							Iterator<Map.Entry<GUID, Principal>> it = filterResults.entrySet().iterator();
							//add filter results to principal accesses					
							while(it.hasNext() && (_accessPrincipals.size() < maxCount || maxCount <= 0)){
								Map.Entry<GUID, Principal> entry = it.next();
								_accessPrincipals.put(entry.getKey(), entry.getValue());
							}	
						}
					}		
				}catch(NullPointerException e){
					
				}
				// The cookie from the last response is saved in the SearchContext and in the next
				// request control, so both this loop and a later call continue from the next page.
				if (ctx instanceof LdapContext) {
					Control[] controls = ((LdapContext) ctx).getResponseControls();
					if (controls != null) {
						for (Control control : controls) {
							if (control instanceof PagedResultsResponseControl) {
								pagedCookie = (((PagedResultsResponseControl) control)
										.getCookie());
							}
						}
					} else {
						pagedCookie = null;
					}
					
					if(context!=null){
						context.setCookie(pagedCookie);						
					}					
					((LdapContext) ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, pagedCookie, false) });
					// hasMore in the SearchContext is true while either the current enumeration
					// still has entries or the server reported more pages.
					if(context!=null){
						context.setHasMore((hasMore || pagedCookie!=null));	
					}					
				}
			}while(pagedCookie!=null && ( _accessPrincipals.size() < maxCount || maxCount <= 0));
		} catch(PartialResultException e){
			// A partial result, such as one that ends in a referral, stops the search and returns
			// what was collected.
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
			// stop the principal search process and continue - we will return what we got back
		} catch (SizeLimitExceededException e) {
			// log a warning and return what we got
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.SIZE_LIMIT_EXCEEDED_EXCEPTION, e, source.getName(), searchFilter);
		} catch (TimeLimitExceededException e) {
			// stop the principal search process and throw an unexpected store
			// exception with the time limit exceeded exception message
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.TIME_LIMIT_EXCEEDED_EXCEPTION, e, source.getName(), searchFilter);
			// A time limit discards the collected results and throws.
			throw new UnexpectedDataStoreException("PRINCIPAL_SEARCH_TIME_EXCEEDED");
		} catch (NamingException e) {
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
			throw new UnexpectedDataStoreException("exception during principal search: " + searchFilter, e);
		} catch (IOException e) {
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
			throw new UnexpectedDataStoreException("exception during principal search: " + searchFilter, e);

		}finally {
			// When a SearchContext was passed, the context and enumeration stay open for later
			// calls and are not closed here.
			if(context==null){
				this.closeContext(ctx);

				try {
					if (results != null)
						results.close();
				} catch (NamingException e) {
					this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
							ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), searchFilter);
					throw new UnexpectedDataStoreException("exception during principal search - NamingEnumeration close: "
							+ searchFilter, e);
				}
			}
		} 

		return _accessPrincipals;
	}

	
	

	/**
	 * Removes the entry whose DN is guid.getId() over a writable connection. A missing entry
	 * becomes DataNotFoundException, other naming failures are logged and become
	 * UnexpectedDataStoreException, and a read-only source is reported as
	 * READ_ONLY_IDENTITY_SOURCE.
	 */
	@Override
	public void deletePrincipal(IdentitySource source, GUID guid) throws DataNotFoundException,
			UnexpectedDataStoreException, InvalidArgumentException {

		LdapConnection conn = null;
		// open ldap connection using privileged user credentials
		try {
			conn = this.getUserConnection(source, true);
		} catch (ReadOnlyConnectionException e1) {
			throw new InvalidArgumentException("Read Only Directory.", "READ_ONLY_IDENTITY_SOURCE", source
					.getName());
		}
		DirContext ctx = conn.getDirContext();
		try {
			NameParser lp = ctx.getNameParser("");
			ctx.destroySubcontext(lp.parse(guid.getId()));
		} catch (javax.naming.NameNotFoundException e1) {
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", guid.toString());
		} catch (NamingException e) {
			this.auditLog.logSystemEvent(SystemActionKey.DELETE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			throw new UnexpectedDataStoreException(e);
		} finally {
			this.closeContext(ctx);
		}

	}

	/**
	 * Fills the given DTO in place from the entry named by its GUID and returns that same object.
	 * Only the mapped attributes are fetched, the entry must carry the first configured object
	 * class, and extended attributes are loaded only for names the DTO already lists. Referrals,
	 * bad or missing names and wrongly typed values are all reported as DataNotFoundException.
	 */
	@Override
	public PrincipalAccessDTO lookupPrincipal(IdentitySource source, PrincipalAccessDTO principal)
			throws DataNotFoundException, UnexpectedDataStoreException {

		Map<String, String> mapping = source.getPrincipalReverseMappings();

		// the number of extended attrs in the dto
		Attribute[] extendedattrs = principal.getExtendedAttributes();
		// Maps each extended name listed on the DTO, lowercased, to its configured type sample; a
		// name with no configured type maps to null and is skipped during loading.
		Map<String, Object> ats = new HashMap<String, Object>();
		// local and personal copy of attribute mappings
		Map<String, String> mapping1 = this.copyPrincipalMappings(source);

		// Only the values of mapping1 are used here, as the list of attributes to fetch, so these
		// entries matter for the physical names they add, not for their keys.
		if (source.isAD()) {
			// before calling toLDAPFilter, must ensure mapping is supplemented if needed
			mapping1.put("enabledFlag", AD_USER_ACCOUNT_CONTROL_ATTR);
			mapping1.put("EXPIRED_FLAG", AD_USER_ACCOUNT_EXPIRED);
		} else if (source.isSunOne()) {
			// before calling toLDAPFilter, must ensure mapping is supplemented if needed
			mapping1.put("enabledFlag", SUNONE_USER_ACCOUNT_CONTROL_ATTR);
		}
		// object class is needed to check that the entry is a principal
		mapping1.put("objectclass", PRINCIPAL_OC_ATTR);
		if (source.getPrincipalMapExuid() != null) {
			mapping1.put("exuid", source.getPrincipalMapExuid());
		}

		Map<String, ?> mt = source.getPrincipalTypes();

		// The DTO's extended attribute array is iterated without a null check, so callers pass an
		// array, which may be empty.
		for (Attribute mfattr : extendedattrs) {
			ats.put(mfattr.getName().toLowerCase(), mt.get(mfattr.getName().toLowerCase()));
		}

		// open ldap connection
		LdapConnection connection = this.getUserConnection(source, false);
		DirContext principaldn = connection.getDirContext();

		try {
			NameParser lp = principaldn.getNameParser("");
			// getAttributes with an ID array returns only those attributes of the entry; the
			// GUID's id is the entry's DN.
			Attributes attributes = principaldn.getAttributes(lp.parse(principal.getGuid().getId()),
					this.collectionToStrings(mapping1.values()));
			// The object class check runs before loading, so a non-principal entry leaves the DTO
			// unchanged.
			this.checkPrincipalObjectClass(source, principal.getGuid(), attributes);

			// The loaded extended attributes are appended after the ones the DTO already carries.
			this.loadPrincipalAccessDTO(principal, attributes, source, mapping, ats);
		} catch (PartialResultException e) {
			// This is a referral - trying to retrieve a principal above the source base dn.
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), principal.toString());
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", principal.toString());
		} catch (NameNotFoundException e1) {
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", principal.toString());
		} catch (InvalidNameException e) {
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", principal.toString());
		} catch (NamingException e) {
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), principal.getGuid().getId());
			throw new UnexpectedDataStoreException(e);
		} catch (InvalidAttributeValueException e) {
			// Wrong attribute value Type
			this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.INVALID_ATTRIBUTE_VALUE, e, source.getName(),
					principal.getGuid().getId(), principal.getUserID());
			throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP", principal.toString());
		} finally {
			this.closeContext(principaldn);
		}

		// principal DTo has no knowledge of ccertdn physical name -
		// so we must do this step here... ugly
		if (source.getPrincipalMapCertDN().equals("dn")) {
			// When the cert DN is mapped to "dn", the DTO's toString() value is stored as its cert
			// DN.
			principal.setCertDN(principal.toString());
		}

		return principal;
	}

	private Map<String, String> copyPrincipalMappings(IdentitySource source) {
		// putAll copies the entries into a new HashMap, so callers can add keys without changing
		// the source's mappings.
		Map<String, String> copy = new HashMap<String, String>();
		copy.putAll(source.getPrincipalMappings());

		return copy;
	}

	/**
	 * Only the first comma-separated configured class is compared, ignoring case, against the
	 * entry's objectclass values; with "inetOrgPerson,top" only "inetOrgPerson" must be present.
	 * If it is missing, the method throws DataNotFoundException "Not a user object", and naming
	 * errors become UnexpectedDataStoreException.
	 */
	private void checkPrincipalObjectClass(IdentitySource source, GUID dn, Attributes attributes)
			throws DataNotFoundException, UnexpectedDataStoreException {

		javax.naming.directory.Attribute oc = attributes.get(PRINCIPAL_OC_ATTR);
		String compareOC = source.getPrincipalObjectclass();
		StringTokenizer st1 = new StringTokenizer(compareOC, ",");
		compareOC = (String) st1.nextElement();
		boolean found = false;

		NamingEnumeration<?> enumt = null;
		try {
			enumt = oc.getAll();
			while (enumt.hasMoreElements()) {
				if (((String) enumt.nextElement()).equalsIgnoreCase(compareOC)) {
					found = true;
					break;
				}
			}
		} catch (NamingException e) {
			throw new UnexpectedDataStoreException("Naming exception:" + e.getLocalizedMessage());
		} finally {
			if (null != enumt)
				try {
					enumt.close();
				} catch (NamingException e) {
					throw new UnexpectedDataStoreException("Naming exception:" + e.getLocalizedMessage());
				}
		}

		if (!found) {
			throw new DataNotFoundException("Not a user object", dn.getId());
		}
	}

	// returns true if the disable bit is not set
	// returns false if disable bit is set
	private boolean isADUserEnabled(int val) {
		// With mask 2: 514 & 2 = 2 means disabled; 512 & 2 = 0 means enabled.
		if ((val & AD_USER_ACCOUNT_CONTROL_DISABLE_VAL) > 0)
			return false;
		return true;
	}

	/**
	 * Reads the first userAccountControl value of the entry over a separate read connection and
	 * parses it as an int. It returns 0, which isADUserEnabled reads as enabled, when the
	 * attribute is absent or the name is invalid or not found; other naming errors are logged and
	 * thrown as UnexpectedDataStoreException.
	 */
	private int getAccountControlADAttrVal(IdentitySource source, GUID guid) {
		LdapConnection conn = this.getUserConnection(source, false);
		DirContext ctx = conn.getDirContext();
		try {
			String modifiedAttr[] = { AD_USER_ACCOUNT_CONTROL_ATTR };
			NameParser lp = ctx.getNameParser("");
			NamingEnumeration<?> attrs = ctx.getAttributes(lp.parse(guid.getId()), modifiedAttr)
					.getAll();
			if (attrs.hasMoreElements()) {
				javax.naming.directory.Attribute theAttr = (javax.naming.directory.Attribute) attrs
						.nextElement();
				if (theAttr.getID().toLowerCase().equalsIgnoreCase(AD_USER_ACCOUNT_CONTROL_ATTR)) {
					NamingEnumeration<?> accountControl = theAttr.getAll();
					if (accountControl.hasMoreElements()) {
						String val = (String) accountControl.nextElement();
						return Integer.parseInt(val);
					}
				}
			}
			return 0;
		} catch (NameNotFoundException e) {
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			return 0;
		} catch (InvalidNameException e) {
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			return 0;
		} catch (NamingException e1) {
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e1, source.getName(), guid.getId());
			throw new UnexpectedDataStoreException(e1);
		} finally {
			this.closeContext(ctx);
		}
	}

	/**
	 * Reports enabled unless the first nsaccountlock value parses as true, with Boolean.valueOf
	 * ignoring case. A missing attribute, a missing or invalid name, and any other naming error
	 * all return true after logging.
	 */
	private boolean getSunOneEnabled(IdentitySource source, GUID guid) {
		LdapConnection conn = this.getUserConnection(source, false);
		DirContext ctx = conn.getDirContext();
		try {
			String modifiedAttr[] = { SUNONE_USER_ACCOUNT_CONTROL_ATTR };
			NameParser lp = ctx.getNameParser("");
			NamingEnumeration<?> attrs = ctx.getAttributes(lp.parse(guid.getId()), modifiedAttr)
					.getAll();
			if (attrs.hasMoreElements()) {
				javax.naming.directory.Attribute theAttr = (javax.naming.directory.Attribute) attrs
						.nextElement();
				if (theAttr.getID().toLowerCase().equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_ATTR)) {
					NamingEnumeration<?> accountControl = theAttr.getAll();
					if (accountControl.hasMoreElements()) {
						// if nsaccountlock attribute has value of true
						// user is disabled
						String val = (String) accountControl.nextElement();
						return !(Boolean.valueOf(val));
					}
				}
			}
			return true;
		} catch (NameNotFoundException e) {
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			return true;
		} catch (InvalidNameException e) {
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, source.getName(), guid.getId());
			return true;
		} catch (NamingException e1) {
			this.auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e1, source.getName(), guid.getId());
			return true;
		} finally {
			this.closeContext(ctx);
		}
	}

	/**
	 * Walks every returned attribute. Core and account-state attributes set DTO fields through the
	 * reverse mapping; the others become extended attributes only when extendedTypes holds a type
	 * sample for their lowercased name, and are converted to the sample's type. New extended
	 * attributes are appended to those already on the DTO.
	 */
	private void loadPrincipalAccessDTO(PrincipalAccessDTO dto, Attributes attributes,
			IdentitySource source, Map<String, String> mapping,
			Map<String, ?> extendedTypes) throws NamingException {

				String coreType = null;
				String coreName = null;
				String coreValue = null;

				// check for enabled/expiration
				Object password2Value = null;
				String accountControlFlag = null;
				ArrayList extendedAttrs = new ArrayList();

				// If this is a SunOne identity source, need to handle the enable flag
				// SunOne does not provide a simple boolean 'isEnabled' attribute - 
				// if the nsaccountlock attribute is not in the users' entry, then
				// the entry is considered 'enabled'
				// if the nsaccountlock entry does exist, then the entry is considered 'disabled'
				if (source.isSunOne() && attributes.get(SUNONE_USER_ACCOUNT_CONTROL_ATTR.toLowerCase()) == null) {
					// A SunOne entry without nsaccountlock is marked enabled here; when the
					// attribute is present, its value decides the state below.
					dto.setNativeEnabled(true);
				}

				NamingEnumeration<?> namingEnumeration = attributes.getAll();
				while (namingEnumeration.hasMoreElements()) {
					// get the next attribute from the enumeration over the attributes
					/*
					 * native AD attrs related to the account state:
					 * 1) UserAccountControl attr holds the disabled account bit
					 * 2) AccountExpires attr holds the expiration time in 100ns units
					 * since 1601; accountExpires / 10000 - 11644473600000 gives the
					 * unix timestamp in milliseconds
					 */
					javax.naming.directory.Attribute attribute = (javax.naming.directory.Attribute) namingEnumeration
							.nextElement();
					// Lowercased so that it matches the reverse-mapping keys and the
					// isPrincipalCorePhysical test.
					String attrName = attribute.getID().toLowerCase();

					// get the core-reserved attributes first,
					// if it's either a core-reserved ldap attr
					// or a native account state attribute
					if (source.isPrincipalCorePhysical(attrName)
							|| (attrName.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_CONTROL_ATTR) || attrName
									.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_EXPIRED)
									|| attrName.equalsIgnoreCase(PrincipalAccessLDAP.SUNONE_USER_ACCOUNT_CONTROL_ATTR) || attrName
									.equalsIgnoreCase(source.getPrincipalMapExuid()))) {

						// These are reset for each core attribute so that a value from an earlier
						// attribute cannot leak into this one.
						coreValue = null;
						password2Value = null;
						accountControlFlag = null;

						// The logical name, such as LOGINUID, comes from the reverse mapping;
						// account-state and exuid attributes are then keyed by their physical
						// names.
						coreType = mapping.get(attrName);

						// these attributes are identified by their physical name
						if (attrName.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_CONTROL_ATTR)) {
							coreType = PrincipalAccessLDAP.AD_USER_ACCOUNT_CONTROL_ATTR.toLowerCase();
						} else if (attrName.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_ATTR)) {
							coreType = SUNONE_USER_ACCOUNT_CONTROL_ATTR.toLowerCase();
						} else if (attrName.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_EXPIRED)) {
							coreType = PrincipalAccessLDAP.AD_USER_ACCOUNT_EXPIRED.toLowerCase();
						} else if (attrName.equalsIgnoreCase(source.getPrincipalMapExuid())) {
							// use the attribute name so the exuid value can be recognized below
							coreType = attrName;
						}

						NamingEnumeration<?> values = attribute.getAll();

						// For multivalued core attributes each value overwrites the previous one,
						// so only the last is kept.
						while (values.hasMoreElements()) {
							// some core attributes can be multivalued;
							// only the last value is kept
							if (coreType.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_CONTROL_ATTR)) {
								accountControlFlag = (String) values.nextElement();
							} else if (coreType.equalsIgnoreCase("PASSWORD")) {
								password2Value = values.nextElement();
							} else if (coreType.equalsIgnoreCase(source.getPrincipalMapExuid())) {
								// handle exuid
								Object val = values.nextElement();
								if (val != null)
									if (val instanceof String) {
										// The exuid may arrive as a String or a byte array; a
										// String is first turned into bytes with the platform
										// default charset before guid2String.
										coreValue = guid2String(((String) val).getBytes());
									} else {
										coreValue = guid2String((byte[]) val);
									}
							} else {
								// if it's not one of the special ones, handle
								// general case
								try {
									// A core value that is not a String, such as a binary value,
									// raises ClassCastException, which is rethrown as
									// UnexpectedDataStoreException.
									coreValue = (String) values.nextElement();
								} catch (ClassCastException e) {
									if (this.traceLog.isEnabled(Level.VERBOSE)) {
										this.traceLog
										.log(
												Level.VERBOSE,
												"Unexpected LDAP attribute type was returned for a core attribute");
									}
									throw new UnexpectedDataStoreException(e);
								}
							}
						}

						// determine which attribute of the principal we received, and populate
						// the output DTO attribute with it.
						if (coreType.equals("LOGINUID")) {
							// When email is used as the login ID, both fields end up with
							// whichever of the two attributes is read last.
							dto.setUserID(coreValue);
							if (source.isUseEmailAsLoginId()) {
								dto.setEmail(coreValue);
							}
						} else if (coreType.equals("FIRST_NAME") ) {
							dto.setFirstName(coreValue);
						} else if (coreType.equals("MIDDLE_NAME")) {
							dto.setMiddleName(coreValue);
						} else if (coreType.equals("LAST_NAME") ) {
							dto.setLastName(coreValue);
						} else if (coreType.equals("EMAIL") ) {
							dto.setEmail(coreValue);
							if (source.isUseEmailAsLoginId()) {
								dto.setUserID(coreValue);
							}
						} else if (coreType.equals("CERT_DN") ) {
							dto.setCertDN(coreValue);
						} else if (coreType.equals("PASSWORD")) {
							dto.setPassword(password2Value.toString());
						} else if (coreType.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_CONTROL_ATTR)) {
							// The parsed userAccountControl is tested for the disable bit; a
							// non-numeric value throws NumberFormatException.
							dto.setNativeEnabled(this.isADUserEnabled(Integer.parseInt(accountControlFlag)));
						} else if (coreType.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_ATTR)) {
							// if nsaccountlock value is true, set enabled to false
							dto.setNativeEnabled(!(Boolean.valueOf(coreValue)));
						}
						else if (coreType.equalsIgnoreCase(source.getPrincipalMapExuid())) {
							dto.setExuid(coreValue);
						}else if (coreType.equalsIgnoreCase(PrincipalAccessLDAP.AD_USER_ACCOUNT_EXPIRED)) {
							// The value counts 100-nanosecond units: 133000000000000000 / 10000 =
							// 13300000000000, minus 11644473600000 gives 1655526400000
							// milliseconds for the Date.
							long expireVal = Long.parseLong(coreValue);
							if (!(expireVal <= 0 || expireVal >= AD_NEVER_EXPIRES)) {
								long date = (expireVal / 10000l) - PrincipalAccessLDAP.EPOCH_DIFF;// dividing by 10,000 gives us the
								// unix timestamp. subtract epoch diff
								dto.setNativeExpirationDate(new Date(date));
							}
						}
					} else {
						// not a core attribute: only extended attributes with
						// a known type are added to the DTO
						Attribute extendedAttr = new Attribute();
						coreName = attrName;

						extendedAttr.setName(coreName);

						NamingEnumeration values = attribute.getAll();

						// The runtime type of the sample chooses the conversion; an attribute with
						// no sample is ignored entirely.
						Object extendedTypeSample = extendedTypes.get(extendedAttr.getName());

						if (extendedTypeSample != null) {
							List<String> listValues = new ArrayList<String>();
							while (values.hasMoreElements()) {
								Object nextObj = values.nextElement();
								if (nextObj != null) {
									// Only String values are collected; binary values of extended
									// attributes are dropped.
									if (nextObj instanceof String) {
										listValues.add((String) nextObj);
									}
								}
							}

							Iterator<String> it = listValues.iterator();

							// must conform to the type of the principal defined
							// (i.e. multiple values are possible
							// depending on the attribute
							List extendedValues = new ArrayList();
							// Handle the different type cases
							if (extendedTypeSample instanceof Date) {
								while (it.hasNext()) {
									Date theDate = null;
									try {
										// A value that cannot be parsed makes
										// logInvalidAttributeTypeAndThrow throw, which ends the
										// load for the whole entry.
										theDate = TimestampHelper.denormalizeForLDAP(it.next());
									} catch (ParseException e) {
										// thrown when the value cannot be parsed as a date
										logInvalidAttributeTypeAndThrow(attrName, extendedTypeSample, e);
									}
									extendedValues.add(theDate);
								}
								extendedAttr.setValues((Date[]) extendedValues.toArray(new Date[] {}));
							}
							// instanceOf Integer
							else if (extendedTypeSample instanceof Integer) {
								while (it.hasNext()) {
									try {
										extendedValues.add(Integer.valueOf(((String) it.next())));
									} catch (NumberFormatException e) {
										logInvalidAttributeTypeAndThrow(attrName, extendedTypeSample, e);
									}
								}
								extendedAttr.setValues((Integer[]) extendedValues.toArray(new Integer[] {}));
							}
							// instanceOf Boolean
							else if (extendedTypeSample instanceof Boolean) {
								while (it.hasNext()) {
									if (source.isAD()) {
										// AD Booleans are read back by their first byte, matching
										// the TRUE/FALSE byte arrays written on add and update.
										extendedValues.add(((String) it.next()).getBytes()[0] == 'T' ? Boolean.TRUE : Boolean.FALSE);
									} else {
										// Boolean.valueOf gives TRUE only for "true" in any case;
										// every other string becomes FALSE.
										extendedValues.add(Boolean.valueOf(((String) it.next())));
									}
								}
								extendedAttr.setValues((Boolean[]) extendedValues.toArray(new Boolean[] {}));
							}
							// instanceOf Float
							else if (extendedTypeSample instanceof Float) {
								while (it.hasNext()) {
									try {
										extendedValues.add(Float.valueOf(((String) it.next())));
									} catch (NumberFormatException e) {
										logInvalidAttributeTypeAndThrow(attrName, extendedTypeSample, e);
									}
								}
								extendedAttr.setValues((Float[]) extendedValues.toArray(new Float[] {}));
							}
							// instanceOf String
							else if (extendedTypeSample instanceof String) {
								extendedAttr.setValues(listValues.toArray(new String[] {}));
							}
							// A type other than Date, Integer, Boolean, Float or String leaves the
							// values null, and the attribute is not added.
							if (extendedAttr.getValues() != null)
								extendedAttrs.add(extendedAttr);
						}
					}
				}

				// Any extended attributes got set elsewhere, and already been handled
				Attribute[] elsewhereAsIs = dto.getExtendedAttributes();
				Attribute newExtendedAttrs[] = (Attribute[]) extendedAttrs.toArray(new Attribute[extendedAttrs.size()]);

				// The DTO's existing extended attributes keep their order and are placed before
				// the newly loaded ones.
				if (elsewhereAsIs != null && elsewhereAsIs.length > 0) {
					Attribute[] completeExtendedAttrs = new Attribute[elsewhereAsIs.length + newExtendedAttrs.length];
					System.arraycopy(elsewhereAsIs, 0, completeExtendedAttrs, 0, elsewhereAsIs.length);
					System.arraycopy(newExtendedAttrs, 0, completeExtendedAttrs, elsewhereAsIs.length,
							newExtendedAttrs.length);
					dto.setExtendedAttributes(completeExtendedAttrs);
				} else {
					dto.setExtendedAttributes(newExtendedAttrs);
				}
	}

	/**
	 * Logs the failure and then throws InvalidAttributeValueException; it is unchecked, since no
	 * throws clause is declared. The searches catch it per entry, and lookupPrincipal turns it
	 * into DataNotFoundException.
	 */
	private void logInvalidAttributeTypeAndThrow(String name, Object correctType, Exception cause) {
		this.auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
				ReasonKey.INVALID_ATTRIBUTE_VALUE, cause, name);
		throw new InvalidAttributeValueException("Wrong attribute value type for Attribute " + name + " Expected "
				+ correctType.getClass() + " value", "COREMGT_INVALID_ATTRIBUTE_VALUE", name, correctType.getClass());
	}

	/**
	 * Returns the cookie of the last PagedResultsResponseControl, or an empty array when there are
	 * no controls or no cookie.
	 */
	byte[] parseControls(Control[] controls) throws NamingException {
		byte[] cookie = null;
		if (controls != null) {
			for (Control control : controls) {
				if (control instanceof PagedResultsResponseControl) {
					cookie = (((PagedResultsResponseControl) control).getCookie());
				}
			}
		}
		return (cookie == null) ? new byte[0] : cookie;
	}

	/**
	 * A null or empty base DN gives an LdapName with no RDNs; any other value is parsed with the
	 * supplied parser.
	 */
	private Name getNameFromDN(NameParser lp, String baseDN) throws NamingException {

		Name ln = null;
		List<Rdn> rdns = new ArrayList<Rdn>();

		if (baseDN == null || baseDN.equals("")) {
			ln = new LdapName(rdns);
		} else {
			ln = lp.parse(baseDN);
		}
		return ln;
	}

	/**
	 * @return the dtoFactory
	 */
	public PrincipalAccessDtoFactory getDtoFactory() {
		return dtoFactory;
	}

	/**
	 * @param dtoFactory
	 *            the dtoFactory to set
	 */
	public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}


}
