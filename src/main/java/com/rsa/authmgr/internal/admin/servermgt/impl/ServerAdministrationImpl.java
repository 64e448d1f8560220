/*
 * Provides the administrative operations for agent protocol servers: add, update, delete, paged
 * search, and lookup by id or by IP address. Add and update follow the same path: validate the
 * input, check super-admin privilege through the base class, stamp the last-updated fields, save
 * the server's host through HostAdministration in prepareHost, persist through
 * AgentProtocolServerAccess, and then write a success audit event. The three collaborators are set
 * through setters, and the methods dereference them, so they must be set before any operation
 * runs. Update rejects a change of host or instance. Search limits full details to system or super
 * admins.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.hostmgt.impl.HostValidator;
import com.rsa.authmgr.internal.admin.servermgt.ServerAdministration;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

public class ServerAdministrationImpl extends AdministrationBase implements ServerAdministration {
    /**
     * Shared by all instances and created once at class load; getAuditLogger hands it to the base
     * class so that class logs to the same log.
     */
    private static AuditLog auditLog;
    /**
     * Persistence for servers; add, update, delete, search and the lookups all go through it.
     */
    private AgentProtocolServerAccess agentProtocolServerAccess;
    /**
     * Saves and reloads the host behind each server in prepareHost, and is told about the host
     * after a server is deleted.
     */
    private HostAdministration hostAdministration;
    /**
     * Used only by update, to refresh server-list timestamps when alias addresses change.
     */
    private ServerListAdministration serverListAdministration;
    /**
     * Message and parameter texts for the validations and exceptions below, picked by fixed index,
     * so reordering the entries changes which text each call reports.
     */
    private static final String[] encodedStrings = {decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars(""))};

    static {
        auditLog = AuditLogFactory.getLog(decodeString(toObfuscatedChars("")));
    }

    public void setAgentProtocolServerAccess(AgentProtocolServerAccess agentProtocolServerAccess) {
        this.agentProtocolServerAccess = agentProtocolServerAccess;
    }

    public void setHostAdministration(HostAdministration hostAdministration) {
        this.hostAdministration = hostAdministration;
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public GUID add(AgentProtocolServer server) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {
        traceLog.traceEnter(new Object[]{server});
        // The host is required before anything else, because later steps dereference getHost() for
        // its primary address and in prepareHost.
        validateRequiredObjectParameter(server.getHost(), encodedStrings[11], encodedStrings[9]);
        // Aliases are optional; when present there may be at most 3, and each one must pass the
        // host address format check.
        if (server.getAliasIpAddresses() != null) {
            validateMaxCollectionSize(server.getAliasIpAddresses(), 3, encodedStrings[4], encodedStrings[13]);
            Iterator iterator = server.getAliasIpAddresses().iterator();
            while (iterator.hasNext()) {
                String ipAddress = (String) iterator.next();
                HostValidator.validateHostAddressFormat(ipAddress);
            }
        }
        // Rejects an alias that repeats the host's primary address.
        HostValidator.isAddressSameAsPrimary(server.getAliasIpAddresses(), server.getHost().getPrimaryIpAddress(), encodedStrings[10]);
        // The privilege check runs after input validation, so malformed input is reported as an
        // invalid argument even to a caller without privilege.
        checkForSuperAdmin(encodedStrings[20], null, null, AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER, AMAdminActionKey.AUTHMGR_APS_CREATE);
        server.setLastUpdatedOn(Calendar.getInstance().getTime());
        server.setLastUpdatedBy(getPrincipalInSession());
        // Aliases are stored trimmed, so the value persisted differs from the caller's input only
        // in surrounding whitespace.
        server.setAliasIpAddresses(HostValidator.trimAddress(server.getAliasIpAddresses()));
        // The host must be saved first; prepareHost replaces the server's host with the stored
        // copy that the new server row will reference.
        prepareHost(server);
        GUID serverId = this.agentProtocolServerAccess.add(server);
        // The success event is reached only when every step above returned without throwing.
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_CREATE, Result.SUCCESS, null, server.getSimpleDomainObjectDetails(), null);
        traceLog.traceExit(serverId);
        return serverId;
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public void delete(GUID id) throws InsufficientPrivilegeException, ObjectInUseException, ConcurrentUpdateException, DataNotFoundException, InvalidArgumentException {
        traceLog.traceEnter(new Object[]{id});
        validateRequiredGuidParameter(id, encodedStrings[2], encodedStrings[1]);
        // The server is read before the privilege check so that its natural key can be passed to
        // the check.
        AgentProtocolServer server = this.agentProtocolServerAccess.lookup(id);
        checkForSuperAdmin(encodedStrings[18], id, server.getNaturalKey(), AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER, AMAdminActionKey.AUTHMGR_APS_DELETE);
        Set agentProtocolServerLists = server.getAgentProtocolServerLists();
        // Deletion is refused while the server belongs to any server list, so clear() only ever
        // runs on a set that is already empty.
        if (agentProtocolServerLists != null) {
            int size = agentProtocolServerLists.size();
            if (size > 0) {
                throw new ObjectInUseException(encodedStrings[19], encodedStrings[17]);
            }
            agentProtocolServerLists.clear();
        }
        server.setAgentProtocolServerLists(agentProtocolServerLists);
        this.agentProtocolServerAccess.delete(server);
        // Runs after the server row is gone, leaving it to host administration to decide what
        // happens to the host.
        this.hostAdministration.manageHostUponServerDelete(server.getHost());
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_DELETE, Result.SUCCESS, null, server.getSimpleDomainObjectDetails(), null);
        traceLog.traceExit();
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public void update(AgentProtocolServer server) throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException {
        traceLog.traceEnter(new Object[]{server});
        if (server == null) {
            throw new SystemException(encodedStrings[7]);
        }
        if (server.getId() == null) {
            throw new SystemException(encodedStrings[7]);
        }
        // The stored server is the baseline that the host, instance and alias comparisons below
        // are checked against.
        AgentProtocolServer existingServer = this.agentProtocolServerAccess.lookupInFreshSession(server.getId());
        validateRequiredObjectParameter(server.getHost(), encodedStrings[11], encodedStrings[9]);
        // A server may not be moved to another host
        if (!existingServer.getHost().getId().equals(server.getHost().getId())) {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_UPDATE, Result.FAIL, AMReasonKey.AM_APS_CANNOT_MOVE_HOST, server.getSimpleDomainObjectDetails(), null);
            throw new InvalidArgumentException(encodedStrings[8], encodedStrings[5]);
        }
        GUID existingInstanceId = existingServer.getInstanceId();
        // The comparison is null-safe: two null instance ids match, while a stored null and a
        // supplied id, or the reverse, do not match.
        boolean sameInstance;
        if (existingInstanceId == null) {
            sameInstance = server.getInstanceId() == null;
        } else {
            sameInstance = existingInstanceId.equals(server.getInstanceId());
        }
        // Nor may its instance be changed
        if (!sameInstance) {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_UPDATE, Result.FAIL, AMReasonKey.AM_APS_CANNOT_CHANGE_INSTANCE, server.getSimpleDomainObjectDetails(), null);
            throw new InvalidArgumentException(encodedStrings[6], encodedStrings[12]);
        }
        validateRequiredObjectParameter(server.getHost(), encodedStrings[11], encodedStrings[9]);
        if (server.getAliasIpAddresses() != null) {
            validateMaxCollectionSize(server.getAliasIpAddresses(), 3, encodedStrings[4], encodedStrings[13]);
            Iterator iterator = server.getAliasIpAddresses().iterator();
            while (iterator.hasNext()) {
                String ipAddress = (String) iterator.next();
                HostValidator.validateHostAddressFormat(ipAddress);
            }
        }
        HostValidator.isAddressSameAsPrimary(server.getAliasIpAddresses(), server.getHost().getPrimaryIpAddress(), encodedStrings[10]);
        // Unlike delete, no id is passed to the privilege check here, only the natural key.
        checkForSuperAdmin(encodedStrings[3], null, server.getNaturalKey(), AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER, AMAdminActionKey.AUTHMGR_APS_UPDATE);
        server.setLastUpdatedOn(Calendar.getInstance().getTime());
        server.setLastUpdatedBy(getPrincipalInSession());
        server.setAliasIpAddresses(HostValidator.trimAddress(server.getAliasIpAddresses()));
        prepareHost(server);
        boolean aliasesChanged = hasAliasIpAddressesChanged(existingServer, server);
        if (aliasesChanged) {
            // The refresh happens before the server itself is persisted, and uses the list set
            // carried on the caller's object.
            this.serverListAdministration.refreshTimeStampIfRequired(server.getAgentProtocolServerLists(), true);
        }
        this.agentProtocolServerAccess.update(server);
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_UPDATE, Result.SUCCESS, null, server.getSimpleDomainObjectDetails(), null);
        traceLog.traceExit();
    }

    /**
     * ObjectUtils.equals is null-safe and otherwise uses the collections' equals, so a null alias
     * set and an empty set count as different.
     */
    private boolean hasAliasIpAddressesChanged(AgentProtocolServer existingServer, AgentProtocolServer updatedServer) {
        boolean areEqual = ObjectUtils.equals(existingServer.getAliasIpAddresses(), updatedServer.getAliasIpAddresses());
        return !areEqual;
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public AgentProtocolServer[] search(GUID listId, int pageSize) throws InsufficientPrivilegeException {
        // Same as the filtered search with no extra condition.
        return search(listId, Filter.empty(), pageSize);
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public AgentProtocolServer[] search(GUID listId, Filter filter, int pageSize) throws InsufficientPrivilegeException {
        traceLog.traceEnter(new Object[]{listId, filter, Integer.valueOf(pageSize)});
        // A negative page size is rejected, while zero is passed on to the access layer unchanged.
        if (pageSize < 0) {
            throw new IllegalArgumentException(encodedStrings[16]);
        }
        if (filter == null) {
            filter = Filter.empty();
        }
        // Admin status is checked only after the arguments, so a bad page size fails with
        // IllegalArgumentException before any privilege error.
        if (!this.authorization.isAdmin()) {
            throw new InsufficientPrivilegeException(encodedStrings[14]);
        }
        // A non-null list id adds an equality condition ANDed with the caller's filter; a null
        // list id leaves only the caller's filter.
        Filter searchFilter = Filter.and((listId == null ? Filter.empty() : Filter.equal(encodedStrings[15], listId.getId())), filter);
        Collection<AgentProtocolServer> servers = this.agentProtocolServerAccess.search(searchFilter, pageSize);
        // Callers who are admins but not system or super admins get reduced copies instead of the
        // stored objects.
        if (!this.authorization.isSystemOrSuperAdmin()) {
            servers = copyBasicServers(servers);
        }
        AgentProtocolServer[] ret = servers.toArray(new AgentProtocolServer[servers.size()]);
        traceLog.traceExit(ret);
        return ret;
    }

    /**
     * Marks the host as a server and copies the server's instance id onto it. A host without an id
     * is added and any other is updated. It is then looked up again by id, so the server ends up
     * holding the stored host rather than the caller's object.
     */
    private void prepareHost(AgentProtocolServer server) throws DuplicateDataException, InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, ConcurrentUpdateException {
        Host host = server.getHost();
        host.setServer(true);
        host.setServerInstanceId(server.getInstanceId());
        GUID hostId = host.getId();
        if (hostId == null) {
            hostId = this.hostAdministration.add(host);
        } else {
            this.hostAdministration.update(host);
        }
        server.setHost(this.hostAdministration.lookup(hostId));
    }

    /**
     * Each copy carries only the server id and the host name and primary address, with an empty
     * alias set. Collecting into a HashSet drops the access layer's ordering and merges copies
     * that compare equal.
     */
    private Collection<AgentProtocolServer> copyBasicServers(Collection<AgentProtocolServer> fullServers) {
        Collection<AgentProtocolServer> basicServers = new HashSet<>();
        Iterator<AgentProtocolServer> iterator = fullServers.iterator();
        while (iterator.hasNext()) {
            AgentProtocolServer server = iterator.next();
            AgentProtocolServer basicServer = new AgentProtocolServer();
            basicServer.setHost(new Host());
            basicServer.setAliasIpAddresses(new HashSet());
            basicServer.setId(server.getId());
            basicServer.getHost().setName(server.getHost().getName());
            basicServer.getHost().setPrimaryIpAddress(server.getHost().getPrimaryIpAddress());
            basicServers.add(basicServer);
        }
        return basicServers;
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public AgentProtocolServer lookup(GUID id) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        traceLog.traceEnter(new Object[]{id});
        // The id is validated before the read, and the privilege check uses the id together with
        // the natural key of the server that was found.
        validateRequiredGuidParameter(id, encodedStrings[2], encodedStrings[1]);
        AgentProtocolServer server = this.agentProtocolServerAccess.lookup(id);
        checkForSuperAdmin(encodedStrings[0], id, server.getNaturalKey(), AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER, AMAdminActionKey.AUTHMGR_APS_LOOKUP);
        traceLog.traceExit(server);
        return server;
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public AgentProtocolServer lookupProxy(GUID agentProtocolServerId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // Identical to lookup, with no extra audit event.
        return lookup(agentProtocolServerId);
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public AgentProtocolServer lookupAgentProtocolServerByIP(String agentProtocolServerIP) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        traceLog.traceEnter(new Object[]{agentProtocolServerIP});
        // The IP string is required; the privilege check that follows uses the id of the server
        // that was found, since the caller supplied only an address.
        validateRequiredStringParameter(agentProtocolServerIP, encodedStrings[22], encodedStrings[23]);
        AgentProtocolServer server = this.agentProtocolServerAccess.lookupByIPAddress(agentProtocolServerIP);
        checkForSuperAdmin(encodedStrings[0], server.getId(), server.getNaturalKey(), AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER, AMAdminActionKey.AUTHMGR_APS_LOOKUP_BY_IP);
        traceLog.traceExit(server);
        return server;
    }

    @Override // com.rsa.authmgr.internal.admin.servermgt.ServerAdministration
    public AgentProtocolServer lookupAgentProtocolServerByIPProxy(String agentProtocolServerIP) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        AgentProtocolServer server = lookupAgentProtocolServerByIP(agentProtocolServerIP);
        // The lookup itself writes no success event, so this variant adds one after the lookup
        // returns.
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_LOOKUP_BY_IP, Result.SUCCESS, null, server.getSimpleDomainObjectDetails(), null);
        return server;
    }

    @Override // com.rsa.authmgr.internal.admin.common.impl.AdministrationBase
    protected AuditLog getAuditLogger() {
        return auditLog;
    }

    @Override // com.rsa.authmgr.internal.admin.common.impl.AdministrationBase
    protected String getAdminResource() {
        // This class supplies no admin resource; any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException(encodedStrings[21]);
    }

    public void setServerListAdministration(ServerListAdministration serverListAdministration) {
        this.serverListAdministration = serverListAdministration;
    }

    /**
     * Returns the characters of the string; only when it has fewer than two characters is the
     * first one XORed with 'T'.
     */
    private static char[] toObfuscatedChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'T');
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, giving 12, 115,
     * 116, 32 or 84; for example, position 7 gives 7 % 5 = 2 and uses 116. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
