package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;

/**
 * PolicyMetadata
 * 
 * The PolicyMetadata represents the name and metadata about
 * a policy that is unchanging, used to persist the already
 * configured runtime policies. The <code>RuntimePolicy</code> 
 * interface will only be implemented at the server.
 * Note: Its current implementation is as well the current
 * <code>RuntimePolicy</code>. 
 * 
 */
public interface PolicyMetadata 
{
    /**
     * setName
     * @param name the policy name.
     */
    public void setName(String name);
    
    /**
     * @return getName
     */
    public String getName();

    /**
     * @param guid the policy associated guid (realm or security domain).
     */
    public void setGuid(GUID guid);

    /**
     * @return getGuid
     */
    public GUID getGuid();

    /**
     * isRealmDefault
     * @return whether this is a default policy for a realm
     */
    public boolean isRealmDefault();

    /**
     * setRealmDefault
     * @param status     true if it's the realm default policy
     */
    public void setRealmDefault(boolean status);
}
