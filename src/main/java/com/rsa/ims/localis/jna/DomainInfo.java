/*
 * Maps a native structure of two character pointers, a domain and its alias, so JNA can read the
 * entries from LocalisLibrary.GetAllLocalOSDomains and hand them back to FreeDomainInfos.
 */
package com.rsa.ims.localis.jna;

import com.ochafik.lang.jnaerator.runtime.CharByReference;
import com.ochafik.lang.jnaerator.runtime.Structure;

public class DomainInfo extends Structure<DomainInfo, DomainInfo.ByValue, DomainInfo.ByReference>  {
	public CharByReference domain;
	public CharByReference alias;
	public DomainInfo() {
		super();
		initFieldOrder();
	}
	protected void initFieldOrder() {
		// This order fixes the memory layout and must match the native declaration, or each alias
		// would be read as a domain.
		setFieldOrder(new java.lang.String[]{"domain", "alias"});
	}
	public DomainInfo(CharByReference domain, CharByReference alias) {
		super();
		this.domain = domain;
		this.alias = alias;
		initFieldOrder();
	}
	protected ByReference newByReference() { return new ByReference(); }
	protected ByValue newByValue() { return new ByValue(); }
	protected DomainInfo newInstance() { return new DomainInfo(); }
	public static DomainInfo[] newArray(int arrayLength) {
		return Structure.newArray(DomainInfo.class, arrayLength);
	}
	public static class ByReference extends DomainInfo implements Structure.ByReference {
		
	};
	public static class ByValue extends DomainInfo implements Structure.ByValue {
		
	};
}
