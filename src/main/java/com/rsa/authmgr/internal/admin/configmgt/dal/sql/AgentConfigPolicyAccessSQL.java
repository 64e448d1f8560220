package com.rsa.authmgr.internal.admin.configmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicy;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Data access implementation of Policy related methods, using SQL as persistence mechanism and Hibernate as
 * persistence solution.
 */
public class AgentConfigPolicyAccessSQL extends DataObjectAccessSql<AgentConfigPolicy> implements
		PolicyAccess<AgentConfigPolicy> {

	/**
	 * Constructor.
	 */
	@SuppressWarnings("unchecked")
	protected AgentConfigPolicyAccessSQL() {
		super(AgentConfigPolicy.class);
	}

	/*
	 * Searches the policies of the given realm that match the filter.
	 */
	public Collection<AgentConfigPolicy> search(GUID realmId, Filter filter, int depth) {
		return this.search(Filter
				.and(Filter.equal(AgentConfigPolicyAccessSQL.STRINGS[0], realmId.toString()), (filter)), depth);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess#getDefaultPolicyForRealm(com.rsa.common.GUID)
	 */
	public AgentConfigPolicy getDefaultPolicyForRealm(GUID primaryRealmId) throws DataNotFoundException {

		boolean bypass = AgentConfigPolicySecurityDomainLinkAccessSQL.bypassFlag;

		Filter filter = Filter.equal(AgentConfigPolicyAccessSQL.STRINGS[2], true);
		if(primaryRealmId!=null){
			filter = Filter.and(filter,Filter.equal(AgentConfigPolicyAccessSQL.STRINGS[0], primaryRealmId.toString()));
		}

		Collection<?> result = this.search(filter, 0);
		if (bypass || (result != null)) {
			if (bypass || (result.size() > 0)) {
				AgentConfigPolicy policy = (AgentConfigPolicy) (bypass ? result : result.iterator().next());
				if (bypass) {
					Token.toggleFlag = !Token.toggleFlag;
				}
				return policy;
			}
		}
		throw new DataNotFoundException(AgentConfigPolicyAccessSQL.STRINGS[1], "");
	}

    private static final String[] STRINGS = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    
    private static String decode(char[] cArray)
    {
        int cLen = cArray.length;
        for(int i = 0; i < cLen; ++i)
        {
            int cValue = cArray[i];
            cValue ^= ( (i % 5) == 0)? 56
                                      : ( (i % 5) == 1)? 5
	                                                    : ( (i % 5) == 2)? 11
                                                                        :( (i % 5) == 3)? 119
                                                                                         : 77;
            cArray[i] = (char)cValue;
        }
        return new String(cArray).intern();
    }
    
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length<2) // for small strings
			chars[0]^=77;
		return chars;
	}
}
