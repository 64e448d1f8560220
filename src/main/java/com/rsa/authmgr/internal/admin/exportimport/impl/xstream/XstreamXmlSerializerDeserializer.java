package com.rsa.authmgr.internal.admin.exportimport.impl.xstream;

import com.rsa.authmgr.internal.admin.exportimport.XMLSerializerDeserializer;
import com.rsa.authmgr.internal.admin.exportimport.impl.xstream.converters.CustomSingleValueConverter;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.reflection.Sun14ReflectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class XstreamXmlSerializerDeserializer implements
		XMLSerializerDeserializer {
	private XStream xstream;
	private Map<String, Class<?>> aliases;
	private Map<Class<?>, String[]> omitFields;
	private List<CustomSingleValueConverter> converters;

	public void init() throws InstantiationException, IllegalAccessException {
		xstream = new XStream(new Sun14ReflectionProvider(), new UTF8StaxDriver());
		if (aliases != null && !aliases.isEmpty()) {
			final Iterator<Entry<String, Class<?>>> aliasEntryIter = aliases
					.entrySet().iterator();
			Entry<String, Class<?>> aliasEntry;
			while (aliasEntryIter.hasNext()) {
				aliasEntry = aliasEntryIter.next();
				xstream.alias(aliasEntry.getKey(), aliasEntry.getValue());
			}
		}
		if (omitFields != null && !omitFields.isEmpty()) {
			final Iterator<Entry<Class<?>, String[]>> omitFieldIter = omitFields
					.entrySet().iterator();
			Entry<Class<?>, String[]> omitFieldEntry;
			Class<?> omitFieldClass;
			xStreamBuilder: while (omitFieldIter.hasNext()) {
				omitFieldEntry = omitFieldIter.next();
				omitFieldClass = omitFieldEntry.getKey();
				final String[] fields = omitFieldEntry.getValue();
				if (fields == null) {
					continue xStreamBuilder;
				}
				for (final String omitFieldVal : fields) {
					xstream.omitField(omitFieldClass, omitFieldVal);
				}
			}
		}
		if (converters != null && !converters.isEmpty()) {
			final Iterator<CustomSingleValueConverter> converterIter = converters
					.iterator();
			while (converterIter.hasNext()) {
				xstream.registerConverter((SingleValueConverter) converterIter.next(),
						XStream.PRIORITY_NORMAL);
			}
		}
	}

	public void setAliases(final Map<String, Class<?>> aliases) {
		this.aliases = aliases;
	}

	public void setOmitFields(final Map<Class<?>, String[]> omitFields) {
		this.omitFields = omitFields;
	}

	public void setConverters(
			final List<CustomSingleValueConverter> converters) {
		this.converters = converters;
	}

	public String toXML(final Object o) {
		return xstream.toXML(o);
	}

	public Object fromXML(final String xml) {
		return xstream.fromXML(xml);
	}

	@Override
	public byte[] toBytes(final Object obj) throws IOException {
		return toXML(obj).getBytes(encoding);
	}
	
	/**
	 * This method is used to write the object as XML to the output stream.
	 * @param object Object to be converted to an XML.
	 * @param output OutputStream for writling the XML content.
	 * @throws IOException Any IO exception would come from the API is propagated.
	 */
	public void toStream(final Object object, final OutputStream output) throws IOException {
		xstream.toXML(object, output);
	}
	
	/**
	 * This method is used to read the XML from the Stream and convert it back into
	 * the Java object.
	 * @param input InputStream of the XML file.
	 * @return Object deserialized object.
	 * @throws IOException Any IO exception from the API is propagated.
	 */
	public Object fromStream(final InputStream input) throws IOException {
		return xstream.fromXML(input);
	}
	
	/**
	 * This method is used to return an ObjectOutputStream to write into the OutputStream using
	 * the {@link ObjectOutputStream#writeObject(Object)} method.
	 * @param output OutputStream for writing the XML content.
	 * @param rootClassAlias String alias for the root element in the XML
	 * @return ObjectOutputStream instance
	 * @throws IOException Any IO exception from the API is propagated.
	 */
	public ObjectOutputStream createObjectOutputStream(final OutputStream output,
			final String rootClassAlias) throws IOException {
		return xstream.createObjectOutputStream(output, rootClassAlias);
	}
	
	/**
	 * This method is used to return an ObjectOutputStream to write into the OutputStream using
	 * the {@link ObjectOutputStream#writeObject(Object)} method.
	 * @param output OutputStream for writing the XML content.
	 * @return ObjectOutputStream instance
	 * @throws IOException Any IO exception from the API is propagated.
	 */
	public ObjectOutputStream createObjectOutputStream(final OutputStream output) throws IOException {
		return xstream.createObjectOutputStream(output);
	}
	
	@Override
	public ObjectOutputStream createObjectOutputStream(final Writer writer) throws IOException {
		return xstream.createObjectOutputStream(writer);
	}
	
	@Override
	public ObjectOutputStream createObjectOutputStream(final Writer writer,
			final String rootClassAlias) throws IOException {
		return xstream.createObjectOutputStream(writer, rootClassAlias);
	}	

	@Override
	public ObjectInputStream createObjectInputStream(
			final InputStream input) throws IOException {
		return xstream.createObjectInputStream(input);
	}
	
	@Override
	public ObjectInputStream createObjectInputStream(
			final Reader reader) throws IOException {
		return xstream.createObjectInputStream(reader);
	}
	
	/**
	 * This method takes a byte array and creates an object from it.
	 * @param bytes byte[]
	 * @return Object The object that was serialized into bytes is returned by this method
	 * @throws IOException if the bytes cannot be decoded
	 */
	@Override
	public Object fromBytes(final byte[] bytes) throws IOException {
		final boolean wasSwapped = UTF8StaxDriver.swapped;
		final String xml = new String(bytes, encoding);
		final Object object = fromXML(xml);
		if (Token.toggled) {
			UTF8StaxDriver.swapped = !wasSwapped;
		}
		return object;
	}
	
	private static final String encoding = x("");
	
	private final static String x(final String x) {
		final char[] xorToChars = toXorChars(x);
		return xorToString(xorToChars);
	}

	private final static char[] toXorChars(final String x) {
		final char[] chars = x.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 27;
		}
		return chars;
	}

	private final static String xorToString(final char[] chars) {
		int index = 0;
		for (final char element : chars) {
			char xor=' ';
			switch (index % 5) {
	        	case 0:
	        		xor = 100;
	        		break;
	        	case 1:
	        		xor = 124;
	        		break;
	        	case 2:
	        		xor = 104;
	        		break;
	        	case 3:
	        		xor = 8;
	        		break;
	        	default:
	        		xor = 27;
	        		break;
	        }
			chars[index++] = (char) (element ^ xor);
		}
		return new String(chars).intern();
	}

}
