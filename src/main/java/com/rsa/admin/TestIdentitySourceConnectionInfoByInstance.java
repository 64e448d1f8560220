/*
 * Tests the connection of one identity source, chosen by GUID string, and stores the outcome as a
 * TestResultDTO. The caller sets identitySource; isReadyToCallExecute refuses null, empty or
 * whitespace-only values. performExecute hands the command to the nested Executive, which looks up
 * the source, runs the connection test on that instance and writes testResult straight into the
 * command. copyResult and reset touch only testResult, so the chosen source survives between runs.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ldapslotmgt.TestResultDTO;

import org.apache.commons.lang.StringUtils;

public class TestIdentitySourceConnectionInfoByInstance extends TargetableCommand {

	private static final long serialVersionUID = 3172570447866008863L;

	/**
	 * Parsed with GUID.parse2 inside Executive.
	 */
	private String identitySource = null;
	private TestResultDTO testResult = null;

	/**
	 * @return the identity source guid
	 */
	@NullValidator
	public String getIdentitySource() {
		return identitySource;
	}

	/**
	 * @param identitySource
	 *            the identity source guid to set
	 */
	public void setIdentitySource(String identitySource) {
		this.identitySource = identitySource;
	}

	/**
	 * @return the test result
	 */
	public TestResultDTO getTestResult() {
		return testResult;
	}

	/**
	 * @param testResult
	 *            the test result to set
	 */
	public void setTestResult(TestResultDTO testResult) {
		this.testResult = testResult;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// isBlank is true for null, "" and whitespace such as "  ", so any of these leaves the
		// command not ready.
		return !StringUtils.isBlank(identitySource);
	}

	@Override
	protected void copyResult(TargetableCommand command) throws SystemException {
		TestIdentitySourceConnectionInfoByInstance result = (TestIdentitySourceConnectionInfoByInstance) command;
		// Only the result is taken from the executed command; identitySource stays as set on this
		// instance.
		this.testResult = result.getTestResult();
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws CommandException, SystemException {
		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.performExecute(this);
	}

	@Override
	public void reset() {
		// identitySource is not cleared, so executing again tests the same source.
		testResult = null;
	}

	/**
	 * As a nested class, Executive can read and write the command's private fields directly, which
	 * is how it sets testResult.
	 */
	private static final class Executive {

		public static void performExecute(TestIdentitySourceConnectionInfoByInstance cmd) throws CommandException,
				SystemException {
			final IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");

			try {
				// The source is looked up first so the test receives a full IdentitySource object;
				// a common DataNotFoundException from lookup is rethrown as the command-layer type
				// below.
				final IdentitySource identitySourceToTest = isAdmin.lookup(GUID.parse2(cmd.identitySource));
				cmd.testResult = com.rsa.ldapslotmgt.Converter
						.convert(isAdmin.testIdentitySourceConnectionByInstance(identitySourceToTest));
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				// Unlike a plain wrap, the parser's message is kept and paired with code
				// INVALID_GUID.
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}

		}
	}

}
