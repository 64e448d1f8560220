package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to delete the node secret file with the given file id.
 *
 * @see AgentAdministration#deleteNodeSecretFile(GUID)
 */
public class DeleteNodeSecretFileCommand extends TargetableCommand {

    private static final long serialVersionUID = 2328029912911454694L;
    private String fileId;

    /**
     * Execution class containing logic for operation.
     *
     */
    private static final class Executive {
        private static final String[] strings = {
                decodeString(toXorChars("")), decodeString(toXorChars("")) };

        protected Executive () {

        }

        /**
         * Remove the node secret file represented by the the given GUID.
         *
         * @param command
         *            DeleteNodeSecretFileCommand
         *
         * @throws DataNotFoundException
         *             Node secret file not found
         * @throws InsufficientPrivilegeException
         *             Admin does not have sufficient privilege to delete the
         *             node secret file.
         * @throws InvalidArgumentException
         *             File id is not the correct format.
         *
         */
        public static void execute (DeleteNodeSecretFileCommand command) throws InsufficientPrivilegeException,
                InvalidArgumentException, DataNotFoundException {

            AgentAdministration lAgentAdmin =
                    (AgentAdministration) ComponentUtils.getBean(strings[1]);

            try {
                lAgentAdmin.deleteNodeSecretFile(GUID.parse(command.getFileId()));
            } catch (GUID.UnknownGUIDTypeException uge) {
                throw new InvalidArgumentException(uge.getMessage(), strings[0]);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            }
        }

        private static char[] toXorChars(String world){
            char[] c = world.toCharArray();
            int keylength = c.length;
            if(keylength < 2){c[0]^=(char)0x15;}
            return c;
        }

        private static String decodeString(char[] word){
            int a=0;
            int i=0;
            int m = 5;
            int wl = word.length;
            while(wl>i){
                switch(i%m){
                    case 0: a = (char)word[i] ^ (char)0x6c;break;
                    case 1: a = (char)word[i] ^ (char)0x2a;break;
                    case 2: a = (char)word[i] ^ (char)0x45;break;
                    case 3: a = (char)word[i] ^ (char)0x3c;break;
                    default: a = (char)word[i] ^ (char)0x15;break;
                }
                word[i] = (char)(a);
                i++;
            }
            return new String(word).intern();
        }
    }

    /**
     * Get the node secret file unique identifier.
     *
     * @return String representation of the unique identifier represented by the
     *         entire string.
     */
    public String getFileId () {
        return fileId;
    }

    /**
     * Set node secret file unique identifier.
     *
     * @param aFileId
     *            String representation of the unique identifier that uniquely
     *            represents the file object.
     */
    public void setFileId (String aFileId) {
        this.fileId = aFileId;
    }

    @Override
    protected void performExecute () throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        Executive.execute(this);
    }

    /**
     * @see TargetableCommand#reset()
     */
    @Override
    public void reset () {
        fileId = null;
    }

    @Override
    protected boolean isReadyToCallExecute () {
        if (fileId != null) { return true; }
        return false;
    }

    @Override
    protected boolean hasReturnResult () {
        return false;
    }

}
