/*
 * Checks whether an LDAP connection can be opened and can answer a root DSE query, and records the
 * outcome in the primary or secondary fields of a caller-supplied TestResult. test runs the flow:
 * it looks up an InitialContextFactory in JNDI, marks the chosen side as failed, creates a
 * context, queries it, and marks success only when both steps pass. A NamingException during
 * creation or the query is turned by extractDiagnosticInfo into a message key and optional detail
 * parameter. setSuccess and setMessage use the same boolean to pick primary or secondary fields.
 */
package com.rsa.ims.ldapslotmgt.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.ldapslotmgt.LDAPConnectionTester;
import com.rsa.ims.ldapslotmgt.TestResult;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.naming.AuthenticationException;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.ldap.LdapContext;
import javax.naming.spi.InitialContextFactory;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;

public class LDAPConnectionTesterImpl implements LDAPConnectionTester
{

    /** 
     * @see LDAPConnectionTester#test(boolean, TestResult, String)
     */
    public TestResult test(boolean primary, TestResult testResult, String jndiName) throws DataNotFoundException
    {
        InitialContextFactory factory;
        try
        {
            InitialContext ctx = new InitialContext();
            // The object bound under jndiName must be an InitialContextFactory, otherwise the cast
            // throws ClassCastException rather than the NamingException handled below.
            factory = (InitialContextFactory) ctx.lookup(jndiName);
        }
        catch (NamingException e)
        {
            // Only a failed lookup is thrown to the caller, and testResult is left untouched in
            // that case.
            throw new DataNotFoundException(
                    "Unable to find JNDI name: " + jndiName + ". " + e.getMessage(),
                    "");
        }
        // Failure is recorded first so that each early return below leaves the result showing
        // failure without extra bookkeeping.
        setSuccess(primary, testResult, false);
        LdapContext ctx = null;
        try
        {
            // Errors raised while creating the context are written into testResult and the method
            // returns normally, so callers see the failure only through the result.
            ctx = (LdapContext) factory.getInitialContext(null);
        }
        catch (NamingException e)
        {
            extractDiagnosticInfo(primary, e, testResult);
            return testResult;
        }
        
        // With an empty attribute-ID array no attributes are returned, so the call only tests the
        // round trip to the server.
        try
        {
            // attempt to retrieve root DSE
            ctx.getAttributes("",new String[] {});
        }
        catch (NamingException e)
        {
            extractDiagnosticInfo(primary, e, testResult);
            return testResult;
        }
        finally
        {
            // The finally block runs on both the failure return and the success path, so the
            // context is closed either way. Errors from addToEnvironment or close are swallowed so
            // they cannot replace the test outcome.
            try
            {
                ctx.addToEnvironment("ims.ldap.testconnection", "true");
                ctx.close();
            }
            catch (NamingException e)
            {
                // ignored
            }
        }
        // This is reached only when both context creation and the root DSE query succeeded.
        setSuccess(primary, testResult, true);
        return testResult;
    }

    /**
     * Extract diagnostic information from exception 
     */
    private void extractDiagnosticInfo(boolean primary, NamingException e, TestResult testResult)
    {
        // The checks look for exception class names inside the message text, so a cause wrapped
        // into the message can still be recognised.
        String message = e.getMessage();

        // Look for the special exceptions
        if (message.contains(AuthenticationException.class.getName())
                || message.contains(InvalidNameException.class.getName()))
        {
            setMessage(primary, testResult, "LDAP_SLOT_TEST_AUTHENTICATION_FAILED",
                    null);
        }
        else if (message.contains((UnknownHostException.class.getName())))
        {
            setMessage(primary, testResult, "LDAP_SLOT_TEST_UNKNOWN_HOST", null);
        }
        else if (message.contains((SSLHandshakeException.class.getName())))
        {
            setMessage(primary, testResult, "LDAP_SLOT_TEST_SSL_FAILED", null);

        }
        else
        {
            // Find the detailed explanation: look for the exception name
            // followed by ':' and take the text after its last occurrence.
            String strippedMessage = "";
            // The first class name that matches, in this order, supplies the detail. For example,
            // "... java.net.ConnectException: Connection refused" yields " Connection refused"
            // after the last "java.net.ConnectException:". If no name matches, the detail stays
            // empty.
            if (message.contains((ServiceUnavailableException.class.getName())))
                strippedMessage = StringUtils.substringAfterLast(message, ServiceUnavailableException.class.getName()
                        + ":");
            else if (message.contains((IOException.class.getName())))
                strippedMessage = StringUtils.substringAfterLast(message, IOException.class.getName() + ":");
            else if (message.contains((ConnectException.class.getName())))
                strippedMessage = StringUtils.substringAfterLast(message, ConnectException.class.getName() + ":");

            strippedMessage = StringUtils.strip(strippedMessage);
            strippedMessage = StringUtils.strip(strippedMessage, "");
            // A blank detail, such as a message ending right after the colon, falls back to the
            // generic key with no parameters.
            if (!StringUtils.isBlank(strippedMessage))
            {
                setMessage(primary, testResult,
                        "LDAP_SLOT_TEST_CONNECTION_FAILED_DETAIL",
                        new Object[] { strippedMessage });
            }
            else
            {
                setMessage(primary, testResult, "LDAP_SLOT_TEST_CONNECTION_FAILED",
                        null);
            }
        }
    }

    /**
     * Writes only the flag for the chosen side, so the other side's result is preserved.
     */
    private void setSuccess(boolean primary, TestResult testResult, boolean success)
    {
        if (primary)
            testResult.setSuccessful(success);
        else
            testResult.setSecondarySuccessful(success);
    }

    /**
     * Key and parameters are always written as a pair, so a null params clears any parameters left
     * from earlier.
     */
    private void setMessage(boolean primary, TestResult testResult, String messageKey, Object[] params)
    {
        if (primary)
        {
            testResult.setFailureMessageKey(messageKey);
            testResult.setFailureMessageParams(params);
        }
        else
        {
            testResult.setSecondaryFailureMessageKey(messageKey);
            testResult.setSecondaryFailureMessageParams(params);
        }
    }
}
