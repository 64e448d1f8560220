/*
 * Command-layer failure raised when a required LDAP connection test does not pass, carrying the
 * converted test results as DTOs.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class RequiredConnectionTestFailedException extends CommandException {

	private static final long serialVersionUID = 8459298502928948148L;

	/**
	 * Set only by the two constructors that take it or by the setter; the other constructors leave
	 * it null, so callers of getTestResults must allow for null.
	 */
	private TestResultDTO[] testResults;

	public RequiredConnectionTestFailedException() {
	}

	public RequiredConnectionTestFailedException(LocalizableException exception,
			TestResultDTO[] testResults) {

		super(exception);
		this.testResults = testResults;
	}

	public RequiredConnectionTestFailedException(String msg, String msgKey,
			Object[] params, TestResultDTO[] testResults) {
		super(msg, msgKey, params);
		this.testResults = testResults;
	}

	public RequiredConnectionTestFailedException(String msg, String msgKey,
			Object... params) {
		super(msg, msgKey, params);
	}

	public RequiredConnectionTestFailedException(String msg, String messageKey,
			Throwable cause, Object... params) {

		super(msg, messageKey, cause, params);
	}

	public TestResultDTO[] getTestResults() {
		return testResults;
	}

	public void setTestResults(TestResultDTO[] testResults) {
		this.testResults = testResults;
	}
}
