/*
 * Mirrors a native user record of seven character-pointer text fields and three native long
 * fields, filled by GetUserByName, GetUserByID or GetAllUsers.
 */
package com.rsa.ims.localis.jna;

import com.ochafik.lang.jnaerator.runtime.CharByReference;
import com.ochafik.lang.jnaerator.runtime.Structure;
import com.sun.jna.NativeLong;

public class UserInfo extends Structure<UserInfo, UserInfo.ByValue, UserInfo.ByReference>  {
	public CharByReference name;
	public CharByReference ID;
	public CharByReference description;
	public CharByReference email;
	public CharByReference firstName;
	public CharByReference middleName;
	public CharByReference lastName;
	/**
	 * NativeLong follows the platform C long, so its size, 4 or 8 bytes, moves the offsets of
	 * later fields.
	 */
	public NativeLong acctExpiresTime;
	public NativeLong lastLoginTime;
	/** user account status flags */
	public NativeLong flags;
	public UserInfo() {
		super();
		initFieldOrder();
	}
	protected void initFieldOrder() {
		// The order ends with flags, a bit set of the UIF_ constants: 3 means UIF_LOCKED plus
		// UIF_DISABLED, and flags.longValue() & 4 tests UIF_PWD_EXPIRED.
		setFieldOrder(new java.lang.String[]{"name", "ID", "description", "email", "firstName", "middleName", "lastName", "acctExpiresTime", "lastLoginTime", "flags"});
	}
	protected ByReference newByReference() { return new ByReference(); }
	protected ByValue newByValue() { return new ByValue(); }
	protected UserInfo newInstance() { return new UserInfo(); }
	public static UserInfo[] newArray(int arrayLength) {
		return Structure.newArray(UserInfo.class, arrayLength);
	}
	public static class ByReference extends UserInfo implements Structure.ByReference {
		
	};
	public static class ByValue extends UserInfo implements Structure.ByValue {
		
	};
}
