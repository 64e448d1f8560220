/*
 * Collects the attribute mappings for a security domain. performExecute parses securityDomainGuid,
 * gets that domain's attribute definitions, skips core and external ones, and asks for each
 * remaining definition's mappings, a map from GUID to string. Each map entry becomes one
 * AttributeMappingDTO of the attribute's typed guid, the key's typed guid and the value. The DTOs
 * are gathered in a list and then copied into mappings. isReadyToCallExecute requires only
 * securityDomainGuid, and reset clears both the input and the result.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class GetAttributeMappingsCommand extends TargetableCommand {

	private static final long serialVersionUID = 6110625604362027935L;

	private String securityDomainGuid;
	private AttributeMappingDTO[] mappings;

	public GetAttributeMappingsCommand() {
		
	}
	
	/**
	 * Sets the domain up front, which is all that isReadyToCallExecute asks for.
	 */
	public GetAttributeMappingsCommand(String securityDomain) {
		this.securityDomainGuid = securityDomain;
	}
	
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * @see com.rsa.command.Command#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, 
			CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
														CommandException, SystemException {
		super.execute(cmdTarget);
	}

	protected void performExecute() throws CommandException, SystemException {
		AttributeDefinitionAdministration admin = (AttributeDefinitionAdministration) ComponentUtils
				.getBean("AttributeDefinitionAdministration");
		// Entries are collected here first, because the number of mappings is only known after
		// every attribute has been visited.
		LinkedList<AttributeMappingDTO> results = new LinkedList<AttributeMappingDTO>();
		try {
			AttributeDefinition[] attrs = admin.getAttributesForSecurityDomain(GUID.parse(securityDomainGuid), false);
			for (int i = 0; i < attrs.length; i++) {
				// A definition is mapped only when it is neither core nor external; if either flag
				// is true, it is skipped.
				if (!attrs[i].isCoreAttribute() && !attrs[i].isExternalAttribute()) {
					Map<GUID, String> map = admin.getMappings(attrs[i].getGuid());
					// Entries follow the iteration order of whatever Map the bean returns.
					Iterator<Map.Entry<GUID, String>> itty = map.entrySet().iterator();
					while (itty.hasNext()) {
						Map.Entry<GUID, String> e = itty.next();
						// An attribute with two map entries yields two DTOs that share the same
						// first value.
						results.add(new AttributeMappingDTO(attrs[i].getGuid().getTypedGuid(), e.getKey().getTypedGuid(), e.getValue()));
					}
				}
			}
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (DataNotFoundException e) {
			// The fully qualified name is needed because the imported
			// com.rsa.common.DataNotFoundException already takes the short name.
			throw new com.rsa.command.exception.DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
		// This runs only after the whole loop succeeds, so an exception leaves the previous
		// mappings in place. If no attribute qualifies, the result is a zero-length array, not
		// null.
		mappings = new AttributeMappingDTO[results.size()];
		results.toArray(mappings);
	}

	protected boolean isReadyToCallExecute() {
		// Only null is checked here; the format of the value is left to GUID.parse during
		// execution.
		if (securityDomainGuid != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		GetAttributeMappingsCommand ac = (GetAttributeMappingsCommand) tc;
		mappings = ac.mappings;
	}

	/**
	 * @see com.rsa.command.Command#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * @see com.rsa.command.Command#reset()
	 */
	public void reset() {
		mappings = null;
		securityDomainGuid = null;
	}

	/**
	 * @return the securityDomain
	 */
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	/**
	 * @param securityDomain the securityDomain to set
	 */
	public void setSecurityDomainGuid(String securityDomain) {
		this.securityDomainGuid = securityDomain;
	}

	/**
	 * @return the mappings
	 */
	public AttributeMappingDTO[] getMappings() {
		return mappings;
	}

	/**
	 * @param mappings the mappings to set
	 */
	public void setMappings(AttributeMappingDTO[] mappings) {
		this.mappings = mappings;
	}
	
}
