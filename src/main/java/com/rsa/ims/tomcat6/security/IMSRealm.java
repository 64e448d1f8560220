package com.rsa.ims.tomcat6.security;

import com.rsa.ims.common.security.ThreadLocalSubjectHolder;
import com.rsa.ims.common.security.jaas.CertificateHolder;
import com.rsa.ims.common.security.jaas.IMSCallbackHandler;

import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * A Realm implementation that delegates authentication to RSA IMS via JAAS.
 *
 */
public class IMSRealm
    extends RealmBase
{

    private static final String NAME = "IMS Realm";

    /**
     * These name JAAS login configuration entries; LoginContext looks them up by these exact
     * strings, so they must match the configured entry names.
     */
    private static final String BASIC_AUTHENTICATOR = "IMSBasicAuthenticator";
    private static final String IDENTITY_ASSERTER = "IMSIdentityAsserter";

    /**
     * Both role lists start empty; without a setter call, authenticated principals carry no roles.
     */
    private List<String> basicAuthRoles;

    private List<String> certAuthRoles;

    /**
     * Initialises a new instance of the {@link IMSRealm} type.
     */
    public IMSRealm ( )
    {
        this.basicAuthRoles = new ArrayList<String> ( );
        this.certAuthRoles = new ArrayList<String> ( );
    }

    /**
     * Sets the list of roles to assign and assert on users that authenticate using basic auth.
     * @param roles a String object, the list of roles to assign.
     */
    public void setBasicAuthRoles ( final String roles )
    {
        this.setRoles ( this.basicAuthRoles, roles );
    }

    /**
     * Sets the list of roles to assign and assert on users that authenticate using certificate based auth.
     * @param roles a String object, the list of roles to assign.
     */
    public void setCertAuthRoles ( final String roles )
    {
        this.setRoles ( this.certAuthRoles, roles );
    }

    /**
     * Sets the list of roles in the role list.  The roles are broken up using the ","
     * character.
     */
    private void setRoles ( final List<String> rolesList, final String roles )
    {
        // Splits on commas and trims each token, so "admin, user" gives "admin" and "user"; empty
        // tokens between adjacent commas are skipped and repeated calls append.
        StringTokenizer st = new StringTokenizer ( roles, "," );
        // A null roles string throws NullPointerException on the first hasMoreTokens call.
        while ( st.hasMoreTokens ( ) ) {
            // A token of only spaces, as in "a, ,b", still adds an empty role.
            rolesList.add ( st.nextToken ( ).trim ( ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getName ( )
    {
        return NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPassword ( final String username )
    {
        // Passwords are never looked up locally; authentication goes through JAAS in the
        // authenticate overrides.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Principal getPrincipal ( final String username )
    {
        // Principals are built only by the authenticate overrides, never looked up by name.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Principal authenticate ( final X509Certificate[] certs )
    {
        // An empty array is not rejected here; it passes the validity loop and goes on to JAAS.
        if ( certs == null ) {
            return null;
        }

        Subject subject = null;

        for ( X509Certificate cert : certs ) {
            try {
                // Every certificate in the chain must be inside its validity window; one expired
                // or not yet valid entry rejects the whole chain before JAAS is called.
                cert.checkValidity ( );
            } catch ( CertificateExpiredException e ) {
                return null;
            } catch ( CertificateNotYetValidException e ) {
                return null;
            }
        }

        try {
            // The callback handler receives the whole chain, not just the first certificate.
            final LoginContext lc = new LoginContext ( IDENTITY_ASSERTER, new IMSCallbackHandler ( certs ) );
            lc.login ( );
            subject = lc.getSubject ( );
            // The JAAS subject is kept on the thread so later code in the same request can read
            // it; the authenticator clears it at the start of each request.
            ThreadLocalSubjectHolder.set ( subject );
        } catch ( LoginException e ) {
            // Login failures return a null principal, so callers see a plain rejection.
            return null;
        }

        String userName = null;
        if ( subject != null ) {

            // The user name comes from the first CertificateHolder principal; if there is none,
            // the principal is built with a null name.
            final Set<CertificateHolder> principals = subject.getPrincipals ( CertificateHolder.class );
            if ( principals != null && principals.size ( ) > 0 ) {
                userName = principals.iterator ( ).next ( ).getName ( );
            }

        }

        // Roles are copied into a fresh list so the principal never shares the configured list.
        final List<String> roles = new ArrayList<String> ( );
        roles.addAll ( this.certAuthRoles );

        // The principal carries no password, and its name may be null as noted above.
        return new GenericPrincipal ( this, userName, null, roles );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Principal authenticate ( final String username, final String credentials )
    {
        // A missing user name or password is a plain rejection, not an error.
        if ( username == null || credentials == null ) {
            // Empty strings are not rejected here and go on to JAAS.
            return null;
        }

        try {
            final LoginContext lc = new LoginContext ( BASIC_AUTHENTICATOR, new IMSCallbackHandler ( username, credentials ) );
            lc.login ( );
            // Stores the subject for the rest of the request, as in certificate login.
            ThreadLocalSubjectHolder.set ( lc.getSubject ( ) );
        } catch ( LoginException e ) {
            return null;
        }

        final List<String> roles = new ArrayList<String> ( );
        roles.addAll ( this.basicAuthRoles );

        // The name is the one the caller supplied, not one read from the JAAS subject.
        return new GenericPrincipal ( this, username, null, roles );
    }

}
