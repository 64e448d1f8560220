/*
 * Removes one instance from the registry, identified by a GUID string. The string comes from the
 * constructor or from setGuid. isReadyToCallExecute reports readiness only once the string is
 * non-null. performExecute looks up the "Registry" bean, parses the string and turns each of the
 * registry's checked exceptions into the command package's own exception type. The command
 * produces no result, and reset clears the input.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

public final class DeregisterInstanceCommand extends TargetableCommand
{ 
	private static final long serialVersionUID = 2777966127629396929L;
	
	private String guid;

    public DeregisterInstanceCommand()
    {
    	// no-op
    }    
    
    public DeregisterInstanceCommand(String instance)
    {
    	guid = instance;
    }
    
    public void setGuid(String instance)
    {
    	guid = instance;
    }
    
	@Override
	protected boolean isReadyToCallExecute()
	{
		// Only null counts as not ready; an empty or malformed string still counts as ready and is
		// rejected later by GUID.parse.
		if (guid != null)
			return true;
		return false;
	}

    @Override
    public void execute() throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
            CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget)
            throws DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException, CommandException,
            SystemException
    {
        super.execute(cmdTarget);
    }

	@Override
	protected void performExecute() throws CommandException, SystemException
	{
    	// The bean is found by name and cast, so a bean of another type under that name throws
    	// ClassCastException.
    	RegistrationService registry = (RegistrationService)ComponentUtils.getBean("Registry");
    	try
    	{
    		registry.deregisterInstance(GUID.parse(guid));
    	}
    	catch (com.rsa.common.DataNotFoundException e)
    	{
    		throw new DataNotFoundException(e);
    	}
    	catch(GUID.UnknownGUIDTypeException e)
    	{
    		// A string that GUID.parse cannot read is reported as an invalid argument with code
    		// INVALID_GUID, and the parse exception is not attached as the cause.
    		throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
    	}
    	catch (com.rsa.common.InsufficientPrivilegeException e)
    	{
    		throw new InsufficientPrivilegeException(e);
    	}
	}

	@Override
	protected boolean hasReturnResult()
	{
		// The command keeps no result, so this returns false.
		return false;
	}

	@Override
	public void reset()
	{
		// After reset the command is not ready until a GUID is set again.
		guid = null;
	}

	public String getGuid()
	{
		return guid;
	}
	
	@Override
	protected byte getCmdCategory()
	{
		return 65;
	}
}
