/*
 * Hibernate identifier generator that gives each new entity an IMSGUID primary key.
 */
package com.rsa.ims.common.data.hibernate.utils;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.UniqueIDGenerator;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class PrimaryKeyGenerator implements IdentifierGenerator {

    
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        // Session and entity are ignored; each call wraps a fresh UniqueIDGenerator.generate()
        // value.
        return new IMSGUID(UniqueIDGenerator.generate());
    }

}
