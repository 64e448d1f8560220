package com.rsa.authmgr.internal.admin.configmgt.dal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Root certificates are compared by their content.
 */
public class AgentConfigRootCertificateTest {

    private static AgentConfigRootCertificate certificate() {
        AgentConfigRootCertificate certificate = new AgentConfigRootCertificate();
        certificate.setContent( new byte[] { 48, -126, 3, 10 } );
        return certificate;
    }

    @Test
    public void certificatesWithTheSameContentAreEqual() {
        assertEquals( certificate(), certificate() );
        assertEquals( certificate().hashCode(), certificate().hashCode() );
    }
}
