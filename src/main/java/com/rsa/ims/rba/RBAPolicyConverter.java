package com.rsa.ims.rba;

import com.rsa.common.InvalidArgumentException;
import com.rsa.rba.data.RBAPolicyDTO;

import java.util.Collection;

/**
 * Defines the converter methods that will translate between the local interface and DTO objects.
 * 
 * 
 */
public interface RBAPolicyConverter
{
	/** Component key. */
	public static final String COMPONENT_ID = "RBAPolicyConverter";

	/**
	 * Converts a RBAPolicyDTO object to a RuntimePolicy object.
	 * 
	 * @param dto rbaPolicyDTO to convert.
	 * 
	 * @return Converted RuntimePolicy object.
	 * 
	 * @throws InvalidArgumentException thrown if an invalid argument is passed to a method.
	 */
	public RuntimeRBAPolicy toRuntimePolicy(RBAPolicyDTO dto) throws InvalidArgumentException;
	
	
	/**
	 * Converts from RuntimeRBAPolicy to RBAPolicyDTO object.
	 * 
	 * @param policy to convert to RBAPolicyDTO object.
	 * 
	 * @return Converted RBAPolicyDTO object.
	 */
	public RBAPolicyDTO toPolicyDTO(RuntimeRBAPolicy policy);

	/**
	 * Converts collection of runtime policies to DTO array.
	 * 
	 * @param policies to convert.
	 * 
	 * @return an array of converted policies.
	 */
	public RBAPolicyDTO[] toRBAPolicyDtoArray(Collection<RuntimeRBAPolicy> policies);
}
