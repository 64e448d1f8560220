package com.rsa.admin;

import com.rsa.admin.data.AttributeDTO;
import com.rsa.ims.admin.Attribute;

/**
 * This class is used as a converter class to convert between
 * server side and client side representations of attributes.
 */
final class AttributeConverter
{
	private static final long serialVersionUID = 1L;

	/**
	 Constructor.
	 */
	private AttributeConverter()
	{
		// EMPTY
	}

	/**
	 * Convert between a server side BizDTO representation of an 
	 * attribute to a client side DTO.
	 * 
	 * @param attribute The attribute in the form of the bizDTO.
	 * 
	 * @return The converted client side representation.
	 */
	public static AttributeDTO convert(
		Attribute attribute)	
	{
		if(attribute == null)
		{
			return null;
		}
		
		AttributeDTO dto = new AttributeDTO();
		dto.setName(attribute.getName());
		dto.setValues(attribute.getValues());
		
		return dto;
	}
	
	
	/**
	 * Convert between a server side BizDTO representation of an 
	 * array of attributes to a client side DTO array.
	 * 
	 * @param attributeArray The attibutes in the form of the bizDTO
	 * 								array.
	 * 
	 * @return The converted client side representation.
	 */
	public static AttributeDTO[] convert(
		Attribute[] attributeArray)
	{
		if(attributeArray == null)
		{
			// A null array yields an empty array here, whereas the DTO-to-server direction returns
			// null for a null array.
			return new AttributeDTO[0];
		}
		
		AttributeDTO[] dtoArray = new AttributeDTO[attributeArray.length];
		
		for(int i = 0; i < attributeArray.length; i++)
		{
			// Null elements stay null in the result, because the single-element convert returns
			// null for null input.
			dtoArray[i] = convert(attributeArray[i]);
		}
		
		return dtoArray;
	}
	
	
	/**
     * Converts the given DTO array into an equivalent BDO array.  If the given
     * array is <code>null</code> then <code>null</code> is returned.
     * 
     * @param dtoArray Array of attributes to convert.
     * 
	 * @return An array of type Attribute.
     */
	public static Attribute[] convert(
		AttributeDTO[] dtoArray)
    {
		if(dtoArray == null)
		{
			return null;
		}
		
		Attribute[] bizDtoArray = new Attribute[dtoArray.length];
		
		for(int i = 0; i < dtoArray.length; i++)
		{
			// An element that is null, or has a null name or null values, becomes a null entry.
			// The result therefore keeps the input length but may contain nulls.
			bizDtoArray[i] = convert(dtoArray[i]);
		}
		
        return bizDtoArray;
    }
    

	/**
	 * Converts the given DTO into an BDO.  If the given
     * DTO is <code>null</code> or its name or values are 
     * <code>null</code> then <code>null</code> is returned.
     * 
     * @param dto Dto to be converted.
     * 
	 * @return A single object of type Attribute.
     */
	public static Attribute convert(AttributeDTO dto)
    {
		// A DTO without a name or values is dropped as null rather than converted into a partial
		// Attribute.
		if(dto == null
			|| dto.getName() == null
			|| dto.getValues() == null)
		{
			return null;
		}
		
		Attribute bizDto = new Attribute();
		bizDto.setName(dto.getName());
		bizDto.setValues(dto.getValues());
		
        return bizDto;
    }
    
} // end class AttributeConverter
