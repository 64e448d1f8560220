package com.rsa.ims.connectionpool.jca.common;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Connection request information holding the credentials (user and password) with which a
 * connection is taken from the JCA connection pool. Subclasses add what else identifies the
 * connection.
 */
public class ConnectionRequestInfoImpl implements IMSConnectionRequestInfo, Serializable {

    private static final long serialVersionUID = 6164458913317211390L;

    private final String user;

    private final String password;

    /**
     * Either value may be null; two nulls compare equal.
     */
    public ConnectionRequestInfoImpl(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof, so a subclass instance equals a base instance with the same user and
        // password unless the subclass overrides equals.
        if (!(obj instanceof ConnectionRequestInfoImpl)) {
            return false;
        }
        ConnectionRequestInfoImpl other = (ConnectionRequestInfoImpl) obj;
        return new EqualsBuilder().append(user, other.user).append(password, other.password).isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike.
        return new HashCodeBuilder(303, 808909).append(user).append(password).toHashCode();
    }

    @Override
    public String toString() {
        // The password is left out of the text.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("user", user).toString();
    }
}
