package com.rsa.riat.replication.internal.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.rsa.admin.tools.DBSpringBootstrap;
import com.rsa.common.DuplicateDataException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.resolvers.PrincipalAccessConflictResolver;
import com.rsa.riat.replication.internal.utils.ObjectSerializationUtil;

/**
 * A principal of the full state, as the node that has it sends it (its add action serialized with
 * the internal identity source, as ReplicaImpl does), reaches the joining node with its own id: the
 * joining node adds it under that id instead of a new one. A row the joining node has already (the
 * bootstrap administrator's) meets the principal conflict resolver, which keeps the later updated.
 */
public class FullUpdateActionTransferTest {

    @Test
    public void principalOfTheFullStateKeepsItsIdAcrossNodes() throws Exception {
        // Only the GUID and name are set; the test compares the GUID that arrives.
        final IdentitySource internal = new IdentitySource();
        internal.setGuid( new IMSGUID( "000000000000000000001000b0011000" ) );
        internal.setName( "Internal Database" );
        // Every method but getInternalIdentitySource returns null from this proxy, so calling one
        // with a primitive return type would throw NullPointerException.
        IdentitySourceAdministration admin = (IdentitySourceAdministration) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { IdentitySourceAdministration.class }, new InvocationHandler() {
                public Object invoke( Object proxy, Method method, Object[] args ) {
                    return "getInternalIdentitySource".equals( method.getName() ) ? internal : null;
                }
            } );
        PrincipalAccessDTO principal = new PrincipalAccessDtoFactory().createPrincipalAccessDTO();
        principal.setGuid( new IMSGUID( "000000000000000000001000a0011000" ) );
        principal.setUserID( "admin" );
        // Collects the actions that perform hands to the callback, in order.
        final LinkedList<ReplicatedAction> sent = new LinkedList<ReplicatedAction>();

        new PrincipalAccessCallbackImpl( new FullUpdateProcessorCallback() {
            public void process( ReplicatedAction... actions ) {
                sent.addAll( Arrays.asList( actions ) );
            }
        }, admin ).perform( principal );
        // The list goes through serialization and back, as between nodes, so the assertions see
        // copies and not the sender's objects.
        LinkedList<ReplicatedAction> received = ObjectSerializationUtil.deserialize( ObjectSerializationUtil.serialize( sent ) );

        // The first action is expected to be the add of the principal.
        ReflectionReplicatedAction add = (ReflectionReplicatedAction) received.get( 0 );
        assertEquals( "addPrincipal", add.getMethodName() );
        // Compared by GUID, since the deserialized identity source is a different instance.
        assertEquals( internal.getGuid(), ( (IdentitySource) add.getParameters()[0] ).getGuid() );
        PrincipalAccessDTO arrived = (PrincipalAccessDTO) add.getParameters()[1];
        // The principal keeps the GUID it has on the sending node.
        assertEquals( principal.getGuid(), arrived.getGuid() );
        assertEquals( "admin", arrived.getUserID() );
    }

    @Test
    public void bootstrapAdministratorDataOfTheFullStateIsKeptByTheLastUpdateRule() throws Exception {
        // a node's new database (schema and bootstrap data), which the node that sends and the
        // node that joins both have
        ServerSocket s = new ServerSocket( 0 );
        // Port 0 gives a free port; the socket is closed so the database can bind it.
        String port = String.valueOf( s.getLocalPort() );
        s.close();
        // A new location per run, so no database of an earlier run is reused.
        File location = new File( System.getProperty( "java.io.tmpdir" ), "ims-db-full-update-" + System.nanoTime() );
        // Set before start(); the finally block clears both again.
        System.setProperty( "embedded.db.port", port );
        System.setProperty( "embedded.db.location", location.getPath() );
        DBSpringBootstrap database = new DBSpringBootstrap();
        database.start();
        try {
            PrincipalAccessSQL access = new PrincipalAccessSQL();
            access.setDataSource( new DriverManagerDataSource( "org.hsqldb.jdbcDriver", "jdbc:hsqldb:hsql://localhost:" + port + "/ims", "sa", "" ) );
            access.setDtoFactory( new PrincipalAccessDtoFactory() );
            // Called only after the data source and the factory are set.
            access.afterPropertiesSet();
            final LinkedList<ReplicatedAction> sent = new LinkedList<ReplicatedAction>();
            // Reads every principal of the new database, bootstrap data included, as the sending
            // node would.
            access.processAllPrincipalDataAccessDTO( new PrincipalDataAccessCallbackImpl( new FullUpdateProcessorCallback() {
                public void process( ReplicatedAction... actions ) {
                    sent.addAll( Arrays.asList( actions ) );
                }
            } ) );
            LinkedList<ReplicatedAction> received = ObjectSerializationUtil.deserialize( ObjectSerializationUtil.serialize( sent ) );
            StaticListableBeanFactory beans = new StaticListableBeanFactory();
            // Registered under the class name of PrincipalAccessSQL.
            beans.addBean( PrincipalAccessSQL.class.getName(), access );
            ReplicationFailureException duplicate = null;
            try {
                // The same database already has this row, so applying the add must fail; the
                // failure is kept for the resolver.
                received.get( 0 ).apply( beans );
            } catch ( ReplicationFailureException e ) {
                duplicate = e;
            }
            // If apply had succeeded, duplicate is still null and this line fails with
            // NullPointerException.
            assertEquals( DuplicateDataException.class, duplicate.getCause().getClass() );

            PrincipalAccessConflictResolver resolver = new PrincipalAccessConflictResolver();
            resolver.setSystemISPrincipalAccess( access );
            try {
                // The conflict must abort instead of replacing the existing row with the one sent.
                resolver.resolveConflict( new ReplicationConflict( received.get( 0 ), duplicate ) );
                fail( "the joining node's administrator replaced" );
            } catch ( ReplicationAbortException keptTheJoiningNodesOwn ) {
            }
        } finally {
            database.stop();
            System.clearProperty( "embedded.db.port" );
            System.clearProperty( "embedded.db.location" );
            // listFiles gives null if the folder was never created; only files directly in it are
            // deleted before the folder itself.
            File[] files = location.listFiles();
            for ( int i = 0; files != null && i < files.length; i++ ) {
                files[i].delete();
            }
            location.delete();
        }
    }
}
