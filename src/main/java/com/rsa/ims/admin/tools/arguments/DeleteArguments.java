package com.rsa.ims.admin.tools.arguments;

import com.rsa.admin.idsrc.action.ArgumentsBase;
import com.rsa.common.GUID;
import com.rsa.tools.common.MessageUtils;

import jargs.gnu.CmdLineParser;

/**
 * Arguments for deleting an identity source, identified by its GUID.
 */
public class DeleteArguments extends ArgumentsBase
{
    private static final String GUID_ARG = "guid";

    private static CmdLineParser.Option guidOpt;

    private String guid;

    /**
     *
     * @param parser
     *            The command line parser.
     * @param interactive
     *            true if the user will be prompted for arguments.
     */
    public DeleteArguments(CmdLineParser parser, boolean interactive)
    {
        super(parser, interactive);
    }

    /**
     * Gets the value of the arguments.
     */
    @Override
    public void parse() throws IllegalArgumentException
    {
        // A value given with -g is kept as the default offered by the interactive prompt.
        guid = (String) getParser().getOptionValue(guidOpt);

        if (isInteractive())
        {
            prompt();
        }
    }

    @Override
    protected void prompt()
    {
        // The prompt shows the current GUID from the command line as its default.
        guid = MessageUtils.prompt(GUID_ARG, null, getGuid(), true);
    }

    /**
     * Checks the required arguments values.
     *
     * @throws IllegalArgumentException
     *             if arguments are invalid.
     */
    @Override
    public void validate() throws IllegalArgumentException
    {
        try
        {
            // Only GUID.UnknownGUIDTypeException becomes the "invalid-id" message; anything else
            // GUID.parse throws propagates unchanged.
            GUID.parse(guid);
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            throw new IllegalArgumentException(MessageUtils.getString("invalid-id"));
        }
    }

    /**
     * The option is static, so the last parser passed here is the one parse() reads from.
     */
    public static void addOptions(CmdLineParser parser)
    {
        guidOpt = parser.addStringOption('g', GUID_ARG);
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }
}
