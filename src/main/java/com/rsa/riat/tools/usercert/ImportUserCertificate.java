/*
 * Attaches a certificate from a keystore to the user's principal record. It loads the private key
 * entry, checks the user, and then builds an ordered list of admin commands. The list deletes an
 * existing principal certificate with the same DN and owner if one is found, adds the whole chain,
 * adds the leaf certificate as a PRINCIPAL_CERT referencing the user GUID, and sets the user's
 * CERT_DN attribute. All of these run through one CompositeActionCommand, and any exception is
 * rethrown with IMPORT_USER_CERTIFICATE_ERROR.
 */
package com.rsa.riat.tools.usercert;

import com.rsa.admin.UpdatePrincipalCommand;
import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.admin.data.UpdatePrincipalDTO;
import com.rsa.command.CompositeActionCommand;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.security.certmanager.AddCertificateChainCommand;
import com.rsa.security.certmanager.AddCertificateCommand;
import com.rsa.security.certmanager.CertificateDTO;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.CertificateSearchResultDTO;
import com.rsa.security.certmanager.DeleteCertificateCommand;
import com.rsa.security.certmanager.SearchCertificatesCommand;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class ImportUserCertificate extends AbstractUserCertAction {

    @Override
    public void execute() throws CLUExitException {
        info("import-user-cert");
        try {
            // The key entry is loaded before the user id check, so a bad keystore is reported even
            // when no user id was given.
            KeyStore.PrivateKeyEntry entry = Utils.getKeyStoreEntry(
                    arguments.getKeyStoreType(),
                    arguments.getKeyStoreFile(),
                    arguments.getKeyStorePassword(),
                    arguments.getPrivateKeyPassword(),
                    arguments.getPrivateKeyAlias());

            if(arguments.getUserId() == null) {
                throw new CLUException(ConfigureRIATCmd.format("required-user-name"));
            }

            // checkUser also stores the user GUID in the arguments, which the REF_ID filter and
            // the certificate reference below rely on.
            PrincipalDTO principal = checkUser();

            // The cast assumes X.509 certificates; any other type throws ClassCastException, which
            // the catch below wraps.
            X509Certificate[] chain = (X509Certificate[]) entry.getCertificateChain();
            if(null == chain || chain.length < 1) {
                // This exception is also caught below and wrapped again with the import-failed
                // message and the same exit code.
                throw new CLUExitException(
                        ConfigureRIATCmd.format("null-certificate-chain"),
                        null,
                        CLUExitCodes.IMPORT_USER_CERTIFICATE_ERROR
                );
            }

            // figure out what the certificate DN should be
            String certDN = chain[0].getSubjectX500Principal().getName();

            // determine whether we already have a certificate for that user
            // if we do, then delete it before adding the new one
            Filter nameFilter = Filter.equal("NAME", certDN);
            Filter purposeFilter = Filter.equal("PURPOSE", CertificatePurpose.PRINCIPAL_CERT.toString());
            // REF_ID is matched against GUID.parse(...).getId() of the user GUID, whereas
            // setReferenceGuid below takes the GUID string itself.
            Filter refIdFilter = Filter.equal("REF_ID",GUID.parse(arguments.getUserGuid()).getId());
            SearchCertificatesCommand scc = new SearchCertificatesCommand();
            scc.setFilter(Filter.and(nameFilter, purposeFilter, refIdFilter));
            scc.execute();
            CertificateSearchResultDTO results[] = scc.getSearchResults();
            // Commands are collected in this order: the optional delete, the chain, the principal
            // certificate, then the principal update.
            List<TargetableCommand> actions = new ArrayList<TargetableCommand>();
            if(results != null && results.length > 0) {
                DeleteCertificateCommand dcc = new DeleteCertificateCommand();
                // Only the first matching certificate is deleted; any further matches stay.
                dcc.setGuid(results[0].getGuid());
                actions.add(dcc);
            }

            AddCertificateChainCommand addChainCmd = new AddCertificateChainCommand(chain);
            actions.add(addChainCmd);

            // set the certificate's name and other stuff
            CertificateDTO principalCert = new CertificateDTO();
            principalCert.setName(certDN);
            principalCert.setPurpose(CertificatePurpose.PRINCIPAL_CERT);
            principalCert.setReferenceGuid(arguments.getUserGuid());
            // Only the leaf chain[0] is stored as the principal certificate; the rest of the chain
            // is added only through AddCertificateChainCommand.
            principalCert.setCertificateBytes(chain[0].getEncoded());

            AddCertificateCommand addPrincipalCertCmd = new AddCertificateCommand(principalCert);
            actions.add(addPrincipalCertCmd);

            // update the user's CERT_DN with the certificate's DN
            ModificationDTO certDNMod = new ModificationDTO();
            certDNMod.setOperation(2);
            certDNMod.setName("CERT_DN");
            certDNMod.setValues(new Object[] { certDN });

            UpdatePrincipalDTO principalModification = new UpdatePrincipalDTO();
            principalModification.setGuid(principal.getGuid());
            principalModification.setModifications(new ModificationDTO[] { certDNMod });
            principalModification.setRowVersion(principal.getRowVersion());

            UpdatePrincipalCommand updatePrincipalCmd = new UpdatePrincipalCommand();
            // This is the same identity source that checkUser searched.
            updatePrincipalCmd.setIdentitySourceGuid("ims.000000000000000000001000d0011000");
            updatePrincipalCmd.setPrincipalModification(principalModification);
            actions.add(updatePrincipalCmd);

            CompositeActionCommand compositeActionCommand = new CompositeActionCommand();
            compositeActionCommand.setActions(actions.toArray(new TargetableCommand[actions.size()]));
            // None of the collected commands runs before this call. The list holds three commands
            // when no earlier certificate was found, or four when one was.
            compositeActionCommand.execute();
        }
        catch(Exception ex) {
            // This catch also covers the IllegalArgumentException from checkUser and the missing
            // user id CLUException, so each ends as IMPORT_USER_CERTIFICATE_ERROR.
            throw new CLUExitException(
                    ConfigureRIATCmd.format("import-user-cert-failed", ex.getLocalizedMessage()),
                    ex,
                    CLUExitCodes.IMPORT_USER_CERTIFICATE_ERROR
            );
        }
    }
}
