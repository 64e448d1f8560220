package com.rsa.ucm.admin.data;

import com.rsa.common.NameValuePair;

/**
 * Data of Activity DTO as it is carried between the commands and the services.
 */
public class ActivityDTO implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private NameValuePair[] userData;

    /**
     * The caller's array is stored as is, so later changes to its elements show through here.
     */
    public void setUserData(NameValuePair[] userData) {
        this.userData = userData;
    }
}
