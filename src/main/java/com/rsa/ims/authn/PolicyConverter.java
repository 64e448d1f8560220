package com.rsa.ims.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.authn.data.PinPolicyDTO;
import com.rsa.authn.data.PolicyMetadataDTO;
import com.rsa.authn.data.PolicyMetadataMapDTO;
import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.authn.data.PinParams;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Converts between authentication policy DTOs and runtime policies.
 * 
 *
 */
public interface PolicyConverter {

	/**
	 * Identifier for looking up the component. Both toRuntimePolicy and toPolicyDTO are overloaded
	 * on the argument type, and the compiler picks the overload from the static type. A bare null
	 * argument is therefore ambiguous and will not compile without a cast. Only the DTO-to-runtime
	 * direction declares InvalidArgumentException. The runtime-to-DTO and array conversions
	 * declare no checked exceptions.
	 */
	String COMPONENT_ID = "PolicyConverter";

	/**
	 * convert authentication policy DTO to runtime authentication policy
	 * @param dto authentication policy DTO
	 * @return RuntimeAuthenticationPolicy
	 * @throws InvalidArgumentException if policy is empty
	 */
	RuntimeAuthenticationPolicy toRuntimePolicy(AuthenticationPolicyDTO dto) throws InvalidArgumentException;

	/**
	 * convert password policy DTO to runtime password policy
	 * @param dto password policy DTO
	 * @return RuntimePasswordPolicy
	 * @throws InvalidArgumentException if policy is empty
	 */
	RuntimePasswordPolicy toRuntimePolicy(PasswordPolicyDTO dto) throws InvalidArgumentException;

	/**
	 * convert emergency authentication policy DTO to runtime emergency authentication policy
	 * @param dto emergency authentication policy DTO
	 * @return RuntimeEmergencyAuthenticationPolicy
	 * @throws InvalidArgumentException if policy is empty
	 */
	RuntimeEmergencyAuthenticationPolicy toRuntimePolicy(EmergencyAuthenticationPolicyDTO dto) throws InvalidArgumentException;

	/**
	 * convert security questions policy DTO to runtime security questions policy
	 * @param dto security questions policy DTO
	 * @return RuntimeSecurityQuestionsPolicy
	 * @throws InvalidArgumentException if policy is empty
	 */
	RuntimeSecurityQuestionsPolicy toRuntimePolicy(SecurityQuestionsPolicyDTO dto) throws InvalidArgumentException;

	/**
	 * convert authentication lockout policy DTO to runtime authentication lockout policy
	 * @param dto authentication lockout policy DTO
	 * @return RuntimeLockoutPolicy
	 * @throws InvalidArgumentException if policy is empty
	 */
	RuntimeLockoutPolicy toRuntimePolicy(LockoutPolicyDTO dto) throws InvalidArgumentException;

	/**
	 * convert runtime password policy to DTO
	 * @param policy runtime password policy to convert
	 * @return PasswordPolicyDTO
	 */
	PasswordPolicyDTO toPolicyDTO(RuntimePasswordPolicy policy);

	/**
	 * convert runtime authentication lockout policy to DTO
	 * @param policy authentication lockout policy to convert
	 * @return LockoutPolicyDTO
	 */
	LockoutPolicyDTO toPolicyDTO(RuntimeLockoutPolicy policy);

	/**
	 * convert runtime emergency authentication policy to DTO
	 * @param policy emergency authentication policy to convert
	 * @return EmergencyAuthenticationPolicyDTO
	 */
	EmergencyAuthenticationPolicyDTO toPolicyDTO(RuntimeEmergencyAuthenticationPolicy policy);

	/**
	 * convert runtime security questions policy to DTO
	 * @param policy security questions policy to convert
	 * @return SecurityQuestionsPolicyDTO
	 */
	SecurityQuestionsPolicyDTO toPolicyDTO(RuntimeSecurityQuestionsPolicy policy);

	/**
	 * convert runtime authentication policy to DTO
	 * @param policy authentication policy to convert
	 * @return AuthenticationPolicyDTO
	 */
	AuthenticationPolicyDTO toPolicyDTO(RuntimeAuthenticationPolicy policy);
	
	/**
	 * convert PIN params into PIN policy DTO
	 * @param pinParams pin params
	 * @return DTO
	 */
	PinPolicyDTO toPolicyDTO(PinParams pinParams);
	
	/**
	 * Convert to PolicyMetadataMapDTO array
	 * 
	 * @param metadataMap map of security domain names to metadata collections
	 * @return an array of the equivalent PolicyMetadataMapDTOs
	 */
	PolicyMetadataMapDTO[] toPolicyMetadataMapDTOArray(Map<String, Collection<PolicyMetadata>> metadataMap);
	
	/**
	 * Convert to PolicyMetadataDTO array
	 * 
	 * @param metadataColl Collection of policy metadata
	 * @return an array of the equivalent PolicyMetadataDTOs
	 */
	PolicyMetadataDTO[] toPolicyMetadataDTOArray(Collection<PolicyMetadata> metadataColl);

	/**
	 * Convert runtime lockout policies to array of DTOs
	 * 
	 * @param policies runtime lockout policies
	 * @return an array of lockout policy DTOs
	 */
	LockoutPolicyDTO[] toLockoutPolicyDtoArray(Collection<RuntimeLockoutPolicy> policies);

	/**
	 * Convert runtime emergency authentication policies to array of DTOs
	 * 
	 * @param policies emergency authentication policies
	 * @return an array of emergency authentication policy DTOs
	 */
	EmergencyAuthenticationPolicyDTO[] toEmergencyAuthenticationPolicyDtoArray(Collection<RuntimeEmergencyAuthenticationPolicy> policies);

	/**
	 * Convert runtime password policies to array of DTOs
	 * 
	 * @param policies runtime password policies
	 * @return an array of password policy DTOs
	 */
	PasswordPolicyDTO[] toPasswordPolicyDtoArray(Collection<RuntimePasswordPolicy> policies);

	/**
	 * Convert runtime authentication policies to array of DTOs
	 * 
	 * @param policies authentication policies
	 * @return an array of authentication policy DTOs
	 */
	AuthenticationPolicyDTO[] toAuthPolicyDtoArray(List<RuntimeAuthenticationPolicy> policies);
}
