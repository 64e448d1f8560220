package com.rsa.ims.common.validation.impl;

import java.util.Locale;

import org.iscreen.ValidatorContext;

/**
 * One helper per validation type; processValidation must run before getContext.
 */
public interface ValidatorHelper {

	/**
	 * 
	 * @param locale required for context
	 */
	void processValidation(Locale locale);
	ValidatorContext getContext();
	
}
