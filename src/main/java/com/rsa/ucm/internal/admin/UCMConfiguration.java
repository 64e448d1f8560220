package com.rsa.ucm.internal.admin;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ucm.internal.admin.data.ShippingAddressConfiguration;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import java.util.Map;

/**
 * UCM Configuration: the operations that the credential manager's callers use.
 */
public interface UCMConfiguration {

    void updateUCMGroups(UCMGroup[] arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException;

    /**
     * UpdateWorkflowPolicyCommand passes the same map it stored against the policy. An
     * InvalidConfigurationException from here is rewrapped as the command-layer exception.
     */
    void setConfiguration(Map<String,Object> configuration) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidConfigurationException, com.rsa.common.DataNotFoundException;

    /**
     * getUCMGroups and getVisibleUCMGroups share one signature, so swapping them compiles without
     * error.
     */
    UCMGroup[] getUCMGroups(GUID arg0, GUID arg1, Filter arg2, int arg3) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;

    UCMGroup[] getVisibleUCMGroups(GUID arg0, GUID arg1, Filter arg2, int arg3) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;

    /**
     * The configuration is read by a String key and returned as a map of untyped values.
     */
    Map<String, Object> getConfiguration(String arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;

    UCMAttributeDefinition[] getUCMAttributesForIS(GUID arg0, boolean arg1) throws com.rsa.common.InsufficientPrivilegeException;

    /**
     * Like several update, delete and get methods below, this declares no checked exception, so
     * failures can surface only as unchecked ones.
     */
    void updateUCMShippingAttributeDefinitions(UCMAttributeDefinition[] arg0, boolean arg1);

    void updateUCMAttributesForIS(UCMAttributeDefinition[] arg0);

    UCMIdentitySource[] getUCMIdentitySources(GUID arg0);

    void updateShippingAddressConfiguration(ShippingAddressConfiguration[] arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;

    /**
     * Security domains are addressed by String IDs, while identity source lookups take a GUID.
     */
    UCMSecurityDomain[] getUCMSecurityDomains(String arg0, String arg1);

    void updateUCMIdentitySources(UCMIdentitySource[] arg0, String arg1);

    void deleteUCMIdentitySources(String arg0);

    void setUCMRealmPreferences(ConsolePreference[] uCMRealmPreferences) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.DuplicateDataException;

    void updateUCMSecurityDomains(UCMSecurityDomain[] arg0, String arg1);

    void deleteUCMSecurityDomains(String arg0);

    UCMIdentitySource lookupUCMIdentitySource(GUID arg0) throws com.rsa.common.DataNotFoundException;

    UCMAttributeDefinition[] getShippingAttributesForIS(GUID arg0, boolean arg1);

    ConsolePreference[] getUCMRealmPreferences() throws com.rsa.common.InsufficientPrivilegeException;

    ShippingAddressConfiguration[] getShippingAddressConfigurations();

    UCMSecurityDomain getUCMSecurityDomain(String arg0);

    /**
     * This method returns nothing, so its outcome is signalled only by the exceptions it throws.
     */
    void checkIsUserAnonymous(AdminActionKey arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;
}
