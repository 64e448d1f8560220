package com.rsa.ims.logging.auditsys;

import java.util.Iterator;

import org.apache.commons.lang.enums.Enum;

/**
 * Describes the various types of object that might exist in the database.
 */
public class DomainObjectType extends Enum {
    /**
     * Fixed so serialized DomainObjectType instances stay readable after types are added.
     * Deserialization resolves an instance back by name, not by the int value.
     */
    private static final long serialVersionUID = 8272369665725501047L;

    /**
     * Each type carries its own int value alongside the name. These values run from 0 to 27 with
     * no gaps, and a new type should take the next unused number.
     */
    public final static DomainObjectType UNKNOWN = new DomainObjectType("UNKNOWN", 0);
    public final static DomainObjectType SECURITY_DOMAIN = new DomainObjectType("SECURITY_DOMAIN", 1);
    public final static DomainObjectType IDENTITY_SOURCE = new DomainObjectType("IDENTITY_SOURCE", 2);
    public final static DomainObjectType PRINCIPAL = new DomainObjectType("PRINCIPAL", 3);
    public final static DomainObjectType GROUP = new DomainObjectType("GROUP", 4);
    public final static DomainObjectType ATTRIBUTE = new DomainObjectType("ATTRIBUTE", 5);
    public final static DomainObjectType AUTHN_POLICY = new DomainObjectType("AUTHN_POLICY", 6);
    public final static DomainObjectType PASSWORD_POLICY = new DomainObjectType("PASSWORD_POLICY", 7);
    public final static DomainObjectType LOCKOUT_POLICY = new DomainObjectType("LOCKOUT_POLICY", 8);
    public final static DomainObjectType ADMIN_ROLE = new DomainObjectType("ADMIN_ROLE", 9);
	public final static DomainObjectType REPORT_QUERY = new DomainObjectType("REPORT_QUERY", 10);
    public final static DomainObjectType SECURITY_DOMAIN_POLICY = new DomainObjectType("SECURITY_DOMAIN_POLICY", 11);
	public final static DomainObjectType SELFSERVICE_POLICY = new DomainObjectType("SELFSERVICE_POLICY", 12);
	public final static DomainObjectType QUES_POLICY = new DomainObjectType("QUES_POLICY", 13);
	public final static DomainObjectType ATTRIBUTE_CATEGORY = new DomainObjectType("ATTRIBUTE_CATEGORY", 14);
	public final static DomainObjectType AUTHN_PWD_DIC = new DomainObjectType("AUTHN_PWD_DIC", 15);
	public final static DomainObjectType BATCH_JOB = new DomainObjectType("BATCH_JOB", 16);
	public final static DomainObjectType SECURITY_QUESTIONS_LIST = new DomainObjectType("SECURITY_QUESTIONS_LIST", 17);
	public final static DomainObjectType RBA_POLICY = new DomainObjectType("RBA_POLICY", 18);
	public final static DomainObjectType CERTIFICATE = new DomainObjectType("CERTIFICATE", 19);
	public final static DomainObjectType WEBTIER_DEPLOYMENT = new DomainObjectType("WEBTIER_DEPLOYMENT", 20);
	public final static DomainObjectType SYSTEMFIELDS_USER = new DomainObjectType("SYSTEMFIELDS_USER", 21);
	public final static DomainObjectType SYSTEMFIELDS_ROLE = new DomainObjectType("SYSTEMFIELDS_ROLE", 22);
	public final static DomainObjectType WEBTIER_CUSTOMIZATION = new DomainObjectType("WEBTIER_CUSTOMIZATION", 23);

	/**
	 * For the WebTier Keystore Audit Log events.
	 */
	public final static DomainObjectType WEBTIER_KEYSTORE =  new DomainObjectType("WEBTIER_KEYSTORE", 24);
	
	public final static DomainObjectType WORK_FLOW_POLICY = new DomainObjectType("WORK_FLOW_POLICY", 25);
    public final static DomainObjectType RBA_NOTIFICATION_POLICY = new DomainObjectType("RBA_NOTIFICATION_POLICY",26);
    public final static DomainObjectType STS_POLICY = new DomainObjectType("STS_POLICY", 27);
	
	
    
	/**
	 * This int is separate from the name-based identity that commons-lang Enum uses for equality
	 * and for getEnum lookup.
	 */
	private int value;

	/**
	 * Protected constructor, use of this class from applications is not permitted.
	 * 
	 * @param string
	 *            The tag
	 * @param value
	 *            The value
	 */
	protected DomainObjectType(String string, int value) {
		// The base constructor registers the instance by name. A repeated name, such as a second
		// "GROUP", therefore fails class initialization. A repeated int value is not checked and
		// would go unnoticed.
		super(string);
		this.value = value;
	}

	/**
	 * Get the value of this enum
	 * 
	 * @return The value
	 */
	public int getValue() {
		// No method maps an int back to a type, because getEnum takes a name. To turn a stored int
		// into a type, walk iterator() and compare getValue().
		return value;
	}

	/**
	 * The order is declaration order, UNKNOWN first and STS_POLICY last. It matches ascending
	 * value only because the values were assigned in declaration order.
	 */
	public static Iterator<?> iterator() {
		return Enum.iterator(DomainObjectType.class);
	}

	public final static DomainObjectType getEnum(String value) {
		// The lookup is by constant name, for example "PRINCIPAL", not by the int value, and it
		// returns null when the name is unknown.
		return (DomainObjectType) Enum.getEnum(DomainObjectType.class, value);
	}

	/**
	 * Pins registration, lookup and equality to DomainObjectType, so an instance built from a
	 * subclass still joins this registry.
	 */
	public final Class<?> getEnumClass() {
		return DomainObjectType.class;
	}
}
