package com.rsa.admin;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command gets a list of the attribute definitions defined on a
 * provided identity source or security domain.
 */
public final class GetAttributeDefinitionsCommand extends TargetableCommand {
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 9089974271294766656L;

	/**
	 * Either identitySourceGuid or securityDomainGuid must be set; domainObjectType, when given,
	 * must be PRINCIPAL or GROUP.
	 */
	private String identitySourceGuid, domainObjectType, securityDomainGuid;

	private boolean includeCore = false;

	private boolean includeSystem = false;
	
	/**
	 * Intrinsic attributes are included unless a caller turns them off; core and system attributes
	 * are off by default.
	 */
	private boolean includeIntrinsic = true;

	private AttributeDefinitionDTO[] attributes;

	protected byte getTxOption() {
		return 0;
	}

	/**
	 * @see com.rsa.command.Command#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * @see com.rsa.command.Command#execute()
	 */
	public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InvalidArgumentException, CommandException,
														SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * Performs the logic for this Command.
	 * @throws com.rsa.command.exception.InvalidArgumentException if some
	 * argument was invalid.
	 */
	protected void performExecute() throws CommandException, SystemException {
		AttributeDefinitionAdministration admin = (AttributeDefinitionAdministration) ComponentUtils
				.getBean("AttributeDefinitionAdministration");	
		IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) ComponentUtils
		.getBean("IdentitySourceAdministration");
		try {
			AttributeDefinition[] results;
			// An identity source GUID takes precedence; the security domain GUID is only used when
			// no identity source is given.
			if (identitySourceGuid != null) {
				results = admin.getAttributesForIdentitySource(GUID.parse(identitySourceGuid), domainObjectType, includeCore, false);
			} else {
				results = admin.getAttributesForSecurityDomain(GUID.parse2(securityDomainGuid), false);
			}
			if (includeSystem) {
				// merge in system attributes
				AttributeDefinition[] sys = admin.trustedGetSystemAttributes();
				// System attributes are appended after the base list, so with 5 base and 3 system
				// definitions the array holds 8, base first.
				AttributeDefinition[] sysResults = new AttributeDefinition[results.length + sys.length];
				System.arraycopy(results, 0, sysResults, 0, results.length);
				System.arraycopy(sys, 0, sysResults, results.length, sys.length);				
				results = sysResults;
			}

			if (includeIntrinsic) {
				// merge in intrinsic attributes
				if (securityDomainGuid == null) {
					securityDomainGuid = isAdmin.trustedGetSecurityDomain(GUID.parse(identitySourceGuid)).getTypedGuid();
				}
				// Intrinsic definitions are appended last, after base and any system attributes.
				AttributeDefinition[] intrinsicDefs = admin.trustedGetIntrinsicAttributes(GUID.parse2(securityDomainGuid));
				AttributeDefinition[] sysResults = new AttributeDefinition[results.length + intrinsicDefs.length];
				System.arraycopy(results, 0, sysResults, 0, results.length);
				System.arraycopy(intrinsicDefs, 0, sysResults, results.length, intrinsicDefs.length);				
				results = sysResults;
			}

			attributes = Converter.convert(results);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		GetAttributeDefinitionsCommand ac = (GetAttributeDefinitionsCommand) tc;
		attributes = ac.attributes;
	}

	/**
	 * @see com.rsa.command.Command#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * @see com.rsa.command.Command#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// at least one GUID must be set; a given object type must be PRINCIPAL or GROUP
		if ((securityDomainGuid == null && identitySourceGuid == null) || 
				(domainObjectType != null && ! domainObjectType.equals("PRINCIPAL") &&
						! domainObjectType.equals("GROUP"))) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.rsa.command.Command#reset()
	 */
	public void reset() {
		attributes = null;
		identitySourceGuid = null;
		domainObjectType = null;
		securityDomainGuid = null;
	}

	/**
	 * @return Returns the includeCore.
	 */
	public boolean isIncludeCore() {
		return includeCore;
	}

	/**
	 * Sets the flag indicating if Core attributes should be included in the
	 * search.
	 * @param aIncludeCore The includeCore to set.
	 */
	public void setIncludeCore(boolean aIncludeCore) {
		this.includeCore = aIncludeCore;
	}

	/**
	 * @return Returns the includeSystem.
	 */
	public boolean isIncludeSystem() {
		return includeSystem;
	}

	/**
	 * Sets the flag indicating if System attributes should be included in the
	 * search.
	 * @param aIncludeSystem The includeSystem to set.
	 */
	public void setIncludeSystem(boolean aIncludeSystem) {
		this.includeSystem = aIncludeSystem;
	}

	/**
	 * @return Returns the includeIntrinsic.
	 */
	public boolean isIncludeIntrinsic() {
		return includeIntrinsic;
	}

	/**
	 * Sets the flag indicating if Intrinsic attributes should be included in the
	 * search.
	 * @param aIncludeIntrinsic The includeIntrinsic to set.
	 */
	public void setIncludeIntrinsic(boolean aIncludeIntrinsic) {
		this.includeIntrinsic = aIncludeIntrinsic;
	}

	
	
	/**
	 * @return Returns the list of attributes.
	 */
	public AttributeDefinitionDTO[] getAttributes() {
		return attributes;
	}

	/**
	 * @param pAttributeDefs The attributes to set.
	 */
	public void setAttributes(AttributeDefinitionDTO[] pAttributeDefs) {
		this.attributes = pAttributeDefs;
	}

	/**
	 * @return Returns the identitySourceGuid.
	 */
	@GUIDValidator(allowNull = true)
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}
	
	public void setIdentitySourceGuid(String pIsGuid) {
		identitySourceGuid = pIsGuid;
	}

	/**
	 * @return Returns the domainObjectType.
	 */	
	public String getDomainObjectType() {
		return domainObjectType;
	}

	/**
	 * @param domainObjType The domainObjectType to set.
	 */	
	public void setDomainObjectType(String domainObjType) {
		this.domainObjectType = domainObjType;
	}
	@GUIDValidator(allowNull = true)
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}
	
}
