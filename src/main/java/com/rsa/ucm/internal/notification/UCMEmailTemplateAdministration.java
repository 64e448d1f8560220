package com.rsa.ucm.internal.notification;

import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import java.util.Map;

/**
 * UCM Email Template Administration: the operations that the credential manager's callers use.
 */
public interface UCMEmailTemplateAdministration {
    /**
     * The add and duplicate calls declare the full set of checked failures: duplicate data,
     * missing data, privilege and runtime policy errors.
     */
    void addEmailTemplatesForPolicy(UCMEmailTemplate[] arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
    void addUCMPolicyEmailConfigurations(Map<String,Object> arg0, String arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
    void duplicateUCMPolicyEmailTemplates(String arg0, String arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
    /**
     * Declares no DataNotFoundException, unlike the add calls, but a duplicate can still fail the
     * update.
     */
    void updateEmailTemplatesForPolicy(UCMEmailTemplate[] arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
    /**
     * Declares missing data but no privilege, duplicate or policy failures.
     */
    void updateUCMPolicyEmailConfigurations(Map<String,Object> arg0, String arg1) throws com.rsa.common.DataNotFoundException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException;
    /**
     * Declares only invalid-argument and concurrent-update failures, with no privilege or policy
     * failure in its signature.
     */
    void updateEmailTemplates(UCMEmailTemplate[] arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.ConcurrentUpdateException;}
