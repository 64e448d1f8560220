/*
 * Rebuilds an exception object from a SOAP bean element. onStartChild matches each child element
 * to a property by local name, gets a deserializer for it, and registers a target that stores the
 * decoded value in propertyValues. When the element ends, onEndElement removes message, messageKey
 * and parameters to pass to a constructor. It then sets the remaining collected values through
 * writable property descriptors.
 */
package com.rsa.webservice.encoding;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.Target;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.Messages;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LocalizableExceptionDeserializer extends DeserializerImpl {

    private static final long serialVersionUID = 20081109L;

    private final QName xmlType;

    private final Class<?> javaType;

    /**
     * Property descriptors by name, supplied by the factory; every child element must match one of
     * these by local name.
     */
    private final Map<String, BeanPropertyDescriptor> propertyMap;

    /**
     * Reused String deserializer and the XML type it was fetched for; see getDeserializer.
     */
    private SimpleDeserializer cacheStringDSer = null;

    private QName cacheXMLType = null;

    /**
     * Child values keyed by element local name, filled by MyPropertyTarget and consumed in
     * onEndElement.
     */
    private final Map<String, Object> propertyValues = new HashMap<String, Object>();

    public LocalizableExceptionDeserializer(final Class<?> javaType, final QName xmlType,
            final Map<String, BeanPropertyDescriptor> propertyMap) {
        this.xmlType = xmlType;
        this.javaType = javaType;
        this.propertyMap = propertyMap;
    }

    public SOAPHandler onStartChild(final String namespace, final String localName, final String prefix, final Attributes attributes,
            final DeserializationContext context) throws SAXException {
        BeanPropertyDescriptor propDesc = null;

        // If xsi:nil is true, return null.
        if (context.isNil(attributes)) {
            return null;
        }

        // Only the element's local name is used to find the property; no TypeDesc mapping is
        // consulted.
        propDesc = this.propertyMap.get(localName);

        // An element that names no known property aborts parsing with a SAXException.
        if (propDesc == null) {
            throw new SAXException(Messages.getMessage("badElem00", this.javaType.getName(), localName));
        }

        else { // getting type from xsi:type attribute first if its present
            // Only an xsi:type attribute supplies the XML type here; when it is absent the type is
            // null and getDeserializer falls back to the default mapping for the property's Java
            // type.
            final QName childXMLType = context.getTypeFromXSITypeAttr(namespace, localName, attributes);
            final Deserializer dSer = this.getDeserializer(childXMLType, propDesc.getType(), context);

            if (dSer == null) {
                throw new SAXException(Messages.getMessage("noDeser00", childXMLType.toString()));
            }

            // The decoded value is stored under the element's local name, for example messageKey,
            // which onEndElement later reads back.
            dSer.registerValueTarget(new MyPropertyTarget(localName));
            this.addChildDeserializer(dSer);
            return (SOAPHandler) dSer;
        }
    }

    /**
     * Reuses the cached SimpleDeserializer, after a reset, for a String property requested with
     * the same XML type as when it was cached (null matching null). Otherwise resolves by XML
     * type, or by the type mapping's default QName for the Java type, and caches String
     * SimpleDeserializers.
     */
    protected Deserializer getDeserializer(final QName xmlType, final Class<?> javaType, final DeserializationContext context) {
        // For each property, get an appropriate deserializer
        if (this.cacheStringDSer != null
                && String.class.equals(javaType)
                && ((this.cacheXMLType == null && xmlType == null) || (this.cacheXMLType != null && this.cacheXMLType
                        .equals(xmlType)))) {
            // Shortcut (primarily for strings)
            // When the property is a String, it is likely that there will be a
            // reuse
            // of a SimpleDeserializer over and over again (unlike non simple
            // types)
            // Reusing the simple deserializer is faster (because the returned
            // type doesn't have to be checked)
            this.cacheStringDSer.reset();
            return this.cacheStringDSer;
        }
        Deserializer dSer = null;
        if (xmlType != null) {
            dSer = context.getDeserializerForType(xmlType);
        } else {
            final TypeMapping tm = context.getTypeMapping();
            final QName defaultXMLType = tm.getTypeQName(javaType);
            dSer = context.getDeserializer(javaType, defaultXMLType);
        }
        // Try to cache the deserializer if it is a SimpleDeserializer
        if (javaType.equals(String.class) && (dSer instanceof SimpleDeserializer)) {
            this.cacheStringDSer = (SimpleDeserializer) dSer;
            this.cacheXMLType = xmlType;
        }
        return dSer;
    }

    @Override
	public void onEndElement(String namespace, String localName, DeserializationContext context) throws SAXException
    {
        try
        {
            // The three constructor arguments are removed from the map so the property loop below
            // does not set them again; any that never arrived are null.
            String msg = (String) this.propertyValues.remove("message");
            String msgKey = (String) this.propertyValues.remove("messageKey");
            Object[] params = (Object[])this.propertyValues.remove("parameters");
            
            // The object is created only here because these values go into the constructor, not
            // into setters.
            this.value = newException(msg, msgKey, params);
            
            // Set the properties of the bean
            for( Map.Entry<String, Object> newValue : this.propertyValues.entrySet() ){
            	BeanPropertyDescriptor desc = this.propertyMap.get(newValue.getKey());
            	if (desc != null && desc.isWriteable()) {
            		desc.set(this.value, newValue.getValue());
            	}
            }
        }
        catch (Exception e)
        {
            // Any reflection or setter failure is wrapped in a SAXException naming the target
            // class.
            throw new SAXException("Failed to construct "+ this.javaType, e);
        }
    }

    /**
     * Prefers a constructor taking (String message, String messageKey, Object[] parameters). If
     * finding or calling it fails for any reason, it falls back to a single-String constructor,
     * which drops messageKey and parameters. Exceptions from the fallback propagate.
     */
    private Object newException(final String msg, final String msgKey, final Object[] params) throws NoSuchMethodException,
            InstantiationException, IllegalAccessException, InvocationTargetException
    {
    	try {
    		Constructor<?> con = this.javaType.getConstructor(String.class, String.class, Object[].class);
    		return con.newInstance(msg, msgKey, params);
    	}
    	catch (Exception e) {
    		Constructor<?> con = this.javaType.getConstructor(String.class);
    		return con.newInstance(msg);
    	}
    }

    /**
     * Stores each decoded child value under its property name; a repeated element overwrites the
     * earlier value.
     */
    private class MyPropertyTarget implements Target {

        private final String property;

        MyPropertyTarget(final String property) {
            this.property = property;
        }

        public void set(final Object value) throws SAXException {
            LocalizableExceptionDeserializer.this.propertyValues.put(this.property, value);
          }
    }

}
