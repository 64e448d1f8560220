package com.rsa.authmgr.internal.admin.authnartifact;

import com.rsa.common.DataNotFoundException;

/**
 * Interface of authn artifact administration.
 */
public interface AuthnArtifactAdministration {

    /**
     * Generate an authentication artifact.
     * @param sessionId session Id of the session to generate authentication artifact
     * @return authentication artifact in String form
     * @throws DataNotFoundException case of unable to find the session
     */
    String generateArtifactForSession(String sessionId)
            throws DataNotFoundException;

}
