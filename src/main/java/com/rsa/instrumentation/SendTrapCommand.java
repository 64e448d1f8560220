/*
 * Command whose performExecute looks up the bean registered as "SnmpAgent", takes the SnmpAgent it
 * holds and tells it to send a test trap. Both execute overloads and the readiness check only pass
 * through to TargetableCommand. The command holds no fields of its own, so reset has nothing to
 * clear and there is no result to return.
 */
package com.rsa.instrumentation;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.instrumentation.SnmpAgent;
import com.rsa.ims.instrumentation.SnmpAgentHolder;

/**
 * Encapsulates the logic to signal the SNMP agent to send a test trap.
 */
public class SendTrapCommand extends TargetableCommand {

    // attributes

    private static final long serialVersionUID = 7648404056035367873L;

    // public

    @Override
    public void execute() throws CommandException, SystemException {

        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws CommandException, SystemException {

        super.execute(ct);
    }

    @Override
    protected boolean isReadyToCallExecute() {

        return super.isReadyToCallExecute();
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {

        // The bean is cast to SnmpAgentHolder, so a bean of another type under this name fails
        // with a ClassCastException before any trap is sent.
        SnmpAgentHolder agentHolder = (SnmpAgentHolder)ComponentUtils.getBean("SnmpAgent");

        SnmpAgent agent = agentHolder.getSnmpAgent();
        agent.sendTestTrap();
    }

    @Override
    protected boolean hasReturnResult() {

        // False because sending the trap leaves nothing in this command to copy back to the
        // caller.
        return false;
    }

    @Override
    public void reset() {
    }
}
