/*
 * Command-line entry point that parses the options, obtains the master password, builds a
 * ResetAdminPasswordCmd and runs it, then turns the outcome into console messages and an exit
 * status. The master password comes from -m/--master-pwd or, in interactive mode, from a prompt.
 * setupArgs must run before execute: it sets the static debug and interactive flags and gives the
 * command its server access info and validated arguments. Policy and unknown-user failures print a
 * localized message and exit with status 1, as do other errors. An ExitException carrying the
 * success code returns quietly.
 */
package com.rsa.ims.admin.tools;

import com.rsa.ims.admin.tools.arguments.ResetPasswordArguments;
import com.rsa.ims.admin.tools.exception.PasswordPolicyNotSatisfiedException;
import com.rsa.ims.admin.tools.exception.UserNameNotFoundException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.tools.common.CLUAuditLogFactory;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.ExitException;

import jargs.gnu.CmdLineParser;

import org.apache.commons.lang.StringUtils;

public class ResetAdminPasswordCLU {

    
    private static final String VERSION = "#RSA_VERSION-ims-riat-1.0.2.1#";
    private static final String COPYRIGHT;
    
    private static final TraceLog TRACE_LOG;
    private static final String MASTER_PWD = "master-pwd";

    private static boolean debug = false;
    private static boolean interactive;
    
    static {
        MessageUtils.init("ResetAdminPasswordCLU");
        COPYRIGHT = MessageUtils.getString("Copyright");
        TRACE_LOG = TraceLog.getTraceLogger(ResetAdminPasswordCLU.class);
    }

    public static String version() {
        return "Reset Administrator Password " + VERSION;
    }



    
	public static void main(String[] args) throws Exception {
		
        try {

            System.setProperty("com.rsa.ims.clu.name", "ResetAdminPasswordCLU");

            ResetAdminPasswordCmd cmd = setupArgs(args);
            cmd.execute();
            System.out.println(MessageUtils.getString("reset-success"));

        } catch (PasswordPolicyNotSatisfiedException ppne) {

            // The exception carries a message key and its parameters; the text looked up for the
            // key is used as the format string, so its placeholders must match those parameters.
            String msg = MessageUtils.getString(ppne.getMessageKey());
            System.out.format(msg, ppne.getMessageParams());
            System.exit(1);

        } catch (UserNameNotFoundException unfe) {

            System.out.format(MessageUtils.getString("user-name-not-found"), unfe.getUsername());
            System.exit(1);

        } catch (Exception e) {

            // Help and version end through an ExitException with a success code: quietly.
            if (e instanceof ExitException
                    && ((ExitException) e).getExitCode() == CLUExitCodes.SUCCESSFUL_OPERATION.ordinal()) {
                return;
            }

            TRACE_LOG.log(Level.ERROR, MessageUtils.getString("fatal-error"), e);
            
            // Falls back to toString when the localized message is null or empty, so the printed
            // error is never blank.
            String err = e.getLocalizedMessage();
            if ((err == null) || (err.length() == 0)) {
                err = e.toString();
            }
            
            System.out.format(MessageUtils.getString("error-msg"), err);
            
            // Causes are printed only when -X/--debug was given, because setupArgs sets this flag.
            if(debug) CLUException.showCauses(e.getCause());

            System.exit(1);
        }
		
	}

	protected static final ResetAdminPasswordCmd setupArgs(String[] args) throws Exception {
	    
        CLUAuditLogFactory.init(true);

        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option hOpt = parser.addBooleanOption('h', "help");
        CmdLineParser.Option vOpt = parser.addBooleanOption('v', "version");
        CmdLineParser.Option xOpt = parser.addBooleanOption('X', "debug");
        CmdLineParser.Option sOpt = parser.addBooleanOption('S', "script-mode");
        CmdLineParser.Option mOpt = parser.addStringOption('m', MASTER_PWD);
        
        ResetPasswordArguments.addOptions(parser);

        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            // A malformed command line reports the parser's message together with the
            // invalid-argument exit code.
            MessageUtils.printUsage(e.getLocalizedMessage(), CLUExitCodes.INVALID_ARGUMENT_ERROR);
        }

        // Help is checked first, before version and debug.
        if (isSet(parser, hOpt)) {
            MessageUtils.printUsage(null, CLUExitCodes.SUCCESSFUL_OPERATION);
        }
        if (isSet(parser, vOpt)) {
            System.out.format(MessageUtils.getString("version"), VERSION, COPYRIGHT);
            throw new ExitException();
        }
        if (isSet(parser, xOpt)) {
            TraceLog.setRootLevel(Level.VERBOSE);
            debug = true;
        }
               
        // Without -S/--script-mode the tool may prompt for missing values; the same flag is also
        // handed to ResetPasswordArguments.
        interactive = ! isSet(parser, sOpt);
        
        String masterPassword = (String) parser.getOptionValue(mOpt);
        // When no -m value is given, script mode treats it as a missing required argument;
        // otherwise the user is prompted.
        if (StringUtils.isEmpty(masterPassword)) {
            if(!interactive) {
                MessageUtils.printUsage(String.format(MessageUtils.getString("missing-args"), mOpt.longForm()), CLUExitCodes.REQUIRED_ARGUMENT_MISSING_ERROR);
            }

            masterPassword = MessageUtils.getPassword(MASTER_PWD, masterPassword);
            // Keeps prompting until the master password is non-empty; an empty answer just repeats
            // the prompt.
            while(StringUtils.isEmpty(masterPassword)) {
                masterPassword = MessageUtils.getPassword(MASTER_PWD, null);
            }
        }

        ServerAccessInfo serverAccessInfo = new ServerAccessInfo(masterPassword.toCharArray());

        // The tool-specific options were registered on this same parser earlier, so they are read
        // from it here and validated before the command is built.
        Arguments arguments = new ResetPasswordArguments(parser, interactive);
        arguments.parse();
        arguments.validate();

        ResetAdminPasswordCmd cmd = new ResetAdminPasswordCmd();
        cmd.setServerAccessInfo(serverAccessInfo);
        cmd.setArguments(arguments);

        return cmd;

    }
	
    /**
     * getOptionValue returns null for a boolean option that was not given, so null counts as
     * false.
     */
    private static boolean isSet(CmdLineParser parser, CmdLineParser.Option opt) {
        Boolean isSet = (Boolean) parser.getOptionValue(opt);
        return isSet != null && isSet;
    }


}
