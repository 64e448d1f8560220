/*
 * Groups a server's accounting and authentication statistics as two lists, both null until set.
 * toString prints both lists through ToStringBuilder.
 */
package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RadiusServerStatsDTO implements Serializable {
	private static final long serialVersionUID = -7530117966379570329L;

	/**
	 * These fields are package-private, so classes in this package can reach them without the
	 * accessors. The setters keep the list object that is passed in rather than a copy.
	 */
	List<RadiusAcctStatsDTO> acctStats;
	List<RadiusAuthStatsDTO> authStats;
	/**
	 * @return the acctStats
	 */
	public List<RadiusAcctStatsDTO> getAcctStats() {
		return acctStats;
	}
	/**
	 * @param acctStats the acctStats to set
	 */
	public void setAcctStats(List<RadiusAcctStatsDTO> acctStats) {
		this.acctStats = acctStats;
	}
	/**
	 * @return the authStats
	 */
	public List<RadiusAuthStatsDTO> getAuthStats() {
		return authStats;
	}
	/**
	 * @param authStats the authStats to set
	 */
	public void setAuthStats(List<RadiusAuthStatsDTO> authStats) {
		this.authStats = authStats;
	}
	
	
	public String toString()
	{
		return new ToStringBuilder(this)
				   .append("Accounting Status :",acctStats)
				   .append("Authentication Status :",authStats)
				   .toString();
	}

}
