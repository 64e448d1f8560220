/*
 * Serializable pair of an NTLM domain name and the UPN domain name it maps to. The two-argument
 * constructor upper-cases the NTLM name, while the no-argument constructor and the setters store
 * values exactly as given.
 */
package com.rsa.authmgr.admin.ntlmmgt.data;

import java.io.Serializable;

public class NTLMDomainMappingDTO implements Serializable{

	private static final long serialVersionUID = -1880533687983131556L;

	private String NTLMDomainName;
	
	private String UPNDomainName;
		
	public NTLMDomainMappingDTO()
	{	
	}
	
	public NTLMDomainMappingDTO(String NTLMDomainName, String UPNDomainName)
	{
		// toUpperCase runs on the argument, so a null NTLM name throws NullPointerException here;
		// "corp" is stored as "CORP", while the UPN name keeps its case.
		this.NTLMDomainName = NTLMDomainName.toUpperCase();
		
		this.UPNDomainName = UPNDomainName;
	}
	
	public String getNTLMDomainName()
	{
		return NTLMDomainName;
	}
	
	public void setNTLMDomainName(String NTLMDomainName)
	{
		this.NTLMDomainName = NTLMDomainName;
	}
	
	public String getUPNDomainName()
	{
		return UPNDomainName;
	}
	
	public void setUPNDomainName(String UPNDomainName)
	{
		this.UPNDomainName = UPNDomainName;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[NTLMDomainName = ")
			.append(NTLMDomainName)
			.append(",")
			.append("UPNDomainName = ")
			.append(UPNDomainName)
			.append("]");
		return sb.toString();
	}

}
