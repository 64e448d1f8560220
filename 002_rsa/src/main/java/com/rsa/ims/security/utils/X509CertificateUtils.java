/*
 * Converts X.509 certificates between Base64 text, DER bytes and X509Certificate objects, and
 * computes an MD5 fingerprint. base64ToCertificate decodes and then delegates to
 * bytesToCertificate, and certificateToBase64 encodes the output of certificateToBytes. Decoding
 * and encoding failures become InvalidArgumentException with code CERT_ENCODING_FAILURE, and a
 * missing platform algorithm becomes SystemException.
 */
package com.rsa.ims.security.utils;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Utility functions for handling X.509 certificates.
 */

public class X509CertificateUtils {
	/**
	 * The constructor is private because only the static members are used.
	 */
	private X509CertificateUtils() {

	}

	public static X509Certificate base64ToCertificate(String certificateB64)
	throws InvalidArgumentException {
		byte[] certificateData;
		try {
			certificateData = Base64.decode(certificateB64);
		}
		catch (IOException e) {
			// The IOException is not kept as the cause, so only the message and code reach the
			// caller.
			throw new InvalidArgumentException("Exception while Base64 decoding certificate.", "CERT_ENCODING_FAILURE");
		}
		return bytesToCertificate(certificateData);
	}

	public static X509Certificate bytesToCertificate(byte[] certificateData)
	throws InvalidArgumentException {
		CertificateFactory factory;
		try {
			factory = CertificateFactory.getInstance("X.509");
		}
		catch (CertificateException e) {
			throw new SystemException("X.509 certificate factory not found.");
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(certificateData);
		try {
			// generateCertificate returns a single certificate from the stream.
			return ((X509Certificate)factory.generateCertificate(stream));
		}
		catch (CertificateException e) {
			throw new InvalidArgumentException("Exception while decoding certificate.", "CERT_ENCODING_FAILURE");
		}
	}

	public static String certificateToBase64(X509Certificate certificate)
	throws InvalidArgumentException {
		return Base64.encodeBytes(certificateToBytes(certificate));
	}

	public static byte[] certificateToBytes(X509Certificate certificate)
	throws InvalidArgumentException {
		try {
			return certificate.getEncoded();
		}
		catch (CertificateEncodingException e) {
			throw new InvalidArgumentException("Exception while encoding certificate.", "CERT_ENCODING_FAILURE");
		}
	}

	public static String getFingerprint(X509Certificate certificate)
	throws InvalidArgumentException {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e) {
			throw new SystemException("MD5 message digest algorithm not found.");
		}

		byte[] digest;
		try {
			digest = messageDigest.digest(certificate.getEncoded());
		}
		catch (CertificateEncodingException e) {
			throw new InvalidArgumentException("Exception while encoding certificate.", "CERT_ENCODING_FAILURE");
		}
		// Signum 1 reads the digest as a non-negative number. toString(16) gives lowercase hex
		// with no separators and drops leading zero digits, so a digest starting with byte 0x0a
		// yields 31 characters instead of 32.
		BigInteger fpRet = new BigInteger(1,digest);
		return (fpRet.toString(16));
	}

}
