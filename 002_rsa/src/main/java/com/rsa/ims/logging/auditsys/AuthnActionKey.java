/*
 * Defines the fixed set of authentication audit actions as named constants whose integer ids are
 * offsets from 13000. Each constant carries a Description with a title and a message pattern using
 * numbered placeholders such as {0}. Constructing a constant registers it with the commons-lang
 * Enum base class, so lookup by name and iteration over all constants go through that registry for
 * this class.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

public class AuthnActionKey extends ActionKey {

    private static final long serialVersionUID = -5473560082540388556L;
    /**
     * Base for the ids in this class: AUTHN_LOGOUT_EVENT gets 13000 + 1 = 13001, and
     * OC_ADMIN_LOGIN_EVENT gets 13006; 13004 is not assigned to any constant here.
     */
    private static final int START = 13000;

    @Description(title = "Principal session logout", message = "User “{0}” attempted to log out of security domain “{1}” in identity source “{2}”")
    public static final AuthnActionKey AUTHN_LOGOUT_EVENT = new AuthnActionKey(
                                                                                "AUTHN_LOGOUT_EVENT",
                                                                                START + 1);

    @Description(title = "Principal authentication", message = "User “{0}” attempted to authenticate using authenticator “{6}”. The user belongs to security domain “{1}”")
    public static final AuthnActionKey AUTHN_LOGIN_EVENT = new AuthnActionKey(
                                                                               "AUTHN_LOGIN_EVENT",
                                                                               START + 2);

    @Description(title = "Principal lockout", message = "User “{0}” from security domain “{1}” in identity source “{2}” is locked out")
    public static final AuthnActionKey AUTHN_LOCKOUT_EVENT = new AuthnActionKey(
                                                                                 "AUTHN_LOCKOUT_EVENT",
                                                                                 START + 3);

    @Description(title = "OC Admin session logout", message = "Operations Console admin “{0}” attempted to log out of Operations Console")
    public static final AuthnActionKey OC_ADMIN_LOGOUT_EVENT = new AuthnActionKey(
                                                                                  "OC_ADMIN_LOGOUT_EVENT",
                                                                                  START + 5);

    @Description(title = "OC Admin authentication", message = "Operations Console admin “{0}” attempted to authenticate to Operations Console")
    public static final AuthnActionKey OC_ADMIN_LOGIN_EVENT = new AuthnActionKey(
                                                                                 "OC_ADMIN_LOGIN_EVENT",
                                                                                 START + 6);

    /**
     * Protected, so only this class and its subclasses can add keys. Each new instance registers
     * itself under its name with the Enum base class.
     */
    protected AuthnActionKey(String event, int id) {
        super(event, id);
    }

    /**
     * Iterates the constants registered for this class, in the order they were created.
     */
    @SuppressWarnings("unchecked")
    public static Iterator<?> iterator() {
        return iterator(AuthnActionKey.class);
    }

    /**
     * Returns the constant whose name equals event, or null if no constant has that name.
     */
    public final static AuthnActionKey getEnum(String event) {
        return (AuthnActionKey) getEnum(AuthnActionKey.class, event);
    }

    /**
     * Fixes the registry class to AuthnActionKey, so instances of a subclass are grouped with this
     * class's constants rather than under their own class.
     */
    public final Class<?> getEnumClass() {
        return AuthnActionKey.class;
    }

}
