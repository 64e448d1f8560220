/*
 * Maps a RADIUS server to a row of AM_RADIUS_SERVERS linked to a Host, with its replica role,
 * admin port and a row version for optimistic locking. It also holds transient admin credentials
 * and an agent node secret. Blank credentials are fetched on first read through a
 * ServerAccessInfo, and saveAdminEncryptedInfo writes a value back through a FieldsManager. Both
 * helpers come from the no-argument constructor, the two-argument constructor or
 * setServerAccessInfo.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.admin.radius.data.ReplicaType;
import com.rsa.authmgr.internal.admin.common.dal.Auditable;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * RADIUS Server Entity class
 */
@Entity
@Table(name = "AM_RADIUS_SERVERS")
public class RadiusServerHBM extends DataObjectWithGeneratedGuid implements Auditable, Versioned, Serializable {

    /*
     * Filter implementation
     */
    public final static String FILTER_ATTR_HOST_ID = "host.id";

    /**
     * These attributes reach through the host association by property path, so searches on them
     * match fields of the linked Host.
     */
    public final static String FILTER_ATTR_SERVER_INSTANCE_ID = "host.serverInstanceId";

    public final static String FILTER_ATTR_HOST_NAME = "host.name";

    /**
     * Names the private string property rather than replicaType, because replicaType itself is
     * transient; filter values must therefore be the stored text form.
     */
    public final static String FILTER_ATTR_REPLICA_TYPE = "replicaTypeStr";

    public static final String DATA_OBJECT_TYPE = "AM_RADIUS_SERVER";

    private static final long serialVersionUID = 6014957152891796875L;

    private ServerAccessInfo serverAccessInfo = null;

    private FieldsManager sysPropsLoader = null;

    private long rowVersion = -1;

    private Host host;

    /**
     * New objects default to PRIMARY and admin port 1813 unless a constructor argument or setter
     * replaces them.
     */
    private ReplicaType replicaType = ReplicaType.PRIMARY;

    /**
     * The agent node secret and admin credentials have no mapped columns, so they are not kept
     * when the entity is reloaded from the database.
     */
    private byte[] agentNodeSecret;

    private String adminUsername;

    private String adminPassword;

    private int adminPort = 1813;

    /**
     * Creates the credential reader and the properties loader. Any failure is wrapped in an
     * unchecked SystemException, so construction cannot finish without them.
     */
    public RadiusServerHBM() {

        try {
            serverAccessInfo = new ServerAccessInfo();
            sysPropsLoader = PropertiesLoaderUtil.getPropertiesLoader();
        } catch (Exception e) {
            throw new SystemException("Failed to create server access info objects.", e);
        }
    }

    /**
     * Injects both helpers without calling PropertiesLoaderUtil; host, replica type and port keep
     * their field defaults.
     */
    public RadiusServerHBM(ServerAccessInfo serverAccessInfo, FieldsManager sysPropsLoader) {

        this.serverAccessInfo = serverAccessInfo;
        this.sysPropsLoader = sysPropsLoader;
    }

    public RadiusServerHBM(Host host) {

        // Chains through the no-argument constructor, so this constructor also creates the helpers
        // and can throw SystemException. Each later overload calls the previous one and then sets
        // one more field; for example, the three-argument form sets host, then replicaType, then
        // adminPort.
        this();
        this.host = host;
    }

    public RadiusServerHBM(Host host, ReplicaType replicaType) {

        this(host);
        this.replicaType = replicaType;

    }

    public RadiusServerHBM(Host host, ReplicaType replicaType, int adminPort) {

        this(host, replicaType);
        this.adminPort = adminPort;

    }

    public RadiusServerHBM(GUID sdGUID, Host host, ReplicaType replicaType) {

        this(host, replicaType);
        this.setSecurityDomainId(sdGUID);

    }

    @Transient
    @Override
    public String getDataObjectType() {

        return DATA_OBJECT_TYPE;
    }

    @Transient
    @Override
    public String getNaturalKey() {

        return getId().toString();
    }

    @Override
    public boolean equals(Object objOther) {

        if (this == objOther)
            return true;

        if (!(objOther instanceof RadiusServerHBM)) {
            return false;
        }

        RadiusServerHBM serverOther = (RadiusServerHBM) objOther;

        // Equality needs the superclass check plus the same Host; hashCode combines the superclass
        // hash with the host, matching those fields.
        return new EqualsBuilder().appendSuper(super.equals(objOther)).append(host, serverOther.host).isEquals();
    }

    @Override
    public int hashCode() {

        return new HashCodeBuilder(40555279, 1695557685).appendSuper(super.hashCode()).append(host).toHashCode();
    }

    @Override
    public String toString() {

        return new ToStringBuilder(this).append("Host.name", this.host.getName())
                .append("Host.ip", this.host.getPrimaryIpAddress()).append("Host.guid", this.host.getId())
                .append("ReplicaType", this.replicaType).append("Port", this.adminPort).append("guid", this.id)
                .append("ROW_VERSION", this.rowVersion).toString();
    }

    @Transient
    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails() {

        return new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_SERVERS, this.getHost().getName(),
                this.getId(), this.getSecurityDomainId());

    }

    /**
     * Optimistic locking version; new objects hold -1 until Hibernate writes a version through
     * setRowVersion.
     */
    @Column(length = 7)
    @Override
    @Version
    public long getRowVersion() {

        return rowVersion;
    }

    @Override
    public void setRowVersion(long version) {

        rowVersion = version;
    }

    @ManyToOne
    @JoinColumn(name = "HOST_ID", nullable = false)
    public Host getHost() {

        return this.host;
    }

    public void setHost(Host host) {

        this.host = host;
    }

    @Basic
    public int getAdminPort() {

        return adminPort;
    }

    public void setAdminPort(int port) {

        this.adminPort = port;
    }

    /**
     * Transient because the stored form is the REPLICA_TYPE string column, mapped by the private
     * accessors below.
     */
    @Transient
    public ReplicaType getReplicaType() {

        return replicaType;
    }

    public void setReplicaType(ReplicaType aReplicationRole) {

        this.replicaType = aReplicationRole;
    }

    /**
     * Persisted string form of the replica type.
     */
    @Basic
    @Column(name = "REPLICA_TYPE", length = 12)
    private String getReplicaTypeStr() {

        // Stores the enum's toString text, and setReplicaTypeStr reads it back with valueOf. The
        // round trip holds only while toString returns the constant name. A null or unknown stored
        // value throws when the row is loaded.
        return replicaType.toString();
    }

    private void setReplicaTypeStr(String strReplicaType) {

        ReplicaType replicaType = ReplicaType.valueOf(strReplicaType);
        this.replicaType = replicaType;
    }

    @Transient
    public boolean isPrimaryRadiusServer() {

        return this.getReplicaType().equals(ReplicaType.PRIMARY);
    }

    @Transient
    public String getAdminUsername() {

        // Blank means null, empty or whitespace only. The first read of such a value fetches it
        // from serverAccessInfo and caches it in the field, so later reads skip the lookup unless
        // a blank value is set again. Any lookup failure becomes a SystemException.
        if (StringUtils.isBlank(this.adminUsername)) {
            try {
                this.adminUsername = serverAccessInfo
                        .getStringValue("com.rsa.radius.os.admin.username");
            } catch (Exception e) {
                throw new SystemException("Failed to retrieve radius admin usrename.", e);
            }
        }
        return this.adminUsername;
    }

    @Transient
    public void setAdminUsername(String adminUsername) {

        this.adminUsername = adminUsername;
    }

    @Transient
    public String getAdminPassword() {

        // Same lazy fetch and cache as the username, using the password key.
        if (StringUtils.isBlank(this.adminPassword)) {
            try {
                this.adminPassword = serverAccessInfo
                        .getStringValue("com.rsa.radius.os.admin.password");
            } catch (Exception e) {
                throw new SystemException("Failed to retrieve radius admin password.", e);
            }
        }
        return this.adminPassword;
    }

    @Transient
    public void setAdminPassword(String adminPassword) {

        this.adminPassword = adminPassword;
    }

    @Transient
    public byte[] getAgentNodeSecret() {

        return agentNodeSecret;
    }

    @Transient
    public void setAgentNodeSecret(byte[] aAgentNodeSecret) {

        this.agentNodeSecret = aAgentNodeSecret;
    }

    /**
     * Saves updated or new key
     * 
     * @param key
     * @param value
     * @throws Exception
     */
    public void saveAdminEncryptedInfo(String key, String value) throws Exception {

        // The fields are loaded before the single text field is set, and saved afterwards; any
        // exception from these steps reaches the caller unchanged.
        this.sysPropsLoader.loadFields();

        if (value == null) {
            // A null value is saved as an empty string instead of failing on toCharArray.
            value = StringUtils.EMPTY;
        }
        this.sysPropsLoader.setTextField(key, value.toCharArray());

        this.sysPropsLoader.saveFields();

    }

    /**
     * Replaces both helpers at once; credentials already cached are kept, so only blank ones are
     * fetched through the new ServerAccessInfo.
     */
    public void setServerAccessInfo(ServerAccessInfo serverAccessInfo, FieldsManager sysPropsLoader) {

        this.serverAccessInfo = serverAccessInfo;
        this.sysPropsLoader = sysPropsLoader;

    }
}
