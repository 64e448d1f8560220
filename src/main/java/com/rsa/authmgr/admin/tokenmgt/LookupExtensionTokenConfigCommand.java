/*
 * Looks up an extension token life configuration value by name and keeps it on the command for the
 * caller. performExecute gets the TokenAdministration bean, asks it for the value for configName,
 * and stores the answer through setExtensionTokenLifeConfig. copyResult then carries both the
 * value and configName over from an executed instance. The value starts at -1, and reset puts it
 * back to -1 but leaves configName as it is, so a reused command still targets the same name.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupExtensionTokenConfigCommand extends TargetableCommand {
    private static final long serialVersionUID = -3937204409926198L;

    /*
     * Holds the encoded string constants; they are decoded when the class is
     * first used.
     */
    private static final class Strings {
        private static final String[] VALUES = {decode(toChars(""))};

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x59;
            }
            return chars;
        }

        /**
         * Each char is XORed in place with one of five keys chosen by its index modulo 5, and the
         * result is interned so equal constants share one instance.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 54;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Typed as Object: the initial -1 is autoboxed to Integer and marks the not-yet-looked-up
     * state, while after execution it holds whatever the lookup returned.
     */
    private Object extensionTokenLifeConfig = -1;
    private String configName = null;

    public void setExtensionTokenLifeConfig(Object extensionTokenLifeConfig) {
        this.extensionTokenLifeConfig = extensionTokenLifeConfig;
    }

    public Object getExtensionTokenLifeConfig() {
        return extensionTokenLifeConfig;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {

        // The bean name comes from the class's decoded constant table.
        TokenAdministration tokenAdministrator = (TokenAdministration) ComponentUtils.getBean(Strings.VALUES[0]);

        try {
            setExtensionTokenLifeConfig(tokenAdministrator.lookupExtensionTokenLifeConfigValue(configName));
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }

    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    public void execute(CommandTarget t) throws CommandException, SystemException {
        super.execute(t);
    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    public void reset() {
        this.extensionTokenLifeConfig = -1;
    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // No precondition is enforced, so execution proceeds even when configName is null and that
        // null is handed to the lookup.
        return true;
    }

    /*
     * Overridden method from the parent class.
     */
    @Override
    protected void copyResult(TargetableCommand fromExecutedCommand) {
        // The cast assumes the executed command is of this same class; any other type throws
        // ClassCastException.
        LookupExtensionTokenConfigCommand cmd = (LookupExtensionTokenConfigCommand) fromExecutedCommand;
        this.extensionTokenLifeConfig = cmd.getExtensionTokenLifeConfig();
        this.configName = cmd.getConfigName();
    }
}
