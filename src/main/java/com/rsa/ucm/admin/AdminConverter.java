/*
 * Converts between the admin-facing DTOs of com.rsa.ucm.admin.data and the internal business
 * objects for self-service operations, groups, identity sources, security domains, attribute
 * definitions, shipping address configurations, workflows with their processes, and realm/console
 * preferences. Each single-object converter returns null for null input and copies fields one by
 * one. Most array overloads allocate an array of the same length and delegate each element to the
 * matching single overload, so a null element stays null at its index; the two preference
 * converters build lists instead. Inbound converters turn string IDs into internal IDs through
 * GUID.parse or GUID.parse2 and can throw, while outbound ones wrap internal IDs in IMSGUID and
 * take the typed form. All methods are static with no shared state, so calls need no particular
 * order.
 */
package com.rsa.ucm.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.admin.data.ShippingAddressConfigurationDTO;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import com.rsa.ucm.admin.data.WorkflowDTO;
import com.rsa.ucm.admin.data.WorkflowProcessDTO;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.admin.data.ShippingAddressConfiguration;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.UCMGuidUtil;
import com.rsa.ucm.internal.workflow.data.Workflow;
import com.rsa.ucm.internal.workflow.data.WorkflowProcess;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static overloads of convert plus two workflow-to-process-definition helpers; the
 * overload chosen depends on the argument's static type, so passing a literal null needs a cast.
 */
public final class AdminConverter
{

    /**
     * Business-to-DTO conversion of a self-service operation; the business workflows feed two
     * outputs, so both arrays have the same length and order.
     */
    public static SelfServiceOperationDTO convert( SelfServiceOperation bizDTO )
    {
        if( bizDTO == null )
            return null;

        SelfServiceOperationDTO out = new SelfServiceOperationDTO();

        out.setSelfServiceOperationID( bizDTO.getSelfServiceOperationID() );
        out.setSelfServiceOperationName( bizDTO.getSelfServiceOperationName() );
        out.setAvailableStatus( bizDTO.isAvailableStatus() );
        out.setEmailTemplateId( bizDTO.getEmailTemplateId() );
        // The workflows become WorkflowDTOs through convert(Workflow[]), which also converts each
        // workflow's nested processes.
        out.setWorkflows( convert( bizDTO.getWorkflows() ) );
        // The same workflows are projected a second time as ProcessDefinitionDTOs; a null workflow
        // gives null at that index in both arrays.
        out.setProcessDefinitionDTO( convertWorkflowsToProcessDefinitions( bizDTO.getWorkflows() ) );
        out.setPolicyId( bizDTO.getPolicyId() );
        out.setSecurityDomainID( bizDTO.getSecurityDomainID() );
        return out;
    }

    /**
     * Index-preserving: for an input of length 3 whose second entry is null, the result has length
     * 3 with null at index 1.
     */
    public static SelfServiceOperationDTO[] convert( SelfServiceOperation[] bizDTOs )
    {
        if( bizDTOs == null )
            return null;

        SelfServiceOperationDTO[] out = new SelfServiceOperationDTO[bizDTOs.length];
        for( int i = 0; i < bizDTOs.length; i++ )
        {
            out[i] = convert( bizDTOs[i] );
        }
        return out;
    }

    /**
     * DTO-to-business conversion of a self-service operation; only the WorkflowDTO array reaches
     * the result, so the DTO's process definition array is not carried into the business object.
     */
    public static SelfServiceOperation convert( SelfServiceOperationDTO cmdDTO )
    {
        if( cmdDTO == null )
            return null;

        SelfServiceOperation out = new SelfServiceOperation();

        out.setSelfServiceOperationID( cmdDTO.getSelfServiceOperationID() );
        out.setSelfServiceOperationName( cmdDTO.getSelfServiceOperationName() );
        out.setAvailableStatus( cmdDTO.isAvailableStatus() );
        out.setEmailTemplateId( cmdDTO.getEmailTemplateId() );
        if( cmdDTO.getWorkflows() == null && cmdDTO.getProcessDefinitionDTO() != null )
        {
            cmdDTO.setProcessDefinitionDTO( cmdDTO.getProcessDefinitionDTO() );
        }
        // Resolves to convert(WorkflowDTO[]), which returns null when the DTO has no workflows, so
        // the business object then holds null workflows.
        out.setWorkflows( convert( cmdDTO.getWorkflows() ) );
        out.setPolicyId( cmdDTO.getPolicyId() );
        out.setSecurityDomainID( cmdDTO.getSecurityDomainID() );

        return out;
    }
    
    /**
     * Each WorkflowDTO goes through convert(WorkflowDTO), which also converts its nested processes
     * and security domain.
     */
    public static Workflow[] convert( WorkflowDTO[] workflows )
    {
        if( workflows == null )
            return null;

        Workflow[] bizFlows = new Workflow[workflows.length];
        for( int i = 0; i < workflows.length; i++ )
        {
            bizFlows[i] = convert( workflows[i] );
        }
        return bizFlows;
    }


    /**
     * Delegates each element to the single-object inbound converter; length and null positions
     * match the input.
     */
    public static SelfServiceOperation[] convert( SelfServiceOperationDTO[] cmdDTOs )
    {
        if( cmdDTOs == null )
            return null;

        SelfServiceOperation[] out = new SelfServiceOperation[cmdDTOs.length];
        for( int i = 0; i < cmdDTOs.length; i++ )
        {
            out[i] = convert( cmdDTOs[i] );
        }
        return out;
    }


    /**
     * Business-to-DTO group conversion; the group, security domain and identity source IDs are
     * each wrapped in IMSGUID and exposed in typed form.
     */
    public static UCMGroupDTO convert( UCMGroup bizDTO )
    {
        if( bizDTO == null )
            return null;

        UCMGroupDTO out = new UCMGroupDTO();

        out.setGroupID( ( new IMSGUID( bizDTO.getGroupID() ) )
                .getTypedGuid() );
        out.setGroupFriendlyName( bizDTO.getGroupFriendlyName() );
        out.setActiveStatus( bizDTO.getActiveStatus() );
        out.setDefaultGroup( bizDTO.getDefaultGroup() );
        out.setGroupName( bizDTO.getGroupName() );
        out.setNotes( bizDTO.getNotes() );
        out.setSecurityDomainID( ( new IMSGUID( bizDTO.getSecurityDomainID() ) )
                .getTypedGuid() );
        out.setIdentitySourceID( ( new IMSGUID( bizDTO.getIdentitySourceID() ) )
                .getTypedGuid() );
        out.setOperation( bizDTO.getOperation() );
        return out;
    }


    /**
     * Length and null positions of the result match the input.
     */
    public static UCMGroupDTO[] convert( UCMGroup[] bizDTOs )
    {
        if( bizDTOs == null )
            return null;

        UCMGroupDTO[] out = new UCMGroupDTO[bizDTOs.length];
        for( int i = 0; i < bizDTOs.length; i++ )
        {
            out[i] = convert( bizDTOs[i] );
        }
        return out;
    }


    /**
     * DTO-to-business group conversion; typed string IDs are parsed with GUID.parse2 and reduced
     * to their internal ID with getId().
     */
    public static UCMGroup convert( UCMGroupDTO cmdDTO )
            throws GUID.UnknownGUIDTypeException, InvalidArgumentException
    {
        if( cmdDTO == null )
            return null;

        UCMGroup out = new UCMGroup();

        // The group ID is parsed before the domain and source checks below, so a parse failure
        // here surfaces before any missing-reference error.
        out.setGroupID( GUID.parse2( cmdDTO.getGroupID() ).getId() );
        out.setGroupFriendlyName( cmdDTO.getGroupFriendlyName() );
        out.setActiveStatus( cmdDTO.getActiveStatus() );
        // Group name and notes, which the outbound converter copies, are not set on the business
        // object here.
        out.setDefaultGroup( cmdDTO.getDefaultGroup() );

        // A null or empty security domain is rejected with code INVALID_ARGUMENT before parse2
        // sees it.
        if( cmdDTO.getSecurityDomainID() == null
                || cmdDTO.getSecurityDomainID().equals( "" ) )
        {
            throw new InvalidArgumentException(
                    "Security Domain cannot be null.", "INVALID_ARGUMENT" );
        }
        out.setSecurityDomainID( GUID.parse2( cmdDTO.getSecurityDomainID() )
                .getId() );

        // The identity source gets the same null-or-empty check; a whitespace-only value passes
        // this check and goes to parse2.
        if( cmdDTO.getIdentitySourceID() == null
                || cmdDTO.getIdentitySourceID().equals( "" ) )
        {
            throw new InvalidArgumentException(
                    "Identity Source cannot be null.", "INVALID_ARGUMENT" );
        }
        out.setIdentitySourceID( GUID.parse2( cmdDTO.getIdentitySourceID() )
                .getId() );
        out.setOperation( cmdDTO.getOperation() );

        return out;
    }


    /**
     * An exception from any element ends the loop and propagates, so no partially filled array is
     * returned.
     */
    public static UCMGroup[] convert( UCMGroupDTO[] cmdDTOs )
            throws GUID.UnknownGUIDTypeException, InvalidArgumentException
    {
        if( cmdDTOs == null )
            return null;

        UCMGroup[] out = new UCMGroup[cmdDTOs.length];
        for( int i = 0; i < cmdDTOs.length; i++ )
        {
            out[i] = convert( cmdDTOs[i] );
        }
        return out;
    }


    /**
     * Business-to-DTO identity source conversion; only the ID is transformed, through IMSGUID's
     * typed form, and the other fields are copied as they are.
     */
    public static UCMIdentitySourceDTO convert( UCMIdentitySource bizDTO )
    {
        if( bizDTO == null )
            return null;

        UCMIdentitySourceDTO out = new UCMIdentitySourceDTO();

        out.setIdentitySourceFriendlyName( bizDTO
                .getIdentitySourceFriendlyName() );
        out.setIdentitySourceID( ( new IMSGUID( bizDTO.getIdentitySourceID() ) )
                .getTypedGuid() );
        out.setIdentitySourceName( bizDTO.getIdentitySourceName() );
        out.setActiveStatus( bizDTO.getActiveStatus() );
        out.setNotes( bizDTO.getNotes() );
        out.setReadOnly( bizDTO.isReadOnly() );
        return out;
    }


    public static UCMIdentitySourceDTO[] convert( UCMIdentitySource[] bizDTOs )
    {
        if( bizDTOs == null )
            return null;

        UCMIdentitySourceDTO[] out = new UCMIdentitySourceDTO[bizDTOs.length];
        for( int i = 0; i < bizDTOs.length; i++ )
        {
            out[i] = convert( bizDTOs[i] );
        }
        return out;
    }


    /**
     * DTO-to-business identity source conversion; unlike the group converter, the ID is parsed
     * with no prior null or empty check.
     */
    public static UCMIdentitySource convert( UCMIdentitySourceDTO cmdDTO )
            throws GUID.UnknownGUIDTypeException
    {
        if( cmdDTO == null )
            return null;

        UCMIdentitySource out = new UCMIdentitySource();

        out.setIdentitySourceFriendlyName( cmdDTO
                .getIdentitySourceFriendlyName() );
        out.setIdentitySourceID( GUID.parse2( cmdDTO.getIdentitySourceID() )
                .getId() );
        out.setIdentitySourceName( cmdDTO.getIdentitySourceName() );
        out.setActiveStatus( cmdDTO.getActiveStatus() );
        out.setNotes( cmdDTO.getNotes() );
        out.setReadOnly( cmdDTO.isReadOnly() );

        return out;
    }


    /**
     * Stops at the first element whose ID fails to parse and propagates that exception.
     */
    public static UCMIdentitySource[] convert( UCMIdentitySourceDTO[] cmdDTOs )
            throws GUID.UnknownGUIDTypeException
    {
        if( cmdDTOs == null )
            return null;

        UCMIdentitySource[] out = new UCMIdentitySource[cmdDTOs.length];
        for( int i = 0; i < cmdDTOs.length; i++ )
        {
            out[i] = convert( cmdDTOs[i] );
        }
        return out;
    }


    /**
     * Business-to-DTO security domain conversion; both the domain ID and the realm ID are wrapped
     * in IMSGUID and exposed in typed form.
     */
    public static UCMSecurityDomainDTO convert( UCMSecurityDomain bizDTO )
    {
        if( bizDTO == null )
            return null;

        UCMSecurityDomainDTO out = new UCMSecurityDomainDTO();

        out.setSecurityDomainFriendlyName( bizDTO
                .getSecurityDomainFriendlyName() );
        out.setSecurityDomainID( ( new IMSGUID( bizDTO.getSecurityDomainID() ) )
                .getTypedGuid() );
        out.setActiveStatus( bizDTO.getActiveStatus() );
        out.setNotes( bizDTO.getNotes() );
        out.setSecurityDomainName( bizDTO.getSecurityDomainName() );
        out.setRealmID( ( new IMSGUID( bizDTO.getRealmID() ) ).getTypedGuid() );
        return out;
    }


    /**
     * DTO-to-business security domain conversion; the domain ID is parsed unchecked, while the
     * realm ID must be non-null and non-empty.
     */
    public static UCMSecurityDomain convert( UCMSecurityDomainDTO cmdDTO )
            throws GUID.UnknownGUIDTypeException, InvalidArgumentException
    {
        if( cmdDTO == null )
            return null;

        UCMSecurityDomain out = new UCMSecurityDomain();

        out.setSecurityDomainFriendlyName( cmdDTO
                .getSecurityDomainFriendlyName() );
        out.setSecurityDomainID( GUID.parse2( cmdDTO.getSecurityDomainID() )
                .getId() );
        out.setActiveStatus( cmdDTO.getActiveStatus() );
        out.setNotes( cmdDTO.getNotes() );
        out.setSecurityDomainName( cmdDTO.getSecurityDomainName() );
        // This check runs after the other fields are set, but the throw discards the partially
        // built object, so callers never see it.
        if( cmdDTO.getRealmID() == null || cmdDTO.getRealmID().equals( "" ) )
        {
            throw new InvalidArgumentException( "Realm ID cannot be null.",
                    "INVALID_ARGUMENT" );
        }
        out.setRealmID( GUID.parse2( cmdDTO.getRealmID() ).getId() );
        return out;
    }


    /**
     * Any element's parse or validation failure aborts the whole conversion.
     */
    public static UCMSecurityDomain[] convert( UCMSecurityDomainDTO[] cmdDTOs )
            throws GUID.UnknownGUIDTypeException, InvalidArgumentException
    {
        if( cmdDTOs == null )
            return null;

        UCMSecurityDomain[] out = new UCMSecurityDomain[cmdDTOs.length];
        for( int i = 0; i < cmdDTOs.length; i++ )
        {
            out[i] = convert( cmdDTOs[i] );
        }
        return out;
    }


    /**
     * DTO-to-business attribute definition conversion; IDs are parsed with GUID.parse rather than
     * parse2, and a missing identity source is reported as DataNotFoundException.
     */
    public static UCMAttributeDefinition convert(
            UCMAttributeDefinitionDTO cmdDTO )
            throws GUID.UnknownGUIDTypeException, DataNotFoundException
    {
        if( cmdDTO == null )
            return null;

        UCMAttributeDefinition out = new UCMAttributeDefinition();

        out.setAttributeDataType( cmdDTO.getAttributeDataType() );
        out.setAttributeID( GUID.parse( cmdDTO.getAttributeID() ).getId() );
        out.setAttributeName( cmdDTO.getAttributeName() );
        out.setCoreOrExtAttribute( cmdDTO.isCoreOrExtAttribute() );
        out.setIntrinsic( cmdDTO.isIntrinsic() );
        out.setDescription( cmdDTO.getDescription() );
        // GUID.parse can return a null GUID here, which is the case rejected below.
        GUID tempID = GUID.parse( cmdDTO.getIdentitySourceID() );
        if( tempID != null )
        {
            out.setIdentitySourceID( tempID.getId() );
        }
        else
        {
            // The attribute ID is appended with no separator, so an attribute ID "a1" gives a
            // message ending in "Attributesa1"; the code is DATA_NOT_FOUND.
            throw new DataNotFoundException(
                    "Identity Source ID missing while updating the Attributes"
                            + cmdDTO.getAttributeID(), "DATA_NOT_FOUND" );
        }
        out.setLabel( cmdDTO.getLabel() );
        out.setLastUpdatedBy( cmdDTO.getLastUpdatedBy() );
        out.setLastUpdatedOn( cmdDTO.getLastUpdatedOn() );
        out.setMakeFieldTypeID( cmdDTO.getMakeFieldTypeID() );
        out.setMakeFieldTypeValue( cmdDTO.getMakeFieldTypeValue() );
        out.setUpdateFieldTypeID( cmdDTO.getUpdateFieldTypeID() );
        out.setUpdateFieldTypeValue( cmdDTO.getUpdateFieldTypeValue() );
        out.setMultiValue( cmdDTO.isMultiValue() );
        out.setPickList( cmdDTO.getPickList() );
        out.setIncludeShipping( cmdDTO.getIncludeShipping() );

        return out;
    }


    /**
     * Propagates the first parse or not-found failure from any element.
     */
    public static UCMAttributeDefinition[] convert(
            UCMAttributeDefinitionDTO[] cmdDTOs )
            throws GUID.UnknownGUIDTypeException, DataNotFoundException
    {
        if( cmdDTOs == null )
            return null;

        UCMAttributeDefinition[] out = new UCMAttributeDefinition[cmdDTOs.length];
        for( int i = 0; i < cmdDTOs.length; i++ )
        {
            out[i] = convert( cmdDTOs[i] );
        }
        return out;
    }


    /**
     * Business-to-DTO attribute definition conversion; the attribute ID and identity source ID are
     * both wrapped in IMSGUID and exposed in typed form.
     */
    public static UCMAttributeDefinitionDTO convert(
            UCMAttributeDefinition bizDTO )
    {
        if( bizDTO == null )
            return null;

        UCMAttributeDefinitionDTO out = new UCMAttributeDefinitionDTO();

        out.setAttributeDataType( bizDTO.getAttributeDataType() );
        out.setAttributeID( ( new IMSGUID( bizDTO.getAttributeID() ) )
                .getTypedGuid() );
        out.setAttributeName( bizDTO.getAttributeName() );
        out.setCoreOrExtAttribute( bizDTO.isCoreOrExtAttribute() );
        out.setIntrinsic( bizDTO.isIntrinsic() );
        out.setDescription( bizDTO.getDescription() );
        // The IMSGUID is always constructed, so the branch below always sets the identity source
        // ID.
        IMSGUID tempID = new IMSGUID( bizDTO.getIdentitySourceID() );
        if( tempID != null )
        {
            out.setIdentitySourceID( tempID.getTypedGuid() );
        }
        out.setLabel( bizDTO.getLabel() );
        out.setLastUpdatedBy( bizDTO.getLastUpdatedBy() );
        out.setLastUpdatedOn( bizDTO.getLastUpdatedOn() );
        out.setMakeFieldTypeID( bizDTO.getMakeFieldTypeID() );
        out.setMakeFieldTypeValue( bizDTO.getMakeFieldTypeValue() );
        out.setUpdateFieldTypeID( bizDTO.getUpdateFieldTypeID() );
        out.setUpdateFieldTypeValue( bizDTO.getUpdateFieldTypeValue() );
        out.setMultiValue( bizDTO.isMultiValue() );
        out.setPickList( bizDTO.getPickList() );
        out.setIncludeShipping( bizDTO.getIncludeShipping() );

        return out;
    }


    /**
     * Length and null positions of the result match the input.
     */
    public static UCMAttributeDefinitionDTO[] convert(
            UCMAttributeDefinition[] bizDTOs )
    {
        if( bizDTOs == null )
            return null;

        UCMAttributeDefinitionDTO[] out = new UCMAttributeDefinitionDTO[bizDTOs.length];
        for( int i = 0; i < bizDTOs.length; i++ )
        {
            out[i] = convert( bizDTOs[i] );
        }
        return out;
    }


    /**
     * DTO-to-business shipping address configuration conversion; the configuration's own id is
     * copied unparsed, and only the identity attribute ID is parsed.
     */
    public static ShippingAddressConfiguration convert(
            ShippingAddressConfigurationDTO cmdDTO )
            throws GUID.UnknownGUIDTypeException, DataNotFoundException
    {
        if( cmdDTO == null )
            return null;

        ShippingAddressConfiguration out = new ShippingAddressConfiguration();

        out.setId( cmdDTO.getId() );

        out.setMakeFieldTypeId( cmdDTO.getMakeFieldTypeId() );
        out.setMakeFieldTypeValue( cmdDTO.getMakeFieldTypeValue() );
        out.setName( cmdDTO.getName() );

        // trimToNull maps null, "" and whitespace-only strings to null, so " x " is parsed as "x"
        // and "   " leaves the attribute ID unset instead of reaching the parser.
        String attrId = StringUtils.trimToNull( cmdDTO
                .getIdentityAttributeId() );
        if( attrId != null )
            out.setIdentityAttributeId( GUID.parse( attrId ).getId() );

        out.setIdentityAttributeName( cmdDTO.getIdentityAttributeName() );

        return out;
    }


    /**
     * The first element whose attribute ID fails to parse aborts the whole array.
     */
    public static ShippingAddressConfiguration[] convert(
            ShippingAddressConfigurationDTO[] cmdDTOs )
            throws GUID.UnknownGUIDTypeException, DataNotFoundException
    {
        if( cmdDTOs == null )
            return null;

        ShippingAddressConfiguration[] out = new ShippingAddressConfiguration[cmdDTOs.length];
        for( int i = 0; i < cmdDTOs.length; i++ )
        {
            out[i] = convert( cmdDTOs[i] );
        }
        return out;
    }


    /**
     * Business-to-DTO shipping address configuration conversion; the identity attribute ID is
     * wrapped only when non-null, with no trimming, so a null business ID leaves the DTO field
     * unset.
     */
    public static ShippingAddressConfigurationDTO convert(
            ShippingAddressConfiguration bizDTO )
    {
        if( bizDTO == null )
            return null;

        ShippingAddressConfigurationDTO out = new ShippingAddressConfigurationDTO();

        out.setId( bizDTO.getId() );

        out.setMakeFieldTypeId( bizDTO.getMakeFieldTypeId() );
        out.setMakeFieldTypeValue( bizDTO.getMakeFieldTypeValue() );
        out.setName( bizDTO.getName() );

        String attrId = bizDTO.getIdentityAttributeId();
        if( attrId != null )
            out.setIdentityAttributeId( ( new IMSGUID( attrId ) )
                    .getTypedGuid() );

        out.setIdentityAttributeName( bizDTO.getIdentityAttributeName() );

        return out;
    }


    /**
     * Length and null positions of the result match the input.
     */
    public static ShippingAddressConfigurationDTO[] convert(
            ShippingAddressConfiguration[] bizDTOs )
    {
        if( bizDTOs == null )
            return null;

        ShippingAddressConfigurationDTO[] out = new ShippingAddressConfigurationDTO[bizDTOs.length];
        for( int i = 0; i < bizDTOs.length; i++ )
        {
            out[i] = convert( bizDTOs[i] );
        }
        return out;
    }
    
    /**
     * Projects a workflow onto a process definition using only its ID, name, enabled flag and
     * approval and distribution counts; processes and security domain are not carried over.
     */
    public static ProcessDefinitionDTO convertWorkflowToProcessDefinition( Workflow bizDTO )
    {
        if( bizDTO == null )
            return null;

        ProcessDefinitionDTO out = new ProcessDefinitionDTO();
        out.setProcessDefinitionID( bizDTO.getWorkflowId() );
        out.setProcessDefinitionName( bizDTO.getWorkflowName() );
        out.setEnabled( bizDTO.isEnabled() );
        out.setNumApprovals( bizDTO.getNumApprovals() );
        out.setNumDistributions( bizDTO.getNumDistributions() );
        return out;
    }
    
    /**
     * Each workflow goes through convert(Workflow), so nested processes are converted too.
     */
    public static WorkflowDTO[] convert(
            Workflow[] bizFlows ){
        if( bizFlows == null )
            return null;

        WorkflowDTO[] workflows = new WorkflowDTO[bizFlows.length];
        for( int i = 0; i < bizFlows.length; i++ )
        {
            workflows[i] = convert( bizFlows[i] );
        }
        return workflows;
    }
    /**
     * Business-to-DTO workflow conversion; nested processes are converted through
     * convert(WorkflowProcess[]).
     */
    public static WorkflowDTO convert(
            Workflow flow ){
        if(flow == null)
            return null;
        WorkflowDTO workflow = new WorkflowDTO();
        workflow.setEnabled(flow.isEnabled());
        workflow.setNumApprovals(flow.getNumApprovals());
        workflow.setNumDistributions(flow.getNumDistributions());
               
         workflow.setWorkflowProcesses(convert(flow.getWorkflowProcesses()));
         
         workflow.setWorkflowId(flow.getWorkflowId());
         workflow.setWorkflowName(flow.getWorkflowName());
         // The security domain is copied unchanged on the way out, whereas the inbound converter
         // passes it through UCMGuidUtil.guidToTypedGuid.
         workflow.setSecurityDomain(flow.getSecurityDomain());
        return workflow;
    
    }
    
    /**
     * DTO-to-business workflow conversion, the inverse of the converter above apart from the
     * security domain handling.
     */
    public static Workflow convert(WorkflowDTO workflowDTO){
        if(workflowDTO == null)
            return null;
        Workflow workflow = new Workflow();
        workflow.setEnabled(workflowDTO.isEnabled());
        workflow.setNumApprovals(workflowDTO.getNumApprovals());
        workflow.setNumDistributions(workflowDTO.getNumDistributions());
               
         // Resolves to convert(WorkflowProcessDTO[]), which keeps null entries at their indexes
         // and returns null for a null array.
         workflow.setWorkflowProcesses(convert(workflowDTO.getWorkflowProcesses()));
         workflow.setWorkflowId(workflowDTO.getWorkflowId());
         workflow.setWorkflowName(workflowDTO.getWorkflowName());
         
         workflow.setSecurityDomain( UCMGuidUtil.guidToTypedGuid(workflowDTO.getSecurityDomain()));
        return workflow;
    }
    
    
    
 

    /**
     * The loop bound is the output length, which equals the input length, so every input element
     * is visited.
     */
    public static WorkflowProcessDTO[] convert( WorkflowProcess[] workflowProcesses ) 
    {
        if (workflowProcesses == null)
            return null;
        
        WorkflowProcessDTO[] cmdProcesses = new WorkflowProcessDTO[workflowProcesses.length];
        for (int i = 0; i < cmdProcesses.length; i++)
        {
            cmdProcesses[i] = convert(workflowProcesses[i]);
        }
        return cmdProcesses;
    }
    /**
     * Copies all five process fields unchanged; no IDs are parsed or wrapped.
     */
    public static WorkflowProcessDTO convert( WorkflowProcess workflowProcess ) 
    {
        if (workflowProcess == null)
            return null;
        
        WorkflowProcessDTO workflowProcessDTO = new WorkflowProcessDTO();
        workflowProcessDTO.setProcessId (workflowProcess.getProcessId() );
        workflowProcessDTO.setProcessOrder (workflowProcess.getProcessOrder() );
        workflowProcessDTO.setId (workflowProcess.getId() );
        workflowProcessDTO.setWorkflowId (workflowProcess.getWorkflowId() );
        workflowProcessDTO.setWorkflowStep (workflowProcess.getWorkflowStep() );
        return workflowProcessDTO;
    }

    
    /**
     * Builds a WorkflowDTO from a process definition with only ID, name, enabled flag and the two
     * counts, so the result has no processes and no security domain.
     */
    public static WorkflowDTO convert(
            ProcessDefinitionDTO cmdDTO ){
        if( cmdDTO == null )
            return null;

        WorkflowDTO out = new WorkflowDTO();
        
        out.setWorkflowId(cmdDTO.getProcessDefinitionID());
        out.setWorkflowName(cmdDTO.getProcessDefinitionName());
        if( cmdDTO.getAvailableStatus() != null ){
            cmdDTO.setAvailableStatus(cmdDTO.getAvailableStatus());
        }
        out.setEnabled(cmdDTO.isEnabled());
        out.setNumApprovals(cmdDTO.getNumApprovals());
        out.setNumDistributions(cmdDTO.getNumDistributions());
        return out;
    
    }
    
    /**
     * Index-preserving like the other array converters; a null entry yields a null WorkflowProcess
     * at the same index.
     */
    public static WorkflowProcess[] convert( WorkflowProcessDTO[] workflowProcesses ) 
    {
        if (workflowProcesses == null)
            return null;
        
        WorkflowProcess[] bizActions = new WorkflowProcess[workflowProcesses.length];
        for (int i = 0; i < bizActions.length; i++)
        {
            bizActions[i] = convert(workflowProcesses[i]);
        }
        return bizActions;
    }

    /**
     * Inverse of convert(WorkflowProcess); the same five fields are copied with no ID conversion.
     */
    public static WorkflowProcess convert( WorkflowProcessDTO workflowProcessDTO ) 
    {
        if (workflowProcessDTO == null)
            return null;
        
        WorkflowProcess workflowProcesses = new WorkflowProcess();
        workflowProcesses.setProcessId (workflowProcessDTO.getProcessId() );
        workflowProcesses.setProcessOrder (workflowProcessDTO.getProcessOrder() );
        workflowProcesses.setId (workflowProcessDTO.getId() );
        workflowProcesses.setWorkflowStep(workflowProcessDTO.getWorkflowStep());
        workflowProcesses.setWorkflowId (workflowProcessDTO.getWorkflowId() );
        return workflowProcesses;
    }
   	
    /**
     * Parallel to convert(Workflow[]), so for the same input both arrays line up index by index,
     * which the self-service operation converter relies on.
     */
    public static ProcessDefinitionDTO[] convertWorkflowsToProcessDefinitions( Workflow[] bizDTOs )
    {
        if( bizDTOs == null )
            return null;

        ProcessDefinitionDTO[] out = new ProcessDefinitionDTO[bizDTOs.length];
        for( int i = 0; i < bizDTOs.length; i++ )
        {
            out[i] = convertWorkflowToProcessDefinition( bizDTOs[i] );
        }
        return out;
    }
    
    /**
     * Unlike the other array converters, null entries are skipped, so the result can be shorter:
     * an input of three with a null in the middle gives an array of two.
     */
    public static ConsolePreference[] convert( RealmPreferenceDTO[] realmPreferences )
    {
        if( realmPreferences == null )
            return null;
        ArrayList<ConsolePreference> consolePreferences = new ArrayList<ConsolePreference>();
        for( final RealmPreferenceDTO preference : realmPreferences )
        {
            if( preference == null )
                continue;
            final ConsolePreference pref = new ConsolePreference();

            // The preference GUID is wrapped in an IMSGUID object itself, not converted to its
            // typed string.
            pref.setGuid( new IMSGUID( preference.getGuid() ) );
            pref.setName( preference.getName() );
            pref.setValue( preference.getValue() );

            consolePreferences.add( pref );
        }
        // toArray with a zero-length array returns a new array sized to the list.
        return consolePreferences.toArray( new ConsolePreference[0] );
    }


    /**
     * Reverse of the converter above; each IMSGUID is reduced to its ID string through getId(),
     * and entries are not filtered, so the output keeps the input's length and order.
     */
    public static RealmPreferenceDTO[] convert(
            ConsolePreference[] consolePreferences )
    {
        if( consolePreferences == null )
            return null;
        ArrayList<RealmPreferenceDTO> realmPreferences = new ArrayList<RealmPreferenceDTO>();
        for( final ConsolePreference preference : consolePreferences )
        {
            final RealmPreferenceDTO pref = new RealmPreferenceDTO();
            pref.setGuid( preference.getGuid().getId() );
            pref.setName( preference.getName() );
            pref.setValue( preference.getValue() );
            realmPreferences.add( pref );
        }
        return realmPreferences.toArray( new RealmPreferenceDTO[0] );
    }
}
