package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.webservice.encoding.SerializeAsAnyType;

/**
 *
 * IssueSoftTokenRequest provides data structure for the input parameter tokenGuids
 * of the method issueSoftToken. It extends {@link IssueSoftTokenRequestBase IssueSoftTokenRequestBase}
 * with the following addition:
 * <ul>
 * <li>{@link #tokenGuids} is used to specify the GUID of the software tokens to
 * be issued.
 * </ul>
 * </p>
 *
 * @see IssueSoftTokenRequestBase IssueSoftTokenRequestBase
 */
@SerializeAsAnyType
public class IssueSoftTokenRequest extends IssueSoftTokenRequestBase
{
    /**
     * Kept fixed so serialized requests remain compatible across builds.
     */
    private static final long serialVersionUID = 1556412233732460496L;

    /**
     * Return the array of GUIDs of soft tokens to be issued.
     *
     * @return the array of GUIDs of soft tokens to be issued.
     */
    public String[] getTokenGuids() {
        // Returns the stored array itself, so changes made by the caller are seen by this request;
        // null when never set.
        return tokenGuids;
    }

    /**
     * Set the array of GUIDs of soft tokens to be issued.
     *
     * @param tokenGuids the array of GUIDs of soft tokens to be issued.
     */
    public void setTokenGuids(String[] tokenGuids) {
        // Stores the caller's array reference without copying.
        this.tokenGuids = tokenGuids;
    }

    // The GUID of the software tokens to be issued.
    private String[] tokenGuids;
}
