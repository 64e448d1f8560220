/*
 * Carries the connection settings taken from an LDAP slot's ConnectionInfo as a request-info
 * value: the user name and password go to the superclass, and the primary URL, secondary URL and
 * GSSAPI flag are kept here. Every field is final, and equals and hashCode both cover these three
 * fields plus the superclass's state, so two objects built from the same settings compare equal
 * and hash alike.
 */
package com.rsa.ims.connectionpool.jca.common;

import com.rsa.ims.ldapslotmgt.ConnectionInfo;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * <p>
 * Connection request information built from the connection settings of an
 * LDAP slot: primary and secondary URL, GSSAPI support and the credentials.
 * </p>
 */
public class SlotBasedConnectionRequestInfo extends ConnectionRequestInfoImpl {

    private static final long serialVersionUID = 1L;
    private final String primaryUrl;
    private final String secondaryUrl;
    private final boolean gssApiSupported;

    /**
     * Computed once in the constructor, which works because every field it reads is final; it
     * folds in super.hashCode() as that value stands at construction time.
     */
    private final int hashCode;

    public SlotBasedConnectionRequestInfo(ConnectionInfo connectionInfo) {
        super(connectionInfo.getUsername(), connectionInfo.getPassword());
        this.primaryUrl = connectionInfo.getPrimaryLdapUrl();
        this.secondaryUrl = connectionInfo.getSecondaryLdapUrl();
        this.gssApiSupported = connectionInfo.isGssApiSupported();
        hashCode = new HashCodeBuilder(303, 808909).append(primaryUrl)
                .append(secondaryUrl).append(gssApiSupported).appendSuper(super.hashCode()).toHashCode();
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public boolean isGssApiSupported() {
        return gssApiSupported;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An instanceof test rather than a class comparison; the superclass comparison runs next,
        // and the three local fields are compared only when it passes, with EqualsBuilder treating
        // two null URLs as equal.
        if (!(obj instanceof SlotBasedConnectionRequestInfo)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        SlotBasedConnectionRequestInfo other = (SlotBasedConnectionRequestInfo) obj;
        return new EqualsBuilder()
                .append(primaryUrl, other.primaryUrl)
                .append(secondaryUrl, other.secondaryUrl)
                .append(gssApiSupported, other.gssApiSupported).isEquals();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * SHORT_PREFIX_STYLE prints the simple class name followed by the named fields in brackets,
     * and appendSuper adds the superclass's own toString text at the end.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("primaryUrl", this.primaryUrl)
                .append("secondaryUrl", this.secondaryUrl)
                .append("gssApiSupported", gssApiSupported)
                .appendSuper(super.toString()).toString();
    }

}
