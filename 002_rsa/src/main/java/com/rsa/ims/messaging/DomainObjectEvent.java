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

/** 
 * A DomainObjectEvent represents a created, modified or deleted user or group persistent state object
 */
public class DomainObjectEvent extends Event {

    /** Name of the domain object that was created, modified or deleted */
    private String domainObjectName;

    /** Flag indicating the type of operation that was performed on the user */
    private byte operationType;

    /** GUID that uniquely identifies the user or group that was created, modified or deleted */
    private String guid;

    /** Domain object association name like security domain in SecurityDomainAssociationEvent */ 
    private String domainObjectAssociationName;

    /** Domain object association guid like security domain guid in SecurityDomainAssociationEvent */
    private String domainObjectAssociationGuid;
    
    /**
     * Public constructor, used to construct an event 
     * @param operationType The type of operation that was performed on the domain object
     * @param domainObjectName The domain object name representing the persistent state object that was modified
     * @param guid The globally unique identifier of the persistent state object
     * @param timeStampMillis The time in milliseconds since the epoch when the event occurred
     */
    public DomainObjectEvent(byte operationType, String domainObjectName, String guid, long timeStampMillis) {
        // 100 is the only event type the validators accept, so both constructors set it. The
        // operation type is not checked here.
        super((byte) 100, timeStampMillis);
        this.operationType = operationType;
        this.domainObjectName = domainObjectName;
        this.guid = guid;
    }

    /**
     * Public constructor, used to construct an event
     * @param operationType The type of operation performed on the security domain object
     * @param domainObjectName The security domain object name representing the persistent state object that was modified
     * @param guid The globally unique identifier of the domain object.
     * @param timeStampMillis The time in milliseconds since the epoch when the event occurred
     * @param domainObjectAssociationName  The determinant of the association
     * @param domainObjectAssociationGuid The associated object identifier
     */
    public DomainObjectEvent(byte operationType, String domainObjectName, String guid, long timeStampMillis,
                                String domainObjectAssociationName, String domainObjectAssociationGuid){
        // The association fields are written to a message only for operation types 13 and 14.
        super((byte) 100, timeStampMillis);
        this.operationType = operationType;
        this.domainObjectName = domainObjectName;
        this.guid = guid;
        this.domainObjectAssociationGuid = domainObjectAssociationGuid;
        this.domainObjectAssociationName = domainObjectAssociationName;
    }

    /**
     * Used to reconstruct the domain object events from the provided
     * message instance and returns the corresponding domain object event
     * instance.
     *
     * @param message The messaging object containing information about
     * the domain object event.
     * @return DomainObjectEvent Returns a non-null domain object event
     * representing the object creation, modification and deletion events
     * in the DomainSubsystem.
     * @exception FormatException When either the serialization or the
     * de-serialization of the message fails, this exception is thrown
     * @exception ProviderException When the messaging provider fails
     * to read a value from the message.
     */
    public static DomainObjectEvent recreateDomainObjectEvent(MapMessage message) throws FormatException, ProviderException {
        // Stays null only when an exception is thrown, so a returned event is never null.
        DomainObjectEvent event = null;
        // Runs first, so only event type 100 with operation types 10 to 14, 20 or 21 reaches the
        // constructors.
        validateEventAndOperationTypes(message);
        // SimpleDateFormat is not thread-safe, so each call builds its own.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_STRING);
        try {
	        // This parse overload returns null, instead of throwing ParseException, when the text
	        // does not match DATE_FORMAT_STRING.
	        Date date = df.parse(message.getString("EVENT_TIMESTAMP"),
	                                       new ParsePosition(0));
	        byte operationType = message.getByte("OP_TYPE");
	        // operation types from 13 on carry an associated domain object
	        if (operationType < 13) {
	            event = new DomainObjectEvent(operationType,
	                                          message.getString("DOM_OBJ_TYPE"), 
	                                          message.getString("DOM_OBJ_GUID"), 
	                                          date.getTime());
	        } else {
	            // Types 20 and 21 also land here, but serializeToMessage writes no association
	            // entries for them, so these two getString calls return null.
	            event = new DomainObjectEvent(operationType,
	                                          message.getString("DOM_OBJ_TYPE"), 
	                                          message.getString("DOM_OBJ_GUID"), 
	                                          date.getTime(),
	                                          message.getString("ASSOC_DOM_OBJ_TYPE"),
	                                          message.getString("ASSOC_DOM_OBJ_GUID"));
	        }
	    } catch (MessageFormatException e) {
            // MessageFormatException extends JMSException, so this catch must stay before the
            // JMSException one; the reverse order does not compile.
            throw new FormatException("Format error constructing event from message fields", e);
	    } catch (JMSException e) {
            throw new ProviderException("Messaging provider error", e);
	    }
        return event;
    }
 
    /**
     * This method is responsible validating the signature contnet
     * in the message and given a HMACKey computes the signature
     * for the message and matches it with the one inside the message
     * and returns true if these two match.
     *
     * @param key The HMACKey that is used for computing the message hash.
     * @return boolean Return true if the messages hash matches with
     * the hash value which is stored inside the message sent by the
     * publisher.
     * @exception FormatException When the message has an invalid event or
     * operation type or contains no signature
     */
    public static boolean validateMessageSignature(HMACKey key, MapMessage message) throws CryptoException, FormatException, ProviderException {
        // Type checks come before the signature, so a message with a bad type fails with
        // FormatException even when its MAC matches.
        validateEventAndOperationTypes(message);

        byte[] messageSig = null;
        byte[] computedSig = null;
        try {
            messageSig = message.getBytes("MAC");
            // A MapMessage returns null for a missing name, and that is treated as an unsigned
            // message.
            if (null == messageSig) {
                throw new FormatException("Format error, the message does not contain a signature.");                                                      
            }
            // The signature covers every entry except MAC itself. The signer must exclude the same
            // names or the bytes will differ.
            List<String> excludedKeys = new ArrayList<String>(1);
            excludedKeys.add("MAC");
            computedSig = MACUtil.generateSignature(key, excludedKeys, message);
        } catch (JMSException e) {
            throw new ProviderException("Unable to retrieve a value from the message.", e);
        }
        // False on any difference in length or content.
        return MessageDigest.isEqual(messageSig, computedSig);
    }

    /**
     * Getter method for the GUID of this event.
     *
     * @return String The guid field that uniquely identifies the
     * domain object.
     */
    public String getGUID() {
        return guid;
    }

    /**
     * Returns the name of the domain object associated with
     * this domain object event.
     *
     * @return String The domain object name.
     */
    public String getDomainObjectName() {
        return domainObjectName;
    }

    /**
     * Getter method for the domain assocation guid
     *
     * @return String The guid of the associated domain object.
     */
    public String getDomainObjectAssociationGuid() {
        return domainObjectAssociationGuid;
    }

    /**
     * Retrieves the name of the domain object assocation.
     *
     * @return String Name of the domain object association.
     */
    public String getDomainObjectAssociationName() {
        return domainObjectAssociationName;
    }
    
    /**
     * Used to retrieve the operation type of the domain object event.
     *
     * @return byte This type of the operation that changed the
     * domain object persistent state.
     */
    public byte getOperationType() {
        return operationType;
    }

    /**
     * Serializes the DomainObject event to the JMS message.
     *
     * @param message The JMS message object that has to be sent to the 
     * messaging subsystem.
     * @return MapMessage The same instance of the message.
     */
    @Override
    public MapMessage serializeToMessage(MapMessage message) throws FormatException {
        try {
            // These names must match the ones read in recreateDomainObjectEvent and in the
            // validators.
            message.setByte("EVENT_TYPE", getEventType());
            message.setString("EVENT_TIMESTAMP", getTimeStamp());
            message.setString("DOM_OBJ_GUID", getGUID());
            message.setString("DOM_OBJ_TYPE", getDomainObjectName());
            message.setByte("OP_TYPE", getOperationType());
            
            // association and deassociation operations carry the associated object
            if (13 == getOperationType() ||
                14 == getOperationType()) {
                message.setString("ASSOC_DOM_OBJ_GUID", getDomainObjectAssociationGuid());
                message.setString("ASSOC_DOM_OBJ_TYPE", getDomainObjectAssociationName());
            }
        } catch (JMSException e) {
            throw new FormatException("Provider exception on msg", e);
        }
        return message;
    }

    /**
     * Ensures that the event and operation types are valid.
     *
     * @param event The DomainObjectEvent that has to be validated.
     * @exception FormatException When there is an invalid event or
     * operation type this exception is thrown
     */
    public static void validateEventAndOperationTypes(Event event)
        throws FormatException
    {
        // An event that is not a DomainObjectEvent fails this cast with ClassCastException, not
        // FormatException.
        DomainObjectEvent domainObjectevt = (DomainObjectEvent) event;
        if (domainObjectevt.getEventType() != 100) {
            throw new FormatException("Format error, invalid event type");
        }
        // This set must stay equal to the one in the MapMessage overload below.
        switch (domainObjectevt.getOperationType()) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 20:
        case 21:
            return;
        default:
            throw new FormatException("Format error, invalid operation type");
        }
    }

    /**
     * Validates the type of the event for the messages
     * that are being consumed by the messaging subsystem.
     *
     * @param message The messages consumed by the messaging
     * subsystem and it makes sure that these message belong
     * to this valid subsystem and valid object types and
     * operations.
     */
    private static void validateEventAndOperationTypes(MapMessage message)
        throws FormatException, ProviderException
    {
        try {
            if (message.getByte("EVENT_TYPE") != 100) {
                throw new FormatException("Format error, invalid event type");
            }
            // Same accepted set as the Event overload above; a new operation type has to be added
            // to both.
            switch (message.getByte("OP_TYPE")){
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 20:
            case 21:
                break;
            default:
                throw new FormatException("Format error, invalid operation type");
            }
        } catch (JMSException e) {
            throw new ProviderException("Messaging provider error", e);
        }
    }
}
