package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.ReadOnlyInstanceRegistry;
import com.rsa.ims.registry.data.InstanceVersion;

/**
 * Executes a {@link GetInstanceVersionsCommand}: returns the product versions
 * of all instances.
 */
public class GetInstanceVersionsCommandExecutive implements TargetableCommandExecutive<GetInstanceVersionsCommand>
{
    /**
     * Injected through setRegistry, and it must be set before performExecute runs.
     */
    private ReadOnlyInstanceRegistry registry;

    public void setRegistry(ReadOnlyInstanceRegistry registry)
    {
        this.registry = registry;
    }

    public void performExecute(GetInstanceVersionsCommand cmd) throws CommandException, SystemException
    {
        try
        {
            InstanceVersion[] versions = registry.getInstanceVersions();
            // The DTO array matches the registry's result in length and order.
            InstanceVersionDTO[] dtos = new InstanceVersionDTO[versions.length];
            for (int i = 0; i < versions.length; i++)
            {
                dtos[i] = Converter.convert(versions[i]);
            }
            cmd.setInstanceVersions(dtos);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            // The privilege failure is rewrapped as the command exception type, keeping the cause.
            throw new InsufficientPrivilegeException(e);
        }
    }
}
