package com.rsa.riat.ws.security.trust.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.ws.security.trust.STSCookie;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.lang.StringUtils;

/**
 * Handles operations on cookies.
 *
 */
public class STSCookieHandler {
    private final TraceLog logger = TraceLog.getTraceLogger(STSCookieHandler.class);
    private STSCookie stsCookie = null;

    public STSCookieHandler() {

    }

    /**
     * Sets the STS cookie implementation class.
     *
     * @param stsCookieClassName
     * @throws java.lang.Exception
     */
    public void setStsCookieClassName(String stsCookieClassName) throws Exception {

        // A blank or null name is ignored and keeps any implementation loaded earlier; nothing is
        // cleared.
        if (!StringUtils.isBlank(stsCookieClassName)) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                // The class is loaded and initialized through the thread's context class loader.
                // It needs a public no-argument constructor and must implement STSCookie, or the
                // failure is logged and rethrown.
                Class<?> clazz = Class.forName(stsCookieClassName, true, loader);
                this.stsCookie = (STSCookie) clazz.newInstance();
            } catch (Exception e) {
                logger.log(Level.ERROR, "Failed to load STSCookie implementation", e);
                throw e;
            }
        }
    }

    /**
     * Adds an STS cookie in the response message, reusing the one from the request message if present.
     *
     * @param messageContext
     */
    public void createCookie(MessageContext messageContext) 
    {
        // Until an implementation is loaded, this method and removeCookie do nothing.
        if(null == stsCookie)
        {
        	return;
        }

        // A cookie the client already sent is added back unchanged, so its value stays the same
        // across requests. A new value is taken only when none came in.
        Cookie cookie = getSTSCookie(messageContext);

        if (null == cookie) 
        {
            cookie = new Cookie(stsCookie.getCookieName(), stsCookie.getCookieValue());
            logger.log(Level.INFO, "Setting STS cookie in the response : " + cookie.getValue());
        } 
        else 
        {
            logger.log(Level.INFO, "STS cookie from request : " + cookie.getValue());

        }

        HttpServletResponse httpServletResponse = (HttpServletResponse) messageContext.get(MessageContext.SERVLET_RESPONSE);
        httpServletResponse.addCookie(cookie);
    }

    /**
     * Extracts the cookie from the request message.
     *
     * @param messageContext
     * @return cookie if found, null otherwise
     */
    private Cookie getSTSCookie(MessageContext messageContext) 
    {
        HttpServletRequest httpServletRequest = (HttpServletRequest) messageContext.get(MessageContext.SERVLET_REQUEST);
        Cookie[] cookies = httpServletRequest.getCookies();
        if (null != cookies) 
        {
            for (int i = 0; i < cookies.length; i++) 
            {
                Cookie cookie = cookies[i];

                // Names are compared case-sensitively, and the first match wins.
                if (cookie.getName().equals(stsCookie.getCookieName())) 
                {
                    return cookie;
                }
            }
        }
        return null;

    }

    /**
     * Sets the max age of the STS cookie found in the request message to zero.
     *
     * @param messageContext
     */
    public void removeCookie(MessageContext messageContext) {

    	if(null == stsCookie)
    	{
    		return;
    	}
    	
        Cookie cookie = getSTSCookie(messageContext);
        if (null != cookie) 
        {
            // A max age of zero asks the client to delete the cookie.
            cookie.setMaxAge(0);
            HttpServletResponse httpServletResponse = (HttpServletResponse) messageContext.get(MessageContext.SERVLET_RESPONSE);
            httpServletResponse.addCookie(cookie);
        }
    }
}
