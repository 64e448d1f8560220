package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.RejectedPrincipalDTO;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * DisableOnDemandForPrincipalsCommand is the command to disable the on-Demand authentication for principals , the
 * principals are represented as principal ids. For the principals which fail to be disabled, there will be reason for
 * these failure, and the reason will be returned.
 * 
 */
public class DisableOnDemandForPrincipalsCommand extends TargetableCommand {

    // --------------------------------------------------

    /**
     * Constant.
     */
    private static final long               serialVersionUID = 1744707965759883599L;

    /**
     * The principal IDs for a set of principals, where on-demand authentication are going to be disabled.
     */
    private String[]                        principalIDs;

    /**
     * The list of rejected principals, for which the on-demand authentication fail to be disabled.
     */
    private RejectedPrincipalDTO[] rejectedPrincipals;

    // --------------------------------------------------

    /**
     * Constructor.
     */
    public DisableOnDemandForPrincipalsCommand() {
        super();

    }

    /**
     * Constructor.
     * 
     * @param principalIDs
     *            the set of principal ids for the set of principals that we to disable the on-demand mode.
     */
    public DisableOnDemandForPrincipalsCommand(String[] principalIDs) {

        this.principalIDs = principalIDs;
    }

    // --------------------------------------------------

    /**
     * Get the principal IDs.
     * 
     * @return the set of principal IDs for the set of principals, where on-demand authentication are going to be
     *         disabled.
     */
    public String[] getPrincipalIDs() {
        return this.principalIDs;
    }

    /**
     * Set the set of principal ids for the set of principals that we to disable the on-demand mode.
     * 
     * @param principalIDs
     *            the set of principal IDs for the set of principals, where on-demand authentication are going to be
     *            disabled.
     */
    public void setPrincipalIDs(String[] principalIDs) {
        this.principalIDs = principalIDs;
    }

    /**
     * Get the list of rejected principals, for which the on-demand authentication fail to be disabled.
     * 
     * @return the list of rejected principals, for which the on-demand authentication fail to be disabled; null
     *         before the command has been executed.
     */
    public RejectedPrincipalDTO[] getRejectedPrincipals() {
        // Null before the command has run, and again after reset.
        return rejectedPrincipals;
    }

    /**
     * Set the list of rejected principals, for which the on-demand authentication fail to be disabled.
     * 
     * @param rejectedPrincipals
     *            the list of rejected principals, for which the on-demand authentication fail to be disabled.
     */
    public void setRejectedPrincipals(RejectedPrincipalDTO[] rejectedPrincipals) {
        this.rejectedPrincipals = rejectedPrincipals;
    }

    @Override
    public void reset() {
        this.principalIDs = null;
        // Clears the result as well as the input, so results from an earlier run are not returned
        // after reuse.
        this.rejectedPrincipals = null;
    }

    @Override
    protected boolean hasReturnResult() {
        // True because execution fills rejectedPrincipals for the caller.
        return true;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Both a null array and an empty array leave the command not ready, so the bulk call is
        // never made with no principals.
        if (this.principalIDs == null || this.principalIDs.length == 0) {
            return false;
        }

        return true;
    }

    @Override
    protected void performExecute() throws com.rsa.command.exception.InvalidArgumentException,
                                   com.rsa.command.exception.DataNotFoundException,
                                   com.rsa.command.exception.InsufficientPrivilegeException, com.rsa.command.exception.ConcurrentUpdateException,
                                   CommandException, SystemException {

        Executive.execute(this);
    }

    // --------------------------------------------------

    /*
     * The execution class.
     */
    private final static class Executive {

        /**
         * The method to execute the command.
         * 
         * @param cmd
         *            The command object stored parameter needed.
         * 
         * @throws InvalidArgumentException
         *             If the input values are not allowed.
         * 
         * @throws DataNotFoundException
         *             If the specified Authenticator doesn't exist.
         * 
         * @throws InsufficientPrivilegeException
         *             If the caller doesn't have enough right to do this operation.
         * 
         * @throws CommandException
         *             Any other exceptions.
         * 
         * @throws ConcurrentUpdateException
         *             If the specified Authenticator has been modified by some others.
         * 
         * @throws SystemException
         *             system exception.
         */
        public static void execute(DisableOnDemandForPrincipalsCommand cmd) throws InvalidArgumentException,
                                                                           DataNotFoundException,
                                                                           InsufficientPrivilegeException,
                                                                           ConcurrentUpdateException, CommandException,
                                                                           SystemException {

            // The administration bean is looked up by name on each execution.
            SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils
                .getBean("SMSAuthenticatorAdministration");
 

            try {

                // Principals that cannot be disabled are returned in the bulk result rather than
                // thrown, so a partial failure still completes normally. Only failures of the
                // whole call reach the catch blocks below.
                SMSAuthenticatorAdministration.BulkSMSResult smsBulkResult = smsAuthenticatorAdmin.disableSMS(Converter.convertToGUIDs(cmd.principalIDs));
                // Put the rejected list in the command's return data
                cmd.rejectedPrincipals = Converter.convertBizToCmdObject(smsBulkResult.getRejectedPrincipals());

            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Here InvalidArgumentException is the command-package type imported above, so the
                // common exception is wrapped as its cause.
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } 
        }
    }

}
