package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.notification.UCMEmailTemplateConverter;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

/**
 * Updates the self service operation.
 * 
 */
public final class UpdateSelfServiceOperationsCommand extends TargetableCommand {

    /** For Serializable. */
    private static final long serialVersionUID = 423889065276603774L;
    /** Array of self service operations to save. */
    private SelfServiceOperationDTO[] selfServiceOperations;
    /** Array of email templates associated with the self service operation. */
    private UCMEmailTemplateDTO[] emailTemplates;

    /** {@inheritDoc} */
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
            UCMLicenseException {
        // No readiness check: a null operations array is handed to the converter as it is.
        Executive.execute(this);
    }

    /**
     * Static holder for the command logic. performExecute passes the command itself to it.
     */
    private static final class Executive {
        /** Protected constructor */
        protected Executive() {
        }

        /**
         * Execute this command.
         * 
         * @param cmd
         *            The Command.
         * @throws CommandException
         *             Any command exception.
         * @throws SystemException
         *             Any system exception.
         * @throws InsufficientPrivilegeException
         *             Thrown for insufficient privileges.
         * @throws UCMLicenseException
         *             Thrown for any licenses exception.
         */
        public static void execute(final UpdateSelfServiceOperationsCommand cmd) throws CommandException,
                SystemException, InsufficientPrivilegeException, UCMLicenseException {
            // Both service lookups sit outside the try block, so a failure here is not turned into
            // a SystemException by the catch clauses below.
            WorkflowService workflowService = (WorkflowService) ComponentUtils.getBean("WorkflowService");
            UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration) ComponentUtils
                    .getBean("UCMEmailTemplateAdministration");
            try {
                // The operations are updated first; the templates are written only after that
                // update succeeds.
                SelfServiceOperation[] bizDTOs = AdminConverter.convert(cmd.selfServiceOperations);

                workflowService.updateSelfServiceOperations(bizDTOs);
                // Email templates are optional; when null only the operations are updated.
                if (cmd.emailTemplates != null) {
                    UCMEmailTemplate[] templates = UCMEmailTemplateConverter.convert(cmd.emailTemplates);
                    // The templates are converted in full before this call. A conversion failure
                    // therefore leaves every template unwritten, while the operations have already
                    // been updated.
                    templateAdmin.updateEmailTemplatesForPolicy(templates);
                }
            } catch (LicenseException le) {
                // The license, privilege, argument and concurrent-update failures keep their own
                // command types; any other exception becomes a SystemException.
                throw new UCMLicenseException(le);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // The common-package privilege exception is wrapped in the command-layer type of
                // the same simple name, which is the one imported here.
                throw new InsufficientPrivilegeException(e);
            } catch (InvalidArgumentException cnfe) {
                // These specific catches must stay ahead of the catch for Exception. Java rejects
                // a catch for a subclass that comes after a catch for its superclass.
                throw new com.rsa.command.exception.InvalidArgumentException(cnfe);
            } catch (ConcurrentUpdateException cnfe) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(cnfe);
            } catch (Exception e) {
                // Runtime exceptions are caught here too, including any thrown while converting,
                // and are wrapped in SystemException.
                throw new SystemException(e);
            }
        }
    }

    /**
     * Getter for the self service operations for which the details need be updated.
     * 
     * @return SelfServiceOperationDTO[] Array of Self Service Operations.
     */
    public SelfServiceOperationDTO[] getSelfServiceOperations() {
        // Returns the stored array itself, not a copy.
        return this.selfServiceOperations;
    }

    /**
     * Setter for the self service operations for which the details need be updated.
     * 
     * @param aSelfServiceOperations
     *            Array of self service operations.
     */
    public void setSelfServiceOperations(final SelfServiceOperationDTO aSelfServiceOperations[]) {
        // Stores the caller's array as given, so later changes the caller makes to it are seen
        // when the command runs.
        this.selfServiceOperations = aSelfServiceOperations;
    }

    /** {@inheritDoc} */
    public void reset() {
        // The email templates are cleared too, so a reused command starts without templates.
        selfServiceOperations = null;
        emailTemplates = null;
    }

    /**
     * Getter for email templates.
     * 
     * @return UCMEmailTemplateDTO[] Returns the email templates.
     */
    public UCMEmailTemplateDTO[] getEmailTemplates() {
        return emailTemplates;
    }

    /**
     * Setter for email templates.
     * 
     * @param aEmailTemplates
     *            List of email templates.
     */
    public void setEmailTemplates(UCMEmailTemplateDTO[] aEmailTemplates) {
        // Stores the array as given. Null means only the operations are updated.
        this.emailTemplates = aEmailTemplates;
    }

}
