/*
 * Authenticates a principal by reading its entry from a remote NIS directory and comparing the
 * password with the hash stored there. checkPassword calls authenticate, which first confirms that
 * the identity source exists and is linked to a security domain. It then borrows a pooled
 * connection through getNisConnection and looks up the entry under the source's principal base DN.
 * Finally it hands the hash field to the NISPasswordMatcher. The connection manager,
 * identity-source administration, matcher and access utilities all come in through setters and
 * must be set before use.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.dal.AccessUtils;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.DirectoryServerCommunicationException;
import com.rsa.ims.authn.NISPasswordMatcher;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.NISConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.InsufficientResourcesException;
import javax.naming.LimitExceededException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;

/**
 * Pass through authentication module to authenticate NIS password from a remote
 * NIS directory.
 *
 *
 */
public class NISPasswordProxyAuthenticationMethod extends
        PasswordAuthenticationMethod {
    
    /**
     * ims logger.
     */
    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(NISPasswordProxyAuthenticationMethod.class);
    
    /** connection manager. */
    private ConnectionManager connectionManager;
    
    /**
     * Used by authenticate to load the identity source, whose principal base DN and
     * security-domain link drive the lookup.
     */
    private IdentitySourceAdministration idsrcAdmin;
    
    /**
     * Decides which hashing algorithm applies to the stored hash and performs the comparison.
     */
    private NISPasswordMatcher nisPasswordMatcher;
    
    /**
     * Lets getNisConnection rethrow the underlying connection failure for an identity source.
     */
    private AccessUtils accessUtils;
    
    /**
     * @see PasswordAuthenticationMethod#checkPassword(Principal,String).
     */
    @Override
    protected PasswordAuthenticationMethod.CheckPasswordResult checkPassword(Principal principal,
                                                        String password)
                                                     throws AuthenticationException {
        try {
            // The lookup name is the principal's identity-source key, not its user ID.
            return authenticate(principal, principal.getIdentitySourceKey(), password) ? CheckPasswordResult.SUCCESS : CheckPasswordResult.FAILED;
        } catch (NamingException ex) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Authentication failed", ex);
            }
        }
        // Any NamingException that escapes authenticate is logged at VERBOSE and treated as a
        // wrong password rather than an error.
        return CheckPasswordResult.FAILED;
        
    }
    
    private boolean authenticate(Principal principal, String userID,
            String userPassword) throws NamingException, AuthenticationException {
        IdentitySource is = null;
        try {
            is = idsrcAdmin.trustedLookup(principal.getIdentitySource());
        } catch (DataNotFoundException e) {
            throw new AuthenticationException("NIS authentication failed: cannot find identity source with GUID "
                    + principal.getIdentitySource());
        }
        
        // A source without a security domain is refused before any connection is taken from the
        // pool.
        if (is.getSecurityDomainGuid() == null) {
            throw new AuthenticationException("NIS authentication failed: Identity source "
                    + is.getName() + " not linked to a security domain.");
        }
        
        // The connection is obtained outside the try block, so the finally clause closes the
        // context only once one has been acquired.
        DirContext dirContext = getNisConnection(principal).getDirContext();
        try {
            // The entry name is the base DN followed by the user ID as a further component, for
            // example "passwd.byname" plus "alice" gives "passwd.byname/alice".
            CompositeName cn = new CompositeName(is.getPrincipalBaseDN());
            cn.add(userID);
            String nisEntry = dirContext.lookup(cn).toString();
            // the second colon-separated field of the entry holds the password hash
            String[] nisFields = nisEntry.split(":");
            // The entry is colon-separated, so "alice:abcdefghijklm:..." passes "abcdefghijklm" to
            // the matcher.
            return nisPasswordMatcher.matches(userPassword, nisFields[1]);
        } catch (ServiceUnavailableException ex) {
            // These four connectivity and resource failures are rethrown as
            // DirectoryServerCommunicationException, keeping them apart from an ordinary failed
            // login.
            throw new DirectoryServerCommunicationException("Problem communicating with the directory server", ex);
        } catch (CommunicationException ex) {
            throw new DirectoryServerCommunicationException("Problem communicating with the directory server", ex);
        } catch (InsufficientResourcesException ex) {
            throw new DirectoryServerCommunicationException("Problem communicating with the directory server", ex);
        } catch (LimitExceededException ex) {
            throw new DirectoryServerCommunicationException("Problem communicating with the directory server", ex);
        } catch (NamingException ex) {
            // Any other NamingException, such as a user name that cannot be found, is logged and
            // reported as a non-match.
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Authentication failed", ex);
            }
            return false;
        } finally {
            // Runs on every path out of the lookup, so the directory context is closed whether the
            // match succeeds, fails or throws.
            dirContext.close();
        }
    }
    
    /**
     * Re-locates the identity source through the inherited authentication object locator to get
     * the bind pool name, then borrows a connection from that pool.
     */
    private NISConnection getNisConnection(Principal principal) throws AuthenticationException, com.rsa.common.SystemException {
        IdentitySource identitySource = getAuthenticationObjectLocator().locateIdentitySource(principal.getIdentitySource());
        String poolName = identitySource.getBindPoolName();
        try {
            return connectionManager.getNISConnection(poolName);
        } catch (ConnectionManagerException e) {
            // Throw original exception, if any
            accessUtils.throwConnectionException(identitySource, e);
            // Reached only if throwConnectionException returns without throwing, so a failed pool
            // request always ends in an exception.
            throw new SystemException("unable to obtain NIS connection");
        }
    }
    
    /**
     * Sets the ConnectionManager.
     * @param newConnectionManager ConnectionManager implementation.
     */
    public void setConnectionManager(final ConnectionManager newConnectionManager) {
        connectionManager = newConnectionManager;
    }
    
    /**
     * Returns the connectionManager.
     * @return the connection manager
     */
    ConnectionManager getConnectionManager() {
        return connectionManager;
    }
    
    public void setAccessUtils(AccessUtils accessUtils) {
        this.accessUtils = accessUtils;
    }
    
    /**
     * Sets the IdentitySourceAdministration.
     * @param idsrcAdmin
     *            - IdentitySourceAdministration implementation.
     */
    public void setIdentitySourceAdministration(
            IdentitySourceAdministration idsrcAdmin) {
        this.idsrcAdmin = idsrcAdmin;
    }
    
    public void setNISPasswordMatcher(
            NISPasswordMatcher newNISPasswordMatcher) {
        this.nisPasswordMatcher = newNISPasswordMatcher;
    }
}
