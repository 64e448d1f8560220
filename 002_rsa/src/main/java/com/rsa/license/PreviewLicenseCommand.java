/*
 * Hands license XML to LicenseService.previewLicense and returns the resulting license as a
 * LicenseDTO tree. Callers set the XML, call execute and read getLicense. performExecute passes
 * the command to the nested Executive, which builds the DTO and stores it on the command. The
 * mapping code matches LookupLicenseCommand's line for line, so a new DTO field needs adding in
 * both places.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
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

public final class PreviewLicenseCommand extends TargetableCommand {
	private static final long serialVersionUID = -1900575220896045471L;

	/**
	 * Input XML text. isReadyToCallExecute checks it before anything else uses it.
	 */
	private String xml = null;

	private LicenseDTO license = null;

	public PreviewLicenseCommand() {
	}

	public PreviewLicenseCommand(String xml) {
		this.xml = xml;
	}

	public void setLicense(LicenseDTO license) {
		this.license = license;
	}

	public LicenseDTO getLicense() {
		return this.license;
	}

	/**
	 * Ready only when the XML is non-null, at most 50000 characters long and starts with "<?xml "
	 * including the trailing space. A 40000-character string starting "<?xml version" passes. A
	 * string starting "<license>" fails, and so does one of 50001 characters. Leading whitespace
	 * also fails the prefix test.
	 */
	public boolean isReadyToCallExecute() {
		return this.xml != null && this.xml.length() <= 50000 && this.xml.startsWith("<?xml ");
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getXml() {
		return this.xml;
	}

	/**
	 * Declares only InvalidLicenseException beyond the general ones, because the preview path
	 * translates no other service exception.
	 */
	public void execute() throws InvalidLicenseException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidLicenseException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
		this.xml = null;
		this.license = null;
	}

	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Shares the other command's LicenseDTO by reference. A command of another type causes
	 * ClassCastException.
	 */
	protected void copyResult(TargetableCommand command) throws SystemException {
		this.license = ((PreviewLicenseCommand) command).license;
	}

	protected boolean hasReturnResult() {
		return true;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private final static class Executive {
		public static void execute(PreviewLicenseCommand command) throws CommandException, SystemException {
			LicenseService licenseService = (LicenseService) ComponentUtils.getBean("LicenseService");

			try {
				// The XML reaches the service unchanged. Only its length and prefix were checked
				// beforehand.
				License pojoLicense = licenseService.previewLicense(command.getXml());
				LicenseDTO dto = new LicenseDTO();

				dto.setId(pojoLicense.getId());
				// getTime is called on the creation date, so it must be non-null.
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

				// A null collection gives a null array and an empty one gives a zero-length array.
				// Slots are filled in iterator order.
				Collection strategies = pojoLicense.getStrategies();
				StrategyDTO[] dtoStrategies = null;
				if (strategies != null) {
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

						// Each feature's strategies follow the same null-versus-empty rule as the
						// license-level list.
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

				// Set only once the full tree is built, so a failure leaves the previous result in
				// place.
				command.setLicense(dto);
			} catch (com.rsa.ims.license.InvalidLicenseException ile) {
				throw new InvalidLicenseException(ile);
			}
		}
	}

}
