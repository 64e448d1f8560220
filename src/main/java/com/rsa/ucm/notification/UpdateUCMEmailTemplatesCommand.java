package com.rsa.ucm.notification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

/**
 * This is the command class which used to update email templates to notify user about an events
 * 
 * 
 */
public class UpdateUCMEmailTemplatesCommand extends TargetableCommand {

    private static final long serialVersionUID = -6628578955962443018L;

    private UCMEmailTemplateDTO[] emailTemplates;

    /**
     * Sets the input to the {@link UCMEmailTemplateDTO UCMEmailTemplateDTO} array.
     * 
     * @param emailTemplates
     */
    public void setEmailTemplates(final UCMEmailTemplateDTO[] emailTemplates) {
        this.emailTemplates = emailTemplates;
    }

    /**
     * This initiates the command's execution activity.
     * 
     * @throws CommandException
     *             If an application-level error occurs.
     * @throws SystemException
     *             If a system-level error occurs.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {

        try {
            final UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration) ComponentUtils
                    .getBean("UCMEmailTemplateAdministration");
            // A null array converts to null, but isReadyToCallExecute requires a non-empty array
            // before execution.
            final UCMEmailTemplate[] templates = UCMEmailTemplateConverter.convert(emailTemplates);
            templateAdmin.updateEmailTemplates(templates);
        } catch (InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (ConcurrentUpdateException e) {
            throw new com.rsa.command.exception.ConcurrentUpdateException(e);
        } catch (LicenseException le) {
            throw new UCMLicenseException(le);
        }

    }

    /**
     * Resets all command attributes to their default values.
     */
    @Override
    public void reset() {
        emailTemplates = null;
    }

    /**
     * Returns <code>true</code> if all required members are populated.
     * 
     * @return boolean true is ready, false otherwise
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // An empty or null array means there is nothing to update, so the command is not ready.
        if (emailTemplates != null && emailTemplates.length > 0) {
            return true;
        }

        return false;
    }

    public UCMEmailTemplateDTO[] getEmailTemplates() {
        return this.emailTemplates;
    }

}
