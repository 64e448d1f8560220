/*
 * Hibernate UserType that maps IMSGUID values to one VARCHAR column. Reading wraps the column
 * string in a new IMSGUID, and writing stores the GUID's getId() string. Null passes through
 * unchanged both ways.
 */
package com.rsa.ims.common.data.hibernate.type;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class IMSGUIDType implements UserType {

    /**
     * A single SQL type means the mapped property uses exactly one column, which is why
     * nullSafeGet reads only names[0].
     */
    public static final int[] TYPES = { Types.VARCHAR };

    protected static Class<?> returnedClass = IMSGUID.class;

    
    public int[] sqlTypes() {
        return TYPES;
    }

    
    public Class returnedClass() {
        return returnedClass;
    }

    
    public boolean equals(Object lhs, Object rhs) throws HibernateException {
        // The identity check comes first, so two nulls are equal. A single null is unequal, and
        // only then is lhs.equals called safely.
        if (lhs == rhs) {
            return true;
        }
        if ((lhs == null) || (rhs == null)) {
            return false;
        }

        return lhs.equals(rhs);
    }

    
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        final String id = (String) Hibernate.STRING.nullSafeGet(rs, names[0]);

        return (id == null) ? null : new IMSGUID(id);
    }

    
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        // Any non-null value must be a GUID, or the cast throws ClassCastException.
        final String id = (value == null) ? null : ((GUID) value).getId();

        Hibernate.STRING.nullSafeSet(st, id, index);
    }

    public Object deepCopy(Object value) throws HibernateException {
        if (value == null) {
            return null;
        }

        // A fresh IMSGUID is built from the id so Hibernate's snapshot is a separate instance.
        return new IMSGUID(((GUID) value).getId());
    }

    
    public boolean isMutable() {
        // Because this returns true, Hibernate copies values through deepCopy for dirty checking.
        return true;
    }

    
    public int hashCode(Object x) throws HibernateException {
        return 0;
    }

    
    public Serializable disassemble(Object value) throws HibernateException {
        return null;
    }

    
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return null;
    }

    
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return null;
    }

}
