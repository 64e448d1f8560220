/*
 * Reads one named section of the UCM configuration as a key-value map. Executive fetches the
 * UCMConfiguration bean, passes it the section given through setSection, and stores the returned
 * map through setConfigData. Only privilege and not-found exceptions from the library are
 * translated to their command-layer types. reset clears both the section and the result, so the
 * section has to be set again before each run.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.Map;

public class GetUCMConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = 8951491954917073232L;
    private Map<String, Object> configData = null;
    private String section = null;

    @Override
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
	    DataNotFoundException {
	Executive.execute(this);
    }

    private static final class Executive {

	protected Executive() {
	}

	@SuppressWarnings("unused")
	public static void execute(GetUCMConfigurationCommand cmd) throws CommandException, SystemException,
		InsufficientPrivilegeException, DataNotFoundException {
            // The lookup is outside the try, so a failure here is not translated.
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
	    try {
		// The section is not validated. A null section is passed through unchanged, and
		// UCMConfiguration decides what it returns.
		cmd.setConfigData(ucmConfig.getConfiguration(cmd.getSection()));
	    } catch (com.rsa.common.InsufficientPrivilegeException ie) {
		throw new InsufficientPrivilegeException(ie);
	    } catch (com.rsa.common.DataNotFoundException cnfe) {
		throw new DataNotFoundException(cnfe);
	    }
	}

    }

    public void setConfigData(Map<String, Object> configData) {
	this.configData = configData;
    }

    public Map<String, Object> getConfigData() {
	return configData;
    }

    @Override
    public void reset() {
	configData = null;
	section = null;
    }

    /**
     * The cast requires tc to be this same command class. Only the map reference is copied, not
     * the input section.
     */
    protected void copyResult(TargetableCommand tc) {
	GetUCMConfigurationCommand result = (GetUCMConfigurationCommand) tc;

	this.configData = result.getConfigData();
    }

    public void setSection(String section) {
	this.section = section;
    }

    protected byte getTxOption() {
	return 0;
    }

    protected byte getCmdCategory() {
	return 66;
    }

    public String getSection() {
	return section;
    }
}
