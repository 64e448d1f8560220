package com.rsa.webservice.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Writes a value as one string, either as plain text or, in dotNetMode, inside a child element
 * named Value.
 */
public abstract class AbstractSimpleSerializer implements Serializer {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 20090410L;

    /**
     * {@inheritDoc}
     */
	public void serialize(QName name,
						  Attributes attributes,
						  Object value,
						  SerializationContext context) throws IOException {
		context.startElement(name, attributes);
		if (isDotNetMode(context.getMessageContext())) {
			// This element name must match the "Value" element declared in the schema below.
			QName qname = new QName("Value");
			context.serialize(qname, null, makeString(value), null, String.class);
		} else {
			context.writeString(makeString(value));
		}

		context.endElement();
	}
	
	/**
     * Converts the value to its string form.
     * @param value the value to convert
     * @return the string form of the value
     * @throws IOException if the value cannot be converted
     */
	protected abstract String makeString(Object value) throws IOException;

	/**
     * {@inheritDoc}
     */
	public String getMechanismType() {
		return "Axis SAX Mechanism";
	}
	
	/**
	 * A missing message context, for example outside a SOAP call, means standard mode.
	 */
	private boolean isDotNetMode(MessageContext mc) {
		 if (mc == null) {
			  return false;
		 } 

		 String mode = (String)mc.getAxisEngine().getOption("ims.webservices.dotNetMode");		 
		 return "true".equalsIgnoreCase(mode);
	}

	/**
     * Generates the schema corresponding to the specified class. 
     * @param baseClass the base class for schema purposes
     * @param javaType the class that extends baseClass
     * @param types Types object the new elements are created with.
     * @return generated schema.
     */
	@SuppressWarnings("unchecked")
	protected Element writeMySchema(Class<?> baseClass,
									Class<?> javaType,
									Types types) throws Exception {
		// Builds the schema for javaType. A direct subclass of baseClass extends the base type;
		// otherwise the type depends on the mode.
		QName qName = types.getTypeQName(javaType);
		Element complexType = types.createElement("complexType");
		Class<?> superClass = javaType.getSuperclass();
		if (superClass == baseClass) {
			String base = types.writeType(superClass);
			Element complexContent = types.createElement("complexContent");
			complexType.appendChild(complexContent);

			Element extension = types.createElement("extension");
			complexContent.appendChild(extension);
			extension.setAttribute("base", base);

			// The empty sequence adds no fields to the base type's content.
			Element all = types.createElement("sequence");
			extension.appendChild(all);
		} else {
			
			// Because the mode is read from the current call, the WSDL can differ depending on the
			// context in which it is generated.
			if (isDotNetMode(MessageContext.getCurrentContext())) {
				
				complexType.setAttribute("name", qName.getLocalPart());
				types.writeType(javaType);
				
				Element seq = types.createElement("sequence");
				complexType.appendChild(seq);
				
				Element element = types.createElement("element");
				element.setAttribute("name", "Value");
				// One required string child, matching what serialize writes in dotNetMode.
				element.setAttribute("minOccurs", "1");
				element.setAttribute("maxOccurs", "1");
				element.setAttribute("type", "xsd:string");				
				seq.appendChild(element);
			} else {
				complexType.setAttribute("name", qName.getLocalPart());
				Element simpleContent = types.createElement("simpleContent");
				complexType.appendChild(simpleContent);

				Element extension = types.createElement("extension");
				simpleContent.appendChild(extension);
				// In standard mode the type is string content with no child elements.
				String baseType = types.writeType(java.lang.String.class, null);
				extension.setAttribute("base", baseType);
			}
		}
		return complexType;

	}
}
