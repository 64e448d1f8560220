package com.rsa.webservice.encoding;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Serializes a date (a {@link Date} or a {@link Calendar}) as an xsd:dateTime in UTC with
 * milliseconds, e.g. 2010-05-01T12:00:00.000Z.
 */
public class CustomDateSerializer extends SimpleSerializer {
    private static final long serialVersionUID = 2386468104473924131L;

    /**
     * The 'Z' is a literal, not a zone pattern; it is true only because the formatter's zone is
     * fixed to GMT below.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public CustomDateSerializer(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    @Override
    public String getValueAsString(Object value, SerializationContext context) {
        // A Calendar's own time zone is dropped, because only its instant is kept. Any value that
        // is neither Calendar nor Date fails with ClassCastException.
        Date date = (value instanceof Calendar) ? ((Calendar) value).getTime() : (Date) value;
        // SimpleDateFormat is not thread safe, so each call formats with its own instance.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        // Without this the local time would be written with a UTC "Z" suffix.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    @Override
    public Element writeSchema(Class javaType, Types types) throws Exception {
        Element simpleElement = types.createElement("simpleType");
        simpleElement.setAttribute("name", xmlType.getLocalPart());
        Element restElement = types.createElement("restriction");
        simpleElement.appendChild(restElement);
        // The restriction adds no facets, so the type is plain xsd:dateTime under its own name.
        restElement.setAttribute("base", types.getQNameString(Constants.XSD_DATETIME));
        return simpleElement;
    }
}
