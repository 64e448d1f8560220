package com.rsa.ims.connectionpool.jca.ldap;

import com.rsa.ims.connectionpool.jca.common.IMSConnectionRequestInfo;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Connection request information used to retrieve a connection object from the
 * JCA connection pool.<BR>
 * <BR>
 * Literally, this class encapsulates information used to retrieve a connection
 * object from JCA connection pool.<BR>
 * <br>
 * There are two ways to construct the ConnectionRequestInfoImpl: <br>
 * <ul>
 * <li>Construct it without any parameter and then set the needed fields</li>
 * <li>Construct it with all three fields (user, password and subContext)</li>
 * </ul>
 * <br>
 * The fields hold:
 * <ul>
 * <li>user = the security principal</li>
 * <li>password = the security credentials</li>
 * <li>subContext = the users sub context</li>
 * </ul>
 */

public final class ConnectionRequestInfoImpl implements IMSConnectionRequestInfo,
        Serializable {

    /**
     * serialVersionUID for this class,
     */
    private static final long serialVersionUID = 185698303836467714L;

    /**
     * The user name(generally the value of
     * {@link javax.naming.Context#SECURITY_PRINCIPAL}) associated with the
     * connection request.
     */
    private String user;

    /**
     * The password(generally the value of
     * {@link javax.naming.Context#SECURITY_CREDENTIALS}) associated with the
     * connection request.
     */
    private String password;

    /**
     * The sub context associated with the connection request.
     */
    private String subCtx;

    /**
     * Hash code constants.
     */
    private static final int HASH_NUM_303 = 303;

    /**
     * Hash code constants.
     */
    private static final int HASH_NUM_808909 = 808909;

    /**
     * Construct Connection Request Information with subContext, user and
     * password.
     *
     * @param subCtx -- subContext
     * @param user -- The user name (generally the value of {@link javax.naming.Context#SECURITY_PRINCIPAL})
     * @param password -- The password (generally the value of {@link javax.naming.Context#SECURITY_CREDENTIALS})
     */
    public ConnectionRequestInfoImpl(final String subCtx, 
                                     final String user, 
                                     final String password) {
        // Values are stored as given, so any field may be null; equals and hashCode accept nulls.
        this.subCtx = subCtx;
        this.user = user;
        this.password = password;
    }

    /**
     * Implicit constructor; all fields are empty strings.
     */
    public ConnectionRequestInfoImpl() {
        // Empty strings rather than nulls, so a default instance has a non-null password for
        // credential building.
        subCtx = StringUtils.EMPTY;
        user = StringUtils.EMPTY;
        password = StringUtils.EMPTY;
    }

    /**
     * Get the user name.
     * 
     * @return the user name.
     */
    public String getUser() {
        return user;
    }

    /**
     * Set the user name.
     * 
     * @param user -- The user name (generally the value of
     * {@link javax.naming.Context#SECURITY_PRINCIPAL})
     */
    public void setUser(final String user) {
        // All three setters change fields read by equals and hashCode, so an instance must not be
        // modified while it serves as a key in a hash-based collection.
        this.user = user;
    }

    /**
     * Get the password.
     * 
     * @return the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set the password.
     * 
     * @param password -- The password (generally the value of
     * {@link javax.naming.Context#SECURITY_CREDENTIALS})
     */
    public void setPassword(final String password) {
        // Unlike the no-argument constructor, this accepts null, so the password can become null
        // after construction.
        this.password = password;
    }
    /**
     * Get the sub context.
     *
     * @return the subContext.
     */    
    public String getSubContext() {
        return subCtx;
    }
    /**
     * Set the sub context.
     *
     * @param subCtx -- subContext
     */    
    public void setSubContext(final String subCtx) {
        // Null is accepted and compares equal only to another null sub context.
        this.subCtx = subCtx;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // The same instance is equal without comparing any fields.
        if (this == obj) {
            return true;
        } else {
            // instanceof also rejects null.
            if (!(obj instanceof ConnectionRequestInfoImpl)) {
                return false;
            }

            ConnectionRequestInfoImpl other = (ConnectionRequestInfoImpl) obj;

            // EqualsBuilder compares each pair with equals; two nulls match, while a null and a
            // non-null value do not.
            EqualsBuilder eb = new EqualsBuilder();
            // All three fields take part, so requests differing only in sub context are different
            // keys.
            return eb.append(this.user, other.user).append(this.password,
                    other.password).append(this.subCtx, other.subCtx).isEquals();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The two odd constants seed HashCodeBuilder; changing them changes every hash but keeps
        // equals consistent as long as the same fields are appended.
        HashCodeBuilder hcb = new HashCodeBuilder(HASH_NUM_303, HASH_NUM_808909);
        // The fields appended here must stay the same set as in equals, or equal objects could
        // hash differently.
        hcb.append(this.user);
        hcb.append(this.password);
        hcb.append(this.subCtx);
        return hcb.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The default style prefixes the class name and identity hash code, so two equal instances
        // still give different strings.
        ToStringBuilder tsb = new ToStringBuilder(this);
        // User and sub context appear as stored, including null.
        tsb.append("user", this.user);
        // The password is masked in the text output, so logging this object does not show the
        // password.
        tsb.append("password", "****");
        tsb.append("subCtx", this.subCtx);
        return tsb.toString();
    }

}
