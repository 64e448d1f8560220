/*
 * Spring data-access exception for a full device; one constructor takes only a message, the other
 * also keeps the causing SQLException.
 */
package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

public class NoSpaceLeftOnDeviceException extends DataAccessException {

	private static final long serialVersionUID = -4963126858876726027L;

	public NoSpaceLeftOnDeviceException(String msg) {
		super(msg);
	}

	public NoSpaceLeftOnDeviceException(String msg, SQLException ex) {
		super(msg, ex);
	}
}
