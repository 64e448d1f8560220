/*
 * Provides domain administration on top of an identity-source back end reached through a
 * CommandExecutor. Each identity source record is treated as the system domain (internal flag),
 * the local OS domain (source type 5) or an external directory domain. Reads use an
 * IdentitySourceDtoLookup built from the same executor, usually in two steps: a lookup by name or
 * alias, then a reload by GUID to get base DNs and connection records, which
 * identitySourceDtoToDomain turns into ExternalDomain values. Writes build ConnectionInfoDTO
 * objects from the caller's authentication choice and URLs, send them through IdentitySourceUtils
 * or command objects, and translate back-end exceptions into this service's own exceptions.
 * Default domains are stored as an ordered GUID preference list and translated to and from domain
 * names.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.admin.GetIdentitySourcePreferenceCommand;
import com.rsa.admin.UpdateIdentitySourceCommand;
import com.rsa.admin.UpdateIdentitySourcePreferenceCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourcePreferenceDTO;
import com.rsa.admin.util.IdentitySourceCertificateUtils;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.command.CommandException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.command.exception.ValidationException;
import com.rsa.common.NameValuePair;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.RequiredConnectionTestFailedException;
import com.rsa.ldapslotmgt.TestConnectionInfoCommand;
import com.rsa.ldapslotmgt.TestResultDTO;
import com.rsa.ldapslotmgt.UpdateLDAPSlotConnectionInfoCommand;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Domains;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.exception.Bug;
import com.vmware.vim.sso.admin.exception.DirectoryServiceConnectionException;
import com.vmware.vim.sso.admin.exception.DomainNotFoundException;
import com.vmware.vim.sso.admin.exception.DuplicateDomainNameException;
import com.vmware.vim.sso.admin.exception.ExceptionHolder;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.LocalOSDomainRegistrationException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookup;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookupImpl;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookup;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookupImpl;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless apart from the four final collaborators set in the constructor; every method queries
 * or updates the back end directly, so nothing is cached between calls and each read reflects the
 * store at that moment.
 */
public class DomainManagementImpl implements DomainManagement {

    /* LDAPS protcol scheme name */
    private static final String LDAPS_PROTOCOL = "ldaps";

    private static final Log log = LogFactory.getLog(DomainManagementImpl.class);

    /**
     * Constructor.
     *
     * @param serverConst
     *            Castle server constants
     * @param exec
     *            CommandExecutor
     * @param sslCertManagement
     *            SSL certificate trust store management
     */
    public DomainManagementImpl(ServerConstants serverConst, CommandExecutor exec,
            CertificateManagement sslCertManagement) {
        // These asserts only run when assertions are enabled; otherwise a null collaborator
        // surfaces later as a failure inside whichever method first uses it.
        assert serverConst != null;
        assert exec != null;
        assert sslCertManagement != null;

        _serverConst = serverConst;
        _exec = exec;
        _sslCertManagement = sslCertManagement;
        // The lookup shares the same executor, so reads and writes go through one command channel.
        _isLookup = new IdentitySourceDtoLookupImpl(_exec);
    }

    @Override
    public void probeConnectivity(URI serviceUri, ExternalDomain.AuthenticationType authenticationType,
            AuthenticationCredentails authenticationCredentials) throws DirectoryServiceConnectionException,
            NotAuthenticatedException, NoPermissionException {
        // A null URI is rejected before getScheme is called on it.
        ValidateUtil.validateNotNull(serviceUri, "serverUri");
        final String serviceScheme = serviceUri.getScheme();
        if (!"ldap".equalsIgnoreCase(serviceScheme) &&
            !"ldaps".equalsIgnoreCase(serviceScheme) &&
            !"nis".equalsIgnoreCase(serviceScheme)) {
            throw new IllegalArgumentException(String.format(
                "Invalid serviceUri scheme: '%s' " + "(should be one of 'ldap', 'ldaps' or 'nis'", serviceScheme));
        }

        final ConnectionInfoDTO testConnInfo = new ConnectionInfoDTO();
        // The authentication settings are filled in first; the URL and instance id set next are
        // separate fields, so this call does not overwrite them.
        populateConnInfoWithAuthnType(authenticationType, authenticationCredentials, testConnInfo);
        testConnInfo.setPrimaryLdapUrl(serviceUri.toString());
        testConnInfo.setInstanceGuid(_serverConst.getHomeInstanceId());

        // Run the "Test connectivity" Castle command:
        final TestConnectionInfoCommand testConnCmd = new TestConnectionInfoCommand();
        // Exactly one connection record is tested, which is why only the first element of the
        // result array is examined below.
        testConnCmd.setConnectionInfos(new ConnectionInfoDTO[] { testConnInfo });
        // The test command needs some domain name set even though no domain exists yet; any
        // placeholder string serves here.
        testConnCmd.setDomainName("ThisParameterIsNotUsed");
        try {
            _exec.execute(testConnCmd);
        } catch (final CommandException e) {
            // A command failure means the test could not run at all; it is reported as an internal
            // error, unlike a completed test that failed, which becomes
            // DirectoryServiceConnectionException below.
            throw new InternalError("Probing for connectivity failed", e);
        }

        // Check the result:
        final TestResultDTO[] testResults = testConnCmd.getTestResults();
        // An empty or null result array is treated as a broken server reply rather than as a
        // failed connection.
        if (testResults == null || testResults.length == 0 || testResults[0] == null) {
            throw new IllegalStateException("Castle server did not return any test results");
        }
        final TestResultDTO testResult = testResults[0];
        if (!testResult.isSuccessful()) {
            // NUL characters are removed from the failure cause so that the message can be carried
            // in the thrown exception.
            String message = filterNotSerializableChars(testResult.getFailureCause());
            // Invalid credentials get a more user-friendly message
            if (message.contains("LDAP: error code 49")) {
                // For example a cause containing "LDAP: error code 49" becomes "Provided
                // credentials are not valid. Details: " followed by the original text, so the raw
                // detail is kept.
                message = "Provided credentials are not valid. Details: " + message;
            }
            // Castle returns valuable info about the failure, so pass the test failure cause on
            throw new DirectoryServiceConnectionException(message, serviceUri);
        }
    }

    @Override
    public void addExternalDomain(ExternalDomain.Type serverType, String domainName, String domainAlias,
            ExternalDomainDetails details, ExternalDomain.AuthenticationType authnType,
            AuthenticationCredentails authnCredentials)
        throws DuplicateDomainNameException, IllegalArgumentException {
        // The domain alias is not validated here and may be null or empty; it is passed straight
        // through to the identity source.
        ValidateUtil.validateNotNull(serverType, "serverType");
        ValidateUtil.validateNotEmpty(domainName, "domainName");
        ValidateUtil.validateNotNull(details, "details");
        ValidateUtil.validateNotNull(authnType, "authnType");

        // findExternalDomain returns null for the system and local OS domains, so a name clashing
        // with one of those is not caught here and is left to the add call below.
        if (findExternalDomain(domainName) != null) {
            // We don't care about the (minute) possibility that this would have changed in the mean time
            throw new DuplicateDomainNameException(domainName);
        }

        // Doesn't execute a remote call:
        final int isType = serverTypeToIdSrcType(serverType);

        final ConnectionInfoDTO connInfo = new ConnectionInfoDTO();
        // Authentication fields and URL fields are populated into the same fresh DTO; both steps
        // write disjoint fields, so their order does not matter.
        populateConnInfoWithAuthnType(authnType, authnCredentials, connInfo);
        populateConnInfoWithConnDetails(details, connInfo);

        try {
            // If use the current SSO session credentials, then we'll need to make sure the AD's
            // SSL cert is added to Castle's trust store (idsrv):
            if (authnType.equals(ExternalDomain.AuthenticationType.reuseSession)) {
                if (supportsSsl(details.getPrimaryUrl())) {
                    // The URL string passed here is the same primary URL just copied into connInfo
                    // by populateConnInfoWithConnDetails; certificates are discovered and stored
                    // before the identity source exists.
                    addADCertListToSslStore(connInfo.getPrimaryLdapUrl());
                }

                if (supportsSsl(details.getFailoverUrl())) {
                    // The failover URL is handled the same way; supportsSsl returns false when it
                    // is null, so a missing failover is skipped.
                    addADCertListToSslStore(connInfo.getSecondaryLdapUrl());
                }
            }

            // The final argument is passed as true, and the source type comes from
            // serverTypeToIdSrcType, for example 3 for OpenLdap.
            IdentitySourceUtils.addIdentitySource(isType, details.getFriendlyName(), connInfo, details
                    .getUserBaseDn(), details.getGroupBaseDn(), domainName, domainAlias, true);
        } catch (final DuplicateDataException e) {
            // Both name and alias are reported because the back end may reject either one as a
            // duplicate.
            throw new DuplicateDomainNameException(String.format(
                    "Duplicate Domain name or alias: name = '%s', alias = '%s'", domainName, domainAlias), domainName);
        } catch (ValidationException e) {
            // Validation failures are turned into a field-by-field message by createMessage, which
            // adds an Active Directory specific hint for name and alias problems.
            final String msg = createMessage(e, serverType, domainName, domainAlias);
            throw new IllegalArgumentException(msg, e);
        } catch (final InvalidArgumentException e) {
            throw new IllegalArgumentException("Invalid external domain details: " + e.getMessage(), e);
        } catch (final CommandException e) {
            throw new InternalError("Failed to create Domain: " + e.getMessage(), e);
        } catch (NotAuthenticatedException e) {
            throw new InternalError("Failed to create Domain: " + e.getMessage(), e);
        }
    }

    @Override
    public void registerLocalOSDomain(String domainName) throws DuplicateDomainNameException, NotAuthenticatedException,
        NoPermissionException, LocalOSDomainRegistrationException {
        ValidateUtil.validateNotEmpty(domainName, "Domain Name");

        // At most one local OS domain is allowed; a second registration is refused even under a
        // different name.
        if (getLocalOSDomainName() != null) {
            throw new LocalOSDomainRegistrationException("Local OS domain has already been registered");
        }

        try {
            // Local OS identity source (type 5) with no connection info and no base DNs
            IdentitySourceUtils.addIdentitySource(5, domainName, null, "", "",
                    domainName, domainName, true);
        } catch (final DuplicateDataException e) {
            // Unlike addExternalDomain, the original exception is kept as the cause.
            throw new DuplicateDomainNameException(e, domainName);
        } catch (final InvalidArgumentException e) {
            throw new IllegalArgumentException("Invalid local OS domain details: " + e.getMessage(), e);
        } catch (final CommandException e) {
            throw new InternalError("Failed to register Local OS identity source", e);
        }
    }

    @Override
    public Domains getDomains() {
        // Stays null when no local OS source exists, which selects the two-argument Domains
        // constructor at the end.
        String localOSDomainName = null; // Optional domain name
        String systemDomainName = null; // The default system domain name
        final Set<String> externalDomainGuids = new HashSet<String>();
        final IdentitySourceDTO[] allIdSrcs = _isLookup.getAll();
        // Each record falls into exactly one bucket; if several records were internal, the last
        // one seen would set the system domain name.
        for (final IdentitySourceDTO isDTO : allIdSrcs) {
            if (isDTO.isInternal()) {
                systemDomainName = DtoUtil.getDomainName(isDTO);
            } else if (isLocalOSIdSrc(isDTO)) {
                localOSDomainName = DtoUtil.getDomainName(isDTO);
            } else {
                // GUIDs go into a set, so a source listed twice is fetched only once.
                externalDomainGuids.add(DtoUtil.getGuid(isDTO));
            }
        }
        // The system domain is expected to be present in every back end; this check runs only with
        // assertions enabled.
        assert !com.vmware.vim.sso.client.impl.ValidateUtil.isEmpty(systemDomainName);

        final String[] externalDomainGuidsArray = externalDomainGuids.toArray(new String[externalDomainGuids.size()]);
        final Set<ExternalDomain> domains = new HashSet<ExternalDomain>(externalDomainGuidsArray.length);

        // The first listing is used only to classify; external sources are reloaded by GUID to
        // obtain their base DNs and connection records, which identitySourceDtoToDomain needs.
        for (final IdentitySourceDTO extIdSrc : _isLookup.findByGuids(externalDomainGuidsArray)) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Got external domain: %s", extIdSrc.getDomainName()));
            }
            // identitySourceDtoToDomain throws IllegalStateException if a source does not have
            // exactly one connection record or has an unknown type, which aborts the whole
            // listing.
            domains.add(identitySourceDtoToDomain(extIdSrc));
        }

        return localOSDomainName != null ? new Domains(domains, systemDomainName, localOSDomainName) : new Domains(
                domains, systemDomainName);
    }

    @Override
    public ExternalDomain findExternalDomain(String filter) {
        // The filter is matched as a domain name or alias; the result of this first lookup is only
        // used to classify the source and obtain its GUID.
        final IdentitySourceDTO isDTO = _isLookup.findByDomain(filter, true);
        // Note: this filters LocalOS and System domain names
        return (isDTO == null || isDTO.isInternal() || isLocalOSIdSrc(isDTO)) ? null : identitySourceDtoToDomain(_isLookup
            .findByGuid(DtoUtil.getGuid(isDTO)));
    }

    @Override
    public String getSystemDomainName() {
        // Comes from server constants, not from the identity sources that getDomains inspects.
        return _serverConst.getSystemDomainName();
    }

    @Override
    public String getLocalOSDomainName() {
        String localOSDomainName = null;

        // Returns the first type-5 source found, or null when none is registered;
        // registerLocalOSDomain relies on this null to allow registration.
        for (final IdentitySourceDTO isDTO : _isLookup.getAll()) {
            if (isLocalOSIdSrc(isDTO)) {
                localOSDomainName = DtoUtil.getDomainName(isDTO);
                break;
            }
        }
        return localOSDomainName;
    }

    @Override
    public void updateExternalDomainDetails(String name, ExternalDomainDetails details)
        throws DomainNotFoundException, IllegalArgumentException {
        ValidateUtil.validateNotEmpty(name, "name");
        ValidateUtil.validateNotNull(details, "details");

        // Throws DomainNotFoundException for unknown names and for the system domain; the local OS
        // domain is not excluded here.
        final IdentitySourceDTO idSrc = getIdentitySourceByDomainName(name);

        idSrc.setName(details.getFriendlyName());
        // The user base DN is required: its toString is called without a null check, while the
        // group base DN below may be null and is stored as null.
        idSrc.setPrincipalBaseDN(details.getUserBaseDn().toString());
        idSrc.setGroupBaseDN(details.getGroupBaseDn() != null ? details.getGroupBaseDn().toString() : null);

        // Update the URLs in the ConnectionInfo; they are tested when the connection info is updated:
        final ConnectionInfoDTO connInfo = getIdSrcConnectionInfo(idSrc);
        // A null failover URL clears any previously stored secondary URL.
        populateConnInfoWithConnDetails(details, connInfo);

        // Update the identity source via the dedicated command, without the connection info:
        idSrc.setConnectionInfoIncluded(false);
        idSrc.setConnectionInfos(null);
        performUpdateIdentitySource(idSrc);

        // Then update the connection information using the dedicated command
        if (idSrc.getSlotName() != null && !idSrc.getSlotName().isEmpty()) {
            // This update runs a required connection test; if it fails, the name and base DN
            // changes saved just above are already stored, and only the URL change is rejected.
            performUpdateConnectionInfo(idSrc.getSlotName(), connInfo);
        } else {
            // Without a slot, the new URLs are only logged as not applied and no exception reaches
            // the caller.
            log.error(String.format(
                "Domain %s has no LDAP slot associated with it. External server URLs will not be updated.", name));
        }
    }

    @Override
    public void updateExternalDomainAuthnType(String name, ExternalDomain.AuthenticationType authnType,
        AuthenticationCredentails authnCredentials) throws DomainNotFoundException, IllegalArgumentException {
        ValidateUtil.validateNotEmpty(name, "name");
        ValidateUtil.validateNotNull(authnType, "authnType");

        final IdentitySourceDTO idSrc = getIdentitySourceByDomainName(name);

        // Checked before any connection data is read, so the local OS source is refused with a
        // clear message.
        if (isLocalOSIdSrc(idSrc)) {
            throw new IllegalArgumentException("Local OS identity source"
                    + " authentication type cannot be updated");
        }

        if (idSrc.getSlotName() != null && !idSrc.getSlotName().isEmpty()) {
            final ConnectionInfoDTO connInfo = getIdSrcConnectionInfo(idSrc);
            // Only authentication fields change; the stored URLs in the reloaded record are kept
            // as they are.
            populateConnInfoWithAuthnType(authnType, authnCredentials, connInfo);

            // The slot update requires a successful connection test, so wrong credentials are
            // reported as IllegalArgumentException by performUpdateConnectionInfo.
            performUpdateConnectionInfo(idSrc.getSlotName(), connInfo);
        } else {
            // An external source without an LDAP slot cannot have its authentication changed, and
            // this is reported as an internal error, not an argument error.
            throw new InternalError(String.format(
                    "Don't know how to update the %s domain " + "authentication type: no LDAP slot is present.", name));
        }
    }

    @Override
    public void deleteDomain(String name) throws DomainNotFoundException {
        ValidateUtil.validateNotEmpty(name, "name");

        // The system domain cannot be deleted, because the lookup throws DomainNotFoundException
        // for internal sources; the local OS domain can be.
        final IdentitySourceDTO idSrc = getIdentitySourceByDomainName(name);

        if (idSrc == null) {
            throw new DomainNotFoundException(name);
        } else {
            final String guid = idSrc.getGuid();
            if (log.isTraceEnabled()) {
                log.trace("Deleting identity source with guid = " + guid);
            }
            try {
                IdentitySourceUtils.deleteIdentitySource(guid);
            } catch (final ObjectInUseException e) {
                // A source that is still in use is reported as an internal error rather than as a
                // distinct condition.
                throw new InternalError(String.format("Error deleting domain '%s'", name), e);
            } catch (DataNotFoundException e) {
                log.debug("Failure to delete domain: not found", e);
                // A source that disappeared between the lookup and the delete is reported to the
                // caller as not found.
                throw new DomainNotFoundException(name);
            } catch (InvalidArgumentException e) {
                log.debug("Failure to delete domain: invalid argument", e);
                throw new DomainNotFoundException(name);
            } catch (final CommandException e) {
                throw new InternalError(String.format("Error deleting domain '%s'", name), e);
            }
        }
    }

    public CertificateManagement getSslCertificateManagement() {
        return _sslCertManagement;
    }

    // ---------- Private interface ----------

    private void populateConnInfoWithAuthnType(ExternalDomain.AuthenticationType authnType,
        AuthenticationCredentails authnCredentials, ConnectionInfoDTO connInfo) {
        // Each mode sets all four fields, so reusing an existing DTO leaves no stale username or
        // password from a previous mode. getAuthnTypeFromConnInfo reads the mode back: GSS-API on
        // means reuseSession, otherwise a non-empty username means password, otherwise anonymous.
        switch (authnType) {
        case anonymous:
            connInfo.setGssApiSupported(false);
            connInfo.setUsername(null);
            connInfo.setPassword(null);
            connInfo.setPasswordSet(false);
            break;
        case password:
            // Credentials are required only in password mode; the other two modes ignore them and
            // they may be null there.
            ValidateUtil.validateNotNull(authnCredentials, "authnCredentials");
            connInfo.setGssApiSupported(false);
            connInfo.setUsername(authnCredentials.getUsername());
            // If the given username is empty, the stored record reads back as anonymous, because
            // getAuthnTypeFromConnInfo checks for a non-empty username.
            connInfo.setPassword(String.valueOf(authnCredentials.getPassword()));
            connInfo.setPasswordSet(true);
            break;
        case reuseSession:
            connInfo.setGssApiSupported(true);
            connInfo.setUsername(null);
            connInfo.setPassword(null);
            connInfo.setPasswordSet(false);
            break;
        }
    }

    private void populateConnInfoWithConnDetails(ExternalDomainDetails details, ConnectionInfoDTO connInfo) {
        // The primary URL is required; only the failover URL is optional.
        connInfo.setPrimaryLdapUrl(details.getPrimaryUrl().toString());
        if (details.getFailoverUrl() != null) {
            connInfo.setSecondaryLdapUrl(details.getFailoverUrl().toString());
        } else {
            // Setting null explicitly removes an old secondary URL when an existing record is
            // reused for an update.
            connInfo.setSecondaryLdapUrl(null);
        }
    }

    private void performUpdateIdentitySource(IdentitySourceDTO idSrc) throws DomainNotFoundException {
        final UpdateIdentitySourceCommand updCmd = new UpdateIdentitySourceCommand();
        updCmd.setIdentitySource(idSrc);
        try {
            // The specific catches are listed before the general CommandException one, so argument
            // and not-found failures map to caller-facing exceptions and everything else to
            // InternalError.
            _exec.execute(updCmd);
        } catch (final InvalidArgumentException e) {
            throw new IllegalArgumentException("Invalid Domain details", e);
        } catch (final DataNotFoundException e) {
            throw new DomainNotFoundException(e, idSrc.getDomainName());
        } catch (final CommandException e) {
            throw new InternalError("Domain details update failed", e);
        }
    }

    private void performUpdateConnectionInfo(String slotName, ConnectionInfoDTO connInfo) {
        final UpdateLDAPSlotConnectionInfoCommand updateConnCmd = new UpdateLDAPSlotConnectionInfoCommand();
        // The back end tests the new connection before storing it; a failed test arrives as
        // RequiredConnectionTestFailedException.
        updateConnCmd.setConnectionTestRequired(true);
        updateConnCmd.setSlotName(slotName);
        updateConnCmd.setConnectionInfos(new ConnectionInfoDTO[] { connInfo });
        try {
            _exec.execute(updateConnCmd);
        } catch (final RequiredConnectionTestFailedException e) {
            // The error is with the client input, so it is reported as an invalid argument
            final StringBuilder msgBld = new StringBuilder(
                    "Cannot connect to one or more of the provded external"
                            + " server URLs");
            // Only the first test result's cause is reported, matching the single connection
            // record sent. For example a failed primary gives "Cannot connect to one or more of
            // the provded external server URLs: " plus that cause.
            if (e.getTestResults() != null && e.getTestResults().length > 0) {
                msgBld.append(": ").append(e.getTestResults()[0].getFailureCause());
            } else {
                msgBld.append(".");
            }

            final String msg = msgBld.toString();
            // Logged at info level because the failure is blamed on the input, while the
            // unexpected case below is logged as an error.
            log.info(msg, e);
            throw new IllegalArgumentException(msg, e);
        } catch (final CommandException e) {
            final String msg = "An unexpected error occurred updating the domain details: " + e.getMessage();
            log.error(msg, e);
            throw new InternalError(e.getMessage(), e);
        }
    }

    private IdentitySourceDTO getIdentitySourceByDomainName(String nameOrAlias) throws DomainNotFoundException {
        // Matches by name or alias; the system domain is rejected as not found so that no caller
        // can modify or delete it.
        IdentitySourceDTO isDTO = _isLookup.findByDomain(nameOrAlias, true);
        if (isDTO == null || isDTO.isInternal()) {
            throw new DomainNotFoundException(nameOrAlias);
        } else {
            // Must re-load to get baseDNs and ConnectionInfo records:
            isDTO = _isLookup.findByGuid(DtoUtil.getGuid(isDTO));
            assert isDTO != null;
            return isDTO;
        }
    }

    private static ConnectionInfoDTO getIdSrcConnectionInfo(IdentitySourceDTO idSrc) {
        final ConnectionInfoDTO[] connInfos = idSrc.getConnectionInfos();
        // Exactly one record is accepted; for example a source with two records yields "count = 2"
        // and an exception, and a null array is reported as count 0.
        if (connInfos == null || connInfos.length == 0 || connInfos.length > 1) {
            throw new IllegalStateException(String.format(
                    "Identity Source for domain '%s' has no /"
                            + " more than one ConnectionInfo records (count = %d)", //
                    idSrc.getDomainName(), connInfos == null ? 0 : connInfos.length));
        }
        return connInfos[0];
    }

    private static ExternalDomain identitySourceDtoToDomain(IdentitySourceDTO idSrc) {
        final ConnectionInfoDTO connInfo = getIdSrcConnectionInfo(idSrc);
        // The stored flags decide the mode, so the same rules used when writing in
        // populateConnInfoWithAuthnType apply in reverse.
        final ExternalDomain.AuthenticationType authnType = getAuthnTypeFromConnInfo(connInfo);
        final ExternalDomain.AuthenticationDetails authnDetails = new ExternalDomain.AuthenticationDetails(authnType,
            (authnType == ExternalDomain.AuthenticationType.password) ? connInfo.getUsername() : null);
        // Fails with IllegalStateException for a local OS source, so callers filter those out
        // before converting.
        final ExternalDomain.Type domainType = idSrcTypeToDomainType(idSrc);

        final String primaryLdapUrl = connInfo.getPrimaryLdapUrl();
        assert primaryLdapUrl != null;
        final String secondaryLdapUrl = connInfo.getSecondaryLdapUrl();
        final URI primaryUrl, failoverUrl;
        try {
            primaryUrl = new URI(primaryLdapUrl);
            // An empty secondary URL string is treated the same as a missing one and yields a null
            // failover URL.
            failoverUrl = (secondaryLdapUrl == null || secondaryLdapUrl.isEmpty()) ? null : new URI(secondaryLdapUrl);
        } catch (final URISyntaxException e) {
            // Stored URLs that do not parse are reported as a server-side problem rather than as
            // bad caller input.
            throw new IllegalStateException("SSO Server returned malformed URL", e);
        }

        return new ExternalDomain(DtoUtil.getDomainName(idSrc), idSrc.getAlias(), domainType,
            new ExternalDomainDetails(idSrc.getName(), idSrc.getPrincipalBaseDN(), idSrc.getGroupBaseDN(), primaryUrl,
                failoverUrl, idSrc.getSearchLimit()), authnDetails);
    }

    private static ExternalDomain.AuthenticationType getAuthnTypeFromConnInfo(ConnectionInfoDTO connInfo) {
        final String username = connInfo.getUsername();
        // GSS-API takes priority: a record with both the GSS-API flag and a username reads as
        // reuseSession.
        if (connInfo.isGssApiSupported()) {
            return ExternalDomain.AuthenticationType.reuseSession;
        } else if (username != null && !username.isEmpty()) {
            return ExternalDomain.AuthenticationType.password;
        } else {
            return ExternalDomain.AuthenticationType.anonymous;
        }
    }

    private static int serverTypeToIdSrcType(ExternalDomain.Type serverType) {
        // Doesn't execute a remote call:
        final int isType;
        // These are the only three external types that can be created; for example NIS is stored
        // as source type 4.
        switch (serverType) {
        case ActiveDirectory:
            isType = 0;
            break;
        case OpenLdap:
            isType = 3;
            break;
        case NIS:
            isType = 4;
            break;
        default:
            throw new IllegalStateException(String.format("Internal error: got unexpected Domain.Type %s", serverType
                    .name()));
        }
        return isType;
    }

    private static ExternalDomain.Type idSrcTypeToDomainType(IdentitySourceDTO idSrc) {
        final ExternalDomain.Type domainType;
        switch (idSrc.getSrcType()) {
        // Types 0 and 2 both read as ActiveDirectory, while new Active Directory sources are
        // always written as 0 by serverTypeToIdSrcType.
        case 0:
        case 2:
            domainType = ExternalDomain.Type.ActiveDirectory;
            break;
        case 3:
            domainType = ExternalDomain.Type.OpenLdap;
            break;
        case 4:
            domainType = ExternalDomain.Type.NIS;
            break;
        default:
            // Any other type, including 5 for the local OS source, throws, naming the domain and
            // its numeric type.
            throw new IllegalStateException(String.format("Domain '%s' has unknown type '%d'", idSrc.getDomainName(),
                idSrc.getSrcType()));
        }
        return domainType;
    }

    /**
     * @see com.vmware.vim.sso.admin.DomainManagement#getDefaultDomains()
     */
    @Override
    public List<String> getDefaultDomains() {
        // Stays empty when the back end has no preference record or no GUID list, so callers get
        // an empty list rather than null.
        final List<String> res = new LinkedList<String>();

        final GetIdentitySourcePreferenceCommand cmdGetDefaultDomains = new GetIdentitySourcePreferenceCommand();
        try {
            _exec.execute(cmdGetDefaultDomains);
        } catch (final CommandException e1) {
            final String msg = "Could not execute command " + cmdGetDefaultDomains;
            // logAsErrorAndThrow always throws, so execution never reaches the code below without
            // a result.
            logAsErrorAndThrow(log, msg, new ExceptionHolder(e1));
        }

        final IdentitySourcePreferenceDTO dto = cmdGetDefaultDomains.getIdentitySourcePreferences();
        if (null != dto) {
            final LinkedList<String> guids = dto.getIsPrefList();
            if (null != guids) {
                // One lookup object is built per call and reused for every GUID in the list.
                final DomainLookup domainLookup = new DomainLookupImpl(_isLookup);

                // Names are added in the stored preference order, which is the same order
                // setDefaultDomains writes.
                for (final String guid : guids) {
                    try {
                        final DomainLookup.Domain domain = domainLookup.getDomain(guid);
                        final String name = domain.getName();

                        if (res.contains(name)) {
                            // A name repeated in the stored list, or a GUID that no longer
                            // resolves, is treated as an inconsistent store: reportBug logs and
                            // throws Bug, aborting the call.
                            reportBug();
                        }

                        res.add(name);

                    } catch (DomainNotFoundException e) {
                        reportBug(); // should not happen

                    } catch (SystemException e) {
                        reportBug(); // should not happen
                    }
                }
            }
        }

        return res;
    }

    /**
     * The generic type lets a checked exception pass through with its own type, so a caller must
     * declare only the exception it actually passes in; the method always throws after logging.
     */
    static public <T extends Throwable> void logAsErrorAndThrow(Log log, String message, final T t) throws T {
        log.error(message, t);
        throw t;
    }

    private static void reportBug() {
        // The message embeds FILE_ID so that the log identifies which source reported the
        // inconsistency.
        final String message = "Bug found in " + FILE_ID;
        logAsErrorAndThrow(log, message, new Bug(message));
    }

    /**
     * Identifier string used only in the message that reportBug logs and throws.
     */
    private static final String FILE_ID = "$Id: //depot/vicore/vicore-vsphere51patch01/sso/ssoAdminServer/src/main/java/com/vmware/vim/sso/admin/server/ims/impl/DomainManagementImpl.java#1 $";

    /**
     * @see com.vmware.vim.sso.admin.DomainManagement#setDefaultDomains(java.util.List<String>)
     */
    @Override
    public void setDefaultDomains(List<String> domainNames) throws DomainNotFoundException,
            DuplicateDomainNameException {

        if (null == domainNames) { // interpret null as empty
            // An empty list is still written, so passing null or an empty list clears every
            // default domain.
            domainNames = Collections.emptyList();
        }

        // Validation finishes before any remote call, so a bad list leaves the stored preferences
        // unchanged.
        validateDefaultDomainsList(domainNames);

        final String errorMsg = "Failed setting default domains to " + domainNames;

        // The existing preference record is fetched and only its GUID list is replaced, so any
        // other settings in it are sent back as they were read.
        final IdentitySourcePreferenceDTO dto = getISPrefDTO();

        // Names are converted in order, so the first name given becomes the first GUID in the
        // preference list.
        final LinkedList<String> guids = domainNamesToGuids(domainNames);

        dto.setIsPrefList(guids);

        final UpdateIdentitySourcePreferenceCommand cmd = new UpdateIdentitySourcePreferenceCommand();
        cmd.setIdentitySourcePreferences(dto);

        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            // Any command failure is logged and rethrown wrapped in an ExceptionHolder that
            // carries the list of names requested.
            logAsErrorAndThrow(log, "Throwing ", new ExceptionHolder(errorMsg, e));
        }
    }

    public void validateDefaultDomainsList(final List<String> list) throws DuplicateDomainNameException,
            DomainNotFoundException {
        // A null or empty list passes without any remote call.
        if (null != list && 0 < list.size()) {
            final List<String> lowercases = new ArrayList<String>(list.size());
            // Comparison ignores case, so "Corp" and "corp" count as the same domain.
            for (String name : list) {
                lowercases.add(name.toLowerCase());
            }
            for (String name : lowercases) {
                final int indexOf = lowercases.indexOf(name);
                final int lastIndexOf = lowercases.lastIndexOf(name);
                // For ["Corp", "x", "corp"], "corp" has first index 0 and last index 2, so
                // DuplicateDomainNameException is thrown naming "Corp", the spelling at the first
                // position.
                if (indexOf != lastIndexOf) {
                    final String asProvided = list.get(indexOf);
                    logAsErrorAndThrow(log, "Domain name '" + asProvided + "' was found more than once in"
                            + " the provided candidate default domains list.", new DuplicateDomainNameException(
                            asProvided));
                }
            }

            // Every identity source counts as a valid target here, including the system and local
            // OS domains, and only domain names are matched, not aliases.
            final IdentitySourceDTO[] arrDto = _isLookup.getAll();
            final List<String> lowercasesAll = new ArrayList<String>();
            for (IdentitySourceDTO is : arrDto) {
                final String domainName = is.getDomainName();
                lowercasesAll.add(domainName.toLowerCase());
            }

            for (String name : list) {
                // The first name not found stops validation with DomainNotFoundException; later
                // names are not checked.
                if (!lowercasesAll.contains(name.toLowerCase())) {
                    logAsErrorAndThrow(log, "Name '" + name + "' is not a domain name.", new DomainNotFoundException(
                            name));
                }
            }
        }
    }

    private LinkedList<String> domainNamesToGuids(final List<String> domainNames) throws DomainNotFoundException {
        final LinkedList<String> guids = new LinkedList<String>();

        DomainLookupImpl domainLookup = new DomainLookupImpl(_isLookup);

        for (String domainName : domainNames) {
            String message = "Could not get domain GUID";
            try {
                // Each name is resolved through DomainLookupImpl to its identity source GUID;
                // addLast keeps the caller's order.
                DomainLookup.Domain domain = domainLookup.getDomainByName(domainName);
                String guid = domain.getIdentitySourceGuid();
                guids.addLast(guid);

            } catch (SystemException e1) {
                // A SystemException from the lookup is reported as DomainNotFoundException for
                // that name; a DomainNotFoundException raised by the lookup itself propagates
                // unchanged.
                logAsErrorAndThrow(log, message, new DomainNotFoundException(domainName));
            }
        }

        return guids;
    }

    private IdentitySourcePreferenceDTO getISPrefDTO() {
        final GetIdentitySourcePreferenceCommand getISPrefCmd = new GetIdentitySourcePreferenceCommand();

        try {
            _exec.execute(getISPrefCmd);
        } catch (final CommandException e) {
            // The ExceptionHolder message names the failed call, since no domain context is
            // available here.
            logAsErrorAndThrow(log, "Throwing ", new ExceptionHolder("_exec.execute(getISPrefCmd);", e));
        }

        // Returned as given by the back end, possibly null; setDefaultDomains calls a setter on it
        // directly.
        final IdentitySourcePreferenceDTO isPrefDTO = getISPrefCmd.getIdentitySourcePreferences();

        return isPrefDTO;
    }

    private static boolean isLocalOSIdSrc(IdentitySourceDTO isDTO) {
        assert isDTO != null;
        // 5 is the local OS identity source type
        return isDTO.getSrcType() == 5;
    }

    private final static String filterNotSerializableChars(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = sb.length() - 1; i >= 0; --i) {
            if (sb.codePointAt(i) == 0) {
                sb.deleteCharAt(i);
            }
        }

        return sb.toString();
    }

    private final static String createMessage(ValidationException exception, ExternalDomain.Type serverType,
        String domainName, String domainAlias) {
        // Without field failures the back end's message is used alone.
        if (exception.getFailures() == null || exception.getFailures().length == 0) {
            return exception.getMessage();
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(exception.getMessage()).append(" Fields with issues: ");

        for (final NameValuePair pair : exception.getFailures()) {
            // Currently, both the names and values should be strings
            if ((pair.getName() instanceof String) && (pair.getValue() instanceof String)) {
                sb.append((String) pair.getName()).append(" - ");

                // For an Active Directory source, a problem with DomainName or DomainAlias gets a
                // fixed explanation built from the values the caller gave, instead of the back
                // end's value text.
                if (serverType == ExternalDomain.Type.ActiveDirectory
                        && ("DomainName".equals(pair.getName()) || "DomainAlias".equals(pair.getName()))) {
                    // special user friendly message for AD for names values
                    final String msg = "The given domain name %s must match "
                            + "Active Directory's domain name and the given alias %s must "
                            + "match AD's NetBIOS name.";

                    sb.append(String.format(msg, domainName, domainAlias));
                } else {
                    sb.append((String) pair.getValue());
                }

                // Each field entry ends with ";", so two failures read as "A - x;B - y;" after the
                // prefix.
                sb.append(";");
            }
        }

        return sb.toString();
    }

    /**
     * Add all AD certificates for a given ldapsUrl to the trust store
     *
     * @param ldapsUrl
     * @throws InvalidArgumentException
     * @throws NoPermissionException
     * @throws NotAuthenticatedException
     */
    private void addADCertListToSslStore(String ldapsUrl) throws InvalidArgumentException, NoPermissionException,
            NotAuthenticatedException {
        // Certificates are fetched from the server at the given URL, with the two middle arguments
        // passed as null and the last as true.
        final Certificate[] adCertList = IdentitySourceCertificateUtils.discoverADCertificates(ldapsUrl, null, null,
                true);

        // A null result is not an error: the domain is still added afterwards without any imported
        // certificate.
        if (adCertList == null) {
            log.trace("No certificates found for URL " + ldapsUrl);
            return;
        } else if (log.isTraceEnabled()) {
            log.trace("Discovered " + adCertList.length + " certificates for " + ldapsUrl);
        }

        for (final Certificate cert : adCertList) {
            if (cert instanceof X509Certificate) {
                // Certificates are added one by one; if a later one is not X.509, those already
                // added stay in the trust store when InternalError is thrown.
                _sslCertManagement.addCertificate((X509Certificate) cert);

                if (log.isTraceEnabled()) {
                    log.trace("Discovered certificate added to trust store: "
                            + ((X509Certificate) cert).getSubjectX500Principal().getName());
                }
            } else {
                throw new InternalError("Unknown certificate format " + cert.getType());
            }
        }
    }

    private boolean supportsSsl(URI ldapUri) {
        boolean result = false;
        // A null URI means no such URL was configured and is reported as no SSL.
        if (ldapUri != null) {
            // Only the ldaps scheme counts, compared case-insensitively; ldap and nis URLs return
            // false.
            result = ldapUri.getScheme().equalsIgnoreCase(LDAPS_PROTOCOL);
        }
        return result;
    }

    /**
     * Used for every back-end command, directly and through the lookup built from it.
     */
    private final CommandExecutor _exec;
    private final ServerConstants _serverConst;
    /**
     * Receives certificates discovered for reuseSession domains, and is exposed through
     * getSslCertificateManagement.
     */
    private final CertificateManagement _sslCertManagement;
    /**
     * Built once in the constructor from _exec; all reads of identity sources go through it.
     */
    private final IdentitySourceDtoLookup _isLookup;
}
