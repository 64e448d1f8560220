/*
 * Rebuilds a StackTraceElement from a SOAP bean element. Axis calls onStartChild for each child
 * element. That method resolves the child to a property, picks a deserializer through
 * getDeserializer, and registers a property target that writes the decoded value into one of four
 * fields of this instance. When the outer element ends, onEndElement constructs the
 * StackTraceElement from whatever those fields hold. The value is built only at that point, once
 * all children have been read.
 */
package com.rsa.webservice.encoding;

import java.io.Serializable;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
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

public class JavaStackTraceElementDeserializer extends DeserializerImpl
        implements Serializable {

    private static final long serialVersionUID = 20130219L;

    private final QName xmlType;
    private final Class<?> javaType;
    /**
     * Bean properties of javaType keyed by property name, as built by the factory; every child
     * element must resolve to one of these.
     */
    private final Map<String, BeanPropertyDescriptor> propertyMap;
    /**
     * Axis type metadata used to map element QNames to field names; when null, only the element's
     * local name is used for the lookup.
     */
    private final TypeDesc typeDesc;
    /**
     * Last String SimpleDeserializer handed out, reused for later String children whose XML type
     * matches cacheXMLType.
     */
    private SimpleDeserializer cacheStringDSer = null;
    private QName cacheXMLType = null;
    /**
     * Filled from child elements until onEndElement; a component whose element is absent stays
     * null, and lineNumber stays 0.
     */
    private String className;
    private String methodName;
    private String fileName;
    private int lineNumber;

    public JavaStackTraceElementDeserializer(final Class<?> javaType, final QName xmlType, final TypeDesc typeDesc,
            final Map<String, BeanPropertyDescriptor> propertyMap) {
        this.xmlType = xmlType;
        this.javaType = javaType;
        this.typeDesc = typeDesc;
        this.propertyMap = propertyMap;
    }

    @Override
    public SOAPHandler onStartChild(final String namespace,
            final String localName,
            final String prefix,
            final Attributes attributes,
            final DeserializationContext context)
            throws SAXException {

        BeanPropertyDescriptor propDesc = null;
        FieldDesc fieldDesc = null;

        // Encoded (SOAP-ENC) and literal styles map element names to fields differently, so the
        // TypeDesc lookup below needs this flag.
        final String encodingStyle = context.getMessageContext().getEncodingStyle();
        boolean isEncoded = Constants.isSOAP_ENC(encodingStyle);

        // If xsi:nil is true, return null.
        if (context.isNil(attributes)) {
            return null;
        }

        QName elemQName = new QName(namespace, localName);

        // Use Java to XML name lookup to get the Java field/property name
        if (this.typeDesc != null) {
            final String fieldName = this.typeDesc.getFieldNameForElement(elemQName, isEncoded);
            propDesc = this.propertyMap.get(fieldName);
            fieldDesc = this.typeDesc.getFieldByName(fieldName);
        }
        // Falls back to matching the local name directly, so an element named methodName finds the
        // property methodName.
        if (propDesc == null)
            propDesc = this.propertyMap.get(localName);

        // An unknown child element aborts parsing rather than being skipped.
        if (propDesc == null)
            throw new SAXException(
                    Messages.getMessage("badElem00", this.javaType.getName(), localName));
        else { // getting type from xsi:type attribute first if its present
            // An explicit xsi:type wins, then the field's declared XML type; if both are absent
            // the type stays null and getDeserializer uses the type mapping's default for the
            // property's Java class.
            QName childXMLType = context.getTypeFromXSITypeAttr(namespace, localName, attributes);
            if (childXMLType == null && fieldDesc != null) {
                childXMLType = fieldDesc.getXmlType();
            }
            Deserializer dSer = this.getDeserializer(childXMLType, propDesc.getType(), context);

            if (dSer == null)
                throw new SAXException(
                        Messages.getMessage("noDeser00", childXMLType.toString()));

            // The target is keyed by local name, not the resolved field name, so a value reaches a
            // field only when the element's local name is one of the four the target recognizes.
            dSer.registerValueTarget(new JavaStackTraceElementPropertyTarget(localName));
            this.addChildDeserializer(dSer);
            return (SOAPHandler) dSer;
        }
    }

    /**
     * Returns a deserializer for one child. For a String property requested with the same XML type
     * as the cached one (null matches null), the cached SimpleDeserializer is reset and reused.
     * Otherwise one is looked up by XML type, or by the default QName of the Java type, and it is
     * cached if it is a String SimpleDeserializer.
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
            TypeMapping tm = context.getTypeMapping();
            QName defaultXMLType = tm.getTypeQName(javaType);
            dSer = context.getDeserializer(javaType, defaultXMLType);
        }
        // Try to cache the deserializer if it is a SimpleDeserializer
        if (javaType.equals(String.class) && (dSer instanceof SimpleDeserializer)) {
            // The requested XML type, possibly null, is remembered so that only a later request
            // with the same type hits the cache.
            this.cacheStringDSer = (SimpleDeserializer) dSer;
            this.cacheXMLType = xmlType;
        }
        return dSer;
    }

    @Override
    public void onEndElement(String namespace, String localName, DeserializationContext context) throws SAXException {
        // The four fields are not cleared here, so whatever they hold from earlier set calls goes
        // into the new StackTraceElement.
        value = new StackTraceElement(className, methodName, fileName, lineNumber);
    }

    /**
     * Receives one decoded child value and stores it into the enclosing deserializer's field named
     * by the property.
     */
    private class JavaStackTraceElementPropertyTarget implements Target {

        private final String property;

        JavaStackTraceElementPropertyTarget(final String property) {
            this.property = property;
        }

        public void set(Object value)
                throws SAXException {
            // Property names other than these four are ignored.
            if (this.property.equals("className"))
            {
              className = (String)value;
            }
            else if (this.property.equals("methodName"))
            {
              methodName = (String)value;
            }
            else if (this.property.equals("fileName"))
            {
              fileName = (String)value;
            }
            else if (this.property.equals("lineNumber"))
            {
              // lineNumber arrives boxed as an Integer and is unboxed into the int field.
              lineNumber = (Integer)value;
            }
        }
    }

}
