/*
 * Stand-in for com.altova.types.SchemaDateTime, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

import java.util.Calendar;
import java.util.Date;

import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * An xs:dateTime value.
 */
public class SchemaDateTime implements SchemaType {

    private static final long serialVersionUID = 1L;

    private final Calendar value;

    public SchemaDateTime() {
        this.value = null;
    }

    /**
     * @throws SchemaTypeException if the text is no xs:dateTime
     */
    public SchemaDateTime(String text) {
        try {
            this.value = text == null ? null
                    : DatatypeFactory.newInstance().newXMLGregorianCalendar(text.trim()).toGregorianCalendar();
        } catch (IllegalArgumentException | DatatypeConfigurationException e) {
            throw new SchemaTypeException("not an xs:dateTime: " + text, e);
        }
    }

    public SchemaDateTime(Calendar value) {
        this.value = value == null ? null : (Calendar) value.clone();
    }

    public SchemaDateTime(SchemaDateTime other) {
        this.value = other == null ? null : other.value;
    }

    public Calendar getValue() {
        return value == null ? null : (Calendar) value.clone();
    }

    public Date getDate() {
        return value == null ? null : value.getTime();
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        try {
            GregorianCalendar g = new GregorianCalendar(value.getTimeZone());
            g.setTimeInMillis(value.getTimeInMillis());
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(g).toXMLFormat();
        } catch (DatatypeConfigurationException e) {
            throw new SchemaTypeException(e.getMessage(), e);
        }
    }
}
