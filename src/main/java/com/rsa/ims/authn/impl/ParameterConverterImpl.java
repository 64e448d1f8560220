/*
 * Converts authentication parameters in both directions between business objects that extend
 * Parameter and command service DTOs that extend AbstractParameterDTO. Each public entry point
 * dispatches on the runtime type to a private builder. Composite parameters such as method units,
 * PIN choices and user PINs call back into the dispatcher for their nested entries, so conversion
 * is recursive. Types with no built-in branch go to ParameterConverterExtension beans, which are
 * read from the Spring bean factory when the application-initialized event arrives and stored in
 * two maps keyed by exact class. The bean factory must be injected before that event, and the
 * policy converter must be set before any parameter with a help object is converted to a DTO.
 */
package com.rsa.ims.authn.impl;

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
import com.rsa.ims.authn.MessageConverter;
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.authn.ParameterConverterExtension;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.data.ChoiceParameter;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.IdentitySourceChoiceParameter;
import com.rsa.ims.authn.data.IdentitySourceParameter;
import com.rsa.ims.authn.data.MethodChoiceParameter;
import com.rsa.ims.authn.data.MethodUnitParameter;
import com.rsa.ims.authn.data.ObjectParameter;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.data.PinChoiceParameter;
import com.rsa.ims.authn.data.PinParams;
import com.rsa.ims.authn.data.SessionActionParameter;
import com.rsa.ims.authn.data.SessionChoiceParameter;
import com.rsa.ims.authn.data.UserPinParameter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.components.spring.IMSApplicationLifeCycleListener;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Converts Parameter data transport objects to and from their corresponding
 * command services data transport object.
 * 
 */
public class ParameterConverterImpl
    implements
        ParameterConverter,
        BeanFactoryAware,
        IMSApplicationLifeCycleListener
{
    /**
     * Turns a parameter's help object (PinParams or RuntimePasswordPolicy) into a policy DTO
     * during business-to-command conversion; it stays null until setPolicyConverter is called.
     */
    private PolicyConverter                                                          policyConverter;
    /**
     * Maps each extension-supported DTO class to the extension that converts it to a business
     * parameter; only setParameterConverterExtensions fills it, and lookups use the exact runtime
     * class, so a subclass of a registered DTO is not found.
     */
    private Map<Class<? extends AbstractParameterDTO>, ParameterConverterExtension> cmdToConverterMap = new HashMap();
    /**
     * Business-side twin of the previous map; convertToCmdDTO reads it only after every built-in
     * instanceof branch has failed.
     */
    private Map<Class<? extends Parameter>, ParameterConverterExtension> bizToConverterMap = new HashMap();
    /**
     * Kept so extension beans can be looked up later, when the initialized event fires, rather
     * than at injection time.
     */
    private ListableBeanFactory                                               beanFactory;
    
    public void setBeanFactory(
        BeanFactory beanFactory)
        throws BeansException
    {
        // The cast requires a listable factory because getBeansOfType is needed later; any other
        // BeanFactory makes this line throw ClassCastException.
        this.beanFactory = (ListableBeanFactory)beanFactory;
    }

    public void setEventRegister(
        IMSEventRegister eventRegister)
    {
        // Subscribes this converter to the application-initialized event only, so extension
        // discovery runs from onApplicationEvent when that event is published, not while the bean
        // is being wired.
        eventRegister.registerForEvent(this, IMSApplicationInitializedEvent.class, null);
    }

    public void onApplicationEvent(
        IMSEvent event)
    {
        // With includeNonSingletons true and allowEagerInit false, Spring returns prototype-scoped
        // extensions as well, without eagerly initializing lazy beans or FactoryBean products just
        // to check their type.
        Map<?, ? extends ParameterConverterExtension> map =
            beanFactory.getBeansOfType(ParameterConverterExtension.class, true, false);
        // Neither map is ever cleared, so this must run once per instance: a second event would
        // register the same extensions again, and addExtension would report each as already
        // registered.
        setParameterConverterExtensions(map.values());
    }

    /**
     * Registers each extension in both lookup maps and throws IllegalArgumentException on a
     * conflict or a disallowed type. When one extension fails, the entries added before the
     * failure remain, and later extensions in the collection are not processed.
     */
    private void setParameterConverterExtensions(
        Collection<? extends ParameterConverterExtension> extensions)
    {
        for (ParameterConverterExtension extension : extensions)
        {
            // Add the supported type information for this extension. This
            // involves building a lookup map for each type as well as checking
            // that the types do not conflict.

            // The biz --> cmd conversions.
            addExtension(extension, extension.getSupportedBizParamTypes(), bizToConverterMap);

            // The cmd --> biz conversions.
            Set<Class<? extends AbstractParameterDTO>> cmdParamTypes =
                extension.getSupportedCmdParamTypes();
            // All command types of this extension are checked before any is registered, so a
            // rejected set leaves cmdToConverterMap unchanged for it, though its business types
            // are already in bizToConverterMap.
            for (Class<? extends AbstractParameterDTO> cmdParamType : cmdParamTypes)
            {
                // convertToBizParameter sends every AbstractObjectParameterDTO subclass to the
                // built-in object branch before it consults the map, so an extension registered
                // for one would never be called; isAssignableFrom also matches
                // AbstractObjectParameterDTO itself.
                if (AbstractObjectParameterDTO.class.isAssignableFrom(cmdParamType))
                {
                    throw new IllegalArgumentException("A parameter converter extension may not "
                        + "add support for a subclass of " + "AbstractObjectParameterDTO.");
                }
            }
            addExtension(extension, cmdParamTypes, cmdToConverterMap);
        }
    }

    /**
     * Generic so one routine fills both maps; T is the Class key type of whichever map is passed
     * in.
     */
    private <T> void addExtension(
        ParameterConverterExtension extension, Set<T> parameterTypes,
        Map<T, ParameterConverterExtension> map)
    {
        for (T parameterType : parameterTypes)
        {
            // Map.put returns the previous value, so one call both registers and detects a
            // conflict; the map already holds the new extension when the exception below is
            // thrown. Example: extensions A then B both list type X, put(X, B) returns A, and the
            // message names B as rejected and A as registered. The same extension listed twice for
            // one type also counts as a conflict.
            ParameterConverterExtension alreadyRegistered = map.put(parameterType, extension);
            if (alreadyRegistered != null)
            {
                throw new IllegalArgumentException("The parameter converter extension '"
                    + extension + "' could not be registered for the parameter type '"
                    + parameterType + "' because the parameter converter " + "extension '"
                    + alreadyRegistered + "' is already " + "registered for that parameter type.");
            }
        }
    }

    /**
     * Converts authentication parameters to parameter DTOs
     *
     * @param params authentication parameters
     * @return array of parameter DTOs
     */
    public AbstractParameterDTO[] convertParameters(
        List<Parameter> params)
    {
        AbstractParameterDTO[] retParameters = null;

        // A null list yields an empty array, never null, so callers can always iterate the result.
        if (params == null)
        {
            retParameters = new AbstractParameterDTO[0];
        }
        else
        {
            // Size and order are kept: element ii of the list becomes element ii of the array. For
            // example, [choice, field] gives a length-2 array with a ChoiceParameterDTO at 0 and a
            // FieldParameterDTO at 1.
            retParameters = new AbstractParameterDTO[params.size()];
            for (int ii = 0; ii < params.size(); ii++)
            {
                // Goes through the full dispatcher, so each element's help object is converted
                // too, and one unknown type aborts the whole call.
                retParameters[ii] = convertToCmdDTO(params.get(ii));
            }
        }
        return retParameters;
    }

    /**
     * Converts command service parameter DTOs to a mapping of prompt keys and
     * parameter objects
     *
     * @param paramDTOs parameter DTO array
     * @return Parameter mapping
     */
    public Map<String, Parameter> convertParameterDTOs(
        AbstractParameterDTO[] paramDTOs)
    {
        Map<String, Parameter> retParameters = null;
        // Null and empty input both give a new empty HashMap, so the result is never null.
        if (paramDTOs == null || paramDTOs.length == 0)
        {
            retParameters = new HashMap<String, Parameter>();
        }

        else
        {
            retParameters = new HashMap<String, Parameter>(paramDTOs.length);
            for (AbstractParameterDTO element : paramDTOs)
            {
                // Each DTO is converted before it is stored, so an unknown DTO type throws and no
                // partial map is returned.
                Parameter param = convertToBizParameter(element);
                // HashMap.put replaces an existing entry, so when two DTOs share a prompt key the
                // later one in the array wins and the map has fewer entries than the array.
                // Example: keys "pin", "pin" give one entry holding the second parameter.
                retParameters.put(element.getPromptKey(), param);
            }
        }
        return retParameters;
    }

    /**
     * Helper function for translating bizparams to cmd params. This function
     * delegates based on the parameter type.
     *
     * @param bizParam param to translate
     * @return DTO version of param
     */
    public AbstractParameterDTO convertToCmdDTO(
        Parameter bizParam)
    {
        AbstractParameterDTO retDTO = null;

        // The first instanceof that matches wins, so a type that extends one checked earlier is
        // converted by the earlier branch; ObjectParameter is checked last of the built-ins, and
        // the extension map is reached only when none match.
        if (bizParam instanceof ChoiceParameter)
        {
            retDTO = convertToChoiceCmdDTO((ChoiceParameter)bizParam);
        }
        else if (bizParam instanceof FieldParameter)
        {
            retDTO = convertToFieldCmdDTO((FieldParameter)bizParam);
        }
        else if (bizParam instanceof MethodChoiceParameter)
        {
            retDTO = convertToMethodChoiceCmdDTO((MethodChoiceParameter)bizParam);
        }
        else if(bizParam instanceof MethodUnitParameter)
        {
        	retDTO = convertToMethodUnitCmdDTO((MethodUnitParameter)bizParam);
        }
        else if(bizParam instanceof PinChoiceParameter)
        {
        	retDTO = convertToPinChoiceCmdDTO((PinChoiceParameter) bizParam);
        }
        else if(bizParam instanceof UserPinParameter)
        {
        	retDTO = convertToUserPinCmdDTO((UserPinParameter) bizParam);
        }
        else if (bizParam instanceof SessionChoiceParameter) 
    	{
    		retDTO = convertToSessionChoiceCmdDTO((SessionChoiceParameter) bizParam);
		}
        else if (bizParam instanceof IdentitySourceChoiceParameter) 
    	{
    		retDTO = convertToIdentitySourceChoiceCmdDTO((IdentitySourceChoiceParameter) bizParam);
		}
        else if(bizParam instanceof ObjectParameter)
        {
            retDTO = convertToObjectCmdDTO((ObjectParameter)bizParam);
        }
        else
        {
            // Extensions are found by exact runtime class, so a subclass of a registered type is
            // rejected unless it is registered itself; until the initialized event has run the map
            // is empty and every non-built-in type throws here.
            ParameterConverterExtension converter = bizToConverterMap.get(bizParam.getClass());
            if (converter == null)
            {
                throw new IllegalArgumentException("unknown Parameter Type");
            }
            retDTO = converter.convertToCmdDTO(bizParam);
        }

        // Help objects are handled after the type-specific conversion in every branch, so a DTO
        // built by an extension also receives the converted help object.
        Object helpObject = bizParam.getHelpObject();

        if (helpObject != null)
        {
            if (helpObject instanceof PinParams)
            {
                // Needs setPolicyConverter to have run. PinParams is tested before
                // RuntimePasswordPolicy, so an object that is both is converted as PinParams.
                retDTO.setHelpObject(policyConverter.toPolicyDTO((PinParams)helpObject));
            }
            else if (helpObject instanceof RuntimePasswordPolicy)
            {
                retDTO.setHelpObject(policyConverter
                    .toPolicyDTO((RuntimePasswordPolicy)helpObject));
            }
            else
            {
                // Any other help object type fails the whole conversion, even though the DTO
                // itself has already been built.
                throw new IllegalArgumentException(
                    "Unrecognized type of helper object in parameter dto: "
                        + helpObject.getClass().getName());
            }
        }
        return retDTO;

    }

    /**
     * Helper function for translating cmd param to biz params. This function
     * delegates based on the dto type.
     *
     * @param cmdParam command param to translate
     * @return business logic version of param
     */
    public Parameter convertToBizParameter(
        AbstractParameterDTO cmdParam)
    {
        Parameter retParam = null;

        // Same first-match order as convertToCmdDTO; every AbstractObjectParameterDTO subclass is
        // caught by the object branch below before the extension map is checked.
        if (cmdParam instanceof ChoiceParameterDTO)
        {
            retParam = convertToChoiceBizParam((ChoiceParameterDTO)cmdParam);
        }
        else if (cmdParam instanceof FieldParameterDTO)
        {
            retParam = convertToFieldBizParam((FieldParameterDTO)cmdParam);
        }
        else if (cmdParam instanceof MethodChoiceParameterDTO)
        {
            retParam = convertToMethodChoiceBizParam((MethodChoiceParameterDTO)cmdParam);
        }
        else if(cmdParam instanceof MethodUnitParameterDTO)
        {
        	retParam = convertToMethodUnitBizParam((MethodUnitParameterDTO)cmdParam);
        }
        else if(cmdParam instanceof PinChoiceParameterDTO)
        {
        	retParam = convertToPinChoiceBizParam((PinChoiceParameterDTO) cmdParam);
        }
        else if(cmdParam instanceof UserPinParameterDTO)
        {
        	retParam = convertToUserPinBizParam((UserPinParameterDTO) cmdParam);
        }
        else if (cmdParam instanceof SessionChoiceParameterDTO)
    	{
    		retParam = convertToSessionChoiceBizParam((SessionChoiceParameterDTO) cmdParam);
		}
        else if (cmdParam instanceof IdentitySourceChoiceParameterDTO)
    	{
    		retParam = convertToIdentitySourceChoiceBizParam((IdentitySourceChoiceParameterDTO) cmdParam);
		}
        else if(cmdParam instanceof AbstractObjectParameterDTO)
        {
            retParam = convertToObjectBizParam((AbstractObjectParameterDTO)cmdParam);
        }
        else
        {
            // Looked up by exact runtime class, as in the business-to-command direction.
            ParameterConverterExtension converter = cmdToConverterMap.get(cmdParam.getClass());
            if (converter == null)
            {
                throw new IllegalArgumentException("unknown Parameter DTO Type");
            }

            retParam = converter.convertToBizParameter(cmdParam);

        }
        return retParam;
    }

    private ChoiceParameterDTO convertToChoiceCmdDTO(
        ChoiceParameter bizParam)
    {
        ChoiceParameterDTO retDTO = new ChoiceParameterDTO();

        // toArray with a zero-length String array returns a String[] sized to the list, for
        // example two choices give String[2].
        retDTO.setChoices(bizParam.getChoices().toArray(new String[0]));
        retDTO.setPromptKey(bizParam.getPromptKey());
        // The business value is held as an Object; it must be a String or null, otherwise this
        // cast throws ClassCastException.
        retDTO.setSelection((String)bizParam.getValue());
        retDTO.setRefreshChoices(bizParam.isRefreshChoices());
        return retDTO;
    }

    private ChoiceParameter convertToChoiceBizParam(
        ChoiceParameterDTO cmdParam)
    {
        ChoiceParameter retParam = new ChoiceParameter();
        retParam.setPromptKey(cmdParam.getPromptKey());
        // Arrays.asList is a fixed-size view backed by the DTO's array; copying it into an
        // ArrayList gives the business parameter its own list that can grow and does not write
        // through to the DTO.
        retParam.setChoices(new ArrayList<String>(Arrays.asList(cmdParam.getChoices())));
        retParam.setValue(cmdParam.getSelection());
        retParam.setRefreshChoices(cmdParam.isRefreshChoices());
        return retParam;
    }

    private FieldParameterDTO convertToFieldCmdDTO(
        FieldParameter bizParam)
    {
        FieldParameterDTO retDTO = new FieldParameterDTO();

        retDTO.setEditable(bizParam.isEditable());
        retDTO.setMasked(bizParam.isMasked());
        // Same cast rule as for choices: a non-String value throws ClassCastException.
        retDTO.setValue((String)bizParam.getValue());
        retDTO.setPromptKey(bizParam.getPromptKey());
        return retDTO;
    }

    private FieldParameter convertToFieldBizParam(
        FieldParameterDTO cmdParam)
    {
        FieldParameter retParam = new FieldParameter();
        retParam.setEditable(cmdParam.isEditable());
        retParam.setMasked(cmdParam.isMasked());
        retParam.setValue(cmdParam.getValue());
        retParam.setPromptKey(cmdParam.getPromptKey());
        return retParam;
    }

    private ObjectParameter convertToObjectBizParam(
        AbstractObjectParameterDTO cmdParam)
    {
        ObjectParameter retParam = new ObjectParameter();

        // The masked flag and prompt key are common to every typed DTO; only the value needs the
        // subclass cast below to reach its typed getter.
        retParam.setMasked(cmdParam.isMasked());

        if (cmdParam instanceof BooleanObjectParameterDTO)
        {
            retParam.setBooleanValue(((BooleanObjectParameterDTO)cmdParam).getValue());
        }
        else if (cmdParam instanceof ByteArrayObjectParameterDTO)
        {
            retParam.setByteArrayValue(((ByteArrayObjectParameterDTO)cmdParam).getValue());
        }
        else if (cmdParam instanceof DoubleObjectParameterDTO)
        {
            retParam.setDoubleValue(((DoubleObjectParameterDTO)cmdParam).getValue());
        }
        else if (cmdParam instanceof FloatObjectParameterDTO)
        {
            retParam.setFloatValue(((FloatObjectParameterDTO)cmdParam).getValue());
        }
        else if (cmdParam instanceof IntegerObjectParameterDTO)
        {
            retParam.setIntegerValue(((IntegerObjectParameterDTO)cmdParam).getValue());
        }
        else if (cmdParam instanceof LongObjectParameterDTO)
        {
            retParam.setLongValue(((LongObjectParameterDTO)cmdParam).getValue());
        }
        else if (cmdParam instanceof StringObjectParameterDTO)
        {
            retParam.setStringValue(((StringObjectParameterDTO)cmdParam).getValue());
        }
        else
        {
            // Reached for an AbstractObjectParameterDTO subclass not listed here; since extensions
            // may not claim such subclasses, a new one needs a branch here and in
            // convertToObjectCmdDTO.
            throw new IllegalArgumentException("unknown object Parameter DTO Type");
        }
        retParam.setPromptKey(cmdParam.getPromptKey());
        return retParam;
    }

    private AbstractObjectParameterDTO convertToObjectCmdDTO(
        ObjectParameter bizParam)
    {
        AbstractObjectParameterDTO retDTO;
        Object value = bizParam.getValue();
        // The DTO subclass is picked from the declared value type, not from the value's runtime
        // class, so a null value still yields a typed DTO.
        Class<?> type = bizParam.getValueType();

        // The == test needs the exact class: a value type of Integer.class gives an
        // IntegerObjectParameterDTO, while Number.class or Short.class falls through to the
        // exception. Each value cast must agree with the value type.
        if (type == Boolean.class)
        {
            retDTO = new BooleanObjectParameterDTO(bizParam.getPromptKey(), (Boolean)value);
        }
        else if (type == byte[].class)
        {
            retDTO =
                new ByteArrayObjectParameterDTO(bizParam.getPromptKey(), (byte[])value);
        }
        else if (type == Double.class)
        {
            retDTO = new DoubleObjectParameterDTO(bizParam.getPromptKey(), (Double)value);
        }
        else if (type == Float.class)
        {
            retDTO = new FloatObjectParameterDTO(bizParam.getPromptKey(), (Float)value);
        }
        else if (type == Integer.class)
        {
            retDTO = new IntegerObjectParameterDTO(bizParam.getPromptKey(), (Integer)value);
        }
        else if (type == Long.class)
        {
            retDTO = new LongObjectParameterDTO(bizParam.getPromptKey(), (Long)value);
        }
        else if (type == String.class)
        {
            retDTO = new StringObjectParameterDTO(bizParam.getPromptKey(), (String)value);
        }
        else
        {
            throw new IllegalArgumentException("unknown object Parameter Type");
        }
        // The constructors used above receive only the prompt key and value, so the masked flag is
        // copied afterwards for every branch.
        retDTO.setMasked(bizParam.isMasked());
        return retDTO;
    }

    /**
     * Each entry of getParameters() must be a MethodUnitParameter or the cast throws
     * ClassCastException. Units are built with convertToMethodUnitCmdDTO directly rather than
     * convertToCmdDTO, so a help object on a unit is not converted, while each unit's nested
     * parameters still pass through the full dispatcher.
     */
    private MethodChoiceParameterDTO convertToMethodChoiceCmdDTO(
        MethodChoiceParameter bizParam)
    {
        MethodChoiceParameterDTO retDTO = new MethodChoiceParameterDTO();
        retDTO.setPromptKey(bizParam.getPromptKey());

        MethodUnitParameterDTO[] units = new MethodUnitParameterDTO[bizParam.getParameters().length];
        for (int ii = 0; ii < bizParam.getParameters().length; ii++)
        {

            units[ii] =
                convertToMethodUnitCmdDTO((MethodUnitParameter)bizParam.getParameters()[ii]);
        }
        retDTO.setParameters(units);
        // The selected index is copied as is, with no check against the number of units.
        retDTO.setSelectedIndex(bizParam.getSelectedIndex());
        return retDTO;

    }
    
    private SessionChoiceParameterDTO convertToSessionChoiceCmdDTO(
        SessionChoiceParameter bizParam)
    {
        SessionChoiceParameterDTO sessionChoiceParamDTO = new SessionChoiceParameterDTO();
        sessionChoiceParamDTO.setPromptKey(bizParam.getPromptKey());
    	
        // An array cast checks the array's own runtime type: getParameters() must return a
        // SessionActionParameter[] (or an array of a subtype); a Parameter[] holding only session
        // actions still throws ClassCastException.
        SessionActionParameter[] sessionActionParams = (SessionActionParameter[]) bizParam.getParameters();
        SessionActionParameterDTO[] sessionActionParamDTOs = new SessionActionParameterDTO[sessionActionParams.length];
        SessionActionParameterDTO sessionActionParamDTO = null;
        for(int i=0; i<sessionActionParams.length; i++){
        	sessionActionParamDTO = new SessionActionParameterDTO();
        	sessionActionParamDTO.setAction(sessionActionParams[i].getAction());
        	// Each action is built inline instead of through the dispatcher, so only its action
        	// and message are carried; the message goes through the static MessageConverter.
        	sessionActionParamDTO.setMessage(MessageConverter.convertToCmdDTO(sessionActionParams[i].getMessage()));
        	sessionActionParamDTOs[i] = sessionActionParamDTO;
        }
        sessionChoiceParamDTO.setParameters(sessionActionParamDTOs);
        sessionChoiceParamDTO.setSelectedIndex(bizParam.getSelectedIndex());
        
        return sessionChoiceParamDTO;
    }
    
    private IdentitySourceChoiceParameterDTO convertToIdentitySourceChoiceCmdDTO(
        IdentitySourceChoiceParameter bizParam)
    {
        IdentitySourceChoiceParameterDTO identitySourceChoiceParamDTO = new IdentitySourceChoiceParameterDTO();
        identitySourceChoiceParamDTO.setPromptKey(bizParam.getPromptKey());
    	
        // Same array-cast rule as for session choices, here for IdentitySourceParameter[]; only
        // each source's GUID and name are copied.
        IdentitySourceParameter[] identitySourceParams = (IdentitySourceParameter[]) bizParam.getParameters();
        IdentitySourceParameterDTO[] identitySourceParamDTOs = new IdentitySourceParameterDTO[identitySourceParams.length];
        IdentitySourceParameterDTO identitySourceParamDTO = null;
        for(int i=0; i<identitySourceParams.length; i++){
        	identitySourceParamDTO = new IdentitySourceParameterDTO();
        	identitySourceParamDTO.setIdentitySourceGuid(identitySourceParams[i].getIdentitySourceGuid());
        	identitySourceParamDTO.setIdentitySourceName(identitySourceParams[i].getIdentitySourceName());
        	identitySourceParamDTOs[i] = identitySourceParamDTO;
        }
        identitySourceChoiceParamDTO.setParameters(identitySourceParamDTOs);
        identitySourceChoiceParamDTO.setSelectedIndex(bizParam.getSelectedIndex());
        
        return identitySourceChoiceParamDTO;
    }

    private MethodChoiceParameter convertToMethodChoiceBizParam(
        MethodChoiceParameterDTO cmdDTO)
    {
        MethodChoiceParameter retParam = new MethodChoiceParameter();
        retParam.setPromptKey(cmdDTO.getPromptKey());

        // Each DTO entry must be a MethodUnitParameterDTO for the cast below; the selected index
        // is copied unchanged.
        MethodUnitParameter[] units = new MethodUnitParameter[cmdDTO.getParameters().length];
        for (int ii = 0; ii < cmdDTO.getParameters().length; ii++)
        {
            units[ii] =
                convertToMethodUnitBizParam((MethodUnitParameterDTO)cmdDTO.getParameters()[ii]);
        }
        retParam.setParameters(units);
        retParam.setSelectedIndex(cmdDTO.getSelectedIndex());
        return retParam;
    }
    
    private SessionChoiceParameter convertToSessionChoiceBizParam(
        SessionChoiceParameterDTO cmdDTO)
    {
        SessionChoiceParameter retParam = new SessionChoiceParameter();
        retParam.setPromptKey(cmdDTO.getPromptKey());

        // The DTO's array must have runtime type SessionActionParameterDTO[], or this cast throws
        // ClassCastException.
        SessionActionParameterDTO[] sessionActionDTOs = (SessionActionParameterDTO[]) cmdDTO.getParameters();
        SessionActionParameter[] sessionActions = new SessionActionParameter[sessionActionDTOs.length];
        SessionActionParameter sessionAction = null;
        for(int i=0; i<sessionActionDTOs.length; i++){
        	sessionAction = new SessionActionParameter();
        	sessionAction.setAction(sessionActionDTOs[i].getAction());
        	sessionAction.setMessage(MessageConverter.convertToBizMessage(sessionActionDTOs[i].getMessage()));
        	sessionActions[i] = sessionAction;
        }
        retParam.setParameters(sessionActions);
        retParam.setSelectedIndex(cmdDTO.getSelectedIndex());
        return retParam;
    }
    
    private IdentitySourceChoiceParameter convertToIdentitySourceChoiceBizParam(
        IdentitySourceChoiceParameterDTO cmdDTO)
    {
        IdentitySourceChoiceParameter identitySourceChoiceParam = new IdentitySourceChoiceParameter();
        identitySourceChoiceParam.setPromptKey(cmdDTO.getPromptKey());

        // The DTO's array must have runtime type IdentitySourceParameterDTO[] for this cast to
        // succeed.
        IdentitySourceParameterDTO[] identitySourceParamDTOs = (IdentitySourceParameterDTO[]) cmdDTO.getParameters();
        IdentitySourceParameter[] identitySourceParams = new IdentitySourceParameter[identitySourceParamDTOs.length];
        IdentitySourceParameter identitySourceParam = null;
        for(int i=0; i<identitySourceParamDTOs.length; i++){
        	identitySourceParam = new IdentitySourceParameter();
        	identitySourceParam.setIdentitySourceGuid(identitySourceParamDTOs[i].getIdentitySourceGuid());
        	identitySourceParam.setIdentitySourceName(identitySourceParamDTOs[i].getIdentitySourceName());
        	identitySourceParams[i] = identitySourceParam;
        }
        identitySourceChoiceParam.setParameters(identitySourceParams);
        identitySourceChoiceParam.setSelectedIndex(cmdDTO.getSelectedIndex());
        return identitySourceChoiceParam;
    }
    
    private MethodUnitParameter convertToMethodUnitBizParam(
        MethodUnitParameterDTO cmdDTO)
    {
        MethodUnitParameter retParam = new MethodUnitParameter();
        retParam.setPromptKey(cmdDTO.getPromptKey());
        retParam.setAuthenticationMethodId(cmdDTO.getAuthenticationMethodId());
        // Both arrays recurse through convertToBizParameter, so a unit can hold any supported
        // parameter, including object and extension types.
        retParam.setParameters(convertToBizParamArr(cmdDTO.getParameters()));
        retParam.setHiddenParameters(convertToBizParamArr(cmdDTO.getHiddenParameters()));
        return retParam;
    }

    private Parameter[] convertToBizParamArr(AbstractParameterDTO[] cmdParamArr)
    {
        // A null array becomes an empty one, so the business unit never gets null parameter
        // arrays; for example, a null hidden array gives Parameter[0].
        if (cmdParamArr == null)
        {
            return new Parameter[0];
        }
        else
        {
            Parameter[] parameters = new Parameter[cmdParamArr.length];
            for (int ii = 0; ii < cmdParamArr.length; ii++)
            {
                parameters[ii] = convertToBizParameter(cmdParamArr[ii]);
            }
            return parameters;
        }
    }

    private MethodUnitParameterDTO convertToMethodUnitCmdDTO(
        MethodUnitParameter bizParam) {
        MethodUnitParameterDTO retDTO = new MethodUnitParameterDTO();
        retDTO.setPromptKey(bizParam.getPromptKey());
        retDTO.setAuthenticationMethodId(bizParam.getAuthenticationMethodId());
        // Nested arrays go through convertToCmdDTO, so help objects on a unit's own parameters are
        // converted even though the unit's help object is not.
        retDTO.setParameters(convertToCmdParamDTOArr(bizParam.getParameters()));
        retDTO.setHiddenParameters(convertToCmdParamDTOArr(bizParam.getHiddenParameters()));
        return retDTO;
    }

    private AbstractParameterDTO[] convertToCmdParamDTOArr(Parameter[] bizParamArr)
    {
        // A null business array becomes an empty DTO array, mirroring convertToBizParamArr.
        if (bizParamArr == null)
        {
            return new AbstractParameterDTO[0];
        }
        else
        {
            AbstractParameterDTO[] parameters = new AbstractParameterDTO[bizParamArr.length];
            for (int ii = 0; ii < bizParamArr.length; ii++)
            {
                parameters[ii] = convertToCmdDTO(bizParamArr[ii]);
            }
            return parameters;
        }
    }

    private UserPinParameter convertToUserPinBizParam(
        UserPinParameterDTO cmdDTO)
    {
        UserPinParameter retParam = new UserPinParameter();
        retParam.setPromptKey(cmdDTO.getPromptKey());

        // Requires a non-null parameters array; each entry recurses through the dispatcher, so
        // entries may be of any supported type.
        Parameter[] parameters = new Parameter[cmdDTO.getParameters().length];
        for (int ii = 0; ii < cmdDTO.getParameters().length; ii++)
        {
            parameters[ii] =
            	convertToBizParameter(cmdDTO.getParameters()[ii]);
        }
        retParam.setParameters(parameters);
        return retParam;
    }
    
    private UserPinParameterDTO convertToUserPinCmdDTO(
        UserPinParameter bizParam)
    {
        UserPinParameterDTO retDTO = new UserPinParameterDTO();
        retDTO.setPromptKey(bizParam.getPromptKey());

        // Entries use convertToCmdDTO, so any help object on a nested parameter is converted
        // through policyConverter.
        AbstractParameterDTO[] parameters = new AbstractParameterDTO[bizParam.getParameters().length];
        for (int ii = 0; ii < bizParam.getParameters().length; ii++)
        {
            parameters[ii] =
            	convertToCmdDTO(bizParam.getParameters()[ii]);
        }
        retDTO.setParameters(parameters);
        return retDTO;
    }
    
    private PinChoiceParameterDTO convertToPinChoiceCmdDTO(
        PinChoiceParameter bizParam)
    {
        PinChoiceParameterDTO retDTO = new PinChoiceParameterDTO();
        retDTO.setPromptKey(bizParam.getPromptKey());

        // Entries may be any dispatchable parameter; the selected index below is copied without a
        // range check.
        AbstractParameterDTO[] units = new AbstractParameterDTO[bizParam.getParameters().length];
        for (int ii = 0; ii < bizParam.getParameters().length; ii++)
        {
            units[ii] =
            	convertToCmdDTO(bizParam.getParameters()[ii]);
        }
        retDTO.setParameters(units);
        retDTO.setSelectedIndex(bizParam.getSelectedIndex());
        return retDTO;

    }
    
    private PinChoiceParameter convertToPinChoiceBizParam(
        PinChoiceParameterDTO cmdDTO)
    {
        PinChoiceParameter retParam = new PinChoiceParameter();
        retParam.setPromptKey(cmdDTO.getPromptKey());

        Parameter[] units = new Parameter[cmdDTO.getParameters().length];
        for (int ii = 0; ii < cmdDTO.getParameters().length; ii++)
        {
            // Each entry recurses through the full dispatcher, mirroring convertToPinChoiceCmdDTO.
            units[ii] = convertToBizParameter(cmdDTO.getParameters()[ii]);
        }
        retParam.setParameters(units);
        retParam.setSelectedIndex(cmdDTO.getSelectedIndex());
        return retParam;
    }

    public void setPolicyConverter(
        PolicyConverter policyConverter)
    {
        // Must be set before convertToCmdDTO meets a parameter with a help object, or
        // policyConverter is still null there.
        this.policyConverter = policyConverter;
    }
}
