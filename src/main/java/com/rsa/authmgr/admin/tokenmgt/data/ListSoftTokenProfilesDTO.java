package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * Place holder for storing {@link SoftTokenProfileDTO} objects
 * 
 */
public class ListSoftTokenProfilesDTO implements Serializable{
	/**
	 * Kept fixed so serialized lists remain compatible.
	 */
	private static final long serialVersionUID = -706705458510556672L;

	private SoftTokenProfileDTO[] softTokenProfiles;

    /**
     * Set the software token profiles.
     * @param softTokenProfiles the software token profiles.
     */
    public void setSoftTokenProfiles(SoftTokenProfileDTO[] softTokenProfiles) {
        this.softTokenProfiles = softTokenProfiles;
    }

    /**
     * Return the software token profiles.
     * @return the software token profiles.
     */
    public SoftTokenProfileDTO[] getSoftTokenProfiles() {
        // Returns the stored array reference, or null when never set.
        return softTokenProfiles;
    }
}
