/*
 * Lists the UCM groups of an identity source within a security domain, optionally only the visible
 * ones, using a filter and a limit. It also returns the configured display name for the groups
 * component. Executive validates the inputs and parses the identity-source GUID. It then resolves
 * the security domain from the explicit id or, when that is blank, from the domain related to the
 * identity source. Finally it calls getUCMGroups or getVisibleUCMGroups on the UCMConfiguration
 * bean and converts the result with AdminConverter. The display name is read from the "ucm"
 * configuration section under the IMS proxy subject, and copyResult carries the groups and the
 * display name across.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;

public final class GetUCMGroupsCommand extends TargetableCommand {

    private static final long serialVersionUID = -6357150313910737834L;

    private UCMGroupDTO[] groups;

    private String securityDomain = null;

    private String identitySource = null;

    private String componentDisplayName = null;

    /**
     * The default here is Filter.empty(), but reset sets the filter to null. After a reset, a
     * filter must be set again or validation rejects the command with "Filter cannot be null".
     */
    private Filter basicFilter = Filter.empty();

    /**
     * Zero is both the initial value and what reset restores, and negative values are rejected.
     * The value is passed unchanged to UCMConfiguration, which interprets it.
     */
    private int limit = 0;
    
    // when set, only visible groups are returned
    private boolean visibleOnly = false;

    protected void performExecute() throws InvalidArgumentException, CommandException, SystemException,
	    UCMLicenseException, DataNotFoundException {
	Executive.execute(this);
    }

    private static final class Executive {

	@SuppressWarnings("unused")
    public static void execute(GetUCMGroupsCommand cmd)
                throws InvalidArgumentException, CommandException,
                SystemException, UCMLicenseException, DataNotFoundException {
	    try {
		// Validation runs before any parsing or bean lookup, so bad input fails without touching
		// the services. Its library InvalidArgumentException is converted by the catch below.
		validateCommandArguments(cmd);

		// The identity-source GUID is parsed first because the domain fallback in the next step
		// needs it.
		GUID isGuid = parseGuid(cmd.identitySource);
		GUID sdGuid = getSecurityDomainFromCmdOrIdentitySource(cmd, isGuid);
                UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
		// The empty array is only a placeholder, and one of the two branches below replaces it.
		UCMGroup[] bizDTOs = new UCMGroup[0];
		if(!cmd.isVisibleOnly()){
		    bizDTOs = ucmConfig.getUCMGroups(sdGuid, isGuid, cmd.basicFilter, cmd.limit);
		} else {
		    bizDTOs = ucmConfig.getVisibleUCMGroups(sdGuid, isGuid, cmd.basicFilter, cmd.limit);
		}
		cmd.groups = AdminConverter.convert(bizDTOs);
		// The display name is read after cmd.groups is assigned. If reading it fails, the command
		// throws even though groups is already set on this instance.
		cmd.componentDisplayName = getDisplayName();
	    } catch (com.rsa.common.DataNotFoundException exc) {
		throw new DataNotFoundException(exc);
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e);
	    } catch (LicenseException le) {
		throw new UCMLicenseException(le);
	    } catch (InsufficientPrivilegeException e) {
		throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
	    }
	}

	/**
	 * An explicit security domain takes precedence. For example, with securityDomain set to " ",
	 * StringUtils.isBlank is true, so the domain related to the identity source is fetched and its
	 * id is wrapped in an IMSGUID. A non-blank value goes through parseGuid instead.
	 */
	private static GUID getSecurityDomainFromCmdOrIdentitySource(GetUCMGroupsCommand cmd, GUID identitySource)
		throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
		com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException {
		if (StringUtils.isBlank(cmd.securityDomain)) {
                SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
		    String securityDomainString = securityDomainAdmin.trustedGetDomainRelation(identitySource).getId();
		    return new IMSGUID(securityDomainString);
		}

	    return parseGuid(cmd.securityDomain);
	}

	/**
	 * A blank string and an unparsable string produce the same INVALID_GUID error. That error is
	 * the command-layer type, so it passes through execute's catches unchanged.
	 */
	private static GUID parseGuid(String guidString) throws InvalidArgumentException {
	    if (StringUtils.isBlank(guidString)) {
		throw new InvalidArgumentException("Invalid GUID supplied", "INVALID_GUID");
	    }

	    try {
		return GUID.parse(guidString);
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new InvalidArgumentException("Invalid GUID supplied", "INVALID_GUID");
	    }
	}

	/**
	 * These checks throw the library InvalidArgumentException, which execute maps to the
	 * command-layer type.
	 */
	private static void validateCommandArguments(GetUCMGroupsCommand cmd)
		throws com.rsa.common.InvalidArgumentException {
	    if (StringUtils.isBlank(cmd.identitySource)) {
		throw new com.rsa.common.InvalidArgumentException("Identity Source ID is not set ",
			"IDENTITY_SOURCE_NOT_FOUND");
	    }

	    if (cmd.basicFilter == null) {
		throw new com.rsa.common.InvalidArgumentException("Filter cannot be null", "INVALID_ARGUMENT");
	    }

	    if (cmd.limit < 0) {
		throw new com.rsa.common.InvalidArgumentException("Limit cannot be less than zero", "INVALID_ARGUMENT");
	    }
	}

	private static String getDisplayName() throws DataNotFoundException,
		com.rsa.command.exception.InsufficientPrivilegeException, InvalidArgumentException {
	    try {
                IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
                Subject proxySub = proxy.getSubject();
		// The configuration read runs under the subject returned by IMSProxy. If the key is
		// absent, Map.get yields null and the display name is null.
		String displayName = SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<String>() {
		    public String run() throws Exception {
                        UCMConfiguration ucmConfiguration =
                                (UCMConfiguration) ComponentUtils
                                        .getBean("UCMConfiguration");
			Map<String, Object> configValues = ucmConfiguration.getConfiguration("ucm");
			return (String) configValues.get("ucm.admin.Groups.ComponentDisplayName");
		    }
		});
		return displayName;
	    } catch (com.rsa.common.DataNotFoundException exc) {
		throw new DataNotFoundException(exc);
	    } catch (InsufficientPrivilegeException ipe) {
		throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e);
	    } catch (Exception e) {
		throw new SystemException(e);
	    }
	}
    }

    public UCMGroupDTO[] getGroups() {
	return this.groups;
    }

    public void setGroups(UCMGroupDTO[] groups) {
	this.groups = groups;
    }

    /**
     * Every input is cleared, including the filter, which becomes null rather than empty. The
     * identity source and filter must therefore be set again before the next execution.
     */
    public void reset() {
	this.groups = null;
	this.componentDisplayName = null;
	this.basicFilter = null;
	this.identitySource = null;
	this.securityDomain = null;
	this.limit = 0;
    this.visibleOnly = false;
    }

    public String getComponentDisplayName() {
	return componentDisplayName;
    }

    public void setComponentDisplayName(String componentDisplayName) {
	this.componentDisplayName = componentDisplayName;
    }

    public void setIdentitySource(String idSource) {
        this.identitySource = idSource;
    }

    public void setSecurityDomain(String domain) {
	this.securityDomain = domain;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
	// Only the outputs, groups and display name, are copied. The inputs stay as they are on this
	// instance.
	GetUCMGroupsCommand result = (GetUCMGroupsCommand) tc;

	this.groups = result.getGroups();
	this.componentDisplayName = result.getComponentDisplayName();
    }

    @Override
    protected byte getTxOption() {
	return 0;
    }

    @Override
    protected byte getCmdCategory() {
	return 66;
    }

    public Filter getBasicFilter() {
	return basicFilter;
    }

    public void setBasicFilter(Filter filter) {
	this.basicFilter = filter;
    }

    public int getLimit() {
	return limit;
    }

    public void setLimit(int aLimit) {
	this.limit = aLimit;
    }

    public String getSecurityDomain() {
	return securityDomain;
    }

    public String getIdentitySource() {
        return identitySource;
    }

    /**
     * @return the visibleOnly
     */
    public boolean isVisibleOnly() {
        return this.visibleOnly;
    }

    /**
     * @param visibleOnly the visibleOnly to set
     */
    public void setVisibleOnly(boolean visibleOnly) {
        this.visibleOnly = visibleOnly;
    }

}
