package com.rsa.authmgr.admin.offlinepolicy;

import com.rsa.authmgr.admin.offlinepolicy.converter.Converter;
import com.rsa.authmgr.admin.offlinepolicy.data.OfflineAuthnPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.OfflineAuthnPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class SearchOfflineAuthnPoliciesCommand extends TargetableCommand {

    static final long serialVersionUID = -7828086651137809363L;

    /**
     * Security Domain Guid.
     */
    private String securityDomainGuid;

    /**
     * Filter criteria to be used with the search.
     * Required argument
     */
    private Filter filter = Filter.empty();

    /**
     * Maximum number of records that are reported.
     * Required argument
     */
    private int limit;

    /**
     * The attribute that stores the result collection.
     */
    protected OfflineAuthnPolicyDTO[] offlineAuthnPolicyDTOs;

    /**
     * Default constructor
     */
    public SearchOfflineAuthnPoliciesCommand() {
        //with default values
    }


    /**
     * Constructor
     * @param filter filter criteria to be used with the search
     * @param limit maximum number of records that are reported
     */
    public SearchOfflineAuthnPoliciesCommand(Filter filter, int limit) {
        setFilter(filter);
        setLimit(limit);
    }

    /**
     * Constructor
     * @param securityDomainGuid securityDomainGuid of offline authn policy is based
     * @param filter filter criteria to be used with the search
     * @param limit maximum number of records that are reported
     */
    public SearchOfflineAuthnPoliciesCommand(String securityDomainGuid, Filter filter, int limit) {
        setSecurityDomainGuid(securityDomainGuid);
        setFilter(filter);
        setLimit(limit);
    }

    /**
     * Get command category.
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Checks to see if filter and limit arguments have been set, and if they have, then returns true.
     */
    protected boolean isReadyToCallExecute() {
        if ((filter != null) && (limit >= 0)) {
            return true;
        }
        return false;
    }

    /**
     * Core method of command execution, passes control to Executive
     */
    protected void performExecute()
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    protected void copyResult(TargetableCommand command) {
        this.offlineAuthnPolicyDTOs =
                ((SearchOfflineAuthnPoliciesCommand)command).offlineAuthnPolicyDTOs;
    }

    /**
     * Sets offlineAuthnPolicies
     * @param offlineAuthnPolicyDTOs array of search results
     */
    public void setOfflineAuthnPolicies(OfflineAuthnPolicyDTO[] offlineAuthnPolicyDTOs) {
        this.offlineAuthnPolicyDTOs = offlineAuthnPolicyDTOs;
    }

    /**
     * Return offlineAuthnPolicies
     * @return DTOs for all offline authentication policies matching the search criteria
     */
    public OfflineAuthnPolicyDTO[] getOfflineAuthnPolicies() {
        return this.offlineAuthnPolicyDTOs;
    }

    /** Resets arguments and results */
    public void reset() {
        filter = Filter.empty();
        limit = 0;
        offlineAuthnPolicyDTOs = null;
        securityDomainGuid = null;
    }

    /**
     * Set security Domain guid
     * @param  securityDomainGuid securityDomainGuid to set
     */
    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    /**
     * Returns securityDomainGuid
     * @return  securityDomainGuid
     */
    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    /**
     * Set filter criteria to be used with the search
     * @param filter search criteria to use
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Returns search criteria used
     * @return filter
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Set limit to be used with the search
     * @param limit for the search
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns limit to be used with the search
     * @return limit
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * Executive class for this command.
     */
    private static final class Executive {

        /** Encoded string constants: bean name and error message key. */
        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars(""))};

        public static void execute(SearchOfflineAuthnPoliciesCommand command)
                    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {

            OfflineAuthnPolicyAdministration offlineAuthnPolicyMgr = (OfflineAuthnPolicyAdministration)
                    ComponentUtils.getBean(STRINGS[0]);
            OfflineAuthnPolicy[] OfflineAuthnPolicies = null;

            try {
                OfflineAuthnPolicies = offlineAuthnPolicyMgr.search(
                        GUID.parse(command.getSecurityDomainGuid()),command.getFilter(), command.getLimit());

                if (OfflineAuthnPolicies != null) {
                   command.offlineAuthnPolicyDTOs = new OfflineAuthnPolicyDTO[OfflineAuthnPolicies.length];
                }
                else {
                    return;
                }

                for (int i = 0; i < OfflineAuthnPolicies.length; i++) {
                   command.offlineAuthnPolicyDTOs[i] =  Converter.convertBizToCmdObject(OfflineAuthnPolicies[i]);
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipEx) {
                throw new InsufficientPrivilegeException(ipEx);
            }
            catch (com.rsa.common.DataNotFoundException dEx) {
                throw new DataNotFoundException(dEx);
            }
            catch (com.rsa.common.InvalidArgumentException invEx) {
                throw new InvalidArgumentException(invEx.getMessage(),invEx.getMessageKey(),null);
            }
            catch (GUID.UnknownGUIDTypeException ugEx) {
                throw new InvalidArgumentException(ugEx.getMessage(),STRINGS[1],null);
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x10;
            }
            return chars;
        }

        /** Decodes an encoded string constant with a repeating five-value XOR key. */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
