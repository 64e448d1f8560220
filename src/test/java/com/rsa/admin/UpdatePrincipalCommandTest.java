package com.rsa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.UpdatePrincipalDTO;
import com.rsa.command.LocalTarget;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.servlets.ServerContextFixture;

/**
 * An update of a principal may change its password or move it to another security domain, not both
 * at once; a batch update stores no markup characters.
 */
public class UpdatePrincipalCommandTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server context is started once for every test in this class.
        ServerContextFixture.start();
    }

    @Test
    public void passwordAndOwnerInOneUpdateAreRefused() throws Exception {
        ModificationDTO password = new ModificationDTO();
        password.setName( "PASSWORD" );
        password.setOperation( ModificationDTO.REPLACE_ATTRIBUTE );
        password.setValues( new Object[] { "Secret-123" } );
        ModificationDTO owner = new ModificationDTO();
        owner.setName( "OWNER_ID" );
        owner.setOperation( ModificationDTO.REPLACE_ATTRIBUTE );
        owner.setValues( new Object[] { "ims.000000000000000000001000e0011000" } );

        UpdatePrincipalDTO update = new UpdatePrincipalDTO();
        update.setGuid( "ims.000000000000000000001000a0011001" );
        update.setRowVersion( 1 );
        // Both changes go into one update; this combination is what gets refused.
        update.setModifications( new ModificationDTO[] { password, owner } );
        UpdatePrincipalCommand cmd = new UpdatePrincipalCommand();
        cmd.setIdentitySourceGuid( "ims.000000000000000000001000d0011000" );
        cmd.setPrincipalModification( update );
        try {
            cmd.execute( new LocalTarget() );
            fail( "password and owner changed together" );
        } catch ( InvalidArgumentException e ) {
            // The message key shows which rule rejected the update, not just that something
            // failed.
            assertEquals( "PRINCIPAL_CANT_CHANGE_OWNER_AND_PASSWORD", e.getMessageKey() );
        }
    }

    @Test
    public void markupInABatchUpdateIsRefused() throws Exception {
        ModificationDTO notes = new ModificationDTO();
        notes.setName( "NOTES" );
        notes.setOperation( ModificationDTO.REPLACE_ATTRIBUTE );
        // The angle brackets are what make this value invalid.
        notes.setValues( new Object[] { "<b>night shift</b>" } );
        // A batch update over one principal, carrying the single NOTES change.
        UpdatePrincipalsCommand cmd = new UpdatePrincipalsCommand( new String[] { "ims.000000000000000000001000a0011001" }, notes );
        try {
            cmd.execute( new LocalTarget() );
            fail( "markup stored" );
        } catch ( InvalidArgumentException e ) {
            // The refusal comes as an InvalidArgumentException with this key, so the markup value
            // is not stored.
            assertEquals( "INVALID_CHARACTERS", e.getMessageKey() );
        }
    }
}
