/*
 * Hibernate user type whose mapped class is EventTokenCounterSecurityBlock; the rest of the
 * mapping behavior comes from SecurityBlockTypeBase.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class EventTokenCounterSecurityBlockType extends SecurityBlockTypeBase {

	@Override
	public Class<EventTokenCounterSecurityBlock> returnedClass() {
		return EventTokenCounterSecurityBlock.class;
	}

	

	/**
	 * Create a deep copy of a session data object.
	 */
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		try {
			// Null stays null; any other value is copied with the copy constructor, so the copy
			// holds its own counter.
			return (null == value) ? null : new EventTokenCounterSecurityBlock(
					(EventTokenCounterSecurityBlock) value);
		} catch (HibernateException e) {
			throw e;
		}
	}

	
}
