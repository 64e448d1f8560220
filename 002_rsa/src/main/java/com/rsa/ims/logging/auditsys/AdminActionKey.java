/*
 * Defines a closed set of audit-log action keys for administrative operations. Each key is a
 * static constant built through the protected constructor from a name string and a numeric id
 * offset from START. Each constant also carries a Description annotation: a short title plus a
 * message template with numbered placeholders. Across the templates, {0} is the acting user, {4}
 * is usually the target object, {5} is mostly its security domain and {6} its identity source. {8}
 * to {10} describe a second object with its domain and source, and {11} holds an extra qualifier.
 * The static iterator and getEnum methods pass AdminActionKey.class to the class-keyed helpers of
 * ActionKey, and getEnumClass reports that same class for every instance.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

/**
 * Admin Action logging types occupy the logging type number space starting at START + 1.
 */
public class AdminActionKey extends ActionKey {

    /**
     * Java serialization uses this as the class's version stamp. It is a fixed literal, so adding,
     * removing or reordering constants leaves it unchanged, and a stream written with a different
     * stamp is rejected when read back.
     */
    private static final long serialVersionUID = -1979963295750216763L;
    /**
     * Every id in this class is START plus an offset. Offsets run 1 to 88 (ids 10001 to 10088),
     * then 200 to 220 (10200 to 10220), then 243 to 248 (10243 to 10248), and no constant here
     * uses the numbers in the two gaps. START is a compile-time constant, so each initializer sees
     * 10000 even while the constants are being built during class initialization. A new key needs
     * an offset that no other constant in this class already uses.
     */
    private final static int START = 10000;
	/* Realm Management */
	@Description(title="Create realm", message=
		"Administrator \u201c{0}\u201d attempted to create realm \u201c{4}\u201d")
	public static final AdminActionKey CREATE_REALM = new AdminActionKey("CREATE_REALM", START + 1);

	/**
	 * Id 10002. {4} names the realm, as in the create message above, so callers must put the realm
	 * name at argument index 4 rather than index 1.
	 */
	@Description(title="Delete realm", message=
		"Administrator \u201c{0}\u201d attempted to delete realm \u201c{4}\u201d")
	public static final AdminActionKey DELETE_REALM = new AdminActionKey("DELETE_REALM", START + 2);

	/**
	 * Id 10003. Same argument layout as the other realm keys: {0} is the administrator and {4} the
	 * realm.
	 */
	@Description(title="Update realm", message=
	"Administrator \u201c{0}\u201d attempted to update realm \u201c{4}\u201d")
	public static final AdminActionKey UPDATE_REALM = new AdminActionKey("UPDATE_REALM", START + 3);	

	/**
	 * Id 10004, the last realm key. The security-domain keys continue the sequence directly at
	 * 10005.
	 */
	@Description(title="Read realm", message=
	"Administrator \u201c{0}\u201d attempted to read realm \u201c{4}\u201d")
	public static final AdminActionKey READ_REALM = new AdminActionKey("READ_REALM", START + 4);
	
	/* Security Domain Management */
	@Description(title="Create security domain", message=
		"Administrator \u201c{0}\u201d attempted to create security domain \u201c{4}\u201d. " + 
		"The fully qualified name of the domain is \u201c{11}\u201d")
	public static final AdminActionKey CREATE_SECURITY_DOMAIN = new AdminActionKey("CREATE_SECURITY_DOMAIN", START + 5);

	/**
	 * Id 10006. Besides the short domain name in {4}, this template also prints {11}, the fully
	 * qualified domain name, so callers must fill index 11 for the message to be complete.
	 */
	@Description(title="Delete security domain", message=
	"Administrator \u201c{0}\u201d attempted to delete security domain \u201c{4}\u201d. " +
	"The fully qualified name of the domain is \u201c{11}\u201d")
	public static final AdminActionKey DELETE_SECURITY_DOMAIN = new AdminActionKey("DELETE_SECURITY_DOMAIN", START + 6);

	/**
	 * Id 10007. Uses the same {4} and {11} pair as the other security-domain keys.
	 */
	@Description(title="Update security domain", message=
	"Administrator \u201c{0}\u201d attempted to update security domain \u201c{4}\u201d. " +
	"The fully qualified name of the domain is \u201c{11}\u201d")
	public static final AdminActionKey UPDATE_SECURITY_DOMAIN = new AdminActionKey("UPDATE_SECURITY_DOMAIN", START + 7);	

	/**
	 * Id 10008, the last security-domain key. Its template still needs argument index 11 for the
	 * qualified name.
	 */
	@Description(title="Read security domain", message=
	"Administrator \u201c{0}\u201d attempted to read security domain \u201c{4}\u201d. " +
	"The fully qualified name of the domain is \u201c{11}\u201d")
	public static final AdminActionKey READ_SECURITY_DOMAIN = new AdminActionKey("READ_SECURITY_DOMAIN", START + 8);
	
	/* Identity Source Management */
	@Description(title="Register identity source", message=
		"Administrator \u201c{0}\u201d attempted to register identity source \u201c{6}\u201d")
	public static final AdminActionKey CREATE_IDENTITY_SOURCE = new AdminActionKey("CREATE_IDENTITY_SOURCE", START + 9);

	/**
	 * Id 10010. Unlike most keys, the identity source name sits at {6}, not {4}, matching where
	 * later group and principal keys keep the source.
	 */
	@Description(title="Delete registration of identity source", message=
	"Administrator \u201c{0}\u201d attempted to delete the registration of identity source \u201c{6}\u201d")
	public static final AdminActionKey DELETE_IDENTITY_SOURCE = new AdminActionKey("DELETE_IDENTITY_SOURCE", START + 10);
	
	/**
	 * Id 10011. The identity source again comes from {6}, so the argument list must reach at least
	 * index 6.
	 */
	@Description(title="Update registration of identity source", message=
	"Administrator \u201c{0}\u201d attempted to update the registration of identity source \u201c{6}\u201d")
	public static final AdminActionKey UPDATE_IDENTITY_SOURCE = new AdminActionKey("UPDATE_IDENTITY_SOURCE", START + 11);
	
	/**
	 * Id 10012. The template uses only {0}, because the action applies to identity sources in
	 * general rather than to one named source.
	 */
	@Description(title="Clean up identity source", message=
	"Administrator \u201c{0}\u201d attempted to clean up identity sources")
	public static final AdminActionKey CLEANUP_IDENTITY_SOURCE = new AdminActionKey("CLEANUP_IDENTITY_SOURCE", START + 12);	
	
	/* Admin Attributes */
	@Description(title="Create attribute", message=
	"Administrator \u201c{0}\u201d attempted to create attribute \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_ATTRIBUTE = new AdminActionKey("CREATE_ATTRIBUTE", START + 13);
	
	/**
	 * Id 10014. {4} is the attribute and {5} the security domain that manages it, the same layout
	 * as the create message.
	 */
	@Description(title="Read attribute", message=
	"Administrator \u201c{0}\u201d attempted to read attribute \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_ATTRIBUTE = new AdminActionKey("READ_ATTRIBUTE", START + 14);
	
	/**
	 * Id 10015. Same {4} and {5} layout as the other attribute keys.
	 */
	@Description(title="Update attribute", message=
	"Administrator \u201c{0}\u201d attempted to update attribute \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_ATTRIBUTE = new AdminActionKey("UPDATE_ATTRIBUTE", START + 15);	
	
	/**
	 * Id 10016, the last attribute key before the mapping keys at 10017 to 10019.
	 */
	@Description(title="Delete attribute", message=
	"Administrator \u201c{0}\u201d attempted to delete attribute \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_ATTRIBUTE = new AdminActionKey("DELETE_ATTRIBUTE", START + 16);	
	
	/**
	 * Id 10017. Adds {8}, the target the attribute is mapped to, alongside the attribute in {4}
	 * and its domain in {5}.
	 */
	@Description(title="Map attribute", message=
	"Administrator \u201c{0}\u201d attempted to map attribute \u201c{4}\u201d, managed in security domain \u201c{5}\u201d to \u201c{8}\u201d")
	public static final AdminActionKey CREATE_ATTRIBUTE_MAPPING = new AdminActionKey("CREATE_ATTRIBUTE_MAPPING", START + 17);	

	/**
	 * Id 10018. Unlike the create and delete mapping templates, this one does not print {8}, so
	 * only indexes 0, 4 and 5 appear in the text.
	 */
	@Description(title="Read attribute mapping", message=
	"Administrator \u201c{0}\u201d attempted to read attribute mapping \u201c{4}\u201d\u2019s, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_ATTRIBUTE_MAPPING = new AdminActionKey("READ_ATTRIBUTE_MAPPING", START + 18);	
		
	/**
	 * Id 10019. Prints the mapping target in {8}, like the create mapping key, so both sides of
	 * the mapping appear in the log.
	 */
	@Description(title="Delete attribute mapping", message=
	"Administrator \u201c{0}\u201d attempted to delete the mapping of attribute \u201c{4}\u201d, managed in security domain \u201c{5}\u201d to \u201c{8}\u201d")
	public static final AdminActionKey DELETE_ATTRIBUTE_MAPPING = new AdminActionKey("DELETE_ATTRIBUTE_MAPPING", START + 19);
	
	/* Role Management */
	@Description(title="Create administrative role", message=
	"Administrator \u201c{0}\u201d attempted to create administrative role \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_ADMIN_ROLE = new AdminActionKey("CREATE_ADMIN_ROLE", START + 20);
	
	/**
	 * Id 10021. The role is in {4} and its managing security domain in {5}.
	 */
	@Description(title="Delete administrative role", message=
	"Administrator \u201c{0}\u201d attempted to delete administrative role \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_ADMIN_ROLE = new AdminActionKey("DELETE_ADMIN_ROLE", START + 21);
	
	/**
	 * Id 10022. Same role layout as the create and delete keys.
	 */
	@Description(title="Read administrative role", message=
	"Administrator \u201c{0}\u201d attempted to read administrative role \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_ADMIN_ROLE = new AdminActionKey("READ_ADMIN_ROLE", START + 22);
	
	/**
	 * Id 10023. Same {4} and {5} layout as the other role keys.
	 */
	@Description(title="Update administrative role", message=
	"Administrator \u201c{0}\u201d attempted to update administrative role \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_ADMIN_ROLE = new AdminActionKey("UPDATE_ADMIN_ROLE", START + 23);

	/**
	 * Id 10024. Two objects appear: the principal in {8} with its domain in {9} and source in
	 * {10}, and the role in {4} with its domain in {5}. The text prints {10} before {9}, which
	 * shows that placeholder order in a message does not need to follow argument order.
	 */
	@Description(title="Associate principal with administrative role", message=
	"Administrator \u201c{0}\u201d attempted to associate principal \u201c{8}\u201d, stored in identity source \u201c{10}\u201d " + 
	"and managed in security domain \u201c{9}\u201d, with administrative role \u201c{4}\u201d managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey LINK_PRINCIPAL_ADMIN_ROLE = new AdminActionKey("LINK_PRINCIPAL_ADMIN_ROLE", START + 24);

	/**
	 * Id 10025. This is the inverse of the link key above and uses exactly the same argument
	 * indexes, so both can be filled from the same argument array.
	 */
	@Description(title="Disassociate principal from administrative role", message=
	"Administrator \u201c{0}\u201d attempted to disassociate principal \u201c{8}\u201d, stored in identity source \u201c{10}\u201d " + 
	"and managed in security domain \u201c{9}\u201d, from administrative role \u201c{4}\u201d managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UNLINK_PRINCIPAL_ADMIN_ROLE = new AdminActionKey("UNLINK_PRINCIPAL_ADMIN_ROLE", START + 25);

	/* Security Policies */
	@Description(title="Create authentication policy", message=
	"Administrator \u201c{0}\u201d attempted to create authentication policy \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_AUTH_POLICY = new AdminActionKey("CREATE_AUTH_POLICY", START + 26);
	
	/**
	 * Id 10027. The policy is in {4} and its security domain in {5}.
	 */
	@Description(title="Delete authentication policy", message=
	"Administrator \u201c{0}\u201d attempted to delete authentication policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_AUTH_POLICY = new AdminActionKey("DELETE_AUTH_POLICY", START + 27);
	
	/**
	 * Id 10028. Same {4} and {5} layout as the other authentication policy keys.
	 */
	@Description(title="Update authentication policy", message=
	"Administrator \u201c{0}\u201d attempted to update authentication policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_AUTH_POLICY = new AdminActionKey("UPDATE_AUTH_POLICY", START + 28);	

	/**
	 * Id 10029. The message says "view" while the title says "Read"; only the wording differs, not
	 * the arguments.
	 */
	@Description(title="Read authentication policy", message=
	"Administrator \u201c{0}\u201d attempted to view authentication policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_AUTH_POLICY = new AdminActionKey("READ_AUTH_POLICY", START + 29);

	/**
	 * Id 10030, the first password-policy key, following directly on the authentication-policy
	 * range 10026 to 10029.
	 */
	@Description(title="Create password policy", message=
	"Administrator \u201c{0}\u201d attempted to create password policy \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_PWD_POLICY = new AdminActionKey("CREATE_PWD_POLICY", START + 30);
	
	/**
	 * Id 10031. Same {4} and {5} layout as the other password-policy keys.
	 */
	@Description(title="Delete password policy", message=
	"Administrator \u201c{0}\u201d attempted to delete password policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_PWD_POLICY = new AdminActionKey("DELETE_PWD_POLICY", START + 31);
	
	/**
	 * Id 10032. Same policy-plus-domain layout.
	 */
	@Description(title="Update password policy", message=
	"Administrator \u201c{0}\u201d attempted to update password policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_PWD_POLICY = new AdminActionKey("UPDATE_PWD_POLICY", START + 32);	

	/**
	 * Id 10033, the last password-policy key.
	 */
	@Description(title="Read password policy", message=
	"Administrator \u201c{0}\u201d attempted to view password policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_PWD_POLICY = new AdminActionKey("READ_PWD_POLICY", START + 33);	
	
	/**
	 * Id 10034, the first lockout-policy key. Lockout keys take 10034 to 10037.
	 */
	@Description(title="Create lockout policy", message=
	"Administrator \u201c{0}\u201d attempted to create lockout policy \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_LOCKOUT_POLICY = new AdminActionKey("CREATE_LOCKOUT_POLICY", START + 34);
	
	/**
	 * Id 10035. Same {4} and {5} layout as the other lockout keys.
	 */
	@Description(title="Delete lockout policy", message=
	"Administrator \u201c{0}\u201d attempted to delete lockout policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_LOCKOUT_POLICY = new AdminActionKey("DELETE_LOCKOUT_POLICY", START + 35);
	
	/**
	 * Id 10036. Same policy-plus-domain layout.
	 */
	@Description(title="Update lockout policy", message=
	"Administrator \u201c{0}\u201d attempted to update lockout policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_LOCKOUT_POLICY = new AdminActionKey("UPDATE_LOCKOUT_POLICY", START + 36);	

	/**
	 * Id 10037. Uses "view" in the message, like the other read-policy keys.
	 */
	@Description(title="Read lockout policy", message=
	"Administrator \u201c{0}\u201d attempted to view lockout policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_LOCKOUT_POLICY = new AdminActionKey("READ_LOCKOUT_POLICY", START + 37);	
	
	/**
	 * Id 10038. Here {4} holds the security domain itself, not a policy, and no {5} is printed.
	 */
	@Description(title="Unlink security domain policies", message=
	"Administrator \u201c{0}\u201d attempted to unlink polices from security domain \u201c{4}\u201d")
	public static final AdminActionKey UNLINK_SECURITY_DOMAIN_POLICIES = new AdminActionKey("UNLINK_SECURITY_DOMAIN_POLICIES", START + 38);
	
	/* Group Management */
	@Description(title="Create group", message=
	"Administrator \u201c{0}\u201d attempted to create group \u201c{4}\u201d, to be stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_GROUP = new AdminActionKey("CREATE_GROUP", START + 39);	

	/**
	 * Id 10040. The group is in {4}, its identity source in {6} and its domain in {5}. Indexes 4
	 * to 6 must all be filled.
	 */
	@Description(title="Update group", message=
	"Administrator \u201c{0}\u201d attempted to update group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_GROUP = new AdminActionKey("UPDATE_GROUP", START + 40);	

	/**
	 * Id 10041. Same {4}, {5}, {6} group layout as create and update.
	 */
	@Description(title="Register group", message=
	"Administrator \u201c{0}\u201d attempted to register group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey REGISTER_GROUP = new AdminActionKey("REGISTER_GROUP", START + 41);
	
	/**
	 * Id 10042. This is the counterpart of the register key above, with the same argument layout.
	 */
	@Description(title="Unregister group", message=
	"Administrator \u201c{0}\u201d attempted to unregister group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UNREGISTER_GROUP = new AdminActionKey("UNREGISTER_GROUP", START + 42);	
	
	/**
	 * Id 10043. Same three-placeholder group layout.
	 */
	@Description(title="Read group", message=
	"Administrator \u201c{0}\u201d attempted to read group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_GROUP = new AdminActionKey("READ_GROUP", START + 43);	

	/**
	 * Id 10044. Same group layout; this delete key is separate from unregister at 10042.
	 */
	@Description(title="Delete group", message=
	"Administrator \u201c{0}\u201d attempted to delete group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_GROUP = new AdminActionKey("DELETE_GROUP", START + 44);	

	/**
	 * Id 10045. The first group uses {4}, {5} and {6}; the second group uses {8}, {9} and {10}.
	 * Index 7 is not printed in this or any other template here.
	 */
	@Description(title="Associate group with group", message=
	"Administrator \u201c{0}\u201d attempted to associate group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d, with group \u201c{8}\u201d, " + 
	"stored in identity source \u201c{10}\u201d and managed in security domain \u201c{9}\u201d")
	public static final AdminActionKey LINK_GROUP_GROUP = new AdminActionKey("LINK_GROUP_GROUP", START + 45);	
	
	/**
	 * Id 10046. This is the inverse of 10045, with identical argument positions for both groups.
	 */
	@Description(title="Disassociate group from group", message=
	"Administrator \u201c{0}\u201d attempted to disassociate group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d, " +
	"from group \u201c{8}\u201d, stored in identity source \u201c{10}\u201d and managed in security domain \u201c{9}\u201d")
	public static final AdminActionKey UNLINK_GROUP_GROUP = new AdminActionKey("UNLINK_GROUP_GROUP", START + 46);	
	
	/**
	 * Id 10047. Same two-object layout as group-to-group, with the principal in the {8} to {10}
	 * slots.
	 */
	@Description(title="Associate group with principal", message=
	"Administrator \u201c{0}\u201d attempted to associate group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d, with principal \u201c{8}\u201d, " +
	"stored in identity source \u201c{10}\u201d and managed in security domain \u201c{9}\u201d")
	public static final AdminActionKey LINK_GROUP_PRINCIPAL = new AdminActionKey("LINK_GROUP_PRINCIPAL", START + 47);	
	
	/**
	 * Id 10048. This is the inverse of 10047; the same six object placeholders must be supplied.
	 */
	@Description(title="Disassociate Group from Principal", message=
	"Administrator \u201c{0}\u201d attempted to disassociate group \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d, " +
	"from principal \u201c{8}\u201d, stored in identity source \u201c{10}\u201d and managed in security domain \u201c{9}\u201d")
	public static final AdminActionKey UNLINK_GROUP_PRINCIPAL = new AdminActionKey("UNLINK_GROUP_PRINCIPAL", START + 48);	
	
	/**
	 * Id 10049. Here {4} is the identity source that is searched, unlike the single-group keys
	 * where the source sits at {6}.
	 */
	@Description(title="Find orphaned groups", message=
	"Administrator \u201c{0}\u201d attempted to find orphaned groups in identity source \u201c{4}\u201d")
	public static final AdminActionKey FIND_ORPHANED_GROUPS = new AdminActionKey("FIND_ORPHANED_GROUPS", START + 49);	
	
	/**
	 * Id 10050, the last group key. {4} again holds the identity source.
	 */
	@Description(title="Remove orphaned groups", message=
	"Administrator \u201c{0}\u201d attempted to remove orphaned groups in identity source \u201c{4}\u201d")
	public static final AdminActionKey REMOVE_ORPHANED_GROUPS = new AdminActionKey("REMOVE_ORPHANED_GROUPS", START + 50);	

	/* Principal Management */
	@Description(title="Create principal", message=
	"Administrator \u201c{0}\u201d attempted to create principal \u201c{4}\u201d, to be stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_PRINCIPAL = new AdminActionKey("CREATE_PRINCIPAL", START + 51);	

	/**
	 * Id 10052. The principal is in {4}, the source in {6} and the domain in {5}, mirroring the
	 * group keys.
	 */
	@Description(title="Register principal", message=
	"Administrator \u201c{0}\u201d attempted to register principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey REGISTER_PRINCIPAL = new AdminActionKey("REGISTER_PRINCIPAL", START + 52);	

	/**
	 * Id 10053. This is the counterpart of register at 10052, with the same layout.
	 */
	@Description(title="Unregister principal", message=
	"Administrator \u201c{0}\u201d attempted to unregister principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UNREGISTER_PRINCIPAL = new AdminActionKey("UNREGISTER_PRINCIPAL", START + 53);	
	
	/**
	 * Id 10054. Same three-placeholder principal layout.
	 */
	@Description(title="Delete principal", message=
	"Administrator \u201c{0}\u201d attempted to delete principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_PRINCIPAL = new AdminActionKey("DELETE_PRINCIPAL", START + 54);	

	/**
	 * Id 10055. Same principal layout.
	 */
	@Description(title="Update principal", message=
	"Administrator \u201c{0}\u201d attempted to update principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_PRINCIPAL = new AdminActionKey("UPDATE_PRINCIPAL", START + 55);	

	/**
	 * Id 10056. Same principal layout.
	 */
	@Description(title="Read principal", message=
	"Administrator \u201c{0}\u201d attempted to read principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_PRINCIPAL = new AdminActionKey("READ_PRINCIPAL", START + 56);	

	/**
	 * Id 10057. The title speaks of users while the key name says principals. {4} is the identity
	 * source searched.
	 */
	@Description(title="Find orphaned users", message=
	"Administrator \u201c{0}\u201d attempted to find orphaned users in identity source \u201c{4}\u201d")
	public static final AdminActionKey FIND_ORPHANED_PRINCIPALS = new AdminActionKey("FIND_ORPHANED_PRINCIPALS", START + 57);	

	/**
	 * Id 10058, the last principal key. {4} again holds the identity source.
	 */
	@Description(title="Remove orphaned users", message=
	"Administrator \u201c{0}\u201d attempted to remove orphaned users in identity source \u201c{4}\u201d")
	public static final AdminActionKey REMOVE_ORPHANED_PRINCIPALS = new AdminActionKey("REMOVE_ORPHANED_PRINCIPALS", START + 58);	
	
	/* Console Preference Management */
	@Description(title="Assign console preferences to principal", message=
	"Administrator \u201c{0}\u201d attempted to assign preferences to principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_PRINCIPAL_PREFERENCES = new AdminActionKey("CREATE_PRINCIPAL_PREFERENCES", START + 59);	

	/**
	 * Id 10060. The principal is in {4}, with {6} and {5} for source and domain.
	 */
	@Description(title="Remove console preferences for principal", message=
	"Administrator \u201c{0}\u201d attempted to remove preferences for principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_PRINCIPAL_PREFERENCES = new AdminActionKey("DELETE_PRINCIPAL_PREFERENCES", START + 60);	

	/**
	 * Id 10061. Same principal layout as the other preference keys.
	 */
	@Description(title="Update console preferences for principal", message=
	"Administrator \u201c{0}\u201d attempted to update preferences for principal, \u201c{4}\u201d stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_PRINCIPAL_PREFERENCES = new AdminActionKey("UPDATE_PRINCIPAL_PREFERENCES", START + 61);	
	
	/**
	 * Id 10062, the last principal-preference key before the realm-preference keys at 10063.
	 */
	@Description(title="Read console preferences for principal", message=
	"Administrator \u201c{0}\u201d attempted to read preferences for principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_PRINCIPAL_PREFERENCES = new AdminActionKey("READ_PRINCIPAL_PREFERENCES", START + 62);	

	/**
	 * Id 10063. The realm name is read from {5} here, unlike the realm keys at the top, which use
	 * {4}.
	 */
	@Description(title="Assign console preferences to realm", message=
	"Administrator \u201c{0}\u201d attempted to assign preferences for realm \u201c{5}\u201d")
	public static final AdminActionKey CREATE_REALM_PREFERENCES = new AdminActionKey("CREATE_REALM_PREFERENCES", START + 63);

	/**
	 * Id 10064. The realm is again at {5}.
	 */
	@Description(title="Remove console preferences for realm", message=
	"Administrator \u201c{0}\u201d attempted to remove preferences for realm \u201c{5}\u201d")
	public static final AdminActionKey DELETE_REALM_PREFERENCES = new AdminActionKey("DELETE_REALM_PREFERENCES", START + 64);	

	/**
	 * Id 10065. The realm is at {5}; the message says "change" for the update action.
	 */
	@Description(title="Update console preferences for realm", message=
	"Administrator \u201c{0}\u201d attempted to change preferences for realm \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_REALM_PREFERENCES = new AdminActionKey("UPDATE_REALM_PREFERENCES", START + 65);	

	/**
	 * Id 10066. The realm is at {5}, like the other realm-preference keys.
	 */
	@Description(title="Read console preferences for realm", message=
	"Administrator \u201c{0}\u201d attempted to read preferences for realm \u201c{5}\u201d")
	public static final AdminActionKey READ_REALM_PREFERENCES = new AdminActionKey("READ_REALM_PREFERENCES", START + 66);	

	/**
	 * Id 10067. This one goes back to {4} for the realm, matching the realm-management keys rather
	 * than the preference keys.
	 */
	@Description(title="Dereference realm", message=
	"Administrator \u201c{0}\u201d attempted to dereference realm \u201c{4}\u201d")
	public static final AdminActionKey DEREFERENCE_REALM = new AdminActionKey("DEREFERENCE_REALM", START + 67);
	
	/* Report Management */
	@Description(title="Create report query", message=
	"Administrator \u201c{0}\u201d attempted to create report query \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_REPORT_QUERY = new AdminActionKey("CREATE_REPORT_QUERY", START + 68);

	/**
	 * Id 10069. The query is in {4} and its security domain in {5}.
	 */
	@Description(title="Delete report query", message=
	"Administrator \u201c{0}\u201d attempted to delete report query \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_REPORT_QUERY = new AdminActionKey("DELETE_REPORT_QUERY", START + 69);

	/**
	 * Id 10070. Same query-plus-domain layout.
	 */
	@Description(title="Update report query", message=
	"Administrator \u201c{0}\u201d attempted to update report query \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_REPORT_QUERY = new AdminActionKey("UPDATE_REPORT_QUERY", START + 70);	

	/**
	 * Id 10071, the last report-query key.
	 */
	@Description(title="Read report query", message=
	"Administrator \u201c{0}\u201d attempted to read report query \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_REPORT_QUERY = new AdminActionKey("READ_REPORT_QUERY", START + 71);	

	/* Session Management */
	@Description(title="Force dession logoff for principal", message=
	"Administrator \u201c{0}\u201d attempted a forced session logoff for principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey SESSION_FORCED_LOGOFF = new AdminActionKey("SESSION_FORCED_LOGOFF", START + 72);	

	/**
	 * Id 10073. The principal whose session is fetched is in {4}, with source {6} and domain {5}.
	 */
	@Description(title="Fetch session for principal", message=
	"Administrator \u201c{0}\u201d attempted to fetch the session of principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey SESSION_FETCH = new AdminActionKey("SESSION_FETCH", START + 73);	

	/**
	 * Id 10074. The message records that the change happened rather than that it was attempted,
	 * and uses the same principal layout.
	 */
	@Description(title="Session attribute modification", message=
	"Administrator \u201c{0}\u201d modified a session attribute of principal \u201c{4}\u201d, stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey SESSION_MODIFICATION = new AdminActionKey("SESSION_MODIFICATION", START + 74);	

	/* Policy Association */
	@Description(title="Associate password policy with security domain", message=
	"Administrator \u201c{0}\u201d attempted to associate a password policy with a security domain")
	public static final AdminActionKey ASSOCIATE_PWD_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_PWD_POLICY_TO_SECURITY_DOMAIN", START + 75);	
	
	/**
	 * Id 10076. Like all the association keys, the template prints only {0} and names neither the
	 * policy nor the domain.
	 */
	@Description(title="Associate lockout policy with security domain", message=
	"Administrator \u201c{0}\u201d attempted to associate a lockout policy with a security domain")
	public static final AdminActionKey ASSOCIATE_LOCKOUT_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_LOCKOUT_POLICY_TO_SECURITY_DOMAIN", START + 76);		

	/**
	 * Id 10077. Only the administrator placeholder appears.
	 */
	@Description(title="Associate authentication policy with security domain", message=
	"Administrator \u201c{0}\u201d attempted to associate an authentication policy with a security domain")
	public static final AdminActionKey ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN", START + 77);		
	
	/**
	 * Id 10078. This is the disassociation counterpart of 10075, printing only {0}.
	 */
	@Description(title="Disassociate password policy from security domain", message=
	"Administrator \u201c{0}\u201d attempted to disassociate a password policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_PWD_POLICY_FROM_SECURITY_DOMAIN = new AdminActionKey("DIS_ASSOCIATE_PWD_POLICY_FROM_SECURITY_DOMAIN", START + 78);	

	/**
	 * Id 10079. This is the counterpart of 10076, printing only {0}.
	 */
	@Description(title="Disassociate lockout policy from security domain", message=
	"Administrator \u201c{0}\u201d attempted to disassociate a lockout policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_LOCKOUT_POLICY_FROM_SECURITY_DOMAIN = new AdminActionKey("DIS_ASSOCIATE_LOCKOUT_POLICY_FROM_SECURITY_DOMAIN", START + 79);	
	
	/**
	 * Id 10080, the last of the six policy association keys (10075 to 10080).
	 */
	@Description(title="Disassociate authentication policy from security domain", message=
	"Administrator \u201c{0}\u201d attempted to disassociate an authentication policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_AUTHN_POLICY_FROM_SECURITY_DOMAIN = new AdminActionKey("DIS_ASSOCIATE_AUTHN_POLICY_FROM_SECURITY_DOMAIN", START + 80);	
	
	/* Self-Service Policy Management */
	@Description(title="Create self-service troubleshooting policy", message=
	"Administrator \u201c{0}\u201d attempted to create self-service troubleshooting policy \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_SELFSERVICE_POLICY = new AdminActionKey("CREATE_SELFSERVICE_POLICY", START + 81);
		
	/**
	 * Id 10082. The policy is in {4} and its domain in {5}.
	 */
	@Description(title="Delete self-service troubleshooting policy", message=
	"Administrator \u201c{0}\u201d attempted to delete self-service troubleshooting policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_SELFSERVICE_POLICY = new AdminActionKey("DELETE_SELFSERVICE_POLICY", START + 82);
		
	/**
	 * Id 10083. Same policy-plus-domain layout.
	 */
	@Description(title="Update self-service troubleshooting policy", message=
	"Administrator \u201c{0}\u201d attempted to update self-service troubleshooting policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_SELFSERVICE_POLICY = new AdminActionKey("UPDATE_SELFSERVICE_POLICY", START + 83);	

	/**
	 * Id 10084. Uses "view" in the message, like the other read-policy keys.
	 */
	@Description(title="Read self-service troubleshooting policy", message=
	"Administrator \u201c{0}\u201d attempted to view self-service troubleshooting policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_SELFSERVICE_POLICY = new AdminActionKey("READ_SELFSERVICE_POLICY", START + 84);	

	/* Self-Service Policy Association */
	@Description(title="Associate self-service troubleshooting policy with security domain", message=
	"Administrator \u201c{0}\u201d attempted to associate a self-service troubleshooting policy with a security domain")
	public static final AdminActionKey ASSOCIATE_SELFSERVICE_POLICY_TO_SECURITY_DOMAIN = new AdminActionKey("ASSOCIATE_SELFSERVICE_POLICY_TO_SECURITY_DOMAIN", START + 85);	
	
	/**
	 * Id 10086. The name string is the shortened field name, so a lookup through getEnum must use
	 * this exact abbreviated text.
	 */
	@Description(title="Disassociate self-service troubleshooting policy from security domain", message=
	"Administrator \u201c{0}\u201d attempted to disassociate a self-service troubleshooting policy from a security domain")
	public static final AdminActionKey DIS_ASSOCIATE_SELFSERVICE_POLICY_FROM_SEC_DOM = new AdminActionKey("DIS_ASSOCIATE_SELFSERVICE_POLICY_FROM_SEC_DOM", START + 86);	
	
	/* Security Question Policy */
	@Description(title="Update security question policy", message=
	"Administrator \u201c{0}\u201d attempted to update security question policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_SECURITY_QUESTIONS_POLICY = new AdminActionKey("UPDATE_SECURITY_QUESTIONS_POLICY", START + 87);	

	/**
	 * Id 10088, the highest id in the first block; the next constant starts at 10200.
	 */
	@Description(title="Read security question policy", message=
	"Administrator \u201c{0}\u201d attempted to view security question policy \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_SECURITY_QUESTIONS_POLICY = new AdminActionKey("READ_SECURITY_QUESTIONS_POLICY", START + 88);	
	
	/* Trust Mgmt */
	@Description(title="Create trust realm", message=
	"Administrator \u201c{0}\u201d attempted to create trust realm \u201c{4}\u201d, to be managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey CREATE_TRUST = new AdminActionKey("CREATE_TRUST", START + 200);
	
	/**
	 * Id 10201. The trust realm is in {4} and its security domain in {5}.
	 */
	@Description(title="Delete trust realm", message=
	"Administrator \u201c{0}\u201d attempted to delete trust realm \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey DELETE_TRUST = new AdminActionKey("DELETE_TRUST", START + 201);
	
	/**
	 * Id 10202. Same trust layout.
	 */
	@Description(title="Update trust realm", message=
	"Administrator \u201c{0}\u201d attempted to update trust realm \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey UPDATE_TRUST = new AdminActionKey("UPDATE_TRUST", START + 202);	

	/**
	 * Id 10203, the last trust key.
	 */
	@Description(title="Read trust realm", message=
	"Administrator \u201c{0}\u201d attempted to read trust realm \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_TRUST = new AdminActionKey("READ_TRUST", START + 203);	
	
	/* Attribute Category Management */
	@Description(title="Manage attribute category", message=
	"Administrator \u201c{0}\u201d attempted to manage attribute category\u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey MANAGE_ATTR_CATEGORY = new AdminActionKey("MANAGE_ATTR_CATEGORY", START + 204);
	
	/* Password Dictionary Management */
	@Description(title="Import Password Dictionary", message=
	"Administrator \u201c{0}\u201d attempted to import password dictionary \u201c{4}\u201d")
	public static final AdminActionKey IMPORT_PWD_DICTIONARY = new AdminActionKey("IMPORT_PWD_DICTIONARY", START + 205);
	
	/**
	 * Id 10206. The dictionary is in {4}, with no domain placeholder.
	 */
	@Description(title="Export Password Dictionary", message=
	"Administrator \u201c{0}\u201d attempted to export password dictionary \u201c{4}\u201d")
	public static final AdminActionKey EXPORT_PWD_DICTIONARY = new AdminActionKey("EXPORT_PWD_DICTIONARY", START + 206);

	/**
	 * Id 10207. Same single-object layout.
	 */
	@Description(title="Delete Password Dictionary", message=
	"Administrator \u201c{0}\u201d attempted to delete password dictionary \u201c{4}\u201d")
	public static final AdminActionKey DELETE_PWD_DICTIONARY = new AdminActionKey("DELETE_PWD_DICTIONARY", START + 207);	
	
	/**
	 * Id 10208, the last dictionary key.
	 */
	@Description(title="Read Password Dictionary", message=
	"Administrator \u201c{0}\u201d attempted to read password dictionary \u201c{4}\u201d")
	public static final AdminActionKey READ_PWD_DICTIONARY = new AdminActionKey("READ_PWD_DICTIONARY", START + 208);
	
	/* Batch Jobs Management */
	@Description(title="Delete batch job", message=
	"Administrator \u201c{0}\u201d attempted to delete \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey DELETE_BATCH_JOB = new AdminActionKey("DELETE_BATCH_JOB", START + 209);

	/**
	 * Id 10210. {11} is printed before "batch job" as a qualifier of the job and {4} names the job
	 * itself, so both indexes must be filled.
	 */
	@Description(title="Read batch job", message=
	"Administrator \u201c{0}\u201d attempted to read \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey READ_BATCH_JOB = new AdminActionKey("READ_BATCH_JOB", START + 210);

	/**
	 * Id 10211. Same {11} and {4} pairing as the other job keys.
	 */
	@Description(title="Read scheduled job", message=
	"Administrator \u201c{0}\u201d attempted to read scheduled \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey READ_SCHEDULE_JOB = new AdminActionKey("READ_SCHEDULE_JOB", START + 211);

	/**
	 * Id 10212. Same job layout.
	 */
	@Description(title="Add batch job", message=
	"Administrator \u201c{0}\u201d attempted to add \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey ADD_BATCH_JOB = new AdminActionKey("ADD_BATCH_JOB", START + 212);	

	/**
	 * Id 10213. Same job layout.
	 */
	@Description(title="Schedule batch job", message=
	"Administrator \u201c{0}\u201d attempted to schedule \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey SCHEDULE_BATCH_JOB = new AdminActionKey("SCHEDULE_BATCH_JOB", START + 213);	
	
	/**
	 * Id 10214. Same job layout; the message says "job" where the others say "batch job".
	 */
	@Description(title="Delete scheduled job", message=
	"Administrator \u201c{0}\u201d attempted to delete scheduled \u201c{11}\u201d job \u201c{4}\u201d")
	public static final AdminActionKey DELETE_SCHEDULE_JOB = new AdminActionKey("DELETE_SCHEDULE_JOB", START + 214);	

	/**
	 * Id 10215. Same job layout.
	 */
	@Description(title="Cancel batch job", message=
	"Administrator \u201c{0}\u201d attempted to cancel \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey CANCEL_BATCH_JOB = new AdminActionKey("CANCEL_BATCH_JOB", START + 215);	

	/**
	 * Id 10216, the last job key.
	 */
	@Description(title="Cancel scheduled job", message=
	"Administrator \u201c{0}\u201d attempted to cancel scheduled \u201c{11}\u201d batch job \u201c{4}\u201d")
	public static final AdminActionKey CANCEL_SCHEDULE_JOB = new AdminActionKey("CANCEL_SCHEDULE_JOB", START + 216);		

	/* Report Data */
	@Description(title="Read report data", message=
	"Administrator \u201c{0}\u201d attempted to read result of report \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_REPORT_DATA = new AdminActionKey("READ_REPORT_DATA", START + 217);	

	/**
	 * Id 10218. The report is in {4} and its security domain in {5}.
	 */
	@Description(title="Read report meta data", message=
	"Administrator \u201c{0}\u201d attempted to read meta data of report \u201c{4}\u201d, managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey READ_REPORT_META_DATA = new AdminActionKey("READ_REPORT_META_DATA", START + 218);	

	/**
	 * Id 10219. Only {4} follows the administrator.
	 */
	@Description(title="Create report generation class", message=
	"Administrator \u201c{0}\u201d attempted to create a report generation instance of \u201c{4}\u201d")
	public static final AdminActionKey CREATE_REPORT_CLASS = new AdminActionKey("CREATE_REPORT_CLASS", START + 219);
	
	/**
	 * Id 10220, the last id in the second block. It prints {6} and {5} but not {4}, because no
	 * single principal is named.
	 */
	@Description(title="Lookup principals", message=
	"Administrator \u201c{0}\u201d attempted to lookup principals stored in identity source \u201c{6}\u201d and managed in security domain \u201c{5}\u201d")
	public static final AdminActionKey LOOKUP_PRINCIPALS = new AdminActionKey("LOOKUP_PRINCIPALS", START + 220);	



	/* Operations console authentication */
	@Description(title="Create Operations Console Administrator", message=
	"Administrator \u201c{0}\u201d attempted to create operations console administrator")
	public static final AdminActionKey CREATE_OC_ADMINISTRATOR = new AdminActionKey("CREATE_OC_ADMINISTRATOR", START + 243);
	
	/**
	 * Id 10244. Only {0} is printed; the console administrator acted on is not named.
	 */
	@Description(title="Update Operations Console Administrator", message=
	"Administrator \u201c{0}\u201d attempted to update operations console administrator")
	public static final AdminActionKey UPDATE_OC_ADMINISTRATOR = new AdminActionKey("UPDATE_OC_ADMINISTRATOR", START + 244);
	
	/**
	 * Id 10245. Only {0} is printed.
	 */
	@Description(title="Delete Operations Console Administrator", message=
	"Administrator \u201c{0}\u201d attempted to delete operations console administrator")
	public static final AdminActionKey DELETE_OC_ADMINISTRATOR = new AdminActionKey("DELETE_OC_ADMINISTRATOR", START + 245);
	
	/**
	 * Id 10246. Only {0} is printed.
	 */
	@Description(title="List Operations Console Administrators", message=
	"Administrator \u201c{0}\u201d attempted to list operations console administrators")
	public static final AdminActionKey LIST_OC_ADMINISTRATORS = new AdminActionKey("LIST_OC_ADMINISTRATORS", START + 246); 
	
	/**
	 * Id 10247. The annotation is split over two lines, but its title and message are ordinary
	 * constant strings like the others.
	 */
	@Description(title="Reload Operations Console Administrators from the database", 
				 message="Administrator \u201c{0}\u201d attempted to reload operations console administrators from the database")
	public static final AdminActionKey RELOAD_OC_ADMINISTRATORS = new AdminActionKey("RELOAD_OC_ADMINISTRATORS", START + 247); 
	
	/**
	 * Id 10248, the highest id in the class. The message calls {0} a user rather than an
	 * administrator.
	 */
	@Description(title="Manage Operations Console Administrators", 
			 message="User \u201c{0}\u201d attempted to manage operations console administrators")
	public static final AdminActionKey MANAGE_OC_ADMINISTRATORS = new AdminActionKey("MANAGE_OC_ADMINISTRATORS", START + 248); 

	
	
	/**
	 * Every constant above goes through this constructor. Because it is protected rather than
	 * private, subclasses in other packages can also create keys.
	 */
	protected AdminActionKey(String key, int id) {
		// Name and id are passed to ActionKey as given. Nothing here checks for a repeated name or
		// id, so keeping them distinct is up to whoever adds a constant.
		super(key,id);
	}

	/**
	 * @return an iterator over all admin action keys
	 */
	public static Iterator<?> iterator() {
		// Calling this static method initializes AdminActionKey first, so all constants above
		// already exist when the class-keyed helper runs. Elements come back typed as a wildcard,
		// and callers cast them.
		return iterator(AdminActionKey.class);
	}

	/**
	 * @param value the key name
	 * @return the admin action key with the given name
	 */
	public final static AdminActionKey getEnum(String value) {
		// Calling this method also forces class initialization before the lookup. Every constant's
		// name string equals its field name, so getEnum("CREATE_REALM") asks for the key built as
		// CREATE_REALM. A null result passes through the cast unchanged.
		return (AdminActionKey) ActionKey.getEnum(AdminActionKey.class, value);
	}

	
	/**
	 * Final, so no subclass can report a different class from this method.
	 */
	public final Class<?> getEnumClass() {
		// Returns the literal class rather than getClass(), so an instance of a subclass still
		// reports AdminActionKey.class.
		return AdminActionKey.class;
	}
}
