package com.rsa.authmgr.internal.admin.servermgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainlessDataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Date;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;

/**
 * Entity for a named list of agent protocol servers, linked to the servers
 * through a many-to-many join table.
 */
@Entity
@Table(name = "AM_AGENT_PROTOCOL_SERVER_LIST")
public class AgentProtocolServerList extends SecurityDomainlessDataObjectWithGeneratedGuid implements Versioned {
    /**
     * Filter attribute for the name.
     */
    public static final String FILTER_ATTR_NAME = "name";

    /**
     * Filter for instance id
     */
    public static final String FILTER_ATTR_INSTANCE_ID = "instanceId";
    /**
     * Logical name of this agent protocol server list.
     */
    private String name;

    /**
     * Instance id for this agent protocol server list.
     */
    private GUID instanceId;

    /**
     * The time stamp of this list.
     */
    private Date timeStamp;
    /**
     * All of the agent protocol servers associated with this list.
     */
    private Set<AgentProtocolServer> agentProtocolServers;

    /**
     * Maximum length of a list name.
     */
    private static final int MAX_NAME_LEN = 256;

    /**
     * Used for Versioned interface for optimistic locking
     */
    private long rowVersion = -1;

    /**
     * The data object type name
     */
    private static final String dataObjectTypeName = decodeToString(toKeyedChars(""));

    /**
     * Get the name of the agent protocol server list.
     *
     * @return name of the agent protocol server list.
     */
    @Override
    @Transient
    public String getNaturalKey() {
        return name;
    }

    /**
     * Get the data object type name.
     *
     * @return the value of the data object type name.
     */
    @Override
    @Transient
    public String getDataObjectType() {
        return dataObjectTypeName;
    }

    /**
     * Return name of the agent protocol server list.
     *
     * @return name of the agent protocol server list.
     */
    @Basic
    @Column(length = MAX_NAME_LEN, nullable = false, unique = true)
    public String getName() {
        return name;
    }

    /**
     * Sets name of the agent protocol server list.
     *
     * @param name the new name.
     */
    public void setName(final String name) {
        this.name = name;
    }

    @Basic
    @Column(length = 7)
    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(final Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Returns the agent protocol servers associated with this list.
     *
     * @return agent protocol servers associated with this list.
     */
    @ManyToMany()
    @JoinTable(name = "AM_APS_LINKWITH_APS_LIST", joinColumns = @JoinColumn(name = "AGENT_PROTOCOL_SERVER_LIST_ID"),
            inverseJoinColumns = @JoinColumn(name = "AGENT_PROTOCOL_SERVER_ID"))
    @LazyCollection(LazyCollectionOption.FALSE)
    public Set<AgentProtocolServer> getAgentProtocolServers() {
        return agentProtocolServers;
    }

    /**
     * Sets agent protocol servers associated with this list.
     *
     * @param agentProtocolServers the new agent protocol server list.
     */
    public void setAgentProtocolServers(final Set<AgentProtocolServer> agentProtocolServers) {
        this.agentProtocolServers = agentProtocolServers;
    }

    /**
     * Add an agent protocol server when it does not already exist.
     *
     * @param agentProtocolServer AgentProtocolServer to add to the list.
     *
     * @return True if List did not already contain the specified element, False
     * if it already exists.
     */
    public boolean addIfDoesNotExist(final AgentProtocolServer agentProtocolServer) {
        return agentProtocolServers.add(agentProtocolServer);
    }

    /**
     * Returns the number of elements in this collection of agent protocol
     * servers. If this collection contains more than Integer.MAX_VALUE
     * elements, returns Integer.MAX_VALUE.
     *
     * @return the number of elements in this collection of agent protocol
     * servers.
     */
    public int size() {
        return agentProtocolServers.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateValue() throws InvalidArgumentException {
        super.validateValue();
        if (!StringUtils.isEmpty(name) && name.length() > MAX_NAME_LEN) {
            throwException("name", MAX_NAME_LEN);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Version
    @Column(length = 7)
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRowVersion(final long rowVersion) {
        this.rowVersion = rowVersion;
    }

    @Basic
    @Column(unique = true, length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(GUID instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * {@inheritDoc}
     */
    @Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER_LIST, getName(), getId(), null);
    }

    private static char[] toKeyedChars(final String encodedChars) {
        char[] charArray = encodedChars.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x63;
        }
        return charArray;
    }

    private static String decodeToString(final char[] encodedChars) {
        for (int i = 0, n = encodedChars.length; i < n; ++i) {
            encodedChars[i] ^= (i % 5 == 0) ? 0x50 : (i % 5 == 1) ? 0x30 : (i % 5 == 2) ? 0x72 : (i % 5 == 3) ? 0x47
                    : 0x63;
        }
        return new String(encodedChars).intern();
    }
    public static boolean sharedFlag = false;
}
