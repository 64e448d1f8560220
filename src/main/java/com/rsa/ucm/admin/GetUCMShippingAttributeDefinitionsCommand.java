/*
 * Collects the shipping attribute definitions of every identity source in a security domain into
 * one sorted array. Executive parses securityDomainGuid and gets the domain's identity sources
 * from SecurityDomainAdministration. It asks UCMConfiguration for each source's shipping
 * attributes, passing includeCore, and merges them, dropping any definition whose attribute ID was
 * already seen unless includeDuplicates is set. The merged list is sorted with Arrays.sort and
 * written to attributeDefinitions, which copyResult copies from another instance. License failures
 * become UCMLicenseException, a null or unparsable domain GUID becomes InvalidArgumentException,
 * and other exceptions become SystemException.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Gets the shipping attribute definitions of the identity sources of a security domain.
 */
public final class GetUCMShippingAttributeDefinitionsCommand extends
		TargetableCommand {

	private static final long serialVersionUID = -2020319521411235037L;
    /**
     * Output; during execute it also holds each identity source's converted batch, until the
     * merged and sorted array replaces it.
     */
    private UCMAttributeDefinitionDTO[] attributeDefinitions;

    private String securityDomainGuid;
    /**
     * Passed unchanged to getShippingAttributesForIS for every identity source.
     */
    private boolean includeCore = false;
    
    /**
     * When false, a definition is skipped if any earlier definition, from any identity source, has
     * the same attribute ID.
     */
    private boolean includeDuplicates = false;
    

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException,
			CommandException, SystemException, UCMLicenseException {
        Executive.execute(this);
    }
    
    private final static class Executive {

        /**
         * Ensure no instantiation of Executive. Use static execute method.
         */
        protected Executive()
        {
        }

        public static void execute( final GetUCMShippingAttributeDefinitionsCommand cmd) throws InvalidArgumentException, 
        								CommandException, SystemException, UCMLicenseException { 
            
            // Create command args
            try {
                // get the ucm config bean
                UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils
                    .getBean("UCMConfiguration");
            	
            	// A missing domain GUID fails before any lookup, with the REALM_NOT_FOUND code.
            	if (cmd.securityDomainGuid == null )
                {
                    throw new InvalidArgumentException("Realm ID is not set ", 
                            "REALM_NOT_FOUND");
                }
            	else if (cmd.securityDomainGuid != null )
            	{
            		// Each element is cast to GUID in the loop below, so the collection must hold
            		// GUIDs.
            		Collection identGuids = getIdentitySources(cmd.securityDomainGuid);
            		Iterator ite = identGuids.iterator();
            		ArrayList retList = new ArrayList();
            		Map currDefMap = new HashMap();
            		while(ite.hasNext())
            		{
                        // Each call overwrites attributeDefinitions with a single source's batch;
                        // the inner loop copies that batch into retList before the next source
                        // replaces it.
                        cmd.attributeDefinitions= AdminConverter.convert(ucmConfig.getShippingAttributesForIS((GUID)ite.next(),cmd.includeCore));	
            			for(int i=0; i<cmd.attributeDefinitions.length;i++)
            			{
            				// The first definition overall is always added, and the duplicate test
            				// applies only from the second onward. With includeDuplicates false,
            				// source A giving x,y and source B giving y,z yields x,y,z, because
            				// B's y is dropped. With includeDuplicates true the result is x,y,y,z.
            				if(retList.size() == 0)
            				{
            					retList.add(cmd.attributeDefinitions[i]);
            					currDefMap.put(cmd.attributeDefinitions[i].getAttributeID(),cmd.attributeDefinitions[i]);
            				}
            				else
            				{
            					boolean occured = false;
            					if(!cmd.includeDuplicates)
            					{
            						if(currDefMap.containsKey(cmd.attributeDefinitions[i].getAttributeID()))
            						{
            							occured = true;
            						}
            					}
            					if(!occured)
            					{
            						retList.add(cmd.attributeDefinitions[i]);
            						// The map keeps the latest definition for each ID, but the
            						// code only tests whether a key is present.
            						currDefMap.put(cmd.attributeDefinitions[i].getAttributeID(),cmd.attributeDefinitions[i]);
            					}
            				}
            			}
            		}
            		// The merged list replaces the last per-source batch; with no identity sources
            		// the result is an empty array.
            		cmd.attributeDefinitions = (UCMAttributeDefinitionDTO[])retList.toArray(new UCMAttributeDefinitionDTO[retList.size()]);
            		// The sort uses the natural ordering of UCMAttributeDefinitionDTO, so the
            		// final order is independent of the order of the identity sources.
            		Arrays.sort( cmd.attributeDefinitions );
            	}
            	
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Bad GUID supplied.", 
                                                    "INVALID_GUID",
                                                    new Object());
            } catch(LicenseException le) {
            	throw new UCMLicenseException(le);
            } catch(InvalidArgumentException ie)
            {
            	// It is rethrown as is; otherwise the generic catch below would wrap it in
            	// SystemException.
            	throw ie;
            }catch(Exception e)
            {
            	throw new SystemException(e);
            }
            
            	
        }
        
        private static Collection getIdentitySources(String securityDomainGuid) throws GUID.UnknownGUIDTypeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException
        {
        	try{
    			SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
    			.getBean("SecurityDomainAdministration");
    			// The domain GUID is parsed here, so an unparsable string reaches execute as
    			// UnknownGUIDTypeException and becomes INVALID_GUID.
    			return securityDomainAdmin.trustedGetIdentitySources(GUID.parse( securityDomainGuid));
    		}catch(com.rsa.common.InvalidArgumentException e){
    			throw new InvalidArgumentException(e);
    		}
        }
   }

    public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
        return attributeDefinitions;
    }
    /*
     * (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
        // Restores the three inputs to their defaults: no domain, and both flags false.
        securityDomainGuid = null;
        includeCore = false;
        includeDuplicates = false;
    }
    

    public boolean isIncludeCore() {
        return includeCore;
    }

    /**
     * @param includeCore The includeCore to set.
     */
    public void setIncludeCore(boolean includeCore) {
        this.includeCore = includeCore;
    }

    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }
    
	protected void copyResult( TargetableCommand tc ) {
        GetUCMShippingAttributeDefinitionsCommand result = ( GetUCMShippingAttributeDefinitionsCommand ) tc;
        // Only the output array reference is copied; the inputs of this instance stay as they are.
        attributeDefinitions = result.getAttributeDefinitions();
	}
	
	public void setIncludeDuplicates(boolean includeDuplicates) {
		this.includeDuplicates = includeDuplicates;
	}
	
	/* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
	protected byte getTxOption() {
		return 0;
	}
	
	/* (non-Javadoc)
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

	public boolean isIncludeDuplicates() {
		return includeDuplicates;
	}

	public void setAttributeDefinitions(
			UCMAttributeDefinitionDTO[] attributeDefinitions) {
		this.attributeDefinitions = attributeDefinitions;
	}
	
}
