/*
 * Hibernate user type for the GUID and static-password block. returnedClass reports the mapped
 * class, and deepCopy returns a new instance made by that class's copy constructor, which shares
 * only immutable Strings with the source.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * This class calls the AMPrincipalStaticPWDSecurityBlock constructor
 */
public class AMPrincipalStaticPWDSecurityBlockType extends SecurityBlockTypeBase
{
	/**
	 * @see UserType#returnedClass()
	 */
	@Override
	public Class<AMPrincipalStaticPWDSecurityBlock> returnedClass()
	{
		return AMPrincipalStaticPWDSecurityBlock.class;
	}

	/**
	 * @see UserType#deepCopy(java.lang.Object)
	 */
	@Override
	public Object deepCopy( Object value ) throws HibernateException
	{
		// The cast requires the value to be an AMPrincipalStaticPWDSecurityBlock.
		return new AMPrincipalStaticPWDSecurityBlock( (AMPrincipalStaticPWDSecurityBlock) value );
	}
}
