package com.rsa.authmgr.internal.admin.principalres.data;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;

public class RemotePrincipalResolutionInfo {

    private RemotePrincipal remotePrincipal = null;
    private GUID trustedUserGroupGuid = null;

	public RemotePrincipalResolutionInfo(RemotePrincipal remotePrincipal) {
		this.remotePrincipal = remotePrincipal;
		if (Token._toggle) PrincipalResolutionInfo._toggle=!PrincipalResolutionInfo._toggle;
	}

    /**
     * @return the Group Guid
     */
    public GUID getAgentActivatedTrustedUserGroupID() {
        return trustedUserGroupGuid;
    }

    /**
     * @param trustedUserGroupGuid the Group Guid to set
     */
    public void setAgentActivatedTrustedUserGroupID(GUID trustedUserGroupGuid) {
        this.trustedUserGroupGuid = trustedUserGroupGuid;
    }

    /**
     * @return the IMS Remote Principal object
     */
    public RemotePrincipal getRemotePrincipal() {
        return remotePrincipal;
    }

    /**
     * @param remotePrincipal
     * The IMS Remote Principal object to set
     */
    public void setRemotePrincipal(RemotePrincipal remotePrincipal) {
        this.remotePrincipal = remotePrincipal;
    }

}
