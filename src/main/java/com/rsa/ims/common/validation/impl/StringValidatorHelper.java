/*
 * Runs iscreen's StringValidator over every modification value, with minimum and maximum lengths
 * read from the validator's parameter string as semicolon-separated key=value pairs. The
 * constructor parses that string and takes the min and max length failure messages from
 * ModificationDTOValidatorImpl. processValidation applies them to a new validator and context,
 * which getContext then exposes.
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
import org.iscreen.validators.StringValidator;

public class StringValidatorHelper implements ValidatorHelper {
	
	private Map<String, String> validationParameters;
	private SimpleBean[] valuesToValidate;
	private ContextBean contextBean;
	private ValidatorContext context;
	
	private FailureMessage minLengthFailure;
    private FailureMessage maxLengthFailure;
	
	public StringValidatorHelper(
			ModificationDTOValidatorImpl mDTOValidator,
			ContextBean contextBean) {
		
		this.contextBean = contextBean;
		
		//get the parm string from the mDTOValidator
		//split the string and load the map with the vals
		String[] parameterList = null;
		// For "minLength=3;maxLength=50", the map becomes minLength to 3 and maxLength to 50. With
		// "minLength=3;", split drops the trailing empty entry, so only minLength is stored.
		if (mDTOValidator.getParameterString() != null){
			parameterList = mDTOValidator.getParameterString().split(";");
			this.validationParameters = new HashMap<String, String>();
			String[] p = null;
			for (int i=0; i< parameterList.length; i++){
				p = parameterList[i].split("=");
				this.validationParameters.put(p[0], p[1]);
			}
		}
		
		this.valuesToValidate = mDTOValidator.getModificationValues();
		this.minLengthFailure = mDTOValidator.getMinLengthFailure();
		this.maxLengthFailure = mDTOValidator.getMaxLengthFailure();
	}

	/**
	 * Integer.MAX_VALUE as the minimum and Integer.MIN_VALUE as the maximum are treated as unset,
	 * so those pairs are left out. A minimum of 3 and a maximum of 50 give
	 * "name:StringValidator:minLength=3;maxLength=50". With only the minimum set, the result ends
	 * in "minLength=3;".
	 */
	public static String buildValidatorString(FieldValidator fv){
		StringBuilder builder = new StringBuilder();
		builder.append(fv.fieldName());
		builder.append(":");
		builder.append("StringValidator");
		builder.append(":");
		int minLength = fv.stringValidator().minimumLength();
		int maxLength = fv.stringValidator().maximumLength();
		if (minLength < Integer.MAX_VALUE) {
			builder.append("minLength=");
			builder.append(minLength);
			builder.append(";");
		}
		if (maxLength > Integer.MIN_VALUE) {
			builder.append("maxLength=");
			builder.append(maxLength);
		}
		return builder.toString();
	}


	public void processValidation(Locale locale) {
		StringValidator stringValidator = new StringValidator();
		// Both messages are passed as they are, even when null, unlike the null-checked default
		// failure in the other helpers.
		stringValidator.setMinLengthFailure(this.minLengthFailure);
		stringValidator.setMaxLengthFailure(this.maxLengthFailure);
		//set the min and max length from the values found in the map
		if (this.validationParameters != null){
			// A missing minLength becomes 0 and a missing maxLength leaves the maximum unset; a
			// non-numeric value throws NumberFormatException.
			stringValidator.setMinLength(Integer.parseInt(StringUtils.defaultIfEmpty(validationParameters.get("minLength"), "0")));
			String maxLengthParam = validationParameters.get("maxLength");
			if (StringUtils.isNotEmpty(maxLengthParam)) {
				stringValidator.setMaxLength(Integer.parseInt(maxLengthParam));
			}
		}
		
		this.contextBean.setValidator(stringValidator);
		// A new context per call keeps only this run's length failures for getContext.
		this.context = new DefaultValidatorContext(contextBean, locale);
		for (SimpleBean value : valuesToValidate){
			stringValidator.validate(context, value);
		}
	}
	

	public ValidatorContext getContext() {
		return this.context;
	}
}
