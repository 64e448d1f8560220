/*
 * Hibernate custom type that maps a column to SMSAuthenticatorPinSecurityBlock; deepCopy gives
 * Hibernate an independent snapshot through the copy constructor, and a null value copies to null.
 */
package com.rsa.authmgr.internal.admin.smsmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Custom Hibernate Type used for persisting the PIN secret for an SMS Authenticator.
 * 
 */
@SuppressWarnings("deprecation")
public class SMSAuthenticatorPinSecurityBlockType extends SecurityBlockTypeBase {
    @Override
    public Class returnedClass() {
        return SMSAuthenticatorPinSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object rhs) throws HibernateException {
        if (null == rhs) {
            return null;
        }

        return new SMSAuthenticatorPinSecurityBlock((SMSAuthenticatorPinSecurityBlock) rhs);
    }
}
