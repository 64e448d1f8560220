/*
 * Writes a PermissionType as its name inside an element. In schema it is described as a string
 * restricted to an enumeration of all known permission names. serialize takes its text from
 * getValueAsString, and writeSchema sorts the names before emitting them.
 */
package com.rsa.webservice.encoding;

import com.rsa.common.PermissionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.logging.Log;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class PermissionTypeSerializer extends SimpleSerializer {
	protected static Log log = LogFactory.getLog(PermissionTypeSerializer.class.getName());

	public PermissionTypeSerializer(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	public void serialize(
			QName name, Attributes attributes, Object value,
			SerializationContext context) throws IOException {
		context.startElement(name, attributes);
		context.writeString(getValueAsString(value, context));
		context.endElement();
	}

	// the real work is done in getValueAsString()
	public String getValueAsString(Object value, SerializationContext context) {
		try {
			PermissionType pt = (PermissionType) value;
			return pt.getName();
		}
		catch (Exception fault) {
			// A value that is not a PermissionType, or is null, is logged here and yields a null
			// string instead of an exception.
			log.error(Messages.getMessage("exception00"), fault);
		}
		return null;
	}

	public Element writeSchema(Class javaType, Types types) throws Exception {
		Class type = String.class;
		Element simpleElement = types.createElement("simpleType");
		// The simpleType is named after the XML type's local part; the restriction base is
		// whatever schema type Types writes for String.
		simpleElement.setAttribute("name", xmlType.getLocalPart());
		Element restElement = types.createElement("restriction");
		simpleElement.appendChild(restElement);
		String baseName = types.writeType(type, null);
		restElement.setAttribute("base", baseName);
		// Copying into a new list lets the sort run without touching the collection that
		// PermissionType returns.
		List<String> permissions = new ArrayList<String>(PermissionType.getAllPermissionNames());
		Collections.sort(permissions, new Comparator<String>() {
			public int compare(String first, String second) {
				int fUnderscore = first.indexOf('_');
				int sUnderscore = second.indexOf('_');
				// Names with an underscore sort first by the text after the first underscore, then
				// by the text before it. If either name lacks an underscore, plain string order
				// decides. For example, A_READ against B_ADMIN compares READ with ADMIN, so
				// B_ADMIN comes first.
				if (fUnderscore == -1 || sUnderscore == -1)
					return first.compareTo(second);
				String fRoot = first.substring(0, fUnderscore);
				String fPerm = first.substring(fUnderscore+1);
				String sRoot = second.substring(0, sUnderscore);
				String sPerm = second.substring(sUnderscore+1);
				int result = fPerm.compareTo(sPerm);
				return result == 0 ? fRoot.compareTo(sRoot) : result;
			}
		});
		for (String perm: permissions) {
	       Element enumElement = types.createElement("enumeration");
	       enumElement.setAttribute("value", perm);
	       restElement.appendChild(enumElement);
		}
		return simpleElement;
	}
}
