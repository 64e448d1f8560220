package com.rsa.ims.common.validation.impl;

import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.DateFormatValidator;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NameValuePairValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class scans the target directory for class files whose names end with
 * Command.  For each Command file, it builds a validators.xml and a
 * properties file with error messages based on the annotations that exist in
 * the class files.  The complete set of annotations supported here are:<br><br>
 * <li>DateFormatValidator
 * <li>GUIDValidator
 * <li>NullValidator
 * <li>NumberRangeValidator
 * <li>RegexValidator
 * <li>StringValidator
 * <li>NameValuePairValidator
 * <li>CompositeValidator
 * <br><br>
 * Fields in classes that include any of these annotations will be validated
 * based on the annotation values specified in the class files.
 */
public class GenerateValidators {
    /**
     * The same loader is used for the command classes and for the field types of composite
     * validators.
     */
    private final ClassLoader classLoader;
    private Properties bundle; // Bundle to hold the validation message keys and their values
    private Document xmldoc; // Store the validators inside this document
    private Element root; // required container tag in the document
    /**
     * Null with the default constructor, in which case warnings go to System.out.
     */
    private Method warning;
    private Object instance;

    
    /**
     * Default constructor sets up the ClassLoader.  If this object is constructed
     * with this constructor and the generateValidators method is used to parse the
     * directory, any warnings will be dumped to System.out.
     */
    public GenerateValidators() {
        // The default loader is the one that loaded this class, so command classes must be on the
        // same classpath.
        classLoader = getClass().getClassLoader();
    }


    /**
     * This constructor is used to set up the ClassLoader and to specify a warning
     * callback method.  If a method is specified, it will be passed the message to
     * register.  If an alternate callback is not specified,
     * messages are written out to the console.  Note that there may be lots
     * of messages such as one that says a command file contains no annotations.  It
     * would be "normal" to get warnings on the files that do not need validators.
     *
     * @param classLoader  The ClassLoader to use to find the command classes.
     * @param instance     If provided, it is the object instance containing the
     *                     callback method.  Otherwise, it can be null and the 
     *                     callback method must be static.
     * @param warning      If provided, the Method to call back to register
     *                     warning messages.  Null if not provided.
     */
    public GenerateValidators(ClassLoader classLoader, Object instance, Method warning) {
        this.classLoader = classLoader;
        this.instance = instance;
        // instance may be null only when the warning method is static.
        this.warning = warning;
    }

    
    /**
     * This method writes warnings out to the callback or the System.out.
     *
     * @param msg  The message string to write out.
     */
    private void warning(String msg) {
        if (warning == null)
            System.out.println("WARNING: " + msg);
        else {
            try {
                // instance may be null only when the callback method is static.
                warning.invoke(instance, msg);
            }
            
            catch (IllegalArgumentException xc) {
                // Reflection failures are rethrown unchecked, so a callback that cannot be invoked
                // stops generation.
                throw new RuntimeException(xc);
            }
            
            catch (IllegalAccessException xc) {
                throw new RuntimeException(xc);
            }
            
            catch (InvocationTargetException xc) {
                // The callback's own exception is unwrapped, so callers see the real failure
                // wrapped once in a RuntimeException.
                throw new RuntimeException(xc.getTargetException());
            }
        }
    }

    
    /**
     * Obtain all of the candidate command classes from the base target directory.  The
     * command classes will be assumed to be underneath the target root directory
     * somewhere.  This method will parse all of the directories under target to find
     * all of the command classes.  A HashMap is returned with key being the directory
     * path relative to the target directory and the values all of the command classes
     * in that directory.
     *
     * @param targetDirectory  The base directory for where to begin looking for 
     *                         commands.
     * @return A Map with key being the directory name and values being a List of the 
     * command class names in that directory.
     */
    private Map<String, List<String>> getCommands(String targetDirectory) {
        // Adding one skips the separator after the root. For "build/classes" (13 characters)
        // length is 14, so "build/classes/com/x" becomes "com/x". The root must be given without a
        // trailing separator, otherwise the first character of every relative directory is lost.
        int length = targetDirectory.length() + 1;
        File file = new File(targetDirectory);
        Map<String, List<String>> commands = new HashMap<String, List<String>>();
        
        // Populate the directory to command name list based on the content
        populateCommands(length, file, commands);
        return commands;
    }
    

    /**
     * This method is used to recursively walk from the base target directory looking
     * for command files.  For each Command class found, the relative directory and
     * class name are stored in the map.  This method will add to the map that is
     * passed in rather than reassigning the map.
     *
     * @param length The length of the root to compensate for in generating the 
     *               subpackage.
     * @param file The file to inspect for .class names.
     * @param commands The map to store the commands in.
     */
    private void populateCommands(int length, File file, Map<String, List<String>> commands) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            
            // listFiles returns null when the directory cannot be read, so such a directory is
            // skipped rather than failing the walk.
            for (int i = 0; files != null && i < files.length; i++)
                populateCommands(length, files[i], commands);
        }
        
        else {
            String name = file.getName();
            
            if (name.endsWith("Command.class")) {
                // length is the target directory length plus one for the separator, so substring
                // drops "target/" and leaves the relative directory; a class file directly in the
                // target root gives a parent shorter than length and substring throws
                // StringIndexOutOfBoundsException.
                String path = file.getParent().substring(length);
                List<String> list = commands.get(path);
                
                if (list == null)
                    list = new LinkedList<String>();
                
                // Removing the six characters of ".class" keeps "Command", so FooCommand.class
                // yields FooCommand, the simple class name later joined to the package.
                list.add(name.substring(0, name.length() - 6));
                // Putting the list back is needed only for the first class in a directory; for
                // later ones it re-puts the same list object.
                commands.put(path, list);
            }
        }
    }

    
    // Takes a string in camel case form and splits it into words separated by
    // spaces.  For instance: EditTimeFormat becomes Edit Time Format.
    private static String deriveLabel(String method) {
        // Only ASCII A to Z count as capitals, and an empty name gives an empty label.
        int length = method.length();
        // Five extra characters of capacity cover a few inserted spaces before the builder has to
        // grow.
        StringBuilder str = new StringBuilder(length + 5);

        for (int i = 0; i < length; i++) {
            char ch = method.charAt(i);
            
            // A space is inserted only at the start of an uppercase run, so acronyms stay
            // together: EditTimeFormat becomes "Edit Time Format" and GUIDValue becomes
            // "GUIDValue".
            if (i > 0 && ch >= 'A' && ch <= 'Z') {
                char prev = method.charAt(i - 1);
                
                // A capital after a digit also starts a word, so Value2X becomes "Value2 X".
                if (prev < 'A' || prev > 'Z')
                    str.append(' ');
            }
            
            str.append(ch);
        }
        return str.toString();
    }


    /**
     * Write the root document header.  Throughout this class, xmldoc is the global
     * variable pointing to the xml document that is being constructed.  This method
     * creates the root document, the <validation-root> element.  It also inserts the
     * two include files and the resource tag.
     *
     * @param pkg The package to set in the root tag.  It is also used for the message
     *            resource file name.
     */
    private Element writeHeader(String pkg) {
        // This appends the document element, so it must run only once per fresh document.
        Element vr = xmldoc.createElement("validation-root");

        vr.setAttribute("namespace", pkg);
        // default-resource names the resource element whose id is set to "resources" below, so
        // both strings must stay equal.
        vr.setAttribute("default-resource", "resources");
        xmldoc.appendChild(vr);

        // Include the base tags file -- relative to the classpath root
        Element inc = xmldoc.createElement("include");
        inc.setAttribute("file", "org/iscreen/validators.xml");
        vr.appendChild(inc);

        // Include the IMS specific tags file -- relative to the classpath root
        inc = xmldoc.createElement("include");
        inc.setAttribute("file", "com_rsa_ims_validators.xml");
        vr.appendChild(inc);

        // Point to the message resources for this command file.
        Element res = xmldoc.createElement("resource");

        res.setAttribute("id", "resources");

        Element resfile = xmldoc.createElement("resource-file");

        // The resource file name is the package with dots turned to underscores plus "_messages",
        // for example com.x.cmd becoming com_x_cmd_messages; it must match the properties file
        // name in createConstraintsFile.
        resfile.setAttribute("file", pkg.replace('.', '_') + "_messages");
        res.appendChild(resfile);
        vr.appendChild(res);
        return vr;
    }


    /**
     * Write out the reference and mappings to the validation file.  Based on the annotations and field
     * name, write out the use of the validator for this field.  If a custom label has not been specified,
     * the derived label is used instead.  If the field is an array, this method creates an iterative
     * validator.
     *
     * @param set       The <validator-set> parent XML element where the reference and mapping will reside.
     * @param key       The base key in the message properties file for this object.
     * @param label     The custom label specified in the annotation.  Null or empty if not specified.
     * @param method    The name of the getter or setter method for this field.
     * @param reference The validator reference specified in the annotation.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     * @return The XML Element used to represent the validator and reference to it.
     */
    private Element writeLabelReferenceAndMapping(Element set, String key, String label, String method,
                                          String reference, boolean iterate) {
        // An empty label counts as unspecified, so the label comes from splitting the camel-case
        // field name.
        if (label == null || "".equals(label))
            bundle.put(key + "label", deriveLabel(method));
        
        else
            bundle.put(key + "label", label);
        
        // The mapping name is the field name with its first letter lowered, for example EditTime
        // becoming editTime.
        String mappingFrom = Character.toLowerCase(method.charAt(0)) + method.substring(1);

        // For arrays the field maps to a separate validation set applied to each element, and the
        // validator is placed in that set instead of the caller's set.
        if (iterate) {
            // A field with several validators shares one iterator set.
            Element vs = findIteratorSet(set, mappingFrom + "Iterator");

            // The iterator set is created only once per field. A second validator on the same
            // array field finds the set through findIteratorSet and is appended to it.
            if (vs == null) {
            Element uvs = xmldoc.createElement("use-validation-set");

            // The ref must equal the id of the iterator set below, both mappingFrom + "Iterator";
            // the method Tags gives "tagsIterator".
            uvs.setAttribute("ref", mappingFrom + "Iterator");
            uvs.setAttribute("map", mappingFrom);
            uvs.setAttribute("iterate", "true");
            // With fail-fast off, every element of the array is validated even after one fails.
            uvs.setAttribute("fail-fast", "false");
            set.appendChild(uvs);
            
            // Iteration validator
            vs = xmldoc.createElement("validation-set");

            vs.setAttribute("id", mappingFrom + "Iterator");
            // The iterator set is appended to the document root, not nested in the command set,
            // because sets are referenced by id.
            root.appendChild(vs);
            }
            // From here the use-validator goes into the iterator set rather than the command set.
            set = vs;
        }

        Element use = xmldoc.createElement("use-validator");
        
        use.setAttribute("ref", reference);
        set.appendChild(use);

        // Inside an iterator set each element is the value itself, so no from mapping is written.
        if (!iterate) {
            Element mapping = xmldoc.createElement("mapping");

            mapping.setAttribute("from", mappingFrom);
            use.appendChild(mapping);
        }
          
        // Label constraint
        Element lbl = xmldoc.createElement("label");

        // The label key refers to the bundle entry written at the start of this method.
        lbl.setAttribute("key", key + "label");
        use.appendChild(lbl);
        return use;
    }

    /**
     * Returns the iterator or composite validation-set with this id when set already refers to it,
     * else null.
     */
    private Element findIteratorSet(Element set, String id) {
        Node n;

        // Only direct children of set are checked, so a reference nested deeper is not found.
        for (n = set.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "use-validation-set".equals(n.getNodeName()) &&
                id.equals(((Element) n).getAttribute("ref")))
                break;
        }

        // The root is searched only when set already holds a use-validation-set with this ref. The
        // walk runs from the last child backwards, so the most recently appended set with the id
        // is returned.
        for (n = (n == null ? null : root.getLastChild()); n != null; n = n.getPreviousSibling()) {
            if (n instanceof Element && "validation-set".equals(n.getNodeName()) &&
                id.equals(((Element) n).getAttribute("id")))
                return (Element) n;
        }

        return null;
    }


    /**
     * Write out the constraint for the integer value to the XML file.
     *
     * @param use      The element node to create the constraint under in the xml doc.
     * @param property The property name for the constraint.
     * @param value    The integer value of the constraint.
     */
    private void writeConstraint(Element use, String property, int value) {
        Element constraint = xmldoc.createElement("constraint");

        constraint.setAttribute("property", property);
        
        Text data = xmldoc.createTextNode(Integer.toString(value));
        
        constraint.appendChild(data);
        use.appendChild(constraint);
    }
    

    /**
     * Write out the constraint for the string value to the XML file.
     *
     * @param use      The element node to create the constraint under in the xml doc.
     * @param property The property name for the constraint.
     * @param value    The string value of the constraint.
     */
    private void writeConstraint(Element use, String property, String value) {
        Element constraint = xmldoc.createElement("constraint");

        constraint.setAttribute("property", property);

        // String constraints are written as CDATA so regex characters such as < and & need no
        // escaping.
        Text data = xmldoc.createCDATASection(value);
        
        constraint.appendChild(data);
        use.appendChild(constraint);
    }

    
    /**
     * Write out the constraint for the boolean value to the XML file.
     *
     * @param use      The element node to create the constraint under in the xml doc.
     * @param property The property name for the constraint.
     * @param value    The boolean value of the constraint.
     */
    private void writeConstraint(Element use, String property, boolean value) {
        Element constraint = xmldoc.createElement("constraint");

        constraint.setAttribute("property", property);

        Text data = xmldoc.createTextNode(Boolean.toString(value));
        
        constraint.appendChild(data);
        use.appendChild(constraint);
    }

    
    /**
     * Write out the failure message key and default message to the XML file.
     *
     * @param use      The element node to create the failure message under in the xml doc.
     * @param property The name for the failure message property, for instance, defaultFailure.
     * @param key      The message key in the message bundle for this failure message.
     * @param msg      The message text for this failure message.
     */
    private void writeFailure(Element use, String property, String key, String msg) {
        // Several validators share message keys. For example, the GUID, Null, String and
        // NameValuePair validators all use key + "null", so when one field carries more than one
        // of them the bundle keeps only the message written last.
        Element failure = xmldoc.createElement("failure");

        failure.setAttribute("property", property);
        failure.setAttribute("key", key);
        use.appendChild(failure);

        // Also write this into the property message bundle.
        bundle.put(key, msg);
    }

    
    // *************************************************
    // ******* Validator annotation constraints ********
    // *************************************************


    /**
     * Write the DateFormatValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, format, lenient, one failure message.
     *
     * @param set       The <validator-set> parent XML element where the validator reference and mapping
     *                  will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method       The name of the getter or setter method for this field.
     * @param key       The properties message file key that will be used for the label and failure messages.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     */
    private void writeDateFormatValidator(Element set, Annotation annotation, String method, String key, boolean iterate)
    throws IOException {
        DateFormatValidator v = (DateFormatValidator) annotation;

        // A null format is rejected before anything is written, so no half-built use-validator
        // element is left in the document.
        if (v.format() == null)
            throw new InvalidObjectException("Invalid date format annotation: " + annotation + ", on method: set" + method + ". " +
                                             "Date format is not specified");

        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        writeConstraint(use, "format", v.format());
        writeConstraint(use, "lenient", v.lenient());
        writeFailure(use, "defaultFailure", key + "dateFormat", v.defaultFailureMsg());
    }
    

    /**
     * Write the GUIDValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, allow null, and two failure messages.
     *
     * @param set       The <validator-set> parent XML element where the validator reference and mapping
     *                  will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method       The name of the getter or setter method for this field.
     * @param key       The properties message file key that will be used for the label and failure messages.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     */
    private void writeGUIDValidator(Element set, Annotation annotation, String method, String key, boolean iterate) {
        GUIDValidator v = (GUIDValidator) annotation;
        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        writeConstraint(use, "allowNull", v.allowNull());
        writeFailure(use, "nullFailure", key + "null", v.nullFailureMsg());
        writeFailure(use, "guidFailure", key + "invalidGUID", v.guidFailureMsg());
    }
    

    /**
     * Write the NullValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, and one failure message.
     *
     * @param set       The <validator-set> parent XML element where the validator reference and mapping
     *                  will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method       The name of the getter or setter method for this field.
     * @param key       The properties message file key that will be used for the label and failure messages.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     */
    private void writeNullValidator(Element set, Annotation annotation, String method, String key, boolean iterate) {
        NullValidator v = (NullValidator) annotation;
        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        writeFailure(use, "defaultFailure", key + "null", v.defaultFailureMsg());
    }

    
    /**
     * Write the NumberRangeValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, minimum and maximum values, and two failure messages.
     *
     * @param set        The <validator-set> parent XML element where the validator reference and mapping
     *                   will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method     The name of the getter or setter method for this field.
     * @param key        The properties message file key that will be used for the label and failure messages.
     * @param iterate    This is to indicate if there is an iterator for this field.  True, if the field is
     *                   an array, false otherwise.
     */
    private void writeNumberRangeValidator(Element set, Annotation annotation, String method, String key, boolean iterate) {
        NumberRangeValidator v = (NumberRangeValidator) annotation;
        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        // Integer.MAX_VALUE for the minimum and Integer.MIN_VALUE for the maximum are treated as
        // "not set", and no constraint element is written for them.
        if (v.minimumValue() < Integer.MAX_VALUE)
            writeConstraint(use, "minimumValue", v.minimumValue());
        
        if (v.maximumValue() > Integer.MIN_VALUE)
            writeConstraint(use, "maximumValue", v.maximumValue());
        
        // Both failure messages are written even when neither limit is set.
        writeFailure(use, "rangeFailure", key + "numberOutOfRange", v.rangeFailureMsg());
        writeFailure(use, "invalidNumberFailure", key + "invalidNumber", v.invalidNumberFailure());
    }

    
    /**
     * Write the RegexValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, regex, allow null, and one failure message.
     *
     * @param set       The <validator-set> parent XML element where the validator reference and mapping
     *                  will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method       The name of the getter or setter method for this field.
     * @param key       The properties message file key that will be used for the label and failure messages.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     */
    private void writeRegexValidator(Element set, Annotation annotation, String method, String key, boolean iterate)
    throws IOException {
        RegexValidator v = (RegexValidator) annotation;

        // A null regex is rejected before any element or label key is written.
        if (v.regex() == null)
            throw new InvalidObjectException("Invalid regex annotation: " + annotation + ", on method: set" + method +
                                             ". Regex format is not specified");
        
        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        writeConstraint(use, "regex", v.regex());
        writeConstraint(use, "allowNull", v.allowNull());
        writeFailure(use, "defaultFailure", key + "regex", v.defaultFailureMsg());
    }
    

    /**
     * Write the StringValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, minimum and maximum lengths, and three failure messages.
     *
     * @param set       The <validator-set> parent XML element where the validator reference and mapping
     *                  will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method       The name of the getter or setter method for this field.
     * @param key       The properties message file key that will be used for the label and failure messages.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     */
    private void writeStringValidator(Element set, Annotation annotation, String method, String key, boolean iterate) {
        StringValidator v = (StringValidator) annotation;
        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        // The same sentinel rule as for number ranges: MAX_VALUE as the minimum or MIN_VALUE as
        // the maximum means the limit is omitted.
        if (v.minimumLength() < Integer.MAX_VALUE)
            writeConstraint(use, "minLength", v.minimumLength());
        
        if (v.maximumLength() > Integer.MIN_VALUE)
            writeConstraint(use, "maxLength", v.maximumLength());
        
        // All three failure messages are written even when neither length limit is set.
        writeFailure(use, "minLengthFailure", key + "minLength", v.minLengthFailureMsg());
        writeFailure(use, "maxLengthFailure", key + "maxLength", v.maxLengthFailureMsg());
        writeFailure(use, "nullFailure", key + "null", v.nullFailureMsg());
    }

    
    /**
     * Write the NameValuePairValidator annotation and its information into the XML file.
     * Specify:  the reference, label, mapping, several constraint fields and six failure messages.
     *
     * @param set       The <validator-set> parent XML element where the validator reference and mapping
     *                  will be inserted.
     * @param annotation The annotation that provides the constraint values for the validator.
     * @param method       The name of the getter or setter method for this field.
     * @param key       The properties message file key that will be used for the label and failure messages.
     * @param iterate   This is to indicate if there is an iterator for this field.  True, if the field is
     *                  an array, false otherwise.
     */
    private void writeNameValuePairValidator(Element set, Annotation annotation, String method, String key, boolean iterate) {
        NameValuePairValidator v = (NameValuePairValidator) annotation;
        Element use = writeLabelReferenceAndMapping(set, key, v.properties().label(), method, v.reference(), iterate);

        if (v.name() != null)
            writeConstraint(use, "name", v.name());
        
        if (v.value() != null)
            writeConstraint(use, "value", v.value());
        
        // The boolean flags and both regex constraints are always written, whatever their values.
        writeConstraint(use, "allowNull", v.allowNull());
        writeConstraint(use, "allowNullName", v.allowNullName());
        writeConstraint(use, "allowNullValue", v.allowNullValue());
        writeConstraint(use, "nameRegex", v.nameRegex());
        writeConstraint(use, "valueRegex", v.valueRegex());
        writeFailure(use, "nullFailure", key + "null", v.nullFailureMsg());
        writeFailure(use, "nameNullFailure", key + "nameNull", v.nameNullFailureMsg());
        writeFailure(use, "valueNullFailure", key + "valueNull", v.valueNullFailureMsg());
        writeFailure(use, "invalidObjectFailure", key + "invalidObject", v.invalidObjectMsg());
        writeFailure(use, "nameFailure", key + "name", v.nameFailureMsg());
        writeFailure(use, "valueFailure", key + "value", v.valueFailureMsg());
    }

    
    /**
     * This method will write out a composite validator reference.  A composite validator
     * is one which has no constraints.  All fields in the object have their own validators.  Therefore,
     * this type of constraint does not require a label or failure messages.  This writes a
     * <use-validation-set> tag whose ref and map are both set to the given name, pointing to the
     * validation set generated for the field's class.
     *
     * @param validationSet The <validator-set> parent XML element where the validator reference
     *                      will be inserted.
     * @param ref           The String name to use for the reference in the methods of the command file.
     * @param isArray       True if the command field in the command file is an array, false otherwise.
     */
    private void writeCompositeValidator(Element validationSet, String ref, boolean isArray) {
        Element userValidationSet = xmldoc.createElement("use-validation-set");

        userValidationSet.setAttribute("ref", ref);
        // The ref and map both use the lowered field name, and createValidator uses the same name
        // as the nested set id, so all three must match; a method Address gives "address".
        userValidationSet.setAttribute("map", ref);
        // Composite fields may be null; only a non-null value has its own fields validated.
        userValidationSet.setAttribute("allowNull", "true");
        
        if (isArray)
            userValidationSet.setAttribute("iterate", "true");
          
        validationSet.appendChild(userValidationSet);
    }


    // ************************************************
    // Helper methods to build the XML output document *
    // ************************************************


    /**
     * This method introspects the passed in class and returns any annotations found on 
     * get/set methods that we know how to process.  Keep in mind, annotations can be
     * written to apply to either the get or set method, but not both.  If they were,
     * the constraints would succeed or fail based on which order the methods were returned.
     * Therefore, annotations are only marked on the get or set, but not both.
     * It is recommended that these be marked only on the get method.
     *
     * This method returns a list of Annotations found on the command class
     * associated with the get/set methods for the fields.
     *
     * @param cls The class to scan for annotations.
     * @return A List<MethodInformation> for the class containing information about any
     * annotations and the methods that they appear on.
     */
    private List<MethodInformation> getMethodAnnotations(Class<?> cls) {
        // First obtain all methods on this class for walking through
        List<MethodInformation> methodList = new LinkedList<MethodInformation>();
        // Only methods declared on this class are scanned; annotated accessors inherited from a
        // superclass are not seen.
        Method[] methods = cls.getDeclaredMethods();
        // returnType is declared outside the loop; each setter or getter below sets it from its
        // parameter or return type.
        String returnType = null;

        if (methods == null || methods.length < 1)
            return methodList;

        // getDeclaredMethods returns methods in no particular order, so the order of use-validator
        // elements in the generated file may differ between runs.
        for (Method m : methods) {
            String name = m.getName();
            int mod = m.getModifiers();

            // Skip static or non-public methods and anything that is not a get/set/is method
            if (Modifier.isStatic(mod) || !Modifier.isPublic(mod) ||
                (!name.startsWith("set") && !name.startsWith("get") && !name.startsWith("is")))
                continue;

            // Now, check each annotation to see if its one we care about.
            Annotation[] annotations = m.getDeclaredAnnotations();

            if (annotations == null || annotations.length < 1)
                continue;

            // Now loop through all of the annotations for the current method and
            // collect the ones that we process.
            List<Annotation> list = null;

            // Other annotations are ignored, and a method that carries only those is skipped
            // below.
            for (Annotation ann : annotations)
                if (ann instanceof DateFormatValidator ||
                    ann instanceof GUIDValidator ||
                    ann instanceof NullValidator ||
                    ann instanceof NumberRangeValidator ||
                    ann instanceof RegexValidator ||
                    ann instanceof StringValidator ||
                    ann instanceof CompositeValidator ||
                    ann instanceof NameValuePairValidator) {
                    if (list == null)
                        list = new LinkedList<Annotation>();

                    list.add(ann);
                }

            // No annotations we care about
            if (list == null)
                continue;
            
            // If its an array, we need to do an iterative validator
            boolean array = false;

            // The prefix test does not require a capital letter after it, so a public method such
            // as settle(x) or island() counts as an accessor and is named "tle" or "land".
            if (name.startsWith("set")) {
                Class[] args = m.getParameterTypes();
                
                // If this is a setter with more than one arg or zero args, begin again (loop)
                if (args.length != 1)
                    continue;

                // The type is stored as a binary name such as "java.lang.String" or "[I", because
                // createValidator later loads composite field classes by this name.
                returnType = args[0].getName();

                // Array class names start with "[", for example "[Ljava.lang.String;", which marks
                // the field for iteration.
                if (args[0].getName().startsWith("["))
                    array = true;
            }

            else {
                Class<?> ret = m.getReturnType();

                returnType = ret.getName();
                
                // A void getter or is-method is not a property, so it is skipped.
                if (ret.getName().equals("void"))
                    continue;

                // Only arrays are iterated. A getter returning a collection is validated as a
                // single value.
                if (ret.getName().startsWith("["))
                    array = true;
            }

            // Last thing, we strip the get/set/is prefix to get the Title cased name of
            // the field that the rule names are created from.  We also know that there is at
            // least one annotation that we care about, so we add the field for processing.
            if (name.startsWith("is"))
                name = name.substring(2);
            
            else
                name = name.substring(3);

            // An annotated method named only get, set or is yields an empty name, which fails with
            // StringIndexOutOfBoundsException when its first letter is lowered. A getter and a
            // setter of the same field give two separate entries.
            MethodInformation info = new MethodInformation();

            info.name = name;
            info.annotations = list;
            info.array = array;
            info.type = returnType;
            methodList.add(info);
        }

        return methodList;
    }

    
    /**
     * For the command class/classes in this directory, generate the validation xml files
     * and their corresponding message file.
     *
     * @param targetDirectory   The base directory for where processing starts.
     * @param commandDirectory  The directory of the command file(s), relative to the target directory.
     * @param commands          The List of commands in the directory.
     * @throws IOException When there is an IO related problem.
     * @throws ClassNotFoundException When the command class cannot be found.
     */
    private void generateValidators(String targetDirectory, String commandDirectory, List<String> commands)
    throws IOException, ClassNotFoundException {
        // The relative directory becomes the package name, for example com/x/cmd turning into
        // com.x.cmd on a system whose separator is '/'.
        String pkg = commandDirectory.replace(File.separatorChar, '.');

        // One Properties bundle is shared by every command in the directory, so each command's
        // file set rewrites the package messages file with all keys gathered so far; the last
        // command in the list writes the complete set.
        bundle = new Properties();

        // For each of the commands in the directory, generate the validators.xml and .properties.
        for (String command : commands) {
            // Each command gets a fresh document and root, because writeHeader appends the
            // validation-root element and a document can hold only one root element.
            xmldoc = new DocumentImpl();
            // root is the validation-root element, and command sets, iterator sets and composite
            // sets are all appended to it.
            root = writeHeader(pkg); // This is where we put the <include> and <resource> tags

            // Write the command validators to the xml doc
            boolean create = createValidator(pkg + "." + command, command, null);

            // Commands without any recognised annotation produce no files, but a later command
            // still writes the shared messages file.
            if (create)
                createConstraintsFile(targetDirectory, commandDirectory, pkg, command);
        }
    }
    

    /**
     * For the command class/classes in this directory write the message properties file
     * and the resulting constraints xml file.
     *
     * @param targetDirectory   The base directory for where processing starts.
     * @param commandDirectory  The directory of the command file(s), relative to the target directory.
     * @param pkg               The package name of the command file(s).
     * @param cmdName           The command name.
     * @throws IOException When there is an IO related problem.
     */
    private void createConstraintsFile(String targetDirectory, String commandDirectory, String pkg, String cmdName)
    throws FileNotFoundException, IOException {
        // The messages file is written into the target root, named after the package with dots
        // replaced by underscores, which matches the resource-file name set in writeHeader plus
        // ".properties".
        OutputStream os = new FileOutputStream(targetDirectory + File.separator + pkg.replace('.', '_') + "_messages.properties");

        try {
            // Properties.store writes ISO 8859-1, with unicode escapes for other characters, and
            // adds a timestamp comment after the given comment line.
            bundle.store(os, "Validation messages for commands in package: " + pkg);
        }

        finally {
            try {
                os.close();
            }

            catch (IOException ignore) { }
        }

        // Format it nicely and write the validators.xml
        OutputFormat of = new OutputFormat("XML", "UTF-8", true);

        // With indenting on, each nesting level is indented by one space.
        of.setIndent(1);
        of.setIndenting(true);

        // The validators file goes next to the command class, named after the command, for example
        // FooCommand_validators.xml.
        OutputStream fos = new FileOutputStream(targetDirectory + File.separator + commandDirectory + File.separator + cmdName + "_validators.xml");

        // Serialize xml document and write xml file
        XMLSerializer serializer = new XMLSerializer(fos, of);

        // The validators file is created in the command's own directory, which exists because the
        // class was found there; an existing file with the same name is overwritten.
        try {
            // Only the document element is serialized; it is the validation-root element created
            // by writeHeader.
            serializer.serialize(xmldoc.getDocumentElement());
        }

        finally {
            try {
                fos.close();
            }
            
            catch (IOException ignore) { }
        }
    }

    
    /**
     * This is the main method that walks the directories looking for
     * command classes and generates validator xml and properties files.  It walks
     * all of the directories and collects all of the commands in those directories.
     * It then goes to each directory that contains commands and generates
     * the constraints files from the annotations in each command.
     *
     * @param targetDirectory The base directory where command classes are located.
     * @throws IOException If there is a problem creating the xml file.
     * @throws ClassNotFoundException If a command class cannot be found.
     */
    public void generateValidators(String targetDirectory)
    throws IOException, ClassNotFoundException {
        Map<String, List<String>> commands = getCommands(targetDirectory);

        // Walk through the directories, generating validators on the commands in each.
        for (String commandDirectory : commands.keySet()) {
            List<String> cmds = commands.get(commandDirectory);

            generateValidators(targetDirectory, commandDirectory, cmds);
        }
    }

    
    /**
     * The main entry point method.  The only argument is the target directory where
     * the compiled class files reside.  Beyond that, this class does everything else.
     *
     * @param args The class file target root directory to use.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: java GenerateValidators <target directory>");
            // Exit code 1 signals a usage error to a build script; any processing failure also
            // exits with 1.
            System.exit(1);
        }

        // This constructor sets no callback, so warnings go to System.out.
        GenerateValidators gv = new GenerateValidators();

        try {
            gv.generateValidators(args[0]);
        }

        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }


    /**
     * Recursively build the message and validator file for the provided class.
     *
     * @param className The fully qualified name of the command class.
     * @param id The id to use in the validation-set tag.
     * @param ignoreFieldList List of fields to ignore.
     * @return boolean True if the class contains validator annotations, false otherwise.
     * @throws ClassNotFoundException If a command class cannot be found.
     * @throws IOException  If unable to build the resulting xml document.
     */
    private boolean createValidator(String className, String id, List<String> ignoreFieldList) throws ClassNotFoundException, IOException {
        // Passing false loads the class without running its static initialisers, which is enough
        // for reading annotations.
        Class<?> cls = Class.forName(className, false, classLoader);

        // Array types arrive here from composite fields; the component class is loaded instead so
        // its accessors are scanned.
        if (cls.isArray()) {
            // For an array field the type name has the form "[Lcom.x.Foo;", which Class.forName
            // accepts, and the component class com.x.Foo is the one scanned. The id stays the one
            // given by the caller.
            cls = cls.getComponentType();
        }

        // Start with the methods on the class and their annotations
        List<MethodInformation> methods = getMethodAnnotations(cls);

        // If there are no annotations on the methods of this class, then just skip this command
        if (methods.size() < 1) {
            // Returning false here also applies to composite field classes, which then get no
            // validation set although the use-validation-set reference was already written.
            warning("Command class: " + className + " does not contain any validator annotations");
            return false;
        }

        // Each class validated gets one validation-set: the command's simple name is its id for a
        // command, and the lowered field name for a composite class.
        Element set = xmldoc.createElement("validation-set");

        set.setAttribute("id", id);
        // The set is appended to the root before its fields are handled. When a composite field
        // leads back to an id already in the root, findIteratorSet finds that set and the
        // recursion stops instead of building it again.
        root.appendChild(set);

        for (MethodInformation methodInfo : methods) {
            // The key of the field or method name is Title cased
            String key = cls.getSimpleName() + "." + methodInfo.name + ".";

            for (Annotation annotation : methodInfo.annotations) {
                if (annotation instanceof DateFormatValidator)
                    writeDateFormatValidator(set, annotation, methodInfo.name, key, methodInfo.array);

                else if (annotation instanceof GUIDValidator) {
                    // Only GUID and null validators honour the exclude list; other annotations on
                    // an excluded field are still written.
                    if ((ignoreFieldList != null && !ignoreFieldList.contains(methodInfo.name)) || ignoreFieldList == null)
                        writeGUIDValidator(set, annotation, methodInfo.name, key, methodInfo.array);
                }

                else if (annotation instanceof NullValidator) {
                    if ((ignoreFieldList != null && !ignoreFieldList.contains(methodInfo.name)) || ignoreFieldList == null)
                        writeNullValidator(set, annotation, methodInfo.name, key, methodInfo.array);
                }

                else if (annotation instanceof NumberRangeValidator)
                    writeNumberRangeValidator(set, annotation, methodInfo.name, key, methodInfo.array);

                else if (annotation instanceof RegexValidator)
                    writeRegexValidator(set, annotation, methodInfo.name, key, methodInfo.array);

                else if (annotation instanceof StringValidator)
                    writeStringValidator(set, annotation, methodInfo.name, key, methodInfo.array);

                else if (annotation instanceof NameValuePairValidator)
                    writeNameValuePairValidator(set, annotation, methodInfo.name, key, methodInfo.array);

                // CompositeValidator requires a little more work than other annotations.
                else if (annotation instanceof CompositeValidator) {

                    // methodInfo.type is the setter's parameter or the getter's return type name.
                    Class<?> c = Class.forName(methodInfo.type, false, classLoader);
                    // The forName call above throws ClassNotFoundException for a primitive type
                    // name such as int.
                    String name = Character.toLowerCase(methodInfo.name.charAt(0)) + methodInfo.name.substring(1);

                    writeCompositeValidator(set, name, methodInfo.array);
                    String[] excludeFields = ((CompositeValidator)annotation).excludeFields();
                    // The exclude list holds title-cased field names, matching the names taken
                    // from accessor methods.
                    List<String> fieldList = (excludeFields != null) ? Arrays.asList(excludeFields) : new ArrayList<String>();

                    // The nested set id equals the reference name written just above, so the
                    // use-validation-set resolves to it; a set already generated under that id
                    // is reused rather than built again.
                    if (findIteratorSet(set, name) == null)
                        createValidator(c.getName(), name, fieldList);
                }
            }
        }
        // Returns true once the set is written, even if every annotated field was excluded and the
        // set is empty.
        return true;
    }

    /**
     * Holds the field name, the annotations, the array flag and the type of an
     * annotated get/set method.
     */
    private class MethodInformation {
        public String name;
        public List<Annotation> annotations;
        public boolean array;
        public String type;
    }

}
