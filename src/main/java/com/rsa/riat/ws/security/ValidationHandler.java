/*
 * Authentication-chain step that rejects a request whose WS-Security Timestamp is missing,
 * malformed, inverted or outside its Created/Expires window. The window is widened by the
 * configured tolerance before rejecting. Only when the check passes does control reach the
 * successor; otherwise a WSSESecurityException with fault code "InvalidSecurity" or
 * "MessageExpired" propagates. Parsing uses the WSS4J Timestamp class; the times are formatted to
 * strings through trustElementFactory and parsed back to Date values for comparison.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.logging.Level;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.utils.XMLUtils;
import com.rsa.riat.ws.security.trust.TimeFormatException;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.TimeStamp;
import com.rsa.riat.ws.security.trust.elements.impl.TimeStampImpl;

import java.util.Date;

import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.message.token.Timestamp;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;

public class ValidationHandler extends AuthnHandler {

	private final com.rsa.riat.utils.XMLUtils xmlUtils = new com.rsa.riat.utils.XMLUtils();

	/**
	 * Injected by Spring; supplies the tolerance used only when the strict window check fails.
	 */
	@Autowired(required = true)
	private STSConfigUtil stsConfigUtil;

	/**
	 * The timestamp check runs first, so a thrown exception stops the chain before the successor
	 * sees the request.
	 */
	@Override
	public void doInvoke(STSAuthenticationContext stsAuthnContext, Element secHeader, AuthnInfo authnInfo) throws CoreException {

		checkForReplayAttacks(secHeader);
		successor.invoke(stsAuthnContext, secHeader, authnInfo);
	}

	/**
	 * Checks for replay attacks. Validates that the Created and Expires time of the timestamp in the security
	 * header are valid. If found invalid, throw an exception back to the caller
	 *
	 * @param secHeader
	 * @throws com.rsa.riat.ws.security.trust.TimeFormatException
	 * @throws CoreException
	 */
	private void checkForReplayAttacks(Element secHeader) throws TimeFormatException, CoreException {

		// A null result is handled inside getTimeStamp as TIMESTAMP_NOT_FOUND.
		Element timeStampElement = xmlUtils.getTimeStampElement(secHeader);
		TimeStamp timestamp = this.getTimeStamp(timeStampElement);
		String createdStr = timestamp.getCreatedTime();
		String expiresStr = timestamp.getExpiresTime();
		Date currentTime = new Date();
		// Round-trip of the strings built in getTimeStamp back into Date values.
		Date created = trustElementFactory.parseAndCreateDate(createdStr);
		Date expires = trustElementFactory.parseAndCreateDate(expiresStr);

		logger.log(Level.VERBOSE, "Current time: " + currentTime);
		logger.log(Level.VERBOSE, "RST created time: " + created);
		logger.log(Level.VERBOSE, "RST expires time: " + expires);
		// An inverted window is InvalidSecurity regardless of the current clock.
		if (expires.before(created)) {
			String message = "Expiry time is set before created time";
			logger.log(Level.ERROR, message);
			throw new WSSESecurityException(message, STSMessageKey.INVALID_EXPIRY_TIME, "InvalidSecurity");
		}

		// Tolerance is consulted only on a strict miss; e.g. expires 12:00:00, now 12:02:00,
		// tolerance 300000 gives an adjusted 12:05:00, so the request passes.
		if (currentTime.before(created) || currentTime.after(expires)) {
			if (!checkToleranceFactor(created, expires)) {
				String message = "Request has expired";
				logger.log(Level.ERROR, message);
				throw new WSSESecurityException(message, STSMessageKey.REQUEST_EXPIRED, "MessageExpired");
			}
		}
	}

	/**
	 * Reads the clock again, and both adjusted bounds are inclusive.
	 */
	private boolean checkToleranceFactor(Date created, Date expires) {
		long currentTime = System.currentTimeMillis();
		long toleranceFactor = stsConfigUtil.getSTSConfig().getToleranceFactor();
		long toleranceAdjustedCreated = created.getTime() - toleranceFactor;
		long toleranceAdjustedExpires = expires.getTime() + toleranceFactor;
		return (toleranceAdjustedCreated <= currentTime) && (currentTime <= toleranceAdjustedExpires);
	}

	/**
	 * Builds a {@link TimeStamp} from the timestamp element of the SOAP header
	 *
	 * @param timeStampElement
	 * @return {@link TimeStamp}
	 */
	private TimeStamp getTimeStamp(Element timeStampElement) throws CoreException {

		TimeStamp rsaTimeStamp = new TimeStampImpl();

		try {
			if (timeStampElement == null) {
				String message = "TimeStamp not found in the soap header";
				throw new WSSESecurityException(message, STSMessageKey.TIMESTAMP_NOT_FOUND, "InvalidSecurity");
			}

			// Local instance shadows the field of the same name.
			XMLUtils xmlUtils = new XMLUtils();
			// Created and Expires are looked up in the Timestamp element's own namespace.
			Element created =
			    xmlUtils.getElement(timeStampElement.getNamespaceURI(), timeStampElement, "Created");
			Element expired =
			    xmlUtils.getElement(timeStampElement.getNamespaceURI(), timeStampElement, "Expires");

			// A present but empty Created or Expires is rejected before WSS4J parsing; absent ones
			// are caught by the null check after parsing.
			if (((created != null) && (created.getFirstChild() == null)) || ((expired != null) && (expired.getFirstChild() == null))) {
				String message = "Error processing TimeStamp";
				throw new WSSESecurityException(message, STSMessageKey.ERROR_PROCESSING_TIMESTAMP, "InvalidSecurity");
			}

			// The WSS4J constructor reports parse errors as WSSecurityException, which the catch
			// wraps.
			Timestamp timestamp = new Timestamp(timeStampElement);
			if ((timestamp.getCreated() == null) || (timestamp.getExpires() == null)) {
				String message = "Error processing TimeStamp";
				throw new WSSESecurityException(message, STSMessageKey.ERROR_PROCESSING_TIMESTAMP, "InvalidSecurity");
			}
			// Both times are converted to the factory's string format for the TimeStamp holder.
			rsaTimeStamp.setCreatedTime(trustElementFactory.createFormattedDateString(timestamp.getCreated().getTime()));
			rsaTimeStamp.setExpiresTime(trustElementFactory.createFormattedDateString(timestamp.getExpires().getTime()));
		}
		catch (WSSecurityException ex) {
			String message = "Error processing TimeStamp";
			logger.log(Level.ERROR, message, ex);
			throw new WSSESecurityException(message, STSMessageKey.ERROR_PROCESSING_TIMESTAMP, "InvalidSecurity", ex);
		}

		return rsaTimeStamp;
	}

}
