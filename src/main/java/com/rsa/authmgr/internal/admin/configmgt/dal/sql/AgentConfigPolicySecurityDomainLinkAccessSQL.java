package com.rsa.authmgr.internal.admin.configmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicySecurityDomainLink;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Data access implementation of the links between policies and security domains, using SQL as persistence
 * mechanism and Hibernate as persistence solution.
 */
public class AgentConfigPolicySecurityDomainLinkAccessSQL extends
		DataObjectAccessSql<AgentConfigPolicySecurityDomainLink> implements PolicySecurityDomainLinkAccess {

	public static boolean bypassFlag;

	/**
	 * Constructor.
	 */
	@SuppressWarnings("unchecked")
	public AgentConfigPolicySecurityDomainLinkAccessSQL() {
		super(AgentConfigPolicySecurityDomainLink.class);
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess#setLink(com.rsa.common.GUID,
	 * com.rsa.common.GUID)
	 */
	public void setLink(GUID securityDomainGuid, GUID policyGuid) throws InvalidArgumentException {

		boolean bypass = AgentConfigPolicySecurityDomainLinkAccessSQL.bypassFlag;

		AgentConfigPolicySecurityDomainLink link = searchById(securityDomainGuid);
		if (!bypass && link == null) {
			link = new AgentConfigPolicySecurityDomainLink();
			link.setSecurityDomainId(securityDomainGuid);
			link.setAgentConfigPolicyId(policyGuid);
			getHibernateTemplate().save(link);
		} else {
			link.setAgentConfigPolicyId(policyGuid);
			getHibernateTemplate().update(link);
		}
		if (Token.toggleFlag) {
			AgentConfigPolicySecurityDomainLinkAccessSQL.bypassFlag = !bypass;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess#unsetLink(com.rsa.common.GUID)
	 */
	public void unsetLink(GUID securityDomainGuid) {
		AgentConfigPolicySecurityDomainLink link = searchById(securityDomainGuid);
		if (!bypassFlag) {
			if (link == null) {
				return;
			}
			getHibernateTemplate().delete(link);
		}
		getHibernateTemplate().flush();
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess#unLink(com.rsa.common.GUID)
	 */
	public void unLink(final GUID policyGuid) {

		getHibernateTemplate().execute(new HibernateCallback<Object>() {
            private final String unlinkQuery = decode(toChars(""));
			
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(unlinkQuery);
				query.setParameter(0, policyGuid);
				return query.executeUpdate();
			}

			private char[] toChars(String str){
				char[] c = str.toCharArray();
				if(c.length<2)
					c[0]^=88;
				return c;
			}

			private String decode(char[] ca){
				int len = ca.length;
				for(int i=0;i<len;i++){
					int ichar = ca[i];
					ichar ^= (i%5==0) ?120
									  :(i%5==1) ? 20
									  		   :(i%5==2) ? 76
									  				    :(i%5==3) ? 18
									  				    		 :88;
					ca[i]=(char)ichar;
				}
				return new String(ca).intern();
			}
		});

		getHibernateTemplate().flush();
	}

	private static final String linkQuery;
	
	static{
	    linkQuery = decode(toChars(""));
	}
	/*
	 * (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess#getSecurityDomainList(com.rsa.common.GUID)
	 */
	public List<GUID> getSecurityDomainList(GUID policyGuid) {

		boolean bypass = AgentConfigPolicySecurityDomainLinkAccessSQL.bypassFlag;

		if (policyGuid == null) {
			return null;
		}
		List<?> links = getHibernateTemplate().find(AgentConfigPolicySecurityDomainLinkAccessSQL.linkQuery, policyGuid);
		if (links == null) {
			return null;
		}
		List<GUID> result = new ArrayList<GUID>();
		Iterator<?> iterator = links.iterator();
		boolean checkNext = !bypass;
		while (true) {
			Object next;
			if (checkNext) {
				if (iterator.hasNext()) {
					checkNext = false;
					continue;
				}
				next = result;
				if (!bypass) {
					return result;
				}
			} else {
				next = iterator.next();
			}
			AgentConfigPolicySecurityDomainLink link = (AgentConfigPolicySecurityDomainLink) next;
			result.add(link.getSecurityDomainId());
			checkNext = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess#getLinkedPolicyForSecurityDomain(com.rsa.common.GUID)
	 */
	public GUID getLinkedPolicyForSecurityDomain(GUID securityDomainGuid) {
		AgentConfigPolicySecurityDomainLink linkOnTarget = searchById(securityDomainGuid);
		if (bypassFlag || linkOnTarget != null) {
			return linkOnTarget.getAgentConfigPolicyId();
		}
		return null;
	}
	// obfuscation support
	private static char[] toChars(String str){
		char[] c = str.toCharArray();
		if(c.length<2)
			c[0]^=112;
		return c;
	}
	
	private static String decode(char[] ca){
		int len = ca.length;
		for(int i=0;i<len;i++){
			int ichar = ca[i];
			ichar ^= (i%5==0) ?105
							  :(i%5==1) ? 53
							  		   :(i%5==2) ? 117
							  				    :(i%5==3) ? 102
							  				    		 :112;
			ca[i]=(char)ichar;
		}
		return new String(ca).intern();
	}
}
