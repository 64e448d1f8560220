package com.rsa.ims.session;

/**
 * Interface representing entity owning change(s) and defining method for the
 * getChanges()
 * 
 * @see com.rsa.ims.session.ChangeFactory
 * 
 * @published
 */
public interface ChangeOwner 
{
	/**
	 * Get changes list
	 * @param changeFactory
	 * 			  ChangeFactory to create changes
	 * @return object representing changes
	 */
	public Object getChanges( ChangeFactory changeFactory );

	/**
	 * Process all changes as necessary
	 * @return object of processed changes
	 */
	public Object processChanges();
}
