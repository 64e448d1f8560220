/*
 * Maps a trusted user group to the AM_REMOTE_GROUPS table with a name, an access-hours string, an
 * optimistic-lock version and two many-to-many link sets, one to agents and one to remote
 * principals. The named query joins both sets, so it returns only groups linked to the given
 * remote principal and the given agent at once. validate adds a name-length check on top of the
 * superclass checks. equals, hashCode and toString are built from the same fields. Label and
 * message strings are produced once, at class initialisation, by running encoded constants through
 * the xor helpers at the bottom of the class.
 */
package com.rsa.authmgr.internal.admin.crossrealm.dal;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;
import org.hibernate.classic.ValidationFailure;

/**
 * ORM entity class for the trusted user group object
 *
 */
@Entity
@Table(name = "AM_REMOTE_GROUPS")
@NamedQuery(
    name = "search.trustedusergroups.by.remoteprincipalid.and.agentid",
    query = "select tug from TrustedUserGroup as tug join tug.remotePrincipals as rp join tug.agents as agent "
        + "where rp.id = :remotePrincipalID and agent.id = :agentID")
public class TrustedUserGroup extends DataObjectWithGeneratedGuid implements Versioned
{
    /**
     * Shared by the NAME column length and by validate, so the mapped column width and the
     * validation limit cannot drift apart.
     */
    private static final int MAX_NAME_LEN = 50;

    private String name;

    /**
     * Held as one opaque string of at most 255 characters; this class never parses it.
     */
    private String timeRestrictedAccessHours;

    /**
     * Version counter used for optimistic locking.
     */
    private long rowVersion = -1L;

    /**
     * Mapped through the AM_AGENT_REMOTE_GROUPS join table.
     */
    private Set<Agent> agents;

    /**
     * Mapped through the AM_REMOTE_GROUP_PRINCIPALS join table.
     */
    private Set<RemotePrincipal> remotePrincipals;

    /**
     * Constructor.
     */
    public TrustedUserGroup()
    {
        // Default constructor for TrustedUserGroup.
    }

    /**
     * Builds a new instance field by field through the public setters, so the copy carries the id,
     * the audit fields, the notes and the current row version of the source.
     */
    @Transient
    public static TrustedUserGroup shallowCopy(TrustedUserGroup trustedUserGroup)
    {
        TrustedUserGroup copy = new TrustedUserGroup();
        copy.setId(trustedUserGroup.getId());
        copy.setName(trustedUserGroup.getName());
        copy.setTimeRestrictedAccessHours(trustedUserGroup.getTimeRestrictedAccessHours());
        copy.setSecurityDomainId(trustedUserGroup.getSecurityDomainId());
        copy.setLastUpdatedBy(trustedUserGroup.getLastUpdatedBy());
        copy.setLastUpdatedOn(trustedUserGroup.getLastUpdatedOn());
        copy.setRowVersion(trustedUserGroup.getRowVersion());
        // The agent and remote principal sets are passed by reference, so adding to or removing
        // from a set on the copy also changes the source object's set.
        copy.setAgents(trustedUserGroup.getAgents());
        copy.setRemotePrincipals(trustedUserGroup.getRemotePrincipals());
        copy.setNotes(trustedUserGroup.getNotes());
        return copy;
    }

    /**
     * Returns the name of the Trusted User Group.
     *
     * @return String Name of the Trusted User Group
     */
    @Basic
    @Column(
        name = "NAME",
        length = MAX_NAME_LEN,
        unique = false)
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the time based restriction for the group.
     *
     * @return String time based restriction
     */
    @Basic
    @Column(
        name = "ACCESS_HOURS",
        length = 255)
    public String getTimeRestrictedAccessHours()
    {
        return timeRestrictedAccessHours;
    }

    /**
     * @param timeRestrictedAccessHours
     *            The timeRestrictedAccessHours to set.
     */
    public void setTimeRestrictedAccessHours(String timeRestrictedAccessHours)
    {
        this.timeRestrictedAccessHours = timeRestrictedAccessHours;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.Versioned#getRowVersion()
     */
    @Override
    @Version
    @Column(
        length = 7)
    public long getRowVersion()
    {
        // Marked @Version, so the persistence provider compares and advances this value on update
        // to detect concurrent changes.
        return rowVersion;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.Versioned#setRowVersion(long)
     */
    @Override
    public void setRowVersion(long version)
    {
        rowVersion = version;
    }

    /**
     * No fetch mode is set, so JPA's default for many-to-many applies, which is lazy loading;
     * reading the set outside an open session may therefore fail.
     */
    @ManyToMany
    @Type(type = "com.rsa.authmgr.internal.admin.agentmgt.dal.Agent")
    @JoinTable(
        name = "AM_AGENT_REMOTE_GROUPS",
        joinColumns = @JoinColumn(name = "AM_REMOTE_GROUP_ID"),
        inverseJoinColumns = @JoinColumn(name = "AM_AGENT_ID"))
    public Set<Agent> getAgents()
    {
        return agents;
    }

    /**
     * @param agents
     *            The agents to set.
     */
    public void setAgents(Set<Agent> agents)
    {
        this.agents = agents;
    }

    /**
     * Unlike agents, this set is loaded together with the group because lazy loading is turned off
     * for it.
     */
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @Type(type = "com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal")
    @JoinTable(
        name = "AM_REMOTE_GROUP_PRINCIPALS",
        joinColumns = @JoinColumn(name = "AM_REMOTE_GROUP_ID"),
        inverseJoinColumns = @JoinColumn(name = "AM_REMOTE_PRINCIPAL_ID"))
    public Set<RemotePrincipal> getRemotePrincipals()
    {
        return remotePrincipals;
    }

    /**
     * @param remotePrincipals
     *            The remotePrincipals to set.
     */
    public void setRemotePrincipals(Set<RemotePrincipal> remotePrincipals)
    {
        this.remotePrincipals = remotePrincipals;
    }

    @Override
    @Transient
    public String getNaturalKey()
    {
        // The name serves as the natural key, even though the column does not enforce uniqueness.
        return name;
    }

    @Override
    @Transient
    public String getDataObjectType()
    {
        return messages[3];
    }

    /**
     * Fails validation when a non-empty name is longer than the maximum name length.
     */
    @Override
    @Transient
    public void validate()
        throws ValidationFailure
    {
        super.validate();
        // A null or empty name passes this check, which then relies on the superclass. Example: a
        // 51-character name fails because 51 > 50, while a 50-character name passes.
        if (!StringUtils.isEmpty(name) && name.length() > MAX_NAME_LEN)
        {
            // The failure wraps an InvalidArgumentException, so callers can recover an
            // argument-level error from the cause.
            throw new ValidationFailure(messages[2], new InvalidArgumentException(
                messages[1], messages[0]));
        }
    }

    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        // Audit details identify the group by type, name, id and security domain.
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_TRUSTED_USER_GROUP,
                                             getName(),
                                             getId(),
                                             getSecurityDomainId());
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    @Transient
    public boolean equals(final Object obj)
    {
        // The instanceof test also handles null, which returns false without a cast.
        if (!(obj instanceof TrustedUserGroup))
        {
            return false;
        }
        TrustedUserGroup rhs = (TrustedUserGroup) obj;
        // The row version and both link sets are compared as well. Two copies of the same stored
        // row that were loaded at different versions, or with different links, are therefore not
        // equal.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.name, rhs.name).append(this.timeRestrictedAccessHours,
                                                                                                 rhs.timeRestrictedAccessHours).append(
            this.rowVersion, rhs.rowVersion).append(this.agents, rhs.agents).append(this.remotePrincipals,
                                                                                 rhs.remotePrincipals).isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    @Transient
    public int hashCode()
    {
        // Uses the same fields as equals, so equal objects produce equal hash codes. Changing the
        // name, the sets or the version changes the hash, which matters for instances held in
        // hashed collections.
        return new HashCodeBuilder(113245679, 192857693).appendSuper(super.hashCode()).append(name).append(
            timeRestrictedAccessHours).append(rowVersion).append(agents).append(remotePrincipals).toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    @Transient
    public String toString()
    {
        return new ToStringBuilder(this).appendSuper(super.toString()).append(NAME,
                                                                              name).append(TIME_RESTRICTED_ACCESS_HOURS,
                                                                                           timeRestrictedAccessHours).append(
            ROW_VERSION,
            rowVersion).append(AGENTS,
                               agents).append(REMOTE_PRINCIPALS,
                                              remotePrincipals).toString();
    }

    /**
     * Decodes an encoded string constant by xoring its characters with a repeating key.
     *
     * @return the decoded, interned string
     */
    private static String decodeObjfusStr(final char[] in)
    {
        final String messageInterned;
        char[] chars = in;
        // When the array has fewer than two characters, its first character is xored with 112
        // before the loop, so it ends up xored twice.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 112);
        }
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char) (chars[i] ^ xoringKey(i));
        }
        // Interning makes every decoded constant with the same text share one String instance.
        messageInterned = (new String(chars)).intern();
        return messageInterned;
    }

    /**
     * Returns the xor key for the character at the given position.
     *
     * @param i
     * @return
     */
    private static int xoringKey(int i)
    {
        // The five key characters repeat in a cycle, so indexes 0, 5, 10 and so on all use 'w'.
        switch (i % 5) {
        case 0: return 'w';
        case 1: return '^';
        case 2: return '\u0017';
        case 3: return '/';

        default: return 'p';
        }
    }

    /**
     * Returns the characters of an encoded string constant.
     *
     * @param in
     * @return
     */
    private static char[] getMessageChars(final String in)
    {
        // toCharArray returns a new array, so the in-place xor in decodeObjfusStr never alters the
        // source literal.
        return in.toCharArray();
    }

    /**
     * Static fields initialise in the order they are written, so these labels are decoded when the
     * class loads, before any toString call can use them.
     */
    private static final String REMOTE_PRINCIPALS = decodeObjfusStr(getMessageChars(""));

    private static final String ROW_VERSION = decodeObjfusStr(getMessageChars(""));

    private static final String AGENTS = decodeObjfusStr(getMessageChars(""));

    private static final String TIME_RESTRICTED_ACCESS_HOURS = decodeObjfusStr(getMessageChars(""));

    private static final String NAME = decodeObjfusStr(getMessageChars(""));

    /**
     * Decoded string constants used by validation and auditing.
     */
    private static final String[] messages = new String[] {
        decodeObjfusStr(getMessageChars("")),
        decodeObjfusStr(getMessageChars("")),
        decodeObjfusStr(getMessageChars("")),
        decodeObjfusStr(getMessageChars(""))
    };

    public static int guard;
}
