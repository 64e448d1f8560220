/*
 * Translates authentication, password, emergency authentication, security questions and lockout
 * policies between their runtime objects and their DTO forms, and also converts PIN parameters and
 * policy metadata. Inbound methods build an empty runtime object and let BeanConverter copy
 * matching properties from the DTO, turning a ConversionException into InvalidArgumentException.
 * Outbound methods copy in the other direction and then overwrite the GUID fields with typed GUID
 * strings through getTypedGuidInternal. The array helpers size their result from the input and
 * fill it in iteration order by calling the single-item converters.
 */
package com.rsa.ims.authn;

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
import com.rsa.ims.authn.impl.aceagent.PinParams;
import com.rsa.ims.authn.policy.PolicyMetadata;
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

public final class PolicyConverter
{
    /**
     * Private, so this class of static methods cannot be instantiated.
     */
    private PolicyConverter()
    {
    }

    /*
     * Methods that convert DTO to runtime policy
     */

    public static RuntimeAuthenticationPolicy toRuntimePolicy( AuthenticationPolicyDTO dto ) throws InvalidArgumentException
    {
        // Starts from a fresh runtime object. BeanConverter.convert takes the target first and the
        // source second; the toPolicyDTO methods use the same order with the roles swapped.
        RuntimeAuthenticationPolicy policy = new RuntimeAuthenticationPolicy();

        try
        {
            BeanConverter.convert( policy, dto );
            return policy;
        }
        catch( ConversionException e )
        {
            // ConversionException is an unchecked beanutils exception. Rewrapping it as the
            // checked InvalidArgumentException lets callers handle a bad DTO through the declared
            // exception. Only the original message is passed on, not the exception itself.
            throw new InvalidArgumentException( "Error occurred while attempting to convert policy dto to runtime policy", e.getMessage() );
        }
    }

    /**
     * Same pattern as the overload above. The compiler picks among these overloads by the static
     * type of the DTO argument.
     */
    public static RuntimePasswordPolicy toRuntimePolicy( PasswordPolicyDTO dto ) throws InvalidArgumentException
    {
        RuntimePasswordPolicy policy = new RuntimePasswordPolicy();

        try
        {
            BeanConverter.convert( policy, dto );
            return policy;
        }
        catch( ConversionException e )
        {
            throw new InvalidArgumentException( "Error occurred while attempting to convert policy dto to runtime policy", e.getMessage() );
        }
    }

    public static RuntimeEmergencyAuthenticationPolicy toRuntimePolicy( EmergencyAuthenticationPolicyDTO dto ) throws InvalidArgumentException
    {
        RuntimeEmergencyAuthenticationPolicy policy = new RuntimeEmergencyAuthenticationPolicy();

        try
        {
            BeanConverter.convert( policy, dto );
            return policy;
        }
        catch( ConversionException e )
        {
            throw new InvalidArgumentException( "Error occurred while attempting to convert policy dto to runtime policy", e.getMessage() );
        }
    }

    public static RuntimeSecurityQuestionsPolicy toRuntimePolicy( SecurityQuestionsPolicyDTO dto ) throws InvalidArgumentException
    {
        RuntimeSecurityQuestionsPolicy policy = new RuntimeSecurityQuestionsPolicy();

        try
        {
            BeanConverter.convert( policy, dto );
            return policy;
        }
        catch( ConversionException e )
        {
            throw new InvalidArgumentException( "Error occurred while attempting to convert policy dto to runtime policy", e.getMessage() );
        }
    }

    public static RuntimeLockoutPolicy toRuntimePolicy( LockoutPolicyDTO dto ) throws InvalidArgumentException
    {
        RuntimeLockoutPolicy policy = new RuntimeLockoutPolicy();

        try
        {
            BeanConverter.convert( policy, dto );
            return policy;
        }
        catch( ConversionException e )
        {
            throw new InvalidArgumentException( "Error occurred while attempting to convert policy dto to runtime policy", e.getMessage() );
        }
    }

    /*
     * Methods that convert runtime policy to DTO
     */

    public static PasswordPolicyDTO toPolicyDTO( RuntimePasswordPolicy policy )
    {
        // Unlike the toRuntimePolicy methods, the toPolicyDTO methods do not catch
        // ConversionException, so a conversion failure reaches the caller as that unchecked
        // exception.
        PasswordPolicyDTO dto = new PasswordPolicyDTO();

        // Convert all of the bean values
        BeanConverter.convert( dto, policy );

        // Convert the GUIDs from the policy to the DTO's typed GUID strings
        dto.setGuid(getTypedGuidInternal(policy.getGuid()));
        dto.setRealmGuid(getTypedGuidInternal(policy.getRealmGuid()));
        // Password policies are the only ones here with a dictionary GUID. Like the other GUIDs,
        // it is left null in the DTO when the policy has none.
        dto.setDictionaryGuid(getTypedGuidInternal(policy.getDictionaryGuid()));

        return dto;
    }
               
    /**
     * Turns a GUID into a typed GUID string without failing on null. A null GUID yields null, so a
     * policy with an unset GUID, realm GUID or dictionary GUID still converts and that DTO field
     * stays null.
     */
    private static String getTypedGuidInternal( GUID guid )
    {
            String s = null;
            if(guid != null) {
            	s = guid.getTypedGuid();
            } 
            return s;
    }


    public static LockoutPolicyDTO toPolicyDTO( RuntimeLockoutPolicy policy )
    {
        LockoutPolicyDTO dto = new LockoutPolicyDTO();

        // Convert all of the bean values
        BeanConverter.convert( dto, policy );

        // Convert the GUIDs from the policy to the DTO's typed GUID strings
        dto.setGuid(getTypedGuidInternal(policy.getGuid()));
        // The lockout, emergency, security questions and authentication DTOs carry only the policy
        // GUID and the realm GUID. Both are set after the bean copy, so the typed strings are the
        // final values of those fields.
        dto.setRealmGuid(getTypedGuidInternal(policy.getRealmGuid()));

        return dto;
    }

    public static EmergencyAuthenticationPolicyDTO toPolicyDTO( RuntimeEmergencyAuthenticationPolicy policy )
    {
        EmergencyAuthenticationPolicyDTO dto = new EmergencyAuthenticationPolicyDTO();

        // Convert all of the bean values
        BeanConverter.convert( dto, policy );

        // Convert the GUIDs from the policy to the DTO's typed GUID strings
        dto.setGuid(getTypedGuidInternal(policy.getGuid()));
        dto.setRealmGuid(getTypedGuidInternal(policy.getRealmGuid()));

        return dto;
    }

    public static SecurityQuestionsPolicyDTO toPolicyDTO( RuntimeSecurityQuestionsPolicy policy )
    {
        SecurityQuestionsPolicyDTO dto = new SecurityQuestionsPolicyDTO();

        // Convert all of the bean values
        BeanConverter.convert( dto, policy );

        // Convert the GUIDs from the policy to the DTO's typed GUID strings
        dto.setGuid(getTypedGuidInternal(policy.getGuid()));
        dto.setRealmGuid(getTypedGuidInternal(policy.getRealmGuid()));

        return dto;
    }

    public static AuthenticationPolicyDTO toPolicyDTO( RuntimeAuthenticationPolicy policy )
    {
        AuthenticationPolicyDTO dto = new AuthenticationPolicyDTO();
        // Convert all of the bean values
        BeanConverter.convert( dto, policy );

        // Convert the GUIDs from the policy to the DTO's typed GUID strings
        dto.setGuid(getTypedGuidInternal(policy.getGuid()));
        dto.setRealmGuid(getTypedGuidInternal(policy.getRealmGuid()));

        return dto;
    }
    
    /**
     * Copies the four PIN settings one field at a time rather than through BeanConverter. params
     * must not be null, or the first getter call throws NullPointerException.
     */
    public static PinPolicyDTO toPolicyDTO(PinParams params) {
    	PinPolicyDTO dto = new PinPolicyDTO();
    	
    	dto.setMin(params.getMin());
    	dto.setMax(params.getMax());
    	// The int flag becomes a boolean: 0 gives false, and any other value, such as 1 or -1,
    	// gives true.
    	dto.setAlphaNumeric(params.getAlphanumeric() != 0);
    	dto.setCharacterType(params.getCharacterType());
    	
    	return dto;
    }
    
    public static PolicyMetadataMapDTO[] toPolicyMetadataMapDTOArray( Map map )
    {
    	// One result entry per key, filled in the map's key iteration order. An empty map gives an
    	// empty array, and a null map throws NullPointerException.
    	PolicyMetadataMapDTO[] policyMetadataMaps = new PolicyMetadataMapDTO[map.size()];
    	int i=0;

    	for( Iterator iter = map.keySet().iterator(); iter.hasNext(); )
    	{
    		// Keys must be Strings and values must be Collections of PolicyMetadata, or the casts
    		// throw ClassCastException. A null value makes toPolicyMetadataDTOArray throw on
    		// size(). Example: a map holding "k" mapped to [m1, m2] yields one
    		// PolicyMetadataMapDTO built from "k" and a two-element DTO array.
    		String key = (String)iter.next();
    		PolicyMetadataDTO[] policyMetadataDTOs = toPolicyMetadataDTOArray( (Collection)map.get( key ) );
    		policyMetadataMaps[i++] = new PolicyMetadataMapDTO( key, policyMetadataDTOs );
    	}
    	
    	return policyMetadataMaps;
    }

    public static PolicyMetadataDTO[] toPolicyMetadataDTOArray( Collection metadataCollection )
    {
    	// One DTO per element, in the collection's iteration order.
    	PolicyMetadataDTO[] metadata = new  PolicyMetadataDTO[metadataCollection.size()];
    	int i=0;

    	for( Iterator iter = metadataCollection.iterator(); iter.hasNext(); )
    	{
    		// Each slot gets a new DTO before the copy. metadata[i++] passes that same slot to
    		// convert and then advances i, so slot 0 is filled from the first element, slot 1 from
    		// the second, and so on.
    		metadata[i] = new PolicyMetadataDTO();
    		BeanConverter.convert( metadata[i++], (PolicyMetadata)iter.next() );
    	}
    	
    	return metadata;
    }

    public static LockoutPolicyDTO[] toLockoutPolicyDtoArray( Collection policies )
    {
        // The array length comes from size(), so the iteration must yield exactly that many
        // elements. Each element must be a RuntimeLockoutPolicy, or the cast throws
        // ClassCastException.
        LockoutPolicyDTO[] dto = new LockoutPolicyDTO[policies.size()];
        int i = 0;

        for( Iterator iter = policies.iterator(); iter.hasNext(); )
        {
            dto[i++] = toPolicyDTO( (RuntimeLockoutPolicy) iter.next() );
        }
        return dto;
    }

    public static EmergencyAuthenticationPolicyDTO[] toEmergencyAuthenticationPolicyDtoArray( Collection policies )
    {
        // Same sizing and casting rule as the lockout array, with
        // RuntimeEmergencyAuthenticationPolicy elements.
        EmergencyAuthenticationPolicyDTO[] dto = new EmergencyAuthenticationPolicyDTO[policies.size()];
        int i = 0;

        for( Iterator iter = policies.iterator(); iter.hasNext(); )
        {
            dto[i++] = toPolicyDTO( (RuntimeEmergencyAuthenticationPolicy) iter.next() );
        }
        return dto;
    }

    public static PasswordPolicyDTO[] toPasswordPolicyDtoArray( Collection policies )
    {
        // Same rule again, here with RuntimePasswordPolicy elements; each one also gets its
        // dictionary GUID converted.
        PasswordPolicyDTO[] dto = new PasswordPolicyDTO[policies.size()];
        int i = 0;

        for( Iterator iter = policies.iterator(); iter.hasNext(); )
        {
            dto[i++] = toPolicyDTO( (RuntimePasswordPolicy) iter.next() );
        }
        return dto;
    }

    /**
     * Takes a List rather than a Collection, so the result keeps the list order. Each element must
     * be a RuntimeAuthenticationPolicy.
     */
    public static AuthenticationPolicyDTO[] toAuthPolicyDtoArray( List policies )
    {
        AuthenticationPolicyDTO[] dto = new AuthenticationPolicyDTO[policies.size()];
		int i = 0;
		
        for( Iterator iter = policies.iterator(); iter.hasNext(); )
        {
			dto[i++] = toPolicyDTO( (RuntimeAuthenticationPolicy)iter.next() );
        }
        return dto;
    }
	
   
}
