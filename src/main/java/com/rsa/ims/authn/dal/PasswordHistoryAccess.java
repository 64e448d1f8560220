package com.rsa.ims.authn.dal;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;

/**
 * Interface to provide access to PasswordHistory data.
 * 
 *
 */
public interface PasswordHistoryAccess {

	/**
	 * Get the ordered history for a specified entity. Gets the password history for all the entries related to the
	 * Principal identified by the instance of a PasswordHistory. The histories are guaranteed to be ordered in
	 * ascending order from oldest to latest.
	 * @param principalOwnerGuid
	 *            OwnerGuid of the Principal to which the PasswordHistory is related
	 * @return the ordered history.
	 */
	public PasswordHistory getOrderedHistory(GUID principalOwnerGuid);

	/**
	 * Add an entry to the history, truncating it to the given size.
	 * @param rootHistory the history being updated
	 * @param entry the object to add
	 * @param truncateTo the size at which to truncate.
	 * @throws DuplicateDataException dde
	 */
	public abstract void addEntry(PasswordHistory rootHistory, String entry, int truncateTo)
		throws DuplicateDataException;


	/**
	 * Removes every password history entry of a principal.
	 * @param principalGuid the id of the principal owning the history
	 */
	public void clearHistory(String principalGuid);
}
