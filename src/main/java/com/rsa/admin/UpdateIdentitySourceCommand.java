/*
 * Updates a stored identity source from an IdentitySourceDTO. isReadyToCallExecute accepts the DTO
 * only when an external source names its slot and any flagged connection info is present.
 * Executive converts the DTO to a business IdentitySource and looks up the stored copy by GUID.
 * For external sources it then either moves the source to a new LDAP slot or updates its read-only
 * setting, and optionally pushes, or tests and pushes, connection info to the slot. It saves the
 * result last, and each lower-layer exception is rethrown as its command-layer counterpart.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;

import org.apache.commons.lang.StringUtils;

/**
 * Command that updates an existing identity source
 *
 *
 */
public final class UpdateIdentitySourceCommand extends TargetableCommand
{
    private static final long serialVersionUID = -4110259845929888462L;

    /**
     * Null until setIdentitySource is called and again after reset; isReadyToCallExecute returns
     * false while it is null.
     */
    private IdentitySourceDTO identitySource = null;
    /**
     * Read only when the source is external and its DTO flags connection info as included; it then
     * picks updateConnectionInfoTestConnection over updateConnectionInfo. reset leaves it
     * unchanged.
     */
    private boolean isConnectionTestRequired;

    //
    // Override the execute() methods ONLY to provide more accurate and chaining exceptions to the client.
    //
    public void execute()
        throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            DuplicateDataException,
            CommandException,
            SystemException
    {
        // Adds nothing to the superclass call; only the throws clause differs.
        super.execute();
    }

    public void execute( CommandTarget cmdTarget )
        throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            DuplicateDataException,
            CommandException,
            SystemException
    {
        super.execute( cmdTarget );
    }

    protected void performExecute()
        throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            DuplicateDataException,
            CommandException,
            SystemException
    {
        // The work lives in the static nested Executive, which reads the command only through its
        // getters.
        Executive.performExecute( this );
    }

    protected boolean isReadyToCallExecute()
    {
        // The null check runs first, so hasConnectionInfoIncludedCorrectly can dereference
        // identitySource without a guard.
        return identitySource != null && hasConnectionInfoIncludedCorrectly();
    }

    /**
     * @return true if the connection info flags are set correctly
     */
    private boolean hasConnectionInfoIncludedCorrectly()
    {
        // an external identity source must name its slot
        if( StringUtils.isBlank( identitySource.getSlotName() ) && !identitySource.isInternal() )
            return false;
        // An internal source with a blank slot name gets past the first check and reaches this
        // one. Example: an external source with slot "ldap1", the included flag set and null
        // connection infos returns false at the next line.
        if( !identitySource.isConnectionInfoIncluded() )
            return true;

        return identitySource.getConnectionInfos() != null;
    }

    protected boolean hasReturnResult()
    {
        // The update produces no value for the caller.
        return false;
    }

    public void reset()
    {
        // Only the DTO is cleared, so a reused command keeps its previous connection-test flag.
        this.identitySource = null;
    }

    public IdentitySourceDTO getIdentitySource()
    {
        return identitySource;
    }

    public void setIdentitySource( IdentitySourceDTO identitySource )
    {
        this.identitySource = identitySource;
    }

    public boolean isConnectionTestRequired()
    {
        return isConnectionTestRequired;
    }

    public void setConnectionTestRequired( boolean isConnectionTestRequired )
    {
        this.isConnectionTestRequired = isConnectionTestRequired;
    }

    private static final class Executive
    {
        public static void performExecute( UpdateIdentitySourceCommand cmd )
            throws CommandException,
                SystemException
        {
            IdentitySourceAdministration identitySourceAdmin =
                    (IdentitySourceAdministration)ComponentUtils.getBean( "IdentitySourceAdministration" );
            IdentitySource bizIdentitySource = null;

            try
            {
                // A GUID of unknown type in the DTO fails here, before any lookup, and becomes an
                // InvalidArgumentException keyed INVALID_GUID.
                bizIdentitySource = com.rsa.admin.Converter.convert( cmd.getIdentitySource() );
            }
            catch( GUID.UnknownGUIDTypeException e )
            {
                throw new InvalidArgumentException( "Invalid identity source guid.", "INVALID_GUID" );
            }

            try
            {
                // The stored copy supplies the pool names to carry over and the slot name to
                // compare against. If no source has this GUID, the lookup's DataNotFoundException
                // becomes the command-layer one below.
                IdentitySource oldBizIdentitySource = identitySourceAdmin.lookup( bizIdentitySource.getGuid() );

                performPreUpdateSteps( cmd.isConnectionTestRequired(), cmd.getIdentitySource(),
                        oldBizIdentitySource, bizIdentitySource );

                // Runs only after every pre-update step returns normally, so a failed slot move or
                // connection test leaves the stored identity source unsaved.
                identitySourceAdmin.update( bizIdentitySource );
            }
            catch( com.rsa.common.InsufficientPrivilegeException ipe )
            {
                throw new InsufficientPrivilegeException( ipe );
            }
            catch( com.rsa.common.DataNotFoundException de )
            {
                throw new DataNotFoundException( de );
            }
            catch( com.rsa.common.DuplicateDataException e )
            {
                throw new DuplicateDataException( e );
            }
            catch( com.rsa.common.InvalidArgumentException e )
            {
                throw new InvalidArgumentException( e );
            }
            catch( GUID.UnknownGUIDTypeException e )
            {
                throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
            }
            catch( com.rsa.common.ConcurrentUpdateException e )
            {
                throw new com.rsa.command.exception.ConcurrentUpdateException( e );
            }
            catch( SlotAlreadyInUseException e )
            {
                // The DTO's slot name is passed as the message argument so the client can say
                // which slot is taken.
                throw new InvalidArgumentException( e.getMessage(), "LDAP_SLOT_ALREADY_IN_USE", cmd
                        .getIdentitySource().getSlotName() );
            }
            catch( com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException e )
            {
                // The message is empty and the key carries the meaning; the test results are
                // converted so the client gets them in the ldapslotmgt form.
                throw new com.rsa.ldapslotmgt.RequiredConnectionTestFailedException(
                        "", "LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED", new Object[] {},
                        com.rsa.ldapslotmgt.Converter.convert( e.getTestResults() ) );
            }
        }

        private static void performPreUpdateSteps( boolean test, IdentitySourceDTO cmdIdentitySource,
                IdentitySource oldBizIdentitySource, IdentitySource bizIdentitySource )
            throws UnexpectedDataStoreException,
                com.rsa.common.InsufficientPrivilegeException,
                InvalidConfigurationException,
                InvalidArgumentException,
                com.rsa.common.InvalidArgumentException,
                com.rsa.common.DataNotFoundException,
                GUID.UnknownGUIDTypeException, SlotAlreadyInUseException, RequiredConnectionTestFailedException
        {
            SlotAdministration slotAdmin = (SlotAdministration)ComponentUtils
                    .getBean( "SlotAdministration" );

            // Pool names are copied before the internal check, so internal sources get them too.
            ConnectionPoolConfigHelper.copyPoolNames( bizIdentitySource, oldBizIdentitySource );

            // An internal source has no LDAP slot, so slot changes, read-only handling and
            // connection info are all skipped.
            if( cmdIdentitySource.isInternal() )
                return;

            // A different slot means the new one is configured before the old slot is released, so a
            // slot in use leaves the old one, and the connection manager is refreshed to pick it up.
            if( hasSlotChanged( cmdIdentitySource, oldBizIdentitySource, slotAdmin ) )
            {
                ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot( slotAdmin, cmdIdentitySource.getSlotName(),
                        cmdIdentitySource, bizIdentitySource );
                ConnectionPoolConfigHelper.deleteSlotUsedByIdentitySource( oldBizIdentitySource );
                ConnectionPoolConfigHelper.refreshConnectionManager();
            }
            else
            {
                // With the slot unchanged, read-only is the only slot-related setting reapplied.
                ConnectionPoolConfigHelper.updateReadOnlySetting( bizIdentitySource, cmdIdentitySource.isReadOnly() );
            }

            // The info goes to the slot named in the DTO, which is the newly configured slot when
            // the slot changed above.
            if( cmdIdentitySource.isConnectionInfoIncluded() )
            {
                if( test )
                {
                    // This variant tests the connection as well; a failed test surfaces as
                    // RequiredConnectionTestFailedException and the source is not saved.
                    slotAdmin.updateConnectionInfoTestConnection( cmdIdentitySource.getSlotName(), com.rsa.ldapslotmgt.Converter
                            .convertForUpdate( cmdIdentitySource.getConnectionInfos() ) );
                }
                else
                {
                    slotAdmin.updateConnectionInfo( cmdIdentitySource.getSlotName(),
                            com.rsa.ldapslotmgt.Converter.convertForUpdate( cmdIdentitySource
                                    .getConnectionInfos() ) );
                }
            }
        }

        private static boolean hasSlotChanged( IdentitySourceDTO identitySource,
                IdentitySource oldBizIdentitySource, SlotAdministration slotAdmin )
        {
            // The old slot name is derived from the stored source's user pool name, not read from
            // a field.
            String oldSlotName = slotAdmin.extractSlotName( oldBizIdentitySource.getUserPoolName() );
            // The DTO's slot name is the receiver, so a null old name counts as a change. Example:
            // DTO slot "slotB" against old "slotA" returns true.
            return !identitySource.getSlotName().equals( oldSlotName );
        }
    }
}
