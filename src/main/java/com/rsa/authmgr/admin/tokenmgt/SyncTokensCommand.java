/*
 * Runs a token synchronization described by a SyncTokensDTO. When executed, the nested Executive
 * creates a SyncTokensImpl and looks up four components by bean name: principal administration,
 * authorization, token administration and security-domain administration. It hands the DTO and
 * those components to the impl, then calls startSyncTokens. Privilege, missing-data and
 * invalid-argument exceptions from the common package are rewrapped as the command-layer
 * exceptions of the same names, and anything else propagates as thrown. The DTO is the command's
 * only state and must be set, by constructor or setter, before execution.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.SyncTokensDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.SyncTokensImpl;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;

public class SyncTokensCommand extends TargetableCommand {
    private static final long serialVersionUID = -4361907534123584938L;

    /**
     * Passed to SyncTokensImpl as is; this command does no null or content check on it.
     */
    private SyncTokensDTO syncTokensDTO;

    /**
     * Constructor
     *
     * @param syncTokensDTO
     */
    public SyncTokensCommand(SyncTokensDTO syncTokensDTO) {
        this.syncTokensDTO = syncTokensDTO;
    }

    /**
     * Constructor
     */
    public SyncTokensCommand() {
    }

    /**
     * Resets current fields; this command keeps no state to reset.
     */
    public void reset() {
    }

    /**
     *
     * @return SyncTokensDTO
     */
    public SyncTokensDTO getSyncTokensDTO() {
        return syncTokensDTO;
    }

    /**
     *
     * @param syncTokensDTO
     */
    public void setSyncTokensDTO(SyncTokensDTO syncTokensDTO) {
        this.syncTokensDTO = syncTokensDTO;
    }

    /**
     * Performs the intent of the command, through a call to the Executive.
     *
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        /**
         * Default Constructor.
         */
        protected Executive() {
        }

        /**
         * Execute Command after creating necessary components.
         *
         * @param cmd
         *            SyncTokensCommand
         * @exception CommandException
         *                Exception concerning the Command
         * @exception SystemException
         *                Exception which occurs at the system's level
         */
        public static void execute(SyncTokensCommand cmd)
                throws CommandException, SystemException {
            // A new impl is built on every execution, so no sync state carries over between runs.
            // It is created outside the try block, so a failure in its constructor is not
            // rewrapped.
            SyncTokensImpl syncTokensImpl = new SyncTokensImpl();

            try {
                // The bean lookups sit inside the try so that any of the caught exception types
                // raised while resolving components is translated as well.
                PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils
                        .getBean("PrincipalAdministration");
                Authorization authz = (Authorization) ComponentUtils
                        .getBean("Authorization");
                TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils
                        .getBean("TokenAdministration");
                SecurityDomainAdministration secDomainAdmin = (SecurityDomainAdministration) ComponentUtils
                        .getBean("SecurityDomainAdministration");

                // The DTO and all four components are set before startSyncTokens, so the run sees
                // them all.
                syncTokensImpl.setSyncTokensDTO(cmd.getSyncTokensDTO());
                syncTokensImpl
                        .setPrincipalAdministration(principalAdministration);
                syncTokensImpl.setAuthorization(authz);
                syncTokensImpl.setTokenAdministration(tokenAdmin);
                syncTokensImpl.setSecurityDomainAdministration(secDomainAdmin);
                syncTokensImpl.startSyncTokens();
            } catch (InsufficientPrivilegeException ex) {
                // Only these three checked types are translated; each is wrapped in the
                // command-layer exception of the same name, built from the original.
                throw new com.rsa.command.exception.InsufficientPrivilegeException(
                        ex);
            } catch (DataNotFoundException ex) {
                throw new com.rsa.command.exception.DataNotFoundException(ex);
            } catch (InvalidArgumentException e1) {
                throw new com.rsa.command.exception.InvalidArgumentException(e1);
            }
        }
    }
}
