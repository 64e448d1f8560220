package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.Map;

/**
 * This class has the logic necessary to update UCM configuration data.
 */
public class UpdateUCMConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = 8951491954917073232L;
    private NameValuePair[] configData = null;

    @Override
    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException {

        // Runs the update through the static Executive helper; configData is never null here,
        // because isReadyToCallExecute only reports ready once it has been set.
        Executive.execute(this);
    }

    private static final class Executive {
        protected Executive() {

        }

        public static void execute(UpdateUCMConfigurationCommand cmd)
                throws CommandException, SystemException,
                InsufficientPrivilegeException, DataNotFoundException,
                InvalidConfigurationException {
            UCMConfiguration ucmConfig;
            try {
                // Looks up the configuration bean on every run instead of holding it in a field,
                // so the serialized command carries only its data.
                ucmConfig = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                // Converts the name/value pairs into a map with String keys and Object values,
                // which is the form setConfiguration accepts.
                Map<String, Object> toMap = NameValuePair.toMap(cmd.configData,
                        String.class, Object.class);
                ucmConfig.setConfiguration(toMap);
            } catch (com.rsa.common.InsufficientPrivilegeException ie) {
                throw new InsufficientPrivilegeException(ie);

            } catch (com.rsa.common.DataNotFoundException cnfe) {
                throw new DataNotFoundException(cnfe);
            } catch (com.rsa.common.InvalidConfigurationException ice) {
                throw new InvalidConfigurationException(ice);
            }
        }
    }

    /**
     * Sets the configData attribute of the UpdateUCMConfigurationCommand
     * object
     * 
     * @param configData
     *            The new configData value
     */
    public void setConfigData(NameValuePair[] configData) {
        this.configData = configData;
    }

    /**
     * Resets the instance variables of the command so it can be re-used.
     */
    public void reset() {
        // Clears the data so a reused command reports not ready until setConfigData is called
        // again.
        configData = null;
    }

    /**
     * This command returns no result.
     * 
     * @return The boolean
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * The config data needs to be set before the command will execute.
     * 
     * @return The boolean
     */
    protected boolean isReadyToCallExecute() {
        // An empty array still counts as ready; only null blocks execution.
        if (this.configData != null) {
            return true;
        } else {
            return false;
        }
    }

    public NameValuePair[] getConfigData() {
        return configData;
    }
}
