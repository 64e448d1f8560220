/*
 * Fetches the bytes of a stored server configuration file, named by a GUID string, as a command
 * run through the TargetableCommand framework. The caller sets fileId, and the inherited execute
 * path checks isReadyToCallExecute and then calls performExecute. The nested Executive parses the
 * id, asks the generator component for the file and stores the bytes in fileContent. Because
 * hasReturnResult is true, copyResult can take another instance's fileContent as this command's
 * result. Generator and common exceptions are rethrown as the matching command-layer types.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerator;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class DownloadServerConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = -229780162364879678L;
    private static final class Executive {
        private static final String[] decodedStrings = { decodeXorString(toXorChars("")), decodeXorString(toXorChars("")) };
        public static void execute(DownloadServerConfigCommand command)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            ServerConfigGenerationException, DataNotFoundException {
            // The generator is looked up by the second decodedStrings entry each time the command
            // executes.
            ServerConfigGenerator serverConfigGenerator = (ServerConfigGenerator) ComponentUtils
                .getBean(decodedStrings[1]);
            try {
                // The result is written straight into the outer class's private field. If any
                // exception is thrown, fileContent keeps its earlier value.
                command.fileContent = serverConfigGenerator.downloadServerConfig(GUID.parse(command.getFileId()));
            } catch (com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException e) {
                throw new ServerConfigGenerationException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(), decodedStrings[0], null);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
        private static char[] toXorChars(String s) {
            char[] ca = s.toCharArray();
            if (ca.length < 2) {
                ca[0] ^= 'T';
            }
            return ca;
        }
        private static String decodeXorString(final char[] ca) {
            // Each character is XORed in place with a key that repeats every five positions, and
            // the result is interned.
            for (int l,i = 0,i1; i < (l=ca.length); i++) {
                ca[i]^=((i1 = i % 5) == 0)?'j':(i1 == 1)?'\t':(i1 == 2)?'G':(i1 == 3)?'\013':'T';
            }
            return new String(ca).intern();
        }
    }
    private String fileId;

    /**
     * Holds the downloaded bytes after a successful execution. It is null before execution and
     * after reset.
     */
    private byte[] fileContent;

    public DownloadServerConfigCommand() {

    }

    public DownloadServerConfigCommand(String fileId) {
        this.fileId = fileId;
    }

    public byte[] getFileContent() {
        return this.fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
        ServerConfigGenerationException, DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws InvalidArgumentException,
        InsufficientPrivilegeException, ServerConfigGenerationException, DataNotFoundException,
        CommandException, SystemException {
        super.execute(target);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
        ServerConfigGenerationException, DataNotFoundException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        this.fileId = null;
        // Clears the output as well as the input, so a reused command does not show an earlier
        // file's bytes.
        this.fileContent = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only null and the empty string count as missing here.
        return !StringUtils.isEmpty(this.fileId);
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand result) {
        // Takes the array reference from the executed instance rather than a copy, so both
        // commands share the same bytes.
        this.fileContent = ((DownloadServerConfigCommand) result).getFileContent();
    }
}
