/*
 * Persists one link between an agent and a RADIUS client as a row of AM_AGENT_RADIUS_CLIENTS, with
 * a generated GUID from its base class. Both sides are stored as 32-character GUID columns through
 * a custom Hibernate type. The filter id constants name those two properties so that searches can
 * match on either side.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.common.GUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Type;

/**
 * HBM for holding Agent to Radius client association
 */
@Entity
@Table(name = "AM_AGENT_RADIUS_CLIENTS")
public class AgentRadiusClientAssocHBM extends DataObjectWithGeneratedGuidBase {

    private static final long serialVersionUID = -8411830393108520847L;

    // Filter ids
    public static final String FILTER_ID_AGENT = "agentGuid";
    /**
     * The filter ids equal the bean property names agentGuid and radiusClientGuid, so renaming a
     * property means changing its constant too.
     */
    public static final String FILTER_ID_RADIUS_CLIENT = "radiusClientGuid";

    private GUID agentGuid;
    private GUID radiusClientGuid;

    /**
     * Neither column accepts null, so both GUIDs must be set before the row is written.
     */
    @Basic
    @Column(name = "AGENT_ID", length = 32, nullable = false)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getAgentGuid() {
        return agentGuid;
    }

    public void setAgentGuid(GUID agentGuid) {
        this.agentGuid = agentGuid;
    }

    @Basic
    @Column(name = "RADIUS_CLIENT_ID", length = 32, nullable = false)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getRadiusClientGuid() {
        return radiusClientGuid;
    }

    public void setRadiusClientGuid(GUID radiusClientGuid) {
        this.radiusClientGuid = radiusClientGuid;
    }

    @Transient
    @Override
    public String getDataObjectType() {
        return "AM_AGENT_RADIUS_CLIENTS";
    }

    @Transient
    @Override
    public String getNaturalKey() {
        // The natural key is the agent GUID's id alone, so it depends on agentGuid being set.
        return this.agentGuid.getId();
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AgentRadiusClientAssocHBM))
            return false;

        AgentRadiusClientAssocHBM other = (AgentRadiusClientAssocHBM) o;

        // Equality needs the superclass check to pass as well as matching agent and RADIUS client
        // GUIDs.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(this.agentGuid, other.agentGuid)
                .append(this.radiusClientGuid, other.radiusClientGuid).isEquals();
    }

    public int hashCode() {
        // The hash uses only the two GUIDs, which equal objects always share, so it stays
        // consistent with equals.
        return new HashCodeBuilder(401485279, 1692517685).append(this.agentGuid).append(this.radiusClientGuid)
                .toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this).append("agentGuid", this.agentGuid)
                .append("radiusClientGuid", this.radiusClientGuid).toString();
    }

}
