/*
 * Contract shared by every runtime policy shown: identity and realm GUIDs, name and notes,
 * last-updated audit fields, a row version, a realm-default flag, the AuthenticationConfig in use,
 * and validate.
 */
package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationConfig;

import java.util.Date;

public interface RuntimePolicy
{
    AuthenticationConfig getAuthenticationConfig();

    GUID getGuid();

    String getLastUpdatedBy();

    Date getLastUpdatedOn();

    String getName();

    String getNotes();

    GUID getRealmGuid();

    int getRowVersion();

    boolean isRealmDefault();

    void setAuthenticationConfig(AuthenticationConfig aconf);

    void setGuid(GUID guid);

    void setLastUpdatedBy(String updatedBy);

    void setLastUpdatedOn(Date lastUpdatedOn);

    void setName(String name);

    void setNotes(String notes);

    void setRealmDefault(boolean realmDefault);

    void setRealmGuid(GUID domain);

    void setRowVersion(int rowVersion);

    /**
     * Throws InvalidRuntimePolicyException when the policy's settings do not hold together.
     */
    void validate() throws InvalidRuntimePolicyException;

}
