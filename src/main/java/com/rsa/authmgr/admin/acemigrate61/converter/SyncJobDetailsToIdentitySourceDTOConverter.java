/*
 * Builds an LDAP identity source definition from one migrated sync job's details. It fills
 * connection data first, then attribute mappings chosen by the LDAP type string, then user and
 * group search settings, and blank job values fall back to fixed attribute names through
 * setIfNotEmpty. Later sections can overwrite values set by the type block, so section order
 * decides the final group filter and group RDN.
 */
package com.rsa.authmgr.admin.acemigrate61.converter;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.authmgr.admin.acemigrate61.data.Pre61MigrationSyncJobDetailsDTO;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;

import java.util.Date;

public class SyncJobDetailsToIdentitySourceDTOConverter {
	public static IdentitySourceDTO convert(Pre61MigrationSyncJobDetailsDTO src) {
		IdentitySourceDTO isDTO = new IdentitySourceDTO();
		// A null job yields a new DTO with none of the fields below set.
		if (src == null) {
			return isDTO;
		}
		
		
		/************************
		 * Identity source section
		 ************************/
		isDTO.setName(src.getJobName());
		
		/* connection information */
		isDTO.setConnectionInfoIncluded(true); 
		ConnectionInfoDTO connectionInfo = new ConnectionInfoDTO();
		// The array holds a reference to the connection entry, so the setters below fill the entry
		// the DTO already carries.
		isDTO.setConnectionInfos(new ConnectionInfoDTO[]{connectionInfo});
		
		{
			String ldapUrl = "";
			if (src.isSsl()) {
				ldapUrl = "ldaps://";
			} else {
				ldapUrl = "ldap://";
			}
			ldapUrl += src.getLdapHostName() + ":" + src.getPortNumber();
			connectionInfo.setPrimaryLdapUrl(ldapUrl);
		}
		connectionInfo.setUsername(src.getBindDn()); 
		// No bind password is carried over, and the connection is marked as having none set.
		connectionInfo.setPasswordSet(false);
		connectionInfo.setInstanceGuid(src.getHomeInstanceGUID());
		
		/* attribute mapping information per directory type */
		if (src.getLdapTypeStr() != null) {
			// Only "ACTIVE" and "SUNONE" are matched, case-sensitively; any other type string
			// leaves the source type and these attribute mappings unset.
			if (src.getLdapTypeStr().equals("ACTIVE")) {
				isDTO.setSrcType(0); 
			    isDTO.setPrincipalObjectClass("user,organizationalPerson,person");
			    isDTO.setPrincipalRequiredAttribute("");
			    isDTO.setPrincipalRequiredAttributeValue("");
			    // A null or whitespace-only login attribute falls back to samAccountName here, and
			    // to uid in the SUNONE block.
			    isDTO.setPrincipalMapLoginId(setIfNotEmpty(src.getChDefaultLogin(), "samAccountName"));
			    isDTO.setPrincipalMapRDN("cn");
			    isDTO.setPrincipalMapPassword("unicodePwd");
			    isDTO.setDefaultADGroupType(IdentitySourceTypes.ADS_GROUP_TYPE_UNIVERSAL_GROUP);
			    isDTO.setPrincipalMapExuid("ObjectGUID");
			    isDTO.setGroupMapRDN("cn");
			    // This filter is replaced further down when group sync is on and the job's group
			    // filter is non-null.
			    isDTO.setGroupFilter(setIfNotEmpty(src.getSyncGroupFilter(), "(objectClass=group)")); 
			    isDTO.setGroupMemberOfEnabled(true);
			    isDTO.setGroupMapMemberOf("memberOf");
			    isDTO.setGroupObjectClass("group,top");
			    isDTO.setGroupMapMember(setIfNotEmpty(src.getChGroupMembers(), "member"));
			    isDTO.setPrincipalMapCertDN("comment");
			}
			if (src.getLdapTypeStr().equals("SUNONE")) {
				isDTO.setSrcType(1); 
				isDTO.setPrincipalObjectClass("inetOrgPerson,organizationalPerson,person,top");
			    isDTO.setPrincipalRequiredAttribute("cn");
			    isDTO.setPrincipalRequiredAttributeValue("uid");
			    isDTO.setPrincipalMapLoginId(setIfNotEmpty(src.getChDefaultLogin(),"uid"));
			    isDTO.setPrincipalMapRDN("uid");
			    isDTO.setPrincipalMapPassword("userPassword");
			    isDTO.setPrincipalMapExuid("nsUniqueId");
			    // The group section sets the group RDN to cn again after this block, so this value
			    // does not last.
			    isDTO.setGroupMapRDN("uid");
			    isDTO.setGroupFilter(setIfNotEmpty(src.getSyncGroupFilter(), "(objectClass=groupOfUniqueNames)"));
			    isDTO.setGroupMemberOfEnabled(false);
			    isDTO.setGroupMapMemberOf("");
			    isDTO.setGroupObjectClass("groupOfUniqueNames,top");
			    isDTO.setGroupMapMember(setIfNotEmpty(src.getChGroupMembers(), "uniqueMember"));
			    isDTO.setPrincipalMapCertDN("title");
			}
		}
		
		
		isDTO.setDescription(src.getSummary());
		isDTO.setInternal(false);
		isDTO.setLastModifiedOn(new Date());
		isDTO.setLdapUserMoveEnabled(true);
		isDTO.setCheckSchema(true);
		 
		isDTO.setNativeEnable(src.isDisableEnableUsersPerLDAP());
		
		/****************************
		 * Principal mapping section
		 ****************************/
		isDTO.setPrincipalBaseDN(src.getLdapBaseDN());
		if (src.getFilter() != null) {
			// The job filter is wrapped in parentheses, so uid=* becomes (uid=*); a null filter
			// leaves the principal filter unset.
			isDTO.setPrincipalFilter("(" + src.getFilter() + ")");
		}
		// BASE maps to 0, ONE to 1 and SUB to 2; null or any other value leaves the principal
		// search scope unset.
		if (src.getSearchScopeStr() != null) {
			if (src.getSearchScopeStr().equals("BASE")) 
				isDTO.setPrincipalSearchScope(0);
			else if (src.getSearchScopeStr().equals("ONE")) 
				isDTO.setPrincipalSearchScope(1);
			else if (src.getSearchScopeStr().equals("SUB")) 
				isDTO.setPrincipalSearchScope(2);
		}
		
		isDTO.setPrincipalMapFirstName(setIfNotEmpty(src.getChFirstName(), "givenName"));
		isDTO.setPrincipalMapMiddleName("initials");
		isDTO.setPrincipalMapLastName(setIfNotEmpty(src.getChLastName(), "sn"));
		isDTO.setPrincipalMapEmail("mail");
		
		/********************************
		 * Group mapping section
		 ********************************/
		isDTO.setGroupMapRDN("cn");
		isDTO.setGroupMapName("cn");
		
		// Without group sync, groups are searched from the user base DN over the subtree, and the
		// filter from the type block stays in place.
		if (src.isSyncGroupsFromLDAP()) {
			isDTO.setGroupBaseDN(src.getSyncGroupBaseDN());
			if (src.getSyncGroupFilter() != null) {
				String groupFilter = "(" + src.getSyncGroupFilter() + ")";
				isDTO.setGroupFilter(groupFilter);
			}
			if (src.getSyncGroupScopeStr() != null) {
				if (src.getSyncGroupScopeStr().equals("BASE")) 
					isDTO.setGroupSearchScope(0);
				else if (src.getSyncGroupScopeStr().equals("ONE")) 
					isDTO.setGroupSearchScope(1);
				else if (src.getSyncGroupScopeStr().equals("SUB")) 
					isDTO.setGroupSearchScope(2);
			}
		} else {
			isDTO.setGroupBaseDN(src.getLdapBaseDN());
			isDTO.setGroupSearchScope(2); // default to subtree scope
		}
		
		isDTO.setSearchLimit(120);
		
		/********************************
		 * Misc mapping section
		 ********************************/
		isDTO.setNativeEnable(src.isDisableEnableUsersPerLDAP());
		isDTO.setRuntimeOnly(false);
		isDTO.setReadOnly(true);
		
		return isDTO;
	}
	
	/**
	 * Returns the value if it is non-blank, otherwise the default value.
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	private static String setIfNotEmpty(String value, String defaultValue) {
		// Whitespace-only counts as empty, but a non-blank value is returned untrimmed, so " uid "
		// stays " uid ".
		if ((value != null) && (value.trim().length() > 0)) {
			return value;
		} else {
			return defaultValue;
		}
	}
}
