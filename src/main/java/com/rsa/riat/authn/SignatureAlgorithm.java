package com.rsa.riat.authn;

/**
 * XML signature algorithms the STS signs tokens with, each with the digest method that goes with
 * it; identified by their XML-DSig algorithm URIs.
 */
public enum SignatureAlgorithm
{
  RSA_SHA1("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "http://www.w3.org/2000/09/xmldsig#sha1"),
  /**
   * The SHA-256 and SHA-512 digest URIs are in the xmlenc namespace, while their signature URIs
   * are in xmldsig-more.
   */
  RSA_SHA256("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256"),
  RSA_SHA512("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "http://www.w3.org/2001/04/xmlenc#sha512");

  private final String algo;

  private final String digestAlgo;

  private SignatureAlgorithm(String algo, String digestAlgo)
  {
    this.algo = algo;
    this.digestAlgo = digestAlgo;
  }

  /**
   * @return the signature method URI
   */
  public String getAlgo()
  {
    return algo;
  }

  /**
   * @return the digest method URI used with this signature method
   */
  public String getDigestAlgo()
  {
    return digestAlgo;
  }

  /**
   * @return the algorithm with the given signature method URI, or null when none matches
   */
  public static SignatureAlgorithm findByAlgo(String algo)
  {
    // The comparison is exact and case-sensitive. A null argument matches nothing and returns
    // null.
    for (SignatureAlgorithm sigAlg : values())
    {
      if (sigAlg.algo.equals(algo))
      {
        return sigAlg;
      }
    }
    return null;
  }
}
