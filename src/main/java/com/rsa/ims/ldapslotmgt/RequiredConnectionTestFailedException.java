package com.rsa.ims.ldapslotmgt;

import com.rsa.common.LocalizableException;

/**
 * Thrown when a connection test that must pass before slot data is stored fails; carries the
 * results of all tests.
 */
public class RequiredConnectionTestFailedException extends LocalizableException {

    private static final long serialVersionUID = -6387266517101664466L;

    /**
     * Holds every instance's result, passing or not, in the order of the infos tested. The array
     * is kept, not copied.
     */
    private final TestResult[] testResults;

    public RequiredConnectionTestFailedException(TestResult[] testResults) {
        super("Required connection test failed", "LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED");
        this.testResults = testResults;
    }

    public TestResult[] getTestResults() {
        return testResults;
    }
}
