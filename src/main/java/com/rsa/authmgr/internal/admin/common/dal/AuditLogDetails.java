package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.ims.logging.auditsys.DomainObjectDetails;

/******************************************************************************
 * Define the interface for data objects that have a method to produce audit
 * properties.
 */

public interface AuditLogDetails {

    public DomainObjectDetails getSimpleDomainObjectDetails();

}
