package com.rsa.authmgr.internal.radius.jaxb.profiles;

import java.util.List;

/**
 * Data of Authentication Profiles as it is carried between the commands and the services.
 */
public class AuthenticationProfiles {
    private List<AuthenticationProfile> authenticationProfile;

    /**
     * This returns null when no list is stored. Unlike CheckList, it has no lazy creation and no
     * setter.
     */
    public List<AuthenticationProfile> getAuthenticationProfile() {
        return authenticationProfile;
    }
}
