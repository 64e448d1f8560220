/*
 * Spring bean that, once its properties are set, hands a configured list of class names to the
 * serializer for registration, so those classes are mapped at startup.
 */
package com.rsa.webservice.tool;

import java.util.Collection;

import org.springframework.beans.factory.InitializingBean;

public class XMLSerializerDeserializerRegistrationHelper
									    implements InitializingBean
{
	private XMLSerializerDeserializerImpl serDeser;
	private Collection<String> classNames;

	public void setXmlSerializerDeserializer(XMLSerializerDeserializerImpl serDeser)
	{
		this.serDeser = serDeser;
	}

	public void setXmlSerializableClasses(Collection<String> classNames)
	{
		this.classNames = classNames;
	}

	public void afterPropertiesSet() throws Exception
	{
		this.serDeser.registerClassesByName(this.classNames);
	}
}
