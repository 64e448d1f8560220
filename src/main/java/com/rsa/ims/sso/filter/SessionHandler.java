package com.rsa.ims.sso.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SessionHandler provides a method of storing and retrieving the session ID to and from a user agent.
 */
public interface SessionHandler {

    /**
     * Retrieve the session ID from the user agent.
     *
     * @param request HTTP request used to retrieve the session ID
     * @return the Session ID stored in the user agent, or null if there isn't a valid one
     */
    String getSessionID(HttpServletRequest request);

    /**
     * Retrieve the session IDs from the user agent.
     *
     * @param request HTTP request used to retrieve the session ID
     * @return the Session IDs stored in the user agent, or null if there are none.
     */
    String[] getSessionIDs(HttpServletRequest request);

    /**
     * Store the session ID on the user agent.
     *
     * @param response  HTTP response that will be sent to the user agent
     * @param sessionID The session ID
     */
    void setSessionID(HttpServletResponse response, String sessionID);

}
