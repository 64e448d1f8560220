/*
 * Deletes a stored server configuration file, named by a GUID string, as a command run through the
 * TargetableCommand framework. The caller sets fileId through the constructor or the setter. The
 * inherited execute path checks isReadyToCallExecute and then calls performExecute, which hands
 * the command to the nested Executive. Executive looks up the generator component, parses fileId
 * as a GUID and rethrows the generator's common exceptions as the command-layer types. No result
 * is carried back to the caller.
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

public class DeleteServerConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = 7324387606596948175L;
    /**
     * Holds the lookup and exception-mapping logic apart from the serializable command state. Its
     * string table is built once, when the class is first initialized.
     */
    private static final class Executive {
        private static final String[] decodedStrings = { decodeXorString(toXorChars("")), decodeXorString(toXorChars("")) };
        public static void execute(DeleteServerConfigCommand command)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
            // The generator is looked up by the second decodedStrings entry on every execution.
            ServerConfigGenerator serverConfigGenerator = (ServerConfigGenerator) ComponentUtils
                .getBean(decodedStrings[1]);
            try {
                serverConfigGenerator.deleteServerConfig(GUID.parse(command.getFileId()));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An unrecognized GUID type becomes an InvalidArgumentException that carries the
                // parse message and the first decodedStrings entry.
                throw new InvalidArgumentException(e.getMessage(), decodedStrings[0], null);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
        private static char[] toXorChars(String s) {
            char[] ca = s.toCharArray();
            if (ca.length < 2) {
                ca[0] ^= '2';
            }
            return ca;
        }
        private static String decodeXorString(final char[] ca) {
            // Each character is XORed in place with a key that repeats every five positions, so
            // position 5 uses the same key as position 0.
            for (int l,i = 0,i1; i < (l=ca.length); i++) {
                ca[i]^=((i1 = i % 5) == 0)?'\001':(i1 == 1)?'>':(i1 == 2)?'\033':(i1 == 3)?'i':'2';
            }
            return new String(ca).intern();
        }
    }
    private String fileId;

    public DeleteServerConfigCommand() {

    }

    public DeleteServerConfigCommand(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws InvalidArgumentException,
        InsufficientPrivilegeException, DataNotFoundException, CommandException, SystemException {
        super.execute(target);
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        this.fileId = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only null and the empty string count as missing here, so a fileId made of spaces passes
        // this check.
        return !StringUtils.isEmpty(this.fileId);
    }

    @Override
    protected boolean hasReturnResult() {
        // Returns false because deletion sets no output field.
        return false;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
