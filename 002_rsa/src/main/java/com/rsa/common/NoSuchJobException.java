/*
 * Spring data-access exception for a missing job, always built with both a message and its causing
 * SQLException.
 */
package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

public class NoSuchJobException extends DataAccessException {

	private static final long serialVersionUID = -2704338127368023786L;

	public NoSuchJobException( String msg, SQLException cause) {
		super(msg, cause);
	}
}
