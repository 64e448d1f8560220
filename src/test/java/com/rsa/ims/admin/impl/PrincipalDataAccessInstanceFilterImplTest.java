package com.rsa.ims.admin.impl;

import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;

/**
 * The list form of the match pairs each principal of a NIS source with its registered data.
 */
public class PrincipalDataAccessInstanceFilterImplTest {

    @Test
    public void listMatchOfANisSourcePairsThePrincipalWithItsData() throws Exception {
        PrincipalAccessDtoFactory factory = new PrincipalAccessDtoFactory();
        final PrincipalDataAccessDTO data = factory.createPrincipalDataAccessDTO();
        data.setIdentitySourceKey( "alice" );
        data.setOwnerId( "realm" );
        SystemISPrincipalAccess dataAccess = (SystemISPrincipalAccess) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { SystemISPrincipalAccess.class }, new InvocationHandler() {
                public Object invoke( Object proxy, Method method, Object[] args ) {
                    return Collections.singletonMap( "alice", data );
                }
            } );
        IdentitySource nis = new IdentitySource();
        nis.setSrcType( IdentitySource.TYPE_NIS );
        nis.setSecurityDomainGuid( new IMSGUID( "realm" ) );
        PrincipalAccessDTO alice = factory.createPrincipalAccessDTO();
        alice.setGuid( new IMSGUID( "alice" ) );

        Map<GUID, PrincipalDataAccessDTO> found = new PrincipalDataAccessInstanceFilterImpl( dataAccess, null, 10, null,
            Filter.empty(), nis, Collections.singleton( "realm" ) ).matches( Collections.singletonList( alice ) );

        assertSame( data, found.get( alice.getGuid() ) );
    }
}
