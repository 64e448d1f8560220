package com.rsa.tools.common;

import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.ExitException;

import java.io.IOException;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * common messages utils.
 */
public final class MessageUtils {
    /**
     * Static state shared by the whole process: init must run before getString, and calling init
     * again switches every caller to the new bundle.
     */
    private static String BUNDLE_NAME = null;
    private static ResourceBundle RESOURCE_BUNDLE = null;
    private static String CLU_NAME = null;

    /**
     * init a clu.
     * @param cluName clu name
     */
    public static void init(final String cluName) {
        CLU_NAME = cluName;
        BUNDLE_NAME = "resources." + CLU_NAME;
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }
    
    /**
     * Prompts for input, obtains value from current if available, prints error otherwise.
     * @param id the id used to generate the prompt key and to obtain the real value, if it's entered
     * via the command line.
     * @param def default string value, returned when no value is entered.
     * @param current original input, used to bypass user interaction.
     * @param required if <code>false</code> it will prompt only once. Otherwise it will prompt again
     * until a value is entered
     * @return String value from user input console or current
     */
    public static String prompt(final String id, final String def, final String current,
                                final boolean required) {
        String value = "";
        try {
            // A value already supplied, even an empty one, skips prompting entirely.
            if (current != null)
                return current;

            String prompt = getString("prompt." + id);

            // Prompts once when not required; when required, repeats until a non-empty value is
            // entered.
            do {
                if (!value.equals(""))
                    break;
                value = CLUPrompts.prompt(prompt, def);
            } while (required);
        } catch (final IOException e) {
            // printUsage always throws ExitException, so an input error ends the prompt rather
            // than returning.
            printUsage(String.format(getString("input-error"), e), CLUExitCodes.UNSPECIFIED_ERROR);
        }

        // An empty answer falls back to the default.
        return StringUtils.isEmpty(value) ? def : value;
    }

    /**
     * Prompts for password.
     * @param id to obtain message.
     * @param currPwd pwd
     * @return String value or null.
     */
    public static String getPassword(final String id, final String currPwd) {
        String pwd = null;
        try {
            if (currPwd != null)
                return currPwd;

            pwd = CLUPrompts.getPassword(getString("prompt." + id));
        } catch (final IOException e) {
            printUsage(String.format(getString("pwd-input-error"), e), CLUExitCodes.UNSPECIFIED_ERROR);
        }
        return pwd;
    }

    /**
     * Prints the usage for the CLU and exits with the given message.
     * @param msg the message to display
     * @param exitCode the exit code
     */
    public static void printUsage(final String msg, final int exitCode) {
        System.out.format(getString("Usage"));
        final String errorMsg;
        if (msg != null) {
            errorMsg = msg;
        } else {
            errorMsg = "Exit code : " + exitCode;
        }

        // Never returns normally; the usage text is printed and the exit travels as an
        // ExitException for the caller to handle.
        throw new ExitException(errorMsg, null, exitCode);
    }

    /**
     * Prints the usage for the CLU and exits with the given message.
     * @param msg the message to display
     * @param exitCode the exit code
     */
    public static void printUsage(final String msg, final CLUExitCodes exitCode) {
        System.out.format(getString("Usage"));
        final String errorMsg;
        if (msg != null) {
            errorMsg = msg;
        } else {
            errorMsg = "Exit code : " + exitCode.name();
        }

        throw new ExitException(errorMsg, null, exitCode);
    }

    /**
     * Gets the locale specific message.
     * @param key The message key.
     * @return The string in the locale specific language.
     */
    public static String getString(final String key) {
        try {
            // Keys are prefixed with the CLU name, so "Usage" is looked up as "<cluName>.Usage";
            // before init, this throws NullPointerException.
            return RESOURCE_BUNDLE.getString(CLU_NAME + "." + key);
        } catch (final MissingResourceException e) {
            // Missing keys come back wrapped in '!' as "!<cluName>.<key>!", so gaps show in the
            // output instead of failing.
            return "!" + CLU_NAME + "." + key + '!';
        }
    }

    /**
     * Joins the options with ", ", for example ["a", "b"] gives "a, b"; an empty collection gives
     * "".
     */
    public static String getMissingOptionsString(final Collection<String> missingOptions) {
        StringBuffer missingOptionsString = new StringBuffer();

        boolean firstTime = true;
        for (String missingOption : missingOptions) {
            if (firstTime) {
                firstTime = false;
            } else {
                missingOptionsString.append(", ");
            }
            missingOptionsString.append(missingOption);
        }
        return missingOptionsString.toString();
    }

}
