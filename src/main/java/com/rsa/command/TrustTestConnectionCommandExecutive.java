/*
 * Tests whether a trusted realm can be reached. It looks up the trust named by the command's GUID,
 * gets its runtime form from the factory, and sends a ContactTrustedRealmCommand to that runtime
 * trust's remote target as the anonymous subject. Both collaborators come through setters and must
 * be set before performExecute runs. Failures are mapped to command-layer exceptions.
 */
package com.rsa.command;

import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.factory.RuntimeTrustFactory;
import com.rsa.command.factory.RuntimeTrustFactoryException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

/**
 * <p>
 * This class is responsible for executing a TrustTestConnectionCommand
 * 
 */
public class TrustTestConnectionCommandExecutive implements TargetableCommandExecutive<TrustTestConnectionCommand>
{
    private TrustAdministration trustAdministration;
    
    private RuntimeTrustFactory runtimeTrustFactory;

    /**
     * Set the Trust Administration bean
     * 
     * @param trustAdministration the Trust Administration bean
     */
    public void setTrustAdministration(TrustAdministration trustAdministration)
    {
        this.trustAdministration = trustAdministration;
    }

    public void setRuntimeTrustFactory(RuntimeTrustFactory runtimeTrustFactory)
    {
        this.runtimeTrustFactory = runtimeTrustFactory;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandExecutive#performExecute(com.rsa.command.Command)
     */
    public void performExecute(TrustTestConnectionCommand cmd) throws CommandException, SystemException
    {
        try {
            // GUID parsing failures become INVALID_GUID, and lookup's missing-data or privilege
            // failures are rewrapped in the command-package exception types below.
            Trust trust = trustAdministration.lookup(GUID.parse2(cmd.getTrustGuid()));
            RuntimeTrust rt = runtimeTrustFactory.getRuntimeTrust(trust);
            
            // Test the connection as the anonymous subject
            SecurityContext.doAs(SecurityContext.getAnonymousSubject(), new PrivilegedExceptionAction<Boolean>() {
                public Boolean run() throws Exception
                {
                    ContactTrustedRealmCommand testCmd = new ContactTrustedRealmCommand();
                    // The target returns the executed command, so the result is read from the
                    // returned instance rather than from the one sent.
                    testCmd =  (ContactTrustedRealmCommand) rt.getRemoteTarget().executeCommand(testCmd);

                    return testCmd.isRealmContacted();
                }
            });
        } catch (InvalidConfigurationException e) {
            // Configuration and factory failures both map to the same
            // TRUST_CONNECTION_TEST_FAILURE code, and the original cause is not passed on.
            throw new InvalidConfigurationException("Connection Failed", "TRUST_CONNECTION_TEST_FAILURE", null);
        } catch (RuntimeTrustFactoryException e) {
            throw new InvalidConfigurationException("Connection Failed", "TRUST_CONNECTION_TEST_FAILURE", null);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[]{});
        } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (com.rsa.command.CommandException e) {
            // CommandException and RuntimeException are rethrown as they are, because the final
            // Exception handler would otherwise wrap them in SystemException.
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
}
