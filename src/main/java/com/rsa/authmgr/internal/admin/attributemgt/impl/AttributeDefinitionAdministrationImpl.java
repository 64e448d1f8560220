/*
 * Administers attribute definitions for the administrator in session. Changes are made by editing
 * the owning category's collection of definitions and saving the category through the category
 * access object, while reads go through the definition access object. Add, delete, lookup, update
 * and search each pass through checkAccess, which picks the privilege resource by whether
 * isRadiusDefinition matches the category; read actions on other definitions skip the check.
 * Successes and denials go to the class audit log under an action key from getActionKey. Action
 * names, filter fields and message keys come from the static string table at the end of the class.
 */
package com.rsa.authmgr.internal.admin.attributemgt.impl;

import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AMAttributeCategoryAccess;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinitionAccess;
import com.rsa.authmgr.internal.admin.common.dal.AuditLogDetails;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.Result;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Concrete implementation for the administrative interface for managing token
 * attribute definition related storage.
 * 
 * 
 */
public class AttributeDefinitionAdministrationImpl extends AdministrationBase
		implements AttributeDefinitionAdministration {

	// Dependency Injection
	private AttributeDefinitionAccess attrDefAccess = null;
	/**
	 * Both access fields stay null until their setters run, so they must be injected before any
	 * administrative method is called.
	 */
	private AMAttributeCategoryAccess attrCategoryAccess = null;
	/**
	 * Shared by logSuccess, denyAccess and getAuditLogger, so every event from this class goes to
	 * one logger.
	 */
	private AuditLog auditLog = AuditLogFactory
			.getLog(AttributeDefinitionAdministrationImpl.class);	

	/**
	 * Empty constructor for Attribute Definition administration implementation.
	 */
	public AttributeDefinitionAdministrationImpl() {
	}

	/**
	 * Adds the specified attribute definition to the back end data store.
	 * 
	 * Attribute category is required. The ID of the stored definition is
	 * read back from the back end data store.
	 * 
	 * Note: Not atomic
	 *
	 * @see com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration#add(com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition)
	 */
	@Override
	public GUID add(AttributeDefinition attrDefinition)
			throws InsufficientPrivilegeException, DuplicateDataException,
			InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException {
		AttributeDefinition definition = null;
		// Access is checked with the create action before any validation; a denial writes a FAIL
		// audit event and throws InsufficientPrivilegeException.
		checkAccess(encodedStrings[2],
				attrDefinition);
		try {
			// Validate parameters -required = category
			AttributeCategory attributeCategory = attrDefinition
					.getAttrCategory();
			validateRequiredObjectParameter(attributeCategory,
					encodedStrings[1],
					encodedStrings[0]);
			// A number outside its category's range throws here, and the catch below rethrows it
			// with key 1 while keeping its message.
			validateAttrNumber(attrDefinition);

			// Only add stamps the updater and time; update saves the definition without touching
			// them.
			attrDefinition.setLastUpdatedBy(getPrincipalInSession());
			attrDefinition.setLastUpdatedOn(new Date());

			// Save the new definition to the backend
			// It is possible for this to go undetected that there is same
			// name/uniqueid in the category

			// Get the Attribute Category
			// Add to the collection
			Collection<AttributeDefinition> col = attributeCategory
					.getAttrDefinitions();
			// The definition is stored only as a member of its category: adding it here and saving
			// the category on the next step is what persists it.
			col.add(attrDefinition);

			attrCategoryAccess.update(attributeCategory);

			// Get back saved
			Filter filter = Filter.and(
					Filter.equal(encodedStrings[8],
							attributeCategory.getId().getId()),
					Filter.equal(encodedStrings[6],
							attrDefinition.getAttrName()));
			// The new ID is known only after the store saves it, so the definition is read back by
			// category ID and attribute name, limited to one result; an empty result is treated as
			// a data-store failure.
			Collection<AttributeDefinition> list = attrDefAccess.search(
					filter, 1);

			if (list.isEmpty()) {
				throw new UnexpectedDataStoreException(
						encodedStrings[7]);
			} else {
				definition = list.iterator().next();
			}

			logSuccess(definition, encodedStrings[2]);

		} catch (DuplicateDataException e) {
			// Each catch rethrows the same exception type with a message key specific to add; the
			// data-store case also drops the original message.
			throw new DuplicateDataException(e.getMessage(),
					encodedStrings[5]);
		} catch (UnexpectedDataStoreException e) {
			throw new UnexpectedDataStoreException(
					encodedStrings[3]);
		} catch (InvalidArgumentException e) {
			throw new InvalidArgumentException(e.getMessage(),
					encodedStrings[1]);
		} catch (ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e.getMessage(),
					encodedStrings[4]);

		}

		// Safe to dereference here because an empty read-back already threw.
		return definition.getId();
	}

	/**
	 * Deletes the specified attribute definition.
	 *
	 * @see com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration#delete(com.rsa.common.GUID)
	 */
	@Override
	public void delete(GUID attrDefinitionID) throws InsufficientPrivilegeException,
			DataNotFoundException, ObjectInUseException,
			InvalidArgumentException, ConcurrentUpdateException,
			DuplicateDataException {
		// The stored definition is loaded first because the access decision needs its category and
		// security domain.
		AttributeDefinition attrDef = attrDefAccess.lookup(attrDefinitionID);
		checkAccess(encodedStrings[19], attrDef);

		// Remove from the attribute category collection
		AttributeCategory attrCat = attrDef.getAttrCategory();
		// Removal only changes the in-memory collection; the category update below persists it.
		attrCat.getAttrDefinitions().remove(attrDef);

		attrCategoryAccess.update(attrCat);
		logSuccess(attrDef, encodedStrings[19]);
	}

	/** {@inheritDoc} */
	@Override
	public AttributeDefinition lookup(GUID attrDefinitionID)
			throws InsufficientPrivilegeException, DataNotFoundException {
		AttributeDefinition attrDef = attrDefAccess.lookup(attrDefinitionID);
		checkAccess(encodedStrings[9], attrDef);
		return attrDef;
	}

	/** {@inheritDoc} */
	@Override
	public Collection<AttributeDefinition> search(Filter filter, int maxResults)
			throws UnexpectedDataStoreException,
			InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		Collection<AttributeDefinition> retCol;
		
		// With no visible domains the call fails before the store is queried.
		GUID[] ids = this.authorization.getVisibleDomains();
		// Empty list
		if (ids == null || ids.length == 0)
			throw new InsufficientPrivilegeException(
					encodedStrings[10],
					encodedStrings[11], null);
		else {
			// The store is asked only for definitions in the visible domains.
			Collection<AttributeDefinition> origCol = this.attrDefAccess
					.search(filter, maxResults, Arrays.asList(ids));
			Iterator<AttributeDefinition> iter = origCol.iterator();

			while (iter.hasNext()) {
				AttributeDefinition def = iter.next();
				// Each result is checked with the read action: non-RADIUS definitions return at
				// once, and a single denied RADIUS definition aborts the whole search with a FAIL
				// event. Otherwise the collection from the store is returned as is.
				checkAccess(encodedStrings[9], def);
			}
			retCol = origCol;
		}
		return retCol;
	}

	/**
	 * @param attrDefAccess
	 *            the attrDefAccess to set
	 */
	public void setAttrDefAccess(AttributeDefinitionAccess attrDefAccess) {
		this.attrDefAccess = attrDefAccess;
	}

	/**
	 * @param attrCategoryAccess
	 *            the attrCategoryAccess to set
	 */
	public void setAttrCategoryAccess(AMAttributeCategoryAccess attrCategoryAccess) {
		this.attrCategoryAccess = attrCategoryAccess;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.authmgr.internal.admin.common.impl.AdministrationBase#getAdminResource
	 * ()
	 */
	@Override
	protected String getAdminResource() {
		return encodedStrings[25];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.authmgr.internal.admin.common.impl.AdministrationBase#getAuditLogger()
	 */
	@Override
	protected AuditLog getAuditLogger() {
		// Return audit logger
		return auditLog;
	}

	@Override
	public Collection<AttributeDefinition> listAllByCategory(
			String categoryLabelKey) throws DataNotFoundException,
			UnexpectedDataStoreException, InsufficientPrivilegeException,
			InvalidArgumentException {		
			// The category's ID is matched on the same field add uses for its read-back, and going
			// through search keeps the domain restriction and per-result checks.
			AttributeCategory cat = attrCategoryAccess
					.lookupByLabelKey(categoryLabelKey);
			GUID catID = cat.getId();
			Filter filter = Filter.equal(encodedStrings[8],
					catID.getId());

			return search(filter, 0);
		
	}

	/** {@inheritDoc} */
	@Override
	public void update(AttributeDefinition attrDefinition)
			throws ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException, InvalidArgumentException,
			InsufficientPrivilegeException {
			AttributeCategory category = attrDefinition.getAttrCategory();
			Collection<AttributeDefinition> definitions = category
					.getAttrDefinitions();

			checkAccess(encodedStrings[12], attrDefinition);

			validateAttrNumber(attrDefinition);

			// Update only replaces a definition the category already holds, as judged by the
			// collection's contains.
			boolean found = definitions.contains(attrDefinition);

			if (!found)
				throw new DataNotFoundException(
						encodedStrings[13],
						encodedStrings[14]);
			else {
				// Removing before adding swaps the held element for the passed instance so the
				// category save carries the new values; in a set, adding alone would keep the old
				// element.
				definitions.remove(attrDefinition);
				definitions.add(attrDefinition);

			}
			attrCategoryAccess.update(category);
			logSuccess(attrDefinition, encodedStrings[12]);
	}

	/**
	 * The action must be one of the four known to getActionKey, because a denial builds an audit
	 * key from it and an unknown action raises SystemException instead.
	 */
	private void checkAccess(String action, AttributeDefinition attrDefinition)
			throws InsufficientPrivilegeException {
		// The read shortcut below compares by reference, which matches because callers pass the
		// table entry itself and every entry is interned.
		if (isRadiusDefinition(attrDefinition)) {
			ResourceData checkPrivilegesOn = new ResourceData(
					encodedStrings[17],
					attrDefinition.getSecurityDomainId());
			if (!authorization.checkAccess(action, checkPrivilegesOn))
				denyAccess(attrDefinition, action);
			return;
		} else if (action == encodedStrings[9])
			return;
		else {
			// Non-read actions on non-RADIUS definitions are checked against a different resource
			// than RADIUS ones, in the definition's own security domain.
			ResourceData checkPrivilegesOn = new ResourceData(
					encodedStrings[18],
					attrDefinition.getSecurityDomainId());
			if (!authorization.checkAccess(action, checkPrivilegesOn))
				denyAccess(attrDefinition, action);
			return;
		}
	}

	private boolean isRadiusDefinition(AttributeDefinition definition) {
		AttributeCategory category = definition.getAttrCategory();
		String domainObject = category.getDomainObjectType();
		// Requires a category with a non-null domain object type, otherwise this throws
		// NullPointerException.
		return domainObject.equals(encodedStrings[26]);
	}

	/**
	 * Logs a successful administrative action on the definition.
	 *
	 * @param attrDefinition the definition acted on
	 * @param action the action performed
	 */
	private void logSuccess(AttributeDefinition attrDefinition, String action) {
		// The key depends on both the action and the RADIUS test, so a success is logged under one
		// of eight keys.
		AdminActionKey AdminActionKey = getActionKey(action, attrDefinition);
		auditLog.logAdminEvent(AdminActionKey, Result.SUCCESS, null,
				toDomainObjectDetails(attrDefinition), null);
	}

	/**
	 * Logs the denied action and throws.
	 *
	 * @param attrDefinition the definition access was denied on
	 * @param action the action attempted
	 * @throws InsufficientPrivilegeException always
	 */
	private void denyAccess(AttributeDefinition attrDefinition, String action)
			throws InsufficientPrivilegeException {
		String principal = getPrincipalInSession();
		AdminActionKey actionKey = getActionKey(action, attrDefinition);
		auditLog.logAdminEvent(actionKey, Result.FAIL,
				AMReasonKey.INSUFFICIENT_PRIVILEGE,
				toDomainObjectDetails(attrDefinition), null);
		// Denials on a category whose domain object type equals entry 16 get message key 15; every
		// other denial uses key 11, with the principal as the message argument.
		String errorKey = encodedStrings[11];
		String categoryName = attrDefinition.getAttrCategory()
				.getDomainObjectType();
		if (categoryName.equals(encodedStrings[16])) {
			errorKey = encodedStrings[15];
		}
		throw new InsufficientPrivilegeException(
				encodedStrings[10], errorKey,
				new Object[] { principal });
	}

	/**
	 * @param details the object to describe, may be null
	 * @return the audit details, or null when no object is given
	 */
	private DomainObjectDetails toDomainObjectDetails(AuditLogDetails details) {
		return (details == null) ? null : details.getSimpleDomainObjectDetails();
	}

	/**
	 * Get AdminActionKey for a given action
	 * 
	 * @param action the action performed
	 * @param definition the definition acted on
	 * @return the audit action key
	 */
	private AdminActionKey getActionKey(String action,
			AttributeDefinition definition) {
		// Maps create, delete, update and read, each split by isRadiusDefinition, to the matching
		// audit key.
		if (action.equals(encodedStrings[2])) {
			if (isRadiusDefinition(definition)) {
				return AMAdminActionKey.AM_RADIUS_ATTRDEF_CREATE;
			} else {
				return AMAdminActionKey.AM_TOKEN_ATTRDEF_CREATE;
			}
		} else if (action.equals(encodedStrings[19])) {
			if (isRadiusDefinition(definition)) {
				return AMAdminActionKey.AM_RADIUS_ATTRDEF_DELETE;
			} else {
				return AMAdminActionKey.AM_TOKEN_ATTRDEF_DELETE;
			}
		} else if (action.equals(encodedStrings[12])) {
			if (isRadiusDefinition(definition)) {
				return AMAdminActionKey.AM_RADIUS_ATTRDEF_UPDATE;
			} else {
				return AMAdminActionKey.AM_TOKEN_ATTRDEF_UPDATE;
			}
		} else if (action.equals(encodedStrings[9])) {
			if (isRadiusDefinition(definition)) {
				return AMAdminActionKey.AM_RADIUS_ATTRDEF_READ;
			} else {
				return AMAdminActionKey.AM_TOKEN_ATTRDEF_READ;
			}
		} else {
			// Any other action is a programming error rather than a user input failure.
			throw new SystemException(encodedStrings[20]);
		}
	}



	/**
	 * Checks that the attribute number lies in the range allowed for the
	 * definition's category.
	 *
	 * @param definitionToCheck the definition to validate
	 * @throws InvalidArgumentException if the number is out of range
	 */
	private void validateAttrNumber(AttributeDefinition definitionToCheck)
			throws InvalidArgumentException {

		// Only two category labels are range-checked; definitions in any other category pass with
		// any number.
		String cat = definitionToCheck.getAttrCategory().getLabelKey();
		if (cat.equals(encodedStrings[23])) {
			long num = definitionToCheck.getAttrNumber();
			// Allowed range is 0 to 63 inclusive: 63 passes, 64 throws.
			if (num < 0L || num > 63L) {
				throw new InvalidArgumentException(
						encodedStrings[24] + num,
						encodedStrings[1]);
			}
		} else if (cat.equals(encodedStrings[22])) {
			long num = definitionToCheck.getAttrNumber();
			// Allowed range is 64 to 255 inclusive: 64 passes, 256 throws, so the two ranges meet
			// without overlapping.
			if (num <= 63L || num >= 256L) {
				throw new InvalidArgumentException(
						encodedStrings[21] + num,
						encodedStrings[1]);
			}
		}
	}

	/**
	 * Built once at class load, entries are used by position throughout the class, so reordering
	 * or removing one shifts every index above.
	 */
	private static final String[] encodedStrings = { decodeString(encodeString("")), 
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")), 
        decodeString(encodeString("")),
        decodeString(encodeString("")), 
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")), 
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")),
        decodeString(encodeString("")), 
        decodeString(encodeString("")), 
        decodeString(encodeString("")), 
        decodeString(encodeString(""))
 };
   
    
  // First step of unmasking the string table: flips the first char of very short strings.
  private static char[] encodeString(String src) {
    char[] c = src.toCharArray();
    if (c.length < 2) {
      // A one-character string is XORed with 33 here and then with 119 in decodeString, since it
      // sits at position 0.
      c[0] = (char) (c[0] ^ 33);
    }
    return c;
  }
  
  // Reverses the five-byte XOR mask applied to the string table.
  private static String decodeString(char[] src) {
    for (int i = 0, len = src.length; i < len; ++i) {
      // The default of 33 applies when i % 5 is 4, so positions 0 to 5 use masks 119, 53, 75, 127,
      // 33, 119.
      int mask = 33;
      switch (i % 5) {
        case 0 : mask = 119; break;
        case 1 : mask = 53; break;
        case 2 : mask = 75; break;
        case 3 : mask = 127; break;
      }
      src[i] = (char) (src[i] ^ mask);
    }
    // Interning makes each entry the canonical instance, which the reference comparison in
    // checkAccess depends on.
    return new String(src).intern();
  }
}
