/*
 * Lists the kinds of domain object that an audit record can refer to. Each kind is a named
 * commons-lang Enum constant paired with an integer value. getValue exposes that number, while
 * getEnum and iterator look constants up by name or walk them through the Enum registry for this
 * class.
 */
package com.rsa.ims.logging.auditsys;

import org.apache.commons.lang.enums.Enum;

import java.util.Iterator;

public class DomainObjectType extends Enum {
    private static final long serialVersionUID = 8272369665725501047L;
    /**
     * Numeric code paired with each name. Here the codes run from 0 for UNKNOWN to 16 for
     * BATCH_JOB with no gaps. The constructor does not check that they are unique.
     */
    private int value;

    /**
     * UNKNOWN holds value 0, the lowest code in this list.
     */
    public static final DomainObjectType UNKNOWN = new DomainObjectType(
                                                                        "UNKNOWN", 0);
    public static final DomainObjectType SECURITY_DOMAIN = new DomainObjectType(
                                                                                "SECURITY_DOMAIN", 1);

    public static final DomainObjectType IDENTITY_SOURCE = new DomainObjectType(
                                                                                "IDENTITY_SOURCE", 2);

    public static final DomainObjectType PRINCIPAL = new DomainObjectType(
                                                                          "PRINCIPAL", 3);

    public static final DomainObjectType GROUP = new DomainObjectType("GROUP", 4);

    public static final DomainObjectType ATTRIBUTE = new DomainObjectType(
                                                                          "ATTRIBUTE", 5);

    public static final DomainObjectType AUTHN_POLICY = new DomainObjectType(
                                                                             "AUTHN_POLICY", 6);

    public static final DomainObjectType PASSWORD_POLICY = new DomainObjectType(
                                                                                "PASSWORD_POLICY", 7);

    public static final DomainObjectType LOCKOUT_POLICY = new DomainObjectType(
                                                                               "LOCKOUT_POLICY", 8);

    public static final DomainObjectType ADMIN_ROLE = new DomainObjectType(
                                                                           "ADMIN_ROLE", 9);

    public static final DomainObjectType REPORT_QUERY = new DomainObjectType(
                                                                             "REPORT_QUERY", 10);

    public static final DomainObjectType SECURITY_DOMAIN_POLICY = new DomainObjectType(
                                                                                       "SECURITY_DOMAIN_POLICY", 11);

    public static final DomainObjectType SELFSERVICE_POLICY = new DomainObjectType(
                                                                                   "SELFSERVICE_POLICY", 12);

    public static final DomainObjectType QUES_POLICY = new DomainObjectType(
                                                                            "QUES_POLICY", 13);

    public static final DomainObjectType ATTRIBUTE_CATEGORY = new DomainObjectType(
                                                                                   "ATTRIBUTE_CATEGORY", 14);
    public static final DomainObjectType AUTHN_PWD_DIC = new DomainObjectType(
                                                                              "AUTHN_PWD_DIC", 15);

    public static final DomainObjectType BATCH_JOB = new DomainObjectType(
                                                                          "BATCH_JOB", 16);

    /**
     * The Enum superclass registers the name; a second constant with the same name in this class
     * is rejected there with an exception.
     */
    protected DomainObjectType(String event, int value) {
        super(event);
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns an iterator over the constants registered for this class, in the order they were
     * created.
     */
    @SuppressWarnings("unchecked")
    public static Iterator<?> iterator() {
        return iterator(DomainObjectType.class);
    }

    /**
     * Looks a constant up by name. For example, getEnum("GROUP") returns the constant with value
     * 4, and an unknown name yields null.
     */
    public final static DomainObjectType getEnum(String event) {
        return (DomainObjectType) getEnum(DomainObjectType.class, event);
    }

    /**
     * Fixes the registry class to DomainObjectType, so instances of a subclass are grouped with
     * this class's constants rather than under their own class.
     */
    public final Class<?> getEnumClass() {
        return DomainObjectType.class;
    }

}
