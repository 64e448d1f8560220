package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * This class provides a mechanism for defining policies for a security domain.
 */
public class SecurityDomainPoliciesDTO implements Serializable
{
    /**
     * Fixed so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -7933580227223890232L;

    private GUID sdGuid;
    private PolicyTypeGuidPair[] policies;

    /**
     * No-argument form leaves both fields null. It is public so the object can be built before its
     * fields are set.
     */
    public SecurityDomainPoliciesDTO ()
    {

    }

    /**
     * Constructor that sets the security domain.
     *
     * @param guid guid of security domain
     */
    SecurityDomainPoliciesDTO(GUID guid)
    {
        // Only this constructor rejects null. setSdGuid still accepts null afterwards.
        if (guid == null)
            throw new IllegalArgumentException("Security domain GUID may not be null.");

        this.sdGuid = guid;
    }

    /**
     * @return the sdGuid
     */
    public GUID getSdGuid()
    {
        return sdGuid;
    }

    /**
     * Sets the Security Domain Guid.
     *
     * @param sdGuid the security domain guid to set
     */
    public void setSdGuid( GUID sdGuid )
    {
        this.sdGuid = sdGuid;
    }

    /**
     * @return the policies
     */
    public PolicyTypeGuidPair[] getPolicies()
    {
        return policies;
    }

    /**
     * @param policies the policies to set
     */
    public void setPolicies( PolicyTypeGuidPair[] policies )
    {
        this.policies = policies;
    }
}
