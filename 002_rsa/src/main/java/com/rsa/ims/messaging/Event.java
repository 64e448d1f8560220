package com.rsa.ims.messaging;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.MapMessage;

/**
 * An Event is the abstract base class for messages that can be published on
 * the messaging bus
 */
public abstract class Event {

    /** 
     * The DATE_FORMAT_STRING is used to format to parse or create a date or a time stamp from the string 
     */
    protected static final String DATE_FORMAT_STRING = "yyyy'-'MM'-'dd HH':'mm':'ss':'SSSz";

    private byte eventType;

    /**
     * Stored already formatted. For example, 0 ms in a UTC default zone becomes "1970-01-01
     * 00:00:00:000UTC", and recreateDomainObjectEvent parses it back with the same pattern.
     */
    private String timeStamp;

    /**
     * Constructs an event instance whose type is the eventType
     * passed into this method. Each event records the timestamp
     * of when it was created.
     *
     * @param eventType The type of the event being received by
     * the subscribers.
     * @param timeStampMillis The time in milliseconds since the
     * epoch when the event was created.
     */
    public Event(byte eventType, long timeStampMillis) {
        this.eventType = eventType;
        // Formats in the JVM default time zone; the z field records that zone in the string. A new
        // formatter is built each time because SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_STRING);
        Date ts = new Date(timeStampMillis);
        timeStamp = df.format(ts);
    }

    /**
     * Returns the type of this event instance. 
     *
     * @return byte The type of the event.
     */
    public byte getEventType() {
        return eventType;
    }

    /**
     * Getter method for the timestamp of this event.
     *
     * @return String The formatted time stamp of the event.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Serializes this evevnt to a JMS message.
     *
     * @param mapMessage JMS message of type MapMessage to which the
     * event information has to be serialized.
     * @return This JMS Message object contains information about this
     * event.
     */
    abstract public MapMessage serializeToMessage(MapMessage mapMessage) throws FormatException;

    /**
     * Reconstruct domain object event instance from the
     * message.
     * 
     * @param message JMS Map Message object message that contains the domain object
     * event.
     * @return Reffernce to the event constructed from the JMS message
     */
    public static DomainObjectEvent recreateEvent(MapMessage message) throws FormatException, ProviderException {
        // Every message is rebuilt as a DomainObjectEvent; anything else is rejected by its type
        // checks.
        return DomainObjectEvent.recreateDomainObjectEvent(message);
    }

    /**
     * Validates the inbound message by matching the signature it
     * contains with the signature generated for it with the given key
     *
     * @param key HMACKey used to compute the signature of the message
     * @param message JMS Map Message which contins the message content
     * that has to be validated
     * @return boolean Whether the messages HMAC matches with the
     * one computed with the passed in hmac key.
     */
    public static boolean validateMessageSignature(HMACKey key, MapMessage message) throws CryptoException, FormatException, ProviderException {
        return DomainObjectEvent.validateMessageSignature(key, message);
    }

    /**
     * The delegate casts, so only DomainObjectEvent instances pass; others throw
     * ClassCastException.
     */
    public static void validateEventAndOperationTypes(Event event) throws FormatException {
        DomainObjectEvent.validateEventAndOperationTypes(event);
    }
}
