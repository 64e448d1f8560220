package com.rsa.ims.common.process;

/**
 * Default implementation that takes no action on output. 
 */
public class IgnoreOutput implements ProcessOutput {

	/**
	 * Just don't take any action.
	 * @see com.rsa.ims.common.process.ProcessOutput#handleOutput(java.lang.String)
	 * 
	 * @param pOutput - the string output by the utility
	 */
	public void handleOutput(String pOutput) {
	}

}
