/*
 * Loads the attribute definitions of one identity source and returns them sorted. Executive checks
 * that identitySourceID is set and parses it as a GUID. It then asks the UCMConfiguration bean for
 * that source's attributes, passing true as the second argument, converts them with AdminConverter
 * and sorts the array in place. Errors are translated on the way out: a bad GUID and a data-store
 * failure both surface as InvalidArgumentException, and a licence failure as UCMLicenseException.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.Arrays;

public final class GetUCMAttributeDefinitionsCommand extends TargetableCommand {

    private static final long serialVersionUID = 5754208292654213259L;

    private UCMAttributeDefinitionDTO[] attributeDefinitions;

    /**
     * This must be set before execution. reset puts it back to null, which the null check in
     * Executive rejects.
     */
    private String identitySourceID = null;

    protected void performExecute() throws InvalidArgumentException, CommandException, SystemException,
	    UCMLicenseException {
	Executive.execute(this);
    }

    private static final class Executive {
	protected Executive() {
	}

	@SuppressWarnings("unused")
	public static void execute(GetUCMAttributeDefinitionsCommand cmd) throws InvalidArgumentException,
		CommandException, SystemException, UCMLicenseException {
	    try {
		// Only null is rejected here, with IDENTITY_SOURCE_NOT_FOUND. An empty or malformed string
		// goes on to GUID.parse, and an unknown GUID type is reported as INVALID_GUID.
		if (cmd.identitySourceID == null) {
		    throw new InvalidArgumentException("Identity Source ID is not set ", "IDENTITY_SOURCE_NOT_FOUND");
		}
                UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
		cmd.attributeDefinitions = AdminConverter.convert(ucmConfig.getUCMAttributesForIS(
			GUID.parse(cmd.identitySourceID), true));
		// The sort uses the DTOs' natural ordering, so the element type must be Comparable or the
		// sort throws ClassCastException. Callers receive the array already sorted.
		Arrays.sort(cmd.attributeDefinitions);
		return;
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID", new Object());
	    } catch (LicenseException le) {
		throw new UCMLicenseException(le);
	    } catch (UnexpectedDataStoreException e) {
		throw new InvalidArgumentException(" LDAP FAILURE", "LDAP_CONNECTION_FAILURE");
	    } catch (InsufficientPrivilegeException e) {
		throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
	    }
	}
    }

    /**
     * Both the input and the output are cleared, so the identity source id must be set again
     * before the next run.
     */
    public void reset() {
	this.attributeDefinitions = null;
	this.identitySourceID = null;
    }

    public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
	return this.attributeDefinitions;
    }

    public void setIdentitySourceID(String idSource) {
	this.identitySourceID = idSource;
    }

    /**
     * Only the definitions reference is copied, so both commands share the same array.
     */
    protected void copyResult(TargetableCommand tc) {
	GetUCMAttributeDefinitionsCommand result = (GetUCMAttributeDefinitionsCommand) tc;

	this.attributeDefinitions = result.getAttributeDefinitions();
    }

    protected byte getTxOption() {
	return 0;
    }

    protected byte getCmdCategory() {
	return 66;
    }

    public void setAttributeDefinitions(UCMAttributeDefinitionDTO[] definitions) {
	this.attributeDefinitions = definitions;
    }

    public String getIdentitySourceID() {
	return this.identitySourceID;
    }
}
