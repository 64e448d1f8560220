/*
 * Combines the topology data access layer, the registration service and local configuration to
 * report which instance and database host are primary, and this server's name and address. Without
 * replication, or with no primary row, the home instance counts as primary and the database host
 * comes from ServerAccessInfo settings. Both collaborators must be injected, through either of the
 * two setter pairs, before use.
 */
package com.rsa.ims.topology.impl;

import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Node;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.ims.topology.dal.Site;
import com.rsa.ims.topology.dal.TopologyAccess;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TopologyHelperImpl implements TopologyHelper {

	private RegistrationService regService;
	private TopologyAccess topologyAccess;

	public void setRegService(RegistrationService regisService) {
		this.regService = regisService;
	}

	public void setTopologyAccess(TopologyAccess access) {
		this.topologyAccess = access;
	}

	// True when the home instance is the primary instance of the topology.
	public boolean isPrimaryInstance() {
		// Goes through getPrimaryInstanceGuid, so without replication the home instance is
		// compared with itself.
		return (HomeInstanceID.get())
				.equals(getPrimaryInstanceGuid());
	}

	public boolean isReplicationSystem() {
		return topologyAccess.isReplicationSystem();
	}

	public String getPrimaryDBHostName() {
		Site primary = topologyAccess.getPrimarySite();
		String primaryHostName = null;
		// When there is no primary row, as on a non-replicated system, the locally configured
		// database host name is used instead; any failure reading that setting becomes a
		// SystemException.
		if (primary == null) {
			ServerAccessInfo sai;
			try {
				sai = new ServerAccessInfo();
				primaryHostName = sai.getStringValue("com.rsa.db.hostname");
			} catch (Exception e) {
				throw new SystemException(e);
			}
		} else {
			primaryHostName = primary.getDbNodeHostName();
		}
		return primaryHostName;
	}

	public String getPrimaryInstanceHostName() {
		return topologyAccess.getPrimaryInstanceHostName();
	}

	public GUID getPrimaryInstanceGuid()
			throws SystemException {
		if (!topologyAccess.isReplicationSystem())
			return (HomeInstanceID.get());

		Site primary = topologyAccess.getPrimarySite();
		// If getPrimarySite finds no primary row, or the vendor check makes it return null, the
		// home instance is treated as primary.
		if (primary == null)
			return (HomeInstanceID.get());
		return primary.getInstanceID();

	}

	public void setRegistrationService(RegistrationService regisService) {
		this.regService = regisService;
	}

	public void setReplicationAccess(TopologyAccess topologyAccess) {
		this.topologyAccess = topologyAccess;
	}

	public String getLocalServerName()
			throws InsufficientPrivilegeException {
		return regService.getRunningServerName();
	}

	public String getLocalServerAddress()
			throws InsufficientPrivilegeException {

		// A preset Global.NODE_IP wins. Otherwise the node in the home instance whose name matches
		// this server supplies its listening address. The local host's InetAddress is used only
		// when no node matches or the matching address is null or empty.
		if (Global.NODE_IP != null)
			return Global.NODE_IP;

		String lNodeName = getLocalServerName();
		Node[] nList = regService
				.getInstanceNodes((HomeInstanceID.get()));

		for (int i = 0; i < nList.length; i++) {
			if (lNodeName.equalsIgnoreCase(nList[i].getName())) {
				String ipAddr=nList[i].getListeningAddress();
				if (ipAddr!=null && !ipAddr.equals("")){
					return ipAddr;
				}
			}
		}
		InetAddress localhost;
		try {
			localhost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			// An unresolvable local host yields null rather than an exception.
			return null;
		}
		return localhost.getHostAddress();
	}

	public boolean isRemoteDatabase(String siteName) {		
		boolean retValue = topologyAccess.isRemoteDatabase(siteName);		
		return retValue;
	}

}
