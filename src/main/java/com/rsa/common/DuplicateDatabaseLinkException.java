/*
 * Spring data-access exception for a duplicate database link, built from a message alone or from a
 * message plus its causing SQLException.
 */
package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

public class DuplicateDatabaseLinkException extends DataAccessException {

	private static final long serialVersionUID = -4963126858876726028L;

	public DuplicateDatabaseLinkException(String msg) {
		super(msg);
	}

	public DuplicateDatabaseLinkException(String msg, SQLException ex) {
		super(msg, ex);
	}
}
