package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command gets the list of categories that an attribute can be assigned.
 * 
 * @see com.rsa.ims.admin.AttributeDefinitionAdministration#getCategories
 */
public final class GetAttributeCategoryCommand extends TargetableCommand {

    /**
     * The attributeCategories to return from the server.
     */
    private NameValuePair[] attributeCategories = null;

    /**
     * Serializable id.
     */
    private static final long serialVersionUID = 3595723446551612250L;

    /**
     * {@inheritDoc}  
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    public void execute() 
                throws CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    public void execute(CommandTarget aTarget) 
                throws CommandException, SystemException {
        super.execute(aTarget);
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected void performExecute() 
                throws CommandException, SystemException {
        AttributeDefinitionAdministration ada = (AttributeDefinitionAdministration)
                ComponentUtils.getBean("AttributeDefinitionAdministration");
        // Categories come from the server as given; this command applies no filtering or ordering.
        this.attributeCategories = ada.getCategories();
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected void copyResult(TargetableCommand command) {
        GetAttributeCategoryCommand cmdClone = 
                                    ((GetAttributeCategoryCommand) command);
        // Only the categories are copied back, since the command has no inputs to keep.
        this.attributeCategories = cmdClone.attributeCategories;
    }
    
    /**
     * This command always has a return result.
     * @return always true
     */
    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // No arguments are needed, so the command is always ready.
        return true;
    }

    /**
     * 
     * Serves to reset all member variables back to a fresh command state.
     */
    public void reset() {
    }

    /**
     *  
     * @return List of attribute categories for the available attributes.
     */
    public NameValuePair[] getAttributeCategories() {
        return this.attributeCategories;
    }

}
