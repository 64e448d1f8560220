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
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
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
import org.springframework.core.io.Resource;
import org.xml.sax.SAXException;

/**
 *  CommonValidator contains all the validator methods required by Command Engine.
 *
 */
public class CommonValidator {

    //The app resources bundle
    private static ResourceBundle coreBundle = ResourceBundle.getBundle("applicationResources");


    // Our constants for Minimum length, Maximum Length, and Regular Expresion
    public final static String MIN_LENGTH = "MIN_LENGTH";
    public final static String MAX_LENGTH = "MAX_LENGTH";
    public final static String REGEXP = "REGEXP";

    /**
     * Will validate required field.
     *
     * @param bean  Bean to validate
     * @param field Field to validate
     *
     * @return <code>true</code> if field is valid, <code>false</code>
     *         otherwise.
     */
    public static boolean validateRequired(Object bean, Field field) {

        // A String holding only whitespace counts as missing; any other non-null value, even an
        // empty collection or zero, counts as present.
        try {
            Object o =
                    PropertyUtils.getProperty(bean, field.getProperty());

            if((String.class.isInstance(o))) {
                if( o != null && ((String) o).trim().length() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if(o != null) {
                return true;
            } else {
                return false;
            }
        } catch (InvocationTargetException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Validate that each element in the array is not null
     * @param bean
     * @param field
     * @return
     */
    public static boolean validateArray(Object bean, Field field) {
        try {

            Object o =
                    PropertyUtils.getProperty(bean, field.getProperty());

            // A null property makes Array.getLength throw IllegalArgumentException, so a null
            // array fails validation; an empty array passes.
            int len = Array.getLength(o);

            for (int i = 0; i < len; i++) {
                boolean nullValue = (null == Array.get(o, i));
                if (nullValue)
                    return false;
            }

            return true;

        } catch (IllegalArgumentException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Checks if the field's length is between the minimum and maximum.
     *
     * @param bean  Object to validate
     * @param field Field Information
     *
     * @return <code>true</code> if stringLength is between minimum and maximum values;
     *         <code>false</code> otherwise.
     */
    public static boolean validateLength(Object bean, Field field) {

        try {

            Object o =
                    PropertyUtils.getProperty(bean, field.getProperty());

            if(String.class.isInstance(o)) {

                // Length is measured after trimming, so "  ab  " counts as 2.
                int len = ((String) o).trim().length();
                int min = 0;
                int max = -1;

                Map<?, ?> vars = field.getVars();

                Var minVar = (Var)vars.get(MIN_LENGTH);
                Var maxVar = (Var)vars.get(MAX_LENGTH);

                // With no MIN_LENGTH the minimum stays 0; MAX_LENGTH is mandatory, and a
                // non-numeric value in either makes parseInt throw NumberFormatException.
                if(minVar != null) {
                    min = Integer.parseInt(minVar.getValue());
                }

                if(maxVar == null) {
                    throw new IllegalArgumentException("Expecting an integer value for maximum length");
                }

                max = Integer.parseInt(maxVar.getValue());
                // Both bounds are inclusive: with min 2 and max 5, lengths 2 through 5 pass.
                return ((len >= min) && (len <= max) );

            } else {
                // A null property is not a String either, so it reaches this throw instead of
                // failing validation.
                throw new IllegalArgumentException("Validate length requires a string field");
            }

        } catch (InvocationTargetException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Checks if the field matches the regular expression in the field's
     * REGEXP variable.
     *
     * @param bean  Bean to valdiate
     * @param field Field object (from validation.xml)
     *
     * @return <code>true</code> if regular expression finds a match.
     *         <code>false</code> otherwise.
     */
    public static boolean matchRegexp(Object bean, Field field) {

        try {

            Object o =
                PropertyUtils.getProperty(bean, field.getProperty());
    
            Perl5Matcher matcher = new Perl5Matcher();
            // The pattern is compiled before the type check, so a missing or malformed REGEXP
            // throws even when the property is null.
            Pattern perlPattern = getRegexpPattern(field);
           
            if(String.class.isInstance(o)) {
                
                // Perl5Matcher.matches requires the whole string to match, not just a substring.
                return matcher.matches((String)o, perlPattern);    
                
            } else if(o instanceof Collection) {
                // Every element must be a String matching the pattern; an empty collection passes,
                // and a null element fails the cast-free matches call rather than being skipped.
                Iterator<?> iter = ((Collection)o).iterator();
                
                while(iter.hasNext()) {
                    try {
                        if(!matcher.matches((String)iter.next(), perlPattern)) {
                            return false;
                        }
                        
                    } catch(ClassCastException e) {
                        throw new IllegalArgumentException("Regexp validation requires a string field");
                    }
                }
                
                return true;
                
            } else {
                throw new IllegalArgumentException("Regexp validation requires a string field");
            }

        } catch (InvocationTargetException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Validate the map field against the regular expression in the field's
     * REGEXP variable. Verify both the keys and values.
     * @param bean
     * @param field
     * @return
     */
    public static boolean validateMapRegexp(Object bean, Field field) {

        try {
            Object o =
                PropertyUtils.getProperty(bean, field.getProperty());
    
            Perl5Matcher matcher = new Perl5Matcher();
           
            Pattern perlPattern = getRegexpPattern(field);
            
            if(o instanceof Map) {
                // Null keys and values are skipped, and ones that are not Strings are silently
                // ignored, so only String entries are checked; an empty map passes.
                Iterator<?> keyIter = ((Map)o).keySet().iterator();
                while(keyIter.hasNext()) {
                    try {
                        String key = (String)keyIter.next();
                        if (key == null) {
                           continue;
                        }
                        if(!matcher.matches(key, perlPattern)) {
                            return false;
                        }
                    } catch(ClassCastException e) {
                        // ignore if the keys aren't strings
                    }
                }
                
                Iterator<?> valuesIter = ((Map)o).values().iterator();
                while(valuesIter.hasNext()) {
                    try {
                        String value = (String)valuesIter.next();
                        if (value == null) {
                            continue;
                        }                            
                        if(!matcher.matches(value, perlPattern)) {
                           return false;
                        }
                    } catch(ClassCastException e) {
                        // ignore if the values aren't strings
                    }
                }
                
                return true;
            } else {
                // A null property also lands here.
                throw new IllegalArgumentException("Map string value regexp validation requires a map field");
            }

        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Perform validation on an object
     *
     * @param resources Set of validator resources
     * @param obj       Object to validate
     * @param formName  Name of form in resources
     *
     * @throws InvalidArgumentException If the verification fails.
     */
    public static void validate(ValidatorResources resources, Object obj,
                                String formName)
            throws InvalidArgumentException {

        // The bean is registered under the "java.lang.Object" parameter name, which validator
        // method signatures look up to receive it.
        Validator validator = new Validator(resources, formName);
        validator.setParameter("java.lang.Object", obj);

        // The form lookup uses the JVM default locale; without a matching form a SystemException
        // is thrown before any validation runs.
        Form form = resources.getForm(Locale.getDefault(), formName);
        if (form == null) {
            throw new SystemException(
                    "Missing validation information for " + obj.getClass());
        }

        try {
            ValidatorResults results = validator.validate();
            
            //Iterate through the Validator Results
            Iterator<?> errorIter = results.getPropertyNames().iterator();
            while (errorIter.hasNext()) {
                String errorProperty = (String)errorIter.next();

                //Get the Field from the Form, as well as the ValidatorResult
                Field field = form.getField(errorProperty);
                ValidatorResult result = results.getValidatorResult(errorProperty);

                //For each Dependency check if there was an error
                Iterator<?> errorActs = field.getDependencyList().iterator();
                while(errorActs.hasNext()) {
                    String actName = (String)errorActs.next();
                    
                    if (result.containsAction(actName)) {
                        if (!result.isValid(actName)) {
                            
	                        //Now pick up the error message from the field is there was a failure
	                        String errorKey = field.getMsg(actName);
	                        // The message key must exist in applicationResources, otherwise
	                        // getString throws MissingResourceException.
	                        String message = coreBundle.getString(errorKey); //get the error message
	                        Arg[] messageArgs = field.getArgs(actName);
	                        String[] messageArgValues = new String[messageArgs.length];
	                        
	                        for(int i = 0; i < messageArgs.length; i++) {
	                            // Null args become empty strings so MessageFormat placeholders
	                            // still get a value; resource args are looked up in the bundle,
	                            // others used literally.
	                            if (messageArgs[i] == null) {
	                                messageArgValues[i] = "";
	                            } else if(messageArgs[i].isResource()) {
	                                messageArgValues[i] = coreBundle.getString(messageArgs[i].getKey());
	                                
	                            } else {
	                                messageArgValues[i] = messageArgs[i].getKey();
	                            }
	                        }
	    
	                        throw new InvalidArgumentException(MessageFormat.format(message, (Object[])messageArgValues), errorKey, messageArgValues);
                        }
                    }
                }
            }
        } catch (ValidatorException ve) {
        	//If a validator has thrown an exception, then crash and burn the request.
            SystemException e = new SystemException("Unable to validate command arguments");
            // The original stack trace is copied onto the new exception, but the
            // ValidatorException itself is not attached as its cause.
            e.setStackTrace(ve.getStackTrace());
            throw e;
        }
    }

    /**
     * Used to read files containing rules for validating commands.
     *
     * @param xmlFileNames file who`s contents is the xml definition of Validator resources.
     *
     * @return Returns a new instance of ValidatorResources.
     *
     * @throws org.xml.sax.SAXException if the file is malformed
     * @throws java.io.IOException      on I/O error
     * @throws java.io.FileNotFoundException if the file can not be found
     */
    public static ValidatorResources readValidatorFiles(String[] xmlFileNames)
            throws IOException, SAXException {

        // Every stream opened here is closed in the finally block, including when a later resource
        // or the parse fails.
        InputStream[] inStreams = new InputStream[xmlFileNames.length];
        ValidatorResources resources = null;

        try {
            //create a ResourceLoader
            DefaultResourceLoader resourceLoader = new DefaultResourceLoader();

            //this is a way to get the file as a spring resource as opposed to
            //a pure java class. It would allow it to be in a jar or in the classpath
            for(int x = 0; x < xmlFileNames.length; x++) {

                //Get the resource for the passed in file path
                Resource r = resourceLoader.getResource(xmlFileNames[x]);

                //get the InputStream
                inStreams[x] = r.getInputStream();
            }

            //Create the commons ValidatorResources here.
            resources =  new ValidatorResources(inStreams);
        } finally {

            for(int x = 0; x < inStreams.length; x++) {

                try {
                    if(inStreams[x] != null) {
                        // Close failures are swallowed so the remaining streams still get closed.
                        inStreams[x].close();
                    }
                } catch(IOException ie) {
                    //cant do anything here
                }
            }
        }

        return resources;
    }

    /**
     * Convenience method to get a regular expression pattern from the field's REGEXP variable.
     *
     * @param field The Validator field.
     *
     * @throws IllegalArgumentException if a matcher cannot be created
     *
     * @return Pattern matcher for field
     */
    private static Pattern getRegexpPattern(Field field)
            throws IllegalArgumentException {

        // REGEXP is required; a missing variable or invalid pattern surfaces as
        // IllegalArgumentException.
        Map<?, ?> vars = field.getVars();
        String mask = null;
        Var mvar = (Var) vars.get(REGEXP);
        
        if(mvar != null) {
            mask = mvar.getValue();

            try {
                Perl5Compiler compiler = new Perl5Compiler();
                Pattern perlPattern = compiler.compile(mask);

                return perlPattern;
           
            } catch (MalformedPatternException e) {
                throw new IllegalArgumentException(
                        "Invalid Perl 5 regular expresssion specified: " + mask);
            }
            
        } else {
            throw new IllegalArgumentException("Expecting an regular expression to match.");
        }
    }
    
    /**
     * Check the string to see if it appears to be an IP address.  This verifies that
     * the string is 4 octets and that each octet is present and within the range of 0-255.
     * 
     * @param host
     * @return true if an IP address, false if blank or not an IP address
     */
    public static boolean isIpAddress(String host) {
        
        if (StringUtils.isBlank(host)) {
            return false;
        } 
        
        // ensure the host conforms to w.x.y.z pattern 
        StringTokenizer st = new StringTokenizer(host,".");
        if (st.countTokens() != 4) {
            return false;
        }
        
        int tmp = 0;
        try {
            while (st.hasMoreTokens()) {
                // parseInt accepts a sign, so "+1" passes; "-0" also passes because it parses to
                // 0.
                tmp = Integer.parseInt(st.nextToken());
                if (tmp < 0 || tmp > 255) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        
        return true;
    }
}
