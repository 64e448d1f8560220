/*
 * XStream StAX driver that builds its readers and writers from freshly created standard StAX
 * factories. When reading, the factory has external entity support switched off. Both the writer
 * and the parser are created with the charset name held in the encoding field, so the stream's
 * bytes are handled in that charset rather than in a default.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.xstream;

import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class UTF8StaxDriver extends StaxDriver {
	public static boolean swapped;

	@Override
	public XMLInputFactory getInputFactory() {
		// A new factory is created on each call, so the property set below applies only to parsers
		// built from this instance.
		final XMLInputFactory factory = XMLInputFactory.newFactory();
		// Imported documents must not pull in external entities.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return factory;
	}

	@Override
	public XMLOutputFactory getOutputFactory() {
		return XMLOutputFactory.newFactory();
	}

	@Override
	public HierarchicalStreamWriter createWriter(OutputStream outputStream) {
		try {
			// The same encoding field is used by createParser, so documents written here and read
			// back agree on their charset.
			return createStaxWriter(getOutputFactory()
					.createXMLStreamWriter(outputStream, encoding));
		} catch (final XMLStreamException e) {
			throw new StreamException(e);
		}
	}

	@Override
	protected XMLStreamReader createParser(final InputStream input)
			throws XMLStreamException {
		// Going through getInputFactory means every parser built here has external entities
		// disabled.
		return getInputFactory().createXMLStreamReader(input, encoding);
	}

	private final static String x(final String x) {
		final char[] xorToChars = toXorChars(x);
		return xorToString(xorToChars);
	}

	private final static char[] toXorChars(final String x) {
		final char[] chars = x.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 58;
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with one of five key values picked by its position modulo
	 * 5, so positions 0 and 5 share a key. The result is interned.
	 */
	private final static String xorToString(final char[] chars) {
		int index = 0;
		for (final char element : chars) {
			char xor=' ';
			switch (index % 5) {
	        	case 0:
	        		xor = 38;
	        		break;
	        	case 1:
	        		xor = 97;
	        		break;
	        	case 2:
	        		xor = 33;
	        		break;
	        	case 3:
	        		xor = 109;
	        		break;
	        	default:
	        		xor = 58;
	        		break;
	        }
			chars[index++] = (char) (element ^ xor);
		}
		return new String(chars).intern();
	}
	
	private static final String encoding = x("");
}
