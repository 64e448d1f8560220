/*
 * Works out, for each security domain in scope, which attributes of an identity source's
 * principals or groups the Authorization bean lets be read and updated, and labels each
 * READ:UPDATE, READ or NONE. The caller sets resourceType (PRINCIPAL or GROUP),
 * identitySourceGuid, securityDomainGuid and optionally includeSubDomains, then calls execute.
 * performExecute fetches the attribute definitions once, then for each domain asks Authorization
 * to filter the attribute GUIDs for UPDATE and for READ and merges the two answers. The result is
 * nested: restrictions holds one pair per domain, whose value is an array of attribute pairs.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class GetDomainAttributeRestrictionCommand extends TargetableCommand
{

    public static final String READ_WRITE = "READ:UPDATE";
    public static final String READ_ONLY = "READ";
    public static final String NONE = "NONE";
    
    private static final long serialVersionUID = -2064467874926254624L;

    private String resourceType = null;
    private String securityDomainGuid = null;
    private String identitySourceGuid = null;
    /**
     * One entry per domain in scope, named by the domain's typed GUID string, whose value is a
     * NameValuePair array mapping each attribute GUID string to one of the three constants above.
     */
    private NameValuePair[] restrictions = null;
    /**
     * When true the domains come from trustedGetRelations for the given domain; when false only
     * the given domain is evaluated.
     */
    private boolean includeSubDomains = false;
    
    private String[] attributes;
    private String[] domains;
    private byte[][] domainRestrictions;

    protected byte getCmdCategory()
    {
        return 66;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget commandTarget) throws CommandException, SystemException
    {
        super.execute(commandTarget);
    }

    protected void performExecute() throws CommandException, SystemException
    {
        try
        {
            AttributeDefinitionAdministration attributeAdmin = (AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");
            Authorization authorization = (Authorization) ComponentUtils.getBean("Authorization");
            SecurityDomainAdministration domainAdmin = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
            
            // Any other resource type is rejected with an unchecked IllegalArgumentException,
            // which the catch at the end does not translate.
            if (!("PRINCIPAL".equals(resourceType)) && !("GROUP".equals(resourceType)))
            {
                throw new IllegalArgumentException("Invalid Administrative Resource. Only GROUP or PRINCIPAL"
                        + "allowed");
            }
            GUID is = GUID.parse(identitySourceGuid);
            GUID sd = GUID.parse(securityDomainGuid);
            
            // Domains to evaluate; the order in which this collection iterates is also the order
            // of the entries in restrictions.
            Collection<GUID> relations = null;
            if(includeSubDomains == true)
            {
            	relations = domainAdmin.trustedGetRelations(sd);
            }
            else
            {
            	relations = new LinkedList<GUID>();
            	relations.add(sd);
            }
            
            // One ResourceData is reused for every domain and only its security domain changes in
            // the loop, so the domain must be set before each pair of filterAttributes calls.
            ResourceData resource = new ResourceData();
            resource.setAdminResource(resourceType);
            resource.setIdentitySource(is);
            AttributeDefinition[] attrDefinition = attributeAdmin.trustedGetAttributesForIdentitySource(is,
                    resourceType, false, true);
            // attrIds and the string array built from it are used by index together, so position j
            // names the same attribute in both and in every attrRestrictions array.
            GUID[] attrIds = new GUID[attrDefinition.length];
            for (int i = (attrDefinition.length - 1); i >= 0; --i)
            {
                attrIds[i] = attrDefinition[i].getGuid();
            }
            String[]  attributes = GUID.toStringArray(attrIds);
            
            // Sized to the domain count; domainIndex fills each slot once, in iteration order.
            restrictions = new NameValuePair[relations.size()];
            
            int domainIndex = 0;
            for(GUID domain : relations)
            {
	            resource.setSecurityDomain(domain);
	            
	            NameValuePair[] attrRestrictions = new NameValuePair[attributes.length];
	            
	            GUID[] allowWrite = authorization.filterAttributes("UPDATE", resource, attrIds);
	            GUID[] allowRead = authorization.filterAttributes("READ", resource, attrIds);
	            
	            // When both filtered arrays are as long as the full id list, every attribute gets
	            // READ:UPDATE and the per-attribute membership checks are skipped.
	            if (allowWrite.length == attrIds.length && allowRead.length == attrIds.length)
	            {
	                for (int j = 0; j < attributes.length; ++j)
	                {
	                	attrRestrictions[j] = new NameValuePair(attributes[j], READ_WRITE);
	                }
	            }
	            else
	            {
	               	// Otherwise each attribute is classified by membership: in both lists gives
	               	// READ:UPDATE, in the read list only gives READ, and anything else, including
	               	// update without read, gives NONE; for ids A, B and C with UPDATE allowing A
	               	// and READ allowing A and B, the result is A READ:UPDATE, B READ, C NONE.
	               	List<GUID> allowWriteList = Arrays.asList(allowWrite);
	               	List<GUID> allowReadList = Arrays.asList(allowRead);
	                
	                for (int j = 0; j < attributes.length; ++j)
	                {
	                    if (allowWriteList.contains(attrIds[j]) && allowReadList.contains(attrIds[j]))
	                    {
	                    	attrRestrictions[j] = new NameValuePair(attributes[j], READ_WRITE);
	                    }
	                    else if (allowReadList.contains(attrIds[j]))
	                    {
	                    	attrRestrictions[j] = new NameValuePair(attributes[j], READ_ONLY);
	                    }
	                    else
	                    {
	                    	attrRestrictions[j] = new NameValuePair(attributes[j], NONE);
	                    }
	                }
	            }
	            
	            restrictions[domainIndex] = new NameValuePair(domain.getTypedGuid(), attrRestrictions);
	            domainIndex++;
            }
        }
        catch(GUID.UnknownGUIDTypeException ugte)
        {
            // An unparseable identity source or domain GUID is reported under the INVALID_GUID
            // code.
            throw new com.rsa.command.exception.InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
   }

    protected byte getTxOption()
    {
        return 0;
    }
    
    protected void copyResult(TargetableCommand targetableCommand)
    {
        GetDomainAttributeRestrictionCommand results = (GetDomainAttributeRestrictionCommand) targetableCommand;
        // Shares the other instance's array reference.
        restrictions = results.restrictions;
    }

    protected boolean isReadyToCallExecute()
    {
        // Both GUIDs must be non-null and non-blank after trimming, and the type must be exactly
        // PRINCIPAL or GROUP, compared case-sensitively.
        if ( resourceType != null   
        		&&  identitySourceGuid != null 
        		&& identitySourceGuid.trim().length() != 0
        		&& securityDomainGuid != null 
				&& securityDomainGuid.trim().length() != 0 
				&& ("PRINCIPAL".equals(resourceType) 
						|| "GROUP".equals(resourceType)) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void reset()
    {
        resourceType = null;
        identitySourceGuid = null;
        securityDomainGuid = null;
        restrictions = null;
        // The sub-domain flag is cleared too, so a reused command evaluates only the given domain
        // unless the flag is set again.
        includeSubDomains = false;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    @GUIDValidator(allowNull=false)
    public String getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    public NameValuePair[] getRestrictions()
    {
        return restrictions;
    }

    public void setResourceType(String aResource)
    {
        resourceType = aResource;
    }

    public void setSecurityDomainGuid(String aGuid)
    {
        securityDomainGuid = aGuid;
    }
   
    public void setRestrictions(NameValuePair[] aPairsArray)
    {
        restrictions = aPairsArray;
        
    }

    @GUIDValidator(allowNull=false)
    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String aGuid)
    {
        identitySourceGuid = aGuid;
    }
    
    public boolean isIncludeSubDomains()
	{
		return includeSubDomains;
	}

	public void setIncludeSubDomains(boolean includeSubDomains)
	{
		this.includeSubDomains = includeSubDomains;
	}
}
