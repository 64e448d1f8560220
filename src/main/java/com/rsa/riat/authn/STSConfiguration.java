package com.rsa.riat.authn;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

/**
 * STS Configuration data used by STS token generator.
 * 
 */
public class STSConfiguration implements Serializable
{
  
  /**
   * Fixed so that serialized instances stay readable across builds; change it only when the
   * serialized form is meant to break.
   */
  private static final long serialVersionUID = 4523284025911888398L;
  
  private String issuer ;
  
  /**
   * The decoded key is carried alongside its encrypted form; the two are set independently, so
   * nothing here keeps them in step.
   */
  private PrivateKey signingPrivateKey;
  
  private Certificate[] signingCertificateChain;
  
  /**
   * Presumably the optimistic-lock version checked by update; a stale value is what would surface
   * as a ConcurrentUpdateException.
   */
  private long rowVersion;
  private String guid;
  private String encryptedSigningPrivateKey;
  private String instanceId;
  private long toleranceFactor;
  
  /**
   * Signature Algorithm
   */
  private SignatureAlgorithm sigAlg;
  
  /**
   * Each list entry is a whole chain, so several prior signing chains can be held at once; the
   * list and the arrays are stored as given, not copied.
   */
  private List<Certificate[]> oldSTSCertificates;
  
  
  /**
   * @return rowVersion
   */
  public long getRowVersion()
  {
    return rowVersion;
  }

  /**
   * @return guid
   */
  public String getGuid()
  {
    return guid;
  }

  /**
   * @return issuer
   */
  public String getIssuer()
  {
    return this.issuer;
  }
  
  /**
   * @return certificate
   */
  public Certificate[] getSigningCertificateChain()
  {
    // Returns the stored array itself, so changes made by a caller show up in this object.
    return signingCertificateChain;
  }
  
  /**
   * @return signingPrivateKey
   */
  public PrivateKey getSigningPrivateKey()
  {
    return signingPrivateKey;
  }
  
  /**
   * @return instanceId
   */
  public String getInstanceId()
  {
    return instanceId;
  }
  
  /**
   * @return toleranceFactor
   */
  public long getToleranceFactor()
  {
    return toleranceFactor;
  }
  
  /**
   * @param issuer
   */
  public void setIssuer(String issuer)
  {
    this.issuer = issuer;
  }

  /**
   * @param toleranceFactor
   */
  public void setToleranceFactor(long toleranceFactor)
  {
    this.toleranceFactor = toleranceFactor;
  }

  /**
   * @param signingCertificateChain
   */
  public void setSigningCertificateChain(Certificate[] signingCertificateChain)
  {
    this.signingCertificateChain = signingCertificateChain;
  }

  /**
   * @param signingPrivateKey
   */
  public void setSigningPrivateKey(PrivateKey signingPrivateKey)
  {
    this.signingPrivateKey = signingPrivateKey;
  }

  public void setRowVersion(long rowVersion)
  {
    this.rowVersion = rowVersion;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * @return the encryptedSigningPrivateKey
   */
  public String getEncryptedSigningPrivateKey()
  {
    return encryptedSigningPrivateKey;
  }

  /**
   * @param encryptedSigningPrivateKey the encryptedSigningPrivateKey to set
   */
  public void setEncryptedSigningPrivateKey(String encryptedSigningPrivateKey)
  {
    this.encryptedSigningPrivateKey = encryptedSigningPrivateKey;
  }

  /**
   * @param instanceId the instanceId to set
   */
  public void setInstanceId(String instanceId)
  {
    this.instanceId = instanceId;
  }
  
  /**
   * @return the sigAlg
   */
  public SignatureAlgorithm getSigAlg()
  {
    return sigAlg;
  }
  
  /**
   * @param sigAlg the sigAlg to set
   */
  public void setSigAlg(SignatureAlgorithm sigAlg)
  {
    this.sigAlg = sigAlg;
  }

  /**
   * @return the oldSTSCertificates
   */
  public List<Certificate[]> getOldSTSCertificates()
  {
    return oldSTSCertificates;
  }

  /**
   * @param oldSTSCertificates the oldSTSCertificates to set
   */
  public void setOldSTSCertificates(List<Certificate[]> oldSTSCertificates)
  {
    this.oldSTSCertificates = oldSTSCertificates;
  }

}
