/*
 * Adds root CA certificates for an Active Directory source to the certificate manager, and
 * resolves a base DN over a plain LDAP connection. execute lets the base discovery action run
 * first. It then stores the certificates held in the shared CreateArguments only when the
 * directory type is 0, the value validate gives a source that is neither local OS, NIS nor
 * OpenLDAP.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.command.CommandException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.logging.Level;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.security.certmanager.CertificateDTO;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.Converter;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Automatically discover and add Root CA cert for AD identity source.
 * 
 */
public class DiscoverADRootCaCert extends AbstractCertDiscoveryAction {
	
	private ConnectionVerifier connectionVerifier;
	
	@Override
	public void execute() throws CLUExitException {
		
		// Runs before the checks below, so whatever the base action stores in arguments is seen by
		// them.
		super.execute();
		
		// Attempt to add a root ca cert if we are AD. 
        if (arguments.getDirectoryType() == 0
                && null != arguments.getX509Cert()){
            CertificateManager certManager = (CertificateManager) ComponentUtils.getBean("CertificateManager");
            CertificateDTO cert = new CertificateDTO();
            cert.setPurpose(CertificatePurpose.LDAP_TRUSTED_CERT);

            try {
                // Set cert name, in the form {domain} LDAP CA #
                for (int i=0; i < arguments.getX509Cert().length; i++) {
                    // One DTO is reused, and each pass overwrites its name and bytes, so two
                    // certificates become "{domain} LDAP CA 1" and "{domain} LDAP CA 2".
                    cert.setName(arguments.getDomain() + " LDAP CA " + (i+1));
                    cert.setCertificateBytes(arguments.getX509Cert()[i].getEncoded());
                    certManager.add(Converter.convert(cert));
                }

            } catch (Exception e) {
                // The first failure, including an encoding error, ends the loop and exits with the
                // root CA certificate exit code.
                throw new CLUExitException("Add of root CA certificate failed", e,
                        CLUExitCodes.ADD_CA_ROOT_CERTIFICATE_ERROR);
            }
            
        } else {
            TRACE_LOG.log(Level.INFO,  
            "Bypassing automatic addition of root CA cert for: " + 
                    arguments.getUrl()); 
        }
	}
   
	@Override
	public String resolveBaseDn(String nonSslUrl) throws CommandException {
    	String baseDn = null;
    	
    	// Only the primary URL and the credentials are set, so the failover URL is not tried here.
    	ConnectionInfo info = new ConnectionInfo();
    	info.setPrimaryLdapUrl(nonSslUrl);
    	info.setUsername(arguments.getLdapUser());
    	info.setPassword(arguments.getLdapPassword());
    	
    	TRACE_LOG.log(Level.VERBOSE, "ConnectionInfo: " + info.toString());
    	
    	try {
    		TestResult result = connectionVerifier.verifyConnections(info);
    		int type = result.getType();
    		baseDn  = result.getBaseDn();
    		// A non-zero type rejects the source even though the base DN was already read, and
    		// this exception is not caught by the handlers below.
    		if (0 != type ) {
				throw new IllegalArgumentException("Cannot automatically add root ca cert for OpenLDAP.");
			}
		} catch (InsufficientPrivilegeException e) {
			throw new SystemException("insufficient privilege attempting to test LDAP connection.", e);
		} catch (InvalidArgumentException e) {
			throw new IllegalArgumentException("Invalid connection argument supplied.");
		}
			
		return baseDn;
    }
	

    /**
     * Must be called before resolveBaseDn, which uses the verifier without a null check.
     */
    public void setConnectionVerifier(ConnectionVerifier connectionVerifier) {
        this.connectionVerifier = connectionVerifier;
    }

}
