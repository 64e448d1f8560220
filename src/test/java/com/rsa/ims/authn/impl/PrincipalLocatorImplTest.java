package com.rsa.ims.authn.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigLocator;

/**
 * With auto-registration on and no identity source given, a login ID that no principal has is
 * reported as not found.
 */
public class PrincipalLocatorImplTest {

    private static Object answering( Class<?> type, final Object answer ) {
        return Proxy.newProxyInstance( PrincipalLocatorImplTest.class.getClassLoader(), new Class<?>[] { type },
            new InvocationHandler() {
                public Object invoke( Object proxy, Method method, Object[] args ) {
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : answer;
                }
            } );
    }

    @Test( expected = DataNotFoundException.class )
    public void autoRegisteredLookupAcrossSourcesOfAnUnknownLoginIdIsNotFound() throws Exception {
        final AuthenticationConfig config = (AuthenticationConfig) answering( AuthenticationConfig.class, null );
        PrincipalLocatorImpl locator = new PrincipalLocatorImpl();
        locator.setAuthenticationConfigLocator( (AuthenticationConfigLocator) answering( AuthenticationConfigLocator.class, config ) );
        locator.setPrincipalAdministration( (PrincipalAdministration) answering( PrincipalAdministration.class, new Principal[0] ) );

        locator.locatePrincipal( null, "nobody", false );
    }
}
