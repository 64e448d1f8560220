package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Internal class that defines the Hibernate type for the
 *       RADIUS server security block
 **/
public class RadiusServerSecurityBlockType
        extends SecurityBlockTypeBase {

    /**
     * Custom object creation and copy logic
     * @param original the object to make a deep copy of
     * @return a deep copy of the original object
     * @exception HibernateException if a property value could not be cloned
     **/
    @Override
    public Object deepCopy(final Object original) throws HibernateException {
        // Hibernate's deep copy uses the copy constructor. A null original would fail on the
        // constructor's read of sb, so a null value is returned as null here.
        if (original == null) {
            return null;
        }
        // The cast throws ClassCastException for any value that is not a
        // RadiusServerSecurityBlock, matching the class declared by returnedClass.
        return new RadiusServerSecurityBlock((RadiusServerSecurityBlock) original);
    }

    /**
     * The class returned by nullSafeGet()
     * @return the specific class implemented by this type
     **/
    @Override
    public Class returnedClass() {
        // Tells Hibernate which class values of this type are mapped to.
        return RadiusServerSecurityBlock.class;
    }
}
