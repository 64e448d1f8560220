/*
 * Hibernate user type for AgentSecurityBlock values: returnedClass names the mapped class and
 * deepCopy builds a new block through the copy constructor.
 */
package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class AgentSecurityBlockType extends SecurityBlockTypeBase {
    @Override
    public Class<AgentSecurityBlock> returnedClass() {
        return AgentSecurityBlock.class;
    }

    @Override
    public Object deepCopy(final Object value) throws HibernateException {
        return new AgentSecurityBlock((AgentSecurityBlock) value);
    }

}
