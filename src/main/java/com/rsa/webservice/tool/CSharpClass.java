/*
 * Holds what is known about one C# class: its name, optional real name and web-service flag, plus
 * namespace, Java name, header and body text set later. The qualified C# name and three regex
 * patterns built from the name are computed on first use and then cached, so the namespace must be
 * set before getCsharpName is first called.
 */
package com.rsa.webservice.tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CSharpClass
{
	private final String name;
	private final String realName;
	private final boolean webService;
	private String namespace = null;
	private String javaName = null;
	private String csharpName = null;
	private String header = null;
	private String body = null;
	private Pattern namePattern = null;
	private Pattern typeofPattern = null;
	private Pattern bodyPattern = null;
	
	CSharpClass(String name, String realName, boolean webService)
	{
		this.name = name;
		this.realName = realName;
		this.webService = webService;
	}
	
	String getName()
	{
		return name;
	}

	String getRealName()
	{
		return realName;
	}

	boolean isWebService()
	{
		return webService;
	}

	/**
	 * Prefers realName over name and prefixes the namespace with a dot, so namespace "A" with name
	 * "B" and no real name gives "A.B"; later setNamespace calls do not change the cached result.
	 */
	String getCsharpName()
	{
		if (csharpName == null)
		{
			if (realName == null)
			{
				if (namespace == null) csharpName = name;
				else csharpName = namespace + '.' + name;
			}
			else
			{
				if (namespace == null) csharpName = realName;
				else csharpName = namespace + '.' + realName;
			}
		}
		return csharpName;
	}

	String getNamespace()
	{
		return namespace;
	}

	void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	String getHeader()
	{
		return header;
	}

	void setHeader(String header)
	{
		this.header = header;
	}

	String getBody()
	{
		return body;
	}

	void setBody(String body)
	{
		this.body = body;
	}

	String getJavaName()
	{
		return javaName;
	}

	void setJavaName(String javaName)
	{
		this.javaName = javaName;
	}
	
	Matcher getNameMatcher(String scan)
	{
		if (namePattern == null)
			namePattern = Pattern.compile("\\b" + name + "\\b");
		return namePattern.matcher(scan);
	}

	/**
	 * @param scan		Input string
	 * @return			Matcher for typeof(name) in the input
	 */
	Matcher getTypeOfMatcher(String scan)
	{
		if (typeofPattern == null)
			typeofPattern = Pattern.compile("typeof\\((\\b" + name + "\\b)\\)");
		return typeofPattern.matcher(scan);
	}

	/**
	 * @param scan		Input string
	 * @return			Matcher for a public or private declaration of name in the input
	 */
	Matcher getBodyMatcher(String scan)
	{
		if (bodyPattern == null)
			// Body name match is specific
			bodyPattern = Pattern.compile("(\\b(public|private) +)\\b" + name + "\\b");
		return bodyPattern.matcher(scan);
	}

}
