package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

/**
 * The Class GetVisibleRealmsCommand.
 */
public class GetVisibleRealmsCommand extends TargetableCommand {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -7342855291278347554L;

    /** The realms. */
    private NameValuePair[] realms = null;

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    @Override
    protected byte getTxOption() {
        // Returns 0 as the transaction option.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        // Returns 66 as the command category.
        return 66;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() {
        // first try and get all the realms that this principal can manage.
        Filter filter = Filter.empty();

        // Lists the top-level realms the caller can manage. When there are none, falls back to the
        // caller's own realm, looked up with system rights.
        SecurityDomainAdministration sdAdmin;
        sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

        // Search runs with an empty filter, so every top-level domain the caller is privileged for
        // is returned; the second argument is passed as 0.
        SecurityDomain[] bizDTOs = sdAdmin.searchTopLevel(filter, 0);

        if (bizDTOs.length != 0) {
            // we have privilege over some of them
            realms = new NameValuePair[bizDTOs.length];
            for (int i = 0; i < bizDTOs.length; i++) {
                // we use the name to display to the admin; and the guid as the
                // id with which commands need to be scoped
                // map the id to it's name
                realms[i] = new NameValuePair(bizDTOs[i].getName(), bizDTOs[i].getKey().getTypedGuid());
            }
        } else {
            // no, we do not have privilege over any of them
            // so get the current logged in principal's realm name
            RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
            GUID principalID = principal.getGuid();

            // Runs as the system subject because a caller with no management rights may not be
            // allowed to look up its own principal or domain.
            realms = SecurityContext.doAs(SecurityContext.getSystemSubject(),
                    new PrivilegedAction<NameValuePair[]>() {
                        @Override
                        public NameValuePair[] run() {
                            try {
                                SecurityDomainAdministration secDomAdmin;
                                secDomAdmin = (SecurityDomainAdministration) ComponentUtils
                                        .getBean("SecurityDomainAdministration");

                                PrincipalAdministration principalAdmin;
                                principalAdmin = (PrincipalAdministration) ComponentUtils
                                        .getBean("PrincipalAdministration");

                                GUID realmID = secDomAdmin.getSecurityDomainRootId(principalAdmin.lookup(principalID)
                                        .getSecurityDomain());
                                NameValuePair[] retArg = new NameValuePair[1];
                                retArg[0] = new NameValuePair(secDomAdmin.getSecurityDomainName(realmID), realmID
                                        .getTypedGuid());
                                // Exactly one entry: the root domain of the caller's security
                                // domain.
                                return retArg;
                            } catch (Exception e) {
                                // something went wrong - returning an empty
                                // realm array to provide the default behaviour
                                return new NameValuePair[0];
                            }
                        }
                    });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        GetVisibleRealmsCommand result = (GetVisibleRealmsCommand) tc;
        realms = result.getRealms();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        // Result is reported for null and for a non-empty array; only an empty array, which the
        // fallback returns on failure, reports no result.
        if (realms != null) {
            if (realms.length > 0) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.Command#reset()
     */
    @Override
    public void reset() {
        realms = null;
    }

    /**
     * Gets the realms.
     *
     * @return the realms
     */
    public NameValuePair[] getRealms() {
        return realms;
    }

    /**
     * Sets the realms.
     *
     * @param argRealms
     *            the new realms
     */
    public void setRealms(NameValuePair[] argRealms) {
        realms = argRealms;
    }
}
