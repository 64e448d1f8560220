package com.rsa.ims.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Base for mappers that turn an incoming principal into a Subject; it is its own PrivilegedAction
 * so run() executes as the Subject being built and sees that Subject's visible domains.
 */
public abstract class AbstractIdentityMapper implements IdentityMapper, PrivilegedAction<Object> {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AbstractIdentityMapper.class);

    private Authorization authorization;
    private SecurityDomainAdministration domainAdministration;
    
    /**
     * Injects the authorization object.
     *
     * @param authorization the authorization da
     */
    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    /**
     * Injects the realm administration object.
     *
     * @param domainAdministration the domain administration da
     */
    public void setDomainAdministration(SecurityDomainAdministration domainAdministration) {
        this.domainAdministration = domainAdministration;
    }

    /**
     * Creates a subject holding the identity and user details taken from
     * the given principal.
     *
     * @param aPrincipal the RSA principal object from which to pull the
     *                   IMS principal information
     * @return the subject containing the mapped identity
     */
    protected Subject createSubjectFromPrincipal(Principal aPrincipal) {
        // A null principal maps to no subject rather than an empty one, so callers can treat null
        // as "not mapped".
        if (aPrincipal == null) {
            return null;
        }

        // Subject containing the IMS identity
        RSAPrincipal user = new RSAPrincipal(aPrincipal.getUserID(), aPrincipal.getGuid(), null, null);
        Subject subject = new Subject();
        Set<java.security.Principal> subjectPrincipals = subject.getPrincipals();
        subjectPrincipals.add(user);

        // Create user details
        SimpleUserDetails principal = new SimpleUserDetails(null, aPrincipal.getGuid(), aPrincipal.getSecurityDomain(),
                aPrincipal.getIdentitySource(), aPrincipal.getUserID(), aPrincipal.getFirstName(),
                aPrincipal.getLastName());
        subjectPrincipals.add(principal);

        // Populate a RealmPrincipal for each realm to which the principal belongs.
        if (authorization == null || domainAdministration == null) {
            // If the properties are not set, add a RealmPrincipal just for the principal's security domain.
            subjectPrincipals.add(new RealmPrincipal(aPrincipal.getSecurityDomain()));
        } else {
            // Run as the new subject so run() can add a RealmPrincipal for each visible domain.
            SecurityContext.doAs(subject, this);
        }

        // The level check avoids building the subject's string form when verbose tracing is off.
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Constructed subject: " + subject);
        }
        return subject;
    }
    
    /**
     * Adds a RealmPrincipal for each domain visible to the current subject.
     * Called by createSubjectFromPrincipal through SecurityContext.doAs.
     */
	public Object run() {
		try {
		    // nothing to add if no domains are visible
		    GUID[] domainIds = authorization.getVisibleDomains();
		    // With no visible domains the subject keeps no RealmPrincipal at all, unlike the
		    // branch taken when the collaborators are unset.
		    if (domainIds.length == 0) {
		        return null;
		    }
		    
		    // This is the subject passed to doAs, so principals added here land on the subject
		    // createSubjectFromPrincipal returns.
		    Set<java.security.Principal> subjectPrincipals = SecurityContext.getCurrentSubject().getPrincipals();
            for (GUID domainId : domainIds) {
                try { 
                    // skip the SYSTEM domain
                    if (!"SYSTEM".equals(domainId.getId())) {
                        // A domain that cannot be found is logged and skipped; the remaining
                        // domains are still added.
                        SecurityDomain domain = domainAdministration.trustedLookup(domainId);
                        // The realm recorded is the domain's top-level id, so several sub-domains
                        // may collapse into one set entry.
                        subjectPrincipals.add(new RealmPrincipal(domain.getTopLevelId()));
                    }
                } catch (DataNotFoundException e) {
                    if (TRACE_LOG.isEnabled(Level.WARN)) {
                        TRACE_LOG.log(Level.WARN, "Unable to lookup domain " + domainId);
                    }
                }
            }
		} catch (Exception e) {
		    // Any other failure is swallowed here; the subject is still returned, possibly with
		    // only some realm principals.
		    if (TRACE_LOG.isEnabled(Level.INFO)) {
		        TRACE_LOG.log(Level.INFO, "Unable to add RealmPrincipal for the provided principal", e);
		    }
		}
		return null;
	}
}
