package com.rsa.authmgr.hotp.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;

@XMLSerializerHiddenProperties(hiddenProperties={"valid"})
public abstract class HashAlgorithmParameters implements Serializable{

	private static final long serialVersionUID = -1031541289891359687L;

	/**
	 * The algorithm to use for hash algorithms.
	 */
	private String algorithm = null;

	/**
	 * The salt used for hashing the passcodes.
	 */
	private byte[] salt = null;

	/**
	 * Number of iterations to run hashing algorithm for.
	 */
	private int iterations = 0;

	/**
	 * The length in bytes that the hashed value should be.
	 */
	private int hashResultSizeBytes = 0;

	/**
	 * Empty constructor; leaves the parameters unset.
	 */
	protected HashAlgorithmParameters() {
	}

	/**
	 * Create new hash algorithm parameters.
	 * @param algorithm
	 * @param salt
	 * @param iterations
	 * @param hashResultSizeBytes
	 */
	public HashAlgorithmParameters(String algorithm, byte[] salt, int iterations,
			int hashResultSizeBytes) {
		this.algorithm = algorithm;
		this.salt = salt;
		this.iterations = iterations;
		this.hashResultSizeBytes = hashResultSizeBytes;
	}

	/**
	 * Create new hash algorithm parameters using the String format for the salt.
	 * @param algorithm
	 * @param salt
	 * @param iterations
	 * @param hashResultSizeBytes
	 */
	public HashAlgorithmParameters(String algorithm, String salt, int iterations,
			int hashResultSizeBytes) {
		this(algorithm, salt.getBytes(), iterations, hashResultSizeBytes);
	}

	public boolean isValid(){
		return (
			(this.algorithm != null)
			&& (this.salt != null)
			&& (this.iterations != 0)
			&& (this.hashResultSizeBytes != 0));
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @return the salt
	 */
	public byte[] getSalt() {
		return salt;
	}

	/**
	 * @param salt the salt to set, expected to be a byte array.
	 */
	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	/**
	 * @param saltText the salt to set, it will be converted to bytes.
	 */
	public void setSalt(String saltText) {
		this.salt = saltText.getBytes();
	}

	/**
	 * @return the iterations
	 */
	public int getIterations() {
		return iterations;
	}

	/**
	 * @param iterations the iterations to set
	 */
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	/**
	 * @return the hashResultSizeBytes
	 */
	public int getHashResultSizeBytes() {
		return hashResultSizeBytes;
	}

	/**
	 * @param hashResultSizeBytes the hashResultSizeBytes to set
	 */
	public void setHashResultSizeBytes(int hashResultSizeBytes) {
		this.hashResultSizeBytes = hashResultSizeBytes;
	}

	/**
	 * The salt is appended as an array reference, so its bytes are not shown.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HashAlgorithmData [");
		builder.append("algorithm=");
		builder.append(algorithm);
		builder.append(", ");
		builder.append("salt=");
		builder.append(salt);
		builder.append(", ");
		builder.append("iterations=");
		builder.append(iterations);
		builder.append(", ");
		builder.append("hashResultSizeBytes=");
		builder.append(hashResultSizeBytes);
		builder.append("]");
		return builder.toString();
	}


}
