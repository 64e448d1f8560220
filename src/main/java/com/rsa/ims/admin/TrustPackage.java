/*
 * Mutable holder for trust package data: primary name and URL, realm name, replica URLs, root
 * X.509 certificate and deployment UUID, each exposed as a getter and setter pair.
 */
package com.rsa.ims.admin;

import java.security.cert.X509Certificate;
import java.util.UUID;

public interface TrustPackage
{
  public String getPrimaryName();
  public void setPrimaryName(String primaryName);
  public String getPrimaryURL();
  public void setPrimaryURL(String primaryURL);
  public String getRealmName();
  public void setRealmName(String realmName);
  public String[] getReplicaURLs();
  public void setReplicaURLs(String[] replicaURLs);
  public X509Certificate getRootCertificate();
  public void setRootCertificate(X509Certificate rootCertificate);
  public UUID getDeploymentUUID();
  public void setDeploymentUUID(UUID deploymentUUID);
}
