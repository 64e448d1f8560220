/*
 * Parses command-line options for a user-management command, fills in missing values by prompting
 * when interactive, and builds a configured ManageUsersAPI that main executes and prints.
 * setupArgs is the central path: it parses the flags and handles help, version and debug first. It
 * then reads file, config-key and default-group settings and validates the action. Unless in
 * installer mode it logs in an admin, and finally it gathers user name, password and groups
 * according to the action. The static fields interactive, debug and defaults are set during
 * setupArgs and read by the prompting, error and property helpers. Usage and error paths end the
 * JVM through System.exit.
 */
package com.rsa.security.usermanager.tools;

import com.rsa.command.CommandException;
import com.rsa.command.ConnectionFactory;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.CLUAuditLogFactory;
import com.rsa.tools.common.CLUCommandException;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.CLUPrompts;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.OptionException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public final class ManageUsersCmd {

	private static final String DEFAULT_PROPERTIES = "/ManageUsersCmd.Default.properties";

	private static final String FILENAME_PROP = "usermanager.filename";

	private static final String CONFIG_KEY_PROP = "usermanager.config.value.key";

	private static final String DEFAULT_GROUP = "usermanager.default.group";

	private static final String BUNDLE_NAME = "resources.ManageUsersCmd";

	/**
	 * Keys are looked up with a "ManageUsersCmd." prefix added by getString.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ManageUsersCmd.class);

	private static final String VERSION = "#RSA_VERSION-ims-riat-1.0.2.1#";

	/**
	 * Resolved during class initialization through getString, so RESOURCE_BUNDLE must be declared
	 * above it, since static initializers run in textual order.
	 */
	private static final String COPYRIGHT = getString("Copyright");

	/**
	 * Matched case-insensitively by validateAction; setupArgs also compares create, update and
	 * delete with equalsIgnoreCase.
	 */
	public static final String[] VALID_ACTIONS = {
		"create", "update", "delete", "list", "reload", "resync"
	};

	/**
	 * Set in setupArgs to true unless --script-mode is given; when false, prompt and getPassword
	 * print usage and exit instead of asking.
	 */
	private static boolean interactive;

	/**
	 * When true (set by -X), printError also prints the exception's cause chain.
	 */
	private static boolean debug = false;

	/**
	 * Filled by loadDefaults from the bundled properties resource; getProperty consults it only
	 * when no system property of the same name is set.
	 */
	private static Properties defaults = new Properties();

	/**
	 * Returns version string
	 * @return the version string
	 */
	public static String version() {
		return String.format(getString("version"), VERSION, ""); //$NON-NLS-1$
	}

	/**
	 * Runs setupArgs with installer false, so an admin login happens before execute.
	 */
	public static void main(String[] args) {
		try {
			ManageUsersAPI cmd = setupArgs(args, false);
			cmd.execute();
			System.out.println(cmd.getResult());
		} catch (CLUException e) {
			printError(null, e);
		} catch (CLUCommandException e) {
			// Command failures carry a message key, which is resolved through the bundle to the
			// text shown.
			printError(getString(e.getMessageKey()), e);
		} catch (Exception e) {
			printError(null, e);
		}
	}

	/**
	 * Logs the full exception and prints err. When err is null it prints the exception's localized
	 * message instead, or its toString if that is null or empty. It then exits with status 1.
	 */
	protected static void printError(String err, Exception e) {
		TRACE_LOG.log(Level.ERROR, getString("fatal-error"), e); //$NON-NLS-1$
		String msg;
		if (err == null) {
			msg = e.getLocalizedMessage();
			if (msg == null || msg.length() == 0) {
				msg = e.toString();
			}
		} else {
			msg = err;
		}
		System.out.format(getString("error-msg"), msg); //$NON-NLS-1$
		if (debug) {
			CLUException.showCauses(e.getCause());
		}
		System.exit(1);
	}

	/**
	 * A password given on the command line wins. Otherwise script mode exits with the error text
	 * for id, and interactive mode prompts, passing confirm to CLUPrompts. A null result is
	 * reported as a confirmation mismatch and exits.
	 */
	private static String getPassword(String id, boolean confirm, String currPwd) {
		String pwd = null;
		try {
			if (currPwd != null) {
				return currPwd;
			}
			if (!interactive) {
				printUsage(getString("error."+id), 1); //$NON-NLS-1$
			}
			pwd = CLUPrompts.getPassword(getString("prompt."+id), confirm); //$NON-NLS-1$
			if (pwd == null) {
				printUsage(getString("confirm-mismatch"), 1); //$NON-NLS-1$
			}
		} catch (IOException e) {
			printUsage(String.format(getString("pwd-input-error"), e), 1); //$NON-NLS-1$
		}
		return pwd;
	}

	/**
	 * Same order as getPassword: the command-line value first, then exit in script mode, then a
	 * prompt repeated until the answer is non-empty; def is passed through to CLUPrompts.prompt.
	 */
	private static String prompt(String id, String def, String current) {
		String value = ""; //$NON-NLS-1$
		try {
			if (current != null) {
				return current;
			}
			if (!interactive) {
				printUsage(getString("error."+id), 1); //$NON-NLS-1$
			}
			String prompt = getString("prompt."+id); //$NON-NLS-1$
			while (value.equals("")) //$NON-NLS-1$
			{
				value = CLUPrompts.prompt(prompt, def);
			}
		} catch (IOException e) {
			printUsage(String.format(getString("input-error"), e), 1); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * Boolean options absent from the command line yield null, which counts as unset.
	 */
	private static boolean isSet(CmdLineParser parser, Option opt) {
		Boolean isSet = (Boolean) parser.getOptionValue(opt);
		return isSet != null && isSet.booleanValue();
	}

	protected static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString("ManageUsersCmd." + key); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, e.g.
			// "!ManageUsersCmd.Usage!", instead of throwing.
			return "!ManageUsersCmd." + key + '!'; //$NON-NLS-1$
		}
	}

	private static void printUsage(String msg, int exitCode) {
		if (msg != null) {
			System.out.format(getString("error-msg"), msg); //$NON-NLS-1$
		}
		ProtectionDomain protectionDomain = ManageUsersCmd.class.getProtectionDomain();
		CodeSource codeSource = protectionDomain.getCodeSource();
		String loc = codeSource.getLocation().toExternalForm();
		// Takes the program name from the code location. For a location ending in
		// "/lib/usermgr.jar", the text between the last slash and ".jar" gives "usermgr". Without
		// ".jar", the full location string is used.
		int start = loc.lastIndexOf('/') + 1;
		int end = loc.lastIndexOf(".jar"); //$NON-NLS-1$
		if (end > 0) {
			loc = loc.substring(start, end);
		}
		System.out.format(getString("Usage"), loc); //$NON-NLS-1$
		// Never returns; prompt, getPassword and validateAction rely on this to stop after
		// reporting.
		System.exit(exitCode);
	}

	protected static ManageUsersAPI setupArgs(String[] args, boolean installer) throws CLUException {
		// Audit logging is initialized first, before any option is examined.
		CLUAuditLogFactory.init(true);
		// With no arguments at all, usage is printed and the process exits with status 1.
		if (args.length == 0) {
			printUsage(null, 1);
		}

		CmdLineParser parser = new CmdLineParser();
		Option hOpt = parser.addBooleanOption('h', "help"); //$NON-NLS-1$
		Option vOpt = parser.addBooleanOption('v', "version"); //$NON-NLS-1$
		Option xOpt = parser.addBooleanOption('X', "debug"); //$NON-NLS-1$
		Option sOpt = parser.addBooleanOption('S', "script-mode"); //$NON-NLS-1$

		Option aOpt = parser.addStringOption('a', "action"); //$NON-NLS-1$
		Option uOpt = parser.addStringOption('u', "user"); //$NON-NLS-1$
		Option pOpt = parser.addStringOption('p', "password"); //$NON-NLS-1$
		Option gOpt = parser.addStringOption('g', "groups"); //$NON-NLS-1$
		Option rOpt = parser.addStringOption('r', "remove-groups"); //$NON-NLS-1$
		Option nOpt = parser.addBooleanOption('n', "not-empty"); //$NON-NLS-1$
		Option dOpt = parser.addBooleanOption('d', "default-none"); //$NON-NLS-1$
		Option dpOpt = parser.addBooleanOption('D', "disable-password"); //$NON-NLS-1$

		try {
			parser.parse(args);
		} catch (OptionException e) {
			// An unknown or malformed option exits with the parser's message followed by usage.
			printUsage(e.getLocalizedMessage(), 1);
		}

		// Help, version and debug are handled before defaults load or login; help and version exit
		// with status 0.
		if (isSet(parser, hOpt)) {
			printUsage(null, 0);
		}
		if (isSet(parser, vOpt)) {
			System.out.format(getString("version"), VERSION, COPYRIGHT); //$NON-NLS-1$
			System.exit(0);
		}
		if (isSet(parser, xOpt)) {
			TRACE_LOG.setLevel(Level.VERBOSE);
			debug = true;
		}

		// Each setting comes from a system property first, e.g. -Dusermanager.filename=..., then
		// from the bundled defaults.
		loadDefaults();
		String filename = getProperty(FILENAME_PROP);
		String configKey = getProperty(CONFIG_KEY_PROP);
		String defaultGroup = getProperty(DEFAULT_GROUP);

		interactive = !isSet(parser, sOpt);

		// The remaining arguments are <username> [<userpassword>]
		// If not in interactive mode, require the user and may require
		// the password

		// Determine primary action
		String action = (String) parser.getOptionValue(aOpt);
		// A missing action (null) matches no entry, so it also exits with the invalid-action
		// message.
		validateAction(action);

		// If not performing installer operations, authenticate the admin account
		String adminGuid = null;
		// Installer mode skips authentication, and the command then receives a null admin GUID.
		if (!installer) {
			String adminUser = (String) parser.getOptionValue(uOpt);
			String adminPassword = (String) parser.getOptionValue(pOpt);
			adminUser = prompt("admin-name", null, adminUser); //$NON-NLS-1$
			adminPassword = getPassword("admin-pwd", false, adminPassword); //$NON-NLS-1$
			try {
				// The returned admin GUID string becomes the active user. It is also parsed for
				// the audit user details, together with its session id and the local host address.
				adminGuid = ConnectionFactory.login(adminUser, adminPassword);
				ConnectionFactory.setActiveUser(adminGuid);

				AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, InetAddress.getLocalHost().getHostAddress());
				AuditContext.setValue(AuditContext.Key.USER_DETAILS, new SimpleUserDetails(ConnectionFactory.getSessionId(adminGuid), GUID.parse(adminGuid), null, null, adminUser, null, null));
			} catch (CommandException e) {
				// Login, host lookup and GUID parse failures all surface as the same
				// authentication-failed message, with the cause kept.
				throw new CLUException(getString("authentication-failed"), e); //$NON-NLS-1$
			} catch (UnknownHostException e) {
				throw new CLUException(getString("authentication-failed"), e); //$NON-NLS-1$
			} catch (UnknownGUIDTypeException e) {
				throw new CLUException(getString("authentication-failed"), e); //$NON-NLS-1$
			}
		}

		// Determine action parameter values
		boolean notEmpty = isSet(parser, nOpt);
		String groups = (String) parser.getOptionValue(gOpt);
		String removeGroups = (String) parser.getOptionValue(rOpt);

		// If update, create, or delete need to prompt for username
		// and may need to prompt for password
		String username = null;
		String password = null;
		boolean passwordDisabled = isSet(parser, dpOpt);
		// Positional arguments after the options are the target user name and an optional
		// password; any beyond two are ignored.
		String[] otherArgs = parser.getRemainingArgs();
		if (otherArgs.length >= 1) {
			username = otherArgs[0];
			if (otherArgs.length > 1) {
				password = otherArgs[1];
			}
		}
		if ("create".equalsIgnoreCase(action)) { //$NON-NLS-1$
			username = prompt("user-name", null, username); //$NON-NLS-1$
			if (!passwordDisabled) {
				password = getPassword("user-pwd", true, password); //$NON-NLS-1$
			}
			// Create assigns the configured default group unless groups were given or -d was set.
			if (groups == null) {
				if (!isSet(parser, dOpt)) {
					// If no groups were identified and not using
					// the "no default groups" switch,
					// assign to default group
					groups = defaultGroup;
				}
			}
		} else if ("update".equalsIgnoreCase(action)) { //$NON-NLS-1$
			username = prompt("user-name", null, username); //$NON-NLS-1$
			// In update mode, the password is only asked for when it is
			// not disabled and neither groups nor removeGroups are set.
			if (!passwordDisabled) {
				// Update prompts for a password only for a pure password change; any group change
				// or -D leaves the password as given on the command line, possibly null.
				if (groups == null && removeGroups == null) {
					password = getPassword("user-pwd", true, password); //$NON-NLS-1$
				}
			}
		} else if ("delete".equalsIgnoreCase(action)) { //$NON-NLS-1$
			// Delete needs only the name; list, reload and resync take no user prompts.
			username = prompt("user-name", null, username); //$NON-NLS-1$
		}

		// Create the command
		ManageUsersAPI cmd;
		if (installer) {
			cmd = new ManageUsersAPI(action, filename, configKey, null, true);
		} else {
			cmd = new ManageUsersAPI(action, filename, configKey, adminGuid, false);
		}

		// Default group check - if the groups are equal to the default group
		// then notEmpty should be set to true
		if (defaultGroup.equals(groups)) {
			// Overrides -n: groups equal to the default group force notEmpty on, and no groups
			// force it off. For example, create without -g or -d ends with the default group and
			// notEmpty true.
			notEmpty = true;
		} else if (groups == null) {
			// If the groups aren't set at all, ensure not empty is false
			notEmpty = false;
		}

		// Set the parameters
		cmd.setUserName(username);
		// The password may still be null here, e.g. for update with -g, or when -D is set.
		cmd.setUserPassword(password);
		cmd.setUserGroups(groups);
		cmd.setRemoveUserGroups(removeGroups);
		cmd.setGroupNotEmpty(notEmpty);
		cmd.setUserPasswordDisabled(passwordDisabled);

		return cmd;
	}

	private static void loadDefaults() {
		// Loaded from the classpath root; read errors are ignored, leaving defaults empty so
		// getProperty returns null for unset system properties.
		InputStream is = ManageUsersCmd.class.getResourceAsStream(DEFAULT_PROPERTIES);
		try {
			defaults.load(is);
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static String getProperty(String prop) {
		String val = System.getProperty(prop);
		if (val == null) {
			return defaults.getProperty(prop);
		} else {
			return val;
		}
	}

	private static void validateAction(String action) {
		// Case-insensitive, so "CREATE" passes; the action keeps its original casing when handed
		// to ManageUsersAPI.
		for (String valid : ManageUsersCmd.VALID_ACTIONS) {
			if (valid.equalsIgnoreCase(action)) {
				return;
			}
		}
		printUsage(String.format(getString("invalid-action"), action), 1); //$NON-NLS-1$
	}

}
