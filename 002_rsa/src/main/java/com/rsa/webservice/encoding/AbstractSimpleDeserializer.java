package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.i18n.Messages;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An abstract deserializer that supports the .NET "SimpleContent"
 * marshaling style, where the value is carried in a child element.
 */
public abstract class AbstractSimpleDeserializer extends SimpleDeserializer {

    public AbstractSimpleDeserializer(Class<?> javaType, QName xmlType) {

        super(javaType, xmlType);

    }
    
    /**
     * Handle start of element event
     *
     * @param namespace the namespace
     * @param localName the localName portion of the qname
     * @param prefix the qname prefix
     * @param attributes attributes associated with the element
     * @param context the deserialization context
     * @return node handler
     */
    public SOAPHandler onStartChild(String namespace, String localName,
            String prefix, Attributes attributes, DeserializationContext context) throws SAXException {
        // The child-element path runs only when the engine option ims.webservices.dotNetMode is
        // "true", ignoring case. Otherwise plain simple content is read.
        if (!this.isDotNetMode(context.getMessageContext())) {
            return super.onStartChild(namespace, localName, prefix, attributes,
                    context);
        }

        QName typeQName;

        if (attributes == null)
            throw new SAXException(Messages.getMessage("noType01"));

        // A nil child yields no handler, and dSer keeps whatever value it had before.
        if (context.isNil(attributes)) {
            return null;
        }

        typeQName = context.getTypeFromAttributes(namespace, localName, attributes);

        if (typeQName != null) {
            // dSer is an instance field. The result of one element's parse stays on this
            // deserializer.
            dSer = (Deserializer)context.getDeserializerForType(typeQName);
        }

        // if there is no schema version, create a DeserializerImpl node to
        // just capture it as xml.
        if (dSer == null) {
            // With no resolvable type, the child is captured as raw XML so its text can still be
            // read in onEndElement.
            dSer = new DeserializerImpl();
        }
        addChildDeserializer(dSer);

        return (SOAPHandler)dSer;
    }


    /**
     * A missing message context counts as non-.NET mode.
     */
    private boolean isDotNetMode(MessageContext ctx) {
        if (ctx == null)
            return false;

        AxisEngine axisEngine = ctx.getAxisEngine();
        String strValue = (String) axisEngine.getOption("ims.webservices.dotNetMode");
        if ("true".equalsIgnoreCase(strValue)) {
            return true;
        }

        return false;
    }

    private Deserializer dSer = null;

    /**
     * Handle the closing element context and produce the deserialized value.
     */
    public void onEndElement(String namespace, String localName,
            DeserializationContext context) throws SAXException {

        if (!this.isDotNetMode(context.getMessageContext())) {
            super.onEndElement(namespace, localName,
                    context);
            return;
        }

        // Only try this if this object was non-empty
        if (!isNil && (dSer != null) && (dSer.getValue() != null)) {
            super.onEndElement(namespace, localName,
                        context);
            try {
                // Runs after the superclass end handling, so this value replaces whatever the
                // superclass set.
                value = makeValue((String)this.dSer.getValue());
            } catch (Exception e) {
                throw new SAXException("Error parsing", e);
            }
        }
    }

}
