package com.rsa.ims.sso.liberty;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class allows the Service Provider to specify its authentication context requirements. These
 * are expressed as a list of URI instances, each of which identifies an authentication context.
 * For each URI, the SP identifies whether the URI refers to an authentication context <b>class</b> or an authentication
 * context <b>statement</b>.
 * </p><p>
 * The contextComparison specifies one of the
 * RequestAuthenticationContext.CONTEXT_COMPARE_MAXIMUM,
 * RequestAuthenticationContext.CONTEXT_COMPARE_MINIMUM,
 * RequestAuthenticationContext.CONTEXT_COMPARE_BETTER or
 * RequestAuthenticationContext.CONTEXT_COMPARE_EXACT strings.
 * </p>
 */
public class RequestAuthenticationContext implements Serializable {

    private static final long serialVersionUID = 3384249916639020022L;

    /** Request authentication context is an exact match. */
    public static final String CONTEXT_COMPARE_EXACT = "exact";
    /** Request authentication context is a minimum match. */
    public static final String CONTEXT_COMPARE_MINIMUM = "minimum";
    /** Request authentication context is a better than match. */
    public static final String CONTEXT_COMPARE_BETTER = "better";
    /** Request authentication context is a maximum match. */
    public static final String CONTEXT_COMPARE_MAXIMUM = "maximum";

    /** List of Authentication Context Classes. */
    private List<URI> authenticationContextClasses = new ArrayList<URI>();

    /** List of Authentication Context Statements. */
    private List<URI> authenticationContextStatements = new ArrayList<URI>();

    /** Setting context comparison. Default: exact. */
    private String contextComparison = CONTEXT_COMPARE_EXACT;

    /** Default constructor. */
    public RequestAuthenticationContext() {
    }

    /**
     * Creates an RequestAuthenticationContext object for the provided authentication context.
     * For example, If the SP requires authentication via password protected transport
     * The Class URI would be:
     * urn:oasis:names:tc:SAML:1.0:ac:classes:PasswordProtectedTransport.
     *
     * If it were using digital certificates, this would be along the lines of:
     * urn:oasis:names:tc:SAML:1.0:ac:classes:SSL/TLSCertificate and the
     * Statement should be false in both cases.
     *
     * @param contextUri
     *            Authentication Context URI: Must be URI value.
     * @param statement
     *            Whether or not this entry requires an authentication statement. If false, this is considered
     *              an authentication class.
     */
    public RequestAuthenticationContext(URI contextUri, boolean statement) {

        // The URI goes into exactly one of the two lists, chosen by the flag. A null contextUri is
        // still added, because ArrayList accepts null.
        if (statement) {
            getAuthenticationContextStatements().add(contextUri);
        }

        else {
            getAuthenticationContextClasses().add(contextUri);
        }
    }

    /**
     * Gets the Authentication Context Class URIs this specification requires.
     *
     * @return The authenticationContextClass list.
     */
    public List<URI> getAuthenticationContextClasses() {
        // The live list is returned, not a copy. Callers that add to it change this object and its
        // hash code.
        return authenticationContextClasses;
    }

    /**
     * Sets the Authentication Context Class URI this specification requires.
     *
     * @param authenticationContextClasses
     *            the authentication context class URIs to set.
     */
    public void setAuthenticationContextClasses(List<URI> authenticationContextClasses) {
        // The list is stored as given, with no copy. Passing null makes the getter return null,
        // and the constructor's add would then fail. equals and hashCode tolerate null.
        this.authenticationContextClasses = authenticationContextClasses;
    }

    /**
     * Gets the Authentication Context Statement URIs this specification requires.
     *
     * @return the authenticationContextStatements.
     */
    public List<URI> getAuthenticationContextStatements() {
        return authenticationContextStatements;
    }

    /**
     * Sets the Authentication Context Statements URIs.
     *
     * @param authenticationContextStatements
     *            the authentication context statements URIs to set.
     */
    public void setAuthenticationContextStatements(List<URI> authenticationContextStatements) {
        this.authenticationContextStatements = authenticationContextStatements;
    }

    /**
     * Gets the context comparison type.
     * <p>
     * Default is "exact".
     * </p>
     *
     * @return the contextComparison.
     */
    public String getContextComparison() {
        return contextComparison;
    }

    /**
     * Sets the context comparison type.
     * <p>
     * Default is "exact".
     * </p>
     *
     * @param contextComparison
     *            the contextComparison to set.
     */
    public void setContextComparison(String contextComparison) {
        // The value is not checked against the CONTEXT_COMPARE constants, so any string, including
        // null, is stored.
        this.contextComparison = contextComparison;
    }

    /**
     * List equality depends on order. The same URIs added in a different order make the objects
     * unequal.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RequestAuthenticationContext))
            return false;

        final RequestAuthenticationContext requestAuthenticationContext = (RequestAuthenticationContext) o;

        if (authenticationContextClasses != null ? !authenticationContextClasses
                        .equals(requestAuthenticationContext.authenticationContextClasses)
                        : requestAuthenticationContext.authenticationContextClasses != null)
            return false;

        if (authenticationContextStatements != null ? !authenticationContextStatements
                        .equals(requestAuthenticationContext.authenticationContextStatements)
                        : requestAuthenticationContext.authenticationContextStatements != null)
            return false;

        if (contextComparison != null ? !contextComparison
                        .equals(requestAuthenticationContext.contextComparison)
                        : requestAuthenticationContext.contextComparison != null)
            return false;

        return true;
    }

    /**
     * The hash uses the same three fields as equals, so it changes whenever the lists are changed
     * through the getters.
     */
    public int hashCode() {
        int result;
        result = (authenticationContextClasses != null ? authenticationContextClasses.hashCode() : 0);
        result = 29 * result
                        + (authenticationContextStatements != null ? authenticationContextStatements
                                        .hashCode() : 0);
        result = 29 * result + (contextComparison != null ? contextComparison.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "RequestAuthenticationContext{" + "authenticationContextClasses="
                        + authenticationContextClasses + ", authenticationContextStatements="
                        + authenticationContextStatements + ", contextComparison='"
                        + contextComparison + "'" + "}";
    }

}
