/*
 * Holds a delegation rule as a blacklist flag plus a member list, and converts it to and from a
 * short text form. That form is "-" for a blacklist or "+" otherwise, followed by "*" when there
 * are no members or by the members joined with commas. setMembers rejects any non-empty array, so
 * only null or empty member lists can be stored.
 */
package com.rsa.riat.admin.data;

import java.io.Serializable;


public class DelegationPermissionDTO implements Serializable
{
	private static final long serialVersionUID = 238885272731860641L;

	private boolean blackList;

    private String[] members;


	public DelegationPermissionDTO()
	{
	}

	public DelegationPermissionDTO(boolean blackList, String[] members)
	{
		this.blackList = blackList;
		// Goes through setMembers so the constructor applies the same rejection of non-empty
		// member arrays.
		this.setMembers(members);
	}

	public boolean isBlackList()
	{
		return this.blackList;
	}

	public void setBlackList(boolean blackList)
	{
		this.blackList = blackList;
	}

	public String[] getMembers()
	{
		return this.members;
	}

	public void setMembers(String[] members)
	{
		if(members != null && members.length > 0){
			throw new UnsupportedOperationException("This feature is unsupported.");
		}
		this.members = members;
	}

	public String toString()
	{
		StringBuilder str = new StringBuilder();

		if(this.blackList){
			str.append("-");
		}else{
			str.append(("+"));
		}

		if(this.members == null || this.members.length < 1)
		{
			str.append("*");
		}else{

			for(String member : this.members)
			{
				// A length above one means a member follows the sign prefix, so the comma goes
				// between members, as in "+a,b".
				if(str.length() > 1){
					str.append(",");
				}

				str.append(member);
			}
		}
		return str.toString();
	}

	public static DelegationPermissionDTO fromString(String str) throws IllegalArgumentException
	{
		if(str == null){
			return null;
		}

		// The shortest valid text is a sign plus one more character, such as "+*".
		if(str.length() < 2){
			throw new IllegalArgumentException("Invalid delegation permission: " + str);
		}

		char ch = str.charAt(0);
		if(ch != '-' && ch != '+'){
			throw new IllegalArgumentException("Invalid delegation permission identifier: " + str);
		}

		DelegationPermissionDTO permission = new DelegationPermissionDTO();

		permission.setBlackList(ch == '-');

		// Anything after the sign other than "*" is split on commas and passed to setMembers; for
		// example, "+a,b" gives two members and ends in UnsupportedOperationException.
		if(str.charAt(1) != '*'){

			String[] arr = str.substring(1).split(",");

			permission.setMembers(arr);
		}

		return permission;
	}

}
