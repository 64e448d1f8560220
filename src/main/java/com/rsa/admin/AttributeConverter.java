/*
 * Maps attributes between the command-layer AttributeDTO and the business Attribute by copying
 * name and values. Array overloads convert the arrays element by element.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeDTO;
import com.rsa.ims.admin.Attribute;

/**
 * Converter class to convert between <code>AttributeDTO</code> and <code>Attribute</code>
 * 
 */
final class AttributeConverter 
{
	private static final long serialVersionUID = 1L;
	private AttributeConverter() {}
	
	public static AttributeDTO convert(Attribute bizDTO)
	{
		if(bizDTO == null)
			return null;
			
		AttributeDTO out = new AttributeDTO();
		out.setName(bizDTO.getName());
		out.setValues(bizDTO.getValues());
		return out;
	}
	
	public static AttributeDTO[] convert(Attribute[] bizDTOs)
	{
		// A null business array yields an empty DTO array, whereas the reverse direction returns
		// null for a null input.
		if(bizDTOs == null)
			return new AttributeDTO[] {};
			
		AttributeDTO[] out = new AttributeDTO[bizDTOs.length];
		for(int i = 0; i < bizDTOs.length; i++)
		{
			out[i] = convert(bizDTOs[i]);
		}
		return out;
	}
	
	public static Attribute[] convert(AttributeDTO[] cmdDTOs)
	{
		if(cmdDTOs == null)
			return null;
		
		Attribute[] out = new Attribute[cmdDTOs.length];
		for(int i = 0; i < cmdDTOs.length; i++)
		{
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}
	
	public static Attribute convert(AttributeDTO cmdDTO)
	{
		// An attribute without a name or without values converts to null, so the resulting array
		// can hold null entries.
		if(cmdDTO == null || cmdDTO.getName() == null || cmdDTO.getValues() == null)
			return null;
		
		Attribute out = new Attribute();
		out.setName(cmdDTO.getName());
		out.setValues(cmdDTO.getValues());
		return out;
	}
}
