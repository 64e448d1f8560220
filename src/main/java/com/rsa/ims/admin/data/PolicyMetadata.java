package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

/**
 * A representation of the metadata surrounding a policy type.
 * 
 */
public interface PolicyMetadata {

    /**
     * Sets the name against which this policy type is known (pretty-printable).
     * 
     * @param name
     *            The new policy name.
     */
    void setName(String name);

    /**
     * Returns the name against which this policy type is known (pretty-printable).
     * 
     * @return The name of the policy type.
     */
    String getName();

    /**
     * Sets the unique GUID, often used to identify this policy type.
     * 
     * @param guid
     *            The GUID of the policy type.
     */
    void setGuid(GUID guid);

    /**
     * Returns the GUID that uniquely identifies this policy type.
     * 
     * @return The identifying GUID.
     */
    GUID getGuid();

    /**
     * Returns the flag that indicates whether any realm queries should be performed for this policy or not.
     * 
     * @return True if the realm is the default "holder" for this policy, false if a search
     *         down to realm level needs to be performed in order to resolve the
     *         policy.
     */
    boolean isRealmDefault();

    /**
     * Sets the flags that indicates whether any realm queries should be performed for this policy or not.
     * 
     * @param realmDefault
     *            True if the realm is the default "holder" for this policy, false if a search
     *            down to realm level needs to be performed in order to resolve the
     *            policy.
     */
    void setRealmDefault(boolean realmDefault);
}
