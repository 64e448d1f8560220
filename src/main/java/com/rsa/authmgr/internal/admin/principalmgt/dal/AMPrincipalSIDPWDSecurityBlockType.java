/*
 * Hibernate user type for the GUID and Windows-password block. returnedClass names the mapped
 * class, and deepCopy builds a separate instance through that class's copy constructor, which
 * shares only the immutable String fields.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * This class calls the AMPrincipalSIDPWDSecurityBlock constructor
 */
public class AMPrincipalSIDPWDSecurityBlockType extends SecurityBlockTypeBase
{
	/**
	 * @see UserType#returnedClass()
	 */
	@Override
	public Class<AMPrincipalSIDPWDSecurityBlock> returnedClass()
	{
		return AMPrincipalSIDPWDSecurityBlock.class;
	}

	/**
	 * @see UserType#deepCopy(java.lang.Object)
	 */
	@Override
	public Object deepCopy( Object value ) throws HibernateException
	{
		// The copy constructor copies both Strings and calls the base copy constructor.
		return new AMPrincipalSIDPWDSecurityBlock( (AMPrincipalSIDPWDSecurityBlock) value );
	}
}
