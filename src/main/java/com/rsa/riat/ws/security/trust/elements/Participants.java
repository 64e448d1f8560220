/*
 * Models a primary participant endpoint plus additional endpoints added one at a time and read
 * back as a list.
 */
package com.rsa.riat.ws.security.trust.elements;

import java.util.List;

public interface Participants {

	public EndpointReference getPrimaryParticipant();

	public void setPrimaryParticipant(EndpointReference primaryParticipant);

	public void addAdditionalParticipant(EndpointReference participantEPR);

	public List<EndpointReference> getParticipants();

}
