/*
 * Converts authentication configuration between the command-layer DTO and the business DTO; only
 * the command-to-business direction declares InvalidArgumentException.
 */
package com.rsa.ims.authn;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

public interface ConfigConverter {
	public static final String COMPONENT_ID = "ConfigConverter";
	
	public AuthenticationConfigDTO convertToCmdDTO(AuthenticationConfigDataDTO bizDTO);
	
	public AuthenticationConfigDataDTO convertToBizDTO(AuthenticationConfigDTO cmdDTO) throws InvalidArgumentException;
}
