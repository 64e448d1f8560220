package com.rsa.ims.common;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorException;
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResult;
import org.apache.commons.validator.ValidatorResults;
import org.apache.commons.validator.Var;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.springframework.core.io.DefaultResourceLoader;
import org.xml.sax.SAXException;

/**
 * Generic validation methods.
 *
 */
public class CommonValidator {

	private static ResourceBundle coreBundle  = ResourceBundle.getBundle("applicationResources");
	public static final String MIN_LENGTH = "MIN_LENGTH";
	public static final String MAX_LENGTH = "MAX_LENGTH";
	public static final String REGEXP = "REGEXP";

	public static boolean validateRequired(Object bean, Field field) {
		try {
			// Get the property to work with
			Object value = PropertyUtils.getProperty(bean, field.getProperty());

			// If the object is a string, we will need to validate it as well
			if (String.class.isInstance(value)) {
				// Whitespace-only strings count as missing.
				return value != null && ((String) value).trim().length() > 0;
			}
			else {
				return (value != null);
			}
		}

		catch (InvocationTargetException ex) {
		}
		catch (NoSuchMethodException ex) {
		}
		catch (IllegalAccessException ex) {
		}
		// A property that cannot be read is treated as missing.
		return false;
	}

	/**
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateArray(Object bean, Field field) {
		// keep track of multiple value fields (i.e. String[])
		try {
			// Get the property to work with
			Object value = PropertyUtils.getProperty(bean, field.getProperty());

			// No element of the array should be null
			for (int i = 0, size = Array.getLength(value); i < size; i++) {
				// Array.getLength throws IllegalArgumentException for null or non-array values,
				// which is mapped to false below.
				if (Array.get(value, i) == null) {
					// This array does not have a value for all entities
					return false;
				}
			}

		}
		catch (IllegalArgumentException ex) {
			// Not a valid property so must be false
			return false;
		}
		catch (InvocationTargetException ex) {
			// Same thing just not valid
			return false;
		}
		catch (NoSuchMethodException ex) {
			// Same thing just not valid
			return false;
		}
		catch (IllegalAccessException ex) {
			// Same thing just not valid
			return false;
		}

		// Present and valid if we get here
		return true;
	}

	public static boolean validateLength(Object bean, Field field) {
		try {
			// Get the property to work with
			Object value = PropertyUtils.getProperty(bean, field.getProperty());

			// If the object is a string, we will need to validate it as well
			if (String.class.isInstance(value)) {
				// The length is measured after trimming, so surrounding whitespace does not count.
				int stringLength = ((String) value).trim().length();
				int min = 0;
				int max = -1;

				// Now get the min and max lengths
				Map vars = field.getVars();

				Var jsType = (Var) vars.get(MIN_LENGTH);
				Var varMax = (Var) vars.get(MAX_LENGTH);

				// If we have a min length, process it
				if (jsType != null) {
					// A missing minimum defaults to 0. A non-numeric value throws
					// NumberFormatException to the caller.
					min = Integer.parseInt(jsType.getValue());
				}

				// If we have a max parameter process the value
				if (varMax != null) {
					max = Integer.parseInt(varMax.getValue());
				}
				else {
					// A maximum is mandatory, so a rule with only MIN_LENGTH is rejected as a
					// configuration error.
					throw new IllegalArgumentException("Expecting an integer value for maximum length");
				}

				// Compare to the string length
				return (stringLength >= min && stringLength <= max);
			}
			else {
				throw new IllegalArgumentException("Validate length requires a string field");
			}
		}

		catch (InvocationTargetException ex) {
		}
		catch (NoSuchMethodException ex) {
		}
		catch (IllegalAccessException ex) {
		}
		return false;
	}

	/**
	 * An api to match a String or a collection of strings against a regular expression.
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean matchRegexp(Object bean, Field field) {
		try {
			// Get the property to work with
			Object value = PropertyUtils.getProperty(bean, field.getProperty());

			// Get the matcher
			Perl5Matcher matcher = new Perl5Matcher();

			// For efficiency we will build the pattern from teh string
			Pattern perl5Pattern = getRegexpPattern(field);

			// If the object is a string, we will need to validate it as well
			if (String.class.isInstance(value)) {
				// The pattern must match the whole string, not just a substring of it.
				return matcher.matches((String) value, perl5Pattern);
			}
			else if (value instanceof Collection) {

				// Check all of the elements within the collection...
				Iterator iter = ((Collection) value).iterator();

				while (iter.hasNext()) {
					try {
						// A non-String element is reported as IllegalArgumentException. The loop
						// stops at the first element that fails to match, and an empty collection
						// passes.
						if (matcher.matches((String) iter.next(), perl5Pattern) == false) {
							return false;
						}
					}
					catch (ClassCastException ex) {
						throw new IllegalArgumentException("Regexp validation requires a string field");
					}
				}
				
				// All of them pass then you're okay
				return true;
			}
			else {
				throw new IllegalArgumentException("Regexp validation requires a string field");
			}
		}

		catch (InvocationTargetException ex) {
		}
		catch (NoSuchMethodException ex) {
		}
		catch (IllegalAccessException ex) {
		}
		return false;
	}

	/**
	 * An api to match the string keys and values of a map field against a regular expression.
	 * @param bean
	 * @param field
	 * @return
	 * @throws InvalidArgumentException 
	 */
	public static boolean validateMapRegexp(Object bean, Field field) throws InvalidArgumentException {

		try {
			// Get the property to work with
			Object value = PropertyUtils.getProperty(bean, field.getProperty());

			// Get the matcher
			Perl5Matcher matcher = new Perl5Matcher();

			// For efficiency we will build the pattern from teh string
			Pattern perl5Pattern = getRegexpPattern(field);

			// Check the key for the map
			if (value instanceof Map) {

				// Check all of the elements within the collection...
				Iterator iter = ((Map) value).keySet().iterator();

				while (iter.hasNext()) {
					try {
						// Null or non-String keys and values are skipped rather than failed.
						String keyValue = (String) iter.next();
						
						// Check key value, then data value
						if (keyValue != null && matcher.matches(keyValue, perl5Pattern) == false) {
							return false;
						}
					}
					catch (ClassCastException ex) {
						// Ignored.  Validation only applies to String keys
					}
				}

				// Check all of the elements within the collection...
				iter = ((Map) value).values().iterator();

				while (iter.hasNext()) {
					try {
						String keyValue = (String) iter.next();
						
						if (keyValue != null && matcher.matches(keyValue, perl5Pattern) == false) {
							return false;
						}
					}
					catch (ClassCastException ex) {
						// Ignored.  Validation only applies to String values
					}
				}
				
				// Everything was okay
				return true;
				
			}
			else {
				throw new IllegalArgumentException("Map string value regexp validation requires a map field");
			}
		}


		catch (IllegalAccessException ex) {
		}
		catch (InvocationTargetException ex) {
		}
		catch (NoSuchMethodException ex) {
		}
		
		// Property could not be read if we reach here
		return false;
	}

	/*
	 * Validates the object against the named form, throwing on the first failed check.
	 */
	public static void validate(ValidatorResources resources, Object obj, String form) throws InvalidArgumentException  {
		// Valid the argument object
		Validator valid = new Validator(resources, form);

		valid.setParameter("java.lang.Object", obj);

		// Get the form information
		Form validation = resources.getForm(Locale.getDefault(), form);
		if (validation == null) {
			// A form that is not defined for the default locale is treated as a system error, not
			// a validation failure.
			throw new SystemException("Missing validation information for " + obj.getClass());
		}

		try {
			// Do the validation
			ValidatorResults vr = valid.validate();

			Set fieldNames = vr.getPropertyNames();

			// For every field that has invalid values ...
			for (Iterator iter = fieldNames.iterator(); iter.hasNext();) {
				// Get the name of the field.
				String fieldName = (String) iter.next();

				// Pull back the field information based on the name.
				Field fields = validation.getField(fieldName);

				// Get the validation results.
				ValidatorResult vResult = vr.getValidatorResult(fieldName);

				// For each type of validator that has been run for a given field in the form ...
				for (Iterator iter2 = fields.getDependencyList().iterator(); iter2.hasNext();) {
					String validation2 = (String) iter2.next();
					// Have we run it and has it failed.
					if (!vResult.containsAction(validation2)) { // test for the action
						// Only validators that actually ran for this field are checked for
						// failure.
						continue;
					}

					if (!vResult.isValid(validation2)) {
						// Create English message
						String msg = fields.getMsg(validation2);
						// The message key is resolved in applicationResources, and a missing key
						// throws MissingResourceException.
						String englishMsg = coreBundle.getString(msg);

						// Collecting values for the field being validated
						Arg[] args = fields.getArgs(validation2);
						String[] argValues = new String[args.length];

						for (int i = 0; i < args.length; i++) {
							if (args[i] == null) {
								// A null arg becomes an empty string so that MessageFormat still
								// has a value to fill that position.
								argValues[i] = "";
							}
							else if (args[i].isResource()) {
								argValues[i] = coreBundle.getString(args[i].getKey());
							}
							else {
								argValues[i] = args[i].getKey();
							}
						}
						
						// Message for validation failure
						englishMsg = MessageFormat.format(englishMsg, argValues);

						// Throw exception ...
						throw new InvalidArgumentException(englishMsg, msg, argValues);
					}
				}
			}
		}
		catch (ValidatorException ex) {
			// The new exception takes the cause's stack trace, but does not chain the cause
			// itself.
			SystemException sysEx = new SystemException("Unable to validate command arguments");
			sysEx.setStackTrace(ex.getStackTrace());
			throw sysEx;
		}
	}

	public static ValidatorResources readValidatorFiles(String[] files) throws IOException, SAXException {
		InputStream[] streams = new InputStream[files.length];
		ValidatorResources resources = null;

		// Do a resource load based on the names provided
		try {
			DefaultResourceLoader loader = new DefaultResourceLoader();

			for (int i = 0; i < files.length; i++) {
				// If any load fails, the streams already opened are still closed in the finally
				// block below.
				streams[i] = loader.getResource(files[i]).getInputStream();
			}

			// Load the resource with all of the root validation info
			resources = new ValidatorResources(streams);
		}
		finally {
			// Try to close all of the streams
			for (int i = 0; i < streams.length; i++) {
				try {
					if (streams[i] != null) {
						streams[i].close();
					}
				}
				catch (IOException ex) {
					// Nothing to do in the case the close fails
				}
			}
		}
		return resources;
	}

	/**
	 * Can be used to build the regular expression used in the Validator
	 * @param field
	 * @return
	 * @throws IllegalArgumentException
	 */
    private static Pattern getRegexpPattern(Field field) throws IllegalArgumentException {
		Pattern pattern = null;
		// Get the field variables
		Map vars = field.getVars();

		// See if we have the REGEXP var
		Var regexp = (Var) vars.get(REGEXP);
		
		if (regexp != null) {
			String httpPattern = regexp.getValue();
			try {
				Perl5Compiler compiler = new Perl5Compiler();
				// A pattern is compiled on every call, with no caching.
				pattern = compiler.compile(httpPattern);
			}
			catch (MalformedPatternException ex) {
				IllegalArgumentException illegalArg = new IllegalArgumentException(
						"Invalid Perl 5 regular expresssion specified: " + httpPattern);
				throw illegalArg;
			}
		}
		else {
			throw new IllegalArgumentException("Expecting an regular expression to match.");
		}

		// Return the compiled pattern
		return pattern;
	}
}
