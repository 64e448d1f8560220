/*
 * Defines administrative audit action keys as a closed set of constants. Each public static final
 * constant pairs a string key with a numeric id of START plus an offset, and carries a
 * @Description annotation. That annotation gives a short title and a message template whose
 * numbered placeholders, such as {0} for the acting administrator, are filled when the event is
 * rendered. Every constant is built once, during class initialization, through the protected
 * constructor, which hands the key and id to ActionKey. The static iterator and getEnum methods,
 * and getEnumClass, pass AdminActionKey.class to inherited helpers of the same name.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

/**
 * Instances come only from the protected constructor: the public static final fields below, built
 * in textual order when the class is initialized, or a subclass. In every constant here the key
 * string spells the field name exactly, and a new constant should keep that pairing so key and
 * field read the same in audit output and code.
 */
public class AdminActionKey extends ActionKey {

	/**
	 * Java serialization compares this value on deserialization whenever the class is
	 * serializable. Changing it makes previously serialized instances fail with
	 * InvalidClassException, so adding constants does not call for a new value.
	 */
	private static final long serialVersionUID = -1979963295750216763L;

	/**
	 * START is a compile-time constant, so every START + n below is folded to a literal and does
	 * not depend on static initialization order. Worked example: CREATE_REALM is 10000 + 1 = 10001
	 * and READ_STS_POLICY is 10000 + 309 = 10309, the highest id in the class, so an offset above
	 * 309 cannot collide with any existing constant.
	 */
	private static final int START = 10000;

	/**
	 * Protected, so code outside the package and outside subclasses cannot mint extra keys. The
	 * set of admin actions is exactly the constants declared here plus any a subclass adds.
	 */
	protected AdminActionKey(String key, int id) {
		// Key and id are handed to ActionKey unchanged; nothing here checks that the id is unique,
		// so uniqueness rests entirely on choosing unused offsets below.
		super(key, id);
	}

	/**
	 * Ids run from START + 1 upward but are not contiguous. The sequence jumps from 89 to 200,
	 * from 220 to 243, and skips 281. A new key must take an offset that no constant here already
	 * uses, since two constants with the same id could not be told apart by id. Ids are presumably stored with audit records, so never renumber an existing
	 * constant.
	 */
	@Description(title = "Create top-level security domain", message = "Administrator “{0}” attempted to create top-level security domain “{4}”")
	public static final AdminActionKey CREATE_REALM = new AdminActionKey("CREATE_REALM", START + 1);

	/**
	 * Id 10002. In the realm group the offsets run create, delete, update, read (1 to 4). Other
	 * groups use other orders, so an operation cannot be inferred from an offset's position within
	 * its group.
	 */
	@Description(title = "Delete top-level security domain", message = "Administrator “{0}” attempted to delete top-level security domain “{4}”")
	public static final AdminActionKey DELETE_REALM = new AdminActionKey("DELETE_REALM", START + 2);

	/**
	 * Id 10003. As in DELETE_REALM and READ_REALM, slot {4} carries the top-level domain name and
	 * slot {0} the acting administrator.
	 */
	@Description(title = "Update top-level security domain", message = "Administrator “{0}” attempted to update top-level security domain “{4}”")
	public static final AdminActionKey UPDATE_REALM = new AdminActionKey("UPDATE_REALM", START + 3);

	/**
	 * Id 10004, the last realm key; the security domain group continues at offset 5 without a gap.
	 */
	@Description(title = "Read top-level security domain", message = "Administrator “{0}” attempted to read top-level security domain “{4}”")
	public static final AdminActionKey READ_REALM = new AdminActionKey("READ_REALM", START + 4);

	/**
	 * Id 10005. Unlike the realm keys, the security domain messages also use slot {11} for the
	 * fully qualified domain name, so callers must supply an argument at index 11 as well as {0}
	 * and {4}.
	 */
	@Description(title = "Create security domain", message = "Administrator “{0}” attempted to create security domain “{4}”. The fully qualified name of the domain is “{11}”")
	public static final AdminActionKey CREATE_SECURITY_DOMAIN = new AdminActionKey("CREATE_SECURITY_DOMAIN", START + 5);

	/**
	 * Id 10006; slot {11} again carries the fully qualified name alongside the short name in {4}.
	 */
	@Description(title = "Delete security domain", message = "Administrator “{0}” attempted to delete security domain “{4}”. The fully qualified name of the domain is “{11}”")
	public static final AdminActionKey DELETE_SECURITY_DOMAIN = new AdminActionKey("DELETE_SECURITY_DOMAIN", START + 6);

	/**
	 * Id 10007; same slots as the other security domain keys: {0}, {4} and {11}.
	 */
	@Description(title = "Update security domain", message = "Administrator “{0}” attempted to update security domain “{4}”. The fully qualified name of the domain is “{11}”")
	public static final AdminActionKey UPDATE_SECURITY_DOMAIN = new AdminActionKey("UPDATE_SECURITY_DOMAIN", START + 7);

	/**
	 * Id 10008, closing the security domain group in the create, delete, update, read order that
	 * the realm keys also use.
	 */
	@Description(title = "Read security domain", message = "Administrator “{0}” attempted to read security domain “{4}”. The fully qualified name of the domain is “{11}”")
	public static final AdminActionKey READ_SECURITY_DOMAIN = new AdminActionKey("READ_SECURITY_DOMAIN", START + 8);

	/**
	 * Id 10009. Identity source keys put the source name in slot {6}, not {4}. A caller formatting
	 * this message has to fill index 6, and {4} goes unused here.
	 */
	@Description(title = "Register identity source", message = "Administrator “{0}” attempted to register identity source “{6}”")
	public static final AdminActionKey CREATE_IDENTITY_SOURCE = new AdminActionKey("CREATE_IDENTITY_SOURCE", START + 9);

	/**
	 * Id 10010; slot {6} again names the identity source.
	 */
	@Description(title = "Delete registration of identity source", message = "Administrator “{0}” attempted to delete the registration of identity source “{6}”")
	public static final AdminActionKey DELETE_IDENTITY_SOURCE = new AdminActionKey("DELETE_IDENTITY_SOURCE", START + 10);

	/**
	 * Id 10011; slot {6} names the identity source being updated.
	 */
	@Description(title = "Update registration of identity source", message = "Administrator “{0}” attempted to update the registration of identity source “{6}”")
	public static final AdminActionKey UPDATE_IDENTITY_SOURCE = new AdminActionKey("UPDATE_IDENTITY_SOURCE", START + 11);

	/**
	 * Id 10012. The message uses only slot {0} and names no particular source, so no source
	 * argument is needed to render it.
	 */
	@Description(title = "Clean up identity source", message = "Administrator “{0}” attempted to clean up identity sources")
	public static final AdminActionKey CLEANUP_IDENTITY_SOURCE = new AdminActionKey("CLEANUP_IDENTITY_SOURCE", START + 12);

	/**
	 * Id 10013. The attribute group orders offsets create, read, update, delete (13 to 16), which
	 * differs from the realm group. Slot {4} is the attribute, {5} its security domain.
	 */
	@Description(title = "Create attribute", message = "Administrator “{0}” attempted to create attribute “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_ATTRIBUTE = new AdminActionKey("CREATE_ATTRIBUTE", START + 13);

	/**
	 * Id 10014; read comes second in this group, before update and delete.
	 */
	@Description(title = "Read attribute", message = "Administrator “{0}” attempted to read attribute “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_ATTRIBUTE = new AdminActionKey("READ_ATTRIBUTE", START + 14);

	/**
	 * Id 10015; same slots as the other attribute keys: {0}, {4} and {5}.
	 */
	@Description(title = "Update attribute", message = "Administrator “{0}” attempted to update attribute “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_ATTRIBUTE = new AdminActionKey("UPDATE_ATTRIBUTE", START + 15);

	/**
	 * Id 10016, the last plain attribute key before the mapping keys.
	 */
	@Description(title = "Delete attribute", message = "Administrator “{0}” attempted to delete attribute “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_ATTRIBUTE = new AdminActionKey("DELETE_ATTRIBUTE", START + 16);

	/**
	 * Id 10017. Mapping messages add slot {8} for the mapping target on top of the attribute in
	 * {4} and its domain in {5}.
	 */
	@Description(title = "Map attribute", message = "Administrator “{0}” attempted to map attribute “{4}”, managed in security domain “{5}” to “{8}”")
	public static final AdminActionKey CREATE_ATTRIBUTE_MAPPING = new AdminActionKey("CREATE_ATTRIBUTE_MAPPING", START + 17);

	/**
	 * Id 10018. This read message uses {4} and {5} but not the {8} target that the create and
	 * delete mapping messages use.
	 */
	@Description(title = "Read attribute mapping", message = "Administrator “{0}” attempted to read attribute mapping “{4}”’s, managed in security domain “{5}”")
	public static final AdminActionKey READ_ATTRIBUTE_MAPPING = new AdminActionKey("READ_ATTRIBUTE_MAPPING", START + 18);

	/**
	 * Id 10019; slot {8} again carries the mapping target, so callers must supply index 8.
	 */
	@Description(title = "Delete attribute mapping", message = "Administrator “{0}” attempted to delete the mapping of attribute “{4}”, managed in security domain “{5}” to “{8}”")
	public static final AdminActionKey DELETE_ATTRIBUTE_MAPPING = new AdminActionKey("DELETE_ATTRIBUTE_MAPPING", START + 19);

	/**
	 * Id 10020. The admin role group orders offsets create, delete, read, update (20 to 23), yet
	 * another order.
	 */
	@Description(title = "Create administrative role", message = "Administrator “{0}” attempted to create administrative role “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_ADMIN_ROLE = new AdminActionKey("CREATE_ADMIN_ROLE", START + 20);

	/**
	 * Id 10021; slot {4} is the role and {5} its security domain.
	 */
	@Description(title = "Delete administrative role", message = "Administrator “{0}” attempted to delete administrative role “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_ADMIN_ROLE = new AdminActionKey("DELETE_ADMIN_ROLE", START + 21);

	/**
	 * Id 10022; read precedes update in this group.
	 */
	@Description(title = "Read administrative role", message = "Administrator “{0}” attempted to read administrative role “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_ADMIN_ROLE = new AdminActionKey("READ_ADMIN_ROLE", START + 22);

	/**
	 * Id 10023, the last of the plain admin role keys.
	 */
	@Description(title = "Update administrative role", message = "Administrator “{0}” attempted to update administrative role “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_ADMIN_ROLE = new AdminActionKey("UPDATE_ADMIN_ROLE", START + 23);

	/**
	 * Id 10024. Slot order does not follow reading order here: the principal comes first in the
	 * text but sits in {8}, with its domain in {9} and source in {10}, while the role is {4} with
	 * domain {5}. Arguments must be placed by index, not by where they appear in the sentence.
	 */
	@Description(title = "Associate principal with administrative role", message = "Administrator “{0}” attempted to associate principal “{8}”, stored in identity source “{10}” and managed in security domain “{9}”, with administrative role “{4}” managed in security domain “{5}”")
	public static final AdminActionKey LINK_PRINCIPAL_ADMIN_ROLE = new AdminActionKey("LINK_PRINCIPAL_ADMIN_ROLE", START + 24);

	/**
	 * Id 10025, the inverse of LINK_PRINCIPAL_ADMIN_ROLE with the same slot layout: {8}, {9} and
	 * {10} for the principal, {4} and {5} for the role.
	 */
	@Description(title = "Disassociate principal from administrative role", message = "Administrator “{0}” attempted to disassociate principal “{8}”, stored in identity source “{10}” and managed in security domain “{9}”, from administrative role “{4}” managed in security domain “{5}”")
	public static final AdminActionKey UNLINK_PRINCIPAL_ADMIN_ROLE = new AdminActionKey("UNLINK_PRINCIPAL_ADMIN_ROLE", START + 25);

	/**
	 * Id 10026. The authentication policy group uses create, delete, update, read (26 to 29); slot
	 * {4} is the policy and {5} its domain.
	 */
	@Description(title = "Create authentication policy", message = "Administrator “{0}” attempted to create authentication policy “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_AUTH_POLICY = new AdminActionKey("CREATE_AUTH_POLICY", START + 26);

	/**
	 * Id 10027; same slots {0}, {4} and {5}.
	 */
	@Description(title = "Delete authentication policy", message = "Administrator “{0}” attempted to delete authentication policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_AUTH_POLICY = new AdminActionKey("DELETE_AUTH_POLICY", START + 27);

	/**
	 * Id 10028; same slot layout as the other authentication policy keys.
	 */
	@Description(title = "Update authentication policy", message = "Administrator “{0}” attempted to update authentication policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_AUTH_POLICY = new AdminActionKey("UPDATE_AUTH_POLICY", START + 28);

	/**
	 * Id 10029. The message says "view" rather than "read", but it fills the same slots.
	 */
	@Description(title = "Read authentication policy", message = "Administrator “{0}” attempted to view authentication policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_AUTH_POLICY = new AdminActionKey("READ_AUTH_POLICY", START + 29);

	/**
	 * Id 10030. The password policy group repeats the create, delete, update, read order at
	 * offsets 30 to 33.
	 */
	@Description(title = "Create password policy", message = "Administrator “{0}” attempted to create password policy “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_PWD_POLICY = new AdminActionKey("CREATE_PWD_POLICY", START + 30);

	/**
	 * Id 10031; slot {4} is the policy and {5} its domain.
	 */
	@Description(title = "Delete password policy", message = "Administrator “{0}” attempted to delete password policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_PWD_POLICY = new AdminActionKey("DELETE_PWD_POLICY", START + 31);

	/**
	 * Id 10032; same slots as the neighbouring password policy keys.
	 */
	@Description(title = "Update password policy", message = "Administrator “{0}” attempted to update password policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_PWD_POLICY = new AdminActionKey("UPDATE_PWD_POLICY", START + 32);

	/**
	 * Id 10033, closing the password policy group.
	 */
	@Description(title = "Read password policy", message = "Administrator “{0}” attempted to view password policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_PWD_POLICY = new AdminActionKey("READ_PWD_POLICY", START + 33);

	/**
	 * Id 10034. The lockout policy group uses the same order at offsets 34 to 37.
	 */
	@Description(title = "Create lockout policy", message = "Administrator “{0}” attempted to create lockout policy “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_LOCKOUT_POLICY = new AdminActionKey("CREATE_LOCKOUT_POLICY", START + 34);

	/**
	 * Id 10035; slots {0}, {4} and {5}.
	 */
	@Description(title = "Delete lockout policy", message = "Administrator “{0}” attempted to delete lockout policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_LOCKOUT_POLICY = new AdminActionKey("DELETE_LOCKOUT_POLICY", START + 35);

	/**
	 * Id 10036; same slot layout.
	 */
	@Description(title = "Update lockout policy", message = "Administrator “{0}” attempted to update lockout policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_LOCKOUT_POLICY = new AdminActionKey("UPDATE_LOCKOUT_POLICY", START + 36);

	/**
	 * Id 10037, closing the lockout policy group.
	 */
	@Description(title = "Read lockout policy", message = "Administrator “{0}” attempted to view lockout policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_LOCKOUT_POLICY = new AdminActionKey("READ_LOCKOUT_POLICY", START + 37);

	/**
	 * Id 10038. Slot {4} here is a security domain name, not a policy name, even though the key
	 * concerns policies.
	 */
	@Description(title = "Unlink security domain policies", message = "Administrator “{0}” attempted to unlink polices from security domain “{4}”")
	public static final AdminActionKey UNLINK_SECURITY_DOMAIN_POLICIES = new AdminActionKey("UNLINK_SECURITY_DOMAIN_POLICIES", START + 38);

	/**
	 * Id 10039. The group keys fill three object slots: {4} for the group, {6} for its identity
	 * source and {5} for its security domain.
	 */
	@Description(title = "Create group", message = "Administrator “{0}” attempted to create group “{4}”, to be stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey CREATE_GROUP = new AdminActionKey("CREATE_GROUP", START + 39);

	/**
	 * Id 10040; the same {4}, {5} and {6} layout as CREATE_GROUP.
	 */
	@Description(title = "Update group", message = "Administrator “{0}” attempted to update group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_GROUP = new AdminActionKey("UPDATE_GROUP", START + 40);

	/**
	 * Id 10041. Register and unregister (41 and 42) sit between update and read, so the group
	 * block is not ordered by CRUD.
	 */
	@Description(title = "Register group", message = "Administrator “{0}” attempted to register group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey REGISTER_GROUP = new AdminActionKey("REGISTER_GROUP", START + 41);

	/**
	 * Id 10042; same slot layout as REGISTER_GROUP.
	 */
	@Description(title = "Unregister group", message = "Administrator “{0}” attempted to unregister group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey UNREGISTER_GROUP = new AdminActionKey("UNREGISTER_GROUP", START + 42);

	/**
	 * Id 10043; slots {4}, {5} and {6}.
	 */
	@Description(title = "Read group", message = "Administrator “{0}” attempted to read group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey READ_GROUP = new AdminActionKey("READ_GROUP", START + 43);

	/**
	 * Id 10044, the last single-group key before the link keys.
	 */
	@Description(title = "Delete group", message = "Administrator “{0}” attempted to delete group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey DELETE_GROUP = new AdminActionKey("DELETE_GROUP", START + 44);

	/**
	 * Id 10045. This message needs two objects: the first group in {4}, {5} and {6}, and the
	 * second in {8}, {9} and {10}, with {10} as the source and {9} as the domain, mirroring {6}
	 * and {5}.
	 */
	@Description(title = "Associate group with group", message = "Administrator “{0}” attempted to associate group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”, with group “{8}”, stored in identity source “{10}” and managed in security domain “{9}”")
	public static final AdminActionKey LINK_GROUP_GROUP = new AdminActionKey("LINK_GROUP_GROUP", START + 45);

	/**
	 * Id 10046, the inverse of LINK_GROUP_GROUP with the same six object slots.
	 */
	@Description(title = "Disassociate group from group", message = "Administrator “{0}” attempted to disassociate group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”, from group “{8}”, stored in identity source “{10}” and managed in security domain “{9}”")
	public static final AdminActionKey UNLINK_GROUP_GROUP = new AdminActionKey("UNLINK_GROUP_GROUP", START + 46);

	/**
	 * Id 10047. The group fills {4}, {5} and {6}, and the principal fills {8}, {9} and {10}.
	 */
	@Description(title = "Associate group with principal", message = "Administrator “{0}” attempted to associate group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”, with principal “{8}”, stored in identity source “{10}” and managed in security domain “{9}”")
	public static final AdminActionKey LINK_GROUP_PRINCIPAL = new AdminActionKey("LINK_GROUP_PRINCIPAL", START + 47);

	/**
	 * Id 10048, the inverse of LINK_GROUP_PRINCIPAL with identical slots.
	 */
	@Description(title = "Disassociate Group from Principal", message = "Administrator “{0}” attempted to disassociate group “{4}”, stored in identity source “{6}” and managed in security domain “{5}”, from principal “{8}”, stored in identity source “{10}” and managed in security domain “{9}”")
	public static final AdminActionKey UNLINK_GROUP_PRINCIPAL = new AdminActionKey("UNLINK_GROUP_PRINCIPAL", START + 48);

	/**
	 * Id 10049. Slot {4} here holds an identity source name, whereas most identity source messages
	 * use {6}.
	 */
	@Description(title = "Find unresolvable groups", message = "Administrator “{0}” attempted to find unresolvable groups in identity source “{4}”")
	public static final AdminActionKey FIND_ORPHANED_GROUPS = new AdminActionKey("FIND_ORPHANED_GROUPS", START + 49);

	/**
	 * Id 10050; like FIND_ORPHANED_GROUPS, the source is in {4}.
	 */
	@Description(title = "Remove unresolvable groups", message = "Administrator “{0}” attempted to clean up unresolvable groups in identity source “{4}”")
	public static final AdminActionKey REMOVE_ORPHANED_GROUPS = new AdminActionKey("REMOVE_ORPHANED_GROUPS", START + 50);

	/**
	 * Id 10051. The principal keys follow the group layout: {4} principal, {6} identity source,
	 * {5} security domain.
	 */
	@Description(title = "Create principal", message = "Administrator “{0}” attempted to create principal “{4}”, to be stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey CREATE_PRINCIPAL = new AdminActionKey("CREATE_PRINCIPAL", START + 51);

	/**
	 * Id 10052; same slots as CREATE_PRINCIPAL.
	 */
	@Description(title = "Register principal", message = "Administrator “{0}” attempted to register principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey REGISTER_PRINCIPAL = new AdminActionKey("REGISTER_PRINCIPAL", START + 52);

	/**
	 * Id 10053; same slots.
	 */
	@Description(title = "Unregister principal", message = "Administrator “{0}” attempted to unregister principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey UNREGISTER_PRINCIPAL = new AdminActionKey("UNREGISTER_PRINCIPAL", START + 53);

	/**
	 * Id 10054; slots {0}, {4}, {5} and {6}.
	 */
	@Description(title = "Delete principal", message = "Administrator “{0}” attempted to delete principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey DELETE_PRINCIPAL = new AdminActionKey("DELETE_PRINCIPAL", START + 54);

	/**
	 * Id 10055. The message text opens with "User" where its neighbours say "Administrator", but
	 * slot {0} still names the actor.
	 */
	@Description(title = "Update principal", message = "User “{0}” attempted to update principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_PRINCIPAL = new AdminActionKey("UPDATE_PRINCIPAL", START + 55);

	/**
	 * Id 10056, the last single-principal key in this block.
	 */
	@Description(title = "Read principal", message = "Administrator “{0}” attempted to read principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey READ_PRINCIPAL = new AdminActionKey("READ_PRINCIPAL", START + 56);

	/**
	 * Id 10057. The source goes in {4}, as in the orphaned-group keys. Its title is shared with
	 * FIND_ORPHANED_PRINCIPALS_IS_UNSPECIFIED, so a title alone cannot identify the key.
	 */
	@Description(title = "Find unresolvable users", message = "Administrator “{0}” attempted to find unresolvable users in identity source “{4}”")
	public static final AdminActionKey FIND_ORPHANED_PRINCIPALS = new AdminActionKey("FIND_ORPHANED_PRINCIPALS", START + 57);

	/**
	 * Id 10058; the identity source again sits in {4}.
	 */
	@Description(title = "Remove unresolvable users", message = "Administrator “{0}” attempted to clean up unresolvable users in identity source “{4}”")
	public static final AdminActionKey REMOVE_ORPHANED_PRINCIPALS = new AdminActionKey("REMOVE_ORPHANED_PRINCIPALS", START + 58);

	/**
	 * Id 10059. The principal preference keys use {4} principal, {6} source and {5} domain,
	 * ordered create, delete, update, read (59 to 62).
	 */
	@Description(title = "Assign console preferences to principal", message = "Administrator “{0}” attempted to assign preferences to principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey CREATE_PRINCIPAL_PREFERENCES = new AdminActionKey("CREATE_PRINCIPAL_PREFERENCES", START + 59);

	/**
	 * Id 10060; same slots as CREATE_PRINCIPAL_PREFERENCES.
	 */
	@Description(title = "Remove console preferences for principal", message = "Administrator “{0}” attempted to remove preferences for principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey DELETE_PRINCIPAL_PREFERENCES = new AdminActionKey("DELETE_PRINCIPAL_PREFERENCES", START + 60);

	/**
	 * Id 10061; the slot layout matches the other principal preference keys.
	 */
	@Description(title = "Update console preferences for principal", message = "Administrator “{0}” attempted to update preferences for principal, “{4}” stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_PRINCIPAL_PREFERENCES = new AdminActionKey("UPDATE_PRINCIPAL_PREFERENCES", START + 61);

	/**
	 * Id 10062, closing the principal preferences block.
	 */
	@Description(title = "Read console preferences for principal", message = "Administrator “{0}” attempted to read preferences for principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey READ_PRINCIPAL_PREFERENCES = new AdminActionKey("READ_PRINCIPAL_PREFERENCES", START + 62);

	/**
	 * Id 10063. The realm preference messages use {5} for the top-level domain, whereas the realm
	 * keys at offsets 1 to 4 use {4}.
	 */
	@Description(title = "Assign console preferences", message = "Administrator “{0}” attempted to assign preferences for top-level security domain “{5}”")
	public static final AdminActionKey CREATE_REALM_PREFERENCES = new AdminActionKey("CREATE_REALM_PREFERENCES", START + 63);

	/**
	 * Id 10064; the domain again sits in slot {5}.
	 */
	@Description(title = "Remove console preferences", message = "Administrator “{0}” attempted to remove preferences for top-level security domain “{5}”")
	public static final AdminActionKey DELETE_REALM_PREFERENCES = new AdminActionKey("DELETE_REALM_PREFERENCES", START + 64);

	/**
	 * Id 10065; slot {5} is the top-level domain.
	 */
	@Description(title = "Update console preferences", message = "Administrator “{0}” attempted to change preferences for top-level security domain “{5}”")
	public static final AdminActionKey UPDATE_REALM_PREFERENCES = new AdminActionKey("UPDATE_REALM_PREFERENCES", START + 65);

	/**
	 * Id 10066, closing the realm preferences block.
	 */
	@Description(title = "Read console preferences", message = "Administrator “{0}” attempted to read preferences for top-level security domain “{5}”")
	public static final AdminActionKey READ_REALM_PREFERENCES = new AdminActionKey("READ_REALM_PREFERENCES", START + 66);

	/**
	 * Id 10067. Slot {4} is the top-level domain, matching the realm keys rather than the realm
	 * preference keys.
	 */
	@Description(title = "Dereference top-level security domain", message = "Administrator “{0}” attempted to dereference top-level security domain “{4}”")
	public static final AdminActionKey DEREFERENCE_REALM = new AdminActionKey("DEREFERENCE_REALM", START + 67);

	/**
	 * Id 10068. The report query group uses create, delete, update, read at offsets 68 to 71, with
	 * {4} the query and {5} its domain.
	 */
	@Description(title = "Create report query", message = "Administrator “{0}” attempted to create report query “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_REPORT_QUERY = new AdminActionKey("CREATE_REPORT_QUERY", START + 68);

	/**
	 * Id 10069; slots {0}, {4} and {5}.
	 */
	@Description(title = "Delete report query", message = "Administrator “{0}” attempted to delete report query “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_REPORT_QUERY = new AdminActionKey("DELETE_REPORT_QUERY", START + 69);

	/**
	 * Id 10070; same layout.
	 */
	@Description(title = "Update report query", message = "Administrator “{0}” attempted to update report query “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_REPORT_QUERY = new AdminActionKey("UPDATE_REPORT_QUERY", START + 70);

	/**
	 * Id 10071, closing the report query group.
	 */
	@Description(title = "Read report query", message = "Administrator “{0}” attempted to read report query “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_REPORT_QUERY = new AdminActionKey("READ_REPORT_QUERY", START + 71);

	/**
	 * Id 10072. The session keys describe a principal through {4}, {6} and {5}, like the principal
	 * keys.
	 */
	@Description(title = "Force session logoff for principal", message = "Administrator “{0}” attempted a forced session logoff for principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey SESSION_FORCED_LOGOFF = new AdminActionKey("SESSION_FORCED_LOGOFF", START + 72);

	/**
	 * Id 10073; same principal slots as SESSION_FORCED_LOGOFF.
	 */
	@Description(title = "Fetch session for principal", message = "Administrator “{0}” attempted to fetch the session of principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey SESSION_FETCH = new AdminActionKey("SESSION_FETCH", START + 73);

	/**
	 * Id 10074. Unlike its neighbours, the message does not say "attempted", describing a
	 * completed modification, but the slots are the same.
	 */
	@Description(title = "Session attribute modification", message = "Administrator “{0}” modified a session attribute of principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey SESSION_MODIFICATION = new AdminActionKey("SESSION_MODIFICATION", START + 74);

	/**
	 * Id 10075. The association messages name neither policy nor domain, so only slot {0} is
	 * needed.
	 */
	@Description(title = "Associate password policy with security domain", message = "Administrator “{0}” attempted to associate a password policy with a security domain")
	public static final AdminActionKey ASSOCIATE_PWD_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_PWD_POLICY_TO_SECURITY_DOMAIN", START + 75);

	/**
	 * Id 10076; only slot {0} is used.
	 */
	@Description(title = "Associate lockout policy with security domain", message = "Administrator “{0}” attempted to associate a lockout policy with a security domain")
	public static final AdminActionKey ASSOCIATE_LOCKOUT_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_LOCKOUT_POLICY_TO_SECURITY_DOMAIN",
			START + 76);

	/**
	 * Id 10077; as with the other associate keys, only {0} is filled.
	 */
	@Description(title = "Associate authentication policy with security domain", message = "Administrator “{0}” attempted to associate an authentication policy with a security domain")
	public static final AdminActionKey ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN",
			START + 77);

	/**
	 * Id 10078. The disassociate keys at 78 to 80 mirror the associate keys at 75 to 77 in the
	 * same password, lockout, authentication order.
	 */
	@Description(title = "Disassociate password policy from security domain", message = "Administrator “{0}” attempted to disassociate a password policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_PWD_POLICY_FROM_SECURITY_DOMAIN = new AdminActionKey("DIS_ASSOCIATE_PWD_POLICY_FROM_SECURITY_DOMAIN",
			START + 78);

	/**
	 * Id 10079, pairing with ASSOCIATE_LOCKOUT_POLICY_TO_SECURITY_DOMAIN at 10076.
	 */
	@Description(title = "Disassociate lockout policy from security domain", message = "Administrator “{0}” attempted to disassociate a lockout policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_LOCKOUT_POLICY_FROM_SECURITY_DOMAIN = new AdminActionKey("DIS_ASSOCIATE_LOCKOUT_POLICY_FROM_SECURITY_DOMAIN",
			START + 79);

	/**
	 * Id 10080, pairing with ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN at 10077.
	 */
	@Description(title = "Disassociate authentication policy from security domain", message = "Administrator “{0}” attempted to disassociate an authentication policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_AUTHN_POLICY_FROM_SECURITY_DOMAIN = new AdminActionKey("DIS_ASSOCIATE_AUTHN_POLICY_FROM_SECURITY_DOMAIN",
			START + 80);

	/**
	 * Id 10081. The self-service policy group uses create, delete, update, read at offsets 81 to
	 * 84, with {4} the policy and {5} its domain.
	 */
	@Description(title = "Create self-service troubleshooting policy", message = "Administrator “{0}” attempted to create self-service troubleshooting policy “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_SELFSERVICE_POLICY = new AdminActionKey("CREATE_SELFSERVICE_POLICY", START + 81);

	/**
	 * Id 10082; slots {0}, {4} and {5}.
	 */
	@Description(title = "Delete self-service troubleshooting policy", message = "Administrator “{0}” attempted to delete self-service troubleshooting policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_SELFSERVICE_POLICY = new AdminActionKey("DELETE_SELFSERVICE_POLICY", START + 82);

	/**
	 * Id 10083; same slot layout.
	 */
	@Description(title = "Update self-service troubleshooting policy", message = "Administrator “{0}” attempted to update self-service troubleshooting policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_SELFSERVICE_POLICY = new AdminActionKey("UPDATE_SELFSERVICE_POLICY", START + 83);

	/**
	 * Id 10084, closing the plain self-service policy keys.
	 */
	@Description(title = "Read self-service troubleshooting policy", message = "Administrator “{0}” attempted to view self-service troubleshooting policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_SELFSERVICE_POLICY = new AdminActionKey("READ_SELFSERVICE_POLICY", START + 84);

	/**
	 * Id 10085; only slot {0} is used, like the other associate keys.
	 */
	@Description(title = "Associate self-service troubleshooting policy with security domain", message = "Administrator “{0}” attempted to associate a self-service troubleshooting policy with a security domain")
	public static final AdminActionKey ASSOCIATE_SELFSERVICE_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_SELFSERVICE_POLICY_TO_SECURITY_DOMAIN",
			START + 85);

	/**
	 * Id 10086. The field and key shorten SECURITY_DOMAIN to SEC_DOM, so lookups by string must
	 * use this exact spelling.
	 */
	@Description(title = "Disassociate self-service troubleshooting policy from security domain", message = "Administrator “{0}” attempted to disassociate a self-service troubleshooting policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_SELFSERVICE_POLICY_FROM_SEC_DOM = new AdminActionKey("DIS_ASSOCIATE_SELFSERVICE_POLICY_FROM_SEC_DOM",
			START + 86);

	/**
	 * Id 10087. No create or delete key exists for security question policies; only update and
	 * read are defined at 87 and 88.
	 */
	@Description(title = "Update security question policy", message = "Administrator “{0}” attempted to update security question policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_SECURITY_QUESTIONS_POLICY = new AdminActionKey("UPDATE_SECURITY_QUESTIONS_POLICY", START + 87);

	/**
	 * Id 10088; slots {4} and {5}.
	 */
	@Description(title = "Read security question policy", message = "Administrator “{0}” attempted to view security question policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_SECURITY_QUESTIONS_POLICY = new AdminActionKey("READ_SECURITY_QUESTIONS_POLICY", START + 88);

	/**
	 * Id 10089, the highest offset in the first contiguous block. The next constant jumps to
	 * offset 200.
	 */
	@Description(title = "Read security questions list", message = "Administrator “{0}” attempted to view security questions list “{4}”")
	public static final AdminActionKey READ_SECURITY_QUESTIONS_LIST = new AdminActionKey("READ_SECURITY_QUESTIONS_LIST", START + 89);

	/**
	 * Id 10200, starting the block at offset 200. The trust group uses create, delete, update,
	 * read at 200 to 203, with {4} the trust realm and {5} its domain.
	 */
	@Description(title = "Create trust realm", message = "Administrator “{0}” attempted to create trust realm “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_TRUST = new AdminActionKey("CREATE_TRUST", START + 200);

	/**
	 * Id 10201; slots {0}, {4} and {5}.
	 */
	@Description(title = "Delete trust realm", message = "Administrator “{0}” attempted to delete trust realm “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_TRUST = new AdminActionKey("DELETE_TRUST", START + 201);

	/**
	 * Id 10202; same layout.
	 */
	@Description(title = "Update trust realm", message = "Administrator “{0}” attempted to update trust realm “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_TRUST = new AdminActionKey("UPDATE_TRUST", START + 202);

	/**
	 * Id 10203, closing the trust group.
	 */
	@Description(title = "Read trust realm", message = "Administrator “{0}” attempted to read trust realm “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_TRUST = new AdminActionKey("READ_TRUST", START + 203);

	/**
	 * Id 10204. A single manage key covers attribute categories, with {4} the category and {5} its
	 * domain.
	 */
	@Description(title = "Manage attribute category", message = "Administrator “{0}” attempted to manage attribute category“{4}”, managed in security domain “{5}”")
	public static final AdminActionKey MANAGE_ATTR_CATEGORY = new AdminActionKey("MANAGE_ATTR_CATEGORY", START + 204);

	/**
	 * Id 10205. The password dictionary keys at 205 to 208 use only {0} and {4}, with no domain
	 * slot.
	 */
	@Description(title = "Import Password Dictionary", message = "Administrator “{0}” attempted to import password dictionary “{4}”")
	public static final AdminActionKey IMPORT_PWD_DICTIONARY = new AdminActionKey("IMPORT_PWD_DICTIONARY", START + 205);

	/**
	 * Id 10206; slots {0} and {4}.
	 */
	@Description(title = "Export Password Dictionary", message = "Administrator “{0}” attempted to export password dictionary “{4}”")
	public static final AdminActionKey EXPORT_PWD_DICTIONARY = new AdminActionKey("EXPORT_PWD_DICTIONARY", START + 206);

	/**
	 * Id 10207; slots {0} and {4}.
	 */
	@Description(title = "Delete Password Dictionary", message = "Administrator “{0}” attempted to delete password dictionary “{4}”")
	public static final AdminActionKey DELETE_PWD_DICTIONARY = new AdminActionKey("DELETE_PWD_DICTIONARY", START + 207);

	/**
	 * Id 10208, closing the password dictionary keys.
	 */
	@Description(title = "Read Password Dictionary", message = "Administrator “{0}” attempted to read password dictionary “{4}”")
	public static final AdminActionKey READ_PWD_DICTIONARY = new AdminActionKey("READ_PWD_DICTIONARY", START + 208);

	/**
	 * Id 10209. The batch job messages put the job type in slot {11} before the job name in {4},
	 * so index 11 must be supplied.
	 */
	@Description(title = "Delete batch job", message = "Administrator “{0}” attempted to delete “{11}” batch job “{4}”")
	public static final AdminActionKey DELETE_BATCH_JOB = new AdminActionKey("DELETE_BATCH_JOB", START + 209);

	/**
	 * Id 10210; slot {11} carries the job type.
	 */
	@Description(title = "Read batch job", message = "Administrator “{0}” attempted to read “{11}” batch job “{4}”")
	public static final AdminActionKey READ_BATCH_JOB = new AdminActionKey("READ_BATCH_JOB", START + 210);

	/**
	 * Id 10211. Scheduled-job keys share the batch slots, {11} for type and {4} for name.
	 */
	@Description(title = "Read scheduled job", message = "Administrator “{0}” attempted to read scheduled “{11}” batch job “{4}”")
	public static final AdminActionKey READ_SCHEDULE_JOB = new AdminActionKey("READ_SCHEDULE_JOB", START + 211);

	/**
	 * Id 10212; same {11} and {4} pair.
	 */
	@Description(title = "Add batch job", message = "Administrator “{0}” attempted to add “{11}” batch job “{4}”")
	public static final AdminActionKey ADD_BATCH_JOB = new AdminActionKey("ADD_BATCH_JOB", START + 212);

	/**
	 * Id 10213; same slots.
	 */
	@Description(title = "Schedule batch job", message = "Administrator “{0}” attempted to schedule “{11}” batch job “{4}”")
	public static final AdminActionKey SCHEDULE_BATCH_JOB = new AdminActionKey("SCHEDULE_BATCH_JOB", START + 213);

	/**
	 * Id 10214; the type in {11} and the job in {4}.
	 */
	@Description(title = "Delete scheduled job", message = "Administrator “{0}” attempted to delete scheduled “{11}” job “{4}”")
	public static final AdminActionKey DELETE_SCHEDULE_JOB = new AdminActionKey("DELETE_SCHEDULE_JOB", START + 214);

	/**
	 * Id 10215; same slots as the other batch job keys.
	 */
	@Description(title = "Cancel batch job", message = "Administrator “{0}” attempted to cancel “{11}” batch job “{4}”")
	public static final AdminActionKey CANCEL_BATCH_JOB = new AdminActionKey("CANCEL_BATCH_JOB", START + 215);

	/**
	 * Id 10216, the last batch job key.
	 */
	@Description(title = "Cancel scheduled job", message = "Administrator “{0}” attempted to cancel scheduled “{11}” batch job “{4}”")
	public static final AdminActionKey CANCEL_SCHEDULE_JOB = new AdminActionKey("CANCEL_SCHEDULE_JOB", START + 216);

	/**
	 * Id 10217. The report keys here use {4} for the report and {5} for its domain.
	 */
	@Description(title = "Read report data", message = "Administrator “{0}” attempted to read result of report “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_REPORT_DATA = new AdminActionKey("READ_REPORT_DATA", START + 217);

	/**
	 * Id 10218; same slots as READ_REPORT_DATA.
	 */
	@Description(title = "Read report meta data", message = "Administrator “{0}” attempted to read meta data of report “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_REPORT_META_DATA = new AdminActionKey("READ_REPORT_META_DATA", START + 218);

	/**
	 * Id 10219; only {0} and {4} are used.
	 */
	@Description(title = "Create report generation class", message = "Administrator “{0}” attempted to create a report generation instance of “{4}”")
	public static final AdminActionKey CREATE_REPORT_CLASS = new AdminActionKey("CREATE_REPORT_CLASS", START + 219);

	/**
	 * Id 10220, the end of the block that began at 200. This message fills {6} and {5} but never
	 * {4}.
	 */
	@Description(title = "Lookup principals", message = "Administrator “{0}” attempted to lookup principals stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey LOOKUP_PRINCIPALS = new AdminActionKey("LOOKUP_PRINCIPALS", START + 220);

	/**
	 * Id 10243, starting the block after the gap from 220. The role sits in {8} and the system
	 * user in {4}, again out of reading order.
	 */
	@Description(title = "Assign system user an administrator role", message = "Super Administrator “{0}” attempted to assign administrative role “{8}” to system user “{4}”.")
	public static final AdminActionKey ASSIGN_SYSTEMFIELDS_USER_ROLE = new AdminActionKey("ASSIGN_SYSTEMFIELDS_USER_ROLE", START + 243);

	/**
	 * Id 10244; slot {4} is the system user.
	 */
	@Description(title = "Reset system user password", message = "Super Administrator “{0}” attempted to reset system user “{4}” password.")
	public static final AdminActionKey RESET_SYSTEMFIELDS_USER_PASSWORD = new AdminActionKey("RESET_SYSTEMFIELDS_USER_PASSWORD", START + 244);

	/**
	 * Id 10245, the inverse of ASSIGN_SYSTEMFIELDS_USER_ROLE with the same {8} and {4} slots.
	 */
	@Description(title = "Unassign system user an administrator role", message = "Super Administrator “{0}” attempted to unassign administrative role “{8}” from system user “{4}”.")
	public static final AdminActionKey UNASSIGN_SYSTEMFIELDS_USER_ROLE = new AdminActionKey("UNASSIGN_SYSTEMFIELDS_USER_ROLE", START + 245);

	/**
	 * Id 10246; only slot {0} is used.
	 */
	@Description(title = "List system users", message = "Super Administrator “{0}” attempted to list system users with administrative roles such as Operations Console admin.")
	public static final AdminActionKey LIST_SYSTEMFIELDS_USERS = new AdminActionKey("LIST_SYSTEMFIELDS_USERS", START + 246);

	/**
	 * Id 10247; slot {4} is the new role name.
	 */
	@Description(title = "Create system administrator role", message = "Super Administrator “{0}” attempted to create new system administrator role “{4}”. System administrator roles have no attributes other than a name.")
	public static final AdminActionKey CREATE_SYSTEMFIELDS_ROLE = new AdminActionKey("CREATE_SYSTEMFIELDS_ROLE", START + 247);

	/**
	 * Id 10248; slot {4} is the role.
	 */
	@Description(title = "Delete system administrator role", message = "Super Administrator “{0}” attempted to delete system administrator role “{4}”.")
	public static final AdminActionKey DELETE_SYSTEMFIELDS_ROLE = new AdminActionKey("DELETE_SYSTEMFIELDS_ROLE", START + 248);

	/**
	 * Id 10249. It shares its title with FIND_ORPHANED_PRINCIPALS but names no source, so only {0}
	 * is used.
	 */
	@Description(title = "Find unresolvable users", message = "Administrator “{0}” attempted to find unresolvable users")
	public static final AdminActionKey FIND_ORPHANED_PRINCIPALS_IS_UNSPECIFIED = new AdminActionKey("FIND_ORPHANED_PRINCIPALS_IS_UNSPECIFIED", START + 249);

	/**
	 * Id 10250; only slot {0}.
	 */
	@Description(title = "Cleaning unresolvable users", message = "Administrator “{0}” attempted to clean unresolvable users")
	public static final AdminActionKey CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED = new AdminActionKey("CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED", START + 250);

	/**
	 * Id 10251. Slot {4} is the user and {6} its identity source.
	 */
	@Description(title = "Cleaning unresolvable user", message = "Administrator “{0}” cleaned unresolvable user “{4}” from identity source “{6}”")
	public static final AdminActionKey REMOVE_UNRESOLVED_PRINCIPAL = new AdminActionKey("REMOVE_UNRESOLVED_PRINCIPAL", START + 251);

	/**
	 * Id 10252. The start and end keys at 252 and 253 bracket one manual cleanup, and each uses
	 * only {0}.
	 */
	@Description(title = "Started manual cleanup of unresolvable users", message = "Administrator “{0}” started cleaning unresolvable users")
	public static final AdminActionKey CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED_START = new AdminActionKey("CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED_START", START + 252);

	/**
	 * Id 10253, the closing partner of CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED_START.
	 */
	@Description(title = "Completed manual cleanup of unresolvable users", message = "Administrator “{0}” has cleaned unresolvable users")
	public static final AdminActionKey CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED_END = new AdminActionKey("CLEANUP_UNRESOLVED_USERS_IS_UNSPECIFIED_END", START + 253);

	/**
	 * Id 10254. The message has no placeholders, so it renders the same whatever arguments are
	 * given.
	 */
	@Description(title = "Started scheduled cleanup of unresolvable users and groups", message = "System started scheduled cleanup of unresolvable users and groups")
	public static final AdminActionKey BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_START = new AdminActionKey("BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_START",
			START + 254);

	/**
	 * Id 10255, the normal-completion partner of BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_START;
	 * it has no placeholders.
	 */
	@Description(title = "Completed scheduled cleanup of unresolvable users and groups", message = "System has completed scheduled cleanup of unresolvable users and groups")
	public static final AdminActionKey BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_END = new AdminActionKey("BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_END",
			START + 255);

	/**
	 * Id 10256, the alternative ending to 10255 when cleanup does not complete normally; it has no
	 * placeholders.
	 */
	@Description(title = "Errors occured during scheduled cleanup of unresolvable users and groups", message = "System has completed scheduled cleanup of unresolvable users and groups, but cleanup did not complete normally.  Consult the system log for more details.")
	public static final AdminActionKey BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_ERRORS = new AdminActionKey("BATCH_JOB_CLEANUP_UNRESOLVED_USERS_GROUPS_ERRORS",
			START + 256);

	/**
	 * Id 10257, the group counterpart of REMOVE_UNRESOLVED_PRINCIPAL with the same {4} and {6}
	 * slots.
	 */
	@Description(title = "Cleaning unresolvable group", message = "Administrator “{0}” cleaned unresolvable group “{4}” from identity source “{6}”")
	public static final AdminActionKey REMOVE_UNRESOLVED_GROUP = new AdminActionKey("REMOVE_UNRESOLVED_GROUP", START + 257);

	/**
	 * Id 10258. There is no {0} actor slot; the message uses only {4} for the user and {6} for the
	 * source.
	 */
	@Description(title = "Marking user as unresolvable", message = "User “{4}” is missing from identity source “{6}”. Marking user as unresolvable.")
	public static final AdminActionKey MARK_UNRESOLVABLE_USER = new AdminActionKey("MARK_UNRESOLVABLE_USER", START + 258);

	/**
	 * Id 10259. Slot {6} is the old identity source and {11} the new one, with no actor slot.
	 */
	@Description(title = "User moved across identity sources", message = "User “{4}” has been moved from identity source “{6}” to identity source “{11}” as a result of an update made to the directory server.")
	public static final AdminActionKey MOVE_PRINCIPAL_ACROSS_IDENTITYSOURCE = new AdminActionKey("MOVE_PRINCIPAL_ACROSS_IDENTITYSOURCE", START + 259);

	/**
	 * Id 10260. This key records a permission failure rather than an attempt, using only {0}.
	 */
	@Description(title = "Cannot test the connection to the directory server.", message = "The administrator “{0}”  attempting to test the connection does not have permission to perform the test.")
	public static final AdminActionKey TEST_IDENTITY_SOURCE_CONN_FAILED = new AdminActionKey("TEST_IDENTITY_SOURCE_CONN_FAILED", START + 260);

	/**
	 * Id 10261. Slot {4} holds the identity source, as in the orphaned-group keys.
	 */
	@Description(title = "Search groups", message = "Administrator “{0}” attempted to search groups in identity source “{4}”")
	public static final AdminActionKey SEARCH_GROUP = new AdminActionKey("SEARCH_GROUP", START + 261);

	/**
	 * Id 10262. The RBA policy group uses create, delete, update, read at 262 to 265, with {4} the
	 * policy and {5} its domain.
	 */
	@Description(title = "Create RBA policy", message = "Administrator “{0}” attempted to create RBA policy “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_RBA_POLICY = new AdminActionKey("CREATE_RBA_POLICY", START + 262);

	/**
	 * Id 10263; slots {0}, {4} and {5}.
	 */
	@Description(title = "Delete RBA policy", message = "Administrator “{0}” attempted to delete RBA policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_RBA_POLICY = new AdminActionKey("DELETE_RBA_POLICY", START + 263);

	/**
	 * Id 10264; same layout.
	 */
	@Description(title = "Update RBA policy", message = "Administrator “{0}” attempted to update RBA policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_RBA_POLICY = new AdminActionKey("UPDATE_RBA_POLICY", START + 264);

	/**
	 * Id 10265, closing the plain RBA policy keys.
	 */
	@Description(title = "Read RBA policy", message = "Administrator “{0}” attempted to view RBA policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_RBA_POLICY = new AdminActionKey("READ_RBA_POLICY", START + 265);

	/**
	 * Id 10266; only slot {0}, like the other associate keys.
	 */
	@Description(title = "Associate RBA policy with security domain", message = "Administrator “{0}” attempted to associate a RBA policy with a security domain")
	public static final AdminActionKey ASSOCIATE_RBA_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_RBA_POLICY_TO_SECURITY_DOMAIN", START + 266);

	/**
	 * Id 10267. It uses the SEC_DOM abbreviation, like the self-service disassociate key.
	 */
	@Description(title = "Disassociate RBA policy from security domain", message = "Administrator “{0}” attempted to disassociate a RBA policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_RBA_POLICY_FROM_SEC_DOM = new AdminActionKey("DIS_ASSOCIATE_RBA_POLICY_FROM_SEC_DOM", START + 267);

	/**
	 * Id 10268. The principal is described by {4}, {6} and {5}.
	 */
	@Description(title = "Clear device bindings for principal", message = "Administrator “{0}” attempted to clear device bindings for principal “{4}”, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey CLEAR_DEVICE_BINDINGS = new AdminActionKey("CLEAR_DEVICE_BINDINGS", START + 268);

	/**
	 * Id 10269; only slot {0}. UPDATE_SECURITY_DOMAIN_MAPPINGS at 10298 is the variant that names
	 * the source in {6}.
	 */
	@Description(title = "Manage Security Domain Mappings for Identity Source", message = "Administrator “{0}” attempted to manage security domain mappings for Identity Source")
	public static final AdminActionKey MANAGE_SECURITY_DOMAIN_MAPPINGS = new AdminActionKey("MANAGE_SECURITY_DOMAIN_MAPPINGS", START + 269);

	/**
	 * Id 10270, the bulk form with only {0}. ENABLE_PRINCIPAL_FOR_RBA at 10272 names a single
	 * principal.
	 */
	@Description(title = "Enable principals for RBA", message = "Administrator “{0}” attempted to enable multiple principals for RBA")
	public static final AdminActionKey ENABLE_PRINCIPALS_FOR_RBA = new AdminActionKey("ENABLE_PRINCIPALS_FOR_RBA", START + 270);

	/**
	 * Id 10271; only slot {0}. READ_SECURITY_QUESTIONS_LIST at 10089 is the read counterpart.
	 */
	@Description(title = "Update Security Questions", message = "Administrator “{0}” attempted to update Security Questions")
	public static final AdminActionKey UPDATE_SECURITY_QUESTIONS_LIST = new AdminActionKey("UPDATE_SECURITY_QUESTIONS_LIST", START + 271);

	/**
	 * Id 10272. The principal slots are {4}, {6} and {5}; DISABLE_PRINCIPAL_FOR_RBA at 10286 is
	 * the inverse.
	 */
	@Description(title = "Enable principal for RBA", message = "Administrator “{0}” attempted to enable principal “{4}” for RBA, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey ENABLE_PRINCIPAL_FOR_RBA = new AdminActionKey("ENABLE_PRINCIPAL_FOR_RBA", START + 272);

	/**
	 * Id 10273. The certificate keys at 273 to 276 use slot {4} for the certificate.
	 */
	@Description(title = "Add certificate", message = "Administrator “{0}” attempted to add certificate “{4}”")
	public static final AdminActionKey ADD_CERTIFICATE = new AdminActionKey("ADD_CERTIFICATE", START + 273);

	/**
	 * Id 10274. This message uses slot {11} for the certificate where its neighbours use {4}, so
	 * callers must fill index 11 for this key.
	 */
	@Description(title = "Delete certificate", message = "Administrator “{0}” attempted to delete certificate “{11}”")
	public static final AdminActionKey DELETE_CERTIFICATE = new AdminActionKey("DELETE_CERTIFICATE", START + 274);

	/**
	 * Id 10275; slot {4}.
	 */
	@Description(title = "Read certificate", message = "Administrator “{0}” attempted to read certificate “{4}”")
	public static final AdminActionKey READ_CERTIFICATE = new AdminActionKey("READ_CERTIFICATE", START + 275);

	/**
	 * Id 10276, closing the certificate keys.
	 */
	@Description(title = "Update certificate", message = "Administrator “{0}” attempted to update certificate “{4}”")
	public static final AdminActionKey UPDATE_CERTIFICATE = new AdminActionKey("UPDATE_CERTIFICATE", START + 276);

	/**
	 * Id 10277. The webtier deployment keys at 277 to 279 use {0} and {4}.
	 */
	@Description(title = "Add Webtier Deployment", message = "Administrator “{0}” attempted to add WebTier Deployment “{4}”")
	public static final AdminActionKey ADD_WEBTIER_DEPLOYMENT = new AdminActionKey("ADD_WEBTIER_DEPLOYMENT", START + 277);

	/**
	 * Id 10278; slots {0} and {4}.
	 */
	@Description(title = "Update Webtier Deployment", message = "Administrator “{0}” attempted to update WebTier Deployment “{4}”")
	public static final AdminActionKey UPDATE_WEBTIER_DEPLOYMENT = new AdminActionKey("UPDATE_WEBTIER_DEPLOYMENT", START + 278);

	/**
	 * Id 10279; same slots.
	 */
	@Description(title = "Delete Webtier Deployment", message = "Administrator “{0}” attempted to delete WebTier Deployment “{4}”")
	public static final AdminActionKey DELETE_WEBTIER_DEPLOYMENT = new AdminActionKey("DELETE_WEBTIER_DEPLOYMENT", START + 279);

	/**
	 * Id 10280. Offset 281 is not used by any constant, so the next key starts at 282.
	 */
	@Description(title = "Generate Webtier Package", message = "Administrator “{0}” attempted to generate WebTier package for “{4}”")
	public static final AdminActionKey GENERATE_WEBTIER_PACKAGE = new AdminActionKey("GENERATE_WEBTIER_PACKAGE", START + 280);

	/**
	 * Id 10282, after the skipped offset 281. Slot {4} is the hostname.
	 */
	@Description(title = "Add Server Node", message = "Administrator “{0}” attempted to add a server node with hostname “{4}” to the cluster")
	public static final AdminActionKey ADD_SERVER_NODE = new AdminActionKey("ADD_SERVER_NODE", START + 282);

	/**
	 * Id 10283, the inverse of ADD_SERVER_NODE with the same {4} hostname slot.
	 */
	@Description(title = "Remove Server Node", message = "Administrator “{0}” attempted to remove a server node with hostname “{4}” from the cluster")
	public static final AdminActionKey REMOVE_SERVER_NODE = new AdminActionKey("REMOVE_SERVER_NODE", START + 283);

	/**
	 * Id 10284. The message names a "User" as actor in {0}, with no other slot.
	 */
	@Description(title = "Remove Security Question Answers", message = "User “{0}” attempted to remove Security Question Answers")
	public static final AdminActionKey REMOVE_SECURITY_QUESTION_ANSWERS = new AdminActionKey("REMOVE_SECURITY_QUESTION_ANSWERS", START + 284);

	/**
	 * Id 10285; same single {0} slot as REMOVE_SECURITY_QUESTION_ANSWERS.
	 */
	@Description(title = "Update Security Question Answers", message = "User “{0}” attempted to update Security Question Answers")
	public static final AdminActionKey UPDATE_SECURITY_QUESTION_ANSWERS = new AdminActionKey("UPDATE_SECURITY_QUESTION_ANSWERS", START + 285);

	/**
	 * Id 10286, the inverse of ENABLE_PRINCIPAL_FOR_RBA with the same {4}, {6} and {5} slots.
	 */
	@Description(title = "Disable principal for RBA", message = "Administrator “{0}” attempted to disable principal “{4}” for RBA, stored in identity source “{6}” and managed in security domain “{5}”")
	public static final AdminActionKey DISABLE_PRINCIPAL_FOR_RBA = new AdminActionKey("DISABLE_PRINCIPAL_FOR_RBA", START + 286);

	/**
	 * Id 10287. The system is the actor, so there is no {0}; slot {11} is the new User ID, {4} the
	 * principal, {6} the source and {5} the domain.
	 */
	@Description(title = "Update User ID", message = "System attempted to update the User ID for principal “{4}” to “{11}” as a result of an update made to the directory server.  The principal is stored in identity source “{6}” and managed in security domain “{5}”.")
	public static final AdminActionKey UPDATE_PRINCIPAL_LOGINUID = new AdminActionKey("UPDATE_PRINCIPAL_LOGINUID", START + 287);

	/**
	 * Id 10288; the same system-actor slots as 10287, minus {11}.
	 */
	@Description(title = "Update unique identifier", message = "System attempted to update the unique identifier for principal “{4}” as a result of an update made to the directory server.  The principal is stored in identity source “{6}” and managed in security domain “{5}”.")
	public static final AdminActionKey UPDATE_PRINCIPAL_EXUID = new AdminActionKey("UPDATE_PRINCIPAL_EXUID", START + 288);

	/**
	 * Id 10289. It pairs with MOVE_PRINCIPAL_ACROSS_IDENTITYSOURCE at 10259, but stays within one
	 * source, so only {4}, {6} and {5} are used.
	 */
	@Description(title = "User moved within identity source", message = "System attempted to update the DN for principal “{4}” because the principal was moved in the directory server.  The principal is stored in identity source “{6}” and managed in security domain “{5}”.")
	public static final AdminActionKey MOVE_PRINCIPAL_WITHIN_IDENTITYSOURCE = new AdminActionKey("MOVE_PRINCIPAL_WITHIN_IDENTITYSOURCE", START + 289);

	/**
	 * Id 10290. It shares the title "Update principal" with UPDATE_PRINCIPAL at 10055, and uses
	 * only {4} and {6} with no actor.
	 */
	@Description(title = "Update principal", message = "System attempted to update principal “{4}” based on changes made in identity source “{6}”.")
	public static final AdminActionKey UPDATE_PRINCIPAL_FOR_LDAP_CHANGE = new AdminActionKey("UPDATE_PRINCIPAL_FOR_LDAP_CHANGE", START + 290);

	/**
	 * Id 10291. The only argument is {11}, the created super admin name.
	 */
	@Description(title = "Restore admin", message = "System attempted to create Super Admin “{11}” using restore admin utility.")
	public static final AdminActionKey RESTORE_ADMIN = new AdminActionKey("RESTORE_ADMIN", START + 291);

	/**
	 * Id 10292; slot {4} is the new system user. DELETE_SYSTEMFIELDS_USER follows at 10293.
	 */
	@Description(title = "Create system user", message = "Super Administrator “{0}” attempted to create system user “{4}”. System user accounts have no attributes other than a userID and password.")
	public static final AdminActionKey CREATE_SYSTEMFIELDS_USER = new AdminActionKey("CREATE_SYSTEMFIELDS_USER", START + 292);

	/**
	 * Id 10293; slot {4} is the system user being removed.
	 */
	@Description(title = "Delete system user", message = "Super Administrator “{0}” attempted to delete system user “{4}”. System user accounts have no attributes other than a userID and password.")
	public static final AdminActionKey DELETE_SYSTEMFIELDS_USER = new AdminActionKey("DELETE_SYSTEMFIELDS_USER", START + 293);

	/**
	 * Id 10294; slots {0} and {4}.
	 */
	@Description(title = "Update Webtier Customization", message = "Administrator “{0}” attempted to update WebTier Customization Configuration “{4}”")
	public static final AdminActionKey UPDATE_WEBTIER_CUSTOMIZATION = new AdminActionKey("UPDATE_WEBTIER_CUSTOMIZATION", START + 294);

	/**
	 * Id 10295. The webtier keystore keys at 295 to 297 use create, update, delete order with {0}
	 * and {4}.
	 */
	@Description(title = "Create Webtier Keystore", message = "Administrator “{0}” attempted to create WebTier Keystore Configuration “{4}”")
	public static final AdminActionKey CREATE_WEBTIER_KEYSTORE = new AdminActionKey("CREATE_WEBTIER_KEYSTORE", START + 295);

	/**
	 * Id 10296; slots {0} and {4}.
	 */
	@Description(title = "Update Webtier Keystore", message = "Administrator “{0}” attempted to update WebTier Keystore Configuration “{4}”")
	public static final AdminActionKey UPDATE_WEBTIER_KEYSTORE = new AdminActionKey("UPDATE_WEBTIER_KEYSTORE", START + 296);

	/**
	 * Id 10297, closing the keystore keys.
	 */
	@Description(title = "Delete Webtier Keystore", message = "Administrator “{0}” attempted to delete WebTier Keystore Configuration “{4}”")
	public static final AdminActionKey DELETE_WEBTIER_KEYSTORE = new AdminActionKey("DELETE_WEBTIER_KEYSTORE", START + 297);

	/**
	 * Id 10298. The identity source goes in {6}, unlike MANAGE_SECURITY_DOMAIN_MAPPINGS, which has
	 * no source slot.
	 */
	@Description(title = "Update Security Domain Mappings for Identity Source", message = "Administrator “{0}” attempted to update security domain mappings for Identity Source  “{6}”")
	public static final AdminActionKey UPDATE_SECURITY_DOMAIN_MAPPINGS = new AdminActionKey("UPDATE_SECURITY_DOMAIN_MAPPINGS", START + 298);

	/**
	 * Id 10299. The message has no placeholders at all, not even {0}.
	 */
	@Description(title = "Extend evaluation license", message = "Administrator attempted to extend evaluation license")
	public static final AdminActionKey EXTEND_EVAL_LICENSE = new AdminActionKey("EXTEND_EVAL_LICENSE", START + 299);

	/* Operations console authentication */
	@Description(title="Create Operations Console Administrator", message=
	"Administrator \u201c{0}\u201d attempted to create operations console administrator")
	public static final AdminActionKey CREATE_OC_ADMINISTRATOR = new AdminActionKey("CREATE_OC_ADMINISTRATOR", START + 300);

	@Description(title="Update Operations Console Administrator", message=
	"Administrator \u201c{0}\u201d attempted to update operations console administrator")
	public static final AdminActionKey UPDATE_OC_ADMINISTRATOR = new AdminActionKey("UPDATE_OC_ADMINISTRATOR", START + 301);

	/**
	 * Id 10302, following CREATE_OC_ADMINISTRATOR at 10300; only slot {0}.
	 */
	@Description(title="Delete Operations Console Administrator", message=
	"Administrator \u201c{0}\u201d attempted to delete operations console administrator")
	public static final AdminActionKey DELETE_OC_ADMINISTRATOR = new AdminActionKey("DELETE_OC_ADMINISTRATOR", START + 302);

	/**
	 * Id 10303; only slot {0}.
	 */
	@Description(title="List Operations Console Administrators", message=
	"Administrator \u201c{0}\u201d attempted to list operations console administrators")
	public static final AdminActionKey LIST_OC_ADMINISTRATORS = new AdminActionKey("LIST_OC_ADMINISTRATORS", START + 303);

	/**
	 * Id 10304; only slot {0}.
	 */
	@Description(title="Reload Operations Console Administrators from the database",
				 message="Administrator \u201c{0}\u201d attempted to reload operations console administrators from the database")
	public static final AdminActionKey RELOAD_OC_ADMINISTRATORS = new AdminActionKey("RELOAD_OC_ADMINISTRATORS", START + 304);

	/**
	 * Id 10305, the last operations console key. The actor in {0} is called "User" here.
	 */
	@Description(title="Manage Operations Console Administrators",
			 message="User \u201c{0}\u201d attempted to manage operations console administrators")
	public static final AdminActionKey MANAGE_OC_ADMINISTRATORS = new AdminActionKey("MANAGE_OC_ADMINISTRATORS", START + 305);

	/* Security token service policies */
	@Description(title = "Create STS policy", message = "Administrator “{0}” attempted to create STS policy “{4}”, to be managed in security domain “{5}”")
	public static final AdminActionKey CREATE_STS_POLICY = new AdminActionKey("CREATE_STS_POLICY", START + 306);

	/**
	 * Id 10307, following CREATE_STS_POLICY at 10306. The STS group uses create, delete, update,
	 * read with {4} the policy and {5} its domain.
	 */
	@Description(title = "Delete STS policy", message = "Administrator “{0}” attempted to delete STS policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey DELETE_STS_POLICY = new AdminActionKey("DELETE_STS_POLICY", START + 307);

	/**
	 * Id 10308; slots {0}, {4} and {5}.
	 */
	@Description(title = "Update STS policy", message = "Administrator “{0}” attempted to update STS policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey UPDATE_STS_POLICY = new AdminActionKey("UPDATE_STS_POLICY", START + 308);

	/**
	 * Id 10309, the highest id defined, so new keys appended after it start at START + 310.
	 */
	@Description(title = "Read STS policy", message = "Administrator “{0}” attempted to view STS policy “{4}”, managed in security domain “{5}”")
	public static final AdminActionKey READ_STS_POLICY = new AdminActionKey("READ_STS_POLICY", START + 309);

	/**
	 * A static method, so it is not overridden by a subclass's method of the same name. Calling
	 * AdminActionKey.iterator() always passes AdminActionKey.class, never a subclass.
	 */
	public static Iterator<?> iterator() {
		// Resolves to the inherited static iterator(Class) overload, because this one-argument
		// form takes a class token and the zero-argument form is this method.
		return iterator(AdminActionKey.class);
	}

	/**
	 * Declared final and static. The result depends only on what the inherited getEnum(Class,
	 * String) returns for AdminActionKey.class and the given value.
	 */
	public static final AdminActionKey getEnum(String value) {
		// The cast succeeds on null and on any AdminActionKey, including a subclass instance. Any
		// other type returned by the inherited method raises ClassCastException here.
		return (AdminActionKey) getEnum(AdminActionKey.class, value);
	}

	/**
	 * Final, so a subclass of AdminActionKey cannot change the class it reports. Its instances
	 * still report AdminActionKey.class, not their own class.
	 */
	public final Class<?> getEnumClass() {
		// Returns the class literal directly rather than getClass(), which is what keeps a
		// subclass instance reporting AdminActionKey.
		return AdminActionKey.class;
	}
}
