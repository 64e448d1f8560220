package com.rsa.authmgr.internal.adjudicator.am.authnartifact;

import com.rsa.common.GUID;
import java.util.Date;

/**
 * Session Detail.
 */
public class SessionDetail {
    private Date authenticationTime;
    private GUID principalId;
    private GUID agentId;
    private String password;

    public GUID getAgentId() {
        return agentId;
    }

    public GUID getPrincipalId() {
        return principalId;
    }

    public void setAuthenticationTime(Date authenticationTime) {
        this.authenticationTime = authenticationTime;
    }

    public void setPrincipalId(GUID principalId) {
        this.principalId = principalId;
    }

    public void setAgentId(GUID agentId) {
        this.agentId = agentId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
