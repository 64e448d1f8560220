package com.rsa.filesvc;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;

/**
 * FileUploadCommand uploads file data to the backend for processing.
 * 
 * <p>This command is a helper used by the FileUploadHelper, which is the utility class that a command plugin needs to use if it wishes to upload a file directly to the
 * backend. Client plug-ins must not use this command directly unless there is no other choice.
 * 
 */
public class FileUploadCommand extends TargetableCommand {

    /**
     * Serialized form version; the byte chunk, encoding and handle all travel with the command.
     */
    private static final long serialVersionUID = 20100612L;

    private String fileHandle;
    private byte[] binaryData;
    private String fileEncoding;

    public FileUploadCommand() {
        this.binaryData = null;
        this.fileEncoding = null;
        this.fileHandle = null;
    }


    /**
     * The encoding and handle start as null; the handle is filled in from the first result.
     */
    public FileUploadCommand(byte[] binaryData) {

        this.binaryData = binaryData;
        this.fileEncoding = null;
        this.fileHandle = null;
    }


    public FileUploadCommand(byte[] binaryData, String fileEncoding) {

        this.binaryData = binaryData;
        this.fileEncoding = fileEncoding;
        this.fileHandle = null;
    }


    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, FileServiceCreateException, FileServiceIOException, CommandException,
            SystemException {

        super.execute();
    }


    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException, FileServiceCreateException, FileServiceIOException,
            CommandException, SystemException {

        super.execute(target);
    }


    @Override
    public void reset() {
        // Clears all state, including the handle, so a reused instance starts a new upload rather
        // than continuing an old one.
        binaryData = null;
        fileEncoding = null;
        fileHandle = null;
    }


    @Override
    protected void copyResult(TargetableCommand result) throws SystemException {

        // Only the handle is taken from the result, so later chunks sent with this instance
        // continue the same file.
        fileHandle = ((FileUploadCommand) result).fileHandle;
    }


    @Override
    protected byte getCmdCategory() {

        return 68;
    }


    @Override
    protected byte getTxOption() {
        return 0;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // An empty array still counts as ready; only a null array blocks execution.
        if (binaryData != null) {
            return true;
        }
        return false;
    }


    public String getFileHandle() {
        return fileHandle;
    }


    public void setFileHandle(String fileHandle) {
        this.fileHandle = fileHandle;
    }


    public byte[] getBinaryData() {
        return binaryData;
    }


    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }


    public String getFileEncoding() {
        return fileEncoding;
    }


    public void setFileEncoding(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

}
