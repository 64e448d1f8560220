/*
 * Translates authentication prompt parameters between the business model (Parameter types) and the
 * command DTO model (AbstractParameterDTO types), in both directions. Two public dispatchers,
 * convertToCmdDTO and convertToBizParameter, test the runtime type in a fixed order and hand off
 * to a private per-type converter. The composite kinds (method unit, user PIN and PIN choice) send
 * their nested parameters back through the dispatchers, so parameter trees of any depth are
 * converted recursively. convertParameters and convertParameterDTOs apply the dispatchers to a
 * whole list or array. The class keeps no state, and each converter builds new objects rather than
 * changing its input.
 */
package com.rsa.ims.authn;

import com.rsa.authn.data.AbstractObjectParameterDTO;
import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.BooleanObjectParameterDTO;
import com.rsa.authn.data.ByteArrayObjectParameterDTO;
import com.rsa.authn.data.ChoiceParameterDTO;
import com.rsa.authn.data.DoubleObjectParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
import com.rsa.authn.data.FloatObjectParameterDTO;
import com.rsa.authn.data.IdentitySourceChoiceParameterDTO;
import com.rsa.authn.data.IdentitySourceParameterDTO;
import com.rsa.authn.data.IntegerObjectParameterDTO;
import com.rsa.authn.data.LongObjectParameterDTO;
import com.rsa.authn.data.MethodChoiceParameterDTO;
import com.rsa.authn.data.MethodUnitParameterDTO;
import com.rsa.authn.data.PinChoiceParameterDTO;
import com.rsa.authn.data.SessionActionParameterDTO;
import com.rsa.authn.data.SessionChoiceParameterDTO;
import com.rsa.authn.data.StringObjectParameterDTO;
import com.rsa.authn.data.UserPinParameterDTO;
import com.rsa.ims.authn.data.AbstractParameter;
import com.rsa.ims.authn.data.ChoiceParameter;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.IdentitySourceChoiceParameter;
import com.rsa.ims.authn.data.IdentitySourceParameter;
import com.rsa.ims.authn.data.MethodChoiceParameter;
import com.rsa.ims.authn.data.MethodUnitParameter;
import com.rsa.ims.authn.data.ObjectParameter;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.data.PinChoiceParameter;
import com.rsa.ims.authn.data.SessionActionParameter;
import com.rsa.ims.authn.data.SessionChoiceParameter;
import com.rsa.ims.authn.data.UserPinParameter;
import com.rsa.ims.authn.impl.aceagent.PinParams;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParameterConverter {
	/**
	 * The private constructor keeps this all-static utility from being instantiated.
	 */
	private ParameterConverter(){
	}
	
	/**
	 * Converts a raw list of business parameters to DTOs in index order, so element i of the list
	 * becomes element i of the array. A null list yields an empty array rather than null. An
	 * element that is not a Parameter fails the cast with ClassCastException, and an unsupported
	 * Parameter type makes convertToCmdDTO throw.
	 */
	public static AbstractParameterDTO[] convertParameters(List bizParams) {
		AbstractParameterDTO[] authnParams = null;
		if (bizParams == null) { 
			authnParams = new AbstractParameterDTO[0];
		} else {
			authnParams = new AbstractParameterDTO[bizParams.size()];
			for (int i = 0; i < bizParams.size(); i++) {
				Parameter bizParam = (Parameter) bizParams.get(i);
				AbstractParameterDTO authnParam = convertToCmdDTO(bizParam);
				authnParams[i] = authnParam;
			}
		}
		return authnParams;
	}
	
	/**
	 * Converts DTOs into a map keyed by each DTO's prompt key. Null or empty input gives an empty
	 * HashMap rather than null. Because HashMap.put replaces an existing entry, DTOs that share a
	 * prompt key keep only the later one. For example, keys [a, b, a] produce a two-entry map that
	 * holds the third DTO's conversion under a.
	 */
	public static Map<String, Parameter> convertParameterDTOs(AbstractParameterDTO[] authnParams) {
		Map<String, Parameter> bizParams = null;
		if (authnParams == null || authnParams.length == 0) {
			bizParams = new HashMap<String, Parameter>();
		} else {
			bizParams = new HashMap<String, Parameter>(authnParams.length);
			
			for (int i = 0; i < authnParams.length; i++) {
				AbstractParameterDTO authnParam = authnParams[i];
				Parameter bizParam = convertToBizParameter(authnParam);
				// The key comes from the source DTO, not from the converted parameter.
				bizParams.put(authnParams[i].getPromptKey(), bizParam);
			}
		}
		return bizParams;
	}
	
	/**
	 * The instanceof tests run from top to bottom and the first match wins, so a type that passes
	 * more than one test goes to the earlier branch, and ObjectParameter is tried last. A null
	 * argument or an unmatched type fails every test and reaches the IllegalArgumentException.
	 */
	public static AbstractParameterDTO convertToCmdDTO(Parameter bizParam) {
		AbstractParameterDTO result;
		if (bizParam instanceof ChoiceParameter) {
			result = convertToChoiceCmdDTO((ChoiceParameter) bizParam);
		} else if (bizParam instanceof FieldParameter) {
			result = convertToFieldCmdDTO((FieldParameter) bizParam);
		} else if (bizParam instanceof MethodChoiceParameter) {
			result = convertToMethodChoiceCmdDTO((MethodChoiceParameter) bizParam);
		} else if (bizParam instanceof MethodUnitParameter) {
			result = convertToMethodUnitCmdDTO((MethodUnitParameter) bizParam);
		} else if (bizParam instanceof PinChoiceParameter) {
			result = convertToPinChoiceCmdDTO((PinChoiceParameter)bizParam);
		} else if (bizParam instanceof UserPinParameter) {
			result = convertToUserPinCmdDTO((UserPinParameter)bizParam);
		} else if (bizParam instanceof SessionChoiceParameter) {
			result = convertToSessionChoiceCmdDTO((SessionChoiceParameter)bizParam);
		} else if (bizParam instanceof IdentitySourceChoiceParameter) {
			result = convertToIdentitySourceChoiceCmdDTO((IdentitySourceChoiceParameter)bizParam);			
		} else if (bizParam instanceof ObjectParameter) {
			result = convertToObjectCmdDTO((ObjectParameter)bizParam);
		} else throw new IllegalArgumentException("unknown Parameter Type");
		
		// The help object is handled only after the main DTO is built. PinParams and
		// RuntimePasswordPolicy each become a policy DTO through PolicyConverter, and null leaves
		// the DTO's help object unset. Any other type throws IllegalArgumentException naming its
		// class, and the DTO already built is discarded.
		Object helpObj = bizParam.getHelpObject();
		if(helpObj != null) {
			if(helpObj instanceof PinParams) {
				result.setHelpObject(PolicyConverter.toPolicyDTO((PinParams)helpObj));
			} else
				if(helpObj instanceof RuntimePasswordPolicy){
					result.setHelpObject(PolicyConverter.toPolicyDTO((RuntimePasswordPolicy)helpObj));
				} else {
					throw new IllegalArgumentException("Unrecognized type of helper object in parameter dto: "+helpObj.getClass().getName());
				}
		}
		return result;
	}

	/**
	 * Maps a DTO back onto its business type with the same first-match order. Every
	 * AbstractObjectParameterDTO subclass goes to convertToObjectBizParam, and null or an unknown
	 * DTO type throws IllegalArgumentException.
	 */
	public static Parameter convertToBizParameter(AbstractParameterDTO authnParam) {
		AbstractParameter bizParam;
		if(authnParam instanceof ChoiceParameterDTO) {
			bizParam = convertToChoiceBizParam((ChoiceParameterDTO)authnParam);
		} else if (authnParam instanceof FieldParameterDTO) {
			bizParam = convertToFieldBizParam((FieldParameterDTO)authnParam);
		} else if (authnParam instanceof MethodChoiceParameterDTO) {
			bizParam = convertToMethodChoiceBizParam((MethodChoiceParameterDTO)authnParam);
		} else if (authnParam instanceof MethodUnitParameterDTO) {
			bizParam = convertToMethodUnitBizParam((MethodUnitParameterDTO)authnParam);
		} else if (authnParam instanceof PinChoiceParameterDTO) {
			bizParam = convertToPinChoiceBizParam((PinChoiceParameterDTO)authnParam);
		} else if (authnParam instanceof UserPinParameterDTO) {
			bizParam = convertToUserPinBizParam((UserPinParameterDTO)authnParam);
		} else if (authnParam instanceof SessionChoiceParameterDTO) {
			bizParam = convertToSessionChoiceBizParam((SessionChoiceParameterDTO)authnParam);
		} else if (authnParam instanceof IdentitySourceChoiceParameterDTO) {
			bizParam = convertToIdentitySourceChoiceBizParam((IdentitySourceChoiceParameterDTO)authnParam);			
		} else if (authnParam instanceof AbstractObjectParameterDTO) {
			bizParam = convertToObjectBizParam((AbstractObjectParameterDTO)authnParam);			
		} else throw new IllegalArgumentException("unknown Parameter DTO Type");
		return bizParam;
	}

	/**
	 * getChoices() must be non-null. The business value is cast to String to become the selection,
	 * so it must be a String or null, or a ClassCastException is thrown.
	 */
	private static ChoiceParameterDTO convertToChoiceCmdDTO(ChoiceParameter bizParam) {
		ChoiceParameterDTO param = new ChoiceParameterDTO();

		// Populate ChoiceParameterDTO instance from the ChoiceParameter
		param.setChoices((String[])bizParam.getChoices().toArray(new String[0])); 
		param.setPromptKey(bizParam.getPromptKey());
		param.setSelection((String)bizParam.getValue());
		param.setRefreshChoices(bizParam.isRefreshChoices());
		return param;
	}
	
	private static ChoiceParameter convertToChoiceBizParam(ChoiceParameterDTO authnParam) {
		ChoiceParameter param = new ChoiceParameter();

		// Populate ChoiceParameter instance from the ChoiceParameterDTO
		param.setPromptKey(authnParam.getPromptKey());
		// Arrays.asList gives a fixed-size view backed by the DTO's array. Copying it into a new
		// ArrayList gives the business parameter a resizable list that is not backed by that
		// array.
		param.setChoices(new ArrayList<String>(Arrays.asList(authnParam.getChoices())));
		param.setValue(authnParam.getSelection());
		param.setRefreshChoices(authnParam.isRefreshChoices());
		return param;
	}
	
	private static FieldParameterDTO convertToFieldCmdDTO(FieldParameter bizParam) {
		FieldParameterDTO param = new FieldParameterDTO();
		
		// Populate FieldParameterDTO instance by copying values from FieldParameter
		param.setEditable(bizParam.isEditable());
		param.setMasked(bizParam.isMasked());
		// The value is cast to String, so a field holding any other non-null type throws
		// ClassCastException.
		param.setValue((String)bizParam.getValue());
		param.setPromptKey(bizParam.getPromptKey());
		return param;
	}

	private static FieldParameter convertToFieldBizParam(FieldParameterDTO authnParam) {
		FieldParameter param = new FieldParameter();

		// Populate FieldParameter instance by copying values from FieldParameterDTO
		param.setEditable(authnParam.isEditable());
		param.setMasked(authnParam.isMasked());
		param.setValue(authnParam.getValue());
		param.setPromptKey(authnParam.getPromptKey());
		return param;
	}
	
	/**
	 * The masked flag is copied first, and then the concrete DTO subclass decides which typed
	 * setter receives the value. For example, an IntegerObjectParameterDTO holding 42 leads to
	 * setIntegerValue(42). A subclass outside these seven throws before the prompt key is set.
	 */
	private static ObjectParameter convertToObjectBizParam(AbstractObjectParameterDTO authnParam) {
		ObjectParameter bizParam = new ObjectParameter();
		bizParam.setMasked(authnParam.isMasked());
		if (authnParam instanceof BooleanObjectParameterDTO) {
			bizParam.setBooleanValue(((BooleanObjectParameterDTO) authnParam).getValue());
		} else if (authnParam instanceof ByteArrayObjectParameterDTO) {
			bizParam.setByteArrayValue(((ByteArrayObjectParameterDTO) authnParam).getValue());
		} else if (authnParam instanceof DoubleObjectParameterDTO) {
			bizParam.setDoubleValue(((DoubleObjectParameterDTO) authnParam).getValue());
		} else if (authnParam instanceof FloatObjectParameterDTO) {
			bizParam.setFloatValue(((FloatObjectParameterDTO) authnParam).getValue());
		} else if (authnParam instanceof IntegerObjectParameterDTO) {
			bizParam.setIntegerValue(((IntegerObjectParameterDTO) authnParam).getValue());
		} else if (authnParam instanceof LongObjectParameterDTO) {
			bizParam.setLongValue(((LongObjectParameterDTO) authnParam).getValue());
		} else if (authnParam instanceof StringObjectParameterDTO) {
			bizParam.setStringValue(((StringObjectParameterDTO) authnParam).getValue());
		} else {
			throw new IllegalArgumentException("unknown object Parameter DTO Type");
		}
		bizParam.setPromptKey(authnParam.getPromptKey());
		return bizParam;
	}
	
	/**
	 * The DTO class is chosen by exact equality on getValueType(), not by the value's runtime
	 * class. A primitive token such as int.class therefore matches no branch and throws. The value
	 * is cast to the matching wrapper, so it must be of that type or null. For example, value type
	 * Long.class with value 7L produces a LongObjectParameterDTO carrying the prompt key and 7L.
	 */
	private static AbstractObjectParameterDTO convertToObjectCmdDTO(ObjectParameter bizParam) {
		AbstractObjectParameterDTO authnParam;
		Object value = bizParam.getValue();
		Class valueClass = bizParam.getValueType();
		if (valueClass == Boolean.class) {
			authnParam = new BooleanObjectParameterDTO(bizParam.getPromptKey(), (Boolean) value);
		} else if (valueClass == byte[].class) {
			authnParam = new ByteArrayObjectParameterDTO(bizParam.getPromptKey(), (byte[]) value);
		} else if (valueClass == Double.class) {
			authnParam = new DoubleObjectParameterDTO(bizParam.getPromptKey(), (Double) value);
		} else if (valueClass == Float.class) {
			authnParam = new FloatObjectParameterDTO(bizParam.getPromptKey(), (Float) value);
		} else if (valueClass == Integer.class) {
			authnParam = new IntegerObjectParameterDTO(bizParam.getPromptKey(), (Integer) value);
		} else if (valueClass == Long.class) {
			authnParam = new LongObjectParameterDTO(bizParam.getPromptKey(), (Long) value);
		} else if (valueClass == String.class) {
			authnParam = new StringObjectParameterDTO(bizParam.getPromptKey(), (String) value);
		} else {
			throw new IllegalArgumentException("unknown object Parameter Type");
		}
		// The masked flag is set after construction, because the typed DTO constructors shown take
		// only the prompt key and value.
		authnParam.setMasked(bizParam.isMasked());
		return authnParam;
	}

	/**
	 * Each element of getParameters() is cast separately, so every element must be a
	 * MethodUnitParameter or a ClassCastException is thrown. The selected index is copied
	 * unchanged and is not checked against the array length.
	 */
	private static MethodChoiceParameterDTO convertToMethodChoiceCmdDTO(MethodChoiceParameter bizParam) {
		MethodChoiceParameterDTO param = new MethodChoiceParameterDTO();
		// Populate MethodChoiceParameterDTO instance from MethodChoiceParameter
		param.setPromptKey(bizParam.getPromptKey());

		// Cannot use convertParameters because tighter type-casting is required
		MethodUnitParameterDTO[] methodUnitParameters = new MethodUnitParameterDTO[bizParam.getParameters().length];
		for (int i = 0; i < bizParam.getParameters().length; i++) {
			methodUnitParameters[i] = convertToMethodUnitCmdDTO((MethodUnitParameter)(bizParam.getParameters()[i]));
		}
		param.setParameters(methodUnitParameters);
		param.setSelectedIndex(bizParam.getSelectedIndex());		
		return param;
	}
	
	/**
	 * The array from getParameters() is cast as a whole, so its runtime type must be
	 * SessionActionParameter[] or a subtype array; a Parameter[] holding such elements is not
	 * enough. Each action becomes a new DTO with its action copied and its message converted by
	 * MessageConverter.
	 */
	private static SessionChoiceParameterDTO convertToSessionChoiceCmdDTO(SessionChoiceParameter bizParam) {
		SessionChoiceParameterDTO param = new SessionChoiceParameterDTO();
		// Populate SessionChoiceParameterDTO instance from SessionChoiceParameter
		param.setPromptKey(bizParam.getPromptKey());

		// Cannot use convertParameters because tighter type-casting is required
		SessionActionParameter[] bizActionParams = (SessionActionParameter[])bizParam.getParameters();
		SessionActionParameterDTO[] authParams = new SessionActionParameterDTO[bizActionParams.length];
		SessionActionParameterDTO actionDTO = null;
		for (int i = 0; i < bizActionParams.length; i++) {
			actionDTO = new SessionActionParameterDTO();
			actionDTO.setAction(bizActionParams[i].getAction());
			actionDTO.setMessage(MessageConverter.convertToCmdDTO(bizActionParams[i].getMessage()));
			authParams[i] = actionDTO;
		}
		param.setParameters(authParams);
		param.setSelectedIndex(bizParam.getSelectedIndex());		
		return param;
	}

	/**
	 * As with sessions, the whole array must be an IdentitySourceParameter[] at runtime. Only the
	 * GUID and name of each identity source are copied into its new DTO.
	 */
	private static IdentitySourceChoiceParameterDTO convertToIdentitySourceChoiceCmdDTO(IdentitySourceChoiceParameter bizParam) {
		IdentitySourceChoiceParameterDTO param = new IdentitySourceChoiceParameterDTO();
		// Populate IdentitySourceChoiceParameterDTO instance from IdentitySourceChoiceParameter
		param.setPromptKey(bizParam.getPromptKey());

		IdentitySourceParameter[] bizIdSpcParams = (IdentitySourceParameter[])bizParam.getParameters();
		IdentitySourceParameterDTO[] authParams = new IdentitySourceParameterDTO[bizIdSpcParams.length];
		IdentitySourceParameterDTO idParamDto = null;
		for(int i = 0; i < bizIdSpcParams.length; i++) {
			idParamDto = new IdentitySourceParameterDTO();
			idParamDto.setIdentitySourceGuid(bizIdSpcParams[i].getIdentitySourceGuid());
			idParamDto.setIdentitySourceName(bizIdSpcParams[i].getIdentitySourceName());
			authParams[i] = idParamDto;
		}
		param.setParameters(authParams);
		param.setSelectedIndex(bizParam.getSelectedIndex());
		return param;
	}

	/**
	 * Unlike the session and identity-source converters, this one casts each element rather than
	 * the array, so any DTO array type works as long as every element is a MethodUnitParameterDTO.
	 */
	private static MethodChoiceParameter convertToMethodChoiceBizParam(MethodChoiceParameterDTO authnParam) {
		MethodChoiceParameter param = new MethodChoiceParameter();

		// Populate MethodChoiceParameter instance from MethodChoiceParameterDTO
		param.setPromptKey(authnParam.getPromptKey());

		MethodUnitParameter[] methodUnitParameters = new MethodUnitParameter[authnParam.getParameters().length];
		for (int i = 0; i < authnParam.getParameters().length; i++) {
			methodUnitParameters[i] = convertToMethodUnitBizParam((MethodUnitParameterDTO)(authnParam.getParameters()[i]));
		}
		param.setParameters(methodUnitParameters);
		param.setSelectedIndex(authnParam.getSelectedIndex());		
		return param;
	}
	
	/**
	 * The DTO array must be a SessionActionParameterDTO[] at runtime for the whole-array cast to
	 * succeed. Each message goes back through MessageConverter.convertToBizMessage.
	 */
	private static SessionChoiceParameter convertToSessionChoiceBizParam(SessionChoiceParameterDTO authnParam) {
		SessionChoiceParameter param = new SessionChoiceParameter();

		// Populate SessionChoiceParameter instance from SessionChoiceParameterDTO
		param.setPromptKey(authnParam.getPromptKey());

		// If the DTO's parameter array is null, reading its length throws NullPointerException.
		SessionActionParameterDTO[] autnParamActionDTOs = (SessionActionParameterDTO[])authnParam.getParameters();
		SessionActionParameter[] bizParams = new SessionActionParameter[autnParamActionDTOs.length];
		SessionActionParameter actionParameter = null;
		for (int i = 0; i < autnParamActionDTOs.length; i++) {
			actionParameter = new SessionActionParameter();
			actionParameter.setAction(autnParamActionDTOs[i].getAction());
			actionParameter.setMessage(MessageConverter.convertToBizMessage(autnParamActionDTOs[i].getMessage()));
			bizParams[i] = actionParameter;
		}
		param.setParameters(bizParams);
		param.setSelectedIndex(authnParam.getSelectedIndex());		
		return param;
	}
	
	/**
	 * This mirrors the identity-source DTO conversion. The array must be an
	 * IdentitySourceParameterDTO[] at runtime, and each entry keeps only its GUID and name.
	 */
	private static IdentitySourceChoiceParameter convertToIdentitySourceChoiceBizParam(IdentitySourceChoiceParameterDTO authnParam) {
		IdentitySourceChoiceParameter param = new IdentitySourceChoiceParameter();

		param.setPromptKey(authnParam.getPromptKey());

		IdentitySourceParameterDTO[] identitySourceParamDtos = (IdentitySourceParameterDTO[]) authnParam.getParameters();
		IdentitySourceParameter[] bizParams = new IdentitySourceParameter[identitySourceParamDtos.length];
		IdentitySourceParameter identitySourceParam = null;
		for(int i = 0; i < identitySourceParamDtos.length; i++) {
			identitySourceParam = new IdentitySourceParameter();
			identitySourceParam.setIdentitySourceGuid(identitySourceParamDtos[i].getIdentitySourceGuid());
			identitySourceParam.setIdentitySourceName(identitySourceParamDtos[i].getIdentitySourceName());
			bizParams[i] = identitySourceParam;
		}
		param.setParameters(bizParams);
		param.setSelectedIndex(authnParam.getSelectedIndex());
		return param;
	}
	
	/**
	 * Nested DTOs go back through convertToBizParameter, so a unit can hold any supported kind,
	 * including further composites. For example, a unit DTO with a FieldParameterDTO and then a
	 * StringObjectParameterDTO yields a unit holding a FieldParameter and then an ObjectParameter,
	 * with the same prompt key and method ID.
	 */
	private static MethodUnitParameter convertToMethodUnitBizParam(MethodUnitParameterDTO authnParam) {
		MethodUnitParameter methodUnitParam = new MethodUnitParameter();

		methodUnitParam.setPromptKey(authnParam.getPromptKey());
		methodUnitParam.setAuthenticationMethodId(authnParam.getAuthenticationMethodId());
		Parameter[] bizParams = new Parameter[authnParam.getParameters().length];
		for (int i = 0; i < authnParam.getParameters().length; i++) {
			bizParams[i] = convertToBizParameter(authnParam.getParameters()[i]);
		}
		methodUnitParam.setParameters(bizParams);
		return methodUnitParam;
	}
	
	/**
	 * Children are converted through convertToCmdDTO, so any help objects they carry are converted
	 * as well. A child of unsupported type aborts the whole unit with IllegalArgumentException.
	 */
	private static MethodUnitParameterDTO convertToMethodUnitCmdDTO(MethodUnitParameter bizParam) {
		MethodUnitParameterDTO paramDTO = new MethodUnitParameterDTO();

		paramDTO.setPromptKey(bizParam.getPromptKey());
		paramDTO.setAuthenticationMethodId(bizParam.getAuthenticationMethodId());
		AbstractParameterDTO[] parameterDTOs = new AbstractParameterDTO[bizParam.getParameters().length];
		for (int i = 0; i < bizParam.getParameters().length; i++) {
			parameterDTOs[i] = convertToCmdDTO(bizParam.getParameters()[i]);
		}
		paramDTO.setParameters(parameterDTOs);
		return paramDTO;
	}
	
	/**
	 * This is the same recursive copy as a method unit, but it carries no method ID or selected
	 * index.
	 */
	private static UserPinParameter convertToUserPinBizParam(UserPinParameterDTO authnParam) {
		UserPinParameter userPinParam = new UserPinParameter();

		userPinParam.setPromptKey(authnParam.getPromptKey());
		Parameter[] bizParams = new Parameter[authnParam.getParameters().length];
		for (int i = 0; i < authnParam.getParameters().length; i++) {
			bizParams[i] = convertToBizParameter(authnParam.getParameters()[i]);
		}
		userPinParam.setParameters(bizParams);
		return userPinParam;
	}

	/**
	 * Each nested parameter goes through convertToCmdDTO, so any help objects inside it are
	 * converted too. Array order is preserved.
	 */
	private static UserPinParameterDTO convertToUserPinCmdDTO(UserPinParameter bizParam) {
		UserPinParameterDTO paramDTO = new UserPinParameterDTO();

		paramDTO.setPromptKey(bizParam.getPromptKey());
		AbstractParameterDTO[] parameterDTOs = new AbstractParameterDTO[bizParam.getParameters().length];
		for (int i = 0; i < bizParam.getParameters().length; i++) {
			parameterDTOs[i] = convertToCmdDTO(bizParam.getParameters()[i]);
		}
		paramDTO.setParameters(parameterDTOs);
		return paramDTO;
	}
	
	/**
	 * Nested parameters are converted recursively in order, and the selected index is copied as-is
	 * without a bounds check.
	 */
	private static PinChoiceParameterDTO convertToPinChoiceCmdDTO(PinChoiceParameter bizParam) {
		PinChoiceParameterDTO paramDTO = new PinChoiceParameterDTO();

		paramDTO.setPromptKey(bizParam.getPromptKey());
		AbstractParameterDTO[] parameterDTOs = new AbstractParameterDTO[bizParam.getParameters().length];
		for (int i = 0; i < bizParam.getParameters().length; i++) {
			parameterDTOs[i] = convertToCmdDTO(bizParam.getParameters()[i]);
		}
		paramDTO.setParameters(parameterDTOs);
		paramDTO.setSelectedIndex(bizParam.getSelectedIndex());
		return paramDTO;
	}

	/**
	 * This mirrors convertToPinChoiceCmdDTO, rebuilding the nested parameters through
	 * convertToBizParameter and keeping the DTO's selected index.
	 */
	private static PinChoiceParameter convertToPinChoiceBizParam(PinChoiceParameterDTO authnParam) {
		PinChoiceParameter pinChoiceParameter = new PinChoiceParameter();

		pinChoiceParameter.setPromptKey(authnParam.getPromptKey());
		Parameter[] bizParams = new Parameter[authnParam.getParameters().length];
		for (int i = 0; i < authnParam.getParameters().length; i++) {
			bizParams[i] = convertToBizParameter(authnParam.getParameters()[i]);
		}
		pinChoiceParameter.setParameters(bizParams);
		pinChoiceParameter.setSelectedIndex(authnParam.getSelectedIndex());
		return pinChoiceParameter;
	}
}
