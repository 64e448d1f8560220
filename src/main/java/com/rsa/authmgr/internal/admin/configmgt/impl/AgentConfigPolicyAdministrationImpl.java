/*
 * Administers agent configuration policies (create, update, delete, look up) and answers
 * configuration requests from agents. add and update run an access check against the policy's
 * security domain and then validatePolicy. They stamp the session principal and current time
 * before persisting through agentConfigPolicyAccess. process finds the requesting agent by name
 * and takes the realm default policy. It compares the agent's config id and timestamp with that
 * policy to pick a status string. buildResponse fills URLs, ports, certificate and server list
 * only when the status equals STRINGS[34]. Every collaborator is injected through a setter and
 * must be set before these methods run.
 */
package com.rsa.authmgr.internal.admin.configmgt.impl;

import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyAdministration;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyServerInfo;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyUtil;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfiguration;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigurationRequest;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigurationResponse;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicy;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicyConnection;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigRootCertificate;
import com.rsa.authmgr.internal.admin.configmgt.ports.ServicePortManager;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.policymgt.util.AMPolicyCache;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.instrumentation.AMInstrumentation;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.ReadOnlyProductVersion;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.security.SecurityContext;

import java.io.ByteArrayInputStream;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of {@link AgentConfigPolicyAdministration}.
 * 
 */
public class AgentConfigPolicyAdministrationImpl extends AdministrationBase implements AgentConfigPolicyAdministration {

    /**
     * Used only through logError and logVerbose, which check the level before logging.
     */
    private static final TraceLog trace = TraceLog.getTraceLogger(AgentConfigPolicyAdministrationImpl.class);

    /**
     * Records success and failure admin events for every operation here; getAuditLogger hands the
     * same instance to the base class.
     */
    private static AuditLog auditLog = AuditLogFactory.getLog(AgentConfigPolicyAdministrationImpl.class);

    /**
     * Store for policies: add, lookup, update, delete and getDefaultPolicyForRealm, which process
     * and lookupBySecurityDomainGuid depend on.
     */
    private PolicyAccess<AgentConfigPolicy> agentConfigPolicyAccess = null;

    /**
     * Used by delete to unlink a policy from its security domains before the policy itself is
     * removed.
     */
    private PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess = null;

    /**
     * Only read and written through its getter and setter in this class.
     */
    private AMPolicyCache authenticationManagerCache = null;

    /**
     * Resolves agents by name for process; findAgentByName turns any failure here into null.
     */
    private AgentLocator agentLocator = null;

    /**
     * Only read and written through its getter and setter in this class.
     */
    private SecurityDomainAdministration securityDomainAdministration = null;

    /**
     * Registry queried under system privileges for the server instance list and the home
     * instance's version.
     */
    private RegistrationService regService;

    /**
     * Source of trusted config values (timeout limits, service URLs, ports with a 5500 fallback);
     * also writes the common agent service ports.
     */
    private AgentConfigPolicyUtil agentConfigPolicyUtil;

    /**
     * Opens or reconfigures listening ports after the common port or REST settings change.
     */
    private ServicePortManager servicePortManager;

    /**
     * Looks agents up by host name, then by IP address, in findAgentByAddress.
     */
    private AgentAccess agentAccess;

    /**
     * {@inheritDoc}
     */
    @Override
    public GUID add(AgentConfiguration config) throws InvalidArgumentException, DuplicateDataException,
            InsufficientPrivilegeException {
        AgentConfigPolicy policy = config.getAgentConfigPolicy();
        // The access check runs before validation, so a caller without the create right gets an
        // audited failure even when the policy would also fail validation.
        enforceAccess(policy, policy.getSecurityDomainId(), STRINGS[7]);
        validatePolicy(policy);

        // These stamps are what process later compares with an agent's config timestamp to decide
        // whether an update must be sent.
        policy.setLastUpdatedBy(getPrincipalInSession());
        policy.setLastUpdatedOn(new Date(System.currentTimeMillis()));

        GUID id = null;
        try {
            // Any exception from the store is logged and rethrown as SystemException, so callers
            // never see its original type from here.
            id = agentConfigPolicyAccess.add(policy);
            logVerbose(new StringBuilder(STRINGS[5]).append(policy.getName())
                    .toString());
        } catch (Exception e) {
            String msg = STRINGS[6];
            logError(msg, e);
            throw new SystemException(msg, e);
        }
        // The success audit is written only after the store returned an id.
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_CONFIG_CREATE, Result.SUCCESS, null,
                policy.getSimpleDomainObjectDetails(), null);
        return id;
    }

    /**
     * This method validates the policy being added to the persistent store Throws
     * InvalidArgumentException if policy is null. Also if AgentConfigPolicy's name or securitydomainId is not set.
     */
    private void validatePolicy(AgentConfigPolicy policy) throws InvalidArgumentException {
        // Checks run in order: name, timeouts, security domain id, root certificate, realm-default
        // flag; the first failure throws and later checks are skipped.
        if (policy == null) {
            throw new InvalidArgumentException(STRINGS[13], STRINGS[16]);
        }
        logVerbose(STRINGS[14]);
        validateRequiredStringParameter(policy.getName(), STRINGS[10], STRINGS[15]);
        validateTimeouts(policy);
        validateRequiredGuidParameter(policy.getSecurityDomainId(), STRINGS[12], STRINGS[11]);
        validateRootCertificate(policy.getTrustedRootCert());
        validateRealmDefault(policy.isRealmDefault());
    }

    private void validateRealmDefault(boolean isRealmDefault) throws InvalidArgumentException {
        // Only policies flagged as realm default are accepted; a false flag rejects the whole
        // policy.
        if (!isRealmDefault) {
            throw new InvalidArgumentException(STRINGS[41], STRINGS[42]);
        }
        logVerbose(STRINGS[43]);
    }

    private void validateRootCertificate(AgentConfigRootCertificate certificate) throws InvalidArgumentException {
        // A missing certificate is rejected before any parsing is attempted.
        if (certificate == null) {
            throw new InvalidArgumentException(STRINGS[25], STRINGS[26]);
        }
        try {
            // The stored bytes must parse as an X.509 certificate of the type named in
            // STRINGS[29].
            CertificateFactory cf = CertificateFactory.getInstance(STRINGS[29]);
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificate
                    .getContent()));
            // checkValidity also throws for a certificate that is not yet valid. Both that case
            // and a parse failure are CertificateException subclasses, so they map to the same
            // InvalidArgumentException.
            x509Cert.checkValidity(); // throws CertificateExpiredException if the certificate is expired.
        } catch (CertificateException e) {
            throw new InvalidArgumentException(STRINGS[25], STRINGS[28]);
        }
        logVerbose(STRINGS[27]);
    }

    /**
     * Validates that the AgentConfigPolicy timeouts are within the Configured limits.
     */
    private void validateTimeouts(AgentConfigPolicy policy) throws InvalidArgumentException {
        // Limits are re-read from trusted config on every validation, so a config change applies
        // to the next add or update without a restart.
        Integer maxTimeout = (Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[73]);
        Integer minTimeout = (Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[76]);

        // All four timeouts share the same min/max pair; the first one out of range stops
        // validation with its own message key.
        validateRequiredIntegerRange(policy.getAuthnServiceConnectionTimeout(), minTimeout, maxTimeout,
                STRINGS[75], STRINGS[69]);
        logVerbose(STRINGS[67]);

        validateRequiredIntegerRange(policy.getAuthnServiceReadTimeout(), minTimeout, maxTimeout,
                STRINGS[70], STRINGS[74]);
        logVerbose(STRINGS[66]);

        validateRequiredIntegerRange(policy.getConfigServiceConnectionTimeout(), minTimeout, maxTimeout,
                STRINGS[75], STRINGS[77]);
        logVerbose(STRINGS[71]);

        validateRequiredIntegerRange(policy.getConfigServiceReadTimeout(), minTimeout, maxTimeout,
                STRINGS[70], STRINGS[72]);
        logVerbose(STRINGS[68]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(GUID id) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
            ObjectInUseException {
        // The id is validated and the policy loaded before the access check, so an unknown id
        // fails with DataNotFoundException before privileges are considered.
        validateRequiredGuidParameter(id, STRINGS[32], STRINGS[31]);
        AgentConfigPolicy policy = agentConfigPolicyAccess.lookup(id);

        enforceAccess(policy, policy.getSecurityDomainId(), STRINGS[40]);

        // Domain links are removed first, then the policy; the success audit follows both.
        getPolicySecurityDomainLinkAccess().unLink(id);
        agentConfigPolicyAccess.delete(policy);
        logVerbose(new StringBuilder(STRINGS[39]).append(policy.getName()).toString());

        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_CONFIG_DELETE, Result.SUCCESS, null,
                policy.getSimpleDomainObjectDetails(), null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(AgentConfiguration config, AgentConfigPolicy policy) throws InvalidArgumentException,
            DuplicateDataException, DataNotFoundException, ConcurrentUpdateException, InsufficientPrivilegeException,
            SystemException {
        // Only the policy inside config is validated, stamped and stored, the same way add does
        // it.
        AgentConfigPolicy updatedPolicy = config.getAgentConfigPolicy();
        enforceAccess(updatedPolicy, updatedPolicy.getSecurityDomainId(), STRINGS[8]);
        validatePolicy(updatedPolicy);

        updatedPolicy.setLastUpdatedBy(getPrincipalInSession());
        updatedPolicy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
        agentConfigPolicyAccess.update(updatedPolicy);

        // The common port is applied only after the policy update succeeded, so a rejected update
        // leaves ports untouched.
        applyCommonPort(config.getCommonPort());

        logVerbose(new StringBuilder(STRINGS[9]).append(updatedPolicy.getName())
                .toString());
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_CONFIG_UPDATE, Result.SUCCESS, null,
                updatedPolicy.getSimpleDomainObjectDetails(), null);

    }

    private void applyCommonPort(int newPort) throws SystemException {
        // The current port falls back to 5500 when unset. Example: current 5500 and new 5500
        // returns with no change; new 5580 writes the common service ports and then enables 5580
        // on the port manager.
        int currentPort = (Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[4], 5500);

        if (newPort != currentPort) {
            // Config is written before the port is enabled, so the stored value already matches
            // when the port opens.
            getAgentConfigPolicyUtil().setCommonAgentServicePorts(newPort);
        } else {
            return;
        }
        servicePortManager.enablePort(STRINGS[3], newPort);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateRestPort(int newPort, boolean isRestEnabled) throws SystemException {
        // Passes the REST service name, port and enabled flag straight to the port manager; only a
        // trace line is added here.
        servicePortManager.enableRestServicePort(STRINGS[78], newPort, isRestEnabled);

        logVerbose(STRINGS[79] + newPort);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyRestSettings(int restPort, boolean isRestEnabled) throws SystemException {
        // Delegates the whole REST setting change to the port manager and traces the port used.
        servicePortManager.applyRestSettings(restPort, isRestEnabled);
        logVerbose(STRINGS[24] + restPort);
    }

    private void enforceAccess(AgentConfigPolicy policy, GUID scopeId, String action)
            throws InsufficientPrivilegeException {
        // On denial, a FAIL audit records the action key mapped by toActionKey, the policy details
        // and the scope id. The exception then carries the session principal as its argument.
        if (!hasAccess(scopeId, action)) {
            AdminActionKey auditActionKey = toActionKey(action);
            auditLog.logAdminEvent(auditActionKey, Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE, policy
                    .getSimpleDomainObjectDetails(), null, scopeId.getId());
            logVerbose(STRINGS[2]);
            throw new InsufficientPrivilegeException(STRINGS[0], STRINGS[1],
                    new Object[] { getPrincipalInSession() });
        }
    }

    private boolean hasAccess(GUID scopeId, String operation) throws InsufficientPrivilegeException {
        // The resource pairs the same admin resource that getAdminResource returns with the target
        // security domain, so the inherited authorization object decides per domain.
        ResourceData resource = new ResourceData();
        resource.setAdminResource(STRINGS[23]);
        resource.setSecurityDomain(scopeId);
        if (!authorization.checkAccess(operation, resource)) {
            return false;
        }
        return true;
    }

    private AdminActionKey toActionKey(String operation) {
        // Maps the create, delete, update and read operation strings to audit keys; any other
        // string falls back to the generic INSUFFICIENT_PRIVILEGE key.
        if (STRINGS[7].equals(operation)) {
            return AMAdminActionKey.AUTHMGR_AGENT_CONFIG_CREATE;
        } else if (STRINGS[40].equals(operation)) {
            return AMAdminActionKey.AUTHMGR_AGENT_CONFIG_DELETE;
        } else if (STRINGS[8].equals(operation)) {
            return AMAdminActionKey.AUTHMGR_AGENT_CONFIG_UPDATE;
        } else if (STRINGS[57].equals(operation)) {
            return AMAdminActionKey.AUTHMGR_AGENT_CONFIG_READ;
        }

        return AMAdminActionKey.INSUFFICIENT_PRIVILEGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AgentConfiguration lookup(GUID agentConfigId) throws DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {
        // The store lookup can throw DataNotFoundException before any privilege check is made.
        validateRequiredGuidParameter(agentConfigId, STRINGS[32], STRINGS[31]);

        AgentConfigPolicy policy = this.agentConfigPolicyAccess.lookup(agentConfigId);
        // Access here is checked against the policy's realm through the inherited
        // checkAccessForPolicyLookup, not through hasAccess on the security domain.
        if (this.checkAccessForPolicyLookup(policy.getRealmGuid())) {

            AgentConfiguration result = new AgentConfiguration();
            result.setAgentConfigPolicy(policy);
            // The common port comes from trusted config with a 5500 fallback, not from the policy.
            Integer common = (Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[4], 5500);
            result.setCommonPort(common);
            logVerbose(new StringBuilder(STRINGS[21]).append(
                    policy.getName()).toString());
            return result;
        } else {
            // A denied read is audited with the agent-config-specific reason key, unlike
            // enforceAccess, which uses the generic one.
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_CONFIG_READ, Result.FAIL,
                    AMReasonKey.AM_AGENT_CONFIG_INSUFFICIENT_PRIVILEGE, policy.getSimpleDomainObjectDetails(), null);
            logVerbose(STRINGS[30]);
            throw new InsufficientPrivilegeException(STRINGS[20], STRINGS[1]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AgentConfiguration lookupBySecurityDomainGuid(GUID secDomainId) throws DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException {

        // Unlike lookup, this starts from the realm's default policy for the given id and performs
        // no GUID validation first.
        AgentConfigPolicy policy = this.agentConfigPolicyAccess.getDefaultPolicyForRealm(secDomainId);

        // Access is checked on the realm of the policy returned, through the same inherited check
        // lookup uses.
        if (this.checkAccessForPolicyLookup(policy.getRealmGuid())) {

            AgentConfiguration result = new AgentConfiguration();
            result.setAgentConfigPolicy(policy);
            Integer common = (Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[4], 5500);
            result.setCommonPort(common);
            logVerbose(new StringBuilder(STRINGS[21]).append(
                    policy.getName()).toString());
            return result;

        } else {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_CONFIG_READ, Result.FAIL,
                    AMReasonKey.AM_AGENT_CONFIG_INSUFFICIENT_PRIVILEGE, policy.getSimpleDomainObjectDetails(), null);
            logVerbose(STRINGS[22]);
            throw new InsufficientPrivilegeException(STRINGS[20], STRINGS[1]);
        }
    }

    public void logError(String msg, Throwable t) {
        // Trace is written only when ERROR is enabled; the throwable travels with the message.
        if (trace.isEnabled(Level.ERROR)) {
            trace.log(Level.ERROR, msg, t);
        }
    }

    public void logVerbose(String msg) {
        // Trace is written only when VERBOSE is enabled.
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AgentConfigurationResponse process(AgentConfigurationRequest request) throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException {

        // Every path below either throws or ends with exactly one status that both logStatus and
        // buildResponse switch on.
        logVerbose(STRINGS[51]);

        // Default values for returned result
        AgentConfigPolicy policy = null;
        String agentName = null;
        // Starts at the success status that buildResponse recognises; later branches overwrite it.
        String status = STRINGS[34];

        // Start timing response time
        AMInstrumentation.CFG_CONFIG_RESPONSE_TIME_AVERAGE.put(System.currentTimeMillis());

        // Locate agent
        Agent agent;
        // A null name short-circuits before lookup. A failed lookup also yields null because
        // findAgentByName swallows exceptions, so both cases give the not-found status with no
        // policy.
        if (request.getAgentName() == null || (agent = findAgentByName(request.getAgentName())) == null) {
            status = STRINGS[52];
            AMInstrumentation.CFG_AGENT_NOT_FOUND.put();
        } else {
            // locate agent policy
            agentName = request.getAgentName();
            // A disabled agent gets its own status, and policy stays null, so the response carries
            // only that status.
            if (!agent.isEnabled()) {
                status = STRINGS[50];
                AMInstrumentation.CFG_AGENT_FOUND_DISABLED.put();
            } else {
                // The policy is always the default for a null realm, whatever agent asked; with no
                // default, a RuntimeException escapes the declared exceptions.
                policy = this.agentConfigPolicyAccess.getDefaultPolicyForRealm(null);
                if (policy == null) {
                    throw new RuntimeException(STRINGS[48]);
                }
                status = STRINGS[34];
                // Locate time stamp
                boolean updateSent = false;
                // A request without a config guid skips all comparison and keeps the success
                // status, which is counted below as a bootstrap send.
                if (request.getConfigGuid() != null) {
                    int actualSize = 0;
                    GUID configId = null;

                    try {
                        // The id counts as known only if it parses, its string form is 32 or more
                        // alphanumeric characters, and lookup returns it. lookup includes the
                        // realm access check, so a privilege or not-found error is caught and
                        // leaves actualSize at 0.
                        configId = IMSGUID.parse(request.getConfigGuid());
                        String reqPolicyId = configId.toString();

                        if (reqPolicyId.length() >= 32 && StringUtils.isAlphanumeric(reqPolicyId)
                                && lookup(configId) != null) {
                            actualSize = 1;
                        } else {
                            logVerbose(STRINGS[53] + configId);
                        }
                    } catch (Exception e) {
                        // an unparsable or inaccessible configuration id counts as not found
                    }

                    // Example: a guid that parses but has no stored policy makes lookup throw,
                    // actualSize stays 0, and the status becomes the malformed one with its
                    // counter incremented.
                    if (actualSize == 0) {
                        status = STRINGS[49];
                        AMInstrumentation.CFG_MALFORMED_REQUESTS.put();
                    } else if (request.getConfigTimeStamp() <= 0L) {
                        status = STRINGS[55];
                        AMInstrumentation.CFG_MALFORMED_REQUESTS.put();
                    } else if (configId.equals(policy.getId())) {
                        Date requestedPolicyDate = new Date(request.getConfigTimeStamp());
                        Date date = policy.getLastUpdatedOn();
                        // Date.equals compares milliseconds. A request stamp of 1000 against a
                        // last update of 1000 gives the up-to-date status, whose response has no
                        // body. A stamp of 999 keeps success and is counted as an update.
                        if (requestedPolicyDate.equals(date)) {
                            status = STRINGS[54];
                        } else {
                            AMInstrumentation.CFG_UPDATE_CONFIGS_SENT.put();
                            updateSent = true;
                        }
                    }
                }
                // Success without an update counted covers both the no-guid case and the
                // other-policy case; each is counted once as a bootstrap.
                if (!updateSent && status.equals(STRINGS[34])) {
                    AMInstrumentation.CFG_BOOTSTRAP_CONFIGS_SENT.put();
                }
            }
        }

        // update stats / log status
        logStatus(status, agentName);

        // build response
        AgentConfigurationResponse response = buildResponse(status, policy);

        // The response holds full configuration only for the success status; every other status
        // returns the status alone.
        return response;
    }

    private String emptyIfNull(String string) {
        // Keeps log messages from showing the literal text null when the requesting agent was not
        // found.
        if (string == null) {
            return "";
        }
        return string;
    }

    private void logStatus(String status, String agentName) {
        String msg = null;
        // Picks a message per status; the first four compare case-insensitively, the last exactly.
        // The not-found status matches no branch here.
        if (status.equalsIgnoreCase(STRINGS[50])) {
            msg = new StringBuilder(STRINGS[60]).append(emptyIfNull(agentName)).append(STRINGS[61]).toString();
        } else if (status.equalsIgnoreCase(STRINGS[54])) {
            msg = new StringBuilder(STRINGS[65]).append(emptyIfNull(agentName)).append(STRINGS[58])
                    .toString();
        } else if (status.equalsIgnoreCase(STRINGS[34])) {
            msg = new StringBuilder(STRINGS[63]).append(emptyIfNull(agentName)).append(STRINGS[64]).toString();
        } else if (status.equalsIgnoreCase(STRINGS[49])) {
            msg = new StringBuilder(STRINGS[59]).append(emptyIfNull(agentName)).toString();
        } else if (status.equals(STRINGS[55])) {
            msg = new StringBuilder(STRINGS[62]).append(emptyIfNull(agentName)).toString();
        }
        logVerbose(msg);
    }

    /**
     * Finds an agent by host name, falling back to its IP address.
     */
    private Agent findAgentByAddress(String address) {
        // The IP lookup is tried only when the host-name lookup threw DataNotFoundException; a
        // host-name lookup that returns normally ends the search even if its result is null.
        Agent agent = null;
        boolean found = false;
        try {
            agent = agentAccess.lookupByHostName(address);
            found = true;
        } catch (DataNotFoundException e) {
        }
        // When both lookups throw, null is returned and the caller leaves primary and version
        // unset.
        if (!found) {
            try {
                agent = agentAccess.lookupByIPAddress(address);
            } catch (DataNotFoundException d) {
            }
        }
        return agent;
    }

    private AgentConfigPolicyServerInfo[] buildServerInfos(AgentConfigPolicy policy) {
        // Explicit policy connections take priority; the registry instance list is used only when
        // the policy has none.
        AgentConfigPolicyServerInfo[] policyServerInfos = null;
        // Starts at -1 so the pre-increment in each loop writes slots 0, 1, 2 and so on.
        int insert = -1;
        try {
            // Registry instances and the version string are fetched before the branch, so a
            // failure in either is caught below even when the policy has its own connections.
            Instance[] servers = getInstances();
            String version = getExternalVersionString();
            Set connections = policy.getServerConnections();
            if (connections != null && connections.size() > 0) {
                policyServerInfos = new AgentConfigPolicyServerInfo[connections.size()];
                for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
                    AgentConfigPolicyConnection connection = (AgentConfigPolicyConnection) iterator.next();
                    AgentConfigPolicyServerInfo info = new AgentConfigPolicyServerInfo();
                    info.setServerLocator(connection.getServerLocator());
                    info.setWaitTimeout(connection.getWaitTimeout());
                    Agent agent = findAgentByAddress(connection.getServerLocator());
                    // Primary flag and version are set only for locators that match a known agent;
                    // other entries keep the info object's defaults.
                    if (agent != null) {
                        info.setPrimary(agent.getHost().isPrimaryServer());
                        info.setVersion(version);
                    }
                    policyServerInfos[++insert] = info;
                }
            } else if (servers != null && servers.length > 0) {
                policyServerInfos = new AgentConfigPolicyServerInfo[servers.length];
                for (Instance server : servers) {
                    AgentConfigPolicyServerInfo info = new AgentConfigPolicyServerInfo();
                    info.setServerLocator(server.getHostname());
                    // Registry-derived entries get a fixed wait timeout of 300 and take primary
                    // status from the instance record.
                    info.setWaitTimeout(300);
                    info.setPrimary(server.isPrimary());
                    info.setVersion(version);
                    policyServerInfos[++insert] = info;

                }
            }
        } catch (Exception e) {
            // Any failure is logged and the array built so far is returned: null if allocation had
            // not happened, otherwise possibly with unfilled slots.
            logError(STRINGS[19], e);
        }
        return policyServerInfos;
    }

    private Instance[] getInstances() throws Exception {
        // Runs as system so the registry search does not depend on the privileges of whoever
        // triggered the request.
        return SecurityContext.doAsSystem(new PrivilegedExceptionAction<Instance[]>() {
            @Override
            public Instance[] run() throws Exception {
                return regService.searchInstances(null);
            }
        });
    }

    private String getExternalVersionString() throws Exception {
        // Reads the version of the home instance, also under system privileges.
        ReadOnlyProductVersion version = SecurityContext.doAsSystem(new PrivilegedExceptionAction<ReadOnlyProductVersion>() {
            @Override
            public ReadOnlyProductVersion run() throws Exception {
                return regService.lookupInstanceVersion(regService.getHomeInstanceID());
            }
        });

        StringBuilder bob = new StringBuilder();
        // Major and minor are concatenated with nothing between them (the empty append adds
        // nothing). Example: major 8, minor 1 gives 81 before the service pack part.
        bob.append(version.getMajor()).append("").append(version.getMinor());
        // Each of service pack, patch and hot fix adds its value when positive, otherwise the
        // STRINGS[44] placeholder. Patch and hot fix values get a prefix and are formatted with
        // STRINGS[47].
        if (version.getServicePack() > 0) {
            bob.append(version.getServicePack());
        } else {
            bob.append(STRINGS[44]);
        }
        if (version.getPatch() > 0) {
            bob.append(STRINGS[46]).append(String.format(STRINGS[47], version.getPatch()));
        } else {
            bob.append(STRINGS[44]);
        }
        if (version.getHotFix() > 0) {
            bob.append(STRINGS[45]).append(String.format(STRINGS[47], version.getHotFix()));
        } else {
            bob.append(STRINGS[44]);
        }
        return bob.toString();
    }

    private AgentConfigurationResponse buildResponse(String status, AgentConfigPolicy policy) {
        AgentConfigurationResponse response = new AgentConfigurationResponse();
        response.setStatus(status);
        // Only the success status fills the body; up-to-date, disabled, not-found and malformed
        // responses carry the status alone.
        if (status.equals(STRINGS[34])) {
            response.setConfigId(policy.getId());
            response.setLastUpdatedOn(policy.getLastUpdatedOn());
            response.setName(policy.getName());
            response.setConfigServiceUrl((String) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[38]));
            // The three service ports are read independently from trusted config, each falling
            // back to 5500 when unset.
            response.setConfigServicePort((Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[4],
                    5500));
            response.setMsgKeyServiceUrl((String) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[33]));
            response.setMsgKeyServicePort((Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[37],
                    5500));
            response.setAuthnServiceUrl((String) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[35]));
            response.setAuthnServicePort((Integer) getAgentConfigPolicyUtil().getTrustedConfigValue(STRINGS[36],
                    5500));
            // The certificate is sent base64-encoded only when the policy holds one.
            if (policy.getTrustedRootCert() != null) {
                response.setTrustedRootCertificate(policy.getTrustedRootCert().base64Encode());
            }
            // The agent receives the authentication service timeouts; the config service timeouts
            // validated on save are not sent.
            response.setReadTimeout(policy.getAuthnServiceReadTimeout());
            response.setConnectionTimeout(policy.getAuthnServiceConnectionTimeout());
            // May be null if building the server list failed, since buildServerInfos only logs its
            // errors.
            response.setConnections(buildServerInfos(policy));
        }
        return response;
    }

    private Agent findAgentByName(String agentName) {
        Agent agent = null;
        try {
            // Any failure from the locator, not only not-found, yields null, so callers see every
            // failure as an unknown agent.
            agent = agentLocator.locateByName(agentName);
        } catch (Exception e) {

        }
        // Trace is written whether or not the agent was found.
        logVerbose(new StringBuilder(STRINGS[18]).append(agentName).append(STRINGS[17]).toString());
        return agent;
    }

    /**
     * @param agentConfigPolicyAccess
     *            the agentConfigPolicyAccess to set
     */
    public void setAgentConfigPolicyAccess(PolicyAccess<AgentConfigPolicy> agentConfigPolicyAccess) {
        this.agentConfigPolicyAccess = agentConfigPolicyAccess;
    }

    /**
     * @return the agentConfigPolicyAccess
     */
    public PolicyAccess<AgentConfigPolicy> getAgentConfigPolicyAccess() {
        return agentConfigPolicyAccess;
    }

    /**
     * @return the agentLocator
     */
    public AgentLocator getAgentLocator() {
        return agentLocator;
    }

    /**
     * @param agentLocator
     *            the agentLocator to set
     */
    public void setAgentLocator(AgentLocator agentLocator) {
        this.agentLocator = agentLocator;
    }

    /**
     * @return the securityDomainAdministration
     */
    public SecurityDomainAdministration getSecurityDomainAdministration() {
        return securityDomainAdministration;
    }

    /**
     * @param securityDomainAdministration
     *            the securityDomainAdministration to set
     */
    @Override
    public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
        this.securityDomainAdministration = securityDomainAdministration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getAdminResource() {
        // The same resource name is used by hasAccess when building its authorization request.
        return STRINGS[23];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AuditLog getAuditLogger() {
        // Gives the base class the same audit log this class writes to.
        return auditLog;
    }

    /**
     * @return the authenticationManagerCache
     */
    public AMPolicyCache getAuthenticationManagerCache() {
        return authenticationManagerCache;
    }

    /**
     * @param authenticationManagerCache
     *            the authenticationManagerCache to set
     */
    public void setAuthenticationManagerCache(AMPolicyCache authenticationManagerCache) {
        this.authenticationManagerCache = authenticationManagerCache;
    }

    /**
     * @return the policySecurityDomainLinkAccess
     */
    public PolicySecurityDomainLinkAccess getPolicySecurityDomainLinkAccess() {
        return policySecurityDomainLinkAccess;
    }

    /**
     * @param policySecurityDomainLinkAccess
     *            the policySecurityDomainLinkAccess to set
     */
    public void setPolicySecurityDomainLinkAccess(PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess) {
        this.policySecurityDomainLinkAccess = policySecurityDomainLinkAccess;
    }

    /**
     * @param regService
     *            the regService to set
     */
    public void setRegService(RegistrationService regService) {
        this.regService = regService;
    }

    /**
     * @param agentConfigPolicyUtil
     *            the agentConfigPolicyUtil to set
     */
    public void setAgentConfigPolicyUtil(AgentConfigPolicyUtil agentConfigPolicyUtil) {
        this.agentConfigPolicyUtil = agentConfigPolicyUtil;
    }

    /**
     * @return the agentConfigPolicyUtil
     */
    public AgentConfigPolicyUtil getAgentConfigPolicyUtil() {
        return agentConfigPolicyUtil;
    }

    public void setServicePortManager(ServicePortManager portManager) {
        this.servicePortManager = portManager;
    }

    /**
     * @param agentAccess
     *            the agentAccess to set
     */
    public void setAgentAccess(AgentAccess agentAccess) {
        this.agentAccess = agentAccess;
    }

    /**
     * @return the agentAccess
     */
    public AgentAccess getAgentAccess() {
        return agentAccess;
    }

    public static int guardFlag;

    // Encoded message and key strings, decoded once at class load.
    private static final String[] STRINGS = { xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    private static char[] toXorChars(String s) {
        // Input strings shorter than two characters also have their first character XORed with
        // 0x4e before xorDecode sees them.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x4e);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each character is XORed in place with one of five key values chosen by its index modulo
        // 5, so the key pattern repeats every five characters.
        for (int i = 0, len = chars.length; i < len; i++) {
            char m;
            switch (i % 5) {
            case 0:
                m = 55;
                break;
            case 1:
                m = 22;
                break;
            case 2:
                m = 15;
                break;
            case 3:
                m = 60;
                break;
            default:
                m = 78;
            }
            chars[i] = (char) (chars[i] ^ m);
        }
        // Interning makes equal results share one instance, which the equals and equalsIgnoreCase
        // status checks do not depend on but reference comparisons would.
        return new String(chars).intern();
    }
}
