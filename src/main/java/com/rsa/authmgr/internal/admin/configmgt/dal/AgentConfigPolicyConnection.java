/*
 * JPA entity for one server connection of an agent configuration policy, stored in
 * AM_AGENT_CONFIG_POLICY_CONNECTION with a locator string, a wait timeout and an optimistic-lock
 * version. Its generated guid comes from the base class. Its link to the owning policy is
 * read-only, because AgentConfigPolicy writes CONFIG_POLICY_ID through its connection set. The
 * public static flag is also read and written by AgentConfigPolicy.
 */
package com.rsa.authmgr.internal.admin.configmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.GUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

@Entity
@Table(name = "AM_AGENT_CONFIG_POLICY_CONNECTION")

public class AgentConfigPolicyConnection extends DataObjectWithGeneratedGuidBase implements Versioned, DataObject {
    private long rowVersion = -1;
    /**
     * Mapped as a non-null column of at most 1024 characters, so it must be set before the row is
     * written.
     */
    private String serverLocator = null;
    private int waitTimeout;
    private AgentConfigPolicy agentConfigPolicy = null;
    public static boolean active = false;

    /**
     * Type constant returned by getDataObjectType, built at class load by the helper pair below.
     */
    private static final String DATA_OBJECT_TYPE = reservedFlexibleField(reservedFlexibleField(""));

    public void setAgentConfigPolicy(AgentConfigPolicy agentConfigPolicy) {
        this.agentConfigPolicy = agentConfigPolicy;
    }

    public void setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
    }

    @Basic
    @Column(name = "WAIT_TIMEOUT", nullable = true)
    public int getWaitTimeout() {
        return this.waitTimeout;
    }

    /**
     * insertable and updatable false make this mapping read-only, so calling setAgentConfigPolicy
     * does not change the stored foreign key; the policy's connection set does.
     */
    @ManyToOne
    @JoinColumn(name = "CONFIG_POLICY_ID", insertable = false, updatable = false)
    public AgentConfigPolicy getAgentConfigPolicy() {
        return this.agentConfigPolicy;
    }

    public void setServerLocator(String serverLocator) {
        this.serverLocator = serverLocator;
    }

    @Basic
    @Column(name = "SERVER_LOCATOR", nullable = false, length = 1024)
    public String getServerLocator() {
        return this.serverLocator;
    }

    @Transient
    public String getDataObjectType() {
        return DATA_OBJECT_TYPE;
    }

    /**
     * With the shared flag clear, this returns null while no id is assigned; otherwise it returns
     * the id's string form.
     */
    @Transient
    public String getNaturalKey() {
        GUID naturalKey = getId();
        if (active || naturalKey != null) {
            return naturalKey.getId();
        }
        return null;
    }

    @Version
    @Column(length = 7)
    public long getRowVersion() {
        return this.rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    /* ======== Decoding of the obfuscated string constants ======== */

    private static char[] reservedFlexibleField(String text) {
        char[] chars = text.toCharArray();
        if(chars.length < 2) chars[0] ^= 103;
        return chars;
    }

    /**
     * XORs each character in place with the key for its position modulo 5, then interns the
     * result.
     */
    private static String reservedFlexibleField(char[] encoded) {
        int length = encoded.length;
        char[] decoded = encoded;
        for(int index = 0; length > index; index++) {
            char[] target = decoded;
            int position = index;
            char current = target[position];
            int keyIndex = (index) % 5;
            int key;
            switch(keyIndex) {
                case 0: key = 67; break;
                case 1: key = 79; break;
                case 2: key = 109; break;
                case 3: key = 99; break;
                default: key = 103; break;
            }
            current ^= key;
            target[position] = current;
        }
        return new String(decoded).intern();
    }
}
