/*
 * Command-line entry point that picks one configuration action from the arguments, parses that
 * action's options together with the shared options, and then runs the action's steps. main calls
 * setupArgs, which reads the action value from the raw arguments and builds its CommandArguments.
 * execute then loads a Spring context named after the action and runs every Action bean in order
 * with those arguments. Static fields hold the silent, debug, interactive and logging-action
 * settings that the print and log helpers share. Help, version and usage paths end by throwing
 * ExitException, and main maps each exception to a process exit code.
 */
package com.rsa.riat.tools;

import com.rsa.ims.components.spring.SimpleApplicationLoader;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.tools.arguments.CommandArguments;
import com.rsa.riat.tools.arguments.CreateInstancePackageArguments;
import com.rsa.riat.tools.arguments.DBConfigurationArguments;
import com.rsa.riat.tools.arguments.DiscoverIdentitySourceArguments;
import com.rsa.riat.tools.arguments.GeneratePackageAruguments;
import com.rsa.riat.tools.arguments.InstallArguments;
import com.rsa.riat.tools.arguments.SSLConfigurationArguments;
import com.rsa.riat.tools.arguments.STSConfigurationArguments;
import com.rsa.riat.tools.arguments.UninstallArguments;
import com.rsa.riat.tools.arguments.UserCertArguments;
import com.rsa.tools.common.CLUAuditLogFactory;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.Action;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.ExitException;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.IllegalOptionValueException;
import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.UnknownOptionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.core.OrderComparator;

public class ConfigureRIATCmd {

	private static final String BUNDLE_NAME = "resources.ConfigureRIATCmd";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	public static final String VERSION = "#RSA_VERSION-ims-riat-1.0.2.1#";

	/**
	 * This must stay below RESOURCE_BUNDLE: static fields initialize in source order, and
	 * getString reads the bundle.
	 */
	private static final String COPYRIGHT = getString("Copyright");

	public static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ConfigureRIATCmd.class);
	
	/**
	 * The action constants are matched case-insensitively in setupArgs. The action text, as typed,
	 * also forms the Spring context file name in execute and the "Usage-" key in printActionUsage.
	 */
	public static final String INSTALL = "install";

	public static final String UNINSTALL = "uninstall";

	public static final String CONFIGURE_SSL = "configure-ssl";

	public static final String CONFIGURE_STS = "configure-sts";

	public static final String DISCOVER_IS = "discover-is";

	public static final String USER_CERT = "user-cert";

	public static final String CONFIGURE_DB = "configure-db";
	
	public static final String CREATE_INSTANCE_PACKAGE = "create-instance-pkg";

	public static final String GENERATE_NODE_PKG = "generate-node-pkg";
	
	private static boolean debug;
	
	private static boolean silent;
	
	/**
	 * True unless -S/--script-mode is given; it is set only in processDefaultArguments.
	 */
	private static boolean interactive; // opposite of script mode
	
	/**
	 * setupArgs sets this to the raw action value. actionLog then writes through a trace logger
	 * named after it; while it is null, actionLog logs to TRACE_LOG at FATAL whatever level is
	 * asked for.
	 */
	private static String loggingAction = null;

	private String action;

	private Arguments arguments;

	public void setAction(String action) {
		this.action = action;
	}

	public void setArguments(CommandArguments arguments) {
		this.arguments = arguments;
	}
	
	public static void setSilent(boolean silent) {
		ConfigureRIATCmd.silent = silent;
	}
	
	/**
	 * This sets both the root level and this class's logger, so isVerbose follows the last level
	 * passed here.
	 */
	public static void setDebug(boolean debug, Level level) {
		ConfigureRIATCmd.debug = debug;
		TraceLog.setRootLevel(level);
		TRACE_LOG.setLevel(level);
	}

	public void execute() throws Exception {
		// Arguments are validated before any Spring context is loaded, so bad input fails without
		// starting components.
		arguments.validate();
		SimpleApplicationLoader loader = new SimpleApplicationLoader();
		// For example, the action "install" loads applicationContext-install.xml.
		loader.setPaths(new String[] { "applicationContext-" + action + ".xml" });

		SpringComponentManagerImpl componentManager = new SpringComponentManagerImpl();
		componentManager.setBeanFactory(loader.useBeanFactory(null));
		componentManager.setRegister(true);
		componentManager.initialize();
		
		try {
			@SuppressWarnings("unchecked")
			Map<String, Action> beans = componentManager.getBeanFactory().getBeansOfType(Action.class, false, false);
			List<Action> actions = new ArrayList<Action>();
			actions.addAll(beans.values());
			// OrderComparator runs beans with lower order values first; beans without an order go
			// after ordered ones.
			Collections.sort(actions, new OrderComparator());

			printMsg("execute-msg", action);

			// Every action shares the same arguments object. If one action throws, the remaining
			// actions are skipped and no success message is printed.
			for (Action act : actions) {
				act.setArguments(arguments);
				act.execute();
			}

			printMsg("success-msg", action);
		} finally {
			// The component manager is closed even when validation passes but an action fails.
			componentManager.close();
		}
	}

	public static String version() {
		return format("version", VERSION, "");
	}

	public static String format(String key, Object... args) {
		// A missing key gives the "!ConfigureRIATCmd.key!" marker, which is then used as the
		// format string.
		return String.format(getString(key), args);
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString("ConfigureRIATCmd." + key);
		} catch (MissingResourceException e) {
			return "!ConfigureRIATCmd." + key + '!';
		}
	}

	public static void actionLog(Level level, String msg) {
		actionLog(level, msg, null);
	}
	
	public static void actionLog(Level level, String msg, Throwable error) {
		if (loggingAction != null) {
			// msg is trimmed, so it must not be null.
			TraceLog.getTraceLogger(loggingAction).log(level, msg.trim(), error);
		} else {
			TRACE_LOG.log(Level.FATAL, msg.trim(), error);
		}
	}
	
	public static boolean isSilent() {
		return silent;
	}

	public static boolean isVerbose() {
		return TRACE_LOG.isEnabled(Level.VERBOSE);
	}

	/**
	 * The message is always logged at INFO; silent mode only suppresses the console output.
	 */
	public static void printMsg(String key, Object... args) {
		String msg = format(key, args); 
		if(!silent) {
			System.out.println(msg);
		}
		actionLog(Level.INFO, msg);
	}

	public static void printWarn(String key, Object... args) {
		String msg = format(key, args); 
		if(!silent) {
			System.err.println(msg);
		}
		actionLog(Level.WARN, msg);
	}
	
	public static void printActionUsage(String action, CLUExitCodes exitCode) {
		// The bundle text is used as a format string with no arguments, so it needs no
		// placeholders other than %n or %%. This method never returns normally.
		System.err.format(getString("Usage-" + action));
		throw new ExitException(exitCode);
	}
	
	public static void printUsage(String msg, CLUExitCodes exitCode) {
		System.err.format(getString("Usage"));
		throw new ExitException(msg, null, exitCode);
	}

	private static boolean isSet(CmdLineParser parser, Option opt) {
		// An option that was not given reads as FALSE rather than null.
		Boolean isSet = (Boolean) parser.getOptionValue(opt, Boolean.FALSE);
		return isSet.booleanValue();
	}
	
	public static final ConfigureRIATCmd setupArgs(String[] args) throws IllegalArgumentException {
		CLUAuditLogFactory.init(true);
		CommandArguments arguments = null;
		CmdLineParser parser = new CmdLineParser();
		// The action is read from the raw arguments before parsing, because the set of options to
		// register depends on it.
		String action = getAction(args);
		loggingAction = action;
		if (INSTALL.equalsIgnoreCase(action)) {
			arguments = new InstallArguments(parser);
		} else if (UNINSTALL.equalsIgnoreCase(action)) {
			arguments = new UninstallArguments(parser);
		} else if (CONFIGURE_SSL.equalsIgnoreCase(action)) {
			arguments = new SSLConfigurationArguments(parser);
		} else if (CONFIGURE_STS.equalsIgnoreCase(action)) {
			arguments = new STSConfigurationArguments(parser);
		} else if (USER_CERT.equalsIgnoreCase(action)) {
			arguments = new UserCertArguments(parser);
		} else if (DISCOVER_IS.equalsIgnoreCase(action)) {
			arguments = new DiscoverIdentitySourceArguments(parser);
		} else if (CONFIGURE_DB.equalsIgnoreCase(action)) {
			arguments = new DBConfigurationArguments(parser);
		} else if (CREATE_INSTANCE_PACKAGE.equalsIgnoreCase(action)) {
			arguments = new CreateInstancePackageArguments(parser);
		} else if (GENERATE_NODE_PKG.equalsIgnoreCase(action)) {
			arguments = new GeneratePackageAruguments(parser);
		} else if (action != null) {
			printUsage(getString("invalid-action"), CLUExitCodes.INVALID_ARGUMENT_ERROR);
		}

		// Action-specific options are added before the shared ones, and both go on the same parser
		// for its single parse call.
		if (arguments != null) {
			arguments.addOptions();
		}
		processDefaultArguments(action, parser,args);
		if (arguments == null) {
			// This is reached only when no action was given and neither -h nor -v ended the run
			// first.
			printUsage(getString("no-action"), CLUExitCodes.REQUIRED_ARGUMENT_MISSING_ERROR);
		} else {
			arguments.parse();
		}
		ConfigureRIATCmd cmd =  new ConfigureRIATCmd();
		cmd.setAction(action);
		cmd.setArguments(arguments);
		return cmd;
	}

	public static final void processDefaultArguments(String action, CmdLineParser parser, String[] args) {
		Option helpOpt = parser.addBooleanOption('h', "help");
		Option versionOpt = parser.addBooleanOption('v', "version");
		Option debugOpt = parser.addBooleanOption('X', "debug");
		Option scriptOpt = parser.addBooleanOption('S', "script-mode");

		Option silentOpt = parser.addBooleanOption('s', "silent");
		Option verboseOpt = parser.addBooleanOption("verbose");
		
		// -a is registered only so that the parser accepts it; its value is taken from getAction.
		parser.addStringOption('a', "action");
		try {
			parser.parse(args);
		} catch (IllegalOptionValueException e) {
			throw new IllegalArgumentException(e.getLocalizedMessage());
		} catch (UnknownOptionException e) {
			throw new IllegalArgumentException(e.getLocalizedMessage());
		}

		String[] remainingArgs = parser.getRemainingArgs();
		if (remainingArgs != null && remainingArgs.length > 0) {
			// For example, stray tokens "foo bar" are reported as "[foo, bar]".
			throw new IllegalArgumentException(format("invalid-arguments", Arrays.asList(remainingArgs)));
		}
		// Help is checked before version, so -h -v prints usage. Both exit with the success code
		// through ExitException.
		if (isSet(parser,helpOpt)) {
			if (action == null) {
				printUsage("", CLUExitCodes.SUCCESSFUL_OPERATION);
			} else {
				printActionUsage(action, CLUExitCodes.SUCCESSFUL_OPERATION);
			}
		}

		if (isSet(parser, versionOpt)) {
			System.out.format(getString("version"), VERSION, COPYRIGHT);
			throw new ExitException(CLUExitCodes.SUCCESSFUL_OPERATION);
		}
		
		if (isSet(parser, silentOpt)) {
			setSilent(true);
		}

		if (isSet(parser, debugOpt)) {
			setDebug(true, Level.INFO);
		}
		// Verbose is applied after debug, so when both are given the VERBOSE level wins.
		if (isSet(parser, verboseOpt)) {
			setDebug(true, Level.VERBOSE);
		}
		interactive = !isSet(parser, scriptOpt);
	}

	private static String getAction(String[] args) {
		if(args == null) {
			return null;
		}
		// Only the first -a or --action token is used, and only with its value as the next
		// separate token. For example, {"-a","install"} gives "install", while {"-a","-s"} or a
		// trailing "-a" gives null.
		for (int i = 0; i < args.length; i++) {
			if ("-a".equals(args[i]) || "--action".equals(args[i])) {
				if (i < args.length - 1) {
					String action = args[i + 1];
					return action.startsWith("-") ? null : action;
				}
				break;
			}	
		}
		return null;
	}
	
	public static boolean isInteractive() {
		return interactive;
	}
	
	public static void main(String[] args) {
		try {
			ConfigureRIATCmd cmd = setupArgs(args);
			cmd.execute();
		} catch (IllegalArgumentException e) {
			// The enum ordinal is used as the exit code here.
			terminalExceptionHandler(e, CLUExitCodes.INVALID_ARGUMENT_ERROR.ordinal());
		}catch (CLUException e) {
			terminalExceptionHandler(e, e.getReturnCode());
		} catch (ExitException e) {
			// An ExitException with the success code, as from help or version, returns without
			// calling System.exit.
			if (e.getExitCode() !=CLUExitCodes.SUCCESSFUL_OPERATION.ordinal()) {
				terminalExceptionHandler(e, e.getExitCode());
			}
		} catch (Exception e) {
			terminalExceptionHandler(e, CLUExitCodes.UNSPECIFIED_ERROR.ordinal());
		}  
	}

	private static void terminalExceptionHandler(Exception ex, int exitCode) {
		// If the exception has no message, its class name is reported instead.
		String err = ex.getLocalizedMessage();
		if(err == null || err.length() == 0) {
			err = ex.getClass().getName();
		}
		err = format("error-msg", err);
		System.err.println(err);
		actionLog(Level.FATAL, err, ex);
		if(debug) {
			// Only the cause chain is shown, and only after debug has been enabled by -X or
			// --verbose.
			CLUException.showCauses(ex.getCause());
		}
		System.exit(exitCode);
	}

}
