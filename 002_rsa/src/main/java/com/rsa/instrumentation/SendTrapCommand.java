/*
 * Asks the component registered under the bean name "SnmpAgent" to send a test trap when the
 * command runs. The execute overloads and the readiness check only pass through to the base
 * command, and no result is reported back.
 */
package com.rsa.instrumentation;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.instrumentation.SnmpAgent;

/**
*
* <p>
*	This class is the command for sending a test trap from the local intelligent instrumentation
*	node.
*</p>
*
*/
public class SendTrapCommand extends com.rsa.command.TargetableCommand {

	/*===========================================================================
	 * Version Information
	 *===========================================================================*/
	private static final long serialVersionUID = 7648404056035367873L;

     /**
      * Nothing to clear, since the command keeps no state of its own between runs.
      */
     public void reset() {}

	protected void performExecute() throws com.rsa.command.CommandException, com.rsa.common.SystemException {
	    ((SnmpAgent)ComponentUtils.getBean("SnmpAgent")).sendTestTrap();
	}

    public void execute() throws com.rsa.command.CommandException, com.rsa.common.SystemException {
        super.execute();
    }

    public void execute(com.rsa.command.CommandTarget target) throws com.rsa.command.CommandException, com.rsa.common.SystemException {
        super.execute(target);
    }

    protected boolean isReadyToCallExecute() {
        return super.isReadyToCallExecute();
    }

	/**
	 * Reporting no result means this class needs no copyResult, unlike the lookup command, which
	 * reports true and supplies one.
	 */
	protected boolean hasReturnResult() {
		return false;
	}
}
