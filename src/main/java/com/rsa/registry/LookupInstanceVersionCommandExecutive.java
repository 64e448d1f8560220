package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.ReadOnlyInstanceRegistry;

/**
 * Executes a {@link LookupInstanceVersionCommand}: returns the product version
 * of one instance.
 */
public class LookupInstanceVersionCommandExecutive implements TargetableCommandExecutive<LookupInstanceVersionCommand>
{
    /**
     * Injected through setRegistry, and it must be set before performExecute runs.
     */
    private ReadOnlyInstanceRegistry registry;

    public void setRegistry(ReadOnlyInstanceRegistry registry)
    {
        this.registry = registry;
    }

    public void performExecute(LookupInstanceVersionCommand cmd) throws CommandException, SystemException
    {
        try
        {
            // The GUID is parsed first, then looked up, and the result converted; a failure at any
            // step skips the later ones.
            cmd.setInstanceVersion(Converter.convert(registry.lookupInstanceVersion(GUID.parse(cmd.getInstanceGuid()))));
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            // The parse exception is not passed on. Callers get only the fixed message and the
            // INVALID_GUID key.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            // Library exceptions are rewrapped one to one as the command exception types.
            throw new InvalidArgumentException(e);
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
    }
}
