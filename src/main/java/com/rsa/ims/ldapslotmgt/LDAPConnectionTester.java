package com.rsa.ims.ldapslotmgt;

/**
 * Tests that an LDAP (or NIS) URL can be reached and bound to.
 */
public interface LDAPConnectionTester {

    /**
     * Tests one URL and records the outcome in <code>result</code>, in its primary or its
     * secondary fields.
     *
     * @return the result passed in
     */
    TestResult test(boolean primary, String ldapUrl, String username, String password,
            boolean autoDiscover, boolean isGssApiSupported, TestResult result);

    /**
     * Callers set this only when a factory name is given. With none, the tester is left as it was.
     */
    void setLdapSocketFactoryClass(String ldapSocketFactoryClass);
}
