package com.vmware.vim.sso.authnplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.riat.utils.IMSUtilImpl;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.elements.impl.BinaryExchangeTokenImpl;

/**
 * The SPNEGO plug-in looks the negotiated user up in its identity source once the GSS exchange has
 * authenticated it: here an exchange that completes at once, for a user of the domain EXAMPLE.COM.
 */
public class SPNegoAuthnPluginTest {

    @Test
    public void aDisabledUserIsNotAuthenticated() throws Exception {
        final IdentitySource source = new IdentitySource();
        source.setGuid( new IMSGUID() );
        source.setDomainName( "EXAMPLE.COM" );
        final Principal user = new Principal( "jdoe" );
        user.setIdentitySource( source.getGuid() );
        user.setEnabled( false );

        IMSUtilImpl imsUtil = new IMSUtilImpl();
        imsUtil.setIdentitySourceAdministration( (IdentitySourceAdministration) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { IdentitySourceAdministration.class },
            ( proxy, method, args ) -> "trustedLookup".equals( method.getName() ) ? source : new IdentitySource[] { source } ) );
        imsUtil.setPrincipalAdministration( (PrincipalAdministration) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { PrincipalAdministration.class },
            ( proxy, method, args ) -> new Principal[] { user } ) );
        NegotiationContextFactory completesAtOnce = () -> new NegotiationContext() {
            public NegotiationResult negotiate( byte[] clientToken ) {
                return new NegotiationResult( new byte[0], SPNegoConstants.GSS_MECH_KERBEROS5,
                    new NegotiationResult.UserId( "jdoe", "EXAMPLE.COM" ) );
            }

            public void dispose() {
            }
        };

        BinaryExchangeTokenImpl leg = new BinaryExchangeTokenImpl(
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary",
            Base64.encode( "client leg".getBytes() ),
            "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego" );
        AuthnRequest request = new AuthnRequest();
        request.setToken( leg );
        request.setAuthnInfo( new AuthnInfo() );

        try {
            new SPNegoAuthnPlugin( completesAtOnce, new LruContextsMaintainer( 10 ), imsUtil ).authenticate( request );
            fail( "a disabled user was authenticated" );
        } catch ( AuthnPluginException expected ) {
            assertEquals( "FailedAuthentication", expected.getWSTrustFaultCode() );
        }
    }
}
