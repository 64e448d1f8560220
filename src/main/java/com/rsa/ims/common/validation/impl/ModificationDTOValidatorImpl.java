/*
 * Checks the values carried by a ModificationDTO, which arrives wrapped in a SimpleBean, against
 * rules in a pipe-separated configuration string. Each rule has the form name:type or
 * name:type:params, and a rule applies only when its name equals the modification's name, ignoring
 * case. validate stores the modification name, its values wrapped as SimpleBeans, and the rule's
 * parameter string in fields. It then builds a string, regex or null helper, which reads those
 * fields in its constructor, so the fields must be set before the helper is created. The helper's
 * failures and warnings are copied into the caller's context.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.admin.data.ModificationDTO;

import java.util.List;

import org.iscreen.BaseValidator;
import org.iscreen.ConfigurationException;
import org.iscreen.FailureMessage;
import org.iscreen.SimpleBean;
import org.iscreen.ValidationFailure;
import org.iscreen.ValidatorContext;
import org.iscreen.impl.ContextBean;
import org.iscreen.impl.DefaultValidatorContext;

public class ModificationDTOValidatorImpl extends BaseValidator {

	/**
	 * Type keys are compared with equalsIgnoreCase against a rule's second part, so they match the
	 * "StringValidator", "RegexValidator" and "NullValidator" names that the helpers'
	 * buildValidatorString methods write.
	 */
	private static final String STRING_VALIDATOR = "stringvalidator";
	private static final String REGEX_VALIDATOR = "regexvalidator";
	private static final String NULL_VALIDATOR = "nullvalidator";
	
	private boolean allowNull;
	private FailureMessage nullFailure;
    private FailureMessage minLengthFailure;
    private FailureMessage maxLengthFailure;
    private FailureMessage regexFailure;
    private FailureMessage missingValidationMethodFailure;
    
    private String validationList;
    private String modificationName;
    /**
     * Rewritten on every validate call. The helpers read it through getModificationValues when
     * they are constructed.
     */
    private SimpleBean[] modificationValues;
    /**
     * Holds the third part of the most recent rule that had one, for example
     * "minLength=3;maxLength=50". The helper constructors parse it.
     */
    private String parameterString;
	

	/**
	 * Throws ConfigurationException for configuration or input errors: no rule list, a null bean,
	 * a non-SimpleBean, or a value that is not a ModificationDTO. Rule violations are reported
	 * through the context instead. The context must be a DefaultValidatorContext, because rule
	 * results are merged into it through casts.
	 */
	public void validate(ValidatorContext context, Object beanToValidate) {
		
		if (validationList == null || validationList.length() == 0){
			throw new ConfigurationException("Unable to validate due to missing validation properties");
		}
		
		if (beanToValidate == null){
			throw new ConfigurationException("Unable to validate. The object to validate is null");
		}
		if (!(beanToValidate instanceof SimpleBean)){
			throw new ConfigurationException("Unrecognized object type to validate.");
		}
		SimpleBean simpleBean = (SimpleBean) beanToValidate;
		if (simpleBean.getValue() == null){
			throw new ConfigurationException("Unable to validate. The value of the object is null.");
		}
		if (!(simpleBean.getValue() instanceof ModificationDTO)){
			throw new ConfigurationException("Unrecognized object type to validate.");
		}
		ModificationDTO value = (ModificationDTO) simpleBean.getValue();
		if (value == null){
			if (!allowNull){
				context.reportFailure(nullFailure);
			}
			return;
		}
		// operation 3 needs no validation
		if (value.getOperation() == 3){
			return;
		}
		// Overwrites any name supplied through setModificationName. Rules are matched against the
		// DTO's own name.
		modificationName = value.getName();
		Object[] values = value.getValues();
		if (values == null || values.length == 0){
			throw new ConfigurationException("This modification is missing the value.");
		} else {
			//rebuild the modificationValues from the objects in values
			modificationValues = new SimpleBean[values.length];
			// Each value is wrapped so the iscreen validators inside the helpers receive
			// SimpleBean objects.
			for(int i=0; i< values.length; i++){
				modificationValues[i] = new SimpleBean();
				modificationValues[i].setValue(values[i]);
			}
			
			//split the validation list on the | and process each entry
			String[] validValues = validationList.split("\\|");
			String[] validationParams = null;
			for (String validationString : validValues){
				//split the validationString into its parmaters and use them to perform the validation
				validationParams = validationString.split(":");
				// A rule with fewer than two parts reports the missing-method failure and ends the
				// whole call. Results from earlier rules stay in the context, and later rules are
				// not run.
				if (validationParams.length < 2){
					//not enough parameters were provided so an error has occured
					context.reportFailure(this.missingValidationMethodFailure);
					return;
				}
				String valName = validationParams[0];
				String validationType = validationParams[1];
				// Only a rule with exactly three parts replaces parameterString. Any other rule
				// leaves the earlier value in place, and that value then reaches the next helper.
				// For "email:RegexValidator:regex=^[a-z]+$", the split on ":" gives three parts,
				// so parameterString becomes "regex=^[a-z]+$".
				if (validationParams.length == 3){
					this.parameterString = validationParams[2];
				}
				ValidatorHelper helper = null;
				ContextBean contextBean = new ContextBean();
				contextBean.setBean(modificationValues);
				contextBean.setLabel(modificationName);
				
				// Rules for other modification names are skipped silently.
				if (valName.equalsIgnoreCase(this.modificationName)){
					//we are validating a value from the modification,
					//we need to determine the validatorHelper to use and then process validation
					if (validationType.equalsIgnoreCase(STRING_VALIDATOR)){
						helper = new StringValidatorHelper(this, contextBean);
					} else if (validationType.equalsIgnoreCase(REGEX_VALIDATOR)){
						helper = new RegexValidatorHelper(this, contextBean);
					} else if (validationType.equalsIgnoreCase(NULL_VALIDATOR)){
						helper = new NullValidatorHelper(this, contextBean);
					}
					
					
					// Each helper runs in its own DefaultValidatorContext. Its results are pulled
					// out afterwards and added to the caller's context, so the rules' results add
					// up across the loop.
					helper.processValidation(context.getLocale());
					DefaultValidatorContext helperValidatorContext = (DefaultValidatorContext)helper.getContext();
					//pull the failures and warnings from the helper context and add to the regualar context
					List<ValidationFailure> failureList = helperValidatorContext.getFailures();
					List<ValidationFailure> warningList = helperValidatorContext.getWarnings();
					((DefaultValidatorContext)context).addRawFailures(failureList);
					((DefaultValidatorContext)context).addRawWarnings(warningList);
				}
			}
		}
		
		
	}

	
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}
	public boolean getAllowNull() {
		return allowNull;
	}
	public FailureMessage getNullFailure() {
		return nullFailure;
	}
	public void setNullFailure(FailureMessage nullFailure) {
		this.nullFailure = nullFailure;
	}

	public FailureMessage getMinLengthFailure() {
		return this.minLengthFailure;
	}

	public void setMinLengthFailure(FailureMessage minLengthFailure) {
		this.minLengthFailure = minLengthFailure;
	}
	public FailureMessage getMaxLengthFailure() {
		return this.maxLengthFailure;
	}

	public void setMaxLengthFailure(FailureMessage maxLengthFailure) {
		this.maxLengthFailure = maxLengthFailure;
	}
	
	public String getValidationList() {
		return this.validationList;
	}

	public void setValidationList(String validationList) {
		this.validationList = validationList;
	}

	public String getModificationName() {
		return this.modificationName;
	}

	public void setModificationName(String modificationName) {
		this.modificationName = modificationName;
	}
	public void setMissingValidationMethodFailure(
			FailureMessage missingValidationMethodFailure) {
		this.missingValidationMethodFailure = missingValidationMethodFailure;
	}
	public FailureMessage getMissingValidationMethodFailure() {
		return this.missingValidationMethodFailure;
	}

	public String getParameterString() {
		return parameterString;
	}

	public void setParameterString(String parameterString) {
		this.parameterString = parameterString;
	}

	public FailureMessage getRegexFailure() {
		return regexFailure;
	}

	public void setRegexFailure(FailureMessage regexFailure) {
		this.regexFailure = regexFailure;
	}

	//this property allows this ModificationValidator to create objects
	//that can be fed into helper objects for validation
	public SimpleBean[] getModificationValues() {
		return modificationValues;
	}

	public void setModificationValues(SimpleBean[] modificationValues) {
		this.modificationValues = modificationValues;
	}

}
