package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.Advice;
import com.rsa.riat.ws.security.trust.elements.AdviceSet;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.AdviceSetType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.AdviceType;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the AdviceSet element, a set of Advice elements.
 */


public class AdviceSetImpl extends AdviceSetType implements AdviceSet {

	/**
	 * Set of advices. 
	 */
	private List<Advice> adviceSet = new ArrayList<Advice>();

	/**
	 * 
	 * Default constructor
	 * 
	 */
	public AdviceSetImpl() {
	}
	
	/**
	 * 
	 *  Parameterized Constructor 
	 * 
	 *  @param adviceSet - Set of advices represented as {@link AdviceSetType} instance.  
	 */
	public AdviceSetImpl(AdviceSetType adviceSet) 
										throws WSTrustException, URISyntaxException {
		
		// A null argument leaves both the field and the inherited list empty.
		if (null != adviceSet) {
			List<AdviceType> adviceList = adviceSet.getAdvice();
			List<Advice> adviceSetList = new ArrayList<Advice>();
			// One invalid advice aborts the whole set with its exception.
			for (AdviceType adviceType : adviceList) {
				Advice advice = new AdviceImpl(adviceType);
				adviceSetList.add(advice);
			}
			this.setAdviceSet(adviceSetList);
		}
	}

	/**
	 * 
	 * This function returns the {@link Advice} instances as a set.
	 * 
	 * @return List of {@link Advice} instances.
	 */
	public List<Advice> getAdviceSet() {
		return adviceSet;
	}

	/**
	 * 
	 * This function sets the set of advices.
	 * 
	 * @param adviceSet
	 *            Set of advices represented by {@link Advice} instances.
	 */
	public void setAdviceSet(List<Advice> adviceSet) {

		this.adviceSet = adviceSet;
		// Each advice is cast to AdviceType, so it must also be a JAXB advice, such as AdviceImpl.
		// Entries are appended to the inherited list rather than replacing it.
		List<AdviceType> adviceList = this.getAdvice();
		
		for (Advice advice: adviceSet) {
			adviceList.add((AdviceType)advice);
		}
	}
}
