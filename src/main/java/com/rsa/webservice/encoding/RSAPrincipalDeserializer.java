/*
 * Reads an RSAPrincipal from a SOAP element by collecting its child elements rather than calling
 * bean setters. onStartChild maps each child to a property descriptor, picks a deserializer for
 * its type, and registers an inner target that copies the parsed value into one of four fields.
 * onEndElement then passes those fields to the RSAPrincipal constructor, so they are state shared
 * across the children of one element.
 */
package com.rsa.webservice.encoding;

import com.rsa.common.GUID;
import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.Target;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.Messages;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RSAPrincipalDeserializer extends DeserializerImpl implements Serializable
{
    private static final long serialVersionUID = 7897801014636724784L;

    private final QName xmlType;
    private final Class javaType;

    /**
     * Maps property names to BeanPropertyDescriptor as supplied by the factory; a child element is
     * accepted only if its name is found here.
     */
    private Map propertyMap = null;
    private TypeDesc typeDesc = null;

    /**
     * The last String-typed SimpleDeserializer and the XML type it was obtained for;
     * getDeserializer reuses it for later String children of the same type.
     */
    private SimpleDeserializer cacheStringDSer = null;
    private QName cacheXMLType = null;

    private String name = null;
    private GUID guid = null;
    private String sessionID = null;
    private InetAddress netAddress = null;

    public RSAPrincipalDeserializer(Class javaType, QName xmlType,
            TypeDesc typeDesc, Map propertyMap)
    {
        this.xmlType = xmlType;
        this.javaType = javaType;
        this.typeDesc = typeDesc;
        this.propertyMap = propertyMap;
    }

    public SOAPHandler onStartChild(String namespace, String localName,
            String prefix, Attributes attributes, DeserializationContext context)
            throws SAXException
    {
        BeanPropertyDescriptor bpd = null;
        FieldDesc field = null;

        boolean isEncoded = Constants.isSOAP_ENC(context.getMessageContext().getEncodingStyle());

        // If we're nil, no other branches are needed
        if (context.isNil(attributes)) {
            // A nil child gets no handler, so its field stays as it was, null unless set earlier.
            return null;
        }

        // Get the expected QName of the element.
        QName qname = new QName(namespace, localName);

        // With type metadata, the element QName is first mapped to a field name, which also yields
        // the FieldDesc used for the type below. If that finds nothing, the plain local name is
        // tried as the key.
        if (typeDesc != null) {
            String fieldName = typeDesc.getFieldNameForElement(qname, isEncoded);
            bpd = (BeanPropertyDescriptor) propertyMap.get(fieldName);
            field = typeDesc.getFieldByName(fieldName);
        }
        // If not found, try based on the local name only.
        if (bpd == null) {
            bpd = (BeanPropertyDescriptor) propertyMap.get(localName);
        }


        // if property not found, throw a SAXException
        if (bpd == null) {
            // A child whose name matches no property rejects the whole element.
            throw new SAXException(Messages.getMessage("badElem00", this.javaType.getName(), localName));
        }

        // Find the correct deserializer for the type of the property,
        // register a property target on it and add the child deserializer
        // to the stack.
        QName itemType = context.getTypeFromXSITypeAttr(namespace, localName,
                attributes);
        // An xsi:type attribute wins over the declared field type; with neither, itemType stays
        // null and getDeserializer looks up by Java class.
        if (itemType == null && field != null) {
            itemType = field.getXmlType();
        }

        // Retrieve the appropriate deserializer
        Deserializer dser = getDeserializer(itemType, bpd.getType(), context);

        if (dser == null) {
            throw new SAXException(Messages.getMessage("noDeser00", itemType.toString()));
        }

        // The target is keyed by the element's local name, not the mapped field name. Only name,
        // guid, sessionID and netAddress are stored; other accepted children are parsed and then
        // discarded.
        Target target = new RSAPrincipalPropertyTarget(localName);
        dser.registerValueTarget(target);
        addChildDeserializer(dser);

        return (SOAPHandler) dser;

    }

    protected Deserializer getDeserializer(QName itemType,
            Class clsType, DeserializationContext context) {
        Deserializer dser = null;

        boolean isCachedDSer = false;
        // Reuse needs a String property and a matching XML type, and two null types count as a
        // match. For example, after a String child of type Q, a later String child of type Q gets
        // the cached instance after a reset. A child of type R instead asks the context and, if
        // the result is a SimpleDeserializer, replaces the cache.
        if (cacheStringDSer != null && String.class.equals(clsType)) {
            if ((cacheXMLType == null && itemType == null) ||
                cacheXMLType != null && cacheXMLType.equals(itemType))
                isCachedDSer = true;
        }

        if (isCachedDSer) {
            dser = cacheStringDSer;
            cacheStringDSer.reset();
        } else {
            dser = null;
            if (itemType != null) {
                dser = context.getDeserializerForType(itemType);
            }
            else {
                dser = context.getDeserializer(clsType, context.getTypeMapping().getTypeQName(clsType));
            }
            if (clsType.equals(String.class) && dser instanceof SimpleDeserializer) {
                cacheStringDSer = (SimpleDeserializer)dser;
                cacheXMLType = itemType;
            }
        }
        return dser;
    }

    public void onEndElement(String namespace, String localName,
            DeserializationContext context) throws SAXException
    {
        // Children that never arrived leave their field null in the constructed principal.
        value = new RSAPrincipal(name, guid, sessionID, netAddress);
    }

    private class RSAPrincipalPropertyTarget implements Target
    {
        private final String property;

        RSAPrincipalPropertyTarget(String property)
        {
            this.property = property;
        }

        public void set(Object value) throws SAXException
        {
            if (property.equals("name")) {
                name = (String)value;
            } else if (property.equals("guid")) {
                guid = (GUID)value;
            } else if (property.equals("sessionID")) {
                sessionID = (String)value;
            } else if (property.equals("netAddress")) {
                netAddress = (InetAddress)value;
            }
        }
    }

}
