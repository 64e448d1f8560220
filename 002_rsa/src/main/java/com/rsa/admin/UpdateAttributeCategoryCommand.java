/*
 * Updates the attribute categories of one security domain. performExecute packs the name-value
 * pairs and the parsed domain GUID into an AttributeCategory and hands it to
 * AttributeCategoryAdministration. After that update returns, it flushes the caches of
 * AttributeDefinitionAdministration. Each com.rsa.common exception from that sequence is rewrapped
 * as the same-named type in com.rsa.command.exception. reset clears only the categories, so
 * securityDomain carries over when the instance is reused.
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

public class UpdateAttributeCategoryCommand extends TargetableCommand {
    private static final long serialVersionUID = 2530835659445578370L;
    private String securityDomain = null;
    private NameValuePair[] categories = null;
    public UpdateAttributeCategoryCommand(){}
    
    protected void performExecute() throws CommandException, SystemException {
        AttributeCategoryAdministration bean =  (AttributeCategoryAdministration) ComponentUtils.getBean("AttributeCategoryAdministration");
        // The unqualified exception names caught below are the com.rsa.common types imported
        // above. The thrown ones are spelled out with the command-layer package.
        try {
            AttributeCategory ranges = new AttributeCategory();
            ranges.setCategories(categories);
            // A malformed domain string throws UnknownGUIDTypeException here, before update is
            // reached, so nothing is changed.
            ranges.setSecurityDomain(GUID.parse(securityDomain));
            // The cache flush on the next line runs only after update returns normally. Any
            // exception from update skips the flush and is rewrapped below.
            bean.update(ranges);
            ((AttributeDefinitionAdministration)ComponentUtils.getBean("AttributeDefinitionAdministration")).flushCaches();
        } catch (InsufficientPrivilegeException e1) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e1);
        } catch (InvalidArgumentException e1) {
            throw new com.rsa.command.exception.InvalidArgumentException(e1);
        } catch (DataNotFoundException e1) {
            throw new com.rsa.command.exception.DataNotFoundException(e1);
        } catch (ConcurrentUpdateException e1) {
            throw new com.rsa.command.exception.ConcurrentUpdateException(e1);
        } catch (DuplicateDataException e1) {
            throw new com.rsa.command.exception.DuplicateDataException(e1);
        } catch (ObjectInUseException e1) {
            throw new com.rsa.command.exception.ObjectInUseException(e1);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    public void reset() {
        // securityDomain is deliberately left as set; only the category pairs are cleared.
        categories = null;
    }

    /**
     * @return Returns the security domain guid.
     */
    public String getSecurityDomain() {
        return securityDomain;
    }
    /**
     * @param guid The security domain guid to set.
     */
    public void setSecurityDomain(String guid) {
        this.securityDomain = guid;
    }
    
    /**
     * Delegates to the inherited execute, redeclaring for callers the checked exceptions, among
     * them NoAvailableSlotFoundException and InvalidConfigurationException.
     */
    public void execute() throws com.rsa.command.exception.DuplicateDataException,
            com.rsa.command.exception.InsufficientPrivilegeException,
            com.rsa.command.exception.InvalidArgumentException, InvalidConfigurationException,
            com.rsa.command.exception.DataNotFoundException, NoAvailableSlotFoundException, CommandException {
        super.execute();
    }

    public void execute(CommandTarget ct) throws com.rsa.command.exception.DuplicateDataException,
            com.rsa.command.exception.InsufficientPrivilegeException,
            com.rsa.command.exception.InvalidArgumentException, InvalidConfigurationException,
            com.rsa.command.exception.DataNotFoundException, NoAvailableSlotFoundException, CommandException {
        super.execute(ct);
    }    
    
    protected boolean hasReturnResult() {
        // Unlike the sibling update commands, this one reports that it has a return result.
        return true;
    }
    /**
     * @return Returns the categories.
     */
    @NullValidator
    public NameValuePair[] getCategories() {
        return categories;
    }
    /**
     * @param categories The categories to set.
     */
    public void setCategories(NameValuePair[] categories) {
        this.categories = categories;
    }
    

}
