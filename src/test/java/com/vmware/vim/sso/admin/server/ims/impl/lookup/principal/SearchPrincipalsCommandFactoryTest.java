package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import static org.junit.Assert.assertEquals;

import java.util.Collection;

import org.junit.Test;

import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.common.search.Filter;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

/**
 * Partial principal searches match the login name, or the first and last names part by part.
 */
public class SearchPrincipalsCommandFactoryTest {

    /**
     * These are fixed constants, so the commands built do not depend on any server setup.
     */
    private static final ServerConstants CONSTANTS = new ServerConstants() {
        public String getDefaultSecurityDomain() { return "sd"; }
        public String getInternalIdentitySource() { return "internal"; }
        public String getSystemDomainName() { return "system.local"; }
        public String getHomeInstanceId() { return "instance"; }
        public String getDeploymentId() { return "deployment"; }
    };

    @Test
    public void searchStringOfOnlySpacesMatchesTheLoginName() {
        Collection<SearchPrincipalsCommand> commands = new SearchPrincipalsCommandFactory.Builder( CONSTANTS )
            .createCommandFactory().createPartialMatchCommands( "  ", null, new String[] { "external" }, 10 );
        assertEquals( 1, commands.size() );
        assertEquals( Filter.contains( "LOGINUID", "  " ).toString(), commands.iterator().next().getFilter().toString() );
    }
}
