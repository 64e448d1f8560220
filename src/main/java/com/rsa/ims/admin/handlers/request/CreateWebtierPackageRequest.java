package com.rsa.ims.admin.handlers.request;

import com.rsa.common.GUID;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.HasDomainObjectGuids;
import com.rsa.ims.admin.data.WebTierDeployment;
import com.rsa.ims.admin.handler.ActionRequest;

import java.util.Arrays;
import java.util.Collection;

/**
 * Request to create a webtier package.
 */
public class CreateWebtierPackageRequest implements ActionRequest, HasDomainObjectGuids {

	/** The guid of the WebTierDeployment to create. */
	private final GUID webtierId;
	/** The password to encrypt the webtier package with. */
	private final String packagePassword;

	/**
	 * The filepath of the webtier properties configuration file.
	 */
	private String packagePropertiesPath;

	/**
	 * Unset until setWebtierDeployment is called; handlers reading it earlier get null.
	 */
	private WebTierDeployment webtierDeployment = null;

	/**
	 * Null until a handler calls setTmpPackageDir.
	 */
	private String tmpPackageDir = null;
	/**
	 * The default filename for the package.
	 */
	private final String packageFilename;

	/**
	 * Constructor.
	 *
	 * @param webtierId guid of the WebTierDeployment to install
	 * @param packageFileName default filename for the package
	 * @param packagePassword password to encrypt package with
	 */
	public CreateWebtierPackageRequest(GUID webtierId, String packageFileName, String packagePassword) {
		// The guid, filename and password are final and fixed at construction; the deployment,
		// temporary directory and properties path are set later through setters.
		this.webtierId 			= webtierId;
		this.packageFilename 	= packageFileName;
		this.packagePassword 	= packagePassword;
	}

	/**
	 * Return the guid of the WebTierDeployment to create.
	 * @return guid of the WebTierDeployment to create.
	 */
	public GUID getWebtierId() {
		return webtierId;
	}

	/**
	 * Return the default filename for the package
	 * @return default filename for package
	 */
	public String getPackageFilename() {
		return packageFilename;
	}

	/**
	 * Return the password to encrypt the webtier package with.
	 * @return the password to encrypt the webtier package with.
	 */
	public String getPackagePassword() {
		return packagePassword;
	}

	public WebTierDeployment getWebtierDeployment() {
		return webtierDeployment;
	}

	public void setWebtierDeployment(WebTierDeployment webtierDeployment) {
		this.webtierDeployment = webtierDeployment;
	}

	public String getTmpPackageDir() {
		return tmpPackageDir;
	}

	public void setTmpPackageDir(String tmpPackageDir) {
		this.tmpPackageDir = tmpPackageDir;
	}

	public String getPackagePropertiesPath() {
		return packagePropertiesPath;
	}

	public void setPackagePropertiesPath(String packagePropertiesPath) {
		this.packagePropertiesPath = packagePropertiesPath;
	}

	/*
	 * @see com.rsa.ims.admin.HasDomainObjectGuids#getGuids()
	 */
	@Override
	public Collection<GUID> getGuids() {
		// Always a one-element list holding webtierId; if webtierId is null the list holds a
		// single null.
		return Arrays.asList(webtierId);
	}

	/**
	 * Return the WebTierDeployment DomainObject.
	 * @return the WebTierDeployment DomainObject.
	 */
	@Override
	public Class<? extends DomainObject> getDomainObjectClass() {
		// Fixed to WebTierDeployment whatever guid was passed, so the guid from getGuids() is
		// always read as a WebTierDeployment.
		return WebTierDeployment.class;
	}
}
