/*
 * Base for simple-value deserializers that also accept a wrapped form. Unless the engine option
 * ims.webservices.dotNetMode is "true", Axis's SimpleDeserializer handles everything. In that mode
 * the text sits in a child element. onStartChild hands that child to a deserializer chosen by its
 * xsi type, and onEndElement parses the child's value with makeValue.
 */
package com.rsa.webservice.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.i18n.Messages;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractSimpleDeserializer extends SimpleDeserializer {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 20090410L;

	/**
	 * Set by onStartChild and read by onEndElement, so one instance handles one element at a time.
	 */
	private Deserializer dSer = null;
	
	public AbstractSimpleDeserializer(Class<?> javaType, QName xmlType) {
	    super(javaType, xmlType);
    }

	@SuppressWarnings("unchecked")
    @Override
    public SOAPHandler onStartChild(String namespace,
									String localName,
									String prefix, 
									Attributes attributes, 
									DeserializationContext ctx) throws SAXException {
		if (!isDotNetMode(ctx.getMessageContext())) {
			return super.onStartChild(namespace, localName, prefix, attributes, ctx);
		}

		if (attributes == null) {
            throw new SAXException(Messages.getMessage("noType01"));
        }
		// A nil child gets no handler and therefore gives no value.
		if (ctx.isNil(attributes)) {
            return null;
        }

		QName itemType = ctx.getTypeFromAttributes(namespace, localName, attributes);

		// Type supported
		if (itemType != null) {
			dSer = ctx.getDeserializerForType(itemType);

		}
		// If the type is unknown or no deserializer is registered for it, a generic
		// DeserializerImpl collects the child.
		if (dSer == null) {
			dSer = new DeserializerImpl();
		}

		addChildDeserializer(dSer);
		return (SOAPHandler)dSer;
	}

	@Override
    public void onEndElement(String namespace, String localName, DeserializationContext ctx) throws SAXException {
		
		if (!isDotNetMode(ctx.getMessageContext())) {
			super.onEndElement(namespace, localName, ctx);
			return;
		}
		
		//parse string
		if (!isNil && dSer != null && dSer.getValue() != null) {
			super.onEndElement(namespace, localName, ctx);
			try {
				value = makeValue((String)dSer.getValue());
			} catch (Exception e) {
				throw new SAXException("Error parsing", e);
			}
		}
	}
	
	private boolean isDotNetMode(MessageContext mc) {
		if (mc == null) {
			return false;
		} 

		String mode = (String) mc.getAxisEngine().getOption("ims.webservices.dotNetMode");
		// The check ignores case, so "TRUE" also turns the mode on; a missing option or context
		// means off.
		return "true".equalsIgnoreCase(mode);
	}
}
