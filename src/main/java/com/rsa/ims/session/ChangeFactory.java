package com.rsa.ims.session;

/**
 * Interface that defines method to create a ChangeSet for IMS
 * 
 * @see com.rsa.ims.session.ChangeOwner
 * 
 * @published
 */
public interface ChangeFactory 
{
	/**
	 * Creates a new change set
	 * @return Newly created change Set
	 */
	public Object newChange();
}
