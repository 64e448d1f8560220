package com.rsa.webservice.encoding;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.encoding.ser.EnumSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.JavaUtils;

/**
 * A generic complete-bean serializer factory that hides selected getter methods.
 */
public abstract class AbstractPropertyHidingSerializerFactory extends BaseSerializerFactory {
    /**
     * Serial Version ID.
     */
	private static final long serialVersionUID = 20130211L;

	/**
     * Axis type description.
     */
	private TypeDesc typeDesc;
	/**
     * Axis bean property descriptors.
     */
	private BeanPropertyDescriptor[] propertyDescriptor;
	
	/** 
	 * Constructor
     * @param serClass - Serializer class
     * @param xmlType - XML Type
     * @param javaType - Java Type
	 */
	protected AbstractPropertyHidingSerializerFactory(Class<?> serClass, QName xmlType, Class<?> javaType) {
		// init needs the javaType, so it can only run after the superclass constructor has stored
		// it.
		super(serClass, xmlType, javaType);
		// This runs retrieveHiddenProperties before a subclass's field initializers and
		// constructor body, so an override must not rely on that state.
		init(javaType);
	}

	/**
	 * initialize the object from the given java type.
	 * @param javaType - Java Type
	 */
	@SuppressWarnings("deprecation")
    private void init(Class<?> javaType) {
		// Enums switch to the Axis enum serializer, and getGeneralPurpose then hands them to the
		// superclass.
		if (JavaUtils.isEnumClass(javaType)) {
			// serClass changes only for enums; other types keep the class given to the
			// constructor.
			serClass = EnumSerializer.class;
		}

		// An explicit Axis type description takes priority; otherwise the descriptors come from
		// reflection on the bean.
		typeDesc = TypeDesc.getTypeDescForClass(javaType);
		
		BeanPropertyDescriptor[] defaultPd;
		if (typeDesc != null) {
			defaultPd = typeDesc.getPropertyDescriptors();
		} else {
			defaultPd = BeanUtils.getPd(javaType, null);
		}

		// init only calls contains on this collection, so any collection works; returning null
		// throws NullPointerException in the loop below.
		Collection<String> hiddenProps = retrieveHiddenProperties(javaType);

		// create new descriptors but omit the hidden properties
		List<BeanPropertyDescriptor> list = new ArrayList<BeanPropertyDescriptor>();

		// Descriptors keep their original order; hidden names are matched exactly against the
		// property name.
		for (int i = 0; i < defaultPd.length; i++) {
			// if current property isn't hidden
			if (!hiddenProps.contains(defaultPd[i].getName())) {
				// Abstract, interface, Throwable or annotated property types are declared as
				// Object, so the value is written with its runtime type.
				list.add(convertToAnyTypePropertyDescriptor(defaultPd[i]));
			}
		}

		// Never null; zero-length when every property is hidden.
		propertyDescriptor = list.toArray(new BeanPropertyDescriptor[list.size()]);
	}

	/**
	 * Converts a bean property descriptor to a AnyTypeBeanPropertyDescriptor if appropriate.
	 * @param descriptor - Bean Property Descriptor
	 * @return the input descriptor, possibly converted to a AnyTypeBeanPropertyDescriptor.
	 */
	private BeanPropertyDescriptor convertToAnyTypePropertyDescriptor(BeanPropertyDescriptor descriptor) {
		// Only 'real' objects that can be AnyType are converted.
		// Collections, arrays and primitive types are untouched.
		return serializeAsAnyType(descriptor) ? new AnyTypeBeanPropertyDescriptor(descriptor) : descriptor;
	}

	/**
	 * Indicates if the given property should be serialized as anyType.
	 * 
	 * @param descriptor a property descriptor.
	 * 
	 * @return true if the the property should be serialized as anyType, false otherwise.
	 */
	private boolean serializeAsAnyType(BeanPropertyDescriptor descriptor) {
		// Both conditions must hold. For example, an abstract-typed array property stays unchanged
		// because arrays are excluded.
		return isNotCollectionOrArrayOrPrimitive(descriptor) && isAbstractOrInterface(descriptor);
	}

	/**
	 * Indicates if the given property's type is not a collection, not an array, and not
	 * primitive.
	 * 
	 * @param descriptor a property descriptor.
	 * 
	 * @return true if the propertie's tyoe is not a collection, not an array, and not
	 *         primitive, false otherwise.
	 */
	private boolean isNotCollectionOrArrayOrPrimitive(BeanPropertyDescriptor descriptor) {
		Class<?> clazz = descriptor.getType();
		// Indexed and array properties, collections and primitives are never converted to anyType.
		return !(descriptor.isIndexedOrArray() || Collection.class.isAssignableFrom(clazz) || clazz.isPrimitive());
	}

	/**
	 * Indicates if the given property's type is abstract, an interface, a Throwable or
	 * annotated with SerializeAsAnyType.
	 * 
	 * @param descriptor a property descriptor.
	 * 
	 * @return true if the property's type should be treated as abstract.
	 */
	private boolean isAbstractOrInterface(BeanPropertyDescriptor descriptor) {
		// For example, a property typed as a concrete Exception subclass still becomes anyType
		// through the Throwable test.
		Class<?> clazz = descriptor.getType();
		// The abstract modifier of primitive and array classes is left undetermined by the
		// specification, so the exclusions in isNotCollectionOrArrayOrPrimitive are what keep such
		// properties unconverted.
		return Modifier.isAbstract(clazz.getModifiers()) || clazz.isInterface()
				|| Throwable.class.isAssignableFrom(clazz)
				|| clazz.isAnnotationPresent(SerializeAsAnyType.class);
	}

	/**
	 * retrieve defined hidden properties.
	 * 
	 * @param javaType Java type
	 * @return Collection of hidden properties
	 */
	protected Collection<String> retrieveHiddenProperties(Class<?> javaType) {
		// With no annotation the list is empty, so every property gets serialized.
		if (javaType.isAnnotationPresent(XMLSerializerHiddenProperties.class)) {
			XMLSerializerHiddenProperties anno = javaType.getAnnotation(XMLSerializerHiddenProperties.class);
			// A fixed-size list backed by the annotation's array; contains scans it linearly, and
			// an empty array hides nothing.
			return Arrays.asList(anno.hiddenProperties());
		}
		return Collections.emptyList();
	}
	
    /**
     * Create a new serializer instance.
     * @param javaType - Java Type
     * @param xmlType - XML Type
     * @param typeDesc - Axis type description
     * @param propertyDesc - Property description from axis
     * @return new bean serializer instance
     */
	protected abstract Serializer newBeanSerializerInstance(Class<?> javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDesc);
    
    /**
     * {@inheritDoc}
     */
	@Override
	protected Serializer getGeneralPurpose(String mechanismType) {
		// With no java or XML type, the bean serializer cannot be built, so the default is used.
		if (this.javaType == null || this.xmlType == null) {
			return super.getGeneralPurpose(mechanismType);
		}
		// Identity comparison is enough because init assigns the EnumSerializer class literal
		// itself.
		if (serClass == EnumSerializer.class) {
			return super.getGeneralPurpose(mechanismType);
		}
		// The hidden-property descriptors computed once in init are shared by every serializer
		// this factory makes.
		return newBeanSerializerInstance(this.javaType, this.xmlType, typeDesc, propertyDescriptor);
	}
	
	/**
	 * Reinitializes the type and property descriptors after deserialization. 
	 * @param in - Object input stream
	 * @throws IOException input/output error
	 * @throws ClassNotFoundException class not found
	 */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The descriptor fields are recomputed after deserialization rather than restored from the
        // stream.
        in.defaultReadObject();
        // Superclass fields, including javaType, are restored before this method runs, so init
        // sees the deserialized type and also resets serClass for enums.
        init(javaType);
    }
}
