/*
 * Runs iscreen's NullValidator over every modification value, using the null failure message from
 * the ModificationDTOValidatorImpl when one is set. The constructor captures the values and the
 * message. processValidation fills a new context, and getContext returns null until
 * processValidation has run.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.ims.common.validation.FieldValidator;

import java.util.Locale;

import org.iscreen.FailureMessage;
import org.iscreen.SimpleBean;
import org.iscreen.ValidatorContext;
import org.iscreen.impl.ContextBean;
import org.iscreen.impl.DefaultValidatorContext;
import org.iscreen.validators.NullValidator;

public class NullValidatorHelper implements ValidatorHelper {
	
	private SimpleBean[] valuesToValidate;
	private ValidatorContext context;
	private ContextBean contextBean;
	
	private FailureMessage defaultFailure;
	
	public NullValidatorHelper(
			ModificationDTOValidatorImpl mDTOValidator,
			ContextBean contextBean) {
		
		this.contextBean = contextBean;
		this.valuesToValidate = mDTOValidator.getModificationValues();
		this.defaultFailure = mDTOValidator.getNullFailure();
	}
	

	/**
	 * Produces "field:NullValidator" with no parameter part. ModificationDTOValidatorImpl matches
	 * this name case-insensitively.
	 */
	public static String buildValidatorString(FieldValidator fv){
		StringBuilder builder = new StringBuilder();
		builder.append(fv.fieldName());
		builder.append(":");
		builder.append("NullValidator");
		return builder.toString();
	}


	
	public void processValidation(Locale locale) {
		NullValidator nullValidator = new NullValidator();
		if (this.defaultFailure != null){
			nullValidator.setDefaultFailure(defaultFailure);
		}
		
		this.contextBean.setValidator(nullValidator);
		// A new context on each call, so only this run's failures are returned by getContext.
		this.context = new DefaultValidatorContext(contextBean, locale);
		for (SimpleBean value : valuesToValidate){
			nullValidator.validate(context, value);
		}
	}
	

	public ValidatorContext getContext() {
		return this.context;
	}

}
