package com.rsa.authmgr.admin.authnartifact;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;

import org.apache.commons.lang.StringUtils;

/**
 * Implement Command to generate an authentication artifact for an active runtime session
 */
public class GenerateAuthnArtifactCommand extends TargetableCommand {

	 /** serialVersionUID */
    private static final long serialVersionUID = 6451407342647721089L;

    private String sessionId;
    private String authnArtifact;
    
    /**
     * Gets the ID of the session for which an authentication artifact should be generated
     *
     * @return the session ID
     */
    public String getSessionId() {
        return sessionId;
    }
    
    /**
     * Sets the ID of the session for which an authentication artifact should be generated
     *
     * @param sessionId the session ID
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    /**
     * Gets the generated authentication artifact
     * 
     * @return the authentication artifact
     */
    public String getAuthnArtifact() {
        return this.authnArtifact;
    }
    
    /**
     * Sets the authentication artifact
     *
     * @param authnArtifact the authentication artifact
     */
    public void setAuthnArtifact(String authnArtifact) {
        this.authnArtifact = authnArtifact;
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        return !StringUtils.isBlank(this.sessionId);
    }

    @Override
    protected void copyResult(TargetableCommand rawExecutedCmd) throws com.rsa.common.SystemException {
        GenerateAuthnArtifactCommand executedCmd = (GenerateAuthnArtifactCommand) rawExecutedCmd;
        this.setAuthnArtifact(executedCmd.getAuthnArtifact());
    }

    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, CommandException, com.rsa.common.SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, CommandException, com.rsa.common.SystemException {
        super.execute(target);
    }

    @Override
    public void reset() {
        this.sessionId = null;
        this.authnArtifact = null;
    }
   

    /**
     *
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        return 'B';
    }
}
