package com.rsa.admin.data;

import java.io.Serializable;

/**
 * Pair of a policy type and the typed GUID of the policy that a security domain uses for it, in the
 * form the admin commands transfer.
 */
public class PolicyTypeGuidPair implements Serializable
{
    /**
     * The serialized form depends on this fixed value. Changing it makes copies written with the
     * old value fail to deserialize, so keep it unless the fields change incompatibly.
     */
    private static final long serialVersionUID = -2471466716339474071L;

    /** The policy type */
    private String policyType;

    /** The typed GUID of the policy, or null for none */
    private String guid;

    /**
     * @return the policy type
     */
    public String getPolicyType()
    {
        return this.policyType;
    }

    /**
     * @param aPolicyType the policy type
     */
    public void setPolicyType(String aPolicyType)
    {
        this.policyType = aPolicyType;
    }

    /**
     * @return the typed GUID of the policy, or null for none
     */
    public String getGuid()
    {
        // Null means no policy of this type is set. Callers must check for null before using the
        // value as a GUID.
        return this.guid;
    }

    /**
     * @param aGuid the typed GUID of the policy, or null for none
     */
    public void setGuid(String aGuid)
    {
        this.guid = aGuid;
    }
}
