/*
 * Builds a read-only snapshot of the identity source system cleanup setting. performExecute
 * fetches the IdentitySourceAdministration bean and fills a fresh IdentitySourceSystemCleanupDTO
 * with whether cleanup is enabled and, only when it is, the cleanup schedule. Both execute
 * overloads defer to TargetableCommand, which this class supplies through its performExecute,
 * copyResult, hasReturnResult and isReadyToCallExecute overrides. The DTO field is the only state:
 * reset clears it, and copyResult takes it over from another instance. Service-layer exceptions
 * are rewrapped as the command-layer exceptions of the same name.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceSystemCleanupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * @RemoteMethod
 * @RemoteParm {Direction.OUT, false, "identitySourceSystemCleanupDTO", com.rsa.admin.data.IdentitySourceSystemCleanupDTO}
 * @RemoteResult {Direction.OUT, true, "stub", com.rsa.admin.LookupIdentitySourceSystemCleanupCommand }
 */
public final class LookupIdentitySourceSystemCleanupCommand extends TargetableCommand {

    @Override
    protected byte getTxOption() {
        // Returns 0, the same transaction option that every other command in this document
        // returns.
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        // Returns category 66, which all commands in this document share.
        return 66;
    }

    /**
     * Result of the last run. It is null until performExecute succeeds or the setter is used, and
     * null again after reset.
     */
    private IdentitySourceSystemCleanupDTO identitySourceSystemCleanupDTO = null;

    private static final long serialVersionUID = -283309112064385365L;



    /**
     * Execute this command without an explicit target.
     * 
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute() throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.command.exception.InvalidArgumentException, CommandException,
                                 SystemException {
        super.execute();
    }


    /**
     * Execute this command on the specified system.
     * 
     * @param target -
     *            the requested target system
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute(final CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException,
                                                           InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }


    @Override
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
                                           InvalidArgumentException {
        IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        
        // A new DTO is made on every run, so a schedule from an earlier run never carries into a
        // run where cleanup is disabled. If a later call throws, the field still holds this partly
        // filled DTO.
        identitySourceSystemCleanupDTO = new IdentitySourceSystemCleanupDTO();
        
        try {
            identitySourceSystemCleanupDTO.setCleanupEnabled(identitySourceAdministration.isIdentitySourceSystemCleanupEnabled());
            
            // The schedule is looked up only when cleanup is enabled; when it is disabled, the
            // DTO's schedule is left unset.
            if (identitySourceSystemCleanupDTO.isCleanupEnabled()) {
                // The inner try converts the InvalidArgument and DataNotFound exceptions from the
                // schedule lookup. The outer catches handle DataNotFound from
                // isIdentitySourceSystemCleanupEnabled and InsufficientPrivilege from either call.
                // The inner catch throws the command-layer DataNotFoundException, so the outer
                // common-layer catch does not wrap it again.
                try {
                    identitySourceSystemCleanupDTO.setSchedule(identitySourceAdministration.lookupIdentitySourceSystemCleanupSchedule());
                } catch (com.rsa.common.InvalidArgumentException e) {
                    throw new com.rsa.command.exception.InvalidArgumentException(e);
                } catch (com.rsa.common.DataNotFoundException e) {
                    throw new com.rsa.command.exception.DataNotFoundException(e);                
                }            
            }
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }                  
    }


    public void reset() {
        identitySourceSystemCleanupDTO = null;
    }


    /**
     * Upon successful completion of execute we set the result of this command to the result of the executed command.
     */
    @Override
    protected void copyResult(TargetableCommand cmd) {
        // The cast assumes cmd is another LookupIdentitySourceSystemCleanupCommand; any other type
        // raises ClassCastException. The DTO reference is shared, not copied.
        setIdentitySourceSystemCleanupDTO(((LookupIdentitySourceSystemCleanupCommand) cmd).getIdentitySourceSystemCleanupDTO());
    }


    @Override
    protected boolean hasReturnResult() {
        return true;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // The command needs no inputs, so it always reports itself ready.
        return true;
    }


    public IdentitySourceSystemCleanupDTO getIdentitySourceSystemCleanupDTO() {
        return identitySourceSystemCleanupDTO;
    }


    public void setIdentitySourceSystemCleanupDTO(IdentitySourceSystemCleanupDTO identitySourceSystemCleanupDTO) {
        this.identitySourceSystemCleanupDTO = identitySourceSystemCleanupDTO;
    }            
}
