package com.vmware.vim.sso.admin.server.ims.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.rsa.command.TargetableCommand;
import com.rsa.riat.replication.data.ReplicaId;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.replication.attended.cmd.ImportFullDataCommand;

/**
 * The import reads back the full state as the export writes it, and no other classes.
 */
public class ReplicationImplTest {

    private static InputStream serialized( Serializable object ) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( os );
        oos.writeObject( object );
        oos.close();
        return new ByteArrayInputStream( os.toByteArray() );
    }

    @Test
    public void importReadsOnlyTheClassesOfAnExport() throws Exception {
        final List<TargetableCommand> executed = new ArrayList<TargetableCommand>();
        CommandExecutor exec = new CommandExecutor() {
            public void execute( TargetableCommand cmd ) {
                executed.add( cmd );
            }

            public void execute( Collection<? extends TargetableCommand> commands ) {
            }
        };
        DeploymentInformation multiSite = new DeploymentInformation() {
            public boolean isMultiSiteDeployment() {
                return true;
            }

            public InputStream retrieveHaBackupConfigurationPackage() {
                return null;
            }

            public InputStream retrieveReplicaConfigurationPackage() {
                return null;
            }
        };
        ReplicationImpl replication = new ReplicationImpl( exec, multiSite );

        ArrayList<ReplicatedTransactionDTO> export = new ArrayList<ReplicatedTransactionDTO>();
        export.add( new ReplicatedTransactionDTO( -1L, new byte[] { 1, 2 }, new ReplicaId( "nodeA" ), 0L ) );
        export.add( new ReplicatedTransactionDTO( -2L, new byte[] { 3 }, new ReplicaId( "nodeA" ), 0L ) );
        replication.importFullState( serialized( export ) );
        assertEquals( 1, executed.size() );
        assertEquals( ImportFullDataCommand.class, executed.get( 0 ).getClass() );

        ArrayList<Object> other = new ArrayList<Object>();
        other.add( new Date( 0L ) );
        try {
            replication.importFullState( serialized( other ) );
            fail( "a list of dates was read as a full state" );
        } catch ( InvalidClassException expected ) {
            assertEquals( 1, executed.size() );
        }
    }
}
