/*
 * Looks up one license by its GUID string and hands it back as a LicenseDTO tree. Callers set the
 * GUID, call execute and then read getLicense. The execute overloads only delegate to the
 * superclass, and performExecute passes the command itself to the nested Executive. Executive
 * fetches the LicenseService bean, parses the GUID, copies the license, its strategies and its
 * features into DTOs, and stores the result on the command. Service exceptions are rethrown as
 * command-layer exceptions.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.license.Strategy;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class LookupLicenseCommand extends TargetableCommand {
	private static final long serialVersionUID = -5736542275745881400L;

	/**
	 * Input, kept as text. It is parsed only inside Executive, so a malformed value shows up there
	 * as an INVALID_GUID argument error and not when it is set.
	 */
	private String guid = null;

	/**
	 * Output. It stays null until a lookup succeeds and is cleared again by reset.
	 */
	private LicenseDTO license = null;

	public LookupLicenseCommand() {
	}

	public LookupLicenseCommand(String guid) {
		this.guid = guid;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return this.guid;
	}

	public void setLicense(LicenseDTO license) {
		this.license = license;
	}

	public LicenseDTO getLicense() {
		return this.license;
	}

	/**
	 * Redeclares the lookup-specific exceptions so callers can catch them by type. All of the work
	 * happens in super.execute.
	 */
	public void execute() throws DataNotFoundException, InvalidArgumentException, InvalidLicenseException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException, InvalidLicenseException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
		this.guid = null;
		this.license = null;
	}

	/**
	 * Only the GUID is checked here. Any non-null string counts as ready, and format problems
	 * appear later, when GUID.parse runs.
	 */
	protected boolean isReadyToCallExecute() {
		return this.guid != null;
	}

	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Takes the other command's license by reference, so both commands share one LicenseDTO.
	 * Passing a command of any other type fails with ClassCastException.
	 */
	protected void copyResult(TargetableCommand command) {
		this.license = ((LookupLicenseCommand) command).license;
	}

	protected boolean hasReturnResult() {
		return true;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private final static class Executive {

		public static void execute(LookupLicenseCommand command) throws CommandException, SystemException {
			LicenseService licenseService = (LicenseService) ComponentUtils.getBean("LicenseService");

			try {
				License pojoLicense = licenseService.lookupLicense(GUID.parse(command.getGuid()));
				LicenseDTO dto = new LicenseDTO();

				dto.setId(pojoLicense.getId());
				// Stores the creation date as epoch milliseconds. Because getTime is called on it,
				// the license must have a non-null creation date.
				dto.setCreationDate(pojoLicense.getCreationDate().getTime());
				dto.setDeployment(pojoLicense.getDeployment());
				dto.setNode(pojoLicense.getNode());
				dto.setCategory(pojoLicense.getCategory());
				dto.setVersion(pojoLicense.getVersion());
				dto.setCustomer(pojoLicense.getCustomer());
				dto.setCustomerAccountId(pojoLicense.getCustomerAccountId());
				dto.setProduct(pojoLicense.getProduct());
				dto.setProductId(pojoLicense.getProductId());
				dto.setProductVersion(pojoLicense.getProductVersion());
				dto.setProductData(NameValuePair.fromMap(pojoLicense.getProductData()));
				dto.setInstallDate(pojoLicense.getInstallDate());

				// A null strategy collection stays a null array, while an empty one becomes a
				// zero-length array, so the DTO keeps the two cases apart.
				Collection strategies = pojoLicense.getStrategies();
				StrategyDTO[] dtoStrategies = null;
				if (strategies != null) {
					// The array is sized from size() before iterating and filled in iterator
					// order. For example, three strategies fill indexes 0, 1 and 2.
					dtoStrategies = new StrategyDTO[strategies.size()];
					int i = 0;
					for (Iterator iter = strategies.iterator(); iter.hasNext();) {
						Strategy pojoStrategy = (Strategy) iter.next();
						StrategyDTO d = new StrategyDTO();
						d.setId(pojoStrategy.getId());
						d.setName(pojoStrategy.getName());
						d.setClassName(pojoStrategy.getClassName());
						d.setClassVersion(pojoStrategy.getClassVersion());
						d.setData(NameValuePair.fromMap(pojoStrategy.getData()));
						dtoStrategies[i++] = d;
					}
				}
				dto.setStrategies(dtoStrategies);

				// Features are mapped the same way. Each feature's own strategy list uses the same
				// null-versus-empty rule and the same field copy as the license-level strategies.
				Collection features = pojoLicense.getFeatures();
				FeatureDTO[] dtoFeatures = null;
				if (features != null) {
					dtoFeatures = new FeatureDTO[features.size()];
					int i = 0;
					for (Iterator iter = features.iterator(); iter.hasNext();) {
						Feature pojoFeature = (Feature) iter.next();
						FeatureDTO d = new FeatureDTO();
						d.setId(pojoFeature.getId());
						d.setName(pojoFeature.getName());
						d.setVersion(pojoFeature.getVersion());

						List featureStrategies = pojoFeature.getStrategies();
						StrategyDTO[] dtoFeatureStrategies = null;
						if (featureStrategies != null) {
							dtoFeatureStrategies = new StrategyDTO[featureStrategies.size()];
							int j = 0;
							for (Iterator it = featureStrategies.iterator(); it.hasNext();) {
								Strategy pojoStrategy = (Strategy) it.next();
								StrategyDTO t = new StrategyDTO();
								t.setId(pojoStrategy.getId());
								t.setName(pojoStrategy.getName());
								t.setClassName(pojoStrategy.getClassName());
								t.setClassVersion(pojoStrategy.getClassVersion());
								t.setData(NameValuePair.fromMap(pojoStrategy.getData()));
								dtoFeatureStrategies[j++] = t;
							}
						}

						d.setStrategies(dtoFeatureStrategies);
						dtoFeatures[i++] = d;
					}
				}
				dto.setFeatures(dtoFeatures);

				// The DTO is stored only after the whole tree is built, so an exception part way
				// through leaves the command's previous license value unchanged.
				command.setLicense(dto);
			} catch (com.rsa.common.DataNotFoundException dnfe) {
				throw new com.rsa.command.exception.DataNotFoundException(dnfe);
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new com.rsa.command.exception.InvalidArgumentException(iae);
			} catch (com.rsa.ims.license.InvalidLicenseException ile) {
				throw new InvalidLicenseException(ile);
			} catch (GUID.UnknownGUIDTypeException iae) {
				throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			}

		}

	}

}
