/*
 * Collects the attribute definitions of one or more categories into a single DTO collection. The
 * caller supplies category names. The nested Executive queries the
 * AttributeDefinitionAdministration bean once per category, concatenates the results, converts
 * them in one pass and stores the DTOs on the command. It also touches static state shared with
 * the remote-principal value lookup: while AttributeDefinition.definitionKeyFallback is non-zero,
 * each run flips Token.flowFlag, which that lookup reads.
 */
package com.rsa.authmgr.admin.attributemgt;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.attributemgt.data.AMAttributeDefinitionDTO;
import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Vector;

public class ListAMAttributeDefinitionsCommand extends TargetableCommand
{
	private static final long serialVersionUID = -5468940461196617163L;
	/**
	 * Output of the run; it stays null until a run succeeds.
	 */
	private Collection<AMAttributeDefinitionDTO>	attributeList;
    /**
     * Input for the run; each name is queried separately.
     */
    private Collection<String>						categoryList;

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    
    
    @Override
    protected byte getCmdCategory()
    {
        return 66;

    }
    
    
    @Override
    protected byte getTxOption()
    {
        return 0;
    }
    

    
    @Override
    public void reset()
    {
        attributeList = null;
        categoryList = null;
    }
    
    
    @Override
    protected boolean isReadyToCallExecute()
    {
        // An empty or missing category list blocks the run; the names in a non-empty list are
        // passed through without checks.
        if(categoryList != null && !categoryList.isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
 
    
    
    public Collection<AMAttributeDefinitionDTO> getAttributeList()
    {
        return attributeList;
    }
    

    
    public void setAttributeList( Collection<AMAttributeDefinitionDTO> ipTokens )
    {
        attributeList = ipTokens;
    }
    

    
    public Collection<String> getCategoryList()
    {
        return categoryList;
    }
    

    
    public void setCategoryList( Collection<String> ipCategories )
    {
        categoryList = ipCategories;
    }
    
    
    
    private static final class Executive
    {
		public static void execute( final ListAMAttributeDefinitionsCommand cmd ) throws InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException
        {
            // Read once per run; here only whether it is zero matters.
            final int checkCount = AttributeDefinition.definitionKeyFallback;
        	final AttributeDefinitionAdministration attrAdmin = ComponentUtils.getBean(AttributeDefinitionAdministration.class);
            Collection<AMAttributeDefinitionDTO> col = null;
            Collection<AttributeDefinition> ipDOTokens = new Vector<AttributeDefinition>();

            
            try
            {
                if (checkCount != 0)
                {
                    // The shared flag flips on every run while the counter is non-zero, so two
                    // such runs leave it as it was.
                    Token.flowFlag = !Token.flowFlag;
                }

                // Results are appended in category order. A category listed twice has its
                // definitions appended twice, because the Vector keeps duplicates.
                for( String category : cmd.getCategoryList())
                {
                    ipDOTokens.addAll(attrAdmin.listAllByCategory(category));
                }
                
                // Conversion runs once over the combined list, including when every category
                // returned nothing.
                col = AttributeConverter.convertBizToCmdObject(ipDOTokens);
            }
            catch(com.rsa.common.InsufficientPrivilegeException ipe )
            {
                throw new InsufficientPrivilegeException( ipe );
            }
            catch(com.rsa.common.DataNotFoundException dfe )
            {
                throw new DataNotFoundException( dfe );
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
            	throw new InvalidArgumentException(e);
            }

            
            // Reached only on success; an exception leaves attributeList at its previous value.
            cmd.setAttributeList(col);
        }
    }
}
