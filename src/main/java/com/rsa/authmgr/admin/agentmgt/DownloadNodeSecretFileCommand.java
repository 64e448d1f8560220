package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to download the node secret file.
 *
 * @see AgentAdministration#getNodeSecretFile(GUID)
 */
public class DownloadNodeSecretFileCommand extends TargetableCommand {

    private static final long serialVersionUID = -2265983995478879599L;

    private byte[] fileContent;
    private String fileId;

    /**
     * Execution class containing logic for operation.
     */
    private static final class Executive {
        private static final String[] strings = {
                decodeString(toXorChars("")), decodeString(toXorChars("")) };

        protected Executive () {

        }

        /**
         * Loads the array of bytes representing the content of the node
         * secret file into the command.
         *
         * @param command
         *            DownloadNodeSecretFileCommand
         *
         * @throws InvalidArgumentException
         *             If file id is not correct format
         * @throws InsufficientPrivilegeException
         *             If you don't have sufficient privileges.
         *
         */

        public static void execute (DownloadNodeSecretFileCommand command) throws InvalidArgumentException,
                InsufficientPrivilegeException {
            AgentAdministration lAgentAdmin =
                    (AgentAdministration) ComponentUtils.getBean(strings[0]);
            try {
                command.fileContent = lAgentAdmin.getNodeSecretFile(GUID.parse(command.getFileId()));
            } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(), strings[1]);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
        }

        private static char[] toXorChars(String world){
            char[] c = world.toCharArray();
            int keylength = c.length;
            if(keylength < 2){c[0]^=(char)0xa;}
            return c;
        }

        private static String decodeString(char[] word){
            int a=0;
            int i=0;
            int m = 5;
            int wl = word.length;
            while(wl>i){
                switch(i%m){
                    case 0: a = (char)word[i] ^ (char)0x73;break;
                    case 1: a = (char)word[i] ^ (char)0x2c;break;
                    case 2: a = (char)word[i] ^ (char)0x32;break;
                    case 3: a = (char)word[i] ^ (char)0x64;break;
                    default: a = (char)word[i] ^ (char)0xa;break;
                }
                word[i] = (char)(a);
                i++;
            }
            return new String(word).intern();
        }
    }

    /**
     * Return the array of bytes representing the content of the file.
     *
     * @return Array of byte representing the content of the file
     */
    public byte[] getFileContent () {
        return fileContent;
    }

    /**
     * Set the content of file.
     *
     * @param aFileContent
     *            array of bytes representing the content of the file.
     */
    public void setFileContent (byte[] aFileContent) {
        this.fileContent = aFileContent;
    }

    @Override
    protected void performExecute () throws InvalidArgumentException, InsufficientPrivilegeException {
        Executive.execute(this);
    }

    /**
     * @see TargetableCommand#reset()
     */
    @Override
    public void reset () {
        fileContent = null;
        fileId = null;
    }

    @Override
    protected boolean isReadyToCallExecute () {
        if (fileId != null) { return true; }
        return false;
    }

    /**
     * Returns the unique identifier that uniquely represents the file object.
     * This can be used to download the file.
     *
     * @return String representation of the unique identifier.
     */
    public String getFileId () {
        return fileId;
    }

    /**
     * Sets the unique identifier that uniquely represents the file object.
     *
     * @param aFileId
     *            String representation of the unique identifier.
     */
    public void setFileId (String aFileId) {
        this.fileId = aFileId;

    }

}
