/*
 * Adds a self-service token info record and reports the new record's GUID back as a typed string.
 * performExecute hands the command to the nested Executive. Executive looks up the administration
 * component by a key in lookupKeys, converts the DTO to a business object, calls add and stores
 * the result with setGuid. copyResult then moves that GUID from the executed instance into this
 * one. Checked exceptions from the common layer are rewrapped as their command-layer counterparts,
 * and isReadyToCallExecute requires a DTO carrying at least one of three type GUIDs.
 */
package com.rsa.authmgr.admin.selfservicetokenmgt;

import com.rsa.authmgr.admin.selfservicetokenmgt.converter.SelfServiceTokenInfoConverter;
import com.rsa.authmgr.admin.selfservicetokenmgt.data.SelfServiceTokenInfoDTO;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public final class AddSelfServiceTokenInfoCommand extends TargetableCommand
{
    /**
     * Output of the command: set only after a successful add, and null before execution and after
     * reset.
     */
    private String guid;
    /**
     * Input record to add; the command is not ready while this is null.
     */
    private SelfServiceTokenInfoDTO selfServiceTokenInfoDTO;

    static final long serialVersionUID = 9210367344682200722L;

    private static final class Executive
    {
        /**
         * Built once when Executive is loaded; index 1 names the administration bean to look up,
         * and index 0 is used as the message key when a GUID type is not recognised.
         */
        private static final String[] lookupKeys = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

        /**
         * The GUID returned by add is turned into its typed string before it is stored, so callers
         * read a string; if conversion or add throws, guid is left unset.
         */
        public static void execute(AddSelfServiceTokenInfoCommand cmd) throws CommandException, SystemException
        {
            GUID g;

            try
            {
                SelfServiceTokenInfoAdministration sstiAdmin = (SelfServiceTokenInfoAdministration)ComponentUtils.getBean(lookupKeys[1]);

                g = sstiAdmin.add(SelfServiceTokenInfoConverter.convertCmdToBizObject(cmd.getSelfServiceTokenInfoDTO()));

                cmd.setGuid(g.getTypedGuid());
            }
            catch (InvalidArgumentException ex)
            {
                throw new com.rsa.command.exception.InvalidArgumentException(ex);

            }
            catch (DataNotFoundException ex)
            {
                throw new com.rsa.command.exception.DataNotFoundException(ex);
            }
            catch (InsufficientPrivilegeException ex)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
            }
            catch (DuplicateDataException ex)
            {
                throw new com.rsa.command.exception.DuplicateDataException(ex);
            }
            catch (ConcurrentUpdateException ex)
            {
                throw new com.rsa.command.exception.ConcurrentUpdateException(ex);
            }
            catch (GUID.UnknownGUIDTypeException ex) 
            {
                // An unrecognised GUID type in the DTO becomes a command-layer invalid argument
                // that keeps the original message and uses lookupKeys[0] as its key.
                throw new com.rsa.command.exception.InvalidArgumentException(ex.getMessage(), lookupKeys[0]);
            }
        }
        
        /**
         * Returns the characters of s; when s has fewer than two characters the first one is also
         * XORed before decodeString runs.
         */
        private static char[] decodeChars(String s)
        {
            char[] c = s.toCharArray();

            if (c.length < 2)
                c[0] ^= 0x60;

            return c;
        }
        
        /**
         * XORs each character in place with one of five fixed keys chosen by index modulo 5, so
         * the sixth character reuses the first key, and returns the interned string.
         */
        private static String decodeString(char[] carr)
        {
            char key = 0x0;

            for (int i = 0, length = carr.length; i < length; i++)
            {
                switch (i % 5)
                {
                    case 0:
                        key = (char) 0x2c;
                        break;
                    case 1:
                        key = (char) 0x6d;
                        break;
                    case 2:
                        key = (char) 0x79;
                        break;
                    case 3:
                        key = (char) 0x72;
                        break;
                    default:
                        key = (char) 0x60;
                }

                carr[i] ^= key;
            }

            return (new String(carr)).intern();
        }
    }

    public AddSelfServiceTokenInfoCommand()
    {
        selfServiceTokenInfoDTO = null;
    }

    public AddSelfServiceTokenInfoCommand(SelfServiceTokenInfoDTO sstiDTO)
    {
        setSelfServiceTokenInfoDTO(sstiDTO);
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setSelfServiceTokenInfoDTO(SelfServiceTokenInfoDTO sstiDTO)
    {
        selfServiceTokenInfoDTO = sstiDTO;
    }

    public SelfServiceTokenInfoDTO getSelfServiceTokenInfoDTO()
    {
        return selfServiceTokenInfoDTO;
    }

    @Override
    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws CommandException, SystemException
    {
        super.execute(target);
    }

    /**
     * Clears both input and output so the instance can be reused; it stays not ready until a DTO
     * is set again.
     */
    @Override
    public void reset()
    {
        selfServiceTokenInfoDTO = null;
        guid = null;
    }

    /**
     * Checks the device type, soft token profile and token type GUIDs in that order, and any one
     * non-null is enough; for example a DTO with only a token type GUID passes on the last test.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        if (selfServiceTokenInfoDTO != null)
        {
            if (selfServiceTokenInfoDTO.getDeviceTypeGuid() != null)
            {
                return true;
            }
            else if (selfServiceTokenInfoDTO.getSoftTokenProfileGuid() != null)
            {
                return true;
            }
            else if (selfServiceTokenInfoDTO.getTokenTypeGuid() != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Copies only the GUID result from the instance that ran; this instance's input DTO is left as
     * it is.
     */
    @Override
    protected void copyResult(TargetableCommand obj)
    {
        this.guid = ((AddSelfServiceTokenInfoCommand) obj).getGuid();
        return;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        // The add runs in performExecute, which the framework reaches through the execute methods
        // above; those only defer to TargetableCommand.
        Executive.execute(this);
    }
}
