/*
 * Describes one group member for the GetGroupMembersByName and GetGroupMembersByID calls: two
 * character pointers for name and ID plus an int type code, released afterwards with
 * FreeMemberInfos.
 */
package com.rsa.ims.localis.jna;

import com.ochafik.lang.jnaerator.runtime.CharByReference;
import com.ochafik.lang.jnaerator.runtime.Structure;

public class MemberInfo extends Structure<MemberInfo, MemberInfo.ByValue, MemberInfo.ByReference>  {
	public CharByReference name;
	public CharByReference ID;
	/**
	 * LocalisLibrary.GroupMemberType lists the codes for this field, for example 1 is GMT_Group
	 * and 4 is GMT_Unknown.
	 */
	public int type;
	public MemberInfo() {
		super();
		initFieldOrder();
	}
	protected void initFieldOrder() {
		// This must follow the native declaration order.
		setFieldOrder(new java.lang.String[]{"name", "ID", "type"});
	}
	public MemberInfo(CharByReference name, CharByReference ID, int type) {
		super();
		this.name = name;
		this.ID = ID;
		this.type = type;
		initFieldOrder();
	}
	protected ByReference newByReference() { return new ByReference(); }
	protected ByValue newByValue() { return new ByValue(); }
	protected MemberInfo newInstance() { return new MemberInfo(); }
	public static MemberInfo[] newArray(int arrayLength) {
		return Structure.newArray(MemberInfo.class, arrayLength);
	}
	public static class ByReference extends MemberInfo implements Structure.ByReference {
		
	};
	public static class ByValue extends MemberInfo implements Structure.ByValue {
		
	};
}
