package com.rsa.riat.replication.internal.processors;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.utils.ObjectSerializationUtil;

/**
 * A principal of the full state, as the node that has it sends it (its add action serialized with
 * the internal identity source, as ReplicaImpl does), reaches the joining node with its own id: the
 * joining node adds it under that id instead of a new one.
 */
public class FullUpdateActionTransferTest {

    @Test
    public void principalOfTheFullStateKeepsItsIdAcrossNodes() throws Exception {
        final IdentitySource internal = new IdentitySource();
        internal.setGuid( new IMSGUID( "000000000000000000001000b0011000" ) );
        internal.setName( "Internal Database" );
        IdentitySourceAdministration admin = (IdentitySourceAdministration) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { IdentitySourceAdministration.class }, new InvocationHandler() {
                public Object invoke( Object proxy, Method method, Object[] args ) {
                    return "getInternalIdentitySource".equals( method.getName() ) ? internal : null;
                }
            } );
        PrincipalAccessDTO principal = new PrincipalAccessDtoFactory().createPrincipalAccessDTO();
        principal.setGuid( new IMSGUID( "000000000000000000001000a0011000" ) );
        principal.setUserID( "admin" );
        final LinkedList<ReplicatedAction> sent = new LinkedList<ReplicatedAction>();

        new PrincipalAccessCallbackImpl( new FullUpdateProcessorCallback() {
            public void process( ReplicatedAction... actions ) {
                sent.addAll( Arrays.asList( actions ) );
            }
        }, admin ).perform( principal );
        LinkedList<ReplicatedAction> received = ObjectSerializationUtil.deserialize( ObjectSerializationUtil.serialize( sent ) );

        ReflectionReplicatedAction add = (ReflectionReplicatedAction) received.get( 0 );
        assertEquals( "addPrincipal", add.getMethodName() );
        assertEquals( internal.getGuid(), ( (IdentitySource) add.getParameters()[0] ).getGuid() );
        PrincipalAccessDTO arrived = (PrincipalAccessDTO) add.getParameters()[1];
        assertEquals( principal.getGuid(), arrived.getGuid() );
        assertEquals( "admin", arrived.getUserID() );
    }
}
