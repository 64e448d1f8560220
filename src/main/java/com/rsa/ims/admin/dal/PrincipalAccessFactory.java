/*
 * Returns a PrincipalAccess chosen by an int code, SQL 1 or LDAP 2.
 */
package com.rsa.ims.admin.dal;

public interface PrincipalAccessFactory 
{
	public final int SQL = 1;
	public final int LDAP = 2;
	
	public PrincipalAccess getPrincipalAccess(int i);
}
