package com.rsa.command;

/**
 * Thrown when the command server mask rejects the category of a command; the
 * command should then be executed at the primary instance.
 *
 */
public class CommandRejectedException extends CommandException
{		
    private static final long serialVersionUID = 1938288635666966582L;

    /**
     * Public no-argument form kept for serialization.
     */
    public CommandRejectedException()
	{
		// for serialization
	}
	
	/**
	 * The command name and primary instance become the message parameters, so the caller can tell
	 * where to resend.
	 */
	public CommandRejectedException(String cmdName,  String primaryInstance)
	{
		super("Command is rejected, try execute this command at primary instance",
		        "CMD_REJECTED",
		        new String[]{cmdName, primaryInstance});

	}
}
