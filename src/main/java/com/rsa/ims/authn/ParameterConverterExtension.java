package com.rsa.ims.authn;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.ims.authn.data.Parameter;

import java.util.Set;

/**
 * Interface used to define the plugin mechanism and customizability
 * for authentication methods. Each method will have this extension added
 * to the {@link ParameterConverter} registration to deal with extension
 * parameter objects added during customization.
 * 
 * 
 */
public interface ParameterConverterExtension {
	/**
	 * Convert a parameter to an AbstractParameterDTO.
	 * 
	 * @param bizParam
	 *            The param object to convert
	 * 
	 * @return The converted AbstractParameterDTO.
	 */
	public AbstractParameterDTO convertToCmdDTO(Parameter bizParam);
	
	/**
	 * Convert an AbstractParameterDTO to a Parameter.
	 * 
	 * @param cmdParam
	 *            The param DTO to convert
	 * 
	 * @return The converted Parameter.
	 */
	public Parameter convertToBizParameter(
			AbstractParameterDTO cmdParam);

	/**
	 * Get the set of supported Command Parameter types that can be converted.
	 * 
	 * @return The set of classes we are capable of converting.
	 */
	public Set<Class<? extends AbstractParameterDTO>> 
		getSupportedCmdParamTypes();

	/**
	 * Get the set of supported Parameter types that can be converted.
	 * 
	 * @return The set of classes we are capable of converting.
	 */
	public Set<Class<? extends Parameter>> getSupportedBizParamTypes();
}
