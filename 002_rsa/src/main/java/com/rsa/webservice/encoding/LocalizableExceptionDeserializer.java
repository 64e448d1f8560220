/*
 * Rebuilds a localizable exception from its SOAP element by collecting three child values and then
 * calling a three-argument constructor. For each child element, onStartChild looks up the element
 * name in the property map supplied by the factory, picks a deserializer for its type and
 * registers a MyPropertyTarget, so the decoded value lands in msg, msgKey or params. When the
 * enclosing element ends, onEndElement passes those fields to javaType's (String, String,
 * Object[]) constructor; any field never set is passed as null.
 */
package com.rsa.webservice.encoding;

import java.io.Serializable;
import java.lang.reflect.Constructor;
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

public class LocalizableExceptionDeserializer extends DeserializerImpl implements Serializable {
	private static final long serialVersionUID = 20081109L;

	private final QName xmlType;
	private final Class javaType;
	private Map propertyMap = null;
	private SimpleDeserializer cacheStringDSer = null;
	private QName cacheXMLType = null;

    private String msg = null;
    private String msgKey = null;
	private Object[] params = null;
	
	public LocalizableExceptionDeserializer(Class javaType, QName xmlType, Map propertyMap) {
		super();
		this.xmlType = xmlType;
		this.javaType = javaType;
		this.propertyMap = propertyMap;
	}

    public SOAPHandler onStartChild(String namespace,
                                    String localName,
                                    String prefix,
                                    Attributes attributes,
                                    DeserializationContext context)
            throws SAXException {
        BeanPropertyDescriptor propDesc = null;

        // A nil child gets no handler, so its field stays null and the constructor receives null
        // for it.
        if (context.isNil(attributes)) {
            return null;
        }

        propDesc = (BeanPropertyDescriptor)propertyMap.get(localName);

        // With the factory's map, only the elements message, messageKey and parameters are
        // accepted; any other child name fails the whole parse.
        if (propDesc == null) {
        	// Unknown property
				throw new SAXException(Messages.getMessage("badElem00", javaType.getName(), localName));
        }

        // This is null when the child has no xsi:type, and getDeserializer then falls back to the
        // default XML type mapped for the property's Java class.
        QName childXMLType = context.getTypeFromXSITypeAttr(namespace, localName, attributes);
        Deserializer dSer = getDeserializer(childXMLType, propDesc.getType(), context);

		if (dSer == null)
			// No deserializer for given type.
			throw new SAXException(Messages.getMessage("noDeser00", childXMLType.toString()));

        dSer.registerValueTarget(new MyPropertyTarget(localName));
        addChildDeserializer(dSer);

        return (SOAPHandler)dSer;
    }

    protected Deserializer getDeserializer(QName xmlType, Class javaType, DeserializationContext context) {
		// The cached SimpleDeserializer is reused only for String properties whose XML type equals
		// the cached one, where both being null counts as equal; reset clears the value decoded
		// for the previous child.
		if (cacheStringDSer != null && String.class.equals(javaType) &&
			(((cacheXMLType == null) && (xmlType == null)) || ((cacheXMLType != null) && cacheXMLType.equals(xmlType)))) {
			cacheStringDSer.reset();
			return cacheStringDSer;
		}

        Deserializer dSer = null;
		if (xmlType != null)
			dSer = context.getDeserializerForType(xmlType);
		else {
			TypeMapping tm = context.getTypeMapping();
			QName defaultXMLType = tm.getTypeQName(javaType);

            dSer = context.getDeserializer(javaType, defaultXMLType);
		}

		// Only String deserializers are cached, together with the XML type they were found for, so
		// the check above can match them.
		if (javaType.equals(String.class) && dSer instanceof SimpleDeserializer) {
			cacheStringDSer = (SimpleDeserializer)dSer;
			cacheXMLType = xmlType;
		}
		
		return dSer;
	}

	public void onEndElement(String namespace, String localName, DeserializationContext context) throws SAXException  {
		try {
			// getConstructor finds only a public constructor. A missing constructor, or an
			// exception thrown by it, is rethrown as a SAXException with the cause attached.
			Constructor<?> con = javaType.getConstructor(String.class, String.class, Object[].class);
		 	value = con.newInstance((Object)msg, msgKey, params);
		}
		catch (Exception e) {
			throw new SAXException("Failed to construct " + javaType, e);
		}
	}

	/**
	 * Routes a decoded child value into one of the three fields by property name; other names are
	 * ignored.
	 */
	private class MyPropertyTarget implements Target {
		private final String property;

		MyPropertyTarget (String property) {
			this.property = property;
		}

		public void set(Object value) throws SAXException  {
			if (property.equals("message"))
				LocalizableExceptionDeserializer.this.msg	= (String)value;
			else if (property.equals("messageKey"))
				LocalizableExceptionDeserializer.this.msgKey	= (String)value;
			else if (property.equals("parameters"))
				LocalizableExceptionDeserializer.this.params	= (Object [])value;
		}
	}
}
