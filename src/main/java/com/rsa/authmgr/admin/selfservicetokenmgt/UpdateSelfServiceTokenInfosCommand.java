package com.rsa.authmgr.admin.selfservicetokenmgt;

import com.rsa.authmgr.admin.selfservicetokenmgt.converter.SelfServiceTokenInfoConverter;
import com.rsa.authmgr.admin.selfservicetokenmgt.data.SelfServiceTokenInfoDTO;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * The command is used to update self service token info, such as friendly name.
 */
public final class UpdateSelfServiceTokenInfosCommand extends TargetableCommand {
    
    static final long serialVersionUID = -6567513084083642294L;
    
    private Collection<SelfServiceTokenInfoDTO> selfServiceTokenInfoDTOs;

    /**
     * Creates the command without any self service token infos.
     */
    public UpdateSelfServiceTokenInfosCommand() {
        selfServiceTokenInfoDTOs = null;
    }
    
    /**
     * Creates the command for the given self service token infos.
     * @param selfServiceTokenInfoDTOs  List of SelfServiceTokenInfo DTO
     */
    public UpdateSelfServiceTokenInfosCommand(Collection<SelfServiceTokenInfoDTO> selfServiceTokenInfoDTOs) {
        setSelfServiceTokenInfoDTOs(selfServiceTokenInfoDTOs);
    }

    /**
     * @param selfServiceTokenInfoDTOs  List of SelfServiceTokenInfo DTO
     */
    public void setSelfServiceTokenInfoDTOs(Collection<SelfServiceTokenInfoDTO> selfServiceTokenInfoDTOs) {
        this.selfServiceTokenInfoDTOs = selfServiceTokenInfoDTOs;
    }

    /**
     * @return List of SelfServiceTokenInfo DTO
     */
    public Collection<SelfServiceTokenInfoDTO> getSelfServiceTokenInfoDTOs() {
        return selfServiceTokenInfoDTOs;
    }

    /**
     * Executes the command.
     * @throws com.rsa.command.CommandException
     *         if the command executes on the command target
     *         and the command does not complete successfully
     * @throws com.rsa.common.SystemException
     *         if a system failure occurs while the command executes
     * @throws com.rsa.command.exception.InsufficientPrivilegeException
     *         if the authenticated administrator does not have
     *         sufficient privileges to execute the
     *         command
     * @throws com.rsa.command.exception.ConcurrentUpdateException
     *         if concurrent administration attempts are
     *         made to update the same entity
     * @throws com.rsa.command.exception.DataNotFoundException
     *         if data that this command calls to modify does not exist
     * @throws com.rsa.command.exception.InvalidArgumentException
     *         if any of the arguments that callers pass to this command are
     *         invalid
     * @throws com.rsa.command.exception.DuplicateDataException
     *         if a uniqueness constraint is violated
     */
    @Override
    public void execute()
        throws CommandException,
        SystemException,
        InsufficientPrivilegeException,
        ConcurrentUpdateException,
        DataNotFoundException,
        InvalidArgumentException,
        DuplicateDataException {
        super.execute();
    }

    /**
     * Executes the command with the given command target.
     * @param target The target used to start command execution.
     */
    @Override
    public void execute(CommandTarget target)
        throws CommandException,
        SystemException,
        InsufficientPrivilegeException,
        ConcurrentUpdateException,
        DataNotFoundException,
        InvalidArgumentException,
        DuplicateDataException
    {
        super.execute(target);
    }

    /**
     * @see TargetableCommand#reset() TargetableCommand.reset
     * API specification
     */
    @Override
    public void reset() {
        selfServiceTokenInfoDTOs = null;
    }

    /**
     * @see TargetableCommand#isReadyToCallExecute()
     * TargetableCommand.isReadyToCallExecute API specification
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (selfServiceTokenInfoDTOs == null ||
            selfServiceTokenInfoDTOs.isEmpty())
            return false;

        for (Object selfServiceTokenInfoDTO :
            selfServiceTokenInfoDTOs) {
            if (selfServiceTokenInfoDTO == null)
                return false;
        }
        
        return true;
    }

    /**
     * @see TargetableCommand#hasReturnResult() TargetableCommand.hasReturnResult
     * API specification
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * @see TargetableCommand#performExecute() TargetableCommand.performExecute
     * API specification
     */
    @Override
    protected void performExecute()
        throws CommandException, SystemException
    {
        Executive.execute(this);
    }


    /**
     * <p>The implementation of Update Self Service Token Infos Command</p>
     */

    private final static class Executive {
        private static final String[] strings = { decode(toChars("")),
            decode(toChars("")) };

        /**
         * <p>Updates every self service token info held by the command.</p>
         * 
         * @param cmd The update self service token infos command running information
         *
         * @throws com.rsa.command.CommandException
         *         if the command executed does not complete successfully
         * @throws com.rsa.common.SystemException
         *         if a system error occurs
         *
         */

        public static void execute(UpdateSelfServiceTokenInfosCommand cmd)
            throws CommandException,
                SystemException {
            Iterator<SelfServiceTokenInfoDTO> itr;
            SelfServiceTokenInfoAdministration bean = null;
            try {
                bean = (SelfServiceTokenInfoAdministration) ComponentUtils.getBean(strings[1]);
                for (itr = cmd.getSelfServiceTokenInfoDTOs().iterator(); itr.hasNext();) {
                    SelfServiceTokenInfoDTO selfServiceTokenInfoDTO = itr.next();
                    SelfServiceTokenInfo selfServiceTokenInfo = SelfServiceTokenInfoConverter.convertCmdToBizObject(selfServiceTokenInfoDTO);
                    bean.update(selfServiceTokenInfo);
                }
            }
            catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(),
                    strings[0],
                    new Object[]{null});
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            }
            catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }

        /**
         * Converts an encoded string to its characters, masking a single character.
         */
        private static char[] toChars(String s) {
            final char[] chars = s.toCharArray();
            if (chars.length < 2)
                chars[0] = (char) (chars[0] ^ (char) (0x5e));

            return chars;
        }

        /**
         * Decodes the characters with a repeating five-value XOR mask.
         */
        private static String decode(char[] chars) {
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                final char c = chars[i];
                int mask;
                switch (i % 5) {
                case 0:
                    mask = 127;
                    break;

                case 1:
                    mask = 31;
                    break;

                case 2:
                    mask = 56;
                    break;

                case 3:
                    mask = 111;
                    break;

                default:
                    mask = 94;
                    break;
                }

                chars[i] = (char) (c ^ (char) mask);
            }

            return new String(chars).intern();
        }

    }

}
