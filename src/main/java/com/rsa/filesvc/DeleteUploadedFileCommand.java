/*
 * Carries one file GUID for a server-side delete and passes execution to TargetableCommand.
 * isReadyToCallExecute returns true only once fileGuid is non-null, and hasReturnResult is false,
 * so no result is copied back.
 */
package com.rsa.filesvc;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;

/**
 * DeleteUploadedFileCommand deletes a file remaining on the server from a partial upload attempt.
 */
public class DeleteUploadedFileCommand extends TargetableCommand {

    private static final long serialVersionUID = 20100612L;

    /**
     * Null after the no-argument constructor or reset, and set by the one-argument constructor or
     * setFileGuid.
     */
    private String fileGuid;

    public DeleteUploadedFileCommand() {
        fileGuid = null;
    }


    public DeleteUploadedFileCommand(String fileGuid) {
        this.fileGuid = fileGuid;
    }


    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {

        super.execute();
    }


    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {

        super.execute(target);
    }


    @Override
    public void reset() {
        fileGuid = null;
    }


    @Override
    protected boolean hasReturnResult() {

        // Unlike FileUploadCommand, this class does not override copyResult.
        return false;
    }


    @Override
    protected byte getCmdCategory() {

        // Same category value that FileUploadCommand returns.
        return 68;
    }


    @Override
    protected byte getTxOption() {
        return 0;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is checked, so an empty string still counts as ready.
        if (fileGuid != null) {
            return true;
        }
        return false;
    }


    public String getFileGuid() {
        return fileGuid;
    }


    public void setFileGuid(String fileGuid) {
        this.fileGuid = fileGuid;
    }
}
