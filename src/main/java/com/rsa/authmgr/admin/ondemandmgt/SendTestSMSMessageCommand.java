/*
 * Sends a test SMS message to one destination and reports whether the transmission succeeded. The
 * client supplies the destination address and message contents, either through the two-argument
 * constructor or the setters. Execution is allowed only when both are non-empty. The inner
 * Executive then passes them to the transmitter component and stores its boolean reply on the
 * command. copyResult carries just that flag back, so it is the only result a caller reads after
 * execution.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.internal.admin.smsmgt.TestSMSMessageTransmitter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class SendTestSMSMessageCommand extends TargetableCommand {

    private static final long serialVersionUID = -4854562381514661567L;

    private String destinationAddress;
    
    private String messageContents;
    
    /**
     * Holds the transmitter's answer; it stays false until an execution completes, and reset
     * returns it to false.
     */
    private boolean succesfulTransmission;

    
    public SendTestSMSMessageCommand() {
        
    }
    
    public SendTestSMSMessageCommand(String destinationAddress,
            String messageContents) {
        super();
        this.destinationAddress = destinationAddress;
        this.messageContents = messageContents;
    }
    
    @Override
    protected void performExecute() throws CommandException, SystemException,
            InvalidArgumentException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        destinationAddress = null;
        messageContents = null;
        succesfulTransmission = false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // StringUtils.isEmpty treats both null and the empty string as empty, so a missing address
        // or message blocks execution.
        if ( StringUtils.isEmpty(destinationAddress) ||  StringUtils.isEmpty(messageContents)) {
            return false;
        }
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand cmd) {
        // Only the success flag is copied; the address and contents on this instance are left as
        // they are.
        this.succesfulTransmission = ((SendTestSMSMessageCommand)cmd).isSuccesfulTransmission();
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    
    @Override
    protected byte getTxOption() {
        return 0;
    }
    
    private static final class Executive {
        public static void execute(final SendTestSMSMessageCommand cmd)
                throws CommandException, SystemException,
                InvalidArgumentException {
            try {
                // The transmitter is looked up by bean name on every execution rather than held on
                // the command.
                TestSMSMessageTransmitter transmitter = (TestSMSMessageTransmitter) ComponentUtils.getBean(
                        "TestSMSMessageTransmitter");
                cmd.succesfulTransmission = transmitter.send(cmd.getDestinationAddress(), cmd.getMessageContents());
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Checked exceptions from the common package are rewrapped in their command-layer
                // counterparts; SystemException is declared on execute and is not caught here.
                throw new InvalidArgumentException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
        }
    }

    /**
     * @return the messageContents
     */
    public String getMessageContents() {
        return messageContents;
    }

    /**
     * @param message the messageContents to set
     */
    public void setMessageContents(final String message) {
        this.messageContents = message;
    }

    /**
     * @return the destinationAddress
     */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * @param destinationAddress the destinationAddress to set
     */
    public void setDestinationAddress(final String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * @return the succesfulTransmission
     */
    public boolean isSuccesfulTransmission() {
        return succesfulTransmission;
    }

    /**
     * @param result the succesfulTransmission result to set
     */
    public void setSuccesfulTransmission(final boolean result) {
        this.succesfulTransmission = result;
    }

}
