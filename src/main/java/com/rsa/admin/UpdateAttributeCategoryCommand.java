/*
 * Replaces the attribute categories of one security domain through the
 * AttributeCategoryAdministration component. Callers set the security domain GUID string and the
 * category name/value pairs, then call execute, which defers to the inherited TargetableCommand
 * logic; the work itself sits in performExecute. There the values are packed into an
 * AttributeCategory, the update is made, and the AttributeDefinitionAdministration caches are
 * flushed afterwards. Business-layer exceptions are rethrown as their command-layer counterparts,
 * and an unparseable domain GUID becomes an invalid-argument error with the code INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeCategory;
import com.rsa.ims.admin.AttributeCategoryAdministration;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ldapslotmgt.NoAvailableSlotFoundException;

/**
 * Updates the attribute categories of a security domain.
 */
public class UpdateAttributeCategoryCommand extends TargetableCommand {
    private static final long serialVersionUID = 2530835659445578370L;

    /**
     * GUID of the target security domain in string form; it is parsed only when the command runs.
     */
    private String securityDomain = null;
    /**
     * Category name/value pairs that the update stores for the domain.
     */
    private NameValuePair[] categories = null;

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException
    {
        AttributeCategoryAdministration bizTier = (AttributeCategoryAdministration)( ComponentUtils.getBean("AttributeCategoryAdministration") );

        try
        {
            AttributeCategory attrCategory = new AttributeCategory();
            attrCategory.setCategories(categories);
            // The GUID is parsed here, so a malformed string surfaces as
            // GUID.UnknownGUIDTypeException and is mapped to INVALID_GUID below.
            attrCategory.setSecurityDomain(GUID.parse(securityDomain));
            
            // The update has to succeed before the cache flush below runs.
            bizTier.update(attrCategory);
            
            //get the AttributeDefinitionAdministration bean and
            //flush its cache, to pick up the new changes.
            AttributeDefinitionAdministration attrAdmin = (AttributeDefinitionAdministration)( 
                    ComponentUtils.getBean("AttributeDefinitionAdministration") );
            // Runs only after update returns normally; if update throws, the caches are left as
            // they were.
            attrAdmin.flushCaches();
        }
        catch ( InsufficientPrivilegeException e )
        {
            throw new com.rsa.command.exception.InsufficientPrivilegeException( e );
        }
        catch( InvalidArgumentException e )
        {
            throw new com.rsa.command.exception.InvalidArgumentException( e );
        }
        catch ( DataNotFoundException e )
        {
            throw new com.rsa.command.exception.DataNotFoundException( e );
        }
        catch ( ConcurrentUpdateException e )
        {
            throw new com.rsa.command.exception.ConcurrentUpdateException( e );
        }
        catch ( DuplicateDataException dupEx )
        {
            throw new com.rsa.command.exception.DuplicateDataException( dupEx );
        }
        catch ( ObjectInUseException iex )
        {
            throw new com.rsa.command.exception.ObjectInUseException( iex );
        }        
        catch (GUID.UnknownGUIDTypeException ugte) 
        {
            // Keeps the message of the parse failure and attaches the code INVALID_GUID.
            throw new com.rsa.command.exception.InvalidArgumentException( ugte.getMessage(),"INVALID_GUID" );
        }

    }

    public void reset()
    {
        // Clears the categories only; securityDomain keeps its value across a reset.
        this.categories = null;
    }

    /**
     * @return The guid of the security domain the categories belong to.
     */
    public String getSecurityDomain()
    {
        return securityDomain;
    }

    /**
     * sets the guid of the security domain the categories belong to.
     */
    public void setSecurityDomain(String securityDomain)
    {
        this.securityDomain = securityDomain;
    }

    /**
     * Delegates to the inherited execute; the override lists the command-layer exceptions this
     * command can raise.
     */
    public void execute() throws com.rsa.command.exception.DuplicateDataException,
            com.rsa.command.exception.InsufficientPrivilegeException,
            com.rsa.command.exception.InvalidArgumentException,
            InvalidConfigurationException,
            com.rsa.command.exception.DataNotFoundException,
            NoAvailableSlotFoundException,
            CommandException
    {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws com.rsa.command.exception.DuplicateDataException,
            com.rsa.command.exception.InsufficientPrivilegeException,
            com.rsa.command.exception.InvalidArgumentException,
            InvalidConfigurationException,
            com.rsa.command.exception.DataNotFoundException,
            NoAvailableSlotFoundException,
            CommandException
    {
        super.execute(cmdTarget);
    }

    protected boolean hasReturnResult()
    {
        // Returns true, unlike the other update commands here, though nothing is written back into
        // the fields.
        return true;
    }

    /**
     * @return Returns the categories.
     */
    @NullValidator
    public NameValuePair[] getCategories()
    {
        return categories;
    }

    /**
     * @param param The categories to set.
     */
    public void setCategories(NameValuePair[] param)
    {
        this.categories = param;
    }
}
