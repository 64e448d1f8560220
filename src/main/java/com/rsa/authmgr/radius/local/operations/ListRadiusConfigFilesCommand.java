/*
 * Fetches a list of RADIUS files through the RemoteFileAdministration component and hands it back
 * as a FileDTO array. Both execute overloads defer to TargetableCommand. performExecute passes
 * this command to the nested Executive, which writes the list straight into the fileDto field.
 * copyResult takes that array from another instance of this command, and reset clears it together
 * with the two string settings.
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
 * List the config files from radius server
 */
public class ListRadiusConfigFilesCommand extends TargetableCommand {
    private static final long serialVersionUID = 6013019146091732267L;
    private FileDTO[] fileDto;
    private String fileExtnLists;
    private String baseDirectory;

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public void execute() throws InvalidConfigurationException, com.rsa.command.CommandException, SystemException {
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
        ListRadiusConfigFilesCommand result = (ListRadiusConfigFilesCommand) tc;
        // Only the array reference is taken, so both commands share one array and a change made
        // through either is seen by the other.
        this.fileDto = result.getFileDto();
    }

    public FileDTO[] getFileDto() {
        return this.fileDto;
    }

    public void setFileDto(FileDTO[] dto) {
        this.fileDto = dto;
    }

    @Override
    public void reset() {
        this.fileDto = null;
        this.fileExtnLists = null;
        this.baseDirectory = null;
    }

    public String getFileExtnLists() {
        return this.fileExtnLists;
    }

    public void setFileExtnLists(String extnLists) {
        this.fileExtnLists = extnLists;
    }

    /**
     * Returning true declares that this command carries a result: the fileDto array that
     * copyResult picks up.
     */
    protected boolean hasReturnResult() {
        return true;
    }

    private static final class Executive {
        public static void performExecute(ListRadiusConfigFilesCommand cmd) throws InvalidConfigurationException,
                com.rsa.command.CommandException, SystemException {
            // The bean is looked up by name and cast on each run, so a bean of another type under
            // that name would fail here with a ClassCastException.
            RemoteFileAdministration admin = (RemoteFileAdministration) ComponentUtils.getBean("RemoteFileAdministration");

            try {
                List<FileDTO> tmp = admin.getRemoteFileList("", "");
                // With an empty list, fileDto is not touched, so after reset it stays null rather
                // than becoming an empty array.
                if (!tmp.isEmpty()) {
                    cmd.fileDto = new FileDTO[tmp.size()];
                    // The array is sized to the list first, so toArray fills and returns that same
                    // array; for example, three entries give a length-3 array.
                    cmd.fileDto = tmp.toArray(cmd.fileDto);
                }
            } catch (com.rsa.common.InvalidConfigurationException invCfgExp) {
                throw new InvalidConfigurationException(invCfgExp);
            }
        }
    }
}
