package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.ListTrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

/**
 * Searches for all user groups lists available to specified principal in this
 * realm.
 */
public final class SearchAvailableTrustedUserGroupsForTrustedPrincipalCommand extends TargetableCommand {

    /**
     * Fixes serialversionuid.
     */
    private static final long serialVersionUID = 6236642114358712712L;

    /**
     * The remote principal.
     */
    protected String principalGuid;

    private static final class Executive {

        /**
         * Encoded strings used by this executive.
         **/
        private static final String[] messages = { decode(xorChars("")),
                decode(xorChars("")), decode(xorChars("")),
                decode(xorChars("")) };

        public static void execute(
                SearchAvailableTrustedUserGroupsForTrustedPrincipalCommand cmd)
                throws InvalidArgumentException, InsufficientPrivilegeException,
                DataNotFoundException, ObjectInUseException {

            try {
                if (cmd.getPrincipalGuid() == null
                        || cmd.getPrincipalGuid().length() == 0) {
                    throw new InvalidArgumentException(messages[3],
                            messages[1]);
                }
                TrustedUserGroupAdministration trustedUserGroupAdministration = (TrustedUserGroupAdministration) ComponentUtils
                        .getBean(messages[0]);
                TrustedUserGroup[] result = trustedUserGroupAdministration
                        .searchAvailableTrustedUserGroupsByRemotePrincipalID(
                                GUID.parse(cmd.getPrincipalGuid()),
                                cmd.getFilter(), cmd.getSearchBase(),
                                cmd.getSearchScope(), cmd.getLimit());
                ListTrustedUserGroupDTO[] listResult = new ListTrustedUserGroupDTO[result.length];
                for (int i = 0; i < result.length; i++) {
                    listResult[i] = Converter
                            .convertBizToCmdListObject(result[i]);
                }
                cmd.setGroups(listResult);

            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);

            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(),
                        messages[2], null);

            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e.getMessage(),
                        e.getMessageKey(), null);
            }
        }

        private static char[] xorChars(String str) {
            char[] c = str.toCharArray();
            if (c.length < 2) {
                c[0] ^= 'N';
            }
            return c;
        }

        private static String decode(char[] c) {
            for (int i = 0, n = c.length; i < n; ++i) {
                char d = 0;
                switch (i % 5) {
                case 0:
                    d = 41;
                    break;
                case 1:
                    d = 13;
                    break;
                case 2:
                    d = 15;
                    break;
                case 3:
                    d = 11;
                    break;
                default:
                    d = 78;
                    break;
                }
                c[i] = (char) (c[i] ^ d);
            }
            return (new String(c)).intern();
        }

    }

    /**
     * The list of groups
     */
    private ListTrustedUserGroupDTO[] groups = null;

    /**
     * The filter.
     */
    private Filter filter = Filter.empty();

    /**
     * The limit of results.
     */
    private int limit = 0;

    /**
     * The search Base.
     */
    private String searchBase;

    /**
     * The search Scope.
     */
    private String searchScope;

    /**
     * Default constructor.
     */
    public SearchAvailableTrustedUserGroupsForTrustedPrincipalCommand() {
    }

    /**
     * Constructor with the given input objects to be used to set the specified
     * data fields.
     * 
     * @param principalGuid
     *            principal GUID.
     */
    public SearchAvailableTrustedUserGroupsForTrustedPrincipalCommand(
            String principalGuid) {
        this.setPrincipalGuid(principalGuid);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException {
        Executive.execute(this);
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        if (this.principalGuid != null) {
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        this.principalGuid = null;
        this.groups = null;
        this.searchBase = null;
        this.searchScope = null;
        this.filter = Filter.empty();
        this.limit = 0;
    }

    /**
     * Sets filter Sets the filter.
     * 
     * @param filter
     *            the filter to set.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Gets the filter.
     * 
     * @return Returns the filter.
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Sets limit Sets the limit.
     * 
     * @param limit
     *            the limit to set.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Gets the limit.
     * 
     * @return Returns the limit.
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * Sets search Scope Sets the search Scope.
     * 
     * @param searchScope
     *            the searchScope to set.
     */
    public void setSearchScope(String searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Gets the searchScope.
     * 
     * @return Returns the searchScope.
     */
    public String getSearchScope() {
        return this.searchScope;
    }

    /**
     * Sets searchBase Sets the search base.
     * 
     * @param searchBase
     *            the searchBase to set.
     */
    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    /**
     * Gets the searchBase.
     * 
     * @return Returns the searchBase.
     */
    public String getSearchBase() {
        return this.searchBase;
    }

    /**
     * Gets the principalGuid.
     * 
     * @return Returns the principalGuid.
     */
    public String getPrincipalGuid() {
        return principalGuid;
    }

    /**
     * Sets principalGuid.
     * 
     * @param principalGuid
     *            The principalGuid to set.
     */
    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    /**
     * @return Returns the groups.
     */
    public ListTrustedUserGroupDTO[] getGroups() {
        return this.groups;
    }

    /**
     * @param groups
     *            The groups to set.
     */
    public void setGroups(ListTrustedUserGroupDTO[] groups) {
        this.groups = groups;
    }

}
