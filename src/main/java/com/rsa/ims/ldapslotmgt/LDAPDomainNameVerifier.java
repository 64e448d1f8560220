package com.rsa.ims.ldapslotmgt;

/**
 * Verifies a domain name or alias against the directory at an LDAP URL.
 */
public interface LDAPDomainNameVerifier {

    /**
     * verifyDomainName returns this value to its callers unchanged.
     */
    int verifier(String isDomain, String isAlias, String ldapUrl, String userName, String password);

    void setLdapSocketFactoryClass(String ldapSocketFactoryClass);
}
