package com.rsa.ims.admin.tools.arguments;

import com.rsa.admin.idsrc.action.ArgumentsBase;
import com.rsa.tools.common.MessageUtils;

import jargs.gnu.CmdLineParser;

import org.apache.commons.lang.StringUtils;

/**
 * Arguments of the administrator password reset: the login name of the
 * administrator and the new password, prompted for when not given in
 * interactive mode.
 */
public class ResetPasswordArguments extends ArgumentsBase
{
    /**
     * addOptions must run on the parser before parse, because parse reads the option handles it
     * stores in the static fields below.
     */
    private static final String USER_NAME_ARG = "user-name";
    private static final String PASSWORD_ARG = "password";

    /**
     * These handles are static, so they are shared by every instance and the last addOptions call
     * decides which parser they belong to.
     */
    private static CmdLineParser.Option userNameOpt;
    private static CmdLineParser.Option passwordOpt;

    private String username;
    private String password;

    public ResetPasswordArguments(CmdLineParser parser, boolean interactive)
    {
        super(parser, interactive);
    }

    public static void addOptions(CmdLineParser parser)
    {
        userNameOpt = parser.addStringOption('u', USER_NAME_ARG);
        passwordOpt = parser.addStringOption('p', PASSWORD_ARG);
    }

    @Override
    public void parse() throws IllegalArgumentException
    {
        // An option that was not given leaves its field null.
        username = (String) getParser().getOptionValue(userNameOpt);
        password = (String) getParser().getOptionValue(passwordOpt);
        if (isInteractive())
        {
            // Prompting comes after the options are read, so the parsed values can be handed to
            // the prompts.
            prompt();
        }
    }

    @Override
    protected void prompt()
    {
        username = MessageUtils.prompt(USER_NAME_ARG, null, username, true);
        password = MessageUtils.getPassword(PASSWORD_ARG, password);
    }

    @Override
    public void validate() throws IllegalArgumentException
    {
        // The user name is checked first, so only the first missing value is reported, named by
        // its long option, e.g. "--user-name".
        if (StringUtils.isEmpty(username))
        {
            throw new IllegalArgumentException(String.format(MessageUtils.getString("missing-args"), "--"
                    + USER_NAME_ARG));
        }
        if (StringUtils.isEmpty(password))
        {
            throw new IllegalArgumentException(String.format(MessageUtils.getString("missing-args"), "--"
                    + PASSWORD_ARG));
        }
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }
}
