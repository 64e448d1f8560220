/*
 * Declares how values are stored in, read from and removed from a Session, each keyed by a
 * SessionAttributeKeys constant.
 */
package com.rsa.ims.authn;

import com.rsa.ims.session.Session;

import java.io.Serializable;

public interface SessionMetadataHelper {
	
	public  void storeValueInSession(Session session, SessionAttributeKeys key, Serializable value);
	
	public Object retrieveValueFromSession(Session session, SessionAttributeKeys key);
	
	public  void removeAttribute(Session session, SessionAttributeKeys key);

}
