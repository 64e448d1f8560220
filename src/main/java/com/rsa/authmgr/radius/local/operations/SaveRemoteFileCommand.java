/*
 * Writes new content to a remote RADIUS file through RemoteFileAdministration, using the FileDTO
 * and byte array set on this command. Executive calls saveRemoteFileContent and sets status to
 * true once that call returns. copyResult brings status back from another instance. Configuration
 * and not-found failures from the admin layer are rethrown as command-package exceptions.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.RemoteFileAdministration;
import com.rsa.authmgr.radius.local.operations.dto.FileDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Saves the content of a remote RADIUS file.
 */
public class SaveRemoteFileCommand extends TargetableCommand {
    private static final long serialVersionUID = 20111110L;
    private FileDTO fileDto;
    /**
     * Raw bytes handed to the admin layer together with fileDto; the array reference is passed on,
     * not copied.
     */
    private byte[] fileContent;
    private boolean status;

    public void execute() throws InvalidConfigurationException, com.rsa.command.CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget ct) throws InvalidConfigurationException, com.rsa.command.CommandException,
            SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        SaveRemoteFileCommand result = (SaveRemoteFileCommand) tc;
        // Only status is copied back; the file and content are inputs.
        this.status = result.getStatus();
    }

    public FileDTO getFileDto() {
        return this.fileDto;
    }

    public void setFileDto(FileDTO dto) {
        this.fileDto = dto;
    }

    @Override
    public void reset() {
        this.fileDto = null;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Inner class that calls RemoteFileAdministration for the save operation.
     *
     */
    private static final class Executive {
        public static void performExecute(SaveRemoteFileCommand cmd) throws InvalidConfigurationException,
                com.rsa.command.CommandException, SystemException {
            // The admin bean is fetched by name and cast on every run.
            RemoteFileAdministration admin = (RemoteFileAdministration) ComponentUtils.getBean("RemoteFileAdministration");

            try {
                admin.saveRemoteFileContent(cmd.fileDto, cmd.fileContent);
                // Reached only after saveRemoteFileContent returns normally, so true means the
                // save call completed; if the call throws, status keeps its previous value.
                cmd.status = true;
            } catch (com.rsa.common.InvalidConfigurationException invCfgExp) {
                throw new InvalidConfigurationException(invCfgExp);
            } catch (DataNotFoundException dnfExp) {
                // DataNotFoundException here is the com.rsa.common type from the imports, so the
                // command-package one is written out in full.
                throw new com.rsa.command.exception.DataNotFoundException(dnfExp);
            }

        }
    }
}
