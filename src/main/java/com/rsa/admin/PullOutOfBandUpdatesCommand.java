/*
 * Asks the PrincipalAdministration bean to pull out-of-band updates, and takes no input and gives
 * no output. It is always ready to run, reports no return result, copies nothing back and has
 * nothing to reset. performExecute looks the bean up by name, makes the single
 * pullOutOfBandUpdates call and maps the administration layer's invalid-argument failure onto the
 * command layer's type.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class PullOutOfBandUpdatesCommand extends TargetableCommand {

    private static final long serialVersionUID = -4337631427518801903L;

    /* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	@Override
	protected byte getTxOption() {
		return 0;
	}

	/* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Entry point for executing the command
     */
    @Override
    public void execute() throws
            UnexpectedDataStoreException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute();
    }

    /**
     * Method executing the command
     *
     * @param cmdTarget the command target
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws
            UnexpectedDataStoreException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws
            UnexpectedDataStoreException,
            InvalidArgumentException {

        // The bean is fetched by name on each run rather than kept in a field, so the command's
        // serialized state holds no reference to it.
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

        try {
        	principalAdmin.pullOutOfBandUpdates();
        } catch(UnexpectedDataStoreException ude) {
        	// The data-store failure is rethrown as a new UnexpectedDataStoreException built from
        	// the caught one, while the invalid-argument case becomes the command-layer
        	// InvalidArgumentException.
        	throw new UnexpectedDataStoreException(ude);
        } catch(com.rsa.common.InvalidArgumentException ive) {
        	throw new InvalidArgumentException(ive);
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        // There is no result to hand back, which matches the empty copyResult above.
        return false;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // No field has to be set before running, so readiness holds unconditionally.
        return true;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset() {
    }
}
