/*
 * Runs each command through the inherited EJB remote path, but inside the TransactionTemplate bean
 * named SuspendTransactionTemplate, which is fetched from ComponentUtils on every call. The
 * callback hands the command to the base executeCommand and stores any CommandException instead of
 * throwing it. executeCommand rethrows that exception once the template returns.
 */
package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Properties;

import javax.naming.NamingException;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class IsolatedEJBRemoteTarget extends EJBRemoteTarget {

    public IsolatedEJBRemoteTarget(Properties properties)
            throws NamingException {
        super(properties);
    }

    @Override
    public TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException {
        TargetableCommand result = null;
        try {
            SuspendedTransactionCallback callback = new SuspendedTransactionCallback(cmd);
            result = (TargetableCommand) ((TransactionTemplate)ComponentUtils.getBean("SuspendTransactionTemplate")).execute(callback);
            if (callback.getCommandException() != null) {
                // doInTransaction cannot throw the checked CommandException, so the callback holds
                // it and it is thrown here. Because the callback returned normally, the template
                // completes rather than rolling back.
                throw callback.getCommandException();
            }
        } catch (TransactionException e) {
            throw new SystemException(e);
        }
        return result;
    }

    private TargetableCommand executeCommandIsolated(TargetableCommand cmd) throws CommandException, SystemException {
        // Lets the inner callback reach super.executeCommand, which it cannot name directly.
        return super.executeCommand(cmd);
    }

    private class SuspendedTransactionCallback implements TransactionCallback  {
        private CommandException commandException = null;

        private final TargetableCommand command;

        SuspendedTransactionCallback(TargetableCommand command) {
            this.command = command;
        }

        public Object doInTransaction(TransactionStatus status) {
            // SystemException, unchecked here, is not caught and propagates out of the template.
            commandException = null;
            try {
                return IsolatedEJBRemoteTarget.this.executeCommandIsolated(command);
            }
            catch(CommandException e) {
                commandException = e;
                return null;
            }
        }

        public CommandException getCommandException() {
            return commandException;
        }
    }
}
