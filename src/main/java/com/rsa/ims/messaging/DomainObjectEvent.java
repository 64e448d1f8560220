/*
 * Carries an operation code plus the name and GUID of a domain object, and optionally a second
 * associated object, and maps it to and from a JMS MapMessage. On the sending side,
 * serializeToMessage fills a message. On the receiving side, validateMessageSignature recomputes
 * the MAC through MACUtil and compares it, and recreateDomainObjectEvent rebuilds the event. Both
 * static entry points first check the event and operation type bytes in the message. JMS failures
 * come back as this package's FormatException or ProviderException.
 */
package com.rsa.ims.messaging;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;

import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import java.util.Date;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

public class DomainObjectEvent extends Event {

	private String guid;
	private String domainObjectName;
	private byte operationType;

	/**
	 * Set only by the six-argument constructor and null otherwise.
	 */
	private String domainObjectAssociationName;
	private String domainObjectAssociationGuid;

	public DomainObjectEvent(byte opType, String objName, String objGuid, long tmStamp) {
		super(EventDefs.DOMAIN_OBJ_EVENT, tmStamp);
		this.operationType = opType;
		this.domainObjectName = objName;
		this.guid = objGuid;
	}

	public DomainObjectEvent(byte opType, String objName, String objGuid, long tmStamp, String associatedObjName,
			String associatedObjGuid) {
		super(EventDefs.DOMAIN_OBJ_EVENT, tmStamp);
		this.operationType = opType;
		this.domainObjectName = objName;
		this.guid = objGuid;
		this.domainObjectAssociationGuid = associatedObjGuid;
		this.domainObjectAssociationName = associatedObjName;
	}

	/**
	 * Checks the type bytes, parses the timestamp string back into milliseconds, and picks a
	 * constructor by operation code. MessageFormatException is caught before JMSException because
	 * it is a subclass of it. A wrongly typed field read inside the try therefore yields
	 * FormatException, and any other provider error yields ProviderException.
	 */
	public static DomainObjectEvent recreateDomainObjectEvent(MapMessage msg) throws FormatException,
			ProviderException {
		DomainObjectEvent recreatedEvent = null;

		// Verify that content conforms to business rule requirements.
		validateEventAndOperationTypes(msg);

		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
		try {
			// The ParsePosition overload of parse declares no ParseException. The pattern keeps
			// milliseconds and zone, so the millisecond value formatted by the Event constructor
			// is recovered.
			Date msgDate = dateFormat.parse(msg.getString(EventDefs.EVENT_TIMESTAMP), new ParsePosition(0));

			// CREATE_OP 10, DELETE_OP 11 and UPDATE_OP 12 fall below LINK_OP 13 and use the short
			// constructor, while codes 13, 14, 20 and 21 also read the association fields.
			// serializeToMessage writes those fields only for 13 and 14, and JMS getString returns
			// null for an absent name, so codes 20 and 21 end up with null associations.
			byte opType = msg.getByte(EventDefs.OPERATION_TYPE);
			// If an operation type below LINK_OP, then its association fields
			// won't be set.
			if (opType < EventDefs.LINK_OP)
				recreatedEvent = new DomainObjectEvent(opType, msg.getString(EventDefs.DOMAIN_OBJECT_TYPE),
						msg.getString(EventDefs.DOMAIN_OBJECT_GUID), msgDate.getTime());
			else {
				recreatedEvent = new DomainObjectEvent(opType, msg.getString(EventDefs.DOMAIN_OBJECT_TYPE),
						msg.getString(EventDefs.DOMAIN_OBJECT_GUID), msgDate.getTime(),
						msg.getString(EventDefs.ASSOCIATED_DOMAIN_OBJECT_TYPE),
						msg.getString(EventDefs.ASSOCIATED_DOMAIN_OBJECT_GUID));
			}

		} catch (MessageFormatException exc) {
			throw new FormatException("Format error constructing event from message fields", exc);
		} catch (JMSException exc) {
			throw new ProviderException("Messaging provider error", exc);
		}

		return recreatedEvent;
	}

	/**
	 * Returns true only if the MAC bytes stored in the message equal an HMAC recomputed over every
	 * other field with this key, so the verifying key must match the signing key. A message with
	 * no MAC field throws FormatException instead of returning false.
	 */
	public static boolean validateMessageSignature(HMACKey key, MapMessage msg) throws CryptoException,
			FormatException, ProviderException {
		boolean isValid = false;
		byte[] hmacHash1;
		byte[] hmacHash2;

		validateEventAndOperationTypes(msg);
		hmacHash1 = hmacHash2 = null;
		try {
			hmacHash1 = msg.getBytes(EventDefs.MAC);
			if (hmacHash1 == null) {
				throw new FormatException("Format error, the message does not contain a signature.");
			}

			// The MAC field is left out of the recomputed hash, since it cannot be part of its own
			// input.
			List<String> fieldsToExclude = new ArrayList<String>(1);
			fieldsToExclude.add(EventDefs.MAC);
			hmacHash2 = MACUtil.generateSignature(key, fieldsToExclude, msg);

		} catch (JMSException jmse) {
			throw new ProviderException("Unable to retrieve a value from the message.", jmse);
		}

		// MessageDigest.isEqual returns true only for arrays of equal length and equal content.
		isValid = MessageDigest.isEqual(hmacHash1, hmacHash2);
		return isValid;
	}

	public String getGUID() {
		return guid;
	}

	public String getDomainObjectName() {
		return domainObjectName;
	}

	public String getDomainObjectAssociationGuid() {
		return domainObjectAssociationGuid;
	}

	public String getDomainObjectAssociationName() {
		return domainObjectAssociationName;
	}

	public byte getOperationType() {
		return operationType;
	}

	/**
	 * Writes the five common fields into the caller's message and returns that same message.
	 * Association fields are added only for LINK_OP and UNLINK_OP. A JMSException here is reported
	 * as FormatException, not ProviderException.
	 */
	@Override
	public MapMessage serializeToMessage(MapMessage msg) throws FormatException {
		try {
			msg.setByte(EventDefs.EVENT_TYPE, getEventType());
			msg.setString(EventDefs.EVENT_TIMESTAMP, getTimeStamp());
			msg.setString(EventDefs.DOMAIN_OBJECT_GUID, this.getGUID());
			msg.setString(EventDefs.DOMAIN_OBJECT_TYPE, this.getDomainObjectName());
			msg.setByte(EventDefs.OPERATION_TYPE, this.getOperationType());

			if ((EventDefs.LINK_OP == this.getOperationType()) || (EventDefs.UNLINK_OP == getOperationType())) {
				msg.setString(EventDefs.ASSOCIATED_DOMAIN_OBJECT_GUID, this.getDomainObjectAssociationGuid());
				msg.setString(EventDefs.ASSOCIATED_DOMAIN_OBJECT_TYPE, this.getDomainObjectAssociationName());
			}

		} catch (JMSException exc) {
			throw new FormatException("Provider exception on msg", exc);
		}

		return msg;
	}

	/**
	 * Validate values retrieved from the <code>Event</code>.
	 * 
	 * @param event
	 *            The <code>Event</code> to validate.
	 * 
	 * @exception FormatException
	 * 
	 */
	public static void validateEventAndOperationTypes(Event event) throws FormatException {
		// The argument must be a DomainObjectEvent; any other Event subclass makes this cast throw
		// ClassCastException.
		DomainObjectEvent domObjEvent = (DomainObjectEvent) event;

		if (domObjEvent.getEventType() == EventDefs.DOMAIN_OBJ_EVENT) {
			switch (domObjEvent.getOperationType()) {
			case EventDefs.CREATE_OP:
			case EventDefs.DELETE_OP:
			case EventDefs.UPDATE_OP:
			case EventDefs.LINK_OP:
			case EventDefs.UNLINK_OP:
			case EventDefs.NODES_MODIFIED:
			case EventDefs.INSTANCE_DEREGISTERED:
				break;
			default:
				// Invalid operation value
				throw new FormatException("Format error, invalid operation type");
			}
		} else {
			// Invalid event value
			throw new FormatException("Format error, invalid event type");
		}
	}

	/**
	 * Runs the same checks as the public overload, but reads the message fields, so no event has
	 * to be built first. A missing or unconvertible field surfaces as JMSException and becomes
	 * ProviderException.
	 */
	private static void validateEventAndOperationTypes(MapMessage msg) throws FormatException, ProviderException {
		try {
			if (msg.getByte(EventDefs.EVENT_TYPE) == EventDefs.DOMAIN_OBJ_EVENT) {
				switch (msg.getByte(EventDefs.OPERATION_TYPE)) {
				case EventDefs.CREATE_OP:
				case EventDefs.DELETE_OP:
				case EventDefs.UPDATE_OP:
				case EventDefs.LINK_OP:
				case EventDefs.UNLINK_OP:
				case EventDefs.NODES_MODIFIED:
				case EventDefs.INSTANCE_DEREGISTERED:
					break;
				default:
					// Invalid operation type
					throw new FormatException("Format error, invalid operation type");
				}
			} else {
				// Invalid event type
				throw new FormatException("Format error, invalid event type");
			}
		} catch (JMSException jmse) {
			throw new ProviderException("Messaging provider error", jmse);
		}
	}
}
