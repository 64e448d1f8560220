package com.rsa.authmgr.radius.config.operations.dto;

import java.io.Serializable;

/**
 * The class is used for returning the result (RADIUS Server hostname)
 * after having successfully validated the RADIUS server info that 
 * has been specified.
 */
public class RADIUSServerValidationResultDTO implements Serializable {

	private static final long serialVersionUID = 3379968542038260185L;

	/**
	 * Set by the validation call and read back by the caller once the command has run; null until
	 * then.
	 */
	private String workingPriRADIUSServer;	

	/**
	 * @return the workingPriRADIUSServer
	 */
	public String getWorkingPriRADIUSServer() {
		return workingPriRADIUSServer;
	}

	/**
	 * @param workingPriRADIUSServer the workingPriRADIUSServer to set
	 */
	public void setWorkingPriRADIUSServer(String workingPriRADIUSServer) {
		this.workingPriRADIUSServer = workingPriRADIUSServer;
	}
	
	
}
