package com.rsa.ucm.request;

import com.rsa.ucm.internal.request.data.UCMEmailHistory;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;

/**
 * Converts the email history entries of the request commands to the form the email history
 * administration takes.
 */
public final class UCMEmailHistoryConverter {

	/** Static helper only, never instantiated. */
	private UCMEmailHistoryConverter() {
	}

	/**
	 * Converts a UCMEmailHistoryDTO to a UCMEmailHistory.
	 * 
	 * @param dto the entry as the command carries it
	 * @return the same entry for the email history administration, or null for a null dto
	 */
	public static UCMEmailHistory convert(UCMEmailHistoryDTO dto) {
		if (dto == null) {
			return null;
		}
		UCMEmailHistory out = new UCMEmailHistory();
		// Only the request ID is carried over; every other field of the result keeps whatever a
		// new UCMEmailHistory starts with.
		out.setRequestID(dto.getRequestID());
		return out;
	}
}
