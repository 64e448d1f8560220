package com.rsa.webservice.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * An abstract serializer that supports the .NET "SimpleContent"
 * marshaling style.
 *
 * The basic idea is that when the value should be serialized in a way that a
 * dot.net app can consume, the value is wrapped in a single child element.
 *
 * So you might see this:
 *
 * <QueryOIDSet action="QUERY_OID_SET">
 *     <Value>Foobar</Value>
 * </QueryOIDSet>
 *
 * instead of this:
 *
 * <QueryOIDSet action="QUERY_OID_SET">
 *     Foobar
 * </QueryOIDSet>
 *
 * To turn on this mode, set the Axis engine option
 * ims.webservices.dotNetMode to "true". Most "normal" Java clients do not want
 * to do this.
 */
public abstract class AbstractSimpleSerializer implements Serializer {

    private static final long serialVersionUID = 20090410L;

    /**
     * In .NET mode the string is written inside a child element named "Value". Otherwise it is
     * written directly as the element's text.
     */
    public void serialize(QName name, Attributes attributes, Object value,
            SerializationContext context) throws IOException {
        context.startElement(name, attributes);

        if (this.isDotNetMode(context.getMessageContext())) {
            context.serialize(new QName("Value"), null, makeString(value), null,
                    String.class);
        } else {
            context.writeString(makeString(value));
        }

        context.endElement();

    }

    /**
     * This method must be implemented by subclasses. Subclass should
     * return a String object that will be marshalled into an element.
     *
     * If value is null, an empty string may be returned
     *
     * @param value
     *            Object to make
     */
    protected abstract String makeString(Object value) throws IOException;

    public String getMechanismType() {
        return "Axis SAX Mechanism";
    }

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

    /**
     * Helper method to create a schema for this com type.
     */
    protected Element writeMySchema(Class baseClass, Class javaType, Types types)
            throws Exception {
        QName qname = types.getTypeQName(javaType);

        Element complexType = types.createElement("complexType");

        Class superClass = javaType.getSuperclass();
        // This test comes first, so direct subclasses of baseClass get the extension form even in
        // .NET mode.
        if (superClass == baseClass) {
            // write the base type first
            String baseTypeStr = types.writeType(superClass);

            // write the complexContent element
            Element complexContent = types.createElement("complexContent");

            complexType.appendChild(complexContent);

            // write the extension element
            Element extension = types.createElement("extension");

            complexContent.appendChild(extension);

            extension.setAttribute("base", baseTypeStr);

            // write a sequence element
            Element sequenceElement = types.createElement("sequence");

            extension.appendChild(sequenceElement);
        } else if (this.isDotNetMode(MessageContext.getCurrentContext())) {

            // write name attribute
            complexType.setAttribute("name", qname.getLocalPart());

            types.writeType(javaType);


            Element sequenceNode = types.createElement("sequence");
             complexType.appendChild(sequenceNode);

            Element elemNode =  types.createElement("element");
            elemNode.setAttribute("name", "Value");
            // minOccurs 0 matches the deserializer, which leaves the value unset when the child is
            // absent.
            elemNode.setAttribute("minOccurs", "0");
            elemNode.setAttribute("maxOccurs", "1");
            elemNode.setAttribute("type", "xsd:string");
            sequenceNode.appendChild(elemNode);

        } else {

            // write name attribute
            complexType.setAttribute("name", qname.getLocalPart());

            // write the simpleContent element
            Element simpleContent = types.createElement("simpleContent");

            complexType.appendChild(simpleContent);

            // write the extension element
            Element extension = types.createElement("extension");

            simpleContent.appendChild(extension);

            extension.setAttribute("base", types.writeType(String.class, null));

        }
        return complexType;
    }




}
