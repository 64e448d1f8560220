/*
 * Searches token policies with a Filter and a result limit, scoped by a security-domain GUID, and
 * returns summary ListTokenPolicyDTOs. isReadyToCallExecute requires a non-null filter and a limit
 * of zero or more. performExecute passes the command to Executive, which fetches the
 * TokenPolicyAdministration bean named by table entry 0, parses the domain GUID, calls search and
 * converts each returned TokenPolicy in order. copyResult shares the result array with another
 * instance, and reset restores the field defaults.
 */
package com.rsa.authmgr.admin.tokenpolicy;

import com.rsa.authmgr.admin.tokenpolicy.converter.Converter;
import com.rsa.authmgr.admin.tokenpolicy.data.ListTokenPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class SearchTokenPoliciesCommand extends TargetableCommand {
    static final long serialVersionUID = -7828086651137809363L;

    /**
     * Output array, which stays null until a search returns a non-null result.
     */
    private ListTokenPolicyDTO[] tokenPolicyDTOs = null;

    private String securityDomainGuid;

    /**
     * Starts as Filter.empty(), so a command built with the no-argument constructor passes
     * isReadyToCallExecute without any filter being set.
     */
    private Filter filter = Filter.empty();

    /**
     * Passed unchanged to search; 0 is the default, and negative values are rejected by
     * isReadyToCallExecute.
     */
    private int limit = 0;

    /**
     * Public attribute-name strings offered to callers who build the Filter; this class itself
     * never reads them.
     */
    public static final String FILTER_NAME = "name";

    public static final String FILTER_LAST_MODIFIED_BY = "lastUpdatedBy";

    public static final String FILTER_LAST_MODIFIED_ON = "lastUpdatedOn";

    public SearchTokenPoliciesCommand() {
    }

    public SearchTokenPoliciesCommand(Filter filter, int limit) {
        setFilter(filter);
        setLimit(limit);
    }

    /**
     * The domain GUID is stored as given and is parsed only when the command runs.
     */
    public SearchTokenPoliciesCommand(String securityDomainGuid, Filter filter, int limit) {
        setSecurityDomainGuid(securityDomainGuid);
        setFilter(filter);
        setLimit(limit);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Example: Filter.empty() with limit 0 is ready, while limit -1 or a null filter is not.
        if (filter == null || limit < 0) {
            return false;
        }
        return true;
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
    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    @Override
    protected void copyResult(TargetableCommand command) {
        SearchTokenPoliciesCommand other = (SearchTokenPoliciesCommand) command;
        // Assigns the same array reference, so both commands then share one array; the cast throws
        // ClassCastException for any other type.
        this.tokenPolicyDTOs = other.tokenPolicyDTOs;
    }

    public void setTokenPolicies(ListTokenPolicyDTO[] tokenPolicyDTOs) {
        this.tokenPolicyDTOs = tokenPolicyDTOs;
    }

    public ListTokenPolicyDTO[] getTokenPolicies() {
        return tokenPolicyDTOs;
    }

    @Override
    public void reset() {
        // Restores the values the field initializers give, so a reset command is ready again
        // without a new filter.
        filter = Filter.empty();
        limit = 0;
        tokenPolicyDTOs = null;
        securityDomainGuid = null;
    }

    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return this.limit;
    }

    private static final class Executive {

        private static final String[] encodedStrings = {
                "",
            ""
        };

        // decode the obfuscated string table
        static {
            for (int ci = 0; ci < encodedStrings.length; ci++)
                encodedStrings[ci] = decodeString(xorToChars(encodedStrings[ci]));
        }

        private static char[] xorToChars(final String s) {
            final char [] chars = s.toCharArray();
            final int first = 0;
            // Only arrays shorter than two chars get their first char XORed with 36; longer arrays
            // are returned unchanged.
            final int k = 36;
            if(chars.length < (first + 2))
                chars[first] ^= k;
            return chars;
        }

        private static String decodeString(char[] encodedChars) {
            final int prime = 5;
            final int[] encodeKeys =  { 0x44, 0x24, 0x4f, 0x21, 0x24 };
            char[] charOut = encodedChars;
            // Char i is XORed with encodeKeys[i % 5], so the five keys cycle over the array, which
            // is changed in place.
            for (int i = 0, num = charOut.length; i < num; ++i)
                charOut[i] ^= encodeKeys[i % prime];
     
                return new String(charOut).intern();                            
        }

        public static void execute(SearchTokenPoliciesCommand command)
                throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException {
            final TokenPolicyAdministration admin = (TokenPolicyAdministration) ComponentUtils
                    .getBean(encodedStrings[0]);
            TokenPolicy[] policies = null;

            try {
                // The domain GUID string is parsed here, so a GUID type that parse does not know
                // surfaces through the UnknownGUIDTypeException branch.
                policies = admin.search(GUID.parse(command.getSecurityDomainGuid()),
                        command.getFilter(), command.getLimit());
                // A null result leaves tokenPolicyDTOs as it was (null on a fresh or reset
                // command), while an empty array yields an empty result array.
                if (policies == null) {
                    return;
                }
                // The output keeps the length and order of policies, with element i converted from
                // policies[i].
                command.tokenPolicyDTOs = new ListTokenPolicyDTO[policies.length];
                for (int i = 0; i < policies.length; i++) {
                    command.tokenPolicyDTOs[i] =
                            Converter.convertBizToListCmdObject(policies[i]);
                }
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An unknown GUID type becomes an InvalidArgumentException keyed by table entry 1,
                // with no message argument.
                throw new InvalidArgumentException(e.getMessage(), encodedStrings[1], null);
            }
        }
    }
}
