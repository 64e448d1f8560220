package com.rsa.riat.ws.security.trust.elements;

import java.util.List;

/**
 * Holds the list of Advice entries carried by a request.
 */
public interface AdviceSet {

	/**
	 * getAdviceSet method returns the List<Advice>
	 * 
	 * @return List<Advice>
	 */
	public List<Advice> getAdviceSet();

	/**
	 * setAdviceSet method sets the List<Advice>
	 * 
	 * @param adviceSet
	 *            - List<Advice>
	 */
	public void setAdviceSet(List<Advice> adviceSet);
}
