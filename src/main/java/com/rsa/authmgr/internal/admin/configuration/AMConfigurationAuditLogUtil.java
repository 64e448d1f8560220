package com.rsa.authmgr.internal.admin.configuration;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Map;

/**
 * Writes the audit records of changes to the authentication manager's
 * configuration settings.
 */
public interface AMConfigurationAuditLogUtil {

    /** Records the changed settings (name to new value) of the given settings object. */
    void handleAuditLog(Map<String, Object> changedSettings, DomainObjectType settingsType) throws InsufficientPrivilegeException;

    /** Records a change refused for want of privilege. */
    void logFailureAuditLog(InsufficientPrivilegeException e);

    /** Records a change that failed because a setting was not found. */
    void logFailureAuditLog(DataNotFoundException e);
}
