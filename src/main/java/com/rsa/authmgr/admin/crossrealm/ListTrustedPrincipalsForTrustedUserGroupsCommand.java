package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.remoteprincipalmgt.converter.Converter;
import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class ListTrustedPrincipalsForTrustedUserGroupsCommand
    extends TargetableCommand
{
    private static final long serialVersionUID = 3411200173133936320L;

    // Input attributes
    protected String groupGuid;

    // Output attributes
    private RemotePrincipalDTO[] principals = null;

    /**
     * The constructor with no parameters.
     */
    public ListTrustedPrincipalsForTrustedUserGroupsCommand()
    {
    }

    /**
     * The constructor with groupGuid.
     * 
     * @param groupGuid
     */
    public ListTrustedPrincipalsForTrustedUserGroupsCommand(String groupGuid)
    {
        this.setGroupGuid(groupGuid);
    }

    protected byte getCmdCategory()
    {
        return 66;
    }

    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Process the command. It calls the implementation method.
     *
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ObjectInUseException
     */
    protected void performExecute() throws InvalidArgumentException,
        InsufficientPrivilegeException, DataNotFoundException,
        ObjectInUseException
    {
        Executive.execute(this);
    }

    /**
     * The helper used by the command invoke to check whether the command is
     * ready to execute. "Ready" is NOT "valid" -- the latter is left to the
     * implementation method where a valid exception can be thrown if the command
     * is ready but not valid.
     *
     * @return boolean
     */
    protected boolean isReadyToCallExecute()
    {
        if (groupGuid != null)
            return true;

        return false;
    }

    /**
     * Reset this command's attributes.
     */
    public void reset()
    {
        groupGuid = null;
        principals = null;
    }

    private static final class Executive
    {
        // Encoded string constants, decoded on class initialization
        private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

        /**
         * The actual processing method for this command.
         *
         * @param cmd
         * @throws InvalidArgumentException
         * @throws InsufficientPrivilegeException
         * @throws DataNotFoundException
         * @throws ObjectInUseException
         */
        public static void execute(
            ListTrustedPrincipalsForTrustedUserGroupsCommand cmd)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException, ObjectInUseException
        {
            // check input arguments
            if (cmd.groupGuid == null)
                throw new InvalidArgumentException(STRINGS[1], STRINGS[2]);
            if (cmd.getGroupGuid().length() == 0)
                throw new InvalidArgumentException(STRINGS[1], STRINGS[2]);

            try
            {

                TrustedUserGroupAdministration adm = (TrustedUserGroupAdministration)ComponentUtils
                    .getBean(STRINGS[0]);

                // do the work
                RemotePrincipal[] dalDTOs = adm
                    .searchRemotePrincipalsByTrustedUserGroupID(GUID
                        .parse(cmd.getGroupGuid()));

                RemotePrincipalDTO[] cmdDTOs = new RemotePrincipalDTO[dalDTOs.length];
                for (int i = 0; i < dalDTOs.length; i++)
                    cmdDTOs[i] = Converter.convertDalDTO2CmdDTO(dalDTOs[i]);

                // set the command output attribute
                cmd.setPrincipals(cmdDTOs);

            }
            catch (com.rsa.common.InsufficientPrivilegeException ix)
            {
                throw new InsufficientPrivilegeException(ix);
            }
            catch (com.rsa.common.DataNotFoundException ix)
            {
                throw new DataNotFoundException(ix);
            }
            catch (GUID.UnknownGUIDTypeException ix)
            {
                throw new InvalidArgumentException(ix.getMessage(),
                    STRINGS[3], null);
            }
            catch (com.rsa.common.InvalidArgumentException ix)
            {
                throw new InvalidArgumentException(ix.getMessage(),
                    ix.getMessageKey(), null);
            }
        }

        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 4;
            return chars;
        }

        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    };

    /**
     * Sets the value of groupGuid.
     *
     * @param groupGuid The value to assign groupGuid.
     */
    public void setGroupGuid(String groupGuid)
    {
        this.groupGuid = groupGuid;
    }

    /**
     * Gets the value of groupGuid.
     *
     * @return The value of groupGuid.
     */
    public String getGroupGuid()
    {
        return this.groupGuid;
    }

    /**
     * Gets the principals.
     *
     * @return principals
     */
    public RemotePrincipalDTO[] getPrincipals()
    {
        return principals;
    }

    /**
     * Sets the principals.
     *
     * @param principals
     */
    public void setPrincipals(RemotePrincipalDTO[] principals)
    {
        this.principals = principals;
    }

}
