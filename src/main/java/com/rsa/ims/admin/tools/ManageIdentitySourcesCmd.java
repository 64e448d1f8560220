package com.rsa.ims.admin.tools;

import com.rsa.admin.idsrc.action.CreateArguments;
import com.rsa.command.CommandException;
import com.rsa.command.ConnectionFactory;
import com.rsa.common.GUID;
import com.rsa.ims.admin.tools.arguments.DeleteArguments;
import com.rsa.ims.admin.tools.arguments.ListArguments;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.SimpleApplicationLoader;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.CLUAuditLogFactory;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Action;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.ExitException;

import jargs.gnu.CmdLineParser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.OrderComparator;

/**
 * Command line utility for managing identity sources. This utility
 * allows administrators to manage LDAP identity sources, including
 * creating, removing, and viewing existing identity sources.
 *
 */
public final class ManageIdentitySourcesCmd {

    /**
     * The version String to identify the version of the utility
     */
    private static final String VERSION = "#RSA_VERSION-ims-riat-1.0.2.1#";

    /**
     * The location of the base message file for this utility
     */
    @SuppressWarnings("all")
    // use by the MessageUtil.init method
    private static final String MSG_BUNDLE_LOC = "ManageIdentitySourcesCmd";

    /*
     * Static aspects of the ims-tools module
     */
    static {
        MessageUtils.init(MSG_BUNDLE_LOC);
    }

    /**
     * The copyright String for this utility
     */
    private static final String COPYRIGHT = MessageUtils.getString("Copyright");

    /**
     * Boolean flag to determine whether debug mode has been enabled or not
     */
    private static boolean debug = false;

    /**
     * Boolean flag to determine whether interactive mode has been enabled or not
     */
    private static boolean interactive = false;

    /*
     * The trace logger for this class
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ManageIdentitySourcesCmd.class);

    /**
     * The arguments that contain how to perform the action
     */
    private Arguments arguments;

    /**
     * The type of action to perform
     */
    private ActionType action;

    /**
     * Whether the success message is suppressed
     */
    private boolean keepQuiet;

    /* Enumeration type of all possible actions for this utility, maps to the action property */
    static enum ActionType {list, create, delete};

    /**
     * Used by the command line argument code to set the type of action
     *
     * @param action the type of Action to be performed, allowed values are validated by this class
     */
    public void setAction(ActionType action) {
        this.action = action;
    }

    /**
     * Executes the utility, this method will find all beans registered in the Spring XML file loaded
     * based on the action and execute the Action bean after additional setup. This utility attempts
     * to close out the component manager before exiting
     *
     * @throws Exception if the utility experiences an error while executing
     */
    @SuppressWarnings("unchecked")
    public void execute() throws Exception {

        // Validation runs before any Spring context is built, so bad arguments fail without
        // starting components.
        arguments.validate();

        final SimpleApplicationLoader loader = new SimpleApplicationLoader();
        // The action name picks the context file, so each ActionType value needs a matching file,
        // for example "applicationContext-delete.xml".
        loader.setPaths(new String[]{"applicationContext-" + action.toString() + ".xml"});
        final SpringComponentManagerImpl componentManager = new SpringComponentManagerImpl();
        componentManager.setBeanFactory(loader.useBeanFactory(null));
        componentManager.initialize();
        // The provider is registered before any action runs, because the actions obtain components
        // through ComponentUtils.
        ComponentUtils.setProvider(componentManager);

        try {
            final Map<String, Action> beans = componentManager.getBeanFactory().getBeansOfType(Action.class, false, false);
            final List<Action> actions = new ArrayList<Action>();
            actions.addAll(beans.values());
            // Beans come back from a map in no fixed order. OrderComparator sorts them by their
            // Ordered value, so the step order is set by the bean definitions.
            Collections.sort(actions, new OrderComparator());
            for (Action act : actions) {
                act.setArguments(arguments);
                // A throw from any action stops the later actions and skips the success message.
                // The finally block still closes the manager.
                act.execute();
            }

            if (!keepQuiet) {
                System.out.format(MessageUtils.getString("success-msg"), action.toString());
            }

        } finally {

            // The manager is closed on both success and failure, so no exception from an action
            // leaves the context open.
            componentManager.close();
        }
    }

    /**
     * Setup the utility to run, arguments are parsed and the utility will terminate or exit the application
     * based on the following input arguments:
     *
     *   1) Help is displayed
     *   2) Version is displayed
     *   3) Invalid arguments were passed to the utility
     *
     * @param args - the command line arguments to parse
     * @return ManageIdentitySourcesCmd the utility to execute if successful
     * @throws CLUException if there was an issue parsing arguments or while setting up the utility to execute
     */
    private static ManageIdentitySourcesCmd setupArgs(String[] args) throws CLUException {

        // Audit logging is initialized before anything else, because setupConnection writes audit
        // context values.
        CLUAuditLogFactory.init(true);

        if (args.length == 0) {
            // printUsage is given an exit code and is relied on not to return. Otherwise parsing
            // would carry on with no arguments.
            MessageUtils.printUsage(null, CLUExitCodes.REQUIRED_ARGUMENT_MISSING_ERROR);
        }

        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option hOpt = parser.addBooleanOption('h', "help");
        CmdLineParser.Option vOpt = parser.addBooleanOption('v', "version");
        CmdLineParser.Option xOpt = parser.addBooleanOption('X', "debug");
        CmdLineParser.Option sOpt = parser.addBooleanOption('S', "script-mode");
        CmdLineParser.Option aOpt = parser.addStringOption('a', "action");
        CmdLineParser.Option uOpt = parser.addStringOption('u', "user");
        CmdLineParser.Option pOpt = parser.addStringOption('p', "password");

        // Every action's options are registered on the one parser, so flags for any action parse
        // without error whatever action is chosen.
        CreateArguments.addOptions(parser);
        ListArguments.addOptions(parser);
        DeleteArguments.addOptions(parser);

        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            MessageUtils.printUsage(e.getLocalizedMessage(), CLUExitCodes.INVALID_ARGUMENT_ERROR);
        }

        if (isSet(parser, hOpt)) {
            MessageUtils.printUsage(null, CLUExitCodes.SUCCESSFUL_OPERATION);
        }

        if (isSet(parser, vOpt)) {
            System.out.format(MessageUtils.getString("version"), VERSION, COPYRIGHT);
            // ExitException ends the run without executing an action. main treats a successful
            // exit code as a normal end.
            throw new ExitException();
        }

        if (isSet(parser, xOpt)) {
            TraceLog.setRootLevel(Level.VERBOSE);
            debug = true;
        }

        // Interactive mode is the default, and only -S turns it off. This must be set before
        // setupConnection, which prompts based on it.
        interactive = !isSet(parser, sOpt);

        String actionStr = (String) parser.getOptionValue(aOpt);
        ActionType actionType = setupActionType(actionStr);
        ManageIdentitySourcesCmd cmd = new ManageIdentitySourcesCmd();
        // The login happens before the action arguments are built, so bad credentials fail before
        // any action-specific parsing.
        setupConnection(parser, uOpt, pOpt);

        Arguments o = null;

        // setupActionType only returns a valid enum value, so o is always assigned. A new enum
        // value without a case here would give a NullPointerException at o.parse().
        switch (actionType) {

            case create: o = new CreateArguments(parser, interactive); break;
            case list: o = new ListArguments(parser, interactive); break;
            case delete: o = new DeleteArguments(parser, interactive); break;
        }

        o.parse();
        cmd.setAction(actionType);
        cmd.setArguments(o);

        if (actionType == ActionType.list) {
            // When list prints only IDs, the success message is suppressed so the output holds
            // just the IDs.
            cmd.setKeepQuiet(((ListArguments) o).idListingOnly());
        }

        return cmd;
    }

    /**
     * Set the arguments for the command to execute
     *
     * @param arguments - the arguments for the command
     */
    private void setArguments(Arguments arguments) {
        this.arguments = arguments;
    }

    /**
     * Sets the keepQuiet flag based on the parameter.
     * @param keepQuiet - the flag varible to set
     */
    private void setKeepQuiet(boolean keepQuiet) {
        this.keepQuiet = keepQuiet;
    }

    /**
     * Setup the type of action for this utility. The argument can be null;
     * if the string is null, empty or not a known action, the usage is printed
     *
     * @param actionString - the action string to transform to an action type
     * @return ActionType - the action that will be executed
     */
    private static ActionType setupActionType(String actionString) {

        if (actionString == null || actionString.length() == 0) {
            // The check is done up front because valueOf throws NullPointerException on null, not
            // IllegalArgumentException.
            MessageUtils.printUsage(String.format(MessageUtils.getString("missing-args"), "action"),
                    CLUExitCodes.REQUIRED_ARGUMENT_MISSING_ERROR);
        }

        ActionType parsedActionType = null;

        try {
            // The match is case-sensitive and must be the exact enum name, so "List" is rejected.
            parsedActionType = ActionType.valueOf(actionString);
        } catch (IllegalArgumentException e) {
            MessageUtils.printUsage(String.format(MessageUtils.getString("invalid-action"), actionString),
                    CLUExitCodes.INVALID_ARGUMENT_ERROR);
        }

        return parsedActionType;
    }

    /**
     * Encapsulation method for getting the connection to the IMS server. Connection failures or credential hiccups
     * are handled by the Utility.
     *
     * @param parser - the parser for arguments passed by the user to the utility
     * @param uOpt - the user option
     * @param pOpt - the password option
     * @throws CLUException
     */
    private static void setupConnection(CmdLineParser parser, CmdLineParser.Option uOpt, CmdLineParser.Option pOpt) throws CLUException {

        String adminGuid = null;
        String adminUser = (String) parser.getOptionValue(uOpt);
        String adminPassword = (String) parser.getOptionValue(pOpt);

        // In interactive mode, values given on the command line become the defaults for the
        // prompts. In script mode, both values are required.
        if (interactive) {
            adminUser = MessageUtils.prompt("admin-name", null, adminUser, true);
            adminPassword = MessageUtils.getPassword("admin-pwd", adminPassword);

        } else if (StringUtils.isEmpty(adminUser) || StringUtils.isEmpty(adminPassword)) {

            MessageUtils.printUsage(String.format(MessageUtils.getString("missing-args"), ("--" + uOpt.longForm() + ", --" + pOpt.longForm())),
                    CLUExitCodes.REQUIRED_ARGUMENT_MISSING_ERROR);
        }

        try {
            adminGuid = ConnectionFactory.login(adminUser, adminPassword, null, "RSA_Password",
                    "ims.000000000000000000001000d0011000");

            ConnectionFactory.setActiveUser(adminGuid);

            // The client address recorded for auditing is the local host address.
            AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, InetAddress.getLocalHost().getHostAddress());
            AuditContext.setValue(AuditContext.Key.USER_DETAILS, new SimpleUserDetails(ConnectionFactory.getSessionId(adminGuid),
                    GUID.parse(adminGuid), null, null, adminUser, null, null));

        } catch (CommandException e) {
            TRACE_LOG.log(Level.ERROR, "Connection to server failed.", e);
            throw new CLUException(MessageUtils.getString("authentication-failed"), e);

        } catch (UnknownHostException e) {
            TRACE_LOG.log(Level.ERROR, "Connection to server failed with unknown host.", e);
            throw new CLUException(MessageUtils.getString("authentication-failed"), e);

        } catch (GUID.UnknownGUIDTypeException e) {
            TRACE_LOG.log(Level.ERROR, "Connection to server failed unknown guid. ", e);
            throw new CLUException(MessageUtils.getString("authentication-failed"), e);
        }
    }

    /**
     * Main entry point for the utility. The utility will attempt to exit properly based on the
     * exit codes defined in CLUExitCodes for the tools module. The process will return the return code
     * if it encounters an exception during the process.
     *
     * @param args the command line arguments that were passed
     * @throws Exception if there is an issue during the execution of the utility
     */
    public static void main(String[] args) throws Exception {

        try {
            System.setProperty("com.rsa.ims.clu.name", ManageIdentitySourcesCmd.class.getSimpleName());
            final ManageIdentitySourcesCmd cmd = setupArgs(args);
            cmd.execute();

        } catch (IllegalArgumentException e) {
            // This catch also covers the IllegalArgumentException thrown by AutoAddRootCaCert and
            // DiscoverADRootCaCert.
            terminalExceptionHandler(e, CLUExitCodes.INVALID_ARGUMENT_ERROR.ordinal());

        } catch (CLUException e) {
            terminalExceptionHandler(e, e.getReturnCode());

        } catch (ExitException e) {
            // The help and version paths end through ExitException with a success code, so they
            // exit without printing an error.
            if (e.getExitCode() != CLUExitCodes.SUCCESSFUL_OPERATION.ordinal()) {
                terminalExceptionHandler(e, e.getExitCode());
            }

        } catch (Exception e) {
            terminalExceptionHandler(e, CLUExitCodes.UNSPECIFIED_ERROR.ordinal());
        }
    }

    /**
     * Helper method to log the exception and return the appropriate return code (exit code to the operating
     * system). If this application throws an uncaught exception it will be treated like an exit condition
     * and exit gracefully. The exception will be logged to the console and trace and debug information will
     * be made available if it is set.
     *
     * @param ex   - the exception to handle
     * @param exitCode - the exit code to return to the calling operating system
     */
    private static void terminalExceptionHandler(Exception ex, int exitCode) {

        String err = ex.getLocalizedMessage();

        // Some exceptions have no message, so the class name is used to keep the error line from
        // being empty.
        if (err == null || err.length() == 0) {
            err = ex.getClass().getName();
        }

        err = String.format(MessageUtils.getString("error-msg"), err);
        System.err.println(err);
        TRACE_LOG.log(Level.FATAL, err.trim(), ex);

        if (debug) {
            CLUException.showCauses(ex.getCause());
        }

        // System.exit sets the process exit code and stops the JVM. Nothing after a
        // terminalExceptionHandler call runs.
        System.exit(exitCode);
    }

    /**
     * Returns a formatted String representing the version information for this utility
     *
     * @return String - the String representing the version of this utility
     */
    public static String version() {
        return String.format(MessageUtils.getString("version"), VERSION, "");
    }

    /**
     * Parses the command line option to determine if it has been set by the user
     *
     * @param parser - the option parser
     * @param opt    - the option to check
     * @return false if the value of the option is null, otherwise evaluates
     * the option value as a boolean
     */
    private static boolean isSet(CmdLineParser parser, CmdLineParser.Option opt) {

        Boolean isSet = (Boolean) parser.getOptionValue(opt);
        // A missing option gives null, which counts as not set.
        return (isSet != null && isSet) ? true : false;
    }
}
