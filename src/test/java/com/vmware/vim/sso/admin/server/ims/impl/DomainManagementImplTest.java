package com.vmware.vim.sso.admin.server.ims.impl;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import com.rsa.admin.LookupIdentitySourceCommand;
import com.rsa.admin.SearchIdentitySourcesCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.TargetableCommand;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.UpdateLDAPSlotConnectionInfoCommand;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.ExternalDomainDetails;

/**
 * Updating an external domain's details sends its URLs to the domain's LDAP slot.
 */
public class DomainManagementImplTest {

    /**
     * This proxy returns null from every method and stands in for collaborators the update must
     * not need. A method with a primitive return type would throw NullPointerException on
     * unboxing.
     */
    private static <T> T unused( Class<T> type ) {
        return type.cast( Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, ( proxy, method, args ) -> null ) );
    }

    @Test
    public void removingTheFailoverUrlClearsTheSecondaryUrl() throws Exception {
        ConnectionInfoDTO stored = new ConnectionInfoDTO();
        stored.setPrimaryLdapUrl( "ldap://dc1.example.com" );
        stored.setSecondaryLdapUrl( "ldap://dc2.example.com" );
        final IdentitySourceDTO idSrc = new IdentitySourceDTO();
        idSrc.setInternal( false );
        idSrc.setGuid( "is-1" );
        idSrc.setDomainName( "example.com" );
        idSrc.setSlotName( "1" );
        idSrc.setConnectionInfos( new ConnectionInfoDTO[] { stored } );

        final List<UpdateLDAPSlotConnectionInfoCommand> updates = new ArrayList<UpdateLDAPSlotConnectionInfoCommand>();
        // Searches and lookups are answered with idSrc; update commands are recorded instead of
        // run.
        CommandExecutor exec = new CommandExecutor() {
            public void execute( TargetableCommand cmd ) {
                if ( cmd instanceof SearchIdentitySourcesCommand ) {
                    ( (SearchIdentitySourcesCommand) cmd ).setIdentitySources( new IdentitySourceDTO[] { idSrc } );
                } else if ( cmd instanceof LookupIdentitySourceCommand ) {
                    ( (LookupIdentitySourceCommand) cmd ).setIdentitySource( idSrc );
                } else if ( cmd instanceof UpdateLDAPSlotConnectionInfoCommand ) {
                    updates.add( (UpdateLDAPSlotConnectionInfoCommand) cmd );
                }
            }

            // Batched commands are dropped. If the update went this way, updates would stay empty
            // and get(0) would fail.
            public void execute( Collection<? extends TargetableCommand> commands ) {
            }
        };

        // The new details give only the primary URL. The secondary stored above must be cleared in
        // the update sent to the slot, not carried over.
        new DomainManagementImpl( unused( ServerConstants.class ), exec, unused( CertificateManagement.class ) ).updateExternalDomainDetails(
            "example.com", new ExternalDomainDetails( "Example", "dc=example,dc=com", null,
                new URI( "ldap://dc1.example.com" ), null, 0 ) );

        assertNull( updates.get( 0 ).getConnectionInfos()[0].getSecondaryLdapUrl() );
    }
}
