/*
 * Manages the certificates of a single store, chosen by the CertificatePurpose given at
 * construction, through commands run by the CommandExecutor. Reads, fingerprint searches, adds and
 * deletes all start the same way: a search for the store's certificate GUIDs, then a lookup of the
 * full records. Fingerprints are computed from DER bytes with CertificateUtil. Add stores a
 * certificate under its fingerprint unless one with that fingerprint already exists, and delete
 * removes the matching record by its GUID. Command failures surface as SystemException.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.command.CommandException;
import com.rsa.command.CompositeActionCommand;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.security.certmanager.AddCertificateCommand;
import com.rsa.security.certmanager.CertificateDTO;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.CertificateSearchResultDTO;
import com.rsa.security.certmanager.DeleteCertificateCommand;
import com.rsa.security.certmanager.LookupCertificateCommand;
import com.rsa.security.certmanager.SearchCertificatesCommand;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.util.CertificateUtil;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the certificate management subsystem.
 */
public class CertificateManagementImpl implements CertificateManagement {

    private static final Log log = LogFactory.getLog(CertificateManagementImpl.class);

    /**
     * The purpose both filters searches and is set on certificates added here, so only this
     * store's entries are read or written.
     */
    private final CertificatePurpose _managedStore;
    private final CommandExecutor _exec;

    public CertificateManagementImpl(CertificatePurpose managedStore, CommandExecutor exec) {
        assert managedStore != null;
        assert exec != null;
        _managedStore = managedStore;
        _exec = exec;
    }

    @Override
    public Set<X509Certificate> getAllCertificates() throws SystemException {
        // A HashSet, so decoded certificates that are equal collapse into a single entry.
        Set<X509Certificate> certObjs = new HashSet<X509Certificate>();

        Collection<CertificateDTO> certDtos = findCertificateDtosByGuids(findCertificateGuids());
        for (CertificateDTO certDto : certDtos) {
            certObjs.add(CertificateUtil.decodeCertificate(certDto.getCertificateBytes()));
        }

        return certObjs;
    }

    @Override
    public X509Certificate findCertificate(String fingerprint) throws SystemException {
        ValidateUtil.validateNotEmpty(fingerprint, "fingerprint");

        // Returns null rather than throwing when no stored certificate has this fingerprint.
        CertificateDTO certDto = findCertificateDtoByFingerprint(fingerprint);
        return certDto == null ? null : CertificateUtil.decodeCertificate(certDto.getCertificateBytes());
    }

    @Override
    public boolean addCertificate(X509Certificate certificate) throws SystemException {
        ValidateUtil.validateNotNull(certificate, "certificate");

        byte[] certBytes;
        try {
            certBytes = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            // A certificate that cannot be encoded is unusable as input, so the failure is
            // reported as IllegalArgumentException rather than SystemException.
            throw new IllegalArgumentException("Invalid certificate: encoding to DER failed", e);
        }

        String fingerprint = CertificateUtil.calculateFingerprint(certBytes);

        // A certificate whose fingerprint is already stored is not added again and the method
        // returns false; true means a new record was written.
        if (findCertificateDtoByFingerprint(fingerprint) != null) {
            return false;
        }

        CertificateDTO certDto = new CertificateDTO();
        certDto.setPurpose(_managedStore);
        certDto.setCertificateBytes(certBytes);
        // The record is named by its fingerprint, which identifies the stored entry.
        certDto.setName(fingerprint);

        AddCertificateCommand addCmd = new AddCertificateCommand(certDto);
        try {
            _exec.execute(addCmd);
            return true;
        } catch (CommandException e) {
            throw new SystemException("Failed to add certificate to trust store", e);
        }
    }

    @Override
    public boolean deleteCertificate(String fingerprint) throws SystemException {
        ValidateUtil.validateNotEmpty(fingerprint, "fingerprint");

        CertificateDTO certDto = findCertificateDtoByFingerprint(fingerprint);
        // Short-circuits: when no certificate matches, false is returned and no delete command is
        // sent.
        return certDto != null && deleteCertificateByGuid(certDto.getGuid());
    }

    private Collection<String> findCertificateGuids() throws SystemException {
        Filter byStoreFilter = Filter.equal("PURPOSE", _managedStore.name());
        SearchCertificatesCommand searchCertsCmd = new SearchCertificatesCommand(byStoreFilter);
        try {
            _exec.execute(searchCertsCmd);
        } catch (CommandException e) {
            throw new SystemException("The query for certificates failed", e);
        }
        CertificateSearchResultDTO[] searchResult = searchCertsCmd.getSearchResults();

        List<String> guids = new ArrayList<String>();

        Date now = new Date();
        for (CertificateSearchResultDTO certMetadata : searchResult) {
            // Every GUID is collected whether or not the certificate has expired; the expiry date
            // only decides which debug message is written.
            guids.add(certMetadata.getGuid());
            if (certMetadata.getExpirationDate().after(now)) {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("Found certificate: %s ; expires at %s", certMetadata.getIssuedFor(),
                                            certMetadata.getExpirationDate().toString()));
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("Found certificate: %s [EXPIRED]", certMetadata.getIssuedFor()));
                }
            }
        }

        return guids;
    }

    private Collection<CertificateDTO> findCertificateDtosByGuids(Collection<String> guids) throws SystemException {
        // With no GUIDs, no lookup command is sent and an empty list is returned.
        if (guids.isEmpty()) {
            return Collections.<CertificateDTO> emptyList();
        }

        LookupCertificateCommand[] retrieveCertActions = new LookupCertificateCommand[guids.size()];
        int i = 0;
        for (String guid : guids) {
            retrieveCertActions[i++] = new LookupCertificateCommand(guid);
        }

        TargetableCommand o;
        // A single lookup runs on its own; several are wrapped in one composite command so all are
        // fetched in one execution. For example, three GUIDs produce one composite of three
        // lookups.
        if (retrieveCertActions.length == 1) {
            o = retrieveCertActions[0];
        } else {
            CompositeActionCommand retrieveAllComposite = new CompositeActionCommand();
            retrieveAllComposite.setActions(retrieveCertActions);
            o = retrieveAllComposite;
        }

        try {
            _exec.execute(o);
        } catch (CommandException e) {
            throw new SystemException("Internal error: failed to retrieve one or more certificates from SSO Server", e);
        }

        List<CertificateDTO> certs = new ArrayList<CertificateDTO>();
        // Results are read back from the individual lookup commands after execution, so the list
        // follows the order of the GUIDs.
        for (LookupCertificateCommand action : retrieveCertActions) {
            certs.add(action.getCertificate());
        }

        return certs;
    }

    private CertificateDTO findCertificateDtoByFingerprint(String fingerprint) throws SystemException {
        assert fingerprint != null;

        CertificateDTO foundCert = null;

        // Each search loads every certificate in the store and computes fingerprints one by one
        // until the first match.
        Collection<CertificateDTO> allCertDtos = findCertificateDtosByGuids(findCertificateGuids());
        // Only the argument is lowercased. The computed fingerprint is compared exactly as
        // calculateFingerprint returns it, and the first match wins.
        String fingerprintLower = fingerprint.toLowerCase();
        for (CertificateDTO certDto : allCertDtos) {
            if (fingerprintLower.equals(CertificateUtil.calculateFingerprint(certDto.getCertificateBytes()))) {
                foundCert = certDto;
                break;
            }
        }

        return foundCert;
    }

    private boolean deleteCertificateByGuid(String guid) throws SystemException {
        assert guid != null;

        boolean deleteSuccessful;
        DeleteCertificateCommand delCmd = new DeleteCertificateCommand(guid);
        try {
            _exec.execute(delCmd);
            // A normal return from the delete command counts as a successful delete.
            deleteSuccessful = true;
        } catch (InvalidArgumentException e) {
            // The certificate must have been deleted in the meantime.
            log.debug("Certificate with fingerprint [%s] was gone before we can delete it (race?).", e);
            deleteSuccessful = false;
        } catch (CommandException e) {
            throw new SystemException("Failed to delete certificate from trust store", e);
        }

        return deleteSuccessful;
    }
}
