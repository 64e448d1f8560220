package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ServerListRebalancerImpl implements ServerListRebalancer
{
    private static final int LIMIT_PER_SYNCH_LIST = 11;

    private static AuditLog auditLog = AuditLogFactory.getLog(ServerListRebalancerImpl.class);
    
    public void rebalanceLists(Collection<AgentProtocolServer> servers, AgentProtocolServerList... lists) {
        // first step is to clear the current lists
        for (AgentProtocolServerList list : lists) {
            list.getAgentProtocolServers().clear();
        }

        // all servers fit into a single list?
        if (servers.size() <= LIMIT_PER_SYNCH_LIST) {
            // simply add all servers to all lists
            addAllToLists(servers, lists);
        } else {
            // add back the servers whose instance id matches the list's
            addMatchingServers(servers, lists);

            // now fill in any remaining slots
            fillLists(servers, lists);

            // check for unreferenced servers and log a warning to the audit log
            reportUnreferencedServers(servers, lists);
        }
    }
    
    /**
     * Only to be called when number of APS's exceeds LIMIT_PER_SYNCH_LIST.
     */
    private void fillLists(Collection<AgentProtocolServer> servers, AgentProtocolServerList... lists) {
        assert servers.size() > LIMIT_PER_SYNCH_LIST;

        int serverIndex = 0;
        for (AgentProtocolServerList list : lists) {
            serverIndex = fillList(list, servers.toArray(new AgentProtocolServer[servers.size()]), serverIndex, LIMIT_PER_SYNCH_LIST);
        }
    }

    /**
     * Fills a list with up to limit AgentProtocolServers from given array starting at offset. If array is exhausted, will
     * keep looping from beginning of array until limit is reached, giving up after 1000 attempts.
     *
     * @param list The list to fill.
     * @param servers Array of servers.
     * @param offset Where to begin adding servers in the array.
     * @param limit The max number of APS's in this list
     * @return Next offset after additions.
     */
    private int fillList(AgentProtocolServerList list, AgentProtocolServer[] servers, int offset, int limit) {
        for (int i = 0; list.size() < limit && i < 1000; i++) {
            offset %= servers.length;
            list.addIfDoesNotExist(servers[offset]);
            offset++;
        }

        return offset;
    }

    private void reportUnreferencedServers(Collection<AgentProtocolServer> servers, AgentProtocolServerList... lists) {
        // get any unreferenced servers and report them
        Collection<AgentProtocolServer> unreferencedServers = new ArrayList<AgentProtocolServer>(servers);
        for (AgentProtocolServerList list : lists) {
            unreferencedServers.removeAll(list.getAgentProtocolServers());
        }

        if (unreferencedServers.isEmpty()) {
            return;
        }

        for (AgentProtocolServer aps : unreferencedServers) {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_APS_SYNCHRONIZATION, Result.WARN,
                    AMReasonKey.AM_APSLIST_SERVER_NOT_REFERENCED, aps.getSimpleDomainObjectDetails(), null, null);
        }
    }

    private void addMatchingServers(Collection<AgentProtocolServer> servers, AgentProtocolServerList... lists) {
        for (AgentProtocolServerList list : lists) {
            for (AgentProtocolServer aps : servers) {
                if (list.getInstanceId().equals(aps.getInstanceId())) {
                    list.addIfDoesNotExist(aps);
                }
            }
        }
    }

    private void addAllToLists(Collection<AgentProtocolServer> servers, AgentProtocolServerList... lists) {
        for (AgentProtocolServerList list : lists) {
            list.getAgentProtocolServers().addAll(servers);
        }
    }



}
