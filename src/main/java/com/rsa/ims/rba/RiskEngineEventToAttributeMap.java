package com.rsa.ims.rba;

import com.rsa.common.GUID;

import java.util.Map;

/**
 * Defines a mapping between and event name and an attribute.
 *
 *
 */
public interface RiskEngineEventToAttributeMap 
{
	/**
	 * Returns a Map of String key values, representing Risk Engine parameterNames, to UserBehaviorEvents which 
	 * represent a change in the user behavior for that parameter.
	 * 
	 * @param domainId GUID
	 * @return Map
	 */
	public Map<String, UserBehaviorEvent> getMap(GUID domainId);

	/**
	 * Update Existing user behavior events, or add a new Key and value event.
	 * @param parameterName String
	 * @param domainId GUID
	 * @param eventName UserBehaviorEvent
	 */
	public void updateRiskEngineEvent(String parameterName, GUID domainId, UserBehaviorEvent eventName);	

}
