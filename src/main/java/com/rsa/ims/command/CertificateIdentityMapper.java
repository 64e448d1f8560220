package com.rsa.ims.command;

import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.security.jaas.CertificateHolder;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.security.SecurityContext;
import com.rsa.security.certmanager.CertificatePurpose;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;

import javax.security.auth.Subject;

/**
 * Maps a principal that presents a certificate to a subject. Every failed check, and every
 * exception, gives null rather than an error.
 */
public class CertificateIdentityMapper extends AbstractIdentityMapper {

    /**
     * Only certificates stored for the principal-certificate purpose may stand for a user.
     */
    private static final Filter PURPOSE_FILTER = Filter.equal("PURPOSE",
                                                              CertificatePurpose.PRINCIPAL_CERT.toString());

    /**
     * These are set through the setters below. If one is missing, the resulting
     * NullPointerException is caught in mapIdentity, and every mapping returns null.
     */
    private PrincipalAdministration principalAdmin;
    private CertificateManager certManager;
    private IdentitySourceAdministration identitySourceAdmin;

    
    /* (non-Javadoc)
     * @see com.rsa.ims.command.IdentityMapper#mapIdentity(java.security.Principal) 
     */
    public Subject mapIdentity(final Principal identity) {
        // Only certificate holding identities are accepted by this class
        if ((identity == null) || !(identity instanceof CertificateHolder)) {
            return null;
        }

        // Verify that it contains an x509 cert
        CertificateHolder certHolder = (CertificateHolder) identity;
        // Only the first certificate in the chain is compared against the stored one below.
        X509Certificate[] certsFromClient = certHolder.getCerts();
        // An empty or absent chain has no first certificate to compare, so it is rejected here.
        if ((certsFromClient == null) || (certsFromClient.length < 1)) {
            return null;
        }
        
        // Both searches match on identity.getName(), used as the certificate DN and as the stored
        // certificate's name.
        try {
	        // Construct the search for the principal this cert is mapped to
	        Filter certNameFilter = Filter.equal("CERT_DN", identity.getName());
	        // The principal search runs as the system identity, because the caller has no subject
	        // yet.
	        com.rsa.ims.admin.Principal[] principals = SecurityContext.doAsSystem(
	            new PrivilegedExceptionAction<com.rsa.ims.admin.Principal[]>(){
	                public com.rsa.ims.admin.Principal[] run() throws Exception {
	                    // The limit of 1 caps the result, so the length check below only rejects
	                    // zero matches, not ambiguous ones.
	                    return principalAdmin.search(
	                            identitySourceAdmin.getInternalIdentitySourceGuid(), certNameFilter,
	                            Filter.empty(), 1, null);
	                }
	            });

            // Verify only one principal returned
            if ((principals == null) || (principals.length != 1)) {
                return null;
            }
	
            // Construct the search for the cert and reference for the user
	        Filter nameFilter = Filter.equal("NAME", identity.getName());
	        // The stored certificate must belong to the principal just found, bound through its
	        // GUID as the reference id.
	        Filter refIdFilter = Filter.equal("REF_ID", principals[0].getGuid()
	                .getId());
	        Filter searchFilter = Filter.and(nameFilter, refIdFilter,
	                PURPOSE_FILTER);
	
	        // Get the cert from the identity store
	        StoredCertificate[] storedPrincipalCerts = certManager.trustedSearch(searchFilter);
	        // Zero or several stored certificates for the same name, owner and purpose both reject
	        // the mapping.
	        if ((storedPrincipalCerts == null)
	                || (storedPrincipalCerts.length != 1)) {
	
	            return null;
	        }
	        // The stored bytes are decoded and compared with the client's certificate, so a
	        // matching subject name alone is not enough.
	        X509Certificate storedCertificate = X509CertificateUtils.bytesToCertificate(storedPrincipalCerts[0].getCertificateBytes());
	
	        // Verify it's the same cert
	        if (!storedCertificate.equals(certsFromClient[0])) {
	
	            return null;
	        }
	        
	        // Reached only when one principal and one stored certificate match, and that
	        // certificate equals the client's first one.
	        return createSubjectFromPrincipal(principals[0]);
        } catch (Exception e) {
        	// Any lookup or decoding failure yields no subject instead of propagating.
        	return null;
        }
    }
    
    /**
     * Injects the principal administration object.
     *
     * @param principalAdmin the principal administration da
     */
    public void setPrincipalAdministration(PrincipalAdministration principalAdmin) {
        this.principalAdmin = principalAdmin;
    }

    /**
     * Injects the identity source administration object.
     *
     * @param identitySourceAdmin the identity source administration da
     */
    public void setIdentitySourceAdministration(IdentitySourceAdministration identitySourceAdmin) {
        this.identitySourceAdmin = identitySourceAdmin;
    }
    
    /**
     * Injects the certificate manager object.
     *
     * @param certManager the certificate manager da
     */
    public void setCertificateManager(CertificateManager certManager) {
        this.certManager = certManager;
    }

}
