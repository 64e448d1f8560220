/*
 * Runs after identity source discovery: for each newly created identity source it looks the source
 * up, tests its first connection entry over LDAP, and on failure deletes its CA certificates,
 * unlinks it from the realm and deletes it. It then refreshes the Kerberos configuration for the
 * default realm. All input comes from the DiscoverIdentitySourceArguments set on the base class,
 * whose created map ties each identity source GUID to the certificate GUIDs added with it.
 * Exceptions for a single source are logged as warnings and do not stop the loop; only a failed
 * Kerberos refresh ends the action, as a CLUExitException.
 */
package com.rsa.riat.tools.is;

import com.rsa.admin.DeleteIdentitySourceCommand;
import com.rsa.admin.LookupIdentitySourceCommand;
import com.rsa.admin.SearchRealmsCommand;
import com.rsa.admin.UpdateRealmCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
import com.rsa.admin.data.RealmModificationDTO;
import com.rsa.admin.util.LdapUtils;
import com.rsa.command.CommandException;
import com.rsa.common.search.Filter;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.TestResultDTO;
import com.rsa.riat.kerberos.RefreshKerberosConfCommand;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.security.certmanager.DeleteCertificateCommand;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * If new Identity Sources are found after discover phase, primary/secondary connection
 * urls are checked. In case of connection failure, the Identity Source is removed along
 * with all the CA certificates. 
 * 
 */
public class CheckIdSrcConnectivity extends AbstractIdentitySourceAction
{
    /**
     * Requires setArguments to have run first, since arguments is read without a null check; a
     * null or empty map skips both the checks and the Kerberos refresh.
     */
    public void execute() throws CLUExitException {
        Map<String, String[]> createdIdentitySrcMap = arguments.getCreatedIdSrcMap();
        if(createdIdentitySrcMap == null || createdIdentitySrcMap.size() < 1) {
            verbose("No new Identity Sources were discovered and added, skipping connection checks");
        } else {
        	info("discover-is-check-connectivity");
            checkConnectivity(createdIdentitySrcMap);
            String defaultRealm = arguments.getDefaultRealm();
            if (isVerbose()) {
                verbose("Default kerberos realm: "+defaultRealm);
            }
            // The refresh runs once, after every source has been checked, whether or not any were
            // deleted.
            RefreshKerberosConfCommand refreshCommand = new RefreshKerberosConfCommand(defaultRealm);
            try {
            	info("refresh-krb5-conf",defaultRealm);
                refreshCommand.execute();
            } catch (CommandException e) {
                // Turns the command failure into a CLUExitException carrying
                // REFRESH_KRB5_CONF_ERROR, unlike the per-source failures, which are only warned
                // about.
                throw new CLUExitException(ConfigureRIATCmd.format("refresh-krb5-conf", e.getLocalizedMessage()), e, CLUExitCodes.REFRESH_KRB5_CONF_ERROR);
            }                       
        }
    }

    /* Retrieves connection info for given Identity Source and checks connectivity. Removes
     * Identity Source and associated objects in case of connection failure. */
    private void checkConnectivity(Map<String, String[]> createdIdSrcMap) {
        for(String idSrcGuid: createdIdSrcMap.keySet()) {
            // Declared outside the try so the catch can name the domain; it is still null in the
            // warning when the lookup fails before the domain is read.
            String domain = null; 
            try {
                String[] certs = createdIdSrcMap.get(idSrcGuid);
                LookupIdentitySourceCommand lookupIdSrcCmd = new LookupIdentitySourceCommand();
                lookupIdSrcCmd.setGuid(idSrcGuid);
                lookupIdSrcCmd.execute();
                IdentitySourceDTO isDTO = lookupIdSrcCmd.getIdentitySource();
                domain = isDTO.getDomainName();
                ConnectionInfoDTO[] connectionInfo = isDTO.getConnectionInfos();
                // Only the first connection info entry is tested; an empty array throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a warning.
                if(!isConnectionSuccess(connectionInfo[0], domain)) {
                    warn("is-test-connection-failed",domain);
                    deleteIdSrcAndLinks(idSrcGuid,certs,isDTO.getDomainName()); 
                }         
            } catch (Exception e) {
                warn("is-test-connection-unexpected",domain, e.getMessage());
                if (isVerbose()) {
                    verbose("Unexpected error checking Identity Source connectivity for domain: "+domain, e);
                }
                
            }
        }
    }
    
    private boolean isConnectionSuccess(ConnectionInfoDTO connectionInfoDTO, String domain) {
        info("is-test-connection",domain);
        TestResultDTO testResultDTO;
        try {
            // Any exception from the test counts as a failed connection, so the source is then
            // removed like one that could not connect.
            testResultDTO = LdapUtils.isConnectionPossible(connectionInfoDTO, false);
        } catch (Exception e) {
            warn("is-test-connection-unexpected", domain, e.getMessage());
            installInfo("Unexpected error checking Identity Source connectivity for domain: "+domain, e);
            return false;
        }
        // Both checks run even after the primary fails, so each failing URL gets its own warning.
        boolean success = true;
        if( !testResultDTO.isSuccessful() ) {
        	success = false;
            warn("is-test-cannot-connect-primary-url",connectionInfoDTO.getPrimaryLdapUrl());
            installInfo("Cannot connect to Identity Source primary URL: "+connectionInfoDTO.getPrimaryLdapUrl()+", error: "+testResultDTO.getFailureCause());
        } 
        // The secondary result counts only when a secondary URL is set: with the primary
        // successful and an empty secondary URL this returns true whatever isSecondarySuccessful
        // says; with both failing, both warnings are logged and it returns false.
        if( StringUtils.isNotEmpty(connectionInfoDTO.getSecondaryLdapUrl()) && !testResultDTO.isSecondarySuccessful() ) {
        	success = false;
            warn("is-test-cannot-connect-secondary-url",connectionInfoDTO.getSecondaryLdapUrl());
            installInfo("Cannot connect to Identity Source secondary URL: "+connectionInfoDTO.getSecondaryLdapUrl()+", error : "+testResultDTO.getSecondaryFailureCause());
        }
        return success;
    }
    
    /* Removes the objects in the order: certificates, links to realm and then the 
     * Identity Source */
    private void deleteIdSrcAndLinks(String idSrc, String[] certs,String domain) { 
        info("delete-is-and-links",domain);
        // Certificates are removed outside the try and each failure is caught per certificate, so
        // every one is attempted even if unlinking or deletion later fails.
        deleteCertificates(certs,domain);
        try {
            // Unlink comes before delete in one try, so if unlinking throws, the identity source
            // is left in place and only a warning is logged.
            unlinkIdentitySourceFromRealm(idSrc,domain);
            deleteIdentitySource(idSrc,domain);
        } catch (Exception e) {
            warn("error-delete-is-and-links",domain,e.getMessage());
            verbose("Unable to remove Identity Source and associated objects for domain: "+domain, e);
        } 
    }
    
    private void deleteCertificates(String caCerts[],String domain) {
        // A null or empty array means no certificates were recorded for this source, so nothing is
        // deleted.
        if (caCerts == null || caCerts.length < 1) {
            verbose("No certificates to delete for domain: "+domain);
        } else {
            verbose("Deleting "+caCerts.length+" certificates for domain: "+domain);
            installInfo("Deleting "+caCerts.length+" certificates for domain: "+domain);
            for (String cert : caCerts) {
                DeleteCertificateCommand deleteCertCmd = new DeleteCertificateCommand(cert);
                try {
                    deleteCertCmd.execute();
                } catch (Exception e) {
                    warn("is-delete-cert-failed", cert);
                    verbose("Unable to delete certificate for domain: "+domain+" with GUID: "+cert, e);
                }
            }
        }
    }        
    
    /* Deletes the Identity Source with the given GUID */
    private void deleteIdentitySource(String isGuid, String domain) throws CommandException {
        verbose("Deleting Identity Source with domain: "+domain+" and guid: "+isGuid);
        DeleteIdentitySourceCommand deleteCommand = new DeleteIdentitySourceCommand();
        deleteCommand.setGuid(isGuid);
        deleteCommand.execute();
    }
    
    private void unlinkIdentitySourceFromRealm(String isGuid, String domain) throws CommandException {
        verbose("Unlinking Identity Source: "+domain+" from realm");
        
        SearchRealmsCommand realmsCommand = new SearchRealmsCommand();

        // An empty filter with limit 1 takes the first realm the search returns; if none come
        // back, realms[0] throws and deleteIdSrcAndLinks logs it as a warning.
        Filter filter = Filter.empty();
        realmsCommand.setFilter(filter);
        realmsCommand.setLimit(1);
        realmsCommand.execute();
        RealmDTO[] realms = realmsCommand.getRealms();
        RealmModificationDTO realmMod = new RealmModificationDTO();
        // The realm is addressed by its top-level security domain, and only this one identity
        // source GUID is unlinked from it.
        realmMod.setTopLevelDomain(realms[0].getTopLevelSecurityDomain());
        realmMod.setUnlinkIdentitySources(new String[] { isGuid });
        
        UpdateRealmCommand updateCommand = new UpdateRealmCommand();
        updateCommand.setRealmModification(realmMod);
        updateCommand.execute();
    }
}
