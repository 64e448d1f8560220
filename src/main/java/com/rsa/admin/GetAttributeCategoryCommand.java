/*
 * Reads the attribute categories from the AttributeDefinitionAdministration bean as NameValuePair
 * entries and keeps them in attributeCategories for the getter. No input is needed, so
 * isReadyToCallExecute always returns true. copyResult takes the array from another instance of
 * this command, and reset clears it.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class GetAttributeCategoryCommand extends TargetableCommand {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 3595723446551612250L;
	
	private NameValuePair[] attributeCategories = null;

	protected byte getTxOption() {
		return 0;
	}
	
	protected byte getCmdCategory() {
		return 66;
	}
	
	public void execute() throws CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	protected void performExecute() throws CommandException, SystemException {
		AttributeDefinitionAdministration admin = (AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");
		// The array is stored as the bean returns it, with no copying or filtering.
		attributeCategories = admin.getCategories();
	}
	
	protected void copyResult(TargetableCommand tc) {
		GetAttributeCategoryCommand result = (GetAttributeCategoryCommand) tc;
		// Only the array reference is copied; passing a command of another type fails at the cast.
		attributeCategories = result.attributeCategories;
	}

	protected boolean hasReturnResult() {
		return true;
	}
	
	protected boolean isReadyToCallExecute() {
		return true;
	}

	public void reset() {
		attributeCategories = null;
	}
	
	public NameValuePair[] getAttributeCategories() {
		return attributeCategories;
	}

	public void setAttributeCategories(NameValuePair[] attributeCategories) {
		this.attributeCategories = attributeCategories;
	}
}
