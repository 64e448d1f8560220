/*
 * Searches licenses by instance GUID and product id and returns a LightweightLicenseDTO summary
 * for each match. Unlike the lookup and preview commands, the mapping runs directly in
 * performExecute, and isReadyToCallExecute is not overridden. Results go into the licenses array,
 * which reset clears along with both inputs.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.license.LightweightLicense;

import java.util.Iterator;
import java.util.List;

public final class SearchLicenseCommand extends TargetableCommand {
	private static final long serialVersionUID = -7282106445717958657L;

	/**
	 * Parsed with GUID.parse in performExecute. A value it cannot classify is reported as
	 * INVALID_GUID.
	 */
	private String instanceGuid = null;

	/**
	 * Passed to searchLicense exactly as set.
	 */
	private String productId = null;

	private LightweightLicenseDTO licenses[] = null;

	public SearchLicenseCommand() {
	}

	public SearchLicenseCommand(String instanceGuid, String productId) {
		this.instanceGuid = instanceGuid;
		this.productId = productId;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void reset() {
		this.instanceGuid = null;
		this.productId = null;
		this.licenses = null;
	}

	public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(target);
	}

	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, SystemException {
		LicenseService licenseService = (LicenseService) ComponentUtils.getBean("LicenseService");

		try {
			List searchResult = licenseService.searchLicense(GUID.parse(instanceGuid), productId);

			// The array is sized to the result list and filled in list order. A search with no
			// matches yields a zero-length array, not null.
			this.licenses = new LightweightLicenseDTO[searchResult.size()];
			int i = 0;
			for (Iterator iter = searchResult.iterator(); iter.hasNext();) {
				LightweightLicense pojoLicense = (LightweightLicense) iter.next();

				LightweightLicenseDTO dtoLicense = new LightweightLicenseDTO();
				dtoLicense.setLicenseId(pojoLicense.getLicenseId());
				dtoLicense.setCategory(pojoLicense.getLicenseCategory());
				// The GUID is stored in its typed text form, as returned by getTypedGuid.
				dtoLicense.setGuid(pojoLicense.getGuid().getTypedGuid());
				dtoLicense.setCategory(pojoLicense.getLicenseCategory());
				dtoLicense.setCreationDate(pojoLicense.getCreationDate());
				dtoLicense.setProduct(pojoLicense.getProduct());
				dtoLicense.setProductVersion(pojoLicense.getProductVersion());
				dtoLicense.setInstance(pojoLicense.getInstance());
				dtoLicense.setType(pojoLicense.getType());
				dtoLicense.setInstallDate(pojoLicense.getInstallDate());
				licenses[i++] = dtoLicense;
			}
		} catch (GUID.UnknownGUIDTypeException iae) {
			throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		}
	}

	/**
	 * Shares the other command's array by reference. A command of another type causes
	 * ClassCastException.
	 */
	protected void copyResult(TargetableCommand command) throws SystemException {
		this.licenses = ((SearchLicenseCommand) command).licenses;
	}

	protected boolean hasReturnResult() {
		return true;
	}

	public String getInstanceGuid() {
		return instanceGuid;
	}

	public String getProductId() {
		return productId;
	}

	public LightweightLicenseDTO[] getLicenses() {
		return licenses;
	}

	public void setLicenses(LightweightLicenseDTO[] licenses) {
		this.licenses = licenses;
	}

}
