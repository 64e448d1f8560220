package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * This class calls the AMPrincipalSecurityBlock constructor
 */
public class AMPrincipalSecurityBlockType extends SecurityBlockTypeBase
{
	/**
	 * @see UserType#returnedClass()
	 */
	@Override
	public Class<AMPrincipalSecurityBlock> returnedClass()
	{
		// The block class that this Hibernate type maps a column to.
		return AMPrincipalSecurityBlock.class;
	}

	/**
	 * @see UserType#deepCopy(java.lang.Object)
	 */
	@Override
	public Object deepCopy( Object value ) throws HibernateException
	{
		// Uses the copy constructor, which clones the secret arrays.
		return new AMPrincipalSecurityBlock( (AMPrincipalSecurityBlock) value );
	}
}
