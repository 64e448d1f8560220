/*
 * Mutable holder for the trust package fields that TrustPackageHandlerImpl fills and reads; every
 * field starts null, and the accessors only store and return references with no checks.
 */
package com.rsa.ims.admin.impl;

import com.rsa.ims.admin.TrustPackage;

import java.security.cert.X509Certificate;
import java.util.UUID;

public class TrustPackageImpl implements TrustPackage {
	
	/**
	 * Held as a UUID; the handler converts it to and from text at its boundaries.
	 */
	private UUID deploymentUUID = null;
	private X509Certificate rootCertificate = null;
	private String primaryName = null;
	private String primaryURL = null;
	/**
	 * The array is stored and returned as given, so a change made through one reference is seen
	 * through the other.
	 */
	private String[] replicaURLs = null;
	private String realmName = null;
	
	public String getPrimaryName() {
		return primaryName;
	}
	public void setPrimaryName(String primaryName) {
		this.primaryName = primaryName;
	}
	public String getPrimaryURL() {
		return primaryURL;
	}
	public void setPrimaryURL(String primaryURL) {
		this.primaryURL = primaryURL;
	}
	public String getRealmName() {
		return realmName;
	}
	public void setRealmName(String realmName) {
		this.realmName = realmName;
	}
	public String[] getReplicaURLs() {
		return replicaURLs;
	}
	public void setReplicaURLs(String[] replicaURLs) {
		this.replicaURLs = replicaURLs;
	}
	public X509Certificate getRootCertificate() {
		return rootCertificate;
	}
	public void setRootCertificate(X509Certificate rootCertificate) {
		this.rootCertificate = rootCertificate;
	}
	public UUID getDeploymentUUID() {
		return deploymentUUID;
	}
	public void setDeploymentUUID(UUID deploymentUUID) {
		this.deploymentUUID = deploymentUUID;
	}

}
