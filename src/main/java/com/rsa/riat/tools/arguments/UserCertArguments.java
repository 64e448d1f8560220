package com.rsa.riat.tools.arguments;

import com.rsa.riat.tools.ConfigureRIATCmd;

import jargs.gnu.CmdLineParser;

/**
 * The user certificate arguments.
 *
 */
public class UserCertArguments extends KeyStoreArguments
{
    /**
     * User name option.
     */
    private CmdLineParser.Option userIdOpt;

    /**
     * User name.
     */
    private String userId;

    /**
     * User guid.
     */
    private String userGuid;

    /**
     * Initializes a new instance of the UserCertArguments class.
     *
     * @param parser the command line parser to use
     */
    public UserCertArguments(CmdLineParser parser)
    {
        // mute certificate path requirement
        super(parser, false);
    }

    /**
     * Add command arguments.
     */
    @Override
    public void addOptions()
    {
        // Adds the id option on top of the keystore options.
        super.addOptions();
        this.userIdOpt = this.parser.addStringOption("id");
    }

    /**
     * Parse the command arguments.
     *
     * @throws IllegalArgumentException
     */
    @Override
    public void parse() throws IllegalArgumentException
    {
        super.parse();
        this.userId = (String)this.parser.getOptionValue(this.userIdOpt);
    }

    /**
     * Validate the command arguments.
     *
     * @throws IllegalArgumentException
     */
    @Override
    public void validate() throws IllegalArgumentException
    {
        // The user id is checked before the keystore validation, so a missing id is reported
        // first.
        if (this.userId == null)
        {
            throw new IllegalArgumentException(ConfigureRIATCmd.getString("required-user-name"));
        }
        super.validate(false, false);
    }

    /**
     * Set from the id option during parse.
     */
    public String getUserId()
    {
        return this.userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * @return the userGuid
     */
    public String getUserGuid()
    {
        return userGuid;
    }

    /**
     * @param userGuid the userGuid to set
     */
    public void setUserGuid(String userGuid)
    {
        this.userGuid = userGuid;
    }
}
