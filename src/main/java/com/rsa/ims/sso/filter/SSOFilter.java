/*
 * Servlet filter that gates protected paths behind checks by an SSO service. init reads settings
 * through Configuration and builds a session handler, a path filter, a response cache and optional
 * trusted proxies, in that order. For each protected request, doFilter builds a RequestDTO (full
 * URL, client address, provider ID, session IDs), takes a ResponseDTO from the cache or a
 * CheckAccessCommand, clears or sets the session ID through the session handler, adjusts the HTTP
 * session timeout, and then either redirects or continues the chain. The cache and the per-thread
 * filtered flag are shared across requests.
 */
package com.rsa.ims.sso.filter;

import com.rsa.common.uri.UriUtil;
import com.rsa.ims.common.util.collections.SizedHashMap;
import com.rsa.ims.sso.service.CheckAccessCommand;
import com.rsa.ims.sso.service.RequestDTO;
import com.rsa.ims.sso.service.ResponseDTO;
import com.rsa.session.SessionDTO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOFilter implements Filter {

	private static Log logger = LogFactory.getLog("ims.sso.filter");
	
	public static final String SSO_FILTER_CLIENT_ADDRESS = "ssofilter:clientAddress"; 

	/**
	 * Request attribute used to communicate the principal held by a request
	 * to other servlets located behind the filter mapping.
	 * 
	 * @see SSOFilter
	 * @see ResponseDTO
	 */
	public static final String SSO_FILTER_RSAPRINCIPAL = "RSAPrincipal";
	
	/**
	 * Seconds, since it is passed to HttpSession.setMaxInactiveInterval: 4 * 60 * 60 = 14400.
	 */
	private static final int MAX_ALLOWED_INACTIVE_INTERVAL = 4 * 60 * 60;		// 4 hours
	
	// Filter components
	private ResourceFilter resourceFilter;
	private SessionHandler sessionHandler;
	private String providerID;
	/**
	 * Validation responses keyed by the request that produced them; hits depend on RequestDTO
	 * equality, and every access locks the map because one filter instance serves many threads.
	 */
	private Map<RequestDTO, ResponseDTO> cache;
	private TrustedProxy[] trustedProxies = null;
    /**
     * Marks that the current thread is already inside this filter's chain call, so a nested pass
     * through the filter on that thread skips the checks.
     */
    private final ThreadLocal<Boolean> filtered = new ThreadLocal<Boolean>();
    /**
     * When true, an invalidated SSO session also invalidates the local HttpSession; a
     * cleanupSessions parameter other than true (ignoring case) turns this off.
     */
    private boolean cleanupSessions = true;

	public void init(FilterConfig conf) throws ServletException {
		logger.info("Initializing filter");

		Configuration config = new Configuration(conf);

		// First lets check for required config parameters
		providerID = config.getInitParameter("providerID");
		// providerID is sent as the instance ID in every validation request, so startup fails
		// without it.
		if (providerID == null) {
			throw new ServletException("Invalid filter configuration, missing providerID");
		}
		
		// Initialize filter settings
		String cleanupSessions = config.getInitParameter("cleanupSessions");
		if(cleanupSessions != null) {
			this.cleanupSessions = Boolean.parseBoolean(cleanupSessions);
		}

		// Initialize internal components
		initSessionHandler(config);
		initResourceFilter(config);
		initCache(config);
		initTrust(config);

		logger.info("Initialization complete.");
	}
	
	private void initSessionHandler(Configuration config) throws ServletException {
		SecureCookieSessionHandlerImpl sessionHandler = new SecureCookieSessionHandlerImpl(config);
		try {
			// The handler is assigned to the field only after init succeeds; any failure aborts
			// startup as a ServletException.
			sessionHandler.init();
		} catch (Exception e) {
			throw new ServletException("Unable to generate key for session wrapping", e);
		}
		this.sessionHandler = sessionHandler;
	}

	private void initResourceFilter(Configuration config) {
		SimpleResourceFilterImpl filter = new SimpleResourceFilterImpl();
		String protectedPaths = config.getInitParameter("protectedPaths");
		if(protectedPaths != null) {
			// Protected and excluded paths are given as whitespace-separated lists.
			filter.setProtectedResources(protectedPaths.split("\\s"));
		}
		String excludedPaths = config.getInitParameter("excludedPaths");
		if(excludedPaths != null) {
			filter.setExcludedResources(excludedPaths.split("\\s"));
		}
		resourceFilter = filter;
	}

	private void initCache(Configuration config) {
		int cacheSize = 1000;
		String cacheSizeParameter = config.getInitParameter("cacheSize");
		if(cacheSizeParameter != null) {
			// A non-numeric cacheSize makes parseInt throw NumberFormatException out of init;
			// without the parameter the cache is sized at 1000.
			cacheSize = Integer.parseInt(cacheSizeParameter);
		}
		// Cache of validation responses, keyed by the validation request
		cache = new SizedHashMap<RequestDTO, ResponseDTO>(cacheSize, true);
	}
	
	private void initTrust(Configuration config) {
		String trustedProxiesList = config.getInitParameter("trustedProxies");
		if (trustedProxiesList != null) {
			String[] trustedProxies = trustedProxiesList.split("\\s");
			TrustedProxy[] proxies = new TrustedProxy[trustedProxies.length];
			for (int i = 0; i < proxies.length; i++) {
				// Each whitespace-separated entry is split at the equals sign, and its first two
				// parts become the TrustedProxy arguments, so a=b gives TrustedProxy(a, b).
				String[] tokens = trustedProxies[i].split("=");
				proxies[i] = new TrustedProxy(tokens[0], tokens[1]);
			}
			this.trustedProxies = proxies;
		}
	}

	public void destroy() {
		logger.info("Destroying filter");
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		SessionDTO session = null;
		
		// Determine if the URL is protected.
		// Including case where someone tries to slip in /foo/./../protected/resource.jsp
		String resource = req.getRequestURI();
		// The protection check runs on the decoded, normalized form, while the raw URI is only
		// logged.
		String path = UriUtil.normalize(UriUtil.URLDecode(resource));
		if (logger.isInfoEnabled()) {
			logger.info("Filter path " + resource + " => " + path);
		}
		// The flag is set only while this filter's chain.doFilter runs on the same thread, so any
		// re-entry during that call is passed straight through with no second access check.
		if (filtered.get() != null) {
			logger.info("Already handled request.");
			chain.doFilter(request, response);
			return;
		}
		if (resourceFilter.isProtected(path)) {
			logger.info("Path is protected");
			
			// Prepare validation request
			RequestDTO request2 = new RequestDTO();
			// getRequestURL leaves out the query string, so it is appended to give the validation
			// request the full URL.
			StringBuffer url = req.getRequestURL();
			try {
				String queryString = req.getQueryString();
				if (queryString != null) {
					url.append('?');
					url.append(queryString);
				}
				request2.setUrl(new URI(url.toString()));
			}
			catch (URISyntaxException e) {
				// The message is HTML-encoded because it echoes the request URL.
				throw new IllegalArgumentException(UriUtil.HTMLEncode("Invalid request URL " + url));
			}
			// remember address of client for use sub-servlets
			String clientAddress = this.getClientAddress(req);
			request2.setIpAddress(clientAddress);
			request2.setInstanceID(providerID);
			// Every session ID the handler finds is sent; isExistingSession and
			// flushSessionsFromCache compare against this same set.
			request2.setSessionIDs(sessionHandler.getSessionIDs(req));

			// Validate with the SSO server
			ResponseDTO response2 = checkAccess(request2);
			// Cached responses for these session IDs are removed first so a later request carrying
			// them cannot be answered from the cache, then the session ID is cleared by passing
			// null.
			if (response2.isInvalidateSession()) {
				logger.info("Invalidating session");
				flushSessionsFromCache(req);
				sessionHandler.setSessionID(res, null);
				if (cleanupSessions) {
					// Invalidate the local HTTP session as well
					HttpSession httpSession = req.getSession(false);
					if (httpSession != null) {
						httpSession.invalidate();
					}
				}
			} else {
				session = response2.getSession();
				logger.info("session = " + session);
				if (session != null) {
					// The session ID is written only when the server returns one the request did
					// not already carry.
					if (!isExistingSession(request2, session)) {
						// get the session id, set it on the session handler.
						sessionHandler.setSessionID(res, session.getId());
					}
					HttpSession httpSession = req.getSession(false);
					if (httpSession != null) {
						// Set the HTTP session timeout to match the SSO session
						if (session.getMaxInactivity() > MAX_ALLOWED_INACTIVE_INTERVAL || session.getMaxInactivity() <= 0) {
							httpSession.setMaxInactiveInterval(MAX_ALLOWED_INACTIVE_INTERVAL);
						} else {
							httpSession.setMaxInactiveInterval(session.getMaxInactivity());
						}
					}
				}
			}

			// Check for redirection
			String location = response2.getRedirect();
			// A redirect ends processing here, so the chain is not called and the client address
			// is not stored.
			if (location != null) {
				logger.info("Redirecting to " + location);
				res.sendRedirect(location);
				return;
			}
			// getSession() with no argument creates an HTTP session when none exists, including
			// right after the one above was invalidated.
			req.getSession().setAttribute(SSO_FILTER_CLIENT_ADDRESS, clientAddress);			
		}

		// Forward the request down the chain
		logger.info("Continuing invocation");
		// Make the RSA principal available to application servlets
		if(session != null && session.getPrincipal() != null){
			// session is non-null only for a protected path whose response carried a session and
			// no invalidation, so unprotected requests never get this attribute.
			request.setAttribute(SSO_FILTER_RSAPRINCIPAL, session.getPrincipal());
		}
		try {
            // The flag is cleared in finally so a pooled thread does not carry it into its next
            // request.
            filtered.set(Boolean.TRUE);
		    chain.doFilter(request, response);
		}
		finally {
            filtered.set(null);
		}
		
	}
	
	/**
	 * Lets subclasses clear the re-entry flag for the current thread.
	 */
	protected final void resetFiltered() {
        filtered.set(null);
	}

	/**
	 * Returns true when the server's session ID equals any ID sent in the request; when no IDs
	 * were sent it returns false.
	 */
	protected final boolean isExistingSession(RequestDTO dto, SessionDTO sessionDTO) {
		String ids[] = dto.getSessionIDs();
		String newSessID = sessionDTO.getId();
		if(ids != null){
			for(int i = 0; i<ids.length; i++){
				if(newSessID.equals(ids[i])){
					return true;
				}
			}
		}
		return false;
	}
	
	protected final void flushSessionsFromCache(HttpServletRequest req) {
		String[] ids = sessionHandler.getSessionIDs(req);
		if (ids != null && ids.length > 0) {
			synchronized (cache) {
				for (Iterator<RequestDTO> it = cache.keySet().iterator(); it.hasNext(); ) {
					RequestDTO key = it.next();
					// Arrays.equals needs the same IDs in the same order, so request IDs {a, b}
					// remove keys holding {a, b} but not {b, a} or {a}; removal goes through the
					// iterator while the cache lock is held.
					if (Arrays.equals(key.getSessionIDs(), ids)) {
						it.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the cached response unless it is missing or isExpired reports it stale, in which
	 * case a CheckAccessCommand is executed and its response used.
	 */
	protected final ResponseDTO checkAccess(RequestDTO request) throws ServletException {
		ResponseDTO response = null;
		
		// Check for cached data to avoid contacting the server
		synchronized (cache) {
			response = cache.get(request);
		}
		//don't waste logging cycles... block this if logging is not enabled above the level of info
		if (logger.isInfoEnabled()) {
			logger.info("Cache lookup of " + request + " yielded " + response); 
		}
		if (response == null || response.isExpired()) {
			logger.info("Missing or stale response, sending request for validation");
			// Prepare the command
			CheckAccessCommand command = new CheckAccessCommand();
			command.setRequest(request);
			try {
				logger.info("Executing command.");
				command.execute();
				response = command.getResponse();
				// This ServletException, like any other failure in the try block, is caught below
				// and rethrown as a ServletException that wraps it.
				if (response == null) {
					logger.fatal("No repsonse from server, command dispatcher likely not configured correctly.");
					throw new ServletException("Failed to validate request, no response from server");
				}
				
				if (logger.isInfoEnabled()) {
					logger.info("Response from server: " + response);
				}

				// If the response is cacheable, insert into the cache
				if (response.getCacheTTL() > 0) {
					logger.info("Response is cachable, inserting");
					response.setTimestamp(System.currentTimeMillis());
					synchronized (cache) {
						cache.put(request, response);
					}
				}
			} catch (Exception e) {
				logger.warn("Exception during command execution", e);
				throw new ServletException("Failed to validate request.", e);
			}
		}

		return response;
	}

	/**
	 * Asks each trusted proxy in configured order and returns the first non-null address; with no
	 * proxies configured, or none answering, getRemoteAddr supplies the address.
	 */
	protected final String getClientAddress(HttpServletRequest req) {
		if (trustedProxies != null) {
			for (int i=0; i<trustedProxies.length; i++) {
				String addr = trustedProxies[i].getClientAddress(req);
				if (addr != null) {
					return addr;
				}
			}
		}
		return req.getRemoteAddr();
	}
}
