package com.rsa.authmgr.internal.admin.license.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Hibernate user type for BCOActivationSecurityBlock.
 *
 */
public class BCOActivationSecurityBlockType extends SecurityBlockTypeBase {

    @Override
    public Class<BCOActivationSecurityBlock> returnedClass() {
        return BCOActivationSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object object) throws HibernateException {
        try {
            if(null == object) {
                return null;
            }
        } catch (HibernateException ex) {
            throw ex;
        }
        return new BCOActivationSecurityBlock((BCOActivationSecurityBlock) object);
    }

}
