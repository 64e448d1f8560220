/*
 * Lists the UCM identity sources, optionally restricted to one security domain, together with a
 * configured component display name. Executive parses securityDomain only when it is set and
 * otherwise passes null to getUCMIdentitySources. It converts the result with AdminConverter, then
 * reads the display name from the "ucm" section under the IMS proxy subject. A bad GUID maps to
 * INVALID_GUID and a licence error to UCMLicenseException. Any other exception, including the
 * command exceptions thrown by getDisplayName, is wrapped in SystemException by the catch-all in
 * execute.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

public final class GetUCMIdentitySourcesCommand extends TargetableCommand {

    private static final long serialVersionUID = -8392908092427090153L;

    private UCMIdentitySourceDTO[] identitySources;

    private String componentDisplayName;

    /**
     * Null means no domain restriction. An empty string is not treated as unset and is handed to
     * GUID.parse.
     */
    private String securityDomain = null;

    protected void performExecute() throws InvalidArgumentException, CommandException, SystemException,
	    UCMLicenseException {
	Executive.execute(this);
    }

    private static final class Executive {
	protected Executive() {
	}

	@SuppressWarnings("unused")
	public static void execute(GetUCMIdentitySourcesCommand cmd) throws InvalidArgumentException,
		CommandException, SystemException, UCMLicenseException {
	    try {
                UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
		GUID securityDomainGuid = null;
		// GUID.parse is called only when a domain is set. Otherwise securityDomainGuid stays null,
		// and that null is what reaches getUCMIdentitySources.
		if (cmd.securityDomain != null)
		    securityDomainGuid = GUID.parse(cmd.securityDomain);

		UCMIdentitySource[] bizDTOs = ucmConfig.getUCMIdentitySources(securityDomainGuid);
		cmd.identitySources = AdminConverter.convert(bizDTOs);
		// The display name is read after the list is stored, so a failure here fails the whole
		// command even though identitySources is already assigned.
		cmd.componentDisplayName = getDisplayName();
		return;
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
	    } catch (LicenseException le) {
		throw new UCMLicenseException(le);
	    } catch (Exception e) {
		throw new SystemException(e);
	    }
	}

	private static String getDisplayName() throws DataNotFoundException, InsufficientPrivilegeException,
		InvalidArgumentException {
	    String componentDisplayName;
	    try {
                IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
                Subject proxySub = proxy.getSubject();
		// doAs returns Object here, so the result is cast to String. If the key is missing from
		// the configuration map, Map.get gives null and the display name is null.
		componentDisplayName = (String) SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>() {
		    public Object run() throws Exception {
                        UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                                .getBean("UCMConfiguration");
			Map<String, Object> configValues = ucmConfiguration.getConfiguration("ucm");
			return (String) configValues.get("ucm.admin.IdentitySources.ComponentDisplayName");

		    }
		});
	    } catch (com.rsa.common.DataNotFoundException exc) {
		throw new DataNotFoundException(exc);
	    } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
		throw new InsufficientPrivilegeException(ipe);
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e);
	    } catch (Exception e) {
		throw new SystemException(e);
	    }

	    return componentDisplayName;
	}
    }

    public UCMIdentitySourceDTO[] getIdentitySources() {
	return this.identitySources;
    }

    /**
     * The domain is cleared too, so a reused command lists sources without a domain restriction
     * unless setSecurityDomain is called again.
     */
    public void reset() {
	this.identitySources = null;
	this.securityDomain = null;
	this.componentDisplayName = null;

    }

    public String getComponentDisplayName() {

	return componentDisplayName;
    }

    public void setComponentDisplayName(String componentDisplayName) {
	this.componentDisplayName = componentDisplayName;
    }

    public void setSecurityDomain(String domain) {
	this.securityDomain = domain;
    }

    /**
     * The cast requires the same command class, and only the two outputs are copied.
     */
    protected void copyResult(TargetableCommand tc) {
	GetUCMIdentitySourcesCommand result = (GetUCMIdentitySourcesCommand) tc;

	this.identitySources = result.getIdentitySources();
	this.componentDisplayName = result.getComponentDisplayName();
    }

    protected byte getTxOption() {
	return 0;
    }

    protected byte getCmdCategory() {
	return 66;
    }

    public String getSecurityDomain() {
	return securityDomain;
    }

    public void setIdentitySources(UCMIdentitySourceDTO[] identitySources) {
	this.identitySources = identitySources;
    }
}
