/*
 * Answers attribute category lookups by label key by passing them to an injected data-access
 * component, and gives the base class its audit logger and a null admin resource.
 */
package com.rsa.authmgr.internal.admin.attributemgt.impl;

import com.rsa.authmgr.internal.admin.attributemgt.AMAttributeCategoryAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AMAttributeCategoryAccess;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;

/**
 * 
 * Implementation for accessing the attribute categories.
 * @exclude
 */
public class AMAttributeCategoryAdministrationImpl extends
 		AdministrationBase implements AMAttributeCategoryAdministration{

	/**
	 * Stays null until setAttrCategoryAccess is called, and lookup dereferences it, so the setter
	 * must run before any lookup.
	 */
	private AMAttributeCategoryAccess attrCategoryAccess = null;
	
	private AuditLog		auditLog = AuditLogFactory.getLog(AMAttributeCategoryAdministrationImpl.class);
	
	/**
	 * {@inheritDoc}
	 */
	public AttributeCategory lookup(String labelKey) throws InsufficientPrivilegeException, DataNotFoundException {
		// Returns the access component's result unchanged; no check or audit happens here, and its
		// exceptions reach the caller directly.
		return this.attrCategoryAccess.lookupByLabelKey(labelKey);
	}
	
	/**
	 * Setter for the attribute category access component.
	 */
	public void setAttrCategoryAccess(AMAttributeCategoryAccess attrCategoryAccess) {
		this.attrCategoryAccess = attrCategoryAccess;
	}

	@Override
	protected String getAdminResource() {
		return null;
	}

	@Override
	protected AuditLog getAuditLogger() {
		// Returns the logger created when the instance was built.
		return auditLog;
	}

	
}
