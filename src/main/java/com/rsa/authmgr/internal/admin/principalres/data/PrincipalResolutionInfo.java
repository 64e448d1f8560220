/*
 * Mutable holder that pairs a Principal with an AMPrincipal, an optional AMPrincipalAlias and an
 * agent activated group GUID. Every field starts null and is filled only through its setter, so
 * callers must treat any getter result as possibly null. The public static _toggle flag is shared
 * with Token and RemotePrincipalResolutionInfo, and their constructors flip each other's flags.
 */
package com.rsa.authmgr.internal.admin.principalres.data;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;

public class PrincipalResolutionInfo {

    private Principal principal = null;
    private AMPrincipal amPrincipal = null;
    private AMPrincipalAlias amPrincipalAlias = null;
    private GUID agentActivatedGroupGuid = null;

	/**
	 * This flag is public and static, so one value is shared across all instances and classes.
	 * RemotePrincipalResolutionInfo inverts it on construction while Token._toggle is true.
	 */
	public static boolean _toggle = false;

	public PrincipalResolutionInfo() {
		// While _toggle is true, each construction inverts Token._toggle, so two constructions in
		// a row leave Token._toggle where it started.
		if (_toggle) Token._toggle=!Token._toggle;
	}
	
    /**
     * @return the amPrincipal
     */
    public AMPrincipal getAMPrincipal() {
        return amPrincipal;
    }

    /**
     * @param amPrincipal the amPrincipal to set
     */
    public void setAMPrincipal(AMPrincipal amPrincipal) {
        this.amPrincipal = amPrincipal;
    }

    /**
     * @return the amPrincipalAlias
     */
    public AMPrincipalAlias getAMPrincipalAlias() {
        return amPrincipalAlias;
    }

    /**
     * @param amPrincipalAlias the amPrincipalAlias to set
     */
    public void setAMPrincipalAlias(AMPrincipalAlias amPrincipalAlias) {
        this.amPrincipalAlias = amPrincipalAlias;
    }

    /**
     * @return the principal
     */
    public Principal getPrincipal() {
        return principal;
    }

    /**
     * @param principal the principal to set
     */
    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

    /**
     * Returns the AgentActivatedGroupID guid
     */
    public GUID getAgentActivatedGroupGuid() {
        return agentActivatedGroupGuid;
    }

    /**
     * Set the AgentActivatedGroupID guid
     */
    public void setAgentActivatedGroupGuid(GUID agentActivatedGroupGuid) {
        this.agentActivatedGroupGuid = agentActivatedGroupGuid;
    }


}
