package com.rsa.ims.authn;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.ims.authn.data.Parameter;

import java.util.List;
import java.util.Map;

/**
 * Interface defining the conversion of objects from the UI command objects
 * to the business objects and back again.
 * 
 * 
 */
public interface ParameterConverter {
	/**
	 * Component identifier under which the implementation is registered.
	 */
	public static final String COMPONENT_ID = "ParameterConverter";
	
	/**
	 * Converts parameters to their UI ready versions.
	 * @param params The parameters to convert to the UI interfaces.
	 * @return The converted list of parameters. 
	 */
	public abstract AbstractParameterDTO[] convertParameters(
			List<Parameter> params);

	/**
	 * A specialized converter used for converting the coming from the UI.
	 * @param cmdParams The parameters to convert.
	 * @return A mapping of the converter parameters that preserve the original name they came from the UI with.
	 */
	public abstract Map<String, Parameter> convertParameterDTOs(
			AbstractParameterDTO[] cmdParams);

	/**
	 * Convert a single parameter to its UI ready counterpart.
	 * @param param The parameter to convert.
	 * @return The converted parameter. 
	 */
	public abstract AbstractParameterDTO convertToCmdDTO(Parameter param);
	
	/**
	 * Moved a single parameter to the underlying business object.
	 * @param param The DTO counterpart to return to the business object.
	 * @return The converted business object.  
	 */
	public abstract Parameter convertToBizParameter(AbstractParameterDTO param);
}
