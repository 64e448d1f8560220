package com.rsa.ims.localis.jna;

import com.ochafik.lang.jnaerator.runtime.LibraryExtractor;
import com.ochafik.lang.jnaerator.runtime.MangledFunctionMapper;
import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.WString;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binding for the localis native library; each method name must match a native export. Lists
 * handed back through a PointerByReference together with a size live in native memory and are
 * released with the matching Free call, given that same size.
 */
public interface LocalisLibrary extends Library {
	/**
	 * Resolves the path to the "localis" native library through the JNAerator extractor; every
	 * constant below depends on it, so it is initialised first.
	 */
	public static final java.lang.String JNA_LIBRARY_NAME = LibraryExtractor.getLibraryPath("localis", true, LocalisLibrary.class);
	/**
	 * Opens the same library as a NativeLibrary handle, using the mangled-name function mapper so
	 * the functions declared below resolve.
	 */
	public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(LocalisLibrary.JNA_LIBRARY_NAME, MangledFunctionMapper.DEFAULT_OPTIONS);
	/**
	 * Shared proxy for every native call; loading fails during interface initialisation if the
	 * library cannot be found.
	 */
	public static final LocalisLibrary INSTANCE = (LocalisLibrary)Native.loadLibrary(LocalisLibrary.JNA_LIBRARY_NAME, LocalisLibrary.class, MangledFunctionMapper.DEFAULT_OPTIONS);
	/**
	* status codes returned by Localis API<br>
	* C type : localis_status_t
	*/
	public interface localis_status_t 
	{
		/**
		 * Codes run from 0 to 8. They are plain int constants rather than a Java enum, so a value
		 * outside that range arrives unchanged and has no name here.
		 */
		public static final int LOCALIS_STATUS_SUCCESS = 0;
		/**
		 * Non-zero codes are failures; callers can read details through GetExtendedError or
		 * GetExtendedErrorMsg.
		 */
		public static final int LOCALIS_STATUS_FAILURE = 1;
		public static final int LOCALIS_STATUS_NO_MEMORY = 2;
		public static final int LOCALIS_STATUS_NULL_PARAM = 3;
		public static final int LOCALIS_STATUS_INVALID_PARAM = 4;
		public static final int LOCALIS_STATUS_AUTHN_FAILURE = 5;
		public static final int LOCALIS_STATUS_INTERNAL = 6;
		public static final int LOCALIS_STATUS_FATAL = 7;
		public static final int LOCALIS_STATUS_NOT_FOUND = 8;
	};
	/**
	* type code for group members
	*/
	public interface GroupMemberType 
	{
		/**
		 * Codes 0 to 4. MemberInfoHelper.getType returns one of these as a raw int, and nothing
		 * checks the native value against this range, so a switch over them should keep a default
		 * branch.
		 */
		public static final int GMT_User = 0;
		public static final int GMT_Group = 1;
		public static final int GMT_System = 2;
		public static final int GMT_Deleted = 3;
		public static final int GMT_Unknown = 4;
	};
	/** User is locked out of the account. */
	public static final int UIF_LOCKED = 1;
	/** User account is disabled. */
	public static final int UIF_DISABLED = 2;
	/** User account password has expired. */
	public static final int UIF_PWD_EXPIRED = 4;
	/** Validate credentials of local OS account and check for authorization to authenticate (logon). */
	int ValidateCredentials(WString userName, WString password);
	/** Gets the error code associated with the last failure that occurred. */
	int GetExtendedError(NativeLongByReference extendedErrCode);
	/** Get the error message associated with last failure that occurred. */
	int GetExtendedErrorMsg(WString[] msg);
	/** Gets the list of members that belong to a local OS group specified by its name. */
	int GetGroupMembersByName(WString grpName, NativeSizeByReference size, PointerByReference infos);
	/** Gets the list of members that belong to a local OS group specified by its ID. */
	int GetGroupMembersByID(WString gid, NativeSizeByReference size, PointerByReference infos);
	/** Frees the memory associated with the member info structures */
	void FreeMemberInfos(PointerByReference infos, NativeSize size);
	/** Gets the information about a local OS group specified by its name. */
	int GetGroupByName(WString name, GroupInfo.ByReference[] grp);
	/** Gets the information about a local OS group specified by its ID. */
	int GetGroupByID(WString id, GroupInfo.ByReference[] grp);
	/** Gets a list of all the local OS groups, where a subset of groups can be sort out by using the filter <b>flags</b>. */
	int GetAllGroups(NativeSize flags, NativeSizeByReference size, PointerByReference grpinfos);
	/** Gets a list of groups to which a local OS user specified by its name belongs. */
	int GetUserGroupsByName(WString userName, NativeSizeByReference size, PointerByReference grpNames);
	/** Gets a list of groups to which a local OS user specified by its ID belongs. */
	int GetUserGroupsByID(WString userID, NativeSizeByReference size, PointerByReference grpNames);
	/** Frees the memory associated with group info structures. */
	void FreeGroupInfos(PointerByReference grpinfos, NativeSize size);
	/** Frees the memory associated with the group info structure. */
	void FreeGroupInfo(GroupInfo.ByReference[] grp);
	/** Gets the information about a local OS user specified by its name. */
	int GetUserByName(WString userName, UserInfo.ByReference[] userInfo);
	/** Gets the information about a user specified by its user ID (UID). */
	int GetUserByID(WString userID, UserInfo.ByReference[] userInfo);
	/** Gets a list of all the local OS users */
	int GetAllUsers(NativeSize flags, NativeSizeByReference size, PointerByReference userinfos);
	/** Frees the memory associated with user info structures. */
	void FreeUserInfos(PointerByReference userinfos, NativeSize size);
	/** Frees the memory associated with user info structure. */
	void FreeUserInfo(UserInfo.ByReference[] user);
	/** Gets a list of local OS domain names and their aliases. */
	int GetAllLocalOSDomains(NativeSizeByReference size, PointerByReference domains);
	/** Frees the memory associated with a list of DomainInfo's that have been allocated while previous call to GetAllLocalOSDomains. */
	void FreeDomainInfos(PointerByReference domains, NativeSize size);
	/**
	 * These return a status code like the other calls; the mode, path and socket path are passed
	 * to the native side as wide strings.
	 */
	int SetPwauthMode(WString mode);
	/**
	 * Each of these setters returns its own status code, and one call succeeding says nothing
	 * about the others, so each result is checked on its own.
	 */
	int SetPwauthPath(WString path);
	int SetPwauthUnixSocketPath(WString socketPath);
	/**
	 * Returns a status code like the setters above.
	 */
	int ShutdownUnixSocketServer();
}
