package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Thrown when the connection test performed prior to the creation or update of a slot fails.
 */
public class RequiredConnectionTestFailedException extends CommandException {
    private static final long serialVersionUID = 8459298502928948148L;

    /**
     * The test results we will throw in case one of them fails when creating or updating the LDAP slot.
     */
    private TestResultDTO[] testResults;

    /**
     * No-args Constructor.
     */
    public RequiredConnectionTestFailedException() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param cause 
     *            The cause of this exception.
     * @param testResults 
     *            Results of the failed test.
     */
    public RequiredConnectionTestFailedException(LocalizableException cause, TestResultDTO[] testResults) {
        super(cause);
        this.testResults = testResults;
    }

    /**
     * Constructor.
     * 
     * @param message 
     *            The exception message.
     * @param key 
     *            The message key.
     * @param messageParameters 
     *            The message parameters.
     * @param testResults 
     *            Results of the failed test.
     */
    public RequiredConnectionTestFailedException(String message, String key, Object[] messageParameters, TestResultDTO[] testResults) {
        super(message, key, messageParameters);
        this.testResults = testResults;
    }

    /**
     * Gets the test results for each connections to be tested.
     *
     * @return Test results for each connection.
     */
    public TestResultDTO[] getTestResults() {
        return testResults;
    }

    /**
     * Sets the results for each connection tested.
     *
     * @param testResults Test results for each connection.
     */
    public void setTestResults(TestResultDTO[] testResults) {
        this.testResults = testResults;
    }
}
