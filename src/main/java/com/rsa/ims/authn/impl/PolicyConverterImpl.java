/*
 * Converts authentication policy data between DTO form and runtime policy objects in both
 * directions, with one overload per policy kind. Each conversion builds a fresh target and lets
 * BeanConverter copy matching properties from the source. DTO-to-runtime conversions turn a
 * ConversionException into an InvalidArgumentException. Runtime-to-DTO conversions then rewrite
 * the GUID fields as typed-GUID strings through getTypedGuidInternal. The PIN conversion maps
 * fields by hand, and the array methods size an array from the input and fill it in iteration
 * order by delegating to the single-item overloads.
 */
package com.rsa.ims.authn.impl;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.authn.data.PinPolicyDTO;
import com.rsa.authn.data.PolicyMetadataDTO;
import com.rsa.authn.data.PolicyMetadataMapDTO;
import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.authn.BeanConverter;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.data.PinParams;
import com.rsa.ims.authn.impl.policy.RuntimeAuthenticationPolicyImpl;
import com.rsa.ims.authn.impl.policy.RuntimeEmergencyAuthenticationPolicyImpl;
import com.rsa.ims.authn.impl.policy.RuntimeLockoutPolicyImpl;
import com.rsa.ims.authn.impl.policy.RuntimePasswordPolicyImpl;
import com.rsa.ims.authn.impl.policy.RuntimeSecurityQuestionsPolicyImpl;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConversionException;

/**
 * Implementation of com.rsa.ims.authn.PolicyConverter
 *
 */
public final class PolicyConverterImpl implements PolicyConverter {

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toRuntimePolicy(com.rsa.authn.data.AuthenticationPolicyDTO)
     */
	@Override
    public RuntimeAuthenticationPolicy toRuntimePolicy( AuthenticationPolicyDTO authPolicyDTO ) throws InvalidArgumentException {

		// The runtime implementation starts empty and is filled entirely by the property copy
		// below; if the copy fails, the partly filled object is dropped and never returned.
		RuntimeAuthenticationPolicy rtPolicy = new RuntimeAuthenticationPolicyImpl();

		try {
            // BeanConverter.convert takes the target first and the source second, the order used
            // by every call in this class.
            BeanConverter.convert( rtPolicy, authPolicyDTO );
			return rtPolicy;
		} catch( ConversionException e ) {
			// Only the ConversionException's message is passed on, as the second argument; the
			// exception object itself is not chained, so its stack trace ends here.
			throw new InvalidArgumentException("Error occurred while attempting to convert policy dto" +
					" to runtime policy", e.getMessage());
		}

	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toRuntimePolicy(com.rsa.authn.data.PasswordPolicyDTO)
     */
	@Override
    public RuntimePasswordPolicy toRuntimePolicy( PasswordPolicyDTO passwordPolicyDTO ) throws InvalidArgumentException {

		// Same pattern as the authentication overload: empty runtime object, property copy, and a
		// wrapped failure.
		RuntimePasswordPolicy rtPolicy = new RuntimePasswordPolicyImpl();

		try {
			BeanConverter.convert( rtPolicy, passwordPolicyDTO );
			return rtPolicy;
		} catch( ConversionException e ) {
			throw new InvalidArgumentException("Error occurred while attempting to convert policy dto" +
					" to runtime policy", e.getMessage());
		}

	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toRuntimePolicy(com.rsa.authn.data.EmergencyAuthenticationPolicyDTO)
     */
	@Override
    public RuntimeEmergencyAuthenticationPolicy toRuntimePolicy( EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO ) throws InvalidArgumentException {

		// Emergency authentication policies follow the same copy-and-wrap path.
		RuntimeEmergencyAuthenticationPolicy rtPolicy = new RuntimeEmergencyAuthenticationPolicyImpl();

		try {
			BeanConverter.convert( rtPolicy, emergencyAuthenticationPolicyDTO );
			return rtPolicy;
		} catch( ConversionException e ) {
			throw new InvalidArgumentException("Error occurred while attempting to convert policy dto" +
					" to runtime policy", e.getMessage());
		}

	}

    /**
     * {@inheritDoc}
     */
	@Override
    public RuntimeSecurityQuestionsPolicy toRuntimePolicy(SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO)
            throws InvalidArgumentException
    {

        // Security question policies follow the same copy-and-wrap path.
        RuntimeSecurityQuestionsPolicy rtPolicy = new RuntimeSecurityQuestionsPolicyImpl();

        try {
            BeanConverter.convert(rtPolicy, securityQuestionsPolicyDTO);
            return rtPolicy;
        } catch (ConversionException e) {
            throw new InvalidArgumentException(
                    "Error occurred while attempting to convert policy dto" + " to runtime policy",
                    e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public RuntimeLockoutPolicy toRuntimePolicy(LockoutPolicyDTO lockoutPolicyDTO)
            throws InvalidArgumentException
    {
        // Lockout policies follow the same copy-and-wrap path.
        RuntimeLockoutPolicy rtPolicy = new RuntimeLockoutPolicyImpl();

        try {
            BeanConverter.convert(rtPolicy, lockoutPolicyDTO);
            return rtPolicy;
        } catch (ConversionException e) {
            throw new InvalidArgumentException(
                    "Error occurred while attempting to convert policy dto" + " to runtime policy",
                    e.getMessage());
        }
    }

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPolicyDTO(com.rsa.ims.authn.policy.RuntimePasswordPolicy)
     */
	@Override
    public PasswordPolicyDTO toPolicyDTO( RuntimePasswordPolicy runtimePasswordPolicy ) {
		// This direction has no ConversionException handling, so a copy failure reaches the caller
		// as the unchecked exception it is.
		PasswordPolicyDTO passwordPolicyDTO = new PasswordPolicyDTO();

		BeanConverter.convert( passwordPolicyDTO, runtimePasswordPolicy );

		// GUID fields are set explicitly after the bulk copy so the DTO holds typed-GUID strings;
		// a null GUID stays null.
		passwordPolicyDTO.setGuid( getTypedGuidInternal(runtimePasswordPolicy.getGuid()));
		passwordPolicyDTO.setRealmGuid( getTypedGuidInternal(runtimePasswordPolicy.getRealmGuid()));
        // Only the password DTO also carries a dictionary GUID, converted the same null-safe way.
        passwordPolicyDTO.setDictionaryGuid(getTypedGuidInternal(runtimePasswordPolicy.getDictionaryGuid()));

		return passwordPolicyDTO;
	}

	/**
	 * Turns a GUID object into its typed string form for every runtime-policy toPolicyDTO
	 * overload, returning null for a null GUID instead of throwing.
	 */
	private String getTypedGuidInternal(GUID guid) {
	    String typedGuid = null;
	    if (guid != null) {
	        typedGuid = guid.getTypedGuid();
	    }
	    return typedGuid;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPolicyDTO(com.rsa.ims.authn.policy.RuntimeLockoutPolicy)
     */
	@Override
    public LockoutPolicyDTO toPolicyDTO( RuntimeLockoutPolicy runtimeLockoutPolicy ) {
		LockoutPolicyDTO lockoutPolicyDTO = new LockoutPolicyDTO();

		BeanConverter.convert( lockoutPolicyDTO, runtimeLockoutPolicy );

		// Same post-copy GUID rewrite as the password conversion, without the dictionary field.
		lockoutPolicyDTO.setGuid( getTypedGuidInternal(runtimeLockoutPolicy.getGuid()));
		lockoutPolicyDTO.setRealmGuid( getTypedGuidInternal(runtimeLockoutPolicy.getRealmGuid()));

		return lockoutPolicyDTO;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPolicyDTO(com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy)
     */
	@Override
    public EmergencyAuthenticationPolicyDTO toPolicyDTO( RuntimeEmergencyAuthenticationPolicy runtimeEmergencyAuthenticationPolicy ) {
		EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = new EmergencyAuthenticationPolicyDTO();

		BeanConverter.convert( emergencyAuthenticationPolicyDTO, runtimeEmergencyAuthenticationPolicy );

		// Same post-copy GUID rewrite for emergency authentication policies.
		emergencyAuthenticationPolicyDTO.setGuid( getTypedGuidInternal(runtimeEmergencyAuthenticationPolicy.getGuid()));
		emergencyAuthenticationPolicyDTO.setRealmGuid( getTypedGuidInternal(runtimeEmergencyAuthenticationPolicy.getRealmGuid()));

		return emergencyAuthenticationPolicyDTO;
	}

    /**
     * {@inheritDoc}
     */
	@Override
    public SecurityQuestionsPolicyDTO toPolicyDTO(
            RuntimeSecurityQuestionsPolicy runtimeSecurityQuestionsPolicy)
    {

        SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = new SecurityQuestionsPolicyDTO();

        BeanConverter.convert(securityQuestionsPolicyDTO, runtimeSecurityQuestionsPolicy);

        // Same post-copy GUID rewrite for security question policies.
        securityQuestionsPolicyDTO.setGuid( getTypedGuidInternal(runtimeSecurityQuestionsPolicy.getGuid()));
        securityQuestionsPolicyDTO.setRealmGuid( getTypedGuidInternal(runtimeSecurityQuestionsPolicy.getRealmGuid()));

        return securityQuestionsPolicyDTO;
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public AuthenticationPolicyDTO toPolicyDTO(
            RuntimeAuthenticationPolicy runtimeAuthenticationPolicy)
    {

        AuthenticationPolicyDTO authenticationPolicyDTO = new AuthenticationPolicyDTO();

        BeanConverter.convert(authenticationPolicyDTO, runtimeAuthenticationPolicy);

        // Same post-copy GUID rewrite for authentication policies.
        authenticationPolicyDTO.setGuid( getTypedGuidInternal(runtimeAuthenticationPolicy.getGuid()));
        authenticationPolicyDTO.setRealmGuid( getTypedGuidInternal(runtimeAuthenticationPolicy.getRealmGuid()));

        return authenticationPolicyDTO;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPolicyDTO(com.rsa.ims.authn.data.PinParams)
     */
	@Override
    public PinPolicyDTO toPolicyDTO( PinParams acePinPolicy ) {
		PinPolicyDTO pinPolicyDTO = new PinPolicyDTO();

		// PinParams fields are copied one by one rather than through BeanConverter.
		pinPolicyDTO.setMin(acePinPolicy.getMin());
		pinPolicyDTO.setMax(acePinPolicy.getMax());
		// The integer alphanumeric setting feeds two fields: alphaNumeric is true for any non-zero
		// value, while characterType keeps the raw number. Example: 0 gives false and 0; 2 gives
		// true and 2.
		pinPolicyDTO.setAlphaNumeric(acePinPolicy.getAlphanumeric() != 0);
		pinPolicyDTO.setCharacterType(acePinPolicy.getAlphanumeric());

        pinPolicyDTO.setMinAlphabetic(acePinPolicy.getMinAlphabetic());
        pinPolicyDTO.setMinNumeric(acePinPolicy.getMinNumeric());
        pinPolicyDTO.setMinSpecial(acePinPolicy.getMinSpecial());

		return pinPolicyDTO;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPolicyMetadataMapDTOArray(java.util.Map)
     */
	@Override
    public PolicyMetadataMapDTO[] toPolicyMetadataMapDTOArray( Map<String,Collection<PolicyMetadata>> metadataMap ) {
		// One output element per map key, so an empty map yields an empty array.
		PolicyMetadataMapDTO[] returnDTO = new PolicyMetadataMapDTO[metadataMap.size()];

		int i = 0;
		// Output order follows the key-set iteration order of whatever Map implementation is
		// passed in.
		for( Iterator<String> iter = metadataMap.keySet().iterator(); iter.hasNext(); ) {
			String key = iter.next();
			// Each key's value is fetched again with get; a null collection would fail in
			// toPolicyMetadataDTOArray when its size is read.
			Collection<PolicyMetadata> value = metadataMap.get(key);

			PolicyMetadataDTO[] policyMetadataDTOArray = toPolicyMetadataDTOArray(value);

			returnDTO[i] = new PolicyMetadataMapDTO(key, policyMetadataDTOArray);
			i++;
		}

		return returnDTO;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPolicyMetadataDTOArray(java.util.Collection)
     */
	@Override
    public PolicyMetadataDTO[] toPolicyMetadataDTOArray( Collection<PolicyMetadata> metadataCollection ) {
		// The array length is fixed from size() before iterating, so the collection must not
		// change during the conversion.
		PolicyMetadataDTO[] dtoArr = new PolicyMetadataDTO[metadataCollection.size()];

		int arrIndex = 0;
		for( Iterator<PolicyMetadata> iter = metadataCollection.iterator(); iter.hasNext(); ) {
			dtoArr[arrIndex] = new PolicyMetadataDTO();

			// The post-increment in the argument fills the element just created at the current
			// index and then advances it; for three items the DTOs land at 0, 1 and 2.
			BeanConverter.convert( dtoArr[arrIndex++], iter.next() );
		}

		return dtoArr;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toLockoutPolicyDtoArray(java.util.Collection)
     */
	@Override
    public LockoutPolicyDTO[] toLockoutPolicyDtoArray( Collection<RuntimeLockoutPolicy> rtLockoutPolicies ) {
		// Each element goes through the single-policy toPolicyDTO overload and so gets the same
		// typed-GUID handling; an empty collection gives an empty array.
		LockoutPolicyDTO[] lockoutPolicies = new LockoutPolicyDTO[rtLockoutPolicies.size()];

		int arrIndex = 0;
		for( Iterator<RuntimeLockoutPolicy> iter = rtLockoutPolicies.iterator(); iter.hasNext(); ) {
			RuntimeLockoutPolicy dto = iter.next();
			lockoutPolicies[arrIndex++] = toPolicyDTO(dto);
		}

		return lockoutPolicies;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toEmergencyAuthenticationPolicyDtoArray(java.util.Collection)
     */
	@Override
    public EmergencyAuthenticationPolicyDTO[] toEmergencyAuthenticationPolicyDtoArray( Collection<RuntimeEmergencyAuthenticationPolicy> rtEAPolicies ) {
		// Same delegation as the lockout array, with the emergency overload doing the GUID rewrite
		// per element.
		EmergencyAuthenticationPolicyDTO[] eaPolicies = new EmergencyAuthenticationPolicyDTO[rtEAPolicies.size()];

		int arrIndex = 0;
		for( Iterator<RuntimeEmergencyAuthenticationPolicy> iter = rtEAPolicies.iterator(); iter.hasNext(); ) {
			RuntimeEmergencyAuthenticationPolicy dto = iter.next();
			eaPolicies[arrIndex++] = toPolicyDTO(dto);
		}

		return eaPolicies;
	}


	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toPasswordPolicyDtoArray(java.util.Collection)
     */
	@Override
    public PasswordPolicyDTO[] toPasswordPolicyDtoArray( Collection<RuntimePasswordPolicy> rtPasswordPolicies ) {
		// Same delegation, so each password DTO also gets its dictionary GUID converted.
		PasswordPolicyDTO[] passwordPolicies = new PasswordPolicyDTO[rtPasswordPolicies.size()];

		int arrIndex = 0;
		for( Iterator<RuntimePasswordPolicy> iter = rtPasswordPolicies.iterator(); iter.hasNext(); ) {
			RuntimePasswordPolicy dto = iter.next();
			passwordPolicies[arrIndex++] = toPolicyDTO(dto);
		}

		return passwordPolicies;
	}

	/* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyConverter#toAuthPolicyDtoArray(java.util.List)
     */
	@Override
    public AuthenticationPolicyDTO[] toAuthPolicyDtoArray( List<RuntimeAuthenticationPolicy> rtAuthPolicies ) {
		// Takes a List, so the output array keeps the list's order.
		AuthenticationPolicyDTO[] authPolicies = new AuthenticationPolicyDTO[rtAuthPolicies.size()];

		int arrIndex = 0;
		for( Iterator<RuntimeAuthenticationPolicy> iter = rtAuthPolicies.iterator(); iter.hasNext(); ) {
			RuntimeAuthenticationPolicy dto = iter.next();
			authPolicies[arrIndex++] = toPolicyDTO(dto);
		}

		return authPolicies;
	}
}
