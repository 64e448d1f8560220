package com.rsa.riat.ws.security;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

/**
 * Key selector for a request signature whose KeyInfo points at a BinarySecurityToken: the key is
 * the public key of the first certificate of the token, which the caller hands in.
 */
public class X509KeySelector extends KeySelector {

	private final List<X509Certificate> certificates;

	public X509KeySelector(List<X509Certificate> certificates) {
		this.certificates = certificates;
	}

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		// Throws instead of returning a null key, so validation ends with a KeySelectorException
		// when no certificate was handed in.
		if (certificates == null || certificates.isEmpty()) {
			throw new KeySelectorException("No certificate to verify the signature with");
		}
		// The KeyInfo in the message is not consulted. The key always comes from the first
		// certificate supplied by the caller, so the message cannot choose the verification key.
		final PublicKey key = certificates.get(0).getPublicKey();
		return new KeySelectorResult() {
			public Key getKey() {
				return key;
			}
		};
	}
}
