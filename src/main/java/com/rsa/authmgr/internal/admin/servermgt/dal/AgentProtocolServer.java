/*
 * Maps agent protocol server rows to a JPA/Hibernate entity whose annotations sit on the getters,
 * so persistence goes through the properties rather than the fields. Each server is tied
 * one-to-one to a Host, appears in any number of server lists, and keeps a set of alias IP
 * addresses in a separate table. A version column gives optimistic locking, and validate()
 * enforces the alias limit. Text constants used for the object type and for validation messages
 * are built once in the static initializer by the two private char helpers.
 */
package com.rsa.authmgr.internal.admin.servermgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainlessDataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;
import org.hibernate.classic.ValidationFailure;

/**
 * The class for AgentProtocolServer entity
 */

@Entity
@Table(name = "AM_AGENT_PROTOCOL_SERVER")
public class AgentProtocolServer extends SecurityDomainlessDataObjectWithGeneratedGuid implements Versioned, DataObject
{
    /**
     * The maximum number of aliases that may be specified for a server.
     */
    public static final int MAX_ALIASES = 3; 
    
	private static final String ATTR_HOST;
	/**
	 * Property paths that reach through the host association, for use in search filters, such as
	 * matching a server by its host's primary IP.
	 */
	public static final String IP_ADDRESSES = "host.primaryIpAddress";
	public static final String ATTR_HOST_ID = "host.id";
	public static final String ATTR_NAME_INSTANCE_ID = "instanceId";

	/**
	 * status of the server, false by default
	 */
	private boolean serverRunning;
	private Host host;
	private long rowVersion = -1;

	/**
	 * Has no initial value, unlike the alias set, so it stays null until Hibernate or a caller
	 * sets it.
	 */
	private Set<AgentProtocolServerList> agentProtocolServerLists;

    private GUID instanceId;

    /**
     * Starts empty so a new server reports zero aliases; the setter can still replace it with
     * null, which validate() allows.
     */
    private Set<String> aliasIpAddresses = new HashSet<String>();

    /** Encoded string constants, decoded once at class initialization. */
    private static final String[] STRINGS;

    static
    {
        // Index 3 holds the data object type name and indexes 0 to 2 hold the parts of the
        // alias-limit failure; ATTR_HOST is assigned here because it is final with no initializer.
        String[] strings = new String[4];
        ATTR_HOST = decodeChars(prepareChars(""));
        strings[0] = decodeChars(prepareChars(""));
        strings[1] = decodeChars(prepareChars(""));
        strings[2] = decodeChars(prepareChars(""));
        strings[3] = decodeChars(prepareChars(""));
        STRINGS = strings;
    }

    /**
     * Gets the alias IP addresses that are associated with the server.
     * @return the alias IP addresses that are associated with the server.
     */
    @CollectionOfElements(fetch=FetchType.EAGER)
    @JoinTable(name="AM_SERVER_ALIAS", joinColumns=@JoinColumn(name="SERVER_ID"))
    @Column(name="IP_ADDR", nullable=false, unique=true)
    @Cascade({ CascadeType.ALL, CascadeType.DELETE_ORPHAN})
    public Set<String> getAliasIpAddresses() {
        // Returns the live set, so changes made to it are what gets persisted; the mapping makes
        // each alias IP unique across all servers, and delete-orphan removes rows for entries
        // dropped from the set.
        return aliasIpAddresses;
    }   
	
    /**
     * Sets the alias IP addresses that are associated with the server.
     * @param aliasIpAddresses the alias IP addresses that are associated with the server.
     */
    public void setAliasIpAddresses(Set<String> aliasIpAddresses) {
        this.aliasIpAddresses = aliasIpAddresses;
    }
    
    @Override
    @Transient
    public String getNaturalKey()
    {
        // A server not yet given an id has no natural key and yields null.
        return (this.id==null) ? null : this.id.getId();
    }

    @Override
    @Transient
    public String getDataObjectType()
    {
        return STRINGS[3];
    }

    /** The default constructor */
    public AgentProtocolServer()
    {
        // intentionally empty
    }

    @Basic
    @Column(name = "IS_SERVER_RUNNING")
    public boolean isServerRunning()
    {
        return serverRunning;
    }

    public void setServerRunning(boolean running)
    {
        this.serverRunning = running;
    }

    /**
     * The unique, non-null HOST_ID column means every server needs a host and no host backs two
     * servers.
     */
    @OneToOne
    @JoinColumn(name = "HOST_ID", unique = true, nullable = false)
    public Host getHost()
    {
        return host;
    }

    public void setHost(Host host)
    {
        this.host = host;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Version
    @Column(length = 7)
    public long getRowVersion()
    {
        return rowVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRowVersion(long rowVersion)
    {
        this.rowVersion = rowVersion;
    }

    /**
     * returns all the AgentProtocolServerLists that include the AgentProtocol Server
     * @return agentProtocolServerLists
     */
    @ManyToMany(mappedBy = "agentProtocolServers")
    @LazyCollection(LazyCollectionOption.FALSE)
    public Set<AgentProtocolServerList> getAgentProtocolServerLists()
    {
        // The list side owns the join table through agentProtocolServers, so membership changes
        // made only on this set are not written; the set loads eagerly with the server.
        return agentProtocolServerLists;
    }

    /**
     * @param agentProtocolServerLists
     */
    public void setAgentProtocolServerLists(Set<AgentProtocolServerList> agentProtocolServerLists)
    {
        this.agentProtocolServerLists = agentProtocolServerLists;
    }

    /**
     * @return instanceId
     */
    @Basic
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    @Column(length = 32)
    public GUID getInstanceId()
    {
        // Stored through the custom IMSGUIDType in a 32-character column.
        return instanceId;
    }

    /**
     * Sets the instance id
     * 
     * @param instanceId
     */
    public void setInstanceId(GUID instanceId)
    {
        this.instanceId = instanceId;
    }
    
    // {@inheritDoc}
    @Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        // The audit details carry the host's name when a host is set, else null.
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_AGENT_PROTOCOL_SERVER,
                getHost()!=null ? getHost().getName() : null, getId(), null);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate() throws ValidationFailure
	{
		// Base class checks run first, so their failures come before the alias count is checked.
		super.validate();

        if (getAliasIpAddresses() != null)
        {
            final int n = getAliasIpAddresses().size();

            // For example, four aliases give n = 4, which exceeds MAX_ALIASES of 3 and throws with
            // "4" as the argument; three aliases pass.
            if (n > MAX_ALIASES)
            {
                throw new ValidationFailure(
                        STRINGS[1],
                        new InvalidArgumentException(
                                STRINGS[2],
                                STRINGS[0],
                                String.valueOf(getAliasIpAddresses().size())));
            }
        }
	}

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            // A one-character input has its character XORed with 0x33 before the positional keys
            // are applied.
            chars[0] ^= 0x33;
        }
        return chars;
    }

    private static String decodeChars(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles through five values by position, so index 6 uses 6 % 5 = 1 and key
            // 35.
            switch (i % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
