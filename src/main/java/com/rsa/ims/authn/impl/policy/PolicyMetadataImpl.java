package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.PolicyMetadata;

/**
 * Basic metadata about any type of policy.
 */
public class PolicyMetadataImpl implements PolicyMetadata {

    private GUID guid;
    private String name;
    /**
     * This field is false unless setRealmDefault is called.
     */
    private boolean isRealmDefault;

    /**
     * set the name property.
     * 
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * @see com.rsa.ims.authn.policy.PolicyMetadata#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * Set the GUID of this policy.
     * 
     * @param id to set.
     */
    public void setGuid(GUID id) {
        this.guid = id;
    }

    /**
     * @see com.rsa.ims.authn.policy.PolicyMetadata#getGuid()
     */
    public GUID getGuid() {
        return guid;
    }


	/**
	 * {@inheritDoc}
	 */
	public boolean isRealmDefault() {
		// The getter follows the boolean "is" naming, so the bean property is "realmDefault".
		return isRealmDefault;
	}


	/**
	 * @param isRealmDefault the isRealmDefault to set
	 */
	public void setRealmDefault(boolean isRealmDefault) {
		this.isRealmDefault = isRealmDefault;
	}

}
