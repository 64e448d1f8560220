package com.rsa.ucm.notification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;

import java.util.Map;

/**
 * Command to update the email configuration of a UCM policy
 * 
 * */

public class UpdateUCMEmailConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = -709957627709089143L;

    private NameValuePair[] configData = null;

    private String policyId;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The work is delegated to the static Executive so it only sees what the command passes
        // in.
        Executive.execute(this);
    }

    /**
     * The work of the @Execute command is done by this Executive class. This is an inner class with
     * just static methods that cannot directly refer to any of the member fields of the command.
     * The parent command must pass all the necessary attributes as arguments.
     */
    private static final class Executive {
        /**
         * Should not be instantiated.
         */
        protected Executive() {
        }

        public static void execute(UpdateUCMEmailConfigurationCommand cmd)
                throws CommandException, SystemException, InsufficientPrivilegeException,
                DataNotFoundException {

            // The administration bean is looked up on each execution rather than cached.
            UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration) ComponentUtils
                    .getBean("UCMEmailTemplateAdministration");
            try {

                // Turns the name/value pairs into a map keyed by String for the administration
                // call.
                final Map<String, Object> toMap = NameValuePair.toMap(cmd.configData, String.class,
                        Object.class);

                templateAdmin.updateUCMPolicyEmailConfigurations(toMap, cmd.getPolicyId());
            } catch (com.rsa.common.DataNotFoundException cnfe) {
                throw new DataNotFoundException(cnfe);
            } catch (InvalidArgumentException cnfe) {
                throw new com.rsa.command.exception.InvalidArgumentException(cnfe);
            } catch (ConcurrentUpdateException cnfe) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(cnfe);
            }
        }

    }

    /**
     * Clears both inputs so the command instance can be reused without carrying over the previous
     * policy.
     */
    @Override
    public void reset() {
        configData = null;
        policyId = null;
    }

    /**
     * @return Returns the extended config value
     */
    public NameValuePair[] getConfigData() {
        return configData;
    }

    /**
     * @param configData
     *            Sets the extended config value
     */
    public void setConfigData(NameValuePair[] configData) {
        this.configData = configData;
    }

    /**
     * @return the policyId
     */
    public String getPolicyId() {
        return policyId;
    }

    /**
     * @param policyId
     *            the policyId to set
     */
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

}
