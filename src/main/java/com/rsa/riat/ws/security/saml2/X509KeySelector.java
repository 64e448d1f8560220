package com.rsa.riat.ws.security.saml2;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Key selector for a signed SAML assertion: the key is the public key of the first X.509
 * certificate in the signature's KeyInfo. Whether that certificate is trusted is checked apart.
 */
public class X509KeySelector extends KeySelector {

	/**
	 * Purpose and method are not consulted, so the same key is returned for any use. KeyInfo items
	 * that are not X509Data, and X509Data entries that are not certificates, are skipped.
	 */
	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("The signature has no KeyInfo");
		}
		for (Object info : keyInfo.getContent()) {
			if (info instanceof X509Data) {
				for (Object data : ((X509Data) info).getContent()) {
					if (data instanceof X509Certificate) {
						final PublicKey key = ((X509Certificate) data).getPublicKey();
						return new KeySelectorResult() {
							public Key getKey() {
								return key;
							}
						};
					}
				}
			}
		}
		// Reached when KeyInfo is empty or holds no certificate at all.
		throw new KeySelectorException("No X.509 certificate found in KeyInfo");
	}
}
