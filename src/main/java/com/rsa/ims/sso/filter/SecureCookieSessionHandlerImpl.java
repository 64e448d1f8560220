package com.rsa.ims.sso.filter;

import com.rsa.ims.common.Base64;
import com.rsa.ims.common.util.collections.SizedHashMap;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SessionHandler that provides a level of encryption on the cookie value. This may not be sufficient for some deployments.
 */
public class SecureCookieSessionHandlerImpl implements SessionHandler {

    private static final Log trace = LogFactory.getLog(SecureCookieSessionHandlerImpl.class);

    private final static int MAX_CACHED_ENTRIES = 500;

    private PBEKeySpec pbeKeySpec;

    private PBEParameterSpec pbeParamSpec;

    private final Configuration config;
    private Key sessionKey;

    private String cookieDomain = null;

    private String cookiePath = "/";

    private String cookieName = "rsa-session";

    private int cookieMaxAge = -1;

    private boolean secureCookie = true;

    private String cipherAlgorithm = "PBEWithMD5AndDES";

    /**
     * Maps cookie cipher text to its decrypted session ID, so a repeat request skips decryption.
     * Entries are added on both encrypt and decrypt. The map is synchronized because concurrent
     * requests share one handler. It holds at most MAX_CACHED_ENTRIES entries.
     */
    private final Map<String, String> recentSessions = Collections.synchronizedMap(new SizedHashMap<String, String>(MAX_CACHED_ENTRIES, true));

    // PBE salt
    private final byte[] salt = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    private final int iterations = 1000;

    public SecureCookieSessionHandlerImpl() {
        this(new Configuration(null));
    }

    public SecureCookieSessionHandlerImpl(final Configuration config) {
        this.config = config;
    }

    /**
     * Each init parameter overrides its field default only when present. The session key is
     * derived last, so setCipherAlgorithm must be called before init to take effect.
     * testSessionKey takes precedence over the secret read from ServerAccessInfo.
     */
    public void init() throws Exception {
        String cookieParam = config.getInitParameter("cookieName");
        if (cookieParam != null) {
            setCookieName(cookieParam);
        }

        cookieParam = config.getInitParameter("cookieDomain");
        if (cookieParam != null) {
            setCookieDomain(cookieParam);
        }

        cookieParam = config.getInitParameter("cookiePath");
        if (cookieParam != null) {
            setCookiePath(cookieParam);
        }

        cookieParam = config.getInitParameter("cookieMaxAge");
        if (cookieParam != null) {
            // A non-numeric value makes parseInt throw, which aborts init before any session key
            // is set.
            setCookieMaxAge(Integer.parseInt(cookieParam));
        }

        cookieParam = config.getInitParameter("secureCookie");
        if (cookieParam != null) {
            setSecureCookie(Boolean.parseBoolean(cookieParam));
        }

        cookieParam = config.getInitParameter("testSessionKey");
        if (cookieParam != null) {
            setSessionKey(cookieParam);
        } else {
            final ServerAccessInfo bootInfo = new ServerAccessInfo();
            char[] secret;
            secret = bootInfo.getCharArray("com.rsa.cookie.secret");
            setSessionKey(new String(secret));
        }
    }

    /**
     * Sets the key used to encrypt and decrypt session IDs.
     *
     * @param sessionKey The key.
     * @throws Exception if the key cannot be derived
     */
    public void setSessionKey(final String sessionKey) throws
            Exception {
        // The key is derived with the algorithm set at call time. Changing the algorithm
        // afterwards needs another call to this method.
        pbeKeySpec = new PBEKeySpec(sessionKey.toCharArray());
        // Encryption and decryption both use this salt and iteration count. Changing either makes
        // existing cookies fail to decrypt, and they are then dropped as invalid.
        pbeParamSpec = new PBEParameterSpec(salt, iterations);
        this.sessionKey = SecretKeyFactory.getInstance(cipherAlgorithm).generateSecret(pbeKeySpec);
    }


    /**
     * Sets the cipher algorithm used to encrypt and decrypt session IDs.
     *
     * @param cipherAlgorithm
     */
    public void setCipherAlgorithm(final String cipherAlgorithm) {
        this.cipherAlgorithm = cipherAlgorithm;
    }

    /**
     * Sets the value of the cookie domain property.
     *
     * @param cookieDomain The value to use for this property.
     */
    public void setCookieDomain(final String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

    /**
     * Sets the value of the cookie path property.
     *
     * @param cookiePath The value to use for this property.
     */
    public void setCookiePath(final String cookiePath) {
        this.cookiePath = cookiePath;
    }

    /**
     * Sets whether to send the cookie to the Server only over a secure channel.
     *
     * @param secureCookie true to enable, false to disable
     */
    public void setSecureCookie(final boolean secureCookie) {
        this.secureCookie = secureCookie;
    }

    /**
     * Sets the value of the cookie name property.
     *
     * @param cookieName The value to use for this property.
     */
    public void setCookieName(final String cookieName) {
        this.cookieName = cookieName;
    }

    /**
     * Sets the value of the cookie max-age property.
     *
     * @param cookieMaxAge The value to use for this property.
     */
    public void setCookieMaxAge(final int cookieMaxAge) {
        this.cookieMaxAge = cookieMaxAge;
    }

    /**
     * @param request HTTP request used to retrieve the session ID
     * @return the Session ID stored in the cookie, or null if there isn't a valid one
     * @deprecated Good Samaritan mechanisms may prevent this handler from getting the correct session ID, and it will not correctly handle sessions with multiple session ids. Use {@link #getSessionIDs(javax.servlet.http.HttpServletRequest) getSessionIDs} instead.
     */
    @Deprecated
    @Override
    public String getSessionID(final HttpServletRequest request) {
        // Returns the first usable cookie value in request order, or null when there is none.
        String[] ids = getSessionIDs(request);
        if (ids != null)
            return ids[0];
        return null;
    }

    /**
     * @param request HTTP request used to retrieve the session IDs
     * @return the Session IDs stored in the cookies, or null if there aren't any
     */
    @Override
    public String[] getSessionIDs(final HttpServletRequest request)
    {
        List<String> cookies = getCookies(request);

        // Without a key, cookie values pass through as-is, matching the plain-text branch of
        // setSessionID.
        if (sessionKey == null)
            return cookies.isEmpty() ? null : cookies.toArray(new String[cookies.size()]);

        // Each value is replaced in place by its decrypted session ID. A value that fails is
        // removed.
        for(int i = 0; i < cookies.size(); ++i) {
            String cookieValue = cookies.get(i);

            if(trace.isDebugEnabled())
                trace.debug("Trying cookie");
            try
            {
                // see if the cipher text was in cache
                String session = recentSessions.get( cookieValue );
                if ( session == null ) {
                    // if it wasn't decrypt it and cache it
                    byte[] bytes = Base64.decode( cookieValue );
                    // A new Cipher is created per call because a Cipher instance carries state and
                    // must not be shared between threads.
                    Cipher cipher = Cipher.getInstance( cipherAlgorithm );
                    cipher.init( Cipher.DECRYPT_MODE, sessionKey, pbeParamSpec );
                    bytes = cipher.doFinal( bytes );
                    session = new String( bytes, "UTF-8" );
                    recentSessions.put( cookieValue, session );
                }
                // cookie is valid so return the session
                if(trace.isDebugEnabled())
                    trace.debug("Found valid cookie");
                cookies.set( i, session );
            }
            catch ( Exception e )
            {
                //any exception means that the cipher text is not valid
                trace.warn( "Error parsing cookie value: " + cookieValue, e );
                // Removing shifts the next value into slot i, so i is stepped back to avoid
                // skipping it.
                cookies.remove(i--);
            }
        }
        return cookies.isEmpty() ? null : cookies.toArray(new String[cookies.size()]);
    }


    /**
     * Sets the session ID in a cookie on the HTTP response.
     *
     * @param response  HTTP response
     * @param sessionID The session ID
     */
    @Override
    public void setSessionID(HttpServletResponse response, final String sessionID) {
        try {
            Cookie cookie = null;
            // A null session ID writes an empty cookie with max-age 0. The domain, path and secure
            // flag below are still applied so it targets the cookie being removed.
            if (sessionID == null) {
                cookie = new Cookie(cookieName, "");
                cookie.setMaxAge(0); // delete the cookie
            } else {
                if (sessionKey != null) {
                    byte[] bytes = sessionID.getBytes("UTF-8");
                    Cipher cipher = Cipher.getInstance(cipherAlgorithm);
                    cipher.init( Cipher.ENCRYPT_MODE, sessionKey, pbeParamSpec );
                    bytes = cipher.doFinal(bytes);

                    String cipherText = Base64.encode( bytes );
                    // Caching the new cipher text lets the next request that carries it skip
                    // decryption.
                    recentSessions.put(cipherText, sessionID);
                    cookie = new Cookie(cookieName, cipherText);
                }
                else {
                    cookie = new Cookie(cookieName, sessionID);
                }

                // The default of -1 keeps the cookie only for the browser session.
                cookie.setMaxAge(cookieMaxAge);
            }

            // An empty domain is treated like null: no Domain attribute is set.
            if (cookieDomain != null && cookieDomain.length() > 0) {
                cookie.setDomain(cookieDomain);
            }
            if (cookiePath != null) {
                cookie.setPath(cookiePath);
            }

            cookie.setSecure(secureCookie);

            response.addCookie(cookie);
        }
        catch (Exception e) {
            // The interface declares no checked exceptions, so crypto failures surface unchecked.
            throw new RuntimeException("Unexpected crypto exception!", e);
        }
    }


    private List<String> getCookies(HttpServletRequest request) {
        // Several cookies with the same name can arrive, so every match is collected in request
        // order. Never returns null; the list is empty when nothing matches.
        List<String> matchingCookies = new ArrayList<String>(1);

        // Look for the session cookie from the browser
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(cookieName)) {
                    matchingCookies.add(cookies[i].getValue());
                }
            }
        }
        return matchingCookies;
    }
}
