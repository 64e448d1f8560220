/*
 * Mirrors a native group record of three character pointers, name, ID and description, which
 * LocalisLibrary fills through GetGroupByName, GetGroupByID and GetAllGroups and releases with
 * FreeGroupInfo or FreeGroupInfos.
 */
package com.rsa.ims.localis.jna;

import com.ochafik.lang.jnaerator.runtime.CharByReference;
import com.ochafik.lang.jnaerator.runtime.Structure;

public class GroupInfo extends Structure<GroupInfo, GroupInfo.ByValue, GroupInfo.ByReference>  {
	public CharByReference name;
	public CharByReference ID;
	public CharByReference description;
	public GroupInfo() {
		super();
		initFieldOrder();
	}
	protected void initFieldOrder() {
		// This is the native layout order, and a mismatch shifts the pointers that follow, so ID
		// would be read from the description slot.
		setFieldOrder(new java.lang.String[]{"name", "ID", "description"});
	}
	public GroupInfo(CharByReference name, CharByReference ID, CharByReference description) {
		super();
		this.name = name;
		this.ID = ID;
		this.description = description;
		initFieldOrder();
	}
	protected ByReference newByReference() { return new ByReference(); }
	protected ByValue newByValue() { return new ByValue(); }
	protected GroupInfo newInstance() { return new GroupInfo(); }
	public static GroupInfo[] newArray(int arrayLength) {
		return Structure.newArray(GroupInfo.class, arrayLength);
	}
	public static class ByReference extends GroupInfo implements Structure.ByReference {
		
	};
	public static class ByValue extends GroupInfo implements Structure.ByValue {
		
	};
}
