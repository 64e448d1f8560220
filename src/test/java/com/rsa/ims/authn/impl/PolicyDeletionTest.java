package com.rsa.ims.authn.impl;

import static org.junit.Assert.assertEquals;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.common.GUID;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.dal.JoinTableAccess;
import com.rsa.ims.authn.dal.SecurityDomainPolicies;
import com.rsa.ims.authn.impl.policy.RuntimeLockoutPolicyImpl;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.security.SecurityContext;

/**
 * Deleting a policy through its administration unlinks the security domains that use that policy
 * and no other link, in a realm whose domain is linked to a second policy of the same kind.
 */
public class PolicyDeletionTest {

    @BeforeClass
    public static void startServerContext() throws Exception {
        ServerContextFixture.start();
    }

    private static String query( String sql, String arg ) throws Exception {
        // Each query takes its own connection from the pool and closes it.
        Connection c = ( (DataSource) ComponentUtils.getBean( "dataSource" ) ).getConnection();
        try {
            PreparedStatement ps = c.prepareStatement( sql );
            ps.setString( 1, arg );
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString( 1 ) : null;
        } finally {
            c.close();
        }
    }

    private static RuntimeLockoutPolicyImpl lockoutPolicy( String name, GUID realm ) {
        RuntimeLockoutPolicyImpl policy = new RuntimeLockoutPolicyImpl();
        policy.setName( name );
        policy.setRealmGuid( realm );
        return policy;
    }

    @Test
    public void deletingAPolicyUnlinksOnlyTheDomainsThatUseIt() throws Exception {
        // Policy administration and the join-table link both run with system rights.
        SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                LockoutPolicyAdministration admin = (LockoutPolicyAdministration) ComponentUtils.getBean( "LockoutPolicyAdministration" );
                // The bootstrap data's SystemDomain serves as the realm.
                GUID realm = new IMSGUID( query( "SELECT ID FROM IMS_SECURITY_DOMAIN WHERE NAME = ?", "SystemDomain" ) );
                GUID unused = admin.add( lockoutPolicy( "unused lockout", realm ) );
                // Two lockout policies in one realm; only this second one is linked to the domain.
                GUID used = admin.add( lockoutPolicy( "used lockout", realm ) );
                SecurityDomainPolicies link = new SecurityDomainPolicies();
                link.setSecurityDomainGuid( realm );
                link.setLockoutPolicyGuid( used );
                ( (JoinTableAccess) ComponentUtils.getBean( "SecurityDomainPolicyAccess" ) ).link( link );

                // Deleting the unlinked policy must leave the other policy's link in place. A
                // delete that cleared every link of the domain would fail the next assertion.
                admin.delete( unused );
                assertEquals( used.getId(), query( "SELECT POLICY_ID FROM IMS_SEC_DOMAIN_LCK_POLICY WHERE SD_ID = ?", realm.getId() ) );

                admin.delete( used );
                // query returns null when no row is found, so the domain is now left with no
                // lockout policy link.
                assertEquals( null, query( "SELECT POLICY_ID FROM IMS_SEC_DOMAIN_LCK_POLICY WHERE SD_ID = ?", realm.getId() ) );
                return null;
            }
        } );
    }
}
