/*
 * Base class for command-line utilities. realMain has the subclass's parser parse the arguments
 * and handle the standard help, version, debug and interactive flags, then hand off to
 * handleExtendedOptions; a returned Command is executed and a success message is printed. A
 * CLUException exits with its own code, a LocalizableException exits with code 1 after its message
 * is formatted from the bundle, and a RuntimeException is reported as an error before exiting with
 * code 1. All user-facing text comes from the subclass's resource bundle under its resource
 * prefix, falling back to the key itself. handleOptions sets the shared debug and interactive
 * fields, so it must run before getRequired or error printing read them.
 */
package com.rsa.tools.common;

import com.rsa.command.Command;
import com.rsa.common.LocalizableException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import jargs.gnu.CmdLineParser;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractCLU {

    /**
     * Passed as the first argument of the "version" format pattern by both getVersion and
     * printVersion.
     */
    private static final String IMS_VERSION = "#RSA_VERSION-ims-riat-1.0.2.1#";
    /**
     * Bundle lookup for a LocalizableException uses prefix + "." + "MessageKey." + its key, e.g.
     * "<prefix>.MessageKey.bad-input" for key "bad-input".
     */
    private static final String MESSAGE_KEY_PREFIX = "MessageKey.";

    /**
     * Resource key names; getString qualifies each one with the resource prefix before the lookup.
     */
    protected final static String USAGE = "usage";
    protected final static String VERSION = "version";
    protected final static String COPYRIGHT = "copyright";
    protected final static String ERROR_INTERACTIVE = "error-interactive";
    protected final static String ERROR_MSG = "error-msg";
    protected final static String LOG_ERROR = "log-error";

    private final static String LOG_SUCCESS = "log-success";
    private final static String LOG_RETCODE = "log-retcode";
    private final static String LOG_ARGS = "log-args";

    /**
     * Process exit codes passed to exit(); CLUException defaults to UNSPECIFIED_ERROR_RETCODE when
     * none is given.
     */
    protected final static int SUCCESS_RETCODE = 0;
    protected final static int UNSPECIFIED_ERROR_RETCODE = 1;
    protected final static int INVALID_ARGS_RETCODE = 2;
    protected final static int ERR_INTERACTIVE_RETCODE = 3;

    private final static TraceLog TRACE_LOG = TraceLog.getTraceLogger(AbstractCLU.class);

    /**
     * Both are set by IMSCmdLineParser.handleOptions and stay false until it runs.
     */
    protected boolean interactive = false;
    protected boolean debug = false;

    protected abstract String getSuccessMessageKey(Command cmd);

    protected abstract ResourceBundle getResourceBundle();

    protected abstract String getResourcePrefix();

    protected abstract IMSCmdLineParser getParser();

    /**
     * A null command means help or version output was already printed, so nothing is executed and
     * the method returns normally without calling exit.
     */
    protected void realMain(String[] args) {
        try {
            Command cmd = setupArgs(args);
            if (cmd != null) {
                cmd.execute();
                printSuccessMessage(cmd);
            }
        } catch (CLUException e) {
            printUsageAndExit(e, e.getLocalizedMessage(), e.getReturnCode());
        } catch (LocalizableException e) {
            // If the bundle has no text for the message key, the exception's own localized message
            // becomes the pattern; MessageFormat then fills {0}, {1}, ... from the exception's
            // parameters.
            String pattern = getString(MESSAGE_KEY_PREFIX + e.getMessageKey(), e.getLocalizedMessage());
            String msg = MessageFormat.format(pattern, e.getParameters());
            printUsageAndExit(e, msg, UNSPECIFIED_ERROR_RETCODE);
        } catch (RuntimeException e) {
            printExceptionAndExit(e);
        }
    }

    protected abstract TraceLog getLogger();

    protected String getVersion() {
        return String.format(getString(VERSION), IMS_VERSION, "");
    }

    private void printVersion() {
        System.out.format(getString(VERSION), IMS_VERSION, getString(COPYRIGHT));
    }

    protected void printExceptionAndExit(RuntimeException e) {
        // An empty or null message falls back to toString() so the user always sees the exception
        // type. Without debug, only the chain of causes is listed, starting below e, because e
        // itself was already printed through ERROR_MSG.
        TRACE_LOG.log(Level.ERROR, getString(LOG_ERROR), e);
        String err = e.getLocalizedMessage();
        if (err == null || err.length() == 0) {
            err = e.toString();
        }
        System.out.format(getString(ERROR_MSG), err);
        if (debug) {
            e.printStackTrace();
        }
        else {
            CLUException.showCauses(e.getCause());
        }
        exit(UNSPECIFIED_ERROR_RETCODE);
    }

    /**
     * parse command line options,
     *
     * @return Handler to do the real work
     */
    private Command setupArgs(String[] args) throws CLUException
    {
        IMSCmdLineParser parser = getParser();
        try {
            // A parse failure becomes a CLUException with code 2, which realMain turns into
            // message, usage and exit(2).
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            throw new CLUException(e.getLocalizedMessage(), INVALID_ARGS_RETCODE);
        }

        // handleOptions gets the raw argument array, so its args.length == 0 test refers to the
        // command line as typed.
        return parser.handleOptions(args);
    }

    protected String getString(String key) {
        return getString(key, key);
    }

    protected String getString(String key, String defaultValue) {
        // For example, prefix "tool" and key "usage" give "tool.usage"; a missing entry returns
        // defaultValue, which the one-argument form sets to the key itself.
        String qualifier = getResourcePrefix() + ".";
        String qualifiedKey = qualifier + key;
        try {
            return getResourceBundle().getString(qualifiedKey);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }

    protected void printUsageAndExit(Exception e, String msg, int retCode) {
        // Logs at INFO with the exception; the stack trace goes to the console only in debug mode.
        TRACE_LOG.log(Level.INFO, getString(LOG_ERROR), e);
        if (debug) {
            e.printStackTrace();
        }
        // A null msg skips the message line, but usage is still printed and the process still
        // exits.
        if (msg != null)
            System.out.println("\n\n"+msg+"\n");
        printUsage();
        exit(retCode);
    }

    private void printUsage() {
        // The usage text is used as a format string, so a literal percent sign in the bundle needs
        // to be written as %%.
        System.out.format(getString(USAGE));
    }

    private void printSuccessMessage(Command cmd) {
        TRACE_LOG.log(Level.VERBOSE, getString(LOG_SUCCESS));
        // The subclass picks the key per command; a missing entry prints the key name itself.
        String key = getSuccessMessageKey(cmd);
        String msg = getString(key);
        System.out.println(msg);
    }

    /**
     * Logs the code and then ends the JVM, so callers never resume after it.
     */
    protected void exit(int retcode) {
        TRACE_LOG.log(Level.VERBOSE, getString(LOG_RETCODE), null, null, Integer.toString(retcode));
        System.exit(retcode);
    }

    /**
     * A console IOException becomes a CLUException with ERR_INTERACTIVE_RETCODE (3).
     */
    protected String prompt(String prompt, String defaultValue) throws CLUException {
        try {
            return CLUPrompts.prompt(prompt, defaultValue);
        } catch (IOException e) {
            throw new CLUException(getString(ERROR_INTERACTIVE), e, ERR_INTERACTIVE_RETCODE);
        }
    }

    protected String promptForPassword(String prompt) throws CLUException {
        try {
            return CLUPrompts.getPassword(prompt);
        } catch (IOException e) {
            throw new CLUException(getString(ERROR_INTERACTIVE), e, ERR_INTERACTIVE_RETCODE);
        }
    }

    protected static boolean isEmpty(String str) {
        return str == null || str.length() < 1;
    }

    /**
     * Plain text replacement, unlike MessageFormat: "File {0} of {1}" with ("a", 2) gives "File a
     * of 2". A null parameter leaves its placeholder in place, and a null array or msg returns msg
     * unchanged.
     */
    protected static String fillInParameters(String msg, Object... parameters) {
        if (null != parameters && null != msg) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null) {
                    msg = msg.replace("{" + i + "}", parameters[i].toString());
                }
            }
        }
        return msg;
    }

    /**
     * An inner class, so it reads and writes the outer debug and interactive fields. It registers
     * -h, -v, -X and -I, and subclasses add their own options and build the Command.
     */
    protected abstract class IMSCmdLineParser extends CmdLineParser {
        protected final CmdLineParser.Option hOpt = addBooleanOption('h', "help");
        protected final CmdLineParser.Option vOpt = addBooleanOption('v', "version");
        protected final CmdLineParser.Option xOpt = addBooleanOption('X', "debug");
        protected final CmdLineParser.Option iOpt = addBooleanOption('I', "interactive");

        protected boolean isSet(CmdLineParser.Option option) {
            // An option that is absent from the command line yields null, which counts as not set.
            Boolean isSet = (Boolean) getOptionValue(option);
            return isSet != null && isSet;
        }

        protected String getRequiredString(CmdLineParser.Option option) throws CLUException {
            return getRequiredString(option, true, null);
        }

        protected String getRequiredString(CmdLineParser.Option option, boolean prompt, String defaultValue) throws CLUException {
            return getRequired(option, prompt, false, defaultValue);
        }

        protected String getRequiredPassword(CmdLineParser.Option option) throws CLUException {
            return getRequiredPassword(option, true);
        }

        protected String getRequiredPassword(CmdLineParser.Option option, boolean prompt) throws CLUException {
            return getRequired(option, prompt, true, null);
        }

        /**
         * Prompts only when the value is empty, the run is interactive and prompt is true; the
         * prompt text key is longForm + "-prompt", e.g. "<prefix>.user-prompt" for option "user".
         * A value that is still empty throws a CLUException with code 1, using the
         * "<longForm>-not-set" text.
         */
        protected String getRequired(CmdLineParser.Option option, boolean prompt, boolean password, String defaultValue) throws CLUException {
            String value = (String) getOptionValue(option);
            if (isEmpty(value) && interactive && prompt) {
                String promptMsg = getString(option.longForm() + "-prompt");
                if (password) {
                    value = promptForPassword(promptMsg);
                } else {
                    value = prompt(promptMsg, defaultValue);
                }
            }
            if (isEmpty(value)) {

                throw new CLUException(getString(option.longForm() + "-not-set"));
            }
            return value;
        }

        protected Command handleOptions(String[] args) throws CLUException {
            // Debug is applied first so verbose tracing covers the rest, including the raw
            // arguments. Help takes priority over version, and both return null so no command
            // runs.
            debug = isSet(xOpt);
            if (debug) {
                TRACE_LOG.setLevel(Level.VERBOSE);
                getLogger().setLevel(Level.VERBOSE);
                TRACE_LOG.log(Level.VERBOSE, getString(LOG_ARGS), null, null, args);
            }

            if (isSet(hOpt)) {
                printUsage();
                return null;
            }

            if (isSet(vOpt)) {
                printVersion();
                return null;
            }

            // Running with no arguments at all turns on interactive mode, so required values are
            // prompted for instead of failing.
            interactive = (args.length == 0) || isSet(iOpt);

            return handleExtendedOptions(args);
        }

        /**
         * Subclass hook that reads its own options, typically through getRequired, and returns the
         * Command to execute.
         */
        public abstract Command handleExtendedOptions(String[] args) throws CLUException;
    }
}
