package com.rsa.security.certmanager;

/**
 * Converter copies this value unchanged, so the same enum names are used on both sides.
 */
public enum CertificatePurpose {
  // certificates that our LDAP implementation directly trusts
  LDAP_TRUSTED_CERT,
  // certificates that our realm directly trusts
  REALM_TRUSTED_CERT,
  // INTERNAL: certificate containing the public key of the entire realm
  REALM_IDENTITY_CERT,
  // INTERNAL: root CA certificate used to sign SMS and agent certs.
  DEPLOYMENT_CA_CERT,
  // certificates that we trust to contain correctly signed trusted certificates. similar in meaning
  // to a CA concept, but not signed.
  APPLICATION_TRUST_CERT,
  // certificates trusted by an IdP in an SAML-based STS interaction. These certificates are used
  // to verify certificates included in signed assertions.
  STS_TRUST_CERT,
  // certificates that are used only to verify the chain of certificates that issued a given
  // security certificate. they should be considered trusted by the same applications that trust
  // the security certificates themselves
  INTERMEDIATE_CA_CERT,
  // certificates issued by an IdP - specifically, certs that include the private key
  PRINCIPAL_CERT,
  // SMS trust certs are certificates trusted by a running SMS instance, so we can use HTTPS to talk
  // to its REST API if we are on a different host.
  SMS_TRUST_CERT,
  // certificate presented by a radius server. RSA agent will only establish connection if it has
  // one of these certs as root or intermediate.
  RADIUS_SERVER_CERT
}
