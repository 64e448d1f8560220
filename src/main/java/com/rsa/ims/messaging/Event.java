/*
 * Abstract base for messaging events that stores a type byte and a creation time as a formatted
 * string. Subclasses do the writing to a MapMessage, and the static methods forward to
 * DomainObjectEvent, the only kind the receiving side rebuilds.
 */
package com.rsa.ims.messaging;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.MapMessage;

public abstract class Event {
	/**
	 * Includes milliseconds and the zone name, so a string formatted here parses back to the same
	 * millisecond value.
	 */
	protected static final String DATE_FORMAT_STRING = "yyyy'-'MM'-'dd HH':'mm':'ss':'SSSz";

	private byte eventType;
	private String timeStamp;

	public Event(byte eType, long tmStamp) {
		this.eventType = eType;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
		this.timeStamp = dateFormat.format(new Date(tmStamp));
	}

	public byte getEventType() {
		return eventType;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public abstract MapMessage serializeToMessage(MapMessage msg) throws FormatException;

	public static DomainObjectEvent recreateEvent(MapMessage msg) throws FormatException, ProviderException {
		return DomainObjectEvent.recreateDomainObjectEvent(msg);
	}

	public static boolean validateMessageSignature(HMACKey key, MapMessage msg) throws CryptoException,
			FormatException, ProviderException {
		return DomainObjectEvent.validateMessageSignature(key, msg);
	}

	public static void validateEventAndOperationTypes(Event event) throws FormatException {
		DomainObjectEvent.validateEventAndOperationTypes(event);
	}
}
