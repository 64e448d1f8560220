/*
 * Holds WS-Trust participants in two forms: as bound JAXB content inherited from ParticipantsType,
 * and as EndpointReference objects kept in two fields. The copy constructor unwraps each bound
 * participant's any content and passes it through setPrimaryParticipant and
 * addAdditionalParticipant. Those two methods write the bound form and the Java form together, so
 * the two views stay in step when changes go through them. Null arguments are ignored by the copy
 * constructor, addAdditionalParticipant and setPrimaryParticipant.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.EndpointReference;
import com.rsa.riat.ws.security.trust.elements.Participants;
import com.rsa.riat.xml.ws.addressing.impl.bindings.EndpointReferenceType;
import com.rsa.riat.xml.ws.addressing.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ParticipantType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ParticipantsType;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

/**
 * ParticipantsImpl.java
 * 
 * This class is an implementation of the {@link Participants} interface.
 *
 */
public class ParticipantsImpl extends ParticipantsType implements Participants {
	
	// primary participant
	private EndpointReference primaryParticipant;

	// List of additional participants.
	private List<EndpointReference> additionalParticipants = new ArrayList<EndpointReference>(10);

	/**
	 * Starts with no primary and no additional participants; bound content is filled in only by
	 * the setter and the add method.
	 */
	public ParticipantsImpl() {
	}

	/*
	 * generic constructor. OM -> JAVA
	 */
	public ParticipantsImpl(ParticipantsType participantsType) throws URISyntaxException, WSTrustException {
		// A null source yields an empty object, the same as the no-argument constructor.
		if (null != participantsType) {
			ParticipantType primary = participantsType.getPrimary();
			if (null != primary) {
				// Each participant's any content must be a JAXBElement holding an
				// EndpointReferenceType; other content fails with ClassCastException here or when
				// the value is cast below.
				JAXBElement<EndpointReferenceType> endpointElement = (JAXBElement<EndpointReferenceType>) primary
						.getAny();
				Object primaryToken = endpointElement.getValue();
				// Going through the setter rebuilds the inherited primary from the new wrapper
				// instead of keeping the source's bound object.
				setPrimaryParticipant(new EndpointReferenceImpl((EndpointReferenceType) primaryToken));
			}

			List<ParticipantType> participants = participantsType.getParticipant();
			// Source order is kept, so both lists end up in the same order as the input.
			for (ParticipantType particpant : participants) {
				JAXBElement<EndpointReferenceType> endpointElement = (JAXBElement<EndpointReferenceType>) particpant
						.getAny();
				Object ptToken = endpointElement.getValue();
				addAdditionalParticipant(new EndpointReferenceImpl((EndpointReferenceType) ptToken));
			}
		}
	}

	// JAVA -> OM
	// Add an additional participant.
	/* (non-Javadoc)
	 * @see com.rsa.riat.ws.security.trust.elements.Participants#addAdditionalParticipant(com.rsa.riat.ws.security.trust.elements.EndpointReference)
	 */
	public void addAdditionalParticipant(EndpointReference ptEndPt) {
		if (null != ptEndPt) {
			// The argument is cast to the binding type, so it must also be an
			// EndpointReferenceType; it is wrapped as an endpoint-reference element inside a fresh
			// ParticipantType.
			JAXBElement<EndpointReferenceType> endPtElement = (new ObjectFactory())
					.createEndpointReference((EndpointReferenceType) ptEndPt);
			ParticipantType participantType = new ParticipantType();
			participantType.setAny(endPtElement);
			getParticipant().add(participantType);
			// Appending to both lists in the same call keeps index i of getParticipants matching
			// index i of the bound participant list.
			additionalParticipants.add(ptEndPt);
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.riat.ws.security.trust.elements.Participants#getParticipants()
	 */
	public List<EndpointReference> getParticipants() {
		// Returns the internal list itself; adding to it directly does not change the bound
		// participant list, so additions should go through addAdditionalParticipant.
		return this.additionalParticipants;
	}

	// primary Participant
	/* (non-Javadoc)
	 * @see com.rsa.riat.ws.security.trust.elements.Participants#setPrimaryParticipant(com.rsa.riat.ws.security.trust.elements.EndpointReference)
	 */
	public void setPrimaryParticipant(EndpointReference primaryParticipant) {
		// A null argument leaves the previous primary in place; a non-null one replaces both the
		// bound primary and the field.
		if (null != primaryParticipant) {
			JAXBElement<EndpointReferenceType> endPtElement = (new ObjectFactory())
					.createEndpointReference((EndpointReferenceType) primaryParticipant);
			ParticipantType participantType = new ParticipantType();
			participantType.setAny(endPtElement);
			setPrimary(participantType);
			this.primaryParticipant = primaryParticipant;
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.riat.ws.security.trust.elements.Participants#getPrimaryParticipant()
	 */
	public EndpointReference getPrimaryParticipant() {
		return primaryParticipant;
	}

}
