/*
 * Lists the dictionary files held by RemoteFileAdministration and returns them as a FileDTO array.
 * Both execute overloads hand off to TargetableCommand. performExecute gives the command to the
 * nested Executive, which fills the fileDto field directly. copyResult pulls that array from
 * another instance of this command, and reset nulls the result and both string settings.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.RemoteFileAdministration;
import com.rsa.authmgr.radius.local.operations.dto.FileDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Class to get the list of .dct dictionary files
 */
public class ListRadiusDictionaryFilesCommand extends TargetableCommand {
    private static final long serialVersionUID = -334106789279628063L;
    private FileDTO[] fileDto;
    private String fileExtnLists;
    private String baseDirectory;

    public void execute() throws InvalidConfigurationException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget ct) throws InvalidConfigurationException, CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        ListRadiusDictionaryFilesCommand result = (ListRadiusDictionaryFilesCommand) tc;
        // The array reference is shared with the other instance, not copied.
        this.fileDto = result.getFileDto();
    }

    public FileDTO[] getFileDto() {
        return this.fileDto;
    }

    public void setFileDto(FileDTO[] dto) {
        this.fileDto = dto;
    }

    public String getFileExtnLists() {
        return this.fileExtnLists;
    }

    public void setFileExtnLists(String extnLists) {
        this.fileExtnLists = extnLists;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    @Override
    public void reset() {
        this.fileDto = null;
        this.fileExtnLists = null;
        this.baseDirectory = null;
    }

    @Override
    protected boolean hasReturnResult() {
        // True signals that this command returns a result, namely the fileDto array.
        return true;
    }

    private static final class Executive {
        public static void performExecute(ListRadiusDictionaryFilesCommand cmd) throws InvalidConfigurationException,
                CommandException, SystemException {
            // The name lookup and cast run on every execution; no bean instance is kept on the
            // command.
            RemoteFileAdministration admin = (RemoteFileAdministration) ComponentUtils.getBean("RemoteFileAdministration");
            try {
                // The ".dct" literal as first argument is what sets this listing apart from
                // ListRadiusConfigFilesCommand, which passes an empty string in that position.
                List<FileDTO> tmp = admin.getRemoteFileList(".dct", "");
                // An empty list leaves fileDto as it was, which is null after reset, instead of
                // setting an empty array.
                if (!tmp.isEmpty()) {
                    cmd.fileDto = new FileDTO[tmp.size()];
                    cmd.fileDto = tmp.toArray(cmd.fileDto);
                }
            } catch (com.rsa.common.InvalidConfigurationException invCfgExp) {
                // The common-package exception is rewrapped as the command-package
                // InvalidConfigurationException named in the throws clause, with the original kept
                // as cause.
                throw new InvalidConfigurationException(invCfgExp);
            }
        }
    }
}
