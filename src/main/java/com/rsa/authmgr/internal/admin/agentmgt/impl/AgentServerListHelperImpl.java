/*
 * Manages the link between an agent and an agent protocol server list: it resolves a list id into
 * a list object on the agent, checks that manual and automatic association agree with the list on
 * add and update, refreshes a list whose timestamp is not newer than the agent's last download,
 * and relinks or clears agents' lists. Lookups and list updates run under the system subject
 * through SecurityContext.doAs, so they do not depend on the caller's privileges. Persistent
 * relinks all go through linkServerList, which stamps the agent, invalidates its cache entry,
 * writes it through agentAccess and audits the result. The three collaborators come from setters
 * and must be set before the methods that use them are called.
 */
package com.rsa.authmgr.internal.admin.agentmgt.impl;

import com.rsa.authmgr.internal.admin.agentmgt.AgentCache;
import com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Iterator;

public class AgentServerListHelperImpl implements  AgentServerListHelper{

    /**
     * Collaborators injected through the setters below; none is checked for null here, so a method
     * that reaches an unset one fails when it dereferences it.
     */
    private ServerListAdministration serverListAdministration;
    private AgentAccess agentAccess;
    private AgentCache agentCache;

    /**
     * Exception and trace message texts, looked up by index; each entry is built once at class
     * load by passing its source through toChars and then decode.
     */
    private static final String[] MESSAGES = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * The audit log records admin and system events for failures and successful relinks; the trace
     * log is used only when refreshing a list timestamp fails.
     */
    private static AuditLog auditLog = AuditLogFactory.getLog(AgentServerListHelperImpl.class);
    private static TraceLog traceLog = TraceLog.getTraceLogger(AgentServerListHelperImpl.class);
    /**
     * @param serverListAdministration the serverListAdministration to set
     */
    public void setServerListAdministration(ServerListAdministration serverListAdministration) {
        this.serverListAdministration = serverListAdministration;
    }

    /**
     * @param agentAccess the agentAccess to set
     */
    public void setAgentAccess(AgentAccess agentAccess) {
        this.agentAccess = agentAccess;
    }

    /**
     * @param agentCache the agentCache to set
     */
    public void setAgentCache(AgentCache agentCache) {
        this.agentCache = agentCache;
    }

    /**
     *
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#resolveAgentServerList(com.rsa.authmgr.internal.admin.agentmgt.dal.Agent, com.rsa.common.GUID)
     */
    @Override
    public void resolveAgentServerList(Agent agent, GUID slGuid) throws DataNotFoundException {
        // Copied into a final local so the anonymous action below can capture it.
        final GUID  guid = slGuid;
        AgentProtocolServerList apsList = null;
        // A null id skips the lookup, so apsList stays null and the agent's list is cleared below.
        if(slGuid != null){
            try {
                // The lookup runs as the system subject, not as the calling administrator.
                apsList = SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<AgentProtocolServerList>() {
                    @Override
                    public AgentProtocolServerList run()
                            throws Exception {
                        return serverListAdministration.lookup(guid);
                    }
                });
            } catch (InsufficientPrivilegeException e) {
                // A privilege failure even under the system subject is treated as a system fault
                // and wrapped in the unchecked SystemException.
                throw new SystemException(MESSAGES[8], e);
            }catch (InvalidArgumentException e){
                //we eat this.
            } catch (DataNotFoundException e) {
                // Not found is the only checked exception this method declares and is passed on
                // unchanged; an invalid argument, by contrast, is swallowed above and leaves
                // apsList null.
                throw e;
            } catch (Exception e) {
                // Any other failure, checked or unchecked, is wrapped with the same message as the
                // privilege case.
                throw new SystemException(MESSAGES[8], e);
            }
        }
        // Always overwrites the agent's list, with null when there was no id or the id was
        // rejected as invalid.
        agent.setAgentProtocolServerList(apsList);
    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#validateAssociationDuringAdd(com.rsa.authmgr.internal.admin.agentmgt.dal.Agent)
     */
    @Override
    public void validateAssociationDuringAdd(Agent agent) throws InvalidArgumentException {

        // A manual association must name a list.
        if(agent.isManualApsListAssociation() && agent.getAgentProtocolServerList() == null)
            throw new InvalidArgumentException(MESSAGES[4], MESSAGES[3]);
        // An automatic association must not arrive with a list, so on add the manual flag and the
        // presence of a list must match: manual with a list or automatic without one.
        if(!agent.isManualApsListAssociation() && agent.getAgentProtocolServerList() != null)
            throw new InvalidArgumentException(MESSAGES[5], MESSAGES[2]);
    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#validateAndCleanupAssociationDuringUpdate(com.rsa.authmgr.internal.admin.agentmgt.dal.Agent, com.rsa.authmgr.internal.admin.agentmgt.dal.Agent)
     */
    @Override
    public void validateAndCleanupAssociationDuringUpdate(Agent agentFromClient, Agent agentFromDb) throws InvalidArgumentException {

        //Case I. same as add.
        if(agentFromClient.isManualApsListAssociation() && agentFromClient.getAgentProtocolServerList() == null)
            throw new InvalidArgumentException(MESSAGES[4], MESSAGES[3]);

        //Case II. the db association is manual but the client's is not.
        //Clean up is required.
        if(!agentFromClient.isManualApsListAssociation() && agentFromDb.isManualApsListAssociation()){
            // Switching from manual to automatic drops whatever list the client sent, and
            // returning here skips Case III so that list difference is not an error.
            agentFromClient.setAgentProtocolServerList(null);
            return;
        }

        //Case III
        if(!agentFromClient.isManualApsListAssociation()){
            // When the client keeps automatic association it may not change the list: the client's
            // list must match the stored one by id, or both must be null.
            if(!isSameServerList(agentFromClient, agentFromDb))
                throw new InvalidArgumentException(MESSAGES[10], MESSAGES[11]);
        }
    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#refreshServerListTimestamp(com.rsa.authmgr.internal.admin.agentmgt.dal.Agent, com.rsa.authmgr.internal.admin.agentmgt.dal.Agent)
     */
    @Override
    public void refreshServerListTimestamp(Agent updatedAgent, Agent dbAgent) {
        // Final so the anonymous action can capture it.
        final AgentProtocolServerList updatedList = updatedAgent.getAgentProtocolServerList();
        // Nothing to refresh when the list is unchanged by id or both lists are null.
        if(isSameServerList(updatedAgent, dbAgent))
            return;

        // Acts only when the agent has a download timestamp, the new list exists and the list's
        // timestamp is at or before that download time; if the list timestamp is later, no update
        // is made.
        if(updatedAgent.getLastServerListDownloadTimeStamp() != null && updatedList != null
                && !updatedList.getTimeStamp().after(updatedAgent.getLastServerListDownloadTimeStamp())){

            try {
                // The list is written back through serverListAdministration.update under the
                // system subject.
                SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<Void>() {
                    @Override
                    public Void run() throws Exception {
                        serverListAdministration.update(updatedList);
                        return null;
                    }
                });
            } catch (Exception e) {
                // Failures are traced and audited but not rethrown, so the caller's agent update
                // continues.
                traceLog.log(Level.ERROR, MESSAGES[9], e);
                auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_UPDATE, Result.FAIL, AMReasonKey.UNEXPECTED_EXCEPTION,updatedAgent.getSimpleDomainObjectDetails(), null);
            }

        }
    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#clearApsListReferences(com.rsa.common.GUID)
     */
    @Override
    public void clearApsListReferences(GUID apsListId) throws ConcurrentUpdateException, DataNotFoundException{
        // Finds every agent that references the given list id.
        Iterator agents = agentAccess.searchByServerList(apsListId).iterator();
        while (agents.hasNext()) {
            Agent agent = (Agent) agents.next();
            // Each agent with a list is relinked to no list as automatic and persisted on its own,
            // so a concurrent update or not-found failure midway leaves the earlier agents already
            // cleared.
            if(agent.getAgentProtocolServerList() != null){
                //clean it.
                linkServerList(agent, false, null);
            }
        }

    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#setApsListAutomaticReference(com.rsa.authmgr.internal.admin.agentmgt.dal.Agent, com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList)
     */
    @Override
    public void setApsListAutomaticReference(Agent agent, AgentProtocolServerList apsList) throws ConcurrentUpdateException, DataNotFoundException {
        // Automatic association always means the manual flag is false; the agent is persisted and
        // audited through linkServerList.
        linkServerList(agent, false, apsList);

    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper#locateAgentAssociatedServerList(com.rsa.common.GUID)
     */
    @Override
    public AgentProtocolServerList locateAgentAssociatedServerList(final GUID apsListId){
        AgentProtocolServerList apsList = null;
        try {
            // Looked up under the system subject so callers without list privileges can still read
            // the agent's list.
            apsList = SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<AgentProtocolServerList>() {
                @Override
                public AgentProtocolServerList run()
                        throws Exception {
                    return serverListAdministration.lookup(apsListId);
                }
            });
        } catch (InsufficientPrivilegeException e) {
            // Every failure path is audited as a failed agent read before it is wrapped or
            // swallowed.
            auditLog.logSystemEvent(AMSystemActionKey.AUTHMGR_AGENT_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException(MESSAGES[1], e);
        }catch (DataNotFoundException e) {
            //logged only, null is returned
            auditLog.logSystemEvent(AMSystemActionKey.AUTHMGR_AGENT_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
        } catch (Exception e) {
            // Any other failure, checked or unchecked, becomes an unchecked SystemException.
            auditLog.logSystemEvent(AMSystemActionKey.AUTHMGR_AGENT_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException(MESSAGES[0], e);
        }

        // Null when the list was not found.
        return apsList;
    }

    /**
     *
     * @param agent
     * @param isManual
     * @param apsList
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     */
    private void linkServerList(Agent agent, boolean isManual, AgentProtocolServerList apsList) throws ConcurrentUpdateException, DataNotFoundException{
        // The update time and the download time come from two separate Date calls, so they can
        // differ slightly; the fresh download time is what refreshServerListTimestamp later
        // compares a list's timestamp against.
        agent.setLastUpdatedOn(new Date());
        agent.setLastServerListDownloadTimeStamp(new Date());
        // Records the current principal, which is the caller, not the system subject used for
        // lookups.
        agent.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
        agent.setAgentProtocolServerList(apsList);
        agent.setManualApsListAssociation(isManual);
        // The cache entry is invalidated before the write, so it stays invalidated even when the
        // update fails.
        agentCache.invalidateEntry(agent.getId());
        try {
            // A successful write is audited with the agent and the list details, or null details
            // when the list was cleared.
            agentAccess.update(agent);
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_LINK_APSLIST, agent.getSimpleDomainObjectDetails(), apsList == null ? null : apsList.getSimpleDomainObjectDetails(), null);
        } catch (DuplicateDataException e) {
            // Duplicate data is not expected for a relink and becomes an unchecked
            // SystemException.
            auditLog.logSystemEvent(AMSystemActionKey.AUTHMGR_AGENT_LINK_APSLIST, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException(MESSAGES[6], e);
        } catch (InvalidArgumentException e) {
            auditLog.logSystemEvent(AMSystemActionKey.AUTHMGR_AGENT_LINK_APSLIST, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            // Invalid arguments from the data layer are likewise turned into an unchecked
            // SystemException.
            throw new SystemException(MESSAGES[7], e);
        } catch (ConcurrentUpdateException e) {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_LINK_APSLIST, Result.FAIL, AMReasonKey.AGENTMGT_AGENT_CONCURRENT_UPDATE, agent.getSimpleDomainObjectDetails(), apsList == null ? null : apsList.getSimpleDomainObjectDetails(), null);
            // Concurrent updates are audited as admin failures and rethrown so the caller can
            // retry or report them.
            throw e;
        } catch (DataNotFoundException e) {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_AGENT_LINK_APSLIST, Result.FAIL, AMReasonKey.DATA_NOT_FOUND_EXCEPTION, agent.getSimpleDomainObjectDetails(), apsList == null ? null : apsList.getSimpleDomainObjectDetails(), null);
            // A missing agent is audited with its own reason and rethrown unchanged.
            throw e;
        }
    }

    /**
     *
     * @param agentFromClient
     * @param agentFromDb
     */
    private boolean isSameServerList(Agent agentFromClient, Agent agentFromDb){
        // Lists are compared by id rather than by reference, so two separately loaded copies of
        // the same list count as the same.
        AgentProtocolServerList apsList1 = agentFromDb.getAgentProtocolServerList();
        AgentProtocolServerList apsList2 = agentFromClient.getAgentProtocolServerList();
        if(apsList1 == null || apsList2 == null){
            // When one list is null and the other is not, the lists differ.
            return apsList1 == apsList2; //true only if both are null.
        }else{
            // Relies on GUID equality; both lists are assumed to carry a non-null id.
            return apsList1.getId().equals(apsList2.getId());
        }
    }

    // First step of unmasking the message strings.
    private static char[] toChars(String s) {
        // Only input shorter than two characters is altered here: its first character is XORed
        // with a fixed value before decode, while longer input passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Second step of unmasking the message strings: XOR with a five-value key cycle.
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo five, so the key pattern
        // repeats every five characters; because XOR undoes itself, the same key applied twice
        // restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }
}
