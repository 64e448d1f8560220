package com.rsa.ims.admin.impl;

import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * Class to hold the parameters describing a remote deployment.
 */
public class TrustPackage {
	/**
	 * All fields start null and are never validated, so a consumer must check for missing values
	 * itself.
	 */
	private UUID deploymentUUID = null;

	private X509Certificate rootCertificate = null;

	private String primaryName = null;

	private String primaryURL = null;

	/**
	 * The array is stored and returned as given. Changes made through either reference are visible
	 * through the other.
	 */
	private String[] replicaURLs = null;

	private String realmName = null;

	/**
	 * Get the name of the remote deployment's primary IMS server.
	 * @return String for the primary name.
	 */
	public String getPrimaryName() {
		return primaryName;
	}

	/**
	 * Set the name of the remote deployment's primary IMS server.
	 * @param primaryName the name.
	 */
	public void setPrimaryName(String primaryName) {
		this.primaryName = primaryName;
	}

	/**
	 * Get the URL of the remote deployment's primary IMS server.
	 * @return String for the primary URL.
	 */
	public String getPrimaryURL() {
		return primaryURL;
	}

	/**
	 * Set the URL of the remote deployment's primary IMS server.
	 * @param primaryURL the URL
	 */
	public void setPrimaryURL(String primaryURL) {
		this.primaryURL = primaryURL;
	}

	/**
	 * Get the remote deployment's realm name.
	 * @return the realm name.
	 */
	public String getRealmName() {
		return realmName;
	}

	/**
	 * Set the remote deployment's realm name.
	 * @param realmName
	 */
	public void setRealmName(String realmName) {
		this.realmName = realmName;
	}

	/**
	 * Get the list of the remote deployment's replica URLs.
	 * 
	 * @return String[].
	 */
	public String[] getReplicaURLs() {
		return replicaURLs;
	}

	/**
	 * Set the list of the remote deployment's replica URLs.
	 * 
	 * @param replicaURLs
	 */
	public void setReplicaURLs(String[] replicaURLs) {
		this.replicaURLs = replicaURLs;
	}

	/**
	 * Get the remote deployment's root certificate.
	 * 
	 * @return the X509Certificate containing it.
	 */
	public X509Certificate getRootCertificate() {
		return rootCertificate;
	}

	/**
	 * Set the remote deployment's root certificate.
	 * 
	 * @param rootCertificate
	 */
	public void setRootCertificate(X509Certificate rootCertificate) {
		this.rootCertificate = rootCertificate;
	}

	/**
	 * Get the remote deployment's UUID.
	 * 
	 * @return the UUID
	 */
	public UUID getDeploymentUUID() {
		return deploymentUUID;
	}

	/**
	 * Set the remote deployment's UUID.
	 * 
	 * @param deploymentUUID
	 */
	public void setDeploymentUUID(UUID deploymentUUID) {
		this.deploymentUUID = deploymentUUID;
	}

}
