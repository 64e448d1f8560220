/*
 * Builds Axis serializers for exception types, adding a "message" and a "stackTrace" property that
 * ordinary bean introspection would not yield. The constructor, and deserialization through
 * readObject, call init, which computes the type description and two descriptor arrays: one for
 * runtime serialization and one for WSDL schema output. For SystemException and
 * LocalizableException both arrays carry the extra properties; for any other type only the runtime
 * array does. Every getGeneralPurpose call hands both arrays to a new
 * LocalizableExceptionSerializer, which switches to the schema array only while it writes the
 * schema.
 */
package com.rsa.webservice.encoding;

import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;

/**
 * Serializer factory that adds additional properties for a LocalizableException.
 */
public class LocalizableExceptionSerializerFactory extends BaseSerializerFactory {
    /** {@link Serializable} **/
    private static final long serialVersionUID = 20081109L;
    /**
     * Transient because they are derived from the class; readObject rebuilds them instead of
     * storing them.
     */
    private transient TypeDesc typeDesc = null;
    private transient BeanPropertyDescriptor[] propertyDescriptor = null;
    private transient BeanPropertyDescriptor[] schemaPropertyDescriptor = null;

    /**
     * @param javaType the class type that is used to dervive the value
     * @param xmlType the QName of the serialized data
     */
    public LocalizableExceptionSerializerFactory(Class<?> javaType, QName xmlType) {
        super(LocalizableExceptionSerializer.class, xmlType, javaType);

        init(javaType);
    }

    /**
     * Needs the inherited javaType field already set, because addMessageAndStackTrace builds its
     * descriptors against javaType rather than against the type parameter.
     */
    private void init(Class<?> type) {
        BeanPropertyDescriptor[] pd;

        typeDesc = TypeDesc.getTypeDescForClass(type);

        if (typeDesc != null) {
            pd = typeDesc.getPropertyDescriptors();
        } else {
            pd = BeanUtils.getPd(type, null);
        }

        // If the property descriptor is for SystemException or LocalizableException, then
        // just add the additional properties to the schema as well.
        if (SystemException.class.equals(type) || LocalizableException.class.equals(type)) {
            // Both fields point at the same extended array here, so the schema for these two base
            // types declares message and stackTrace.
            propertyDescriptor = schemaPropertyDescriptor = addMessageAndStackTrace(pd);
        } else {
            // For other types the schema keeps the plain properties while runtime output still
            // writes the two extra values.
            schemaPropertyDescriptor = pd;
            propertyDescriptor = addMessageAndStackTrace(pd);
        }
    }

    /**
     * Returns a new array with message at index 0 and stackTrace at index 1, followed by the input
     * descriptors in their original order.
     */
    private BeanPropertyDescriptor[] addMessageAndStackTrace(BeanPropertyDescriptor[] pd) {
        BeanPropertyDescriptor[] newPd;

        try {
            // For example, three introspected properties give an array of five: message,
            // stackTrace, then the three originals at indexes 2 to 4.
            newPd = new BeanPropertyDescriptor[pd.length + 2];
            newPd[0] =
                    new BeanPropertyDescriptor(new PropertyDescriptor("message", javaType,
                            "getLocalizedMessage", null));
            newPd[1] =
                    new BeanPropertyDescriptor(new PropertyDescriptor("stackTrace", javaType,
                            "getStackTrace", "setStackTrace"));
            System.arraycopy(pd, 0, newPd, 2, pd.length);
        } catch (IntrospectionException e) {
            // An introspection failure here has no recovery path, so it is raised as an Error
            // naming the type instead of as a checked exception.
            throw new Error("Unexpected exception inspecting " + javaType, e);
        }

        return newPd;
    }

    @Override
    public Serializer getSerializerAs(String mechanismType) throws JAXRPCException {
        // The mechanism type plays no part in the choice; every request gets the same kind of
        // general-purpose serializer.
        return (getGeneralPurpose(mechanismType));
    }

    @Override
    protected org.apache.axis.encoding.Serializer getGeneralPurpose(String mechanismType) {
        return new LocalizableExceptionSerializer(javaType, xmlType, typeDesc, propertyDescriptor,
                schemaPropertyDescriptor);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Restores the transient descriptors after the non-transient fields, including javaType,
        // have been read back.
        init(javaType);
    }
}
