/*
 * Immutable record mapping one attribute definition GUID to its schema name within one identity
 * source; each field is final and set only by the constructor.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

public class IdSrcAttributesMapping implements Serializable
{

	private final GUID attribute;

	private final GUID identitySource;

	private final String schemaName;

	public IdSrcAttributesMapping(GUID attribute, GUID identitySource, String schemaName)
	{
		super();
		this.attribute = attribute;
		this.identitySource = identitySource;
		this.schemaName = schemaName;
	}

	public GUID getAttribute()
	{
		return attribute;
	}

	public GUID getIdentitySource()
	{
		return identitySource;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

}
