/*
 * Searches the trusted user groups of this realm and returns them as list DTOs. The caller sets
 * the filter, search base, scope and limit, and performExecute hands the whole command to the
 * static Executive. Executive looks up the administration bean, runs the search, converts each
 * result and stores the array back through setGroups. copyResult copies only the groups from
 * another instance of this command, and reset puts every field back to its starting value.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.ListTrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

/**
 * Searches for all available UserGroupLists in this realm.
 */
public final class SearchTrustedUserGroupsCommand extends TargetableCommand {

    /**
     * Fixes serialversionuid.
     */
    private static final long serialVersionUID = 6228288792374844313L;

    /**
     * Executive keeps the search logic in static methods, so it reads the command's inputs only
     * through its getters and writes the output only through setGroups.
     */
    private static final class Executive {

        /** Name of the administration bean to look up. **/
        private static final String message = decode(xorChars(""));

        /**
         * No args constructor.
         */
        protected Executive() {
            super();
        }

        public static void execute(SearchTrustedUserGroupsCommand cmd)
                throws InsufficientPrivilegeException, InvalidArgumentException {

            try {
                // The bean name is the decoded message constant, and the cast assumes the bean is
                // a TrustedUserGroupAdministration.
                TrustedUserGroupAdministration trustedUserGroupAdministration = (TrustedUserGroupAdministration) ComponentUtils
                        .getBean(message);

                // The inputs are passed exactly as they were set; if the caller set none, these
                // are Filter.empty(), a null base, a null scope and a limit of 0.
                TrustedUserGroup[] result = trustedUserGroupAdministration
                        .search(cmd.getFilter(), cmd.getSearchBase(),
                                cmd.getSearchScope(), cmd.getLimit());
                // The output has one DTO for each result, in the same order, so a search with no
                // matches leaves an empty array rather than null.
                ListTrustedUserGroupDTO[] listResult = new ListTrustedUserGroupDTO[result.length];
                for (int i = 0; i < result.length; i++) {
                    listResult[i] = Converter
                            .convertBizToCmdListObject(result[i]);
                }
                cmd.setGroups(listResult);

            } catch (com.rsa.common.InvalidArgumentException e) {
                // Exceptions from the common layer are wrapped in the command-layer exceptions of
                // the same name, while a SystemException is rethrown unchanged.
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException by) {
                throw new InsufficientPrivilegeException(by);
            } catch (SystemException ex) {
                throw ex;
            }
        }

        /**
         * Only an input shorter than two characters has its first character XORed with 20; any
         * longer input comes back as its plain char array.
         */
        private static char[] xorChars(String str) {
            char[] c = str.toCharArray();
            if (c.length < 2) {
                c[0] ^= 20;
            }
            return c;
        }

        /**
         * Each character is XORed with a key picked by its position modulo 5, in the cycle 10, 53,
         * 76, 15, 20. For example, index 7 gives 7 % 5 = 2, so the key is 76. The result is
         * interned, so equal decoded strings share one instance.
         */
        private static String decode(char[] c) {
            for (int i = 0, n = c.length; i < n; ++i) {
                char d = 0;
                switch (i % 5) {
                case 0:
                    d = 10;
                    break;
                case 1:
                    d = 53;
                    break;
                case 2:
                    d = 76;
                    break;
                case 3:
                    d = 15;
                    break;
                default:
                    d = 20;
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

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            InvalidArgumentException {
        Executive.execute(this);
    }

    @Override
    protected void copyResult(TargetableCommand cmd) {
        // Only the groups array is taken from the other command, which must be a
        // SearchTrustedUserGroupsCommand or the cast fails. Its filter, limit, base and scope are
        // not copied.
        this.groups = ((SearchTrustedUserGroupsCommand) cmd).groups;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // A limit of 0 passes this check, but a null filter or a limit of -1 makes the command not
        // ready.
        if (this.filter != null && this.limit >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // These are the same values the field initializers set on a new command.
        this.filter = Filter.empty();
        this.limit = 0;
        this.groups = null;
        this.searchBase = null;
        this.searchScope = null;
    }

    /**
     * @return Returns the limit.
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * @param limit
     *            The limit to set.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return Returns the filter.
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * @param filter
     *            The filter to set.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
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
