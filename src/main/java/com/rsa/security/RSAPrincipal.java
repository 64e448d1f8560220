package com.rsa.security;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.Principal;

//-- Doc Comment inherited from parent class
@SuppressWarnings({"SerializableHasSerializationMethods"})
public class RSAPrincipal implements Principal, Serializable {
    // Shares this serialVersionUID value with RealmPrincipal; changing it breaks deserialization
    // of instances already serialized with it.
    private static final long serialVersionUID = -1011447144454123540L;
    private static final int DEFAULT_STRING_BUFFER_LENGTH = 80;

    private String fullyQualifiedName;
    private InetAddress netAddress;
    private GUID userGuid;
    private String sessionID;

    /**
     * Constructs an RSAPrincipal with all required data.
     *
     * @param fqn name of the user, can either hold a User GUID or a user name
     * @param guid user guid or null.
     * @param session unique session id
     * @param address net address
     * @throws IllegalArgumentException if <code>fqn</code> is {@code null}.
     */
    public RSAPrincipal(String fqn, GUID guid, String session, InetAddress address) {
        if (fqn == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        // The name is the only field hashCode uses, so it is required non-null; the other three
        // fields may be null.
        this.fullyQualifiedName = fqn;
        this.netAddress = address;
        this.userGuid = guid;
        this.sessionID = session;
    }

    //-- Doc Comment inherited from parent class
    public String getName() {
        return this.fullyQualifiedName;
    }

    public GUID getGuid() {
        return userGuid;
    }

    public String getSessionID() {
        return sessionID;
    }

    public InetAddress getNetAddress() {
        return netAddress;
    }

    // Two principals are equal only when name, address, session ID and GUID all match, with two
    // nulls counting as a match.
    public boolean equals(Object o) {
       if (this == o) {
           return true;
       }
       if (!(o instanceof RSAPrincipal)) {
           return false;
       }

       RSAPrincipal rsaPrincipal = (RSAPrincipal) o;

       if (!fullyQualifiedName.equals(rsaPrincipal.fullyQualifiedName)) {
           return false;
       }
       if (netAddress != null ? !netAddress.equals(rsaPrincipal.netAddress) :
               rsaPrincipal.netAddress != null) {
           return false;
       }
       if (sessionID != null ? !sessionID.equals(rsaPrincipal.sessionID) :
               rsaPrincipal.sessionID != null) {
           return false;
       }
       if (userGuid != null ? !userGuid.equals(rsaPrincipal.userGuid) :
               rsaPrincipal.userGuid != null) {
           return false;
       }

       return true;
    }

    // Hashes on the name alone, which stays consistent with equals because equal principals always
    // share a name; principals differing only in session or address collide.
    public int hashCode() {
        int result;
        result = fullyQualifiedName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The initial capacity of 80 is a sizing hint only; longer output grows the buffer.
        StringBuffer buffer = new StringBuffer(DEFAULT_STRING_BUFFER_LENGTH);
        buffer.append("[RSAPrincipal ");
        buffer.append(fullyQualifiedName);
        buffer.append(" GUID=");
        // Each optional field prints as "<null>" when absent, so toString never fails on the
        // nullable fields.
        buffer.append(userGuid != null ? userGuid.getId() : "<null>");
        buffer.append(" SessionID=");
        buffer.append(sessionID != null ? sessionID : "<null>");
        buffer.append(" Address=");
        buffer.append(netAddress != null ? netAddress.toString() : "<null>");
        buffer.append(']');
        return buffer.toString();


    }
}
