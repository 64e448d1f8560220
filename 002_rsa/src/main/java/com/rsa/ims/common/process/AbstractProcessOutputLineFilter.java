package com.rsa.ims.common.process;

import com.rsa.common.SystemException;

import java.util.LinkedList;
import java.util.List;

/**
 * Used to filter out lines returned from processes
 * 
 */
public class AbstractProcessOutputLineFilter {

	/**
	 * These are errors that would mean that the process can't be run at all and
	 * should be handled by a different mechanism
	 */
	public static List<String> PROCESS_ERRORS = new LinkedList<String>();

	static {
		// These are shell messages, shown when the command or path is missing rather than when
		// Oracle fails.
		PROCESS_ERRORS.add("is not recognized as an internal or external command,");
		PROCESS_ERRORS.add("The system cannot find the path specified");
	}

	/**
	 * Default implementation
	 * 
	 * @param pLine
	 *            - the line of output to process
	 */
	public void processLine(String pLine) {
		// Substring match; the first listed message found aborts with the whole line as the
		// message.
		for (String s : PROCESS_ERRORS) {
			if (pLine.contains(s)) {
				throw new SystemException(pLine);
			}
		}
	}
}
