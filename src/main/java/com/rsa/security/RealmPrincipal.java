/*
 * Wraps a realm GUID as a serializable JAAS Principal whose name is the GUID's id; equality and
 * hash code depend only on that GUID, so two instances built from equal GUIDs match in sets and
 * maps.
 */
package com.rsa.security;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.security.Principal;

//-- Doc Comment inherited from parent class
@SuppressWarnings({"SerializableHasSerializationMethods"})
public class RealmPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = -1011447144454123540L;

    // Must be non-null for getName, equals, hashCode and toString, which all dereference it; the
    // constructor does not check it.
    private GUID realmGuid;

    /**
     * Construct a RealmPrincipal with all required data.
     *
     * @param guid realm guid.
     */
    public RealmPrincipal(GUID guid) {
        this.realmGuid = guid;
    }

    public GUID getGuid() {
        return realmGuid;
    }

    //-- Doc Comment inherited from parent class
    public String getName() {
        return realmGuid.getId();
    }

    public boolean equals(Object o) {
       if (this == o) {
           return true;
       }
       if (!(o instanceof RealmPrincipal)) {
           return false;
       }

       RealmPrincipal principal = (RealmPrincipal) o;

       if (!realmGuid.equals(principal.realmGuid)) {
           return false;
       }

       return true;
    }

    public int hashCode() {
        int result = realmGuid.hashCode();
        return result;
    }

    // Produces, for example, "[RealmPrincipal  GUID=<id>]", with two spaces before GUID because
    // both appends supply one.
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[RealmPrincipal ");
        buffer.append(" GUID=");
        buffer.append(realmGuid.getId());
        buffer.append(']');
        return buffer.toString();


    }
}
