package com.rsa.authmgr.internal.admin.acemigrate;

import com.rsa.authmgr.admin.acemigrate.AceMigrationException;
import com.rsa.authmgr.admin.acemigrate.data.AceMigrationInfoDTO;
import com.rsa.authmgr.admin.acemigrate.data.AceMigrationParamDTO;
import com.rsa.authmgr.internal.admin.acemigrate.impl.AceMigrationBatchJobRunner;
import com.rsa.command.CommandException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * The AceMigrate component is responsible for performing the Ace Data Migration
 * to the Ace Authentication Engine.
 */
public interface AceMigration
{
    
    /**
     * The name with which this bean is registered.
     */
    public static final String BEAN_NAME = "AceMigration";

    /**
     * Performs the ACE Migration operation
     * 
     * @param param
     *            an AceMigrationParamDTO object representing the Migration parameters
     * 
     * @returns an AceMigrationInfoDTO object with the status results of the migration
     * 
     * @throws AceMigrationException
     * @throws CommandException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public AceMigrationInfoDTO performMigration(AceMigrationParamDTO param)
            throws AceMigrationException, DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException,
            CommandException;

    /**
     * Performs the ACE Migration operation
     * 
     * @returns an AceMigrationInfoDTO object with the status results of the migration
     * 
     * @throws AceMigrationException
     * @throws CommandException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public AceMigrationInfoDTO performMigration(AceMigrationBatchJobRunner runner)
            throws AceMigrationException, DataNotFoundException,
            InvalidArgumentException, CommandException;


}
