/*
 * Deletes one exported software token file named by a GUID string. performExecute passes the
 * command to the nested Executive, which gets the exporter bean by its class, parses the stored id
 * and asks the exporter to delete that file. Not-found and privilege errors from the common layer
 * become their command-layer counterparts, and an unparseable id becomes an
 * InvalidArgumentException carrying the parser's message. The file id is the only state:
 * isReadyToCallExecute needs it non-empty and reset clears it.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class DeleteSoftwareTokenFileCommand extends TargetableCommand
{

    private static final long serialVersionUID = -1480582425054242396L;

    private static final class Executive {

        public static void execute(final DeleteSoftwareTokenFileCommand command)
                throws CommandException, SystemException {
            // Looked up by type, so this command needs no bean name from a table.
            SoftTokenExporter softTokenExporter = ComponentUtils
                    .getBean(SoftTokenExporter.class);
            try {
                // Any id that GUID.parse rejects fails here, before the exporter is called.
                softTokenExporter.deleteSoftTokenFile(GUID.parse(command.getFileId()));
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The cast on null picks the String-array overload and passes no message
                // arguments, while the parser's own message becomes the text.
                throw new InvalidArgumentException(e.getMessage(), fileErrorName, (String[]) null);
            }
        }

        /**
         * Turns an encoded message string into its character array.
         */
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                // A one-character input gets one extra XOR on its only character before the
                // rotating key runs; longer inputs are left as they are.
                chars[0] ^= 0x33;
            }
            return chars;
        }

        /**
         * Decodes the characters with a rotating five-value XOR key.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is chosen by position modulo 5, so positions 0, 5 and 10 all share the
                // first key.
                switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 51;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * Computed once when Executive is initialised and used only as the error name for an
         * unparseable id.
         */
        private static final String fileErrorName = decodeString(toXorChars(""));
    }

    /**
     * The single input of the command; the no-argument constructor leaves it null until setFileId
     * is called.
     */
    private String fileId;

    /**
     * Constructor
     * 
     * @param fileId
     */
    public DeleteSoftwareTokenFileCommand(String fileId)
    {
        this.fileId = fileId;
    }

    public DeleteSoftwareTokenFileCommand()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        fileId = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // commons-lang isEmpty rejects only null and the empty string, so an id made of one space
        // still counts as ready.
        return !StringUtils.isEmpty(fileId);
    }

    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * @return the fileId
     */
    public String getFileId()
    {
        return fileId;
    }

    /**
     * @param fileId
     *            the fileId to set
     */
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
}
