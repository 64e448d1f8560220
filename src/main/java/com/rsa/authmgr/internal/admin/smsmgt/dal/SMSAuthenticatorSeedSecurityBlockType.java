/*
 * Hibernate custom type mapping a column to SMSAuthenticatorSeedSecurityBlock; deepCopy returns
 * null for null, and otherwise a new block built by the copy constructor, which still shares the
 * seed array.
 */
package com.rsa.authmgr.internal.admin.smsmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Custom Hibernate Type used for persisting the algorithm seed for an SMS Authenticator.
 * 
 */
@SuppressWarnings("deprecation")
public class SMSAuthenticatorSeedSecurityBlockType extends SecurityBlockTypeBase {
    @Override
    public Class returnedClass() {
        return SMSAuthenticatorSeedSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object rhs) throws HibernateException {
        if (null == rhs) {
            return null;
        }

        return new SMSAuthenticatorSeedSecurityBlock((SMSAuthenticatorSeedSecurityBlock) rhs);
    }
}
