/*
 * Runs iscreen's RegularExpressionValidator over every modification value, with the pattern taken
 * from the parameter string held by the ModificationDTOValidatorImpl when the helper is
 * constructed. That string is read as semicolon-separated key=value pairs, and only the regex key
 * is used. processValidation collects results in a new context, which getContext then exposes.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.ims.common.validation.FieldValidator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.iscreen.FailureMessage;
import org.iscreen.SimpleBean;
import org.iscreen.ValidatorContext;
import org.iscreen.impl.ContextBean;
import org.iscreen.impl.DefaultValidatorContext;
import org.iscreen.validators.RegularExpressionValidator;

public class RegexValidatorHelper implements ValidatorHelper {
	
	private Map<String, String> validationParameters;
	private SimpleBean[] valuesToValidate;
	ContextBean contextBean;
	private ValidatorContext context;
	
	private FailureMessage defaultFailure;
	
	public RegexValidatorHelper(
			ModificationDTOValidatorImpl mDTOValidator,
			ContextBean contextBean) {
		
		this.contextBean = contextBean;
		
		//get the parm string from the mDTOValidator
		//split the string and load the map with the vals
		String[] parameterList = null;
		// A null parameter string leaves the map null, so processValidation never sets a regex.
		if (mDTOValidator.getParameterString() != null){
			parameterList = mDTOValidator.getParameterString().split(";");
			this.validationParameters = new HashMap<String, String>();
			String[] p = null;
			for (int i=0; i< parameterList.length; i++){
				// For "regex=^[a-z]+$", splitting on ";" gives one entry, and splitting that on
				// "=" gives the map entry regex to ^[a-z]+$.
				p = parameterList[i].split("=");
				this.validationParameters.put(p[0], p[1]);
			}
		}
		
		this.valuesToValidate = mDTOValidator.getModificationValues();
		this.defaultFailure = mDTOValidator.getRegexFailure();
	}
	

	/**
	 * For a field "email" with pattern ^[a-z]+$, this returns
	 * "email:RegexValidator:regex=^[a-z]+$". The third part becomes parameterString once the rule
	 * list is split on ":".
	 */
	public static String buildValidatorString(FieldValidator fv){
		StringBuilder builder = new StringBuilder();
		builder.append(fv.fieldName());
		builder.append(":");
		builder.append("RegexValidator");
		builder.append(":");
		
		builder.append("regex=");
		builder.append(fv.regexValidator().regex());
		
		return builder.toString();
	}


	public void processValidation(Locale locale) {
		RegularExpressionValidator regexValidator = new RegularExpressionValidator();
		if (this.defaultFailure != null){
			regexValidator.setDefaultFailure(this.defaultFailure);
		}
		//set the regex with value from map
		if (this.validationParameters != null){
			// A map with no regex key, or an empty one, sets an empty pattern rather than leaving
			// it unset.
			regexValidator.setRegex(StringUtils.defaultIfEmpty(validationParameters.get("regex"), ""));
		}
		
		this.contextBean.setValidator(regexValidator);
		this.context = new DefaultValidatorContext(contextBean, locale);
		for (SimpleBean value : valuesToValidate){
			regexValidator.validate(context, value);
		}
	}
	

	public ValidatorContext getContext() {
		return this.context;
		
	}

}
